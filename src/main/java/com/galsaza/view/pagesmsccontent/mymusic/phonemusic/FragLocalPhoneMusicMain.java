/*
 * Shows the phone's local music in four tabs (songs, artists, albums, folders) with pull-up
 * paging, and turns item taps into playback or a detail fragment. Each of the song, artist and
 * album tabs fetches pages through MusicPageController with its own page counter. New rows are
 * appended to that tab's cached list, their pinyin keys are cached in PinyinCollection, and the
 * whole list is re-sorted and posted to the one shared adapter through uihd. Every fetch runs on
 * the calling thread, bracketed by a progress dialog and a 15 second timer that hides the dialog.
 * The folder tab instead drops rows whose file path was seen before, merges rows by firDir and
 * renames clashing folder names. The adapter must be attached before any search, since the song,
 * artist and album fetches are skipped while getAdapter() returns null.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.phonemusic.LocalPhoneMusicMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.PinyinComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

/**
 * performAdapterMusicSend casts getActivity() to MusicContentPagersActivity, so hosting this
 * fragment in any other activity throws ClassCastException on a song tap. update(Observable,
 * Object) overrides the base class's observer callback.
 */
public class FragLocalPhoneMusicMain extends FragTabFavoriteBase implements IInitView {
    private Button vback = null;
    private Button vmore = null;
    private TextView vtitle = null;
    /**
     * refreshAdapter toggles this view directly; the other update paths go through showEmptyView.
     */
    protected TextView vEmtpyText = null;
    /**
     * Every adapter and view update from the fetch methods is posted through this handler, so it
     * runs on the looper thread that constructed the fragment.
     */
    protected Handler uihd = new Handler();
    /**
     * Created in initView with a 120 by 120 target and handed to the adapter in createAdapter;
     * clearImageCache empties it before every fetch.
     */
    private ImageLoader mImageLoader = null;

    private Resources mResources = null;
    private LinearLayout vtabLayout;
    private RadioGroup btnRadioGroup = null;

    private RadioButton radioBtn_One = null;
    private RadioButton radioBtn_Two = null;
    private RadioButton radioBtn_Three = null;
    private RadioButton radioBtn_Four = null;
    public int mRadioBtnCount = 0;
    /**
     * Tab indices. mCurrCheckedType and g_indexTab hold one of them, and the fetch and refresh
     * paths pass it to the adapter through setCurrType.
     */
    public static final int RADIO_ONE = 0;
    public static final int RADIO_TWO = 1;
    public static final int RADIO_THREE = 2;
    public static final int RADIO_FOUR = 3;
    /**
     * Decides which fetch a pull-up load-more runs and what an item tap does.
     */
    private int mCurrCheckedType = RADIO_ONE;
    /**
     * Page size handed to each MusicSplitPageItem.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Per-tab paging state. Its page field advances only after a fetch that returned rows, so an
     * empty reply makes the next load-more ask for the same page.
     */
    private MusicSplitPageItem mPageSongsItem;
    private MusicSplitPageItem mPageArtistItem;
    private MusicSplitPageItem mPageAlbumItem;
    /**
     * Static cache from a title, artist or album string to its pinyin, shared by every instance
     * and filled by convert2Pinyin. The comparators read it, and a string missing here is compared
     * with PinyinComparator instead.
     */
    public static final Map<String, String> PinyinCollection = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Cached rows per tab. A non-empty list makes selectGroupBtn redisplay it instead of fetching,
     * and later pages are appended to the same list object.
     */
    private List<AlbumInfo> mOneList = null;
    private List<AlbumInfo> mTwoList = null;
    private List<AlbumInfo> mThreeList = null;
    private List<AlbumInfo> mFourList = null;
    /**
     * Every folder-tab row kept so far, one per distinct filePath. filterSameFilePath checks new
     * rows against it, and getClickItemFileIds collects file ids from it.
     */
    private List<AlbumInfo> mFullFoldelDetailList = new ArrayList<AlbumInfo>();
    /**
     * Paging state for the folder query, rebuilt with (true, 0, 1) by each searchFolder call.
     */
    LocalPhoneMusicMainItem mFolderItem = null;

    /**
     * Static, so all instances share it. It records the last tab switched to or tapped in, and
     * initUtils and onStop reset it to RADIO_ONE.
     */
    public static int g_indexTab = RADIO_ONE;


    // ======== <<<< activity lifecycle >>>> ===========
    @Override
    public void onStop() {
        // Anything that reads g_indexTab after the fragment stops sees the songs tab.
        g_indexTab = RADIO_ONE;
        super.onStop();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept across view recreation. A reused view is first detached from
        // its old parent, because Android throws when adding a view that still has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_local_music_folder_detail, null);
        } else {
            if (cview.getParent() != null) ((ViewGroup) cview.getParent()).removeView(cview);
        }
        // Views are looked up before listeners are bound to them. initView also builds
        // mImageLoader, which createAdapter hands to the adapter later.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must be set before searchLocalMusics, because the song fetch does nothing
        // while getAdapter() returns null. onActivityCreated runs after onCreateView, so
        // mImageLoader already exists here.
        vptrList.setAdapter(createAdapter());
        // classify: 2 = title, 0 = artist, 1 = album
        mPageSongsItem = new MusicSplitPageItem(true, PAGE_SIZE, 1, 2);
        mPageArtistItem = new MusicSplitPageItem(true, PAGE_SIZE, 1, 0);
        mPageAlbumItem = new MusicSplitPageItem(true, PAGE_SIZE, 1, 1);
        // Starts on the songs tab and loads its first page synchronously.
        mCurrCheckedType = RADIO_ONE;
        searchLocalMusics();
    }

    @Override
    public void initView() {
        mResources = WAApplication.me.getResources();

        vback = (Button) cview.findViewById(R.id.vback);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vmore = (Button) cview.findViewById(R.id.vmore);
        // The menu button stays hidden; only its background is prepared.
        vmore.setVisibility(View.INVISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
        vEmtpyText = (TextView) cview.findViewById(R.id.emtpy_textview);
        vtabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        vtabLayout.setVisibility(View.VISIBLE);
        btnRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioBtn_One = (RadioButton) cview.findViewById(R.id.radio_one);
        radioBtn_Two = (RadioButton) cview.findViewById(R.id.radio_two);
        radioBtn_Three = (RadioButton) cview.findViewById(R.id.radio_three);
        radioBtn_Four = (RadioButton) cview.findViewById(R.id.radio_four);

        radioBtn_One.setText(mResources.getString(R.string.msc_mobile_loc_music));
        radioBtn_Two.setText(mResources.getString(R.string.msc_mobile_loc_singer));
        radioBtn_Three.setText(mResources.getString(R.string.msc_mobile_loc_special));
        initPTRBox(cview);
        vtitle.setText(mResources.getString(R.string.my_music_phone).toUpperCase());
        setEmptyText(cview, mResources.getString(R.string.txt_msg_search_empty));
        showEmptyView(false);
        // Cover images are requested at 120 by 120.
        mImageLoader = new ImageLoader(getActivity());
        mImageLoader.setImageRect(120, 120);
    }

    @Override
    public void bindSlots() {
        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBack(getActivity());
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down refresh has nothing to reload, so it completes at once.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-up fetches the next page of the visible tab, and each fetch ends the
                // load-more state from its posted update.
                if (mCurrCheckedType == RADIO_ONE) {
                    searchLocalMusics();
                } else if (mCurrCheckedType == RADIO_TWO) {
                    searchArtists();
                } else if (mCurrCheckedType == RADIO_THREE) {
                    searchAlbums();
                } else {
                    // 暂时不处理，不要去底部上拉加载更多
                    vptrBox.loadmoreCompleted();
                }
            }
        });

        btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs either redisplays the cached list or fetches its first page.
                selectGroupBtn(checkedId);
            }
        });


        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {

            @Override
            public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }


            @Override
            public void prepareDisplayImage(AbsListView view, int scrollState) {
                // Sets the adapter's init-show flag to true before icons are drawn; each fetch
                // sets it back to false before redrawing.
                LocalPhoneMusicMainAdapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setInitShow(true);
                }

            }

            @Override
            public void makeDisplayImage(AbsListView view, int index) {
                LocalPhoneMusicMainAdapter adapter = getAdapter();
                if (adapter != null) {
                    // Looks up the icon view of row index in vptrList; a null result means there
                    // is no such view, and the row is skipped.
                    ImageView vicon = FragTabPTRBase.getDestImageView(vptrList, index, R.id.vicon);
                    if (vicon != null) {
                        AlbumInfo tAlbumInfo = (AlbumInfo) adapter.getItem(index);
                        // Loads the cover for that row's AlbumInfo, passing the adapter's default
                        // cover id.
                        mImageLoader.DisplayImage(tAlbumInfo, vicon, adapter.getDefaultCoverId(), null);
                    }
                }
            }

        });

    }

    @Override
    public void initUtils() {
        // Runs on every view creation, so the shared tab marker starts at the songs tab.
        g_indexTab = RADIO_ONE;
    }


    /**
     * Maps the checked radio button to a tab. A tab whose cached list holds rows is shown again
     * through refreshAdapter. A null or empty list starts a fetch, so a tab whose last fetch found
     * nothing is queried again on every switch.
     */
    private void selectGroupBtn(int checkedId) {
        if (checkedId == radioBtn_One.getId()) {
            mCurrCheckedType = RADIO_ONE;
            g_indexTab = RADIO_ONE;
            if (mOneList != null && mOneList.size() > 0) {// 已经请求成功，转为加载更多状态
                refreshAdapter(mCurrCheckedType, mOneList);
            } else {
                searchLocalMusics();
            }

        } else if (checkedId == radioBtn_Two.getId()) {
            mCurrCheckedType = RADIO_TWO;
            g_indexTab = RADIO_TWO;
            if (mTwoList != null && mTwoList.size() > 0) {// 已经请求成功，转为加载更多状态
                refreshAdapter(mCurrCheckedType, mTwoList);
            } else {
                searchArtists();
            }

        } else if (checkedId == radioBtn_Three.getId()) {
            mCurrCheckedType = RADIO_THREE;
            g_indexTab = RADIO_THREE;
            if (mThreeList != null && mThreeList.size() > 0) {// 已经请求成功，转为加载更多状态
                refreshAdapter(mCurrCheckedType, mThreeList);
            } else {
                searchAlbums();
            }

        } else if (checkedId == radioBtn_Four.getId()) {
            mCurrCheckedType = RADIO_FOUR;
            g_indexTab = RADIO_FOUR;
            if (mFourList != null && mFourList.size() > 0) {// 已经请求成功，转为加载更多状态
                refreshAdapter(mCurrCheckedType, mFourList);
            } else {
                searchFolder();
            }

        }
    }


    /**
     * Shows the wait dialog, arms a 15 second timer that hides it, runs the fetch on this thread,
     * then cancels the timer. The timer therefore fires only if the fetch lasts longer than 15
     * seconds. searchAlbums, searchFolder and searchLocalMusics follow the same pattern.
     */
    private void searchArtists() {
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        Timer dlgtimer = new Timer();
        dlgtimer.schedule(new TimerTask() {
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 15 * 1000);
        searchArtistTask();
        dlgtimer.cancel();
    }

    /**
     * Appends the next artist page to mTwoList, caches pinyin for the new artists, re-sorts the
     * whole list by artist and posts it to the adapter. With no adapter, nothing is fetched and
     * the page counter stays put.
     */
    private void searchArtistTask() {
        clearImageCache();
        final LocalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter != null) {
            Collection<AlbumInfo> pageResults = MusicPageController.searchAudios(mPageArtistItem);
            // The dialog closes as soon as the query returns, before the merge and sort.
            WAApplication.me.showProgDlg(getActivity(), false, null);
            // A fresh list is used only while mTwoList is null or empty. After that, olds is
            // mTwoList itself, so rows are added to the cached object.
            List<AlbumInfo> olds = new ArrayList<AlbumInfo>();
            if (mTwoList != null && mTwoList.size() > 0) {
                olds = mTwoList;
            }

            if (pageResults != null) {
                olds.addAll(pageResults);
                // Pinyin for the new rows is cached before the sort, so the comparator can use it
                // for them.
                convert2Pinyin(mPageArtistItem, pageResults);
            }
            Comparator<AlbumInfo> cmp = getAlbumInfoArtistComparator();
            if (cmp != null)
                Collections.sort(olds, cmp);
            mTwoList = olds;
            if (pageResults != null && pageResults.size() > 0) {
                // For example, page 1 returning 50 rows moves the counter to 2, while an empty
                // reply keeps it at 1.
                mPageArtistItem.page++;
            }
            adapter.setInitShow(false);

            // mTwoList and mCurrCheckedType are read when the runnable runs, not when it is
            // posted, so a tab switch in between changes the type the adapter receives.
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    List<AlbumInfo> tmpList = mTwoList;

                    adapter.setCurrType(mCurrCheckedType);
                    adapter.setCurrList(tmpList);
                    adapter.notifyDataSetChanged();
                    adapter.setInitShow(false);
                    // Listview更新完毕，回到正常 加载更多 状态
                    vptrBox.loadmoreCompleted();
                    if (tmpList != null && tmpList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }
    }

    private void searchAlbums() {
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        Timer dlgtimer = new Timer();
        dlgtimer.schedule(new TimerTask() {
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 15 * 1000);
        searchAlbumsTask();
        dlgtimer.cancel();
    }

    /**
     * Same flow as searchArtistTask for the album tab: append to mThreeList, cache album pinyin,
     * sort by album and post.
     */
    private void searchAlbumsTask() {
        clearImageCache();
        final LocalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter != null) {
            Collection<AlbumInfo> pageResults = MusicPageController.searchAudios(mPageAlbumItem);
            WAApplication.me.showProgDlg(getActivity(), false, null);
            List<AlbumInfo> olds = new ArrayList<AlbumInfo>();
            if (mThreeList != null && mThreeList.size() > 0) {
                olds = mThreeList;
            }

            if (pageResults != null) {
                olds.addAll(pageResults);
                convert2Pinyin(mPageAlbumItem, pageResults);
            }
            Comparator<AlbumInfo> cmp = getAlbumInfoAlbumComparator();
            if (cmp != null)
                Collections.sort(olds, cmp);
            mThreeList = olds;
            if (pageResults != null && pageResults.size() > 0) {
                mPageAlbumItem.page++;
            }
            adapter.setInitShow(false);

            uihd.post(new Runnable() {
                @Override
                public void run() {
                    List<AlbumInfo> tmpList = mThreeList;

                    adapter.setCurrType(mCurrCheckedType);
                    adapter.setCurrList(tmpList);
                    adapter.notifyDataSetChanged();
                    adapter.setInitShow(false);
                    // Listview更新完毕，回到正常 加载更多 状态
                    vptrBox.loadmoreCompleted();
                    if (tmpList != null && tmpList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }
    }

    /**
     * Only selectGroupBtn calls this, and only when mFourList is empty. A new paging item is built
     * each time, so the folder query starts afresh.
     */
    private void searchFolder() {
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        Timer dlgtimer = new Timer();
        dlgtimer.schedule(new TimerTask() {
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 15 * 1000);
        mFolderItem = new LocalPhoneMusicMainItem(true, 0, 1);
        searchFolderTask();
        dlgtimer.cancel();
    }

    /**
     * Unlike the other fetches, it queries without checking for an adapter first. The adapter is
     * looked up only inside the posted updates.
     */
    private void searchFolderTask() {
        clearImageCache();
        Collection<AlbumInfo> pageResults = MusicPageController.searchAudiosFolder(mFolderItem);
        WAApplication.me.showProgDlg(getActivity(), false, null);
        updateFolderList(pageResults);
    }

    /**
     * Merges the query result into mFourList through filterList and posts the refreshed list. When
     * mFourList already has rows, filterList returns that same object, so the assignment keeps it.
     */
    private void updateFolderList(Collection<AlbumInfo> pageResults) {
        List<AlbumInfo> filteList = filterList(pageResults);
        if (filteList == null) { //没有查询到数据
            // Without a handler there is no way to reach the UI, so the update is dropped.
            if (uihd == null) {
                return;
            }
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    if (mFourList != null && mFourList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                    LocalPhoneMusicMainAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.setCurrType(mCurrCheckedType);
                        adapter.setCurrList(null);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            mFourList = filteList;
            if (pageResults.size() > 0) {
                // currPage advances after any non-empty reply, even if every row was a duplicate
                // path.
                mFolderItem.currPage++;
            }
            if (uihd == null) {
                return;
            }
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    LocalPhoneMusicMainAdapter adapter = getAdapter();
                    if (adapter != null) {
                        // The load-more state is ended only when an adapter exists.
                        vptrBox.loadmoreCompleted();
                        adapter.setInitShow(false);
                        adapter.setCurrType(mCurrCheckedType);
                        adapter.setCurrList(mFourList);
                        adapter.notifyDataSetChanged();
                        if (mFourList != null && mFourList.size() > 0) {
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }
                    }
                }
            });
        }

    }

    /**
     * Returns the rows whose filePath is not yet in mFullFoldelDetailList and appends them there,
     * so repeat queries yield only new files. Null input gives null. Rows are compared only with
     * earlier batches, because the list is extended after the loop; two rows with the same path in
     * one batch both pass. Rows must be LocalMusicAlbumInfo with a non-null filePath, or the cast
     * or equals call throws.
     */
    private List<AlbumInfo> filterSameFilePath(Collection<AlbumInfo> conntent) {
        List<AlbumInfo> queryList;
        List<AlbumInfo> resultList;
        if (conntent == null) { //没有查询到数据
            return resultList = null;
        }
        // Copied into a list for indexed access.
        queryList = new ArrayList<AlbumInfo>(conntent);
        resultList = new ArrayList<>();
        for (int i = 0; i < queryList.size(); i++) {
            boolean isExist = false;
            AlbumInfo iItem = queryList.get(i);

            for (int j = 0, jLen = mFullFoldelDetailList.size(); j < jLen; j++) {
                AlbumInfo jItem = mFullFoldelDetailList.get(j);
                // Null entries in the kept list are ignored.
                if (jItem == null) {
                    continue;
                } else if (((LocalMusicAlbumInfo) iItem).filePath.equals(((LocalMusicAlbumInfo) jItem).filePath)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                resultList.add(iItem);
            }
        }
        if (resultList != null) {
            mFullFoldelDetailList.addAll(resultList);
        }
        return resultList;
    }

    /**
     * Folds new rows into folder entries, starting from mFourList (the same object when it has
     * rows). A row sharing firDir with an entry raises that entry's songNum by one and is dropped.
     * Otherwise the row is added, with a numeric suffix on its folderName if another entry already
     * uses that name. Never returns null: with no new rows it returns mFourList or a new empty
     * list.
     */
    private List<AlbumInfo> filterList(Collection<AlbumInfo> conntent) {
        List<AlbumInfo> queryList = filterSameFilePath(conntent);

        boolean isExistFolderName;
        boolean isExistFileDir;
        boolean isSingleFile;
        List<AlbumInfo> resultList = new ArrayList<>();

        if (mFourList != null && mFourList.size() > 0) {
            resultList = mFourList;
        }
        if (queryList == null || queryList.size() <= 0) {
            return resultList;
        }
        for (int i = 0; i < queryList.size(); i++) {
            AlbumInfo tmpFatherItem = queryList.get(i);
            if (tmpFatherItem == null) {
                continue;
            }
            // subScriptIndex counts renames; oldFolderName holds the candidate name being tested.
            int subScriptIndex = 0;
            boolean isBreak = false;
            String oldFolderName = ((LocalMusicAlbumInfo) tmpFatherItem).folderName;
            // Each pass rescans all entries and stops at the first one sharing firDir or the
            // candidate name. Example: entry "a" has dir /x/a, and a new row has folderName "a"
            // and dir /y/a. The first pass clashes on the name, so the candidate becomes "a1"; the
            // second pass finds no match, and the row is stored as "a1".
            while (!isBreak) {
                isExistFolderName = false;
                isExistFileDir = false;
                isSingleFile = true;
                for (int j = 0; j < resultList.size(); j++) {
                    AlbumInfo tmpChildItem = resultList.get(j);
                    if (tmpChildItem == null) {
                        continue;
                    } else if (((LocalMusicAlbumInfo) tmpFatherItem).firDir.equals(((LocalMusicAlbumInfo) tmpChildItem).firDir)) {
                        isExistFileDir = true;
                        isSingleFile = false;
                        ((LocalMusicAlbumInfo) tmpChildItem).songNum++;
                        break;
                    } else if (oldFolderName.equals(((LocalMusicAlbumInfo) tmpChildItem).folderName)) { //文件夹相同  换名
                        isExistFolderName = true;
                        subScriptIndex++;
                        oldFolderName = ((LocalMusicAlbumInfo) tmpFatherItem).folderName + subScriptIndex;
                        break;
                    }
                }
                if (isExistFileDir) { //文件夹存在跳过处理
                    isBreak = true;
                    break;
                }
                if (isExistFolderName) {
                    isBreak = false;
                    continue;
                }
                if (isSingleFile) {//单个文件
                    ((LocalMusicAlbumInfo) tmpFatherItem).songNum++;
                }
                ((LocalMusicAlbumInfo) tmpFatherItem).folderName = oldFolderName;
                resultList.add(tmpFatherItem); //更换文件夹名都必须添加到队列中去
                isBreak = true;
            }
        }
        return resultList;
    }

    /**
     * Queues the whole displayed list as a local play queue starting at position, then opens the
     * sliding panel of the host activity.
     */
    protected void performAdapterMusicSend(int position, List<AlbumInfo> albumInfos) {
        SourceItemBase baseItem = new SourceItemBase();
        baseItem.Name = IPlayQueueType.ExtLocalQueue;
        baseItem.Source = IPlayQueueType.ExtLocalQueue;
        baseItem.SearchUrl = "";
        baseItem.isRadio = false;
        MusicPushHelper.playQueueWithSegment(baseItem, albumInfos, position);
        ((MusicContentPagersActivity) getActivity()).showSlidingUpPanel(true);
    }

    /**
     * Prepares the per-item option dialog: delete is turned off, and the singer and album entries
     * are enabled only when that field is usable. A field is unusable when it is null, blank after
     * trim, or "<UNKNOWN>" in any letter case; for example, "<unknown>" upper-cases to the marker
     * and disables the option.
     */
    public void performClickAdapterMore(int pos, List<AlbumInfo> albumInfos) {
        setAlbumInfos(albumInfos, pos);
        setDelOption(false);
        setFavoriteOption();
        // pos must be a valid index into albumInfos.
        AlbumInfo item = albumInfos.get(pos);
        if (item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>") && item.artist.trim().length() != 0) {
            setSingerOption(true);
        } else {
            setSingerOption(false);
        }
        if (item.album != null && !item.album.toUpperCase().equals("<UNKNOWN>") && item.album.trim().length() != 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }
        showDlg(vptrList);
    }

    /**
     * Builds the single adapter shared by all four tabs; the tabs differ only in the list and type
     * pushed into it later.
     */
    private LocalPhoneMusicMainAdapter createAdapter() {
        LocalPhoneMusicMainAdapter adapter = new LocalPhoneMusicMainAdapter(getActivity());
        adapter.setImageLoader(mImageLoader);
        adapter.setOnAlbumItemMoreClickListener(new LocalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener() {

            @Override
            public void onItemMoreClick(int pos, List<AlbumInfo> albumInfos) {
                performClickAdapterMore(pos, albumInfos);
            }
        });
        adapter.setOnAdapterItemClickListener(new LocalPhoneMusicMainAdapter.OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
                // Songs play directly. Artist and album taps open a detail fragment keyed by that
                // row's artist or album string, and folder taps open the folder detail for that
                // row's directory.
                if (mCurrCheckedType == RADIO_ONE) {
                    g_indexTab = RADIO_ONE;
                    performAdapterMusicSend(pos, albumInfos);
                } else if (mCurrCheckedType == RADIO_TWO) {
                    g_indexTab = RADIO_TWO;
                    FragLocalMusicArtistDetails vfrag = new FragLocalMusicArtistDetails();
                    vfrag.setCurrArtist(albumInfos.get(pos).artist);
                    FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
                } else if (mCurrCheckedType == RADIO_THREE) {
                    g_indexTab = RADIO_THREE;
                    FragLocalMusicAlbumDetails vfrag = new FragLocalMusicAlbumDetails();
                    vfrag.setCurrAlbum(albumInfos.get(pos).album);
                    FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
                } else if (mCurrCheckedType == RADIO_FOUR) {
                    g_indexTab = RADIO_FOUR;
                    AlbumInfo item = albumInfos.get(pos);
                    FragLocalMusicFolderDetail vfrag = new FragLocalMusicFolderDetail();
                    // The ids come from mFullFoldelDetailList, not from the displayed row, because
                    // a folder row stands for every file that filterList merged into it.
                    vfrag.setFilterFileDir(item, getClickItemFileIds(((LocalMusicAlbumInfo) item).firDir));
                    // A detached fragment has no activity, and then no detail fragment is added.
                    if (getActivity()!=null) {
                        FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
                    }
                }
            }
        });
        return adapter;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views exist, so
     * the wrapped adapter is unwrapped. Returns null while vptrList is null, and the cast assumes
     * only a LocalPhoneMusicMainAdapter is ever set.
     */
    private LocalPhoneMusicMainAdapter getAdapter() {
        LocalPhoneMusicMainAdapter adapter = null;
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) (vptrList.getAdapter());
                adapter = (LocalPhoneMusicMainAdapter) (listAdapter.getWrappedAdapter());
            } else {
                adapter = (LocalPhoneMusicMainAdapter) vptrList.getAdapter();
            }
        }
        return adapter;
    }

    /**
     * Redisplays an already fetched list: closes the wait dialog, toggles vEmtpyText, and swaps
     * the adapter's type and list. It leaves the load-more state untouched.
     */
    private void refreshAdapter(final int type, final List<AlbumInfo> list) {
        if (uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    LocalPhoneMusicMainAdapter adapter = getAdapter();
                    if (adapter != null) {
                        if (list != null && list.size() > 0) {
                            vEmtpyText.setVisibility(View.GONE);
                        } else {
                            vEmtpyText.setVisibility(View.VISIBLE);
                        }
                        adapter.setCurrType(type);
                        adapter.setCurrList(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    /**
     * Called at the start of every fetch, so cached cover images are dropped whenever a tab loads
     * data.
     */
    private void clearImageCache() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
    }

    /**
     * Collects, as strings, the fileId of every kept row whose firDir equals fileDir. Example:
     * rows in /m with fileIds 7 and 9 give ["7", "9"]. No matching rows give an empty list, never
     * null.
     */
    private List<String> getClickItemFileIds(String fileDir) {
        List<String> resultList = new ArrayList<>();
        if (mFullFoldelDetailList == null || mFullFoldelDetailList.size() <= 0) {
            return resultList;
        }
        for (int i = 0; i < mFullFoldelDetailList.size(); i++) {
            AlbumInfo iItem = mFullFoldelDetailList.get(i);
            if (((LocalMusicAlbumInfo) iItem).firDir.equals(fileDir)) {
                resultList.add("" + ((LocalMusicAlbumInfo) iItem).fileId);
            }
        }
        return resultList;
    }


    // -------<<< sort letters and sort items
    protected Comparator<AlbumInfo> getAlbumInfoComparator() {
        // Orders by cached pinyin, ignoring case, when both titles have an entry in
        // PinyinCollection. Otherwise, including when either title is null,
        // PinyinComparator.compareString decides.
        Comparator<AlbumInfo> tAlbumInfoComparote = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                String pya = PinyinCollection.get(lhs.title);
                String pyb = PinyinCollection.get(rhs.title);
                if (pya != null && pyb != null) {
                    return pya.compareToIgnoreCase(pyb);
                }
                return PinyinComparator.compareString(lhs.title, rhs.title);
            }
        };

        return tAlbumInfoComparote;
    }

    /**
     * Same rule as getAlbumInfoComparator, keyed by album.
     */
    protected Comparator<AlbumInfo> getAlbumInfoAlbumComparator() {
        Comparator<AlbumInfo> tAlbumInfoComparote = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                String pya = PinyinCollection.get(lhs.album);
                String pyb = PinyinCollection.get(rhs.album);
                if (pya != null && pyb != null) {
                    return pya.compareToIgnoreCase(pyb);
                }
                return PinyinComparator.compareString(lhs.album, rhs.album);
            }
        };

        return tAlbumInfoComparote;
    }

    /**
     * Same rule as getAlbumInfoComparator, keyed by artist.
     */
    protected Comparator<AlbumInfo> getAlbumInfoArtistComparator() {
        Comparator<AlbumInfo> tAlbumInfoComparote = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                String pya = PinyinCollection.get(lhs.artist);
                String pyb = PinyinCollection.get(rhs.artist);
                if (pya != null && pyb != null) {
                    return pya.compareToIgnoreCase(pyb);
                }
                return PinyinComparator.compareString(lhs.artist, rhs.artist);
            }
        };

        return tAlbumInfoComparote;
    }

    /**
     * 转换成拼音
     */
    private void convert2Pinyin(MusicSplitPageItem mPageItem, Collection<AlbumInfo> albumInfos) {
        // Fills PinyinCollection for the field picked by the page item's classify. It looks first
        // in the map, then in the LocalPinyin store, and only then computes with PinyinUtil and
        // saves the result to LocalPinyin. Null rows, null strings and a null page item are
        // skipped, and an unknown classify leaves hanzi null, so nothing is stored.
        for (AlbumInfo ai : albumInfos) {
            if (mPageItem == null || ai == null) {
                continue;
            }

            String hanzi = null;
            final int classify = mPageItem.classify;
            if (classify == 2) {// 歌曲的 title
                hanzi = ai.title;
            } else if (classify == 0) {// 歌手的 artist
                hanzi = ai.artist;
            } else if (classify == 1) {
                hanzi = ai.album;
            }
            if (hanzi == null || PinyinCollection.containsKey(hanzi)) {
                continue;
            }

            String pinyin = LocalPinyin.queryPinyin(hanzi);
            if (pinyin == null) {
                pinyin = PinyinUtil.hanziToPinyin(hanzi, "");
                if (pinyin != null)
                    LocalPinyin.addPinyin(hanzi, pinyin);
            }

            // A string with no pinyin found is not stored, so it is looked up again with the next
            // page.
            if (pinyin != null)
                PinyinCollection.put(hanzi, pinyin);
        }
    }
    // ------->>>

    private void searchLocalMusics() {
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        Timer dlgtimer = new Timer();
        dlgtimer.schedule(new TimerTask() {
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 15 * 1000);
        searchSongsTask();
        dlgtimer.cancel();
    }

    /**
     * The base list here is mOneList. New rows are appended to
     * that object in place, re-sorted, and then stored as mOneList.
     */
    private void searchSongsTask() {
        clearImageCache();
        final LocalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter != null) {
            // Fetches the next page of songs, sorted afterwards by title pinyin.
            Collection<AlbumInfo> pageResults = MusicPageController.searchAudios(mPageSongsItem);
            WAApplication.me.showProgDlg(getActivity(), false, null);

            List<AlbumInfo> tmpList = mOneList;
            List<AlbumInfo> olds = new ArrayList<AlbumInfo>();
            if (tmpList != null && tmpList.size() > 0) {
                olds = tmpList;
            }

            if (pageResults != null) {
                olds.addAll(pageResults);
                convert2Pinyin(mPageSongsItem, pageResults);
            }
            Comparator<AlbumInfo> cmp = getAlbumInfoComparator();
            if (cmp != null)
                Collections.sort(olds, cmp);
            mOneList = olds;
            if (pageResults != null && pageResults.size() > 0) {
                mPageSongsItem.page++;
            }
            adapter.setInitShow(false);

            uihd.post(new Runnable() {

                @Override
                public void run() {
                    // As in the other fetches, the list and tab type are read when the runnable
                    // runs.
                    List<AlbumInfo> tmpList = mOneList;
                    adapter.setCurrType(mCurrCheckedType);
                    adapter.setCurrList(tmpList);
                    adapter.notifyDataSetChanged();
                    adapter.setInitShow(false);

                    vptrBox.loadmoreCompleted();
                    if (tmpList != null && tmpList.size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }
    }


    /**
     * Redraws the adapter's current list without fetching and syncs the empty view to it.
     */
    private void updateByTypeFragmentHide() {
        if (uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    LocalPhoneMusicMainAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.setInitShow(false);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCurrList() != null && adapter.getCurrList().size() > 0) {
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only MessageMenuObject payloads of type TYPE_FRAGMENT_HIDE trigger a redraw; anything
        // else is ignored.
        if (data != null && data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                updateByTypeFragmentHide();
            }

        }

    }

}

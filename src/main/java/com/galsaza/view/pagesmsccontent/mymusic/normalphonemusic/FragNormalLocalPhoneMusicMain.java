/*
 * Shows the phone's local music in three tabs: songs, artists and albums. Each tab is filled page
 * by page from MusicPageController and sorted by a pinyin spelling of the title, artist or album
 * name. A tab switch or a pull to load more calls searchLocalMusics, searchArtists or
 * searchAlbums. That search shows a progress dialog, runs the query on the calling thread, merges
 * the page into the tab's cached list, sorts it and posts the adapter update to uihd. The pinyin
 * strings the sort relies on sit in the shared static PinyinCollection, which convert2Pinyin fills
 * before each sort.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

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
import com.galsaza.adapter.phonemusic.LocalNormalPhoneMusicMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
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

public class FragNormalLocalPhoneMusicMain extends
        FragTabFavoriteBase implements IInitView {

    /**
     * Tab identifiers are 0 for songs, 1 for artists and 2 for albums; they are stored in
     * mCurrCheckedType and g_indexTab and passed to the adapter as its current type.
     */
    public static final int RADIO_ONE = 0;
    public static final int RADIO_TWO = 1;
    public static final int RADIO_THREE = 2;
    /**
     * Page size for the artist and album queries; the songs query gets the total audio count in
     * that slot instead.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Maps a title, artist or album string to its pinyin spelling. It is static, so every instance
     * shares it, and keyed by the raw text alone, so a title and an artist with the same text
     * share one entry.
     */
    public static final Map<String, String> PinyinCollection =
            Collections.synchronizedMap(new HashMap<String, String>());

    private LinearLayout vtabLayout;

    private Button vback = null;
    private Button vmore = null;
    private TextView vtitle = null;
    protected TextView vEmtpyText = null;
    /**
     * No-argument Handler, so it posts to the looper of the thread that constructs the fragment;
     * each search posts its adapter update here.
     */
    protected Handler uihd = new Handler();

    private ImageLoader mImageLoader = null;

    private Resources mResources = null;

    private RadioGroup btnRadioGroup = null;
    private RadioButton radioBtn_One = null;
    private RadioButton radioBtn_Two = null;
    private RadioButton radioBtn_Three = null;
    public int mRadioBtnCount = 0;
    /*mCurrCheckedType 类型 0,1,2 代表 按歌曲,歌手,专辑 进行显示*/
    private int mCurrCheckedType = RADIO_ONE;

    /**
     * Cached lists for the songs, artists and albums tabs; each grows as pages are appended and is
     * reused when its tab is selected again.
     */
    private List<AlbumInfo> mOneList = null;
    private List<AlbumInfo> mTwoList = null;
    private List<AlbumInfo> mThreeList = null;

    /**
     * Paging state per tab: page advances after each non-empty result, and classify picks which
     * field convert2Pinyin reads.
     */
    private MusicSplitPageItem mPageSongsItem, mPageArtistItem, mPageAlbumItem;

    /**
     * Last tab shown or tapped; set on tab changes and item clicks, and reset to songs by onStop
     * and initUtils.
     */
    public static int g_indexTab = RADIO_ONE;

    LocalPhoneMusicMainItem mFolderItem = null;

    @Override
    public void onStop() {
        g_indexTab = RADIO_ONE;
        super.onStop();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls, and a reused one is first detached from its old
        // parent, because Android will not add a view that still has a parent.
        if (null == cview) {
            cview = inflater.inflate(
                    R.layout.frag_normal_local_music_folder_detail, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }

        // initView must run first, since bindSlots uses the views it looks up.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is set before any search because every search task returns early when
        // getAdapter() finds none.
        vptrList.setAdapter(createAdapter());

        // classify: 2 = songs, 0 = artists, 1 = albums
        mPageSongsItem = new MusicSplitPageItem(true, MusicPageController.getAllAudioSize(), 1, 2);
        // Artists and albums use PAGE_SIZE here, while the songs item above gets the total audio
        // count in the same argument.
        mPageArtistItem = new MusicSplitPageItem(true, PAGE_SIZE, 1, 0);
        mPageAlbumItem = new MusicSplitPageItem(true, PAGE_SIZE, 1, 1);

        // Opens on the songs tab and loads its first page.
        mCurrCheckedType = RADIO_ONE;
        searchLocalMusics();
    }

    public void initView() {
        mResources = WAApplication.me.getResources();

        vback = (Button) cview.findViewById(R.id.vback);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vmore = (Button) cview.findViewById(R.id.vmore);
        // The menu button is styled but hidden, so it takes no taps on this screen.
        vmore.setVisibility(View.INVISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_menu_search);

        vEmtpyText = (TextView) cview.findViewById(R.id.emtpy_textview);

        vtabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        vtabLayout.setVisibility(View.VISIBLE);

        btnRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);

        radioBtn_One = (RadioButton) cview.findViewById(R.id.radio_one);
        radioBtn_Two = (RadioButton) cview.findViewById(R.id.radio_two);
        radioBtn_Three = (RadioButton) cview.findViewById(R.id.radio_three);

        radioBtn_One.setText(mResources
                .getString(R.string.msc_mobile_loc_music));
        radioBtn_Two.setText(mResources
                .getString(R.string.msc_mobile_loc_singer));
        radioBtn_Three.setText(mResources
                .getString(R.string.msc_mobile_loc_special));

        initPTRBox(cview);

        vtitle.setText(mResources.getString(R.string.my_music_phone).toUpperCase());

        setEmptyText(cview, mResources
                .getString(R.string.txt_msg_search_empty));

        // The empty message stays hidden until a search finishes with no items.
        showEmptyView(false);

        mImageLoader = new ImageLoader(getActivity());
        mImageLoader.setImageRect(120, 120);
    }

    public void bindSlots() {
        vback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabUtils.popBack(getActivity());
            }
        });

        // A pull down has nothing to reload, so it completes at once; a pull up loads the next
        // page of whichever tab is showing.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (mCurrCheckedType == RADIO_ONE) {
                    searchLocalMusics();
                } else if (mCurrCheckedType == RADIO_TWO) {
                    searchArtists();
                } else if (mCurrCheckedType == RADIO_THREE) {
                    searchAlbums();
                } else {
                    // With no known tab nothing is loaded, so the load-more indicator is closed
                    // here instead of in a search callback.
                    vptrBox.loadmoreCompleted();
                }
            }
        });
        btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectGroupBtn(checkedId);
            }
        });

        // Covers are loaded per row: prepareDisplayImage puts the adapter in its initial-show
        // mode, and makeDisplayImage turns that off and loads one position's cover into its vicon
        // view through mImageLoader.
        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void prepareDisplayImage(AbsListView view, int scrollState) {
                LocalNormalPhoneMusicMainAdapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setInitShow(true);
                }
            }

            @Override
            public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void makeDisplayImage(AbsListView view, int position) {
                LocalNormalPhoneMusicMainAdapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setInitShow(false);
                    // A row with no view found for it gets no image request.
                    ImageView vicon = getDestImageView(vptrList, position, R.id.vicon);
                    if (vicon != null) {
                        AlbumInfo tAlbumInfo = (AlbumInfo) adapter.getItem(position);
                        mImageLoader.DisplayImage(tAlbumInfo, vicon, adapter.getDefaultCoverId(), null);
                    }
                }
            }
        });
    }

    public void initUtils() {
        g_indexTab = RADIO_ONE;
    }

    private void selectGroupBtn(int checkedId) {
        // A tab whose cached list already has items is redrawn from the cache with no query; an
        // empty or unloaded tab runs its search, which fetches the next page.
        if (checkedId == radioBtn_One.getId()){
            mCurrCheckedType = RADIO_ONE;
            g_indexTab = RADIO_ONE;
            if (mOneList != null && mOneList.size() > 0) {
                refreshAdapter(mCurrCheckedType, mOneList);
            } else {
                searchLocalMusics();
            }
        } else if (checkedId == radioBtn_Two.getId()) {
            mCurrCheckedType = RADIO_TWO;
            g_indexTab = RADIO_TWO;
            if (mTwoList != null && mTwoList.size() > 0) {
                refreshAdapter(mCurrCheckedType, mTwoList);
            } else {
                searchArtists();
            }

        } else if (checkedId == radioBtn_Three.getId()) {
            mCurrCheckedType = RADIO_THREE;
            g_indexTab = RADIO_THREE;
            if (mThreeList != null && mThreeList.size() > 0) {
                refreshAdapter(mCurrCheckedType, mThreeList);
            } else {
                searchAlbums();
            }
        }
    }

    /**
     * Runs the artist query on this thread and cancels the fallback timer only when an adapter
     * exists. When there is no adapter, the task returns without hiding the dialog, and the timer
     * hides it after 15 seconds.
     */
    private void searchArtists() {
        WAApplication.me.showProgDlg(getActivity(), true,
                getString(R.string.pleasewait));
        // Fallback that hides the progress dialog after 15 s in case the search never hides it.
        // The search runs on this thread, so once it has hidden the dialog the timer is cancelled.
        Timer dlgtimer = new Timer();
        dlgtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 15000);
        searchArtistTask();
        if (getAdapter() != null) dlgtimer.cancel();
    }

    private void searchArtistTask() {
        // Cached cover images are dropped because the list is about to be re-sorted and redrawn.
        clearImageCache();
        final LocalNormalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        // Blocking query for the current artist page, run on the caller's thread.
        Collection<AlbumInfo> pageResults = MusicPageController.searchAudios(mPageArtistItem);

        WAApplication.me.showProgDlg(getActivity(), false, null);

        // 排序
        List<AlbumInfo> olds = new ArrayList();
        // Appends to the existing artist list when it has items; otherwise the page starts a fresh
        // list.
        if (mTwoList != null && mTwoList.size() > 0) {
            olds = mTwoList;
        }

        if (pageResults != null) {
            olds.addAll(pageResults);
            // Pinyin for the new names must be cached before the sort below, since the comparator
            // falls back to PinyinComparator for any name without an entry.
            convert2Pinyin(mPageArtistItem, pageResults);
        }

        // The whole merged list is sorted each time, so rows from earlier pages can move as new
        // pages arrive.
        Comparator<AlbumInfo> cmp = getAlbumInfoArtistComparator();
        if (cmp != null) {
            Collections.sort(olds, cmp);
        }

        mTwoList = olds;
        if (pageResults != null && pageResults.size() > 0) {
            // Only a non-empty page advances the cursor: a pull that returns 50 artists moves to
            // the next page, while one that returns none asks for the same page again next time.
            mPageArtistItem.page++;
        }
        adapter.setInitShow(false);

        // The adapter update, load-more completion and empty-view toggle run on uihd, and the list
        // is read from mTwoList when the runnable runs.
        uihd.post(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> tmpList = mTwoList;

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

    /**
     * 查询 专辑信息
     */
    private void searchAlbums() {
        // Same dialog and 15-second fallback as searchArtists, for the album tab.
        WAApplication.me.showProgDlg(getActivity(), true,
                getString(R.string.pleasewait));
        Timer dlgtimer = new Timer();
        dlgtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 15000);
        searchAlbumsTask();
        if (getAdapter() != null) dlgtimer.cancel();
    }

    /**
     * Mirrors searchArtistTask with mThreeList, mPageAlbumItem and the album comparator: clear
     * covers, query, merge, cache pinyin, sort, advance the page, then post the update.
     */
    private void searchAlbumsTask() {
        clearImageCache();
        final LocalNormalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        Collection<AlbumInfo> pageResults = MusicPageController.searchAudios(mPageAlbumItem);

        WAApplication.me.showProgDlg(getActivity(), false, null);

        // 排序
        List<AlbumInfo> olds = new ArrayList();
        if (mThreeList != null && mThreeList.size() > 0) {
            olds = mThreeList;
        }

        if (pageResults != null) {
            olds.addAll(pageResults);
            convert2Pinyin(mPageAlbumItem, pageResults);
        }

        Comparator<AlbumInfo> cmp = getAlbumInfoAlbumComparator();
        if (cmp != null) {
            Collections.sort(olds, cmp);
        }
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
                vptrBox.loadmoreCompleted();
                if (tmpList != null && tmpList.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });
    }

    /**
     * Builds a local-queue source with an empty search URL that is not marked as radio. It hands
     * the whole tab list to MusicPushHelper starting at the tapped position, then opens the host's
     * sliding panel, so the host activity must be a MusicContentPagersActivity for the cast to
     * succeed.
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
     * Prepares the more-options dialog for one item, turning the delete entry off and enabling the
     * singer and album entries only for real names.
     */
    public void performClickAdapterMore(final int pos, final List<AlbumInfo> albumInfos) {
        setAlbumInfos(albumInfos, pos);
        setDelOption(false);
        setFavoriteOption();

        final AlbumInfo item = albumInfos.get(pos);
        // A name counts as real when it is non-null, not "<UNKNOWN>" in any letter case, and not
        // blank; "<unknown>" and "   " both disable the singer entry.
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
     * Creates the list adapter wired to this fragment: the more button goes to
     * performClickAdapterMore, and a row tap acts according to the current tab.
     */
    private LocalNormalPhoneMusicMainAdapter createAdapter() {
        LocalNormalPhoneMusicMainAdapter adapter = new LocalNormalPhoneMusicMainAdapter(getActivity());
        adapter.setImageLoader(mImageLoader);

        adapter.setOnAlbumItemMoreClickListener(new LocalNormalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener() {
            public void onItemMoreClick(int pos, List<AlbumInfo> albumInfos) {
                performClickAdapterMore(pos, albumInfos);
            }
        });

        adapter.setOnAdapterItemClickListener(new LocalNormalPhoneMusicMainAdapter.OnAdapterItemClickListener() {
            public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
                // The songs tab plays from the tapped song; the artist and album tabs push a
                // detail fragment into R.id.vfrag for the tapped row's artist or album.
                if (mCurrCheckedType == RADIO_ONE) {
                    g_indexTab = RADIO_ONE;
                    performAdapterMusicSend(pos, albumInfos);
                } else if (mCurrCheckedType == RADIO_TWO) {
                    g_indexTab = RADIO_TWO;
                    FragNormalLocalMusicArtistDetails vfrag = new FragNormalLocalMusicArtistDetails();
                    vfrag.setCurrArtist(albumInfos.get(pos).artist);
                    FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag,
                            true);
                } else if (mCurrCheckedType == RADIO_THREE) {
                    g_indexTab = RADIO_THREE;
                    FragNormalLocalMusicAlbumDetails vfrag = new FragNormalLocalMusicAlbumDetails();
                    vfrag.setCurrAlbum(albumInfos.get(pos).album);
                    FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag,
                            true);
                }
            }
        });
        return adapter;
    }

    /**
     * A list view wraps its adapter in a HeaderViewListAdapter when header or footer views are
     * present, so the inner adapter is unwrapped here; the method returns null while vptrList is
     * null.
     */
    private LocalNormalPhoneMusicMainAdapter getAdapter() {
        LocalNormalPhoneMusicMainAdapter adapter = null;
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) vptrList.getAdapter();
                adapter = (LocalNormalPhoneMusicMainAdapter) listAdapter.getWrappedAdapter();
            } else {
                adapter = (LocalNormalPhoneMusicMainAdapter) vptrList.getAdapter();
            }
        }
        return adapter;
    }

    /**
     * Redraws a tab from a cached list without querying. It also hides the progress dialog and
     * toggles vEmtpyText directly rather than through showEmptyView.
     */
    private void refreshAdapter(final int type, final List<AlbumInfo> list) {
        if (uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.me.showProgDlg(getActivity(), false, null);

                    LocalNormalPhoneMusicMainAdapter adapter = getAdapter();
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

    private void clearImageCache() {
        if (null != mImageLoader)
            mImageLoader.clearCache();
    }

    /**
     * 对音乐列表 按照歌名排序
     *
     * @return
     */
    protected Comparator<AlbumInfo> getAlbumInfoComparator() {
        // Sorts by title. When both titles have cached pinyin they are compared ignoring case, so
        // "ai" sorts before "Bei"; if either lacks one, the raw titles go to
        // PinyinComparator.compareString.
        Comparator<AlbumInfo> tAlbumInfoComparote = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                String pya = PinyinCollection.get(lhs.title);
                String pyb = PinyinCollection.get(rhs.title);

                if (pya != null && pyb != null) {
                    return pya.compareToIgnoreCase(pyb);
                } else {
                    return PinyinComparator.compareString(lhs.title, rhs.title);
                }
            }
        };
        return tAlbumInfoComparote;
    }

    /**
     * 对音乐列表 按照专辑名排序
     *
     * @return
     */
    protected Comparator<AlbumInfo> getAlbumInfoAlbumComparator() {
        // Same scheme as the title comparator, keyed by album name.
        Comparator<AlbumInfo> tAlbumInfoComparote = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                String pya = PinyinCollection.get(lhs.album);
                String pyb = PinyinCollection.get(rhs.album);

                if (pya != null && pyb != null) {
                    return pya.compareToIgnoreCase(pyb);
                } else {
                    return PinyinComparator.compareString(lhs.album, rhs.album);
                }
            }
        };
        return tAlbumInfoComparote;
    }

    /**
     * 对音乐列表 按照艺术家排序
     *
     * @return
     */
    protected Comparator<AlbumInfo> getAlbumInfoArtistComparator() {
        // Same scheme as the title comparator, keyed by artist name.
        Comparator<AlbumInfo> tAlbumInfoComparote = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                String pya = PinyinCollection.get(lhs.artist);
                String pyb = PinyinCollection.get(rhs.artist);

                if (pya != null && pyb != null) {
                    return pya.compareToIgnoreCase(pyb);
                } else {
                    return PinyinComparator.compareString(lhs.artist, rhs.artist);
                }
            }
        };
        return tAlbumInfoComparote;
    }

    /**
     * Fills PinyinCollection for the field chosen by classify: 2 for title, 0 for artist, 1 for
     * album; any other classify leaves the text null and skips the item.
     */
    private void convert2Pinyin(MusicSplitPageItem mPageItem, Collection<AlbumInfo> albumInfos) {
        for (AlbumInfo ai : albumInfos) {
            // Null items are skipped, and so is every item when the page item is null.
            if (mPageItem == null || ai == null)
                continue;

            String hanzi = null;

            final int classify = mPageItem.classify;
            if (classify == 2) {
                hanzi = ai.title;
            } else if (classify == 0) {
                hanzi = ai.artist;
            } else if (classify == 1) {
                hanzi = ai.album;
            }

            // Text already cached is skipped. Otherwise the LocalPinyin store is asked first, and
            // only on a miss is the pinyin computed by PinyinUtil and saved back, so later runs
            // find it there.
            if (hanzi != null && !PinyinCollection.containsKey(hanzi)) {
                String pinyin = LocalPinyin.queryPinyin(hanzi);
                if (pinyin == null) {
                    pinyin = PinyinUtil.hanziToPinyin(hanzi, "");
                    if (pinyin != null) {
                        LocalPinyin.addPinyin(hanzi, pinyin);
                    }
                }

                // A null pinyin is not cached, so that text is looked up again on the next page.
                if (pinyin != null) {
                    PinyinCollection.put(hanzi, pinyin);
                }
            }
        }
    }

    /**
     * Same dialog and 15-second fallback pattern as searchArtists, for the songs tab.
     */
    private void searchLocalMusics() {
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        // search all songs time out
        Timer dlgtimer = new Timer();
        dlgtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 15 * 1000);
        searchSongsTask();
        if (getAdapter() != null) dlgtimer.cancel();
    }

    /**
     * Unlike the artist and album tasks, this one keeps the existing cover cache.
     */
    private void searchSongsTask() {
        final LocalNormalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter == null) return;

        Collection<AlbumInfo> pageResults = MusicPageController.searchAudios(mPageSongsItem);

        WAApplication.me.showProgDlg(getActivity(), false, null);

        // 排序
        if (pageResults != null) {
            List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();
            tmpList.addAll(pageResults);
            // The first page becomes mOneList, and later pages are appended to it.
            if (mOneList == null) {
                mOneList = tmpList;
            } else {
                mOneList.addAll(tmpList);
            }
            convert2Pinyin(mPageSongsItem, pageResults);
        }

        Comparator<AlbumInfo> cmp = getAlbumInfoComparator();
        if (cmp != null) {
            Collections.sort(mOneList, cmp);
        }

        // Same cursor rule as the other tabs: only a non-empty result advances the page.
        if (pageResults != null && pageResults.size() > 0) {
            mPageSongsItem.page++;
        }

        // Posts the songs update; the load-more indicator is closed before the list is swapped in.
        uihd.post(new Runnable() {
            @Override
            public void run() {
                vptrBox.loadmoreCompleted();
                List<AlbumInfo> tmpList = mOneList;
                if (tmpList != null && tmpList.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }

                adapter.setCurrType(mCurrCheckedType);
                adapter.setCurrList(tmpList);
                adapter.setInitShow(false);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Re-renders whatever list the adapter already holds and resets the empty view, with no query.
     */
    private void updateByTypeFragmentHide() {
        if (uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    LocalNormalPhoneMusicMainAdapter adapter = getAdapter();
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

    /**
     * Observer callback: only a MessageMenuObject of type TYPE_FRAGMENT_HIDE triggers a redraw,
     * and any other data is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                updateByTypeFragmentHide();
            }
        }
    }
}

/*
 * Shows the tracks of one artist from the phone's local music library in a pull-to-refresh list,
 * loading them one page at a time and ordering all loaded rows by track number. The caller sets
 * the artist with setCurrArtist before the view is built. onCreateView then builds and wires the
 * views, and onActivityCreated installs the adapter and builds the paging query from the artist
 * before running the first search. Each load-more pull repeats that search, which appends the next
 * page to the rows the adapter already holds, sorts them again and posts them to the handler.
 * Tapping a row sends the list to a play queue, and a row's menu opens an options dialog.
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
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragNormalLocalMusicArtistDetails extends FragTabFavoriteBase implements IInitView {

    /**
     * Number of rows asked for in each query, passed to MusicSplitPageItem.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Static and synchronized, so every instance shares one name-to-pinyin cache; convert2Pinyin
     * only ever adds entries to it.
     */
    public static final Map<String, String> PinyinCollection = Collections.synchronizedMap(new HashMap<String, String>());

    // View
    private Button vback = null;
    private Button vmore = null;
    private TextView vtitle = null;
    protected TextView vEmtpyText = null;

    /**
     * Bound to the thread that constructs the fragment; searchArtistTask and
     * updateByTypeFragmentHide post their adapter updates through it.
     */
    protected Handler uihd = new Handler();

    private ImageLoader mImageLoader = null;
    private Resources mResources = null;

    /**
     * Latest merged and sorted rows, read by the posted runnable when it runs rather than when it
     * is posted.
     */
    private List<AlbumInfo> mOneList = null;
    /**
     * Starts empty, so setCurrArtist must run before initView (title) and onActivityCreated
     * (query), or both use an empty string.
     */
    private String mStrArtist = "";
    /**
     * Paging query; its page field is advanced by searchArtistTask after each non-empty result.
     */
    private MusicSplitPageItem mSplitPage = null;
    /**
     * Hides the progress dialog after 15 seconds if nothing else has hidden it.
     */
    private Timer mDlgTimer = null;

    public void setCurrArtist(String artist) {
        mStrArtist = artist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; if it is still attached to an old
        // parent it is detached first, because a view can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_normal_local_music_artist_details, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before searchArtist, since searchArtistTask does nothing while
        // getAdapter returns null.
        vptrList.setAdapter(createAdapter());

        // Single quotes are doubled for an SQL string literal, e.g. O'Neil becomes O''Neil.
        mSplitPage = new MusicSplitPageItem(true, PAGE_SIZE, 1, 0, mStrArtist.replace("'", "''"), true);
        searchArtist();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending 15-second hide from running after the fragment is destroyed.
        if (mDlgTimer != null)
            mDlgTimer.cancel();
        clearImageCache();
    }

    @Override
    public void initView() {
        mResources = WAApplication.me.getResources();

        vback = (Button) cview.findViewById(R.id.vback);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vmore = (Button) cview.findViewById(R.id.vmore);

        vmore.setVisibility(View.INVISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_menu_search);

        vEmtpyText = (TextView) cview.findViewById(R.id.emtpy_textview);

        initPTRBox(cview);

        // The title comes from mStrArtist, so it must already be set here.
        vtitle.setText(mStrArtist.toUpperCase());

        setEmptyText(cview, mResources.getString(R.string.txt_msg_search_empty));
        // The empty message stays hidden until the first load decides whether there are rows.
        showEmptyView(false);

        mImageLoader = new ImageLoader(getActivity());
        // Cover images are requested at 120 by 120.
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

        // Pulling down only ends the refresh state without reloading; pulling up fetches the next
        // page.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                vptrBox.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                searchArtist();
            }

        });

        // Covers are loaded per visible row instead of in getView: prepareDisplayImage flags the
        // adapter, and makeDisplayImage loads the cover for one position.
        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {

            @Override
            public void prepareDisplayImage(AbsListView view, int scrollState) {
                LocalPhoneMusicMainAdapter adapter = getAdapter();
                if (adapter != null)
                    adapter.setInitShow(true);
            }

            @Override
            public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }

            @Override
            public void makeDisplayImage(AbsListView view, int position) {
                LocalPhoneMusicMainAdapter adapter = getAdapter();
                if (adapter != null) {
                    ImageView vicon = FragTabPTRBase.getDestImageView(vptrList, position, R.id.vicon);
                    // Rows whose icon view cannot be found are skipped.
                    if (vicon == null)
                        return;

                    AlbumInfo tAlbumInfo = (AlbumInfo) adapter.getItem(position);
                    mImageLoader.DisplayImage(tAlbumInfo, vicon, adapter.getDefaultCoverId(), null);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    /**
     * Shows the dialog, arms a 15-second hide, then runs the query synchronously. If an adapter
     * exists, the task has already hidden the dialog, so the timer is cancelled; without one, the
     * dialog stays up until the timer fires.
     */
    private void searchArtist() {
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        if (mDlgTimer != null)
            mDlgTimer.cancel();
        // Any earlier timer was cancelled above, so only one hide is ever pending.
        mDlgTimer = new Timer();
        mDlgTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread, not the handler's.
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 15000);

        searchArtistTask();
        if (getAdapter() != null)
            mDlgTimer.cancel();
    }

    /**
     * Clears cached images, queries the next page, merges and sorts it with the current rows, then
     * hands the result to the adapter on the handler.
     */
    private void searchArtistTask() {
        clearImageCache();

        final LocalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter != null) {
            // The query runs on whichever thread called searchArtist.
            Collection<AlbumInfo> pageResults = MusicPageController.searchAudios(mSplitPage);
            WAApplication.me.showProgDlg(getActivity(), false, null);

            // When the adapter already holds rows, olds is a copy of that list, and each new page is
            // appended to the copy. For example, pages of 50 and then 20 give 70 rows, all sorted together.
            List<AlbumInfo> tmpList = adapter.getCurrList();
            List<AlbumInfo> olds = new ArrayList<AlbumInfo>();
            if (tmpList != null && tmpList.size() > 0)
                olds = new ArrayList<AlbumInfo>(tmpList);
            if (pageResults != null) {
                olds.addAll(pageResults);

                // Only the new page is converted, since earlier rows were converted when they
                // arrived.
                convert2Pinyin(pageResults);
            }

            Comparator<AlbumInfo> cmp = getAlbumInfoComparator();
            if (cmp != null) {
                // The whole merged list is sorted, so rows from a new page interleave with earlier
                // ones by track number.
                Collections.sort(olds, cmp);
            }
            mOneList = olds;

            // The page only moves on after a non-empty result: if page 1 returns 50 rows the next
            // pull asks for page 2, and if page 2 returns none the next pull asks for page 2
            // again.
            if (pageResults != null && pageResults.size() > 0) {
                mSplitPage.page++;
            }

            adapter.setInitShow(false);
            // If a later load replaces mOneList before this runs, the newer list is the one shown.
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    List<AlbumInfo> tmpList = mOneList;

                    adapter.setCurrType(0);
                    adapter.setCurrList(tmpList);
                    adapter.notifyDataSetChanged();
                    adapter.setInitShow(false);
                    vptrBox.loadmoreCompleted();

                    if (tmpList != null && tmpList.size() > 0)
                        showEmptyView(false);
                    else
                        showEmptyView(true);
                }
            });
        }
    }

    /**
     * Orders by the track string parsed as an integer, ascending, so "2" comes before "10", where
     * a string comparison would put "10" first. Equal numbers return 0, and Collections.sort is
     * stable, so such rows keep their merged order.
     */
    protected Comparator<AlbumInfo> getAlbumInfoComparator() {
        Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                int i = 0;
                AlbumInfo o1 = lhs;
                AlbumInfo o2 = rhs;
                if (Integer.parseInt(o1.track) > Integer.parseInt(o2.track))
                    i = 1;
                else if (Integer.parseInt(o1.track) == Integer.parseInt(o2.track))
                    i = 0;
                else if (Integer.parseInt(o1.track) < Integer.parseInt(o2.track))
                    i = -1;

                return i;
            }
        };
        return cmp;
    }

    /**
     * Picks the name field chosen by the query's classify value, then looks for its pinyin in the
     * shared map, then in LocalPinyin, and finally computes it with PinyinUtil, storing a computed
     * value in both. Null names and null results are skipped.
     */
    private void convert2Pinyin(Collection<AlbumInfo> albumInfos) {
        Iterator<AlbumInfo> iterator = albumInfos.iterator();
        while (iterator.hasNext()) {
            AlbumInfo ai = iterator.next();
            if (mSplitPage != null && ai != null) {
                String hanzi = null;
                int classify = mSplitPage.classify;
                // 2: track title, 0: artist, 1: album
                if (classify == 2) {
                    hanzi = ai.title;
                } else if (classify == 0) {
                    hanzi = ai.artist;
                } else if (classify == 1) {
                    hanzi = ai.album;
                }

                // A name already in the map skips both the database lookup and the conversion.
                if (hanzi != null && !PinyinCollection.containsKey(hanzi)) {
                    String pinyin = LocalPinyin.queryPinyin(hanzi);
                    if (pinyin == null) {
                        pinyin = PinyinUtil.hanziToPinyin(hanzi, "");
                        if (pinyin != null) {
                            LocalPinyin.addPinyin(hanzi, pinyin);
                        }
                    }

                    if (pinyin != null) {
                        PinyinCollection.put(hanzi, pinyin);
                    }
                }
            }
        }
    }

    /**
     * Names the local queue as the source and sends the whole list with the tapped position, so
     * playback starts at that row. The cast requires the host activity to be a
     * MusicContentPagersActivity.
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
     * Prepares the options dialog for one row. The singer and album options are offered only when
     * that field is non-null, not blank and not "<UNKNOWN>" in any letter case, so "<unknown>"
     * also disables them.
     */
    public void performClickAdapterMore(int pos, List<AlbumInfo> albumInfos) {
        setAlbumInfos(albumInfos, pos);

        setDelOption(false);
        setFavoriteOption();

        AlbumInfo item = albumInfos.get(pos);
        if (item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>") && item.artist.trim().length() != 0)
            setSingerOption(true);
        else
            setSingerOption(false);

        if (item.album != null && !item.album.toUpperCase().equals("<UNKNOWN>") && item.album.trim().length() != 0)
            setAlbumOption(true);
        else
            setAlbumOption(false);

        // The dialog is shown with the list as its anchor view.
        showDlg(vptrList);
    }

    /**
     * Wires both row callbacks to this fragment: a tap plays from that row, and the more button
     * opens the options dialog.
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
                performAdapterMusicSend(pos, albumInfos);
            }
        });

        return adapter;
    }

    /**
     * A ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are present,
     * so the wrapped adapter is unwrapped here. Returns null before the list exists.
     */
    private LocalPhoneMusicMainAdapter getAdapter() {
        LocalPhoneMusicMainAdapter adapter = null;
        if (vptrList != null) {
            if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) vptrList.getAdapter();
                adapter = ((LocalPhoneMusicMainAdapter) listAdapter.getWrappedAdapter());
            } else
                adapter = (LocalPhoneMusicMainAdapter) vptrList.getAdapter();
        }

        return adapter;
    }

    /**
     * Sorts the given list in place by track number and shows it with the given type, setting the
     * empty text's visibility directly.
     */
    private void refreshAdapter(int type, List<AlbumInfo> list) {
        LocalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter != null) {
            if (list != null && list.size() > 0)
                vEmtpyText.setVisibility(View.GONE);
            else
                vEmtpyText.setVisibility(View.VISIBLE);
            if (list != null) {
                Comparator<AlbumInfo> cmp = getAlbumInfoTracksComparator();
                if (cmp != null) {
                    Collections.sort(list, cmp);
                }
            }
            adapter.setCurrType(type);
            adapter.setCurrList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same ordering as getAlbumInfoComparator: integer track numbers, ascending.
     */
    protected Comparator<AlbumInfo> getAlbumInfoTracksComparator() {
        Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                int i = 0;
                AlbumInfo o1 = lhs;
                AlbumInfo o2 = rhs;
                if (Integer.parseInt(o1.track) > Integer.parseInt(o2.track))
                    i = 1;
                else if (Integer.parseInt(o1.track) == Integer.parseInt(o2.track))
                    i = 0;
                else if (Integer.parseInt(o1.track) < Integer.parseInt(o2.track))
                    i = -1;

                return i;
            }
        };
        return cmp;
    }

    private void clearImageCache() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
    }

    /**
     * Redraws the rows the adapter already holds and updates the empty view, posted through the
     * handler.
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
                        if (adapter.getCurrList() != null && adapter.getCurrList().size() > 0)
                            showEmptyView(false);
                        else
                            showEmptyView(true);
                    }
                }
            });
        }
    }

    /**
     * Observer callback: only a MessageMenuObject of type TYPE_FRAGMENT_HIDE triggers a redraw;
     * any other data is ignored.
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

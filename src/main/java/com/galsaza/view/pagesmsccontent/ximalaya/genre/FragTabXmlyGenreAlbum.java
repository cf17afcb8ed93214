/*
 * Shows the albums of one genre in a pull-to-refresh list with three tabs: hot, recently updated
 * and classic. Pages of five albums are requested through XmlyHTTPRequestAction for the genre held
 * in itemInfo, which must be set before the view is built or the data is loaded. Each page that
 * comes back is appended to hotList, and recentList and classicList are then rebuilt from the
 * whole of hotList as sorted copies. clickNum records the selected tab and decides which list the
 * adapter, the cover loader and the failure path read. isSearching allows one request at a time,
 * while mSearchPage and bListNextPage drive paging on pull-up, and tapping an album opens its
 * detail fragment.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.genre;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.solnezo.pulltorefresh.pullableview.PullableListView;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya.XmlyAlbumItemInfo;
import com.galsaza.action.ximalaya.XmlyHTTPRequestAction;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya.XmlyGenreAlbumAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 分类对应的专辑
 */
public class FragTabXmlyGenreAlbum extends FragTabBackBase implements IInitView {
    /**
     * Created on the thread that builds the fragment, so anything posted to it runs on that
     * thread's looper.
     */
    Handler uihd = new Handler();
    private PullableListView vlist = null;
    XmlyGenreAlbumAdapter genreAdapter;
    private TextView vtitle = null;
    private Button vback = null, vmore = null;
    /**
     * The genre being browsed: its id and title form the request, bAll picks which request is
     * used, and its title becomes the header text, so it must be non-null before initView and
     * searchGenreAlbum run.
     */
    private XmlyItemInfo itemInfo = null;
    /**
     * True while a request is in flight and cleared in both listener callbacks, so pulls and tab
     * switches made in the meantime start no second request.
     */
    private boolean isSearching = false;

    private LinearLayout vtabLayout;

    public void setItemInfo(XmlyItemInfo info) {
        this.itemInfo = info;
    }

    private RadioGroup btnRadioGroup = null;
    private RadioButton radioBtnHot = null;
    private RadioButton radioBtnRecent = null;
    private RadioButton radioBtnClassic = null;

    /**
     * Values stored in clickNum, one for each radio button, and passed to the adapter as its tab
     * type.
     */
    public static final int HOT_TYPE = 0;
    public static final int RECENT_TYPE = 1;
    public static final int CLASSIC_TYPE = 2;
    /**
     * Starts at HOT_TYPE, which matches the first tab, since no tab change is needed to show the
     * first page.
     */
    private int clickNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuSlideInstaller.me().deleteObserver(this);
        AlbumMetadataUpdater.me().deleteObserver(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_xmly_genre_album;
    }

    /**
     * hotList holds every album received so far, in arrival order, while the other two are rebuilt
     * from it after each page and are never filled straight from a response.
     */
    private List<XmlyAlbumItemInfo> hotList = new ArrayList<XmlyAlbumItemInfo>();
    private List<XmlyAlbumItemInfo> recentList = new ArrayList<XmlyAlbumItemInfo>();
    private List<XmlyAlbumItemInfo> classicList = new ArrayList<XmlyAlbumItemInfo>();

    public boolean hasMoreDialog() {
        return false;
    }

    /**
     * Albums asked for per request; with mSearchPage starting at 1, the second pull asks for page
     * 2, which holds albums 6 to 10.
     */
    private static final int Page_Size = 5;
    /**
     * Set true when the last response held at least one album and false when it held none, so
     * after one empty page further pulls only close the footer.
     */
    private boolean bListNextPage = false;
    private int mSearchPage = 1;
    ImageLoader mImageLoader = null;

    private void clearImageCache() {
        if (mImageLoader != null)
            mImageLoader.clearCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // load data
        showContentView(true);
        // Starts the first request for page 1; its result lands in hotList and shows on the hot
        // tab, because clickNum is still HOT_TYPE.
        searchGenreAlbum();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops cached covers when the page goes to the background; they are loaded again from
        // their URLs when the rows are next drawn.
        clearImageCache();
    }

    @Override
    public void initView() {
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);
        vtabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        vtabLayout.setVisibility(View.VISIBLE);
        vmore.setVisibility(View.GONE);

        btnRadioGroup = (RadioGroup) cview.findViewById(R.id.vradio_group);
        radioBtnHot = (RadioButton) cview.findViewById(R.id.radio_song);
        radioBtnRecent = (RadioButton) cview.findViewById(R.id.radio_album);
        radioBtnClassic = (RadioButton) cview.findViewById(R.id.radio_songlist);

        radioBtnHot.setText(WAApplication.me.getResources().getString(R.string.txt_xmly_genre_hot));
        radioBtnRecent.setText(WAApplication.me.getResources().getString(R.string.txt_xmly_genre_recentupdate));
        radioBtnClassic.setText(WAApplication.me.getResources().getString(R.string.txt_xmly_genre_classic));

        // The title is shown upper-cased; a null itemInfo or title would throw here.
        vtitle.setText(itemInfo.title.toUpperCase());
        setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_label_nothing));

        mImageLoader = new ImageLoader(getActivity());
        initPTRBox(cview);
        // The list comes from the pull-to-refresh box built by initPTRBox, so initPTRBox must run
        // before vlist is used.
        vlist = vptrList;
        genreAdapter = createAdapter();

        // The adapter shares this fragment's loader, so clearing the cache here also affects
        // covers the adapter shows.
        genreAdapter.setImageLoader(mImageLoader);
        vlist.setAdapter(genreAdapter);

        showEmptyView(false);
    }

    public void bindSlots() {
        vback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabUtils.popBack(getActivity());
            }
        });

        // 上拉加载更多
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down refresh reloads nothing; it only closes the header at once.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (bListNextPage && !isSearching) {
                    // The page number advances before the request and steps back on failure, so
                    // the next pull asks for the same page again.
                    mSearchPage++;
                    searchGenreAlbum();
                } else {
                    loadmoreCompleted();
                }
            }
        });

        vlist.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void prepareDisplayImage(AbsListView view, int scrollState) {
                // The flag is set again on every scroll-state change after a tab switch has
                // cleared it.
                genreAdapter.setInitShow(true);
                if (scrollState == SCROLL_STATE_IDLE) {
                    clearImageCache();
                }
            }

            @Override
            public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void makeDisplayImage(AbsListView view, int position) {
                try {
                    // Finds the cover view of the row at this position; null means that row has no
                    // such view, and no image is loaded.
                    ImageView vimg = FragTabPTRBase.getDestImageView(view, position, R.id.vicon);
                    if (vimg != null && mImageLoader != null) {
                        String url = "";
                        // The position indexes the list of the current tab, so it must match the
                        // list the adapter was given; any exception, such as an index past the
                        // end, is caught below and that cover is left as it is.
                        if (clickNum == HOT_TYPE) {
                            XmlyAlbumItemInfo item = hotList.get(position);
                            url = item.cover_url;
                        } else if (clickNum == RECENT_TYPE) {
                            XmlyAlbumItemInfo item = recentList.get(position);
                            url = item.cover_url;
                        } else if (clickNum == CLASSIC_TYPE) {
                            XmlyAlbumItemInfo item = classicList.get(position);
                            url = item.cover_url;
                        }
                        // An empty URL is passed on when clickNum matches none of the three types,
                        // and the adapter's default cover id is given for display until the real
                        // image arrives.
                        mImageLoader.DisplayImage(url, vimg, genreAdapter.getDefaultCoverId(), null);
                    }
                } catch (Exception e) {
                }
            }
        });

        btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clearImageCache();
                // Reset before the list changes; the scroll listener above sets it to true again.
                genreAdapter.setInitShow(false);
                if (checkedId == radioBtnHot.getId()) {
                    clickNum = HOT_TYPE;
                    // A tab with albums already cached is redrawn at once; an empty one starts a
                    // request for the current mSearchPage, and its result is also merged into all
                    // three lists.
                    if (hotList != null && hotList.size() > 0) {
                        refreshAdapter(clickNum, hotList);
                    } else {
                        searchGenreAlbum();
                    }
                } else if (checkedId == radioBtnRecent.getId()) {
                    clickNum = RECENT_TYPE;
                    if (recentList != null && recentList.size() > 0) {
                        refreshAdapter(clickNum, recentList);
                    } else {
                        searchGenreAlbum();
                    }
                } else if (checkedId == radioBtnClassic.getId()) {
                    clickNum = CLASSIC_TYPE;
                    if (classicList != null && classicList.size() > 0) {
                        refreshAdapter(clickNum, classicList);
                    } else {
                        searchGenreAlbum();
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    private XmlyGenreAlbumAdapter createAdapter() {
        XmlyGenreAlbumAdapter adapter = new XmlyGenreAlbumAdapter(getActivity());
        adapter.setOnAdapterItemClickListener(new XmlyGenreAlbumAdapter.OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClick(int pos, List<XmlyAlbumItemInfo> albumInfos) {
                // pos indexes the list the adapter passes back; the chosen album is handed to a
                // new detail fragment, which is added over R.id.vfrag.
                XmlyAlbumItemInfo itemInfo = albumInfos.get(pos);
                FragTabXmlyGenreAlbumDetail frag = new FragTabXmlyGenreAlbumDetail();
                frag.setItemInfo(itemInfo);
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, frag, true);
            }
        });
        return adapter;
    }

    private XmlyGenreAlbumAdapter getAdapter() {
        return genreAdapter;
    }

    private void refreshAdapter(int type, List<XmlyAlbumItemInfo> list) {
        XmlyGenreAlbumAdapter adapter = getAdapter();
        if (adapter == null) {
            showEmptyView(true);

        } else {
            // The empty view appears for a null or empty list, yet the adapter still receives that
            // list, so rows left from an earlier tab are cleared.
            if (list == null || list != null && list.size() <= 0) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
            }
            adapter.setCurrTabType(type);
            adapter.setCurrList(list);
            adapter.notifyDataSetChanged();
        }
    }


    XmlyHTTPRequestAction.ISearchXMLYAlbumListener listener = new XmlyHTTPRequestAction.ISearchXMLYAlbumListener() {

        @Override
        public void onSuccess(List<XmlyAlbumItemInfo> mList, int total_count) {
            // Cleared before the list is redrawn so that the next pull or tab switch can start a
            // request.
            isSearching = false;
            loadmoreCompleted();
            doUIRefresh(mList);
            hideDialogDelayed();
        }

        @Override
        public void onFailed(Throwable e) {
            isSearching = false;
            // Page 1 never steps below 1, so a failed first load asks for page 1 again.
            if (mSearchPage > 1) {
                mSearchPage--;
            }
            loadmoreCompleted();
            try {
                XmlyGenreAlbumAdapter adapter = getAdapter();
                if (adapter == null)
                    return;

                List<XmlyAlbumItemInfo> tmpList = null;
                if (clickNum == HOT_TYPE) {
                    tmpList = hotList;
                } else if (clickNum == RECENT_TYPE) {
                    tmpList = recentList;
                } else if (clickNum == CLASSIC_TYPE) {
                    tmpList = classicList;
                }
                // An empty current tab after a failure goes back to the content view rather than
                // the empty view that doUIRefresh would show.
                if (tmpList == null || (tmpList != null && tmpList.size() <= 0)) {
                    showContentView(true);
                }

                if (adapter != null) {
                    adapter.setCurrTabType(clickNum);
                    adapter.setCurrList(tmpList);
                    adapter.notifyDataSetChanged();
                }
            } finally {
                hideDialogDelayed();
            }
        }
    };

    private void searchGenreAlbum() {
        // A call made while another request is running does nothing, and no progress dialog opens.
        if (!isSearching) {
            isSearching = true;
            WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));

            // Both requests report to the same listener, so the result path is the same whichever
            // one is used.
            if (itemInfo.bAll) {
                XmlyHTTPRequestAction.Search_XMLY_Genre_Album_All(itemInfo.id, mSearchPage, Page_Size, listener);
            } else {
                XmlyHTTPRequestAction.Search_XMLY_Genre_Album_Other(itemInfo.id, itemInfo.title, mSearchPage, Page_Size, listener);
            }
        }
    }

    private void doUIRefresh(List<XmlyAlbumItemInfo> items) {
        // Only the size of this one response sets the flag; for example, a page of 3 albums when 5
        // were asked for still sets it to true.
        if (items == null || (items != null && items.size() == 0)) {
            bListNextPage = false;
        } else {
            bListNextPage = true;
        }

        if (items != null && items.size() > 0) {
            // New albums go only into hotList, and both sorted lists are rebuilt from all of it,
            // so each of the three lists holds the same albums in a different order.
            hotList.addAll(items);
            sortRecent(hotList);
            sortClassic(hotList);
        }

        XmlyGenreAlbumAdapter adapter = getAdapter();
        List<XmlyAlbumItemInfo> oldList = null;
        // The adapter is given the list of the tab the user is on, not the page just received.
        if (clickNum == HOT_TYPE) {
            oldList = hotList;
        } else if (clickNum == RECENT_TYPE) {
            oldList = recentList;
        } else if (clickNum == CLASSIC_TYPE) {
            oldList = classicList;
        }
        if (oldList == null || (oldList != null && oldList.size() <= 0)) {
            showEmptyView(true);
        }
        if (adapter != null) {
            adapter.setCurrTabType(clickNum);
            adapter.setCurrList(oldList);
            adapter.notifyDataSetChanged();
        }
    }

    private void sortRecent(List<XmlyAlbumItemInfo> items) {
        List<XmlyAlbumItemInfo> tmpList = new ArrayList<XmlyAlbumItemInfo>();
        tmpList.addAll(items);
        // Orders by timer, newest first: with ai1 at "a" and ai2 at "b", ai2 compares greater, 1
        // is returned, and ai1 goes after ai2.
        Comparator comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                XmlyAlbumItemInfo ai1 = (XmlyAlbumItemInfo) o1;
                XmlyAlbumItemInfo ai2 = (XmlyAlbumItemInfo) o2;
                // 按时间降序排列
                int i = 0;
                // A null timer on either album would throw inside the sort.
                if (ai2.timer.compareTo(ai1.timer) < 0) {
                    i = -1;
                } else if (ai2.timer.compareTo(ai1.timer) == 0) {
                    i = 0;
                } else if (ai2.timer.compareTo(ai1.timer) > 0) {
                    i = 1;
                }
                return i;
            }
        };
        // Sorts a copy, so hotList keeps its arrival order; the sort is stable, so albums with
        // equal timers stay in that order too.
        Collections.sort(tmpList, comp);

        if (recentList == null) {
            recentList = new ArrayList<XmlyAlbumItemInfo>();
        }
        // The list is refilled in place rather than replaced, so an adapter already holding this
        // list object sees the new order.
        recentList.clear();
        recentList.addAll(tmpList);
    }

    private void sortClassic(List<XmlyAlbumItemInfo> items) {
        List<XmlyAlbumItemInfo> tmpList = new ArrayList<XmlyAlbumItemInfo>();
        tmpList.addAll(items);
        // Orders by play_count, highest first: with ai1 at 10 and ai2 at 50, ai2 is larger, 1 is
        // returned, and the 50-play album comes first.
        Comparator comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                XmlyAlbumItemInfo ai1 = (XmlyAlbumItemInfo) o1;
                XmlyAlbumItemInfo ai2 = (XmlyAlbumItemInfo) o2;
                // 按播放次数降序排列
                int i = 0;
                // Each branch makes its own comparison, and exactly one matches, so i is always
                // -1, 0 or 1.
                if (ai2.play_count < ai1.play_count) {
                    i = -1;
                } else if (ai2.play_count == ai1.play_count) {
                    i = 0;
                } else if (ai2.play_count > ai1.play_count) {
                    i = 1;
                }
                return i;
            }
        };
        Collections.sort(tmpList, comp);

        if (classicList == null) {
            classicList = new ArrayList<XmlyAlbumItemInfo>();
        }
        // Like recentList, this is cleared and refilled in place from the sorted copy, so albums
        // with equal counts keep their order from hotList.
        classicList.clear();
        classicList.addAll(tmpList);
    }
}

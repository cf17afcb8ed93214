/*
 * Shows the content under one Ximalaya category in two tabs: genres, fetched in one request for
 * the category id, and anchors, fetched page by page, 50 at a time. setItemInfo must be called
 * before the fragment is shown, since onActivityCreated and initView read itemInfo's id and title.
 * clickNum records the selected tab and decides which list the adapter, image loading, load-more
 * and item clicks use. isSearching lets only one request run at a time. Each listener clears it,
 * appends results to genreList or anchorList, and hands the current tab's list to the single
 * adapter. Tapping an entry opens a genre album or anchor album page.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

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
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya.XmlyHTTPRequestAction;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya.XmlyMainDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya.anchor.FragTabXmlyAnchorAlbum;
import com.galsaza.view.pagesmsccontent.ximalaya.genre.FragTabXmlyGenreAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * 喜马拉雅Detail界面
 */
public class FragTabXmlyMainDetail extends FragTabBackBase implements IInitView {

    private TextView vtitle = null;
    private Button vback = null;
    private Button vmore = null;
    private LinearLayout vtabLayout;
    XmlyMainDetailAdapter detailAdapter;
    /**
     * Tab codes stored in clickNum and passed to the adapter as its current tab type.
     */
    public static final int GENRE_TYPE = 0; // 按流派
    public static final int ANCHOR_TYPE = 1; //按主播
    /**
     * Number of anchors requested per page.
     */
    private static final int Page_Size = 50;

    XmlyItemInfo itemInfo = null;
    /**
     * True while a genre or anchor request is pending; any search started meanwhile is skipped,
     * not queued.
     */
    private boolean isSearching = false;


    private RadioGroup btnRadioGroup = null;
    private RadioButton radioBtnGenre = null, radioBtnAnchor = null;
    private int clickNum = GENRE_TYPE; //0-GenreRadbut 1-AnchorRadbut
    /**
     * Hold every item fetched so far for each tab. Pages are appended, never replaced, so list
     * positions also select cover URLs for image loading.
     */
    private List<XmlyItemInfo> genreList = new ArrayList<>();
    private List<XmlyItemInfo> anchorList = new ArrayList<>();

    /**
     * Set when the last anchor page returned items; only then does load-more move on to the next
     * page number.
     */
    private boolean bGenreListNextPage = false;
    private boolean bAnchorListNextPage = false;
    private int mSearchGenrePage = 1;
    /**
     * Page number of the next anchor request, starting at 1.
     */
    private int mSearchAnchorPage = 1;

    /**
     * The id selects the category for both searches, and the title fills the header.
     */
    public void setItemInfo(XmlyItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes this fragment from the observer lists of both singletons.
        MenuSlideInstaller.me().deleteObserver(this);
        AlbumMetadataUpdater.me().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_xmly_classify;
    }

    @Override
    public boolean hasMoreDialog()
    {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showContentView(true);

        // Builds the synthetic "all" entry, marked bAll and carrying the category's id, and places
        // it first in genreList so it comes before the fetched genres.
        if (allItemInfo == null) {
            allItemInfo = new XmlyItemInfo();
        }
        allItemInfo.id = itemInfo.id;
        allItemInfo.title =  WAApplication.me.getResources().getString(R.string.txt_xmly_genre_all);
        allItemInfo.bAll = true;
        genreList.add(allItemInfo);
        
        // The genre tab is selected by default, because clickNum starts at GENRE_TYPE, so only
        // genres are requested here; anchors load when their tab is first chosen.
        searchGenreData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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
        // The layout's song and album radio buttons serve as the genre and anchor tabs.
        radioBtnGenre = (RadioButton) cview.findViewById(R.id.radio_song);
        radioBtnAnchor = (RadioButton) cview.findViewById(R.id.radio_album);
        radioBtnGenre.setText(WAApplication.me.getResources().getString(R.string.txt_xmly_genre));
        radioBtnAnchor.setText(WAApplication.me.getResources().getString(R.string.txt_xmly_anchor));

        vtitle.setText(itemInfo.title.toUpperCase());

        setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_label_nothing));
        showEmptyView(false);

        // The same ImageLoader instance is handed to the adapter and used by makeDisplayImage and
        // clearImageCache.
        mImageLoader = new ImageLoader(this.getActivity());
        initPTRBox(cview);

        detailAdapter = createAdapter();
        detailAdapter.setImageLoader(mImageLoader);
        vptrList.setAdapter(detailAdapter);
    }

    @Override
    public void bindSlots() {

        vback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                FragTabUtils.popBack(getActivity());
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull does not refetch; it only drops cached images and resets the adapter's
                // initial-show flag.
                pullToRefreshLayout.refreshCompleted();
                clearImageCache();
                detailAdapter.setInitShow(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                // For anchors, the page advances only if the previous page had items. For example,
                // page 1 returns 50 items, so the flag is true and load-more asks for page 2. If
                // page 2 comes back empty, the flag stays false and the next load-more asks for
                // page 2 again.
                if (ANCHOR_TYPE == clickNum) {
                    if (bAnchorListNextPage) {
                        mSearchAnchorPage++;
                        bAnchorListNextPage = false;
                    }
                    searchAnchorData();
                } else if (clickNum == GENRE_TYPE) {
                    loadmoreCompleted();
                }
            }
        });



        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void prepareDisplayImage(AbsListView absListView, int scrollState) {
                // Any scroll state change marks the adapter as past its first display; cached
                // images are cleared once scrolling stops.
                detailAdapter.setInitShow(true);
                // remove old cache images
                if (scrollState == SCROLL_STATE_IDLE) {
                    clearImageCache();
                }
            }

            @Override
            public void onScrolling(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void makeDisplayImage(AbsListView absListView, int index) {

                try {
                    // index is used as a position in the current tab's list to pick the cover URL.
                    // Any exception, such as an index beyond that list, is ignored so one row does
                    // not interrupt scrolling.
                    ImageView vimg = FragTabPTRBase.getDestImageView(absListView, index, R.id.vicon);
                    if (vimg != null) {
                        if (mImageLoader != null) {
                            String url = "";
                            if (clickNum == ANCHOR_TYPE) {
                                url = anchorList.get(index).cover_url;
                            } else if (clickNum == GENRE_TYPE) {
                                url = genreList.get(index).cover_url;
                            }
                            mImageLoader.DisplayImage(url, vimg, detailAdapter.getDefaultCoverId(), null);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs clears images, then fetches the tab's list only if it is still
                // empty; otherwise the kept list is shown at once. If a request is already
                // pending, isSearching skips the fetch, and the genre listener later starts the
                // anchor search for that case.
                clearImageCache();
                detailAdapter.setInitShow(false);
                if (checkedId == radioBtnGenre.getId()) {
                    clickNum = GENRE_TYPE;
                    if (genreList == null || (genreList != null && genreList.size() <= 0)) {
                        searchGenreData();
                    } else {
                        refreshAdapter(clickNum, genreList);
                    }
                } else if (checkedId == radioBtnAnchor.getId()) {
                    clickNum = ANCHOR_TYPE;
                    if (anchorList == null || (anchorList != null && anchorList.size() <= 0)) {
                        searchAnchorData();
                    } else {
                        refreshAdapter(clickNum, anchorList);
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {

    }

    Handler uihd = new Handler();
    ImageLoader mImageLoader = null;
    /**
     * mImageLoader stays null until initView creates it, hence the check.
     */
    private void clearImageCache() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
    }

    private void searchGenreData() {
        if (!isSearching) {
            isSearching = true;
            clearImageCache();
            WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
            XmlyHTTPRequestAction.Search_XMLY_Genre(itemInfo.id, genreListener);
        }
    }

    private void searchAnchorData() {
        // The empty view is hidden even when the request is skipped because another one is
        // pending.
        showEmptyView(false);
        if (!isSearching) {
            isSearching = true;
            clearImageCache();
            WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
            // Requests page mSearchAnchorPage of Page_Size anchors for the category id.
            XmlyHTTPRequestAction.Search_XMLY_Anchor(itemInfo.id, mSearchAnchorPage, Page_Size, anchorListener);
        }
    }

    private XmlyMainDetailAdapter getAdapter() {
        return detailAdapter;
    }

    XmlyHTTPRequestAction.ISearchXMLYMainListener anchorListener = new XmlyHTTPRequestAction.ISearchXMLYMainListener() {
        @Override
        public void onSuccess(final List<XmlyItemInfo> mList) {
           // Clears the guard first so that load-more or a tab switch can start the next request.
           isSearching = false;

            loadmoreCompleted();

            // doUIRefresh appends the page and updates the next-page flag before refreshing the
            // adapter.
            doUIRefresh(mList);
            hideDialogDelayed();
        }

        @Override
        public void onFailed(final Throwable e) {
            isSearching = false;
            loadmoreCompleted();
            try {
                XmlyMainDetailAdapter adapter = getAdapter();
                if (adapter == null) return;
                // On failure the anchors fetched so far stay in the adapter, and the page number
                // is left unchanged.
                if ((anchorList == null)
                        || (anchorList != null && anchorList.size() <= 0) ) {
                    showContentView(true);
                }

                if (adapter != null) {
                    adapter.setCurrTabType(ANCHOR_TYPE);
                    adapter.setCurrList(anchorList);
                    adapter.notifyDataSetChanged();
                }
            } finally {
                hideDialogDelayed();
            }
        }
    };

    XmlyHTTPRequestAction.ISearchXMLYMainListener genreListener = new XmlyHTTPRequestAction.ISearchXMLYMainListener() {
        @Override
        public void onSuccess(final List<XmlyItemInfo> mList) {
            isSearching = false;
            loadmoreCompleted();

            try {
            XmlyMainDetailAdapter adapter = getAdapter();
            // Returns with the empty view when there is no adapter, or when both the response and
            // genreList are empty. The return skips the anchor follow-up below, but the finally
            // block still runs. Because genreList already holds the "all" entry, an empty response
            // normally still shows that entry.
            if (adapter == null || ((mList == null || mList != null && mList.size() <= 0) &&  (genreList == null || genreList != null && genreList.size() <= 0) )) {
                showEmptyView(true);
                    return;
            }

                showEmptyView(false);

                if (mList != null) {
                    // Results are appended after the "all" entry; the adapter is switched to
                    // genres only if that tab is still selected.
                    genreList.addAll(mList);
                }

                if (clickNum == GENRE_TYPE) {
                    adapter.setCurrTabType(GENRE_TYPE);
                    adapter.setCurrList(genreList);
                    adapter.notifyDataSetChanged();
                }
            } finally {
                hideDialogDelayed();
            }
            // If the user moved to the anchor tab while genres were loading, isSearching skipped
            // that tab's search, so it is started here.
            if (clickNum == ANCHOR_TYPE && anchorList.size() <= 0) {
                searchAnchorData();
            }
        }

        @Override
        public void onFailed(final Throwable e) {
            e.printStackTrace();
            isSearching = false;
            loadmoreCompleted();

            try {
                XmlyMainDetailAdapter adapter = getAdapter();
                if (adapter == null) return;
                // On failure genreList keeps only what it already had, normally just the "all"
                // entry.
                if ((genreList == null) || (genreList != null && genreList.size() <= 0)) {
                    showContentView(true);
                }

                if (adapter != null && clickNum == GENRE_TYPE) {
                    adapter.setCurrTabType(GENRE_TYPE);
                    adapter.setCurrList(genreList);
                    adapter.notifyDataSetChanged();
                }
            } finally {
                hideDialogDelayed();
            }
            // Same follow-up as on success: it starts the anchor search that was skipped while
            // this request was pending.
            if (clickNum == ANCHOR_TYPE && anchorList.size() <= 0) {
                searchAnchorData();
            }
        }
    };

    /**
     * Points the adapter at the given tab's list; the empty view follows whether that list has
     * items.
     */
    private void refreshAdapter(int type, List<XmlyItemInfo> list) {
        XmlyMainDetailAdapter adapter = getAdapter();
        if (adapter == null) {
            showEmptyView(true);
        } else {
            if (list != null && (list != null && list.size() > 0)) {
                showEmptyView(false);
            }  else {
                showEmptyView(true);
            }

            adapter.setCurrTabType(type);
            adapter.setCurrList(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void doUIRefresh(final List<XmlyItemInfo> list) {
        // oldList is the same object as anchorList, so after the append below it already includes
        // the new page, and the emptiness check sees the combined list.
        List<XmlyItemInfo> oldList = anchorList;
        // A null or empty page clears the next-page flag, so the next load-more repeats the
        // current page number.
        if(list == null  || (list != null && list.size() == 0)) {
            bAnchorListNextPage = false;
        } else {
            bAnchorListNextPage = true;
        }

        if (list != null && list.size() > 0) {
            anchorList.addAll(list);
        }
        
        XmlyMainDetailAdapter adapter = getAdapter();
        if (oldList == null || (oldList != null && oldList.size() <= 0)) {
            showEmptyView(true);
        }

        if (adapter != null) {
            adapter.setCurrTabType(ANCHOR_TYPE);
            adapter.setCurrList(oldList);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Item clicks open a page for the tapped entry in whichever list the adapter was given.
     */
    private XmlyMainDetailAdapter createAdapter() {
        XmlyMainDetailAdapter adapter = new XmlyMainDetailAdapter(this.getActivity());
        adapter.setOnAdapterItemClickListener(new XmlyMainDetailAdapter.OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClick(int pos, List<XmlyItemInfo> albumInfos) {
                XmlyMainDetailAdapter tmpAdapter = getAdapter();
                if (tmpAdapter != null) {
                    XmlyItemInfo tmpItemInfo = albumInfos.get(pos);
                    if (clickNum == GENRE_TYPE) {
                        // Genre entries get the parent category's id before being passed on,
                        // overwriting their own id; anchor entries keep theirs.
                        tmpItemInfo.id = itemInfo.id;
                        FragTabXmlyGenreAlbum frag = new FragTabXmlyGenreAlbum();
                        frag.setItemInfo(tmpItemInfo);
                        FragTabUtils.addFrag(getActivity(), R.id.vfrag, frag, true);
                    }  else if(clickNum == ANCHOR_TYPE) {
                        FragTabXmlyAnchorAlbum frag = new FragTabXmlyAnchorAlbum();
                        frag.setItemInfo(tmpItemInfo);
                        FragTabUtils.addFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                }
            }
        });

        return adapter;
    }

    /**
     * The "all" genre entry, filled from itemInfo in onActivityCreated.
     */
    private XmlyItemInfo allItemInfo = new XmlyItemInfo();
}

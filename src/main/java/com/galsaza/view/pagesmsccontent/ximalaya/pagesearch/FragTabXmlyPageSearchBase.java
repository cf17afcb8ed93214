/*
 * Loads search results page by page into a pull-to-refresh list, for one result kind chosen by
 * getSearchPageType, with item type T matching that kind. makePageSearching picks the perform*
 * request from the search key and mPageResults.page and per_page. Every listener ends in
 * onSearchSuccess, which appends items, advances the page and refreshes the adapter, or in
 * onSearchFailure; both reach refreshComplete, which clears the isSeaching guard so the next load
 * can start. Header buttons reset the list to page 1 or to a chosen page and reload, and pull-up
 * loads the next page. Track results are also turned into numbered AlbumInfo entries cached in the
 * adapter, and a one-shot voice flag turns the next album search into playing the first album's
 * tracks.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.solnezo.pulltorefresh.pullableview.PullableListView;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya.IXmlySearchActionListener;
import com.galsaza.action.ximalaya.XmlySearchPageAction;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya.XmlySearchPageAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.model.ximalaya.XmlySearchAlbumItemTracks;
import com.galsaza.model.ximalaya.XmlySearchPageResults;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;
import com.galsaza.model.ximalaya.XmlySearchUtils;
import com.galsaza.model.ximalaya.XmlySearchZhuboItem;
import com.galsaza.model.ximalaya.XmlySearchZhuboItemTracks;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgXmlyChooseSets;
import com.galsaza.view.pagesmsccontent.FragTabMoreDlgShower;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Base fragment for the search pages. Subclasses supply the adapter through newSearchPageAdapter,
 * which must not return null because initView uses it at once. They may also supply a header with
 * the page and order buttons through getHeaderView, and they choose the result kind through
 * getSearchPageType. Results are held as T and cast unchecked, so T must match the item class each
 * request returns for that kind.
 */
public class FragTabXmlyPageSearchBase<T> extends FragTabMoreDlgShower implements IInitView {
    /**
     * Pages are 1-based. getPresetPageInfo also falls back to this value when its computed page
     * would be 0.
     */
    private static final int DEFUALT_PAGE = 1;

    /**
     * Page size sent with every list request. It is also the multiplier in doCacheTracks'
     * running-index math, so the two must stay equal.
     */
    private final static int MAX_PER_PAGE = 50;
    /** reload the results starting from the page given in msg.obj */
    public static final int MSG_SHOW_ALBUM_WITHPAGE = 205;

    /**
     * Set only when getHeaderView returns a header, so bindSlots guards it against null.
     */
    private Button btnChooseSets;
    protected View cview;
    protected TextView vptr_hint_loading;
    protected View vptr_hintbox;
    protected PullableListView mPTRListView;
    protected View vEmptyView;
    protected View mHeaderView;
    ImageLoader mImageLoader;
    protected Handler uihd = new Handler();
    /**
     * Accumulates every loaded page and is shared with the adapter. After a non-empty load, page
     * holds the next page to request, not the one shown.
     */
    protected XmlySearchPageResults<T> mPageResults = new XmlySearchPageResults<T>();
    protected XmlySearchPageAdapter<T> mPageAdapter = null;
    /**
     * Stays null until setSearchKey is called. Without a non-empty key, makePageSearching returns
     * at once and pull-up only ends the load-more animation.
     */
    private String searchKey = null;
    /**
     * Guard against overlapping requests. makePageSearching sets it and refreshComplete clears it.
     */
    private boolean isSeaching = false;
    /**
     * Toggled by the order button. It is passed to the album and album-track requests and flips
     * the index direction in doCacheTracks.
     */
    private boolean bOrder = false;
    /**
     * Written only by album-track results. It feeds the choose-sets dialog and the reverse
     * indices, and stays 0 until such a result arrives.
     */
    private int total_Count = 0;
    /**
     * Set when the key changes to a different value so the next search empties the old list first.
     * Success and failure both reset it.
     */
    private boolean isOldKeyClear = false;
    /**
     * Updated only by zhubo-album, zhubo-track and non-voice album-track requests. Other kinds
     * leave the previous value in place.
     */
    private String searchUrl = "";

    private String xmlyTtile;
    /**
     * One-shot flag. The next TYPE_ALBUM search reads it, clears it and runs
     * performSearchAlbumTracks2Play instead of a plain album search.
     */
    private boolean isReponseVoiceSearch = false;

    public String getSearchUrl() {
        return searchUrl;
    }

    OnXmlySearchPageScrollingListener onXmlySearchPageScrollingListener;

    // Receives the page chosen in DlgXmlyChooseSets
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Empties the accumulated list before the chosen page is requested, so that page
            // replaces the old content instead of being appended to it.
            switch (msg.what) {
                case MSG_SHOW_ALBUM_WITHPAGE:
                    if (mPageResults.resultList != null && mPageResults.resultList.size() > 0)
                        mPageResults.resultList.removeAll(mPageResults.resultList);
                    // msg.obj must be an Integer. Any other type throws ClassCastException, and
                    // null fails when it is unboxed.
                    int iPage = (Integer) msg.obj;
                    mPageResults.page = iPage;
                    makePageSearching();
                    break;

                default:
                    break;
            }
        }
    };

    public boolean isReponseVoiceSearch() {
        return isReponseVoiceSearch;
    }
    public void setReponseVoiceSearch(boolean isReponseVoiceSearch) {
        this.isReponseVoiceSearch = isReponseVoiceSearch;
    }

    public void setXmlyTtile(String xmlyTtile) {
        this.xmlyTtile = xmlyTtile;
    }

    public String getXmlyTtile() {
        return xmlyTtile;
    }

    /**
     * Subclasses may swap the layout, but it must still contain the empty view, hint box and hint
     * text ids that initView looks up.
     */
    protected int getLayoutId() {
        return R.layout.frag_xmly_pagesearch_base;
    }

    protected ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Returning null means no header. Then there are no choose-sets or order buttons, and
     * getPresetPageInfo returns null. A returned header must contain both button ids, or initView
     * throws on the null Button.
     */
    protected View getHeaderView() {
        return null;
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. A reused view is first detached
        // from its old parent, because a view cannot be added to a second parent. initView still
        // runs every time, rebuilding the adapter and image loader around the same mPageResults.
        if (cview == null) {
            cview = inflater.inflate(getLayoutId(), container, false);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hook for subclasses to start their first request once the view exists. The default does
        // nothing.
        initRequestXmly();
    }

    protected void initRequestXmly() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops cached images whenever the page leaves the foreground.
        clearImageCache();
    }

    public void clearImageCache() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
    }

    @Override
    public void initView() {
        vEmptyView = cview.findViewById(R.id.vprt_list_box_empty);
        // The adapter is given the shared mPageResults object itself, so later appends show after
        // notifyDataSetChanged. initPageResults then resets paging to page 1 with 50 per page, but
        // it leaves items already loaded in place.
        mPageAdapter = newSearchPageAdapter();
        mPageAdapter.setPageResults(mPageResults);
        initPageResults();

        mImageLoader = new ImageLoader(getActivity());
        mImageLoader.setImageRect(120, 120);

        mPageAdapter.setImageLoader(mImageLoader);

        vptr_hintbox = cview.findViewById(R.id.vptr_hintbox);
        vptr_hint_loading = (TextView) cview.findViewById(R.id.vptr_hint_loading);
        // The loading hint stays hidden until makePageSearching shows it.
        showPtrLoadint(false);

        initPTRBox(cview);
        // vptrList and vptrBox are inherited fields. Both are used here and in bindSlots, which
        // onCreateView calls only after initView.
        mPTRListView = vptrList;
        mPTRListView.setSmoothScrollbarEnabled(true);
        mPTRListView.setScrollingCacheEnabled(true);


        View vheader = getHeaderView();
        if (vheader != null) {
            mHeaderView = vheader;
            // The header is added before setAdapter, which older Android versions require for
            // ListView headers.
            mPTRListView.addHeaderView(vheader);

            btnChooseSets = (Button) vheader.findViewById(R.id.dlg_xmly_choose_setsup_btn);
            btnChooseSets.setVisibility(View.VISIBLE);

            btnOrder = (Button) vheader.findViewById(R.id.dlg_xmly_choose_setorder_btn);
            btnOrder.setVisibility(View.VISIBLE);
        }

        mPTRListView.setAdapter(mPageAdapter);

        // The empty view starts hidden so an unsearched list shows no empty message. The search
        // callbacks decide its visibility afterwards.
        mPTRListView.setEmptyView(vEmptyView);
        vEmptyView.setVisibility(View.GONE);

    }

    /**
     * Default returns null. Subclasses must override it, because initView calls setPageResults on
     * the result straight away.
     */
    protected XmlySearchPageAdapter<T> newSearchPageAdapter() {
        return null;
    }

    /**
     * Decides both which request makePageSearching sends and how displayImage casts each item, so
     * it must agree with T.
     */
    protected XmlySearchPageType getSearchPageType() {
        return XmlySearchPageType.TYPE_ALBUM;
    }

    private Button btnOrder;

    @Override
    public void bindSlots() {

        if (btnChooseSets != null) {
            btnChooseSets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets total_Count, which is 0 before any album-track result, and
                    // mHandler. A choice there comes back as MSG_SHOW_ALBUM_WITHPAGE.
                    DlgXmlyChooseSets dlgChooseSets = new DlgXmlyChooseSets(getActivity(), total_Count, mHandler);
                    dlgChooseSets.showAsDropDown(v, 0, 10);
                }
            });
        }

        if (btnOrder != null) {
            btnOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the sort direction and swaps the button background, up for true and
                    // down for false.
                    if (!bOrder) {
                        btnOrder.setBackgroundResource(R.drawable.choose_setorder_up_btn);
                        bOrder = true;
                    } else {
                        btnOrder.setBackgroundResource(R.drawable.choose_setorder_down_btn);
                        bOrder = false;
                    }
                    // A new order makes loaded pages and indices meaningless, so the list is
                    // emptied and reloaded from page 1.
                    if (mPageResults.resultList != null && mPageResults.resultList.size() > 0)
                        mPageResults.resultList.removeAll(mPageResults.resultList);
                    mPageResults.page = DEFUALT_PAGE;
                    makePageSearching();
                }
            });
        }

        // Pull-down does not search again; it only clears images and ends the refresh. Pull-up
        // loads the next page when a key exists, otherwise it ends the load-more so the spinner
        // stops.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                clearImageCache();
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (searchKey != null && searchKey.length() > 0)
                    makePageSearching();
                else
                    refreshComplete();
            }
        });

        mPTRListView.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void prepareDisplayImage(AbsListView view, int scrollState) {
                // When scrolling stops, the listener hears bottom if the first visible position is
                // past 2 and top otherwise. The adapter is then told the first display has
                // happened.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getFirstVisiblePosition() > 2) {
                        if (onXmlySearchPageScrollingListener != null)
                            onXmlySearchPageScrollingListener.onScrollTobottom();
                    } else {
                        if (onXmlySearchPageScrollingListener != null)
                            onXmlySearchPageScrollingListener.onScrollTotop();
                    }
                }
                mPageAdapter.setInitShow(true);
            }

            @Override
            public void makeDisplayImage(AbsListView view, int startIndex) {
                displayImage(startIndex);
            }

            @Override
            public void onScrolling(AbsListView view, int firstVisibleItem,
                                    int visibleItemCount, int totalItemCount) {
                // While moving, only the bottom signal is sent; top is sent only once the list is
                // idle.
                if (view.getFirstVisiblePosition() > 2) {
                    if (onXmlySearchPageScrollingListener != null)
                        onXmlySearchPageScrollingListener.onScrollTobottom();
                }
            }
        });
    }

    /**
     * index is used directly into resultList. The cast must match both getSearchPageType and T.
     */
    private void displayImage(int index) {
        ImageView vicon = null;
        // When getDestImageView returns no ImageView for this index, nothing is loaded.
        vicon = getDestImageView(mPTRListView, index, R.id.vicon);
        if (vicon != null) {
            String url = "";

            // Album, track and album-list kinds read cover_url_large, and the zhubo kind reads
            // avatar_url_large. A type outside these leaves url empty and still calls the loader.
            XmlySearchPageType mType = getSearchPageType();
            if (mType == XmlySearchPageType.TYPE_ALBUM) {
                XmlySearchAlbumItem item = (XmlySearchAlbumItem) mPageResults.resultList.get(index);
                url = item.cover_url_large;
            } else if (mType == XmlySearchPageType.TYPE_VOICE) {
                XmlySearchTrackItem item = (XmlySearchTrackItem) mPageResults.resultList.get(index);
                url = item.cover_url_large;
            } else if (mType == XmlySearchPageType.TYPE_ZHUBO) {
                XmlySearchZhuboItem item = (XmlySearchZhuboItem) mPageResults.resultList.get(index);
                url = item.avatar_url_large;
            } else if (mType == XmlySearchPageType.TYPE_ALBUM_TRACKS) {
                XmlySearchTrackItem item = (XmlySearchTrackItem) mPageResults.resultList.get(index);
                url = item.cover_url_large;
            } else if (mType == XmlySearchPageType.TYPE_ZHUBO_TRACKS) {
                XmlySearchTrackItem item = (XmlySearchTrackItem) mPageResults.resultList.get(index);
                url = item.cover_url_large;
            } else if (mType == XmlySearchPageType.TYPE_ZHUBO_ALUBMS) {
                XmlySearchAlbumItem item = (XmlySearchAlbumItem) mPageResults.resultList.get(index);
                url = item.cover_url_large;
            }

            // The adapter's default icon resource is passed along with the URL.
            mImageLoader.DisplayImage(url, vicon,
                    mPageAdapter.getDefaultIconResId(), null);
        }
    }

    @Override
    public void initUtils() {

    }

    /**
     * Shows or hides the whole hint box, not just its text.
     */
    private void showPtrLoadint(boolean shown) {
        if (shown) {
            vptr_hintbox.setVisibility(View.VISIBLE);
        } else {
            vptr_hintbox.setVisibility(View.GONE);
        }
    }

    private boolean isOldKeyClear() {
        return isOldKeyClear;
    }

    private void setOldKeyClear(boolean isOldKeyClear) {
        this.isOldKeyClear = isOldKeyClear;
    }

    private boolean isSeaching() {
        return isSeaching;
    }

    private void setSeaching(boolean isSeaching) {
        this.isSeaching = isSeaching;
    }

    /**
     * The first key only resets paging. A different key also marks the old list for clearing on
     * the next search, and the same key changes nothing, so paging continues. Example: "a" then
     * "b" restarts at page 1 with an emptied list, while "a" then "a" keeps going. No search is
     * started here.
     */
    public void setSearchKey(String inSearchKey) {
        if (searchKey == null) {
            searchKey = inSearchKey;
            initPageResults();
        } else if (!searchKey.equals(inSearchKey)) {
            searchKey = inSearchKey;
            setOldKeyClear(true);
            initPageResults();
        }
    }

    private String getSearchKey() {
        return this.searchKey;
    }

    /**
     * Every success and failure path ends here, which ends the load-more animation and lets the
     * next makePageSearching run.
     */
    protected void refreshComplete() {
        vptrBox.loadmoreCompleted();
        setSeaching(false);
    }

    protected void makePageSearching() {
        if (searchKey == null || searchKey.length() == 0)
            return;
        // A second request while one is running only shows a toast. The running request will still
        // reach refreshComplete.
        if (isSeaching) {
            WAApplication.me.toastMessage(getActivity(), true,
                    getMessageById(R.string.xmly_search_going));
        } else {
            setSeaching(true);
            // Runs only after setSearchKey saw a new key. Old items are dropped and the adapter
            // notified before new results are appended.
            if (isOldKeyClear()) {
                mPageResults.resultList.clear();
                mPageAdapter.notifyDataSetChanged();
            }
            vEmptyView.setVisibility(View.GONE);
            clearImageCache();
            showPtrLoadint(true);

            XmlySearchPageType mType = getSearchPageType();
            if (mType == XmlySearchPageType.TYPE_ALBUM) {
                // The voice flag is cleared before the request, so only one search acts on it.
                if(isReponseVoiceSearch()) {
                    setReponseVoiceSearch(false);
                    performSearchAlbumTracks2Play(true);
                } else {
                    performSearchAlbums(null);
                }
            } else if (mType == XmlySearchPageType.TYPE_VOICE) {
                performSearchTracks();
            } else if (mType == XmlySearchPageType.TYPE_ZHUBO) {
                performSearchZhubos();
            } else if (mType == XmlySearchPageType.TYPE_ALBUM_TRACKS) {
                performSearchAlbumTracks(false, null, null);
            } else if (mType == XmlySearchPageType.TYPE_ZHUBO_TRACKS) {
                performSearchZhuboTracks();
            } else if (mType == XmlySearchPageType.TYPE_ZHUBO_ALUBMS) {
                performSearchZhuboAlbums();
            } else {
                vEmptyView.setVisibility(View.VISIBLE);
                setSeaching(false);
                setOldKeyClear(false);
                showPtrLoadint(false);
            }

        }
    }

    /**
     * Resets page, per_page and total_count, but not resultList or total_page. Before initView
     * creates the adapter, for example when setSearchKey is called early, only the paging fields
     * are reset.
     */
    protected void initPageResults() {
        mPageResults.page = DEFUALT_PAGE;
        mPageResults.per_page = MAX_PER_PAGE;
        mPageResults.total_count = 0;
        if (mPageAdapter != null) {
            mPageAdapter.clearCacheAlbumInfo();
        }
    }

    private void performSearchZhuboAlbums() {
        // Album items pass through unchanged and are cast unchecked to T, and the request URL is
        // kept in searchUrl.
        searchUrl = XmlySearchPageAction.searchAlbumsByZhuboUid(getSearchKey(), mPageResults.page,
                mPageResults.per_page, new IXmlySearchActionListener<XmlySearchAlbumItem>() {

                    @Override
                    public void onFailure(Throwable e) {
                        onSearchFailure(e);
                    }

                    @Override
                    public void onSuccess(XmlySearchPageResults<XmlySearchAlbumItem> pageResults) {
                        onSearchSuccess((XmlySearchPageResults<T>) pageResults);
                    }
                });
    }

    private void performSearchZhuboTracks() {
        searchUrl = XmlySearchPageAction.searchTrackByZhuboUid(getSearchKey(), mPageResults.page,
                mPageResults.per_page, new IXmlySearchActionListener<XmlySearchZhuboItemTracks>() {

                    @Override
                    public void onSuccess(XmlySearchPageResults<XmlySearchZhuboItemTracks> pageResults) {
                        // The response wraps the tracks inside its first item, so they are
                        // unwrapped into a fresh page result. An empty wrapper list throws
                        // IndexOutOfBoundsException.
                        XmlySearchPageResults<XmlySearchTrackItem> pageResultTracks = new XmlySearchPageResults<>();
                        pageResultTracks.page = pageResults.page;
                        pageResultTracks.per_page = pageResults.per_page;
                        pageResultTracks.total_count = pageResults.total_count;
                        // total_page is a ceiling division: 120 total at 50 per page gives 2 plus
                        // 1 for the remainder, so 3. A per_page of 0 would throw
                        // ArithmeticException.
                        pageResultTracks.total_page = pageResultTracks.total_count / pageResultTracks.per_page + (pageResultTracks.total_count % pageResultTracks.per_page > 0 ? 1 : 0);

                        List<XmlySearchTrackItem> trackItems = pageResults.resultList.get(0).getTrackItems();
                        pageResultTracks.resultList.addAll(trackItems);
                        onSearchSuccess((XmlySearchPageResults<T>) pageResultTracks);
                        // Runs after onSearchSuccess so that doCacheTracks sees the page number
                        // already advanced, as its index math expects.
                        doCacheTracks(trackItems);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        onSearchFailure(e);
                    }
                });
    }

    /**
     * Two modes. Normal mode requests the current key and page and shows the results. Voice mode
     * requests the given album id at page 1 with 50 per page and hands the tracks, converted to
     * AlbumInfo, to response without touching the list. The URL is returned in both modes.
     */
    private String performSearchAlbumTracks(boolean isResponseVoiceSearch, String searchKey, final IVoiceResponseSearch response) {
        String params;
        int page, per_page;
        if (isResponseVoiceSearch) {
            params = searchKey;
            page = DEFUALT_PAGE;
            per_page = MAX_PER_PAGE;
        } else {
            params = getSearchKey();
            page = mPageResults.page;
            per_page = mPageResults.per_page;
        }
        String tmpSearchUrl = XmlySearchPageAction.searchTrackByAlbumId(params, page, per_page, bOrder,
                new IXmlySearchActionListener<XmlySearchAlbumItemTracks>() {

                    @Override
                    public void onSuccess(XmlySearchPageResults<XmlySearchAlbumItemTracks> pageResults) {
                        XmlySearchPageResults<XmlySearchTrackItem> pageResultTracks = new XmlySearchPageResults<>();
                        pageResultTracks.page = pageResults.page;
                        pageResultTracks.per_page = pageResults.per_page;
                        pageResultTracks.total_count = pageResults.total_count;
                        pageResultTracks.total_page = pageResults.total_count / pageResults.per_page + (pageResults.total_count % pageResults.per_page > 0 ? 1 : 0);
                        // Set in both modes, so a voice lookup also changes what the choose-sets
                        // dialog and reverse indices use.
                        total_Count = pageResultTracks.total_count;

                        List<XmlySearchTrackItem> trackItems = pageResults.resultList.get(0).getTrackItems();
                        pageResultTracks.resultList.addAll(trackItems);

                        if (!isResponseVoiceSearch) {
                            onSearchSuccess((XmlySearchPageResults<T>) pageResultTracks);
                            doCacheTracks(trackItems);
                        } else {
                            if (response != null) {
                                List<AlbumInfo> cacheAlbums = new ArrayList<>();
                                for (XmlySearchTrackItem ti : trackItems) {
                                    cacheAlbums.add(XmlySearchUtils.convert2AlbumInfo(ti));
                                }
                                response.onSuccess(cacheAlbums);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Failure runs the list's failure UI even in voice mode, hiding the hint
                        // and showing the empty view.
                        onSearchFailure(e);
                        if (response != null) {
                            response.onFailure(e);
                        }
                    }
                });
        // Only normal mode records its URL as the page's searchUrl.
        if (!isResponseVoiceSearch)
            searchUrl = tmpSearchUrl;
        return tmpSearchUrl;
    }

    /**
     * Builds one AlbumInfo per track, skips tracks that convert to null, tags each with a 1-based
     * running index, and appends them to the adapter's cache. A null list still passes an empty
     * list on.
     */
    private void doCacheTracks(List<XmlySearchTrackItem> trackItems) {
        List<AlbumInfo> cacheAlbums = new ArrayList<>();
        if (trackItems != null) {
            int len = trackItems.size();
            for (int i = 0; i < len; ++i) {
                XmlySearchTrackItem ti = trackItems.get(i);
                AlbumInfo item =  XmlySearchUtils.convert2AlbumInfo(ti);
                if (item == null)
                    continue;
                // page has already been advanced past the loaded one, hence the "- 2"
                int mCurrPage = mPageResults.page;
                // Worked numbers: by the time this runs, onSearchSuccess has already set page to
                // the loaded page + 1. With page 3 loaded, mCurrPage is 4 and the indices run
                // (4-2)*50+1 = 101 to 150. In reverse order with total_Count 120 and page 1
                // loaded, 120+1-0-(i+1) gives 120 down to 71. The casts need convert2AlbumInfo to return
                // an XmlySearchTrackItem, or a ClassCastException is thrown.
                if (bOrder) {
                    ((XmlySearchTrackItem)item).mCurrIndex = total_Count + 1 - (mCurrPage -2) * MAX_PER_PAGE - (i + 1);
                } else {
                    ((XmlySearchTrackItem)item).mCurrIndex = (mCurrPage -2) * MAX_PER_PAGE + (i + 1);
                }
                cacheAlbums.add(item);
            }
        }

        if (mPageAdapter != null) {
            // The cache is kept only when an adapter exists.
            mPageAdapter.addCacheAlbumInfos(cacheAlbums);
        }
    }

    /**
     * response is optional. The list is updated first, then response receives the same raw page
     * results. searchUrl is not changed here.
     */
    private void performSearchAlbums(final IVoiceResponseSearch response) {
        XmlySearchPageAction.searchAlbums(getSearchKey(), mPageResults.page,
                mPageResults.per_page, bOrder, new IXmlySearchActionListener<XmlySearchAlbumItem>() {

                    @Override
                    public void onSuccess(XmlySearchPageResults<XmlySearchAlbumItem> pageResults) {
                        onSearchSuccess((XmlySearchPageResults<T>) pageResults);
                        if(response != null) {
                            response.onSuccess(pageResults);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        onSearchFailure(e);
                        if(response != null) {
                            response.onFailure(e);
                        }
                    }
                });
    }

    private void performSearchTracks() {
        XmlySearchPageAction.searchVoice(getSearchKey(), mPageResults.page, mPageResults.per_page,
                new IXmlySearchActionListener<XmlySearchTrackItem>() {

                    @Override
                    public void onSuccess(XmlySearchPageResults<XmlySearchTrackItem> pageResults) {
                        onSearchSuccess((XmlySearchPageResults<T>) pageResults);
                        // Track items are cached directly, with no unwrapping.
                        doCacheTracks(pageResults.resultList);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        onSearchFailure(e);
                    }
                });
    }

    private void performSearchZhubos() {
        XmlySearchPageAction.searchZhubos(getSearchKey(), mPageResults.page, mPageResults.per_page,
                new IXmlySearchActionListener<XmlySearchZhuboItem>() {

                    @Override
                    public void onSuccess(XmlySearchPageResults<XmlySearchZhuboItem> pageResults) {
                        // Zhubo results are shown only; nothing is cached for them.
                        onSearchSuccess((XmlySearchPageResults<T>) pageResults);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        onSearchFailure(e);
                    }
                });
    }


    /**
     * Reports the page currently shown rather than the next one, since page already points past
     * it. After page 3 loads, page is 4 and this gives 3. Before any load, page is 1, which would
     * give 0, so DEFUALT_PAGE is used instead.
     */
    public XmlySearchPageResults getPresetPageInfo() {
        if (mHeaderView == null) return null;

        XmlySearchPageResults<T> pageResults = mPageResults;
        XmlySearchPageResults presetPageResults = new XmlySearchPageResults();
        presetPageResults.page = pageResults.page - 1;
        if (presetPageResults.page == 0)
            presetPageResults.page = DEFUALT_PAGE;
        presetPageResults.per_page = pageResults.per_page;
        presetPageResults.total_page = pageResults.total_page;
        presetPageResults.total_count = pageResults.total_count;

        return presetPageResults;
    }

    /**
     * An empty page leaves page and totals unchanged, so the next pull-up asks for the same page
     * again. The UI update runs either way. Example: loading page 2 with items sets page to 3.
     */
    void onSearchSuccess(XmlySearchPageResults<T> pageResults) {
        if (pageResults.resultList.size() > 0) {
            mPageResults.page = pageResults.page + 1;
            mPageResults.total_count = pageResults.total_count;
            mPageResults.total_page = pageResults.total_page;
            mPageResults.resultList.addAll(pageResults.resultList);
            mPageAdapter.setPageResults(mPageResults);
            mPageAdapter.notifyDataSetChanged();
        }
        onSearchSuccessUpdateUI();
    }

    /**
     * Items already loaded are kept. The hint and flags are reset and the empty view is shown.
     */
    void onSearchFailure(Throwable e) {
        showPtrLoadint(false);
        setOldKeyClear(false);
        refreshComplete();
        vEmptyView.setVisibility(View.VISIBLE);
    }

    private void onSearchSuccessUpdateUI() {
        if (onXmlySearchPageScrollingListener != null) {
            // Reports scroll position after each load so listeners match the list after it
            // changes. The same past-2 test is used as while scrolling.
            if (mPTRListView.getFirstVisiblePosition() > 2) {
                onXmlySearchPageScrollingListener.onScrollTobottom();
            } else {
                onXmlySearchPageScrollingListener.onScrollTotop();
            }
        }

        if (mPageResults.resultList.size() > 0) {
            // INVISIBLE still keeps the empty view's space in the layout, unlike the GONE used
            // elsewhere.
            vEmptyView.setVisibility(View.INVISIBLE);
        } else {
            vEmptyView.setVisibility(View.VISIBLE);
        }
        showPtrLoadint(false);
        setOldKeyClear(false);
        refreshComplete();
    }

    /**
     * Returns an empty string when no view has been inflated yet.
     */
    private String getMessageById(int res_str_id) {
        if (cview != null)
            return cview.getResources().getString(res_str_id);
        return "";
    }

    /**
     * Signals whether the list has moved past its first three rows (bottom) or is back near the
     * top.
     */
    public interface OnXmlySearchPageScrollingListener {
        public void onScrollTobottom();

        public void onScrollTotop();
    }


    public void setOnXmlySearchPageScrollingListener(OnXmlySearchPageScrollingListener onXmlySearchPageScrollingListener) {
        this.onXmlySearchPageScrollingListener = onXmlySearchPageScrollingListener;
    }


    /**
     * Holds the voice album-track URL so the inner callback can store it in the queued source
     * item.
     */
    private String mVoiceResponseSearchUrl = null;
    /**
     * Two steps. An album search with the key, which also fills the list, supplies the first
     * album's id. Its first 50 tracks are then fetched in voice mode and queued for playback.
     * Every empty or failed step shows the same no-results toast, and nothing happens when
     * isResponseVoiceSearch is false.
     */
    private void performSearchAlbumTracks2Play(final boolean isResponseVoiceSearch) {
        final String MSG_NO_RESULTS = WAApplication.me.getString(R.string.voice_search_books_noresults);
        performSearchAlbums(new IVoiceResponseSearch() {
            @Override
            public void onSuccess(Object pageResults) {
                if (isResponseVoiceSearch) {
                        if(pageResults == null) {
                            WAApplication.me.toastMessage(getActivity(), true, MSG_NO_RESULTS);;
                        } else {
                            XmlySearchPageResults<XmlySearchAlbumItem> data = (XmlySearchPageResults<XmlySearchAlbumItem>) pageResults;
                            List<XmlySearchAlbumItem> items = data.resultList;
                            if(items.size() > 0) {
                                // play the tracks of the first album found
                                XmlySearchAlbumItem item = items.get(0);
                                String id = item.id;
                                mVoiceResponseSearchUrl = performSearchAlbumTracks(isResponseVoiceSearch, id, new IVoiceResponseSearch() {
                                    @Override
                                    public void onSuccess(Object results) {
                                        try {
                                            // The cast sits inside the try so an unexpected result
                                            // type ends in the no-results toast instead of a
                                            // crash.
                                            List<AlbumInfo> albumList = (List<AlbumInfo>)results;
                                            if(albumList.size() > 0) {
                                                AlbumInfo info  = albumList.get(0);
                                                    SourceItemBase baseItem = new SourceItemBase();
                                                    baseItem.Name = getSearchKey();
                                                    baseItem.Source = "Ximalaya";
                                                    baseItem.SearchUrl = mVoiceResponseSearchUrl;
                                                    baseItem.isRadio = false;
                                                // The whole converted track list is queued under
                                                // baseItem, which is named after the search key.
                                                MusicPushHelper.playQueueWithSegment(baseItem, albumList, 0);

                                                FragmentActivity activity = getActivity();
                                                // The waiting indicator is shown only when the host
                                                // is MusicContentPagersActivity, and the instanceof
                                                // test also covers a null activity.
                                                if(activity != null && activity instanceof MusicContentPagersActivity) {
                                                    ((MusicContentPagersActivity)activity).withWaiting3sShowing();
                                                }
                                            } else {
                                                WAApplication.me.toastMessage(getActivity(), true, MSG_NO_RESULTS);;
                                            }
                                        } catch (Exception e) {
                                            WAApplication.me.toastMessage(getActivity(), true, MSG_NO_RESULTS);;
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        WAApplication.me.toastMessage(getActivity(), true, MSG_NO_RESULTS);;
                                    }
                                });
                            } else {
                                WAApplication.me.toastMessage(getActivity(), true, MSG_NO_RESULTS);;
                            }
                        }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                WAApplication.me.toastMessage(getActivity(), true, MSG_NO_RESULTS);;
            }
        });
    }


    /**
     * Results are typed Object because the two producers differ. performSearchAlbums sends
     * XmlySearchPageResults of albums, and voice-mode performSearchAlbumTracks sends a List of
     * AlbumInfo, so each callback casts to its own producer's type.
     */
    private interface IVoiceResponseSearch {
        public void onSuccess(Object results);

        public void onFailure(Throwable e);
    }

}

/*
 * Shows one announcer's items as a paged pull-to-refresh list and opens a detail page when an item
 * is tapped. The announcer must be set through setItemData before the view is built, because
 * initView reads its nickname and each request sends its id. onActivityCreated asks for page 1,
 * and each pull-up for more raises the page number and asks again, ten items per request. Results
 * come back through the callback and are added to oneList, and refreshList then hands that list to
 * the adapter. isSearching keeps only one request in flight at a time.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya_new.XmlyNewZhuboDetailInfoAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewAlbumListDetails;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewZhuboDetailInfo extends FragTabBackBase implements IInitView {
    private TextView vtitle = null;
    private TextView vEmptyLable = null;
    private Button vback = null;
    private Button vmore = null;

    XmlyNewZhuboDetailInfoAdapter adapter;
    Handler uiHandler = new Handler();

    /**
     * Set while a request is out and cleared in both callback paths. A call to
     * searchZhuboDetailInfoByAnnouncer during that time does nothing.
     */
    private boolean isSearching = false;
    /**
     * Number of items asked for per page. It does not decide bOneNextPage, which depends only on
     * whether a page came back non-empty.
     */
    private static final int Page_Size = 10;


    /**
     * Every item loaded so far, in page order. The first non-empty page replaces this list with
     * the callback's own list object, and later pages are appended to it. Row positions index into
     * it directly.
     */
    private List<XmlyNewBaseItem> oneList = new ArrayList<XmlyNewBaseItem>();
    /**
     * True after any non-empty page, even a short one, so one extra request may be made. With
     * pages of 10, 10 and 3 items, the fourth pull-up asks for page 4, gets nothing back and sets
     * this false.
     */
    private boolean bOneNextPage = false;
    /**
     * Page number sent with the next request. It starts at 1 and is given back when a load fails.
     */
    private int mSearchOneIndex = 1;

    ImageLoader mImageLoader = null;
    private Resources mResources = null;
    private XmlyNewZhuboAnnouncersItemInfo mZhuboDetailItem = null;

    public void setItemData(XmlyNewZhuboAnnouncersItemInfo item){
        mZhuboDetailItem = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_zhubo_detail_list;
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    private void clearImageCache() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContentView(true);
        searchZhuboDetailInfoByAnnouncer();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearImageCache();
    }

    @Override
    public void initView() {
        mResources = WAApplication.me.getResources();
        vEmptyLable = (TextView) cview.findViewById(R.id.id_emptylable);

        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);
        vmore.setVisibility(View.VISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
        // Fails if setItemData was not first called with an announcer. The upper-casing follows
        // the default locale.
        vtitle.setText(mZhuboDetailItem.nickname.toUpperCase());

        vEmptyLable.setVisibility(View.GONE);
        // This one loader serves both the adapter and the scroll listener. Its cache is cleared on
        // pause and whenever scrolling stops.
        mImageLoader = new ImageLoader(getActivity());

        initPTRBox(cview);
        adapter = createAdapter();
        adapter.setImageLoader(mImageLoader);
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        vmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain vfrag = new FragTabXmlyNewSearchMain();
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
            }
        });

        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBack(getActivity());
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling down only closes the refresh indicator; the list is not reloaded.
                pullToRefreshLayout.refreshCompleted();

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // When no further page is expected, the spinner is just closed and the page number
                // stays unchanged.
                if (bOneNextPage) {
                    mSearchOneIndex += 1;
                    searchZhuboDetailInfoByAnnouncer();
                } else {
                    loadmoreCompleted();
                }
            }
        });

        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void makeDisplayImage(AbsListView absListView, int position) {
                ImageView vimg = FragTabPTRBase.getDestImageView(absListView, position, R.id.vicon);
                if (vimg != null && mImageLoader != null) {
                    // The row position indexes oneList directly, so every loaded item must be an
                    // XmlyNewAlbumListHotItem or the cast fails.
                    XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem) oneList.get(position);
                    String url = item.cover_url_large;
                    mImageLoader.DisplayImage(url, vimg, adapter.getDefaultCoverId(), null);
                }
            }

            @Override
            public void prepareDisplayImage(AbsListView absListView, int scrollState) {
                // setInitShow is switched on at every scroll-state change. When scrolling stops,
                // the image cache is also cleared.
                adapter.setInitShow(true);
                if (scrollState == SCROLL_STATE_IDLE) {
                    clearImageCache();
                }
            }
        });
    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    private void updateTheme() {
        cview.setBackgroundColor(mResources.getColor(R.color.content_bg));
    }

    private XmlyNewZhuboDetailInfoAdapter createAdapter(){
        XmlyNewZhuboDetailInfoAdapter adapter = new XmlyNewZhuboDetailInfoAdapter(getActivity());

        adapter.setOnAdapterItemClickListener(new XmlyNewZhuboDetailInfoAdapter.OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClick(int pos, List<XmlyNewBaseItem> albumInfos) {
                // The item is read from oneList by position; the list the adapter passes in is not
                // used.
                XmlyNewBaseItem itemInfo = oneList.get(pos);
                FragTabXmlyNewAlbumListDetails frag = new FragTabXmlyNewAlbumListDetails();
                frag.setItemInfo((XmlyNewAlbumListHotItem)itemInfo);
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, frag, true);
            }
        });
        return adapter;
    }

    private void searchZhuboDetailInfoByAnnouncer() {
        if (!isSearching) {
            isSearching = true;
            // The progress dialog is hidden again in both onSuccess and onFailure.
            WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
            // For later pages, onLoadMore has already raised mSearchOneIndex, so this sends the
            // page to fetch, starting at 1.
            XmlyNewHttpRequestAction.getZhuboDetailInfoByAnnouncer(mZhuboDetailItem.id, mSearchOneIndex, Page_Size,  callback);
        }
    }

    IXmlyNewAlbumListCallback callback = new IXmlyNewAlbumListCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem item, List<XmlyNewBaseItem> list) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            isSearching = false;
            loadmoreCompleted();

            if (list != null && list.size() > 0) {
                bOneNextPage = true;
            } else {
                bOneNextPage = false;
            }

            // An empty or unset oneList takes the new list as it is, even when that list is null
            // or empty. refreshList then shows the empty label.
            if(oneList != null && oneList.size() > 0){
                if (list != null) {
                    oneList.addAll(list);
                }
            }else{
                oneList = list;
            }

            refreshList(oneList);
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            isSearching = false;
            loadmoreCompleted();
            // On failure the items already loaded stay and are redrawn. The page number raised
            // in onLoadMore is given back, so the same page is asked for again.
            if (mSearchOneIndex > 1) {
                mSearchOneIndex--;
            }
            List<XmlyNewBaseItem> searchList = oneList;
            refreshList(searchList);

        }
    };

    private void refreshList(final List<XmlyNewBaseItem> list) {
        // Nothing is drawn before initView has created the adapter.
        if (uiHandler == null) return;
        if (adapter == null) return;
        // The handler was made along with the fragment, so the label and adapter are updated on
        // that thread, whatever thread the callback arrives on.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(list != null && list.size() > 0){
                    vEmptyLable.setVisibility(View.GONE);
                }else{
                    vEmptyLable.setVisibility(View.VISIBLE);
                }
                adapter.setCurrList(list);
                adapter.notifyDataSetChanged();
            }
        });
    }
}

/*
 * Shows a paged list of radio stations for the province held in mZhiboItem, split across three
 * radio-button tabs, and plays a station when its row is tapped. Each tab keeps its own item list,
 * next-page flag and page index. searchStations sends one request at a time, guarded by
 * isSearching, and records its tab and page in mSearchType and mSearchIndex so the shared callback
 * can append the results to the right tab. After each response the callback redraws the selected
 * tab through refreshList, which posts the adapter update to uihd. setItemData has to be called
 * before initView and the first search, since both read mZhiboItem.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhibo;

import android.content.res.Resources;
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
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListDetailCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya_new.XmlyNewZhiboStationAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * 喜马拉雅 city_station list
 * */
public class FragTabXmlyNewZhiboStation extends FragTabBackBase implements IInitView {

    private TextView vtitle = null;
    private TextView vEmptyLable = null;
    private Button vback = null;
    private Button vmore = null;
    private LinearLayout vtabLayout;

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; refreshList runs all adapter updates through it.
     */
    Handler uihd = new Handler();

    /**
     * True while a request is in flight; searchStations drops any call made during that time, and
     * both callback paths clear it.
     */
    private boolean isSearching = false;
    /**
     * Tab type and page of the request in flight. The callback copies mSearchIndex into that tab's
     * index only on success, so a failed page is asked for again on the next load-more.
     */
    private int mSearchType = TYPE_ONE;
    private int mSearchIndex = 1;

    XmlyNewZhiboStationAdapter adapter;

    private RadioGroup btnRadioGroup = null;
    private RadioButton radioBtnOne = null;
    private RadioButton radioBtnTwo = null;
    private RadioButton radioBtnThree = null;
    /**
     * Holds TYPE_ONE, TYPE_TWO or TYPE_THREE. The tab's list, next-page flag and page index are
     * all picked by this value in load-more, image display, item clicks and the failure callback.
     */
    private int clickNum = TYPE_ONE; //tab当前选中的type,按数据类型依次从前往后排列定

    /**
     * Items already loaded per tab. A tab's first non-empty reply replaces the list object with
     * the one handed to the callback; later pages are appended to it, and the adapter shows that
     * same object.
     */
    private List<XmlyNewBaseItem> oneList = new ArrayList<>();
    private List<XmlyNewBaseItem> twoList = new ArrayList<>();
    private List<XmlyNewBaseItem> threeList = new ArrayList<>();

    /**
     * Set true whenever the tab's last reply held at least one item, so paging ends only after a
     * request comes back empty. With 25 stations, pages 1, 2 and 3 give 10, 10 and 5 items and
     * keep the flag set; page 4 returns nothing and clears it.
     */
    private boolean bOneNextPage = false;
    private boolean bTwoNextPage = false;
    private boolean bThreeNextPage = false;

    /**
     * Items asked for per request, sent with each page index to getStationListByCity.
     */
    private static final int Page_Size = 10;

    /**
     * This is the page number, starting at 1. It is raised only when a load-more page for that
     * tab, requested while its next-page flag is set, comes back. After two load-mores a tab has asked for pages 1, 2 and 3,
     * which is up to 30 items at Page_Size 10.
     */
    private int mSearchOneIndex = 1; //开始下标索引, 从_1开始;  上拉查询下一页时均需++
    private int mSearchTwoIndex = 1;
    private int mSearchThreeIndex = 1;

    ImageLoader mImageLoader = null;
    private Resources mResources = null;

    private XmlyNewZhiboItemInfo mZhiboItem = null;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * Must be called before initView and onActivityCreated, because the title uses province_name
     * and every request sends province_code.
     */
    public void setItemData(XmlyNewZhiboItemInfo item) {
        mZhiboItem = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_zhibo_detail;
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    private void clearImageCache(){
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
        // Only the first tab is fetched on start, at page 1; the other tabs load when they are
        // first selected.
        searchStations(TYPE_ONE, mSearchOneIndex);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The loader's cache is emptied whenever the fragment pauses, as well as on tab switches
        // and when scrolling stops.
        clearImageCache();
    }

    @Override
    public void initView() {
        mResources = WAApplication.me.getResources();

        vEmptyLable = (TextView) cview.findViewById(R.id.id_emptylable);
        vtitle = cview.findViewById(R.id.vtitle);
        vback = cview.findViewById(R.id.vback);
        vmore = cview.findViewById(R.id.vmore);
        vtabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        vtabLayout.setVisibility(View.VISIBLE);

        vmore.setVisibility(View.VISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_menu_search);

        btnRadioGroup = (RadioGroup)cview.findViewById(R.id.radiogroup);
        radioBtnOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioBtnTwo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioBtnThree = (RadioButton) cview.findViewById(R.id.radio_three);
        radioBtnOne.setText(mResources.getString(R.string.country_station));
        radioBtnTwo.setText(mResources.getString(R.string.city_station));
        radioBtnThree.setText(mResources.getString(R.string.network_station));

        // Dereferences mZhiboItem, which setItemData supplies.
        vtitle.setText(mZhiboItem.province_name.toUpperCase());

        //初始化ImageLoader
        mImageLoader = new ImageLoader(getActivity());

        initPTRBox(cview);

        // The adapter gets the same loader that makeDisplayImage uses below.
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
            public void onClick(View view) {
                FragTabUtils.popBack(getActivity());
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down does not reload; it only ends the refresh animation.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Asks for the page after the tab's last loaded one only while its next-page flag
                // is set; otherwise the load-more indicator is closed at once. If another request
                // is in flight, searchStations ignores the call, and the indicator is closed when
                // that request's callback runs.
                if (clickNum == TYPE_ONE) {
                    if (bOneNextPage) {
                        searchStations(TYPE_ONE, mSearchOneIndex + 1);
                    } else {
                        loadmoreCompleted();
                    }
                } else if (clickNum == TYPE_TWO) {
                    if (bTwoNextPage) {
                        searchStations(TYPE_TWO, mSearchTwoIndex + 1);
                    } else {
                        loadmoreCompleted();
                    }
                } else if (clickNum == TYPE_THREE) {
                    if (bThreeNextPage) {
                        searchStations(TYPE_THREE, mSearchThreeIndex + 1);
                    } else {
                        loadmoreCompleted();
                    }
                }
            }
        });


        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void prepareDisplayImage(AbsListView view, int scrollState) {
                // Marks the adapter as past its first display once the scroll state changes; the
                // tab switch below resets this to false.
                adapter.setInitShow(true);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    clearImageCache();
                }
            }

            @Override
            public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                    int totalItemCount) {}

            @Override
            public void makeDisplayImage(AbsListView view, int position) {
                ImageView vimg = FragTabPTRBase.getDestImageView(view, position, R.id.vicon);
                if (vimg != null && mImageLoader != null) {
                    String url = "";
                    // position indexes the list of the selected tab, which refreshList has given
                    // to the adapter, so the cover comes from the same item the row shows.
                    if (clickNum == TYPE_ONE) {
                        XmlyNewZhiboStationItemInfo item = (XmlyNewZhiboStationItemInfo) oneList.get(position);
                        url = item.cover_url_large;
                    } else if (clickNum == TYPE_TWO) {
                        XmlyNewZhiboStationItemInfo item = (XmlyNewZhiboStationItemInfo) twoList.get(position);
                        url = item.cover_url_large;
                    } else if (clickNum == TYPE_THREE) {
                        XmlyNewZhiboStationItemInfo item = (XmlyNewZhiboStationItemInfo) threeList.get(position);
                        url = item.cover_url_large;
                    }

                    mImageLoader.DisplayImage(url, vimg, adapter.getDefaultCoverId(), null);
                }
            }
        });

        btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The cache is cleared and the adapter's first-show flag is reset before the new
                // tab's data is drawn.
                clearImageCache();
                adapter.setInitShow(false);
                if(id == radioBtnOne.getId()){
                    clickNum = TYPE_ONE;
                    // A tab that already holds items is redrawn from memory with no request. An
                    // empty tab fetches the page at its stored index, which is 1 if it never
                    // loaded. That fetch is dropped while another request runs, and
                    // refreshCurrentTab retries it when that request ends.
                    if (oneList != null && oneList.size() > 0) {
                        refreshList(oneList);
                    } else {
                        searchStations(TYPE_ONE, mSearchOneIndex);
                    }
                }else if(id == radioBtnTwo.getId()){
                    clickNum = TYPE_TWO;
                    if (twoList != null && twoList.size() > 0) {
                        refreshList(twoList);
                    } else {
                        searchStations(TYPE_TWO, mSearchTwoIndex);
                    }
                }else if(id == radioBtnThree.getId()){
                    clickNum = TYPE_THREE;
                    if (threeList != null && threeList.size() > 0) {
                        refreshList(threeList);
                    } else {
                        searchStations(TYPE_THREE, mSearchThreeIndex);
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    private void updateTheme() {
        vtabLayout.setBackgroundColor(mResources.getColor(R.color.content_bg));
        btnRadioGroup.setBackgroundColor(mResources.getColor(R.color.content_bg));
    }

    private XmlyNewZhiboStationAdapter createAdapter() {
        XmlyNewZhiboStationAdapter adapter = new XmlyNewZhiboStationAdapter(getActivity());
        // The click callback's list argument is not used; the station is taken from the selected
        // tab's list at pos.
        adapter.setOnAdapterItemClickListener(new XmlyNewZhiboStationAdapter.OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClick(int pos, List<XmlyNewBaseItem> albumInfos) {
                if (clickNum == TYPE_ONE) {
                    doPlayStation((XmlyNewZhiboStationItemInfo) oneList.get(pos), pos);
                } else if (clickNum == TYPE_TWO) {
                    doPlayStation((XmlyNewZhiboStationItemInfo) twoList.get(pos), pos);
                } else if (clickNum == TYPE_THREE) {
                    doPlayStation((XmlyNewZhiboStationItemInfo) threeList.get(pos), pos);
                }
            }
        });
        return adapter;
    }

    private void doPlayStation(XmlyNewZhiboStationItemInfo item, int position){
        // Nothing is played when the item or its converted AlbumInfo is null.
        if (item != null) {
            AlbumInfo albumInfoItem = XmlyNewZhiboStationItemInfo.covert2AlbumInfo(item);
            if (albumInfoItem != null) {
                // The queue holds just this one station, marked as a radio source, and playback
                // starts at its index 0.
                List<AlbumInfo> mList = new ArrayList<>();
                mList.add(albumInfoItem);

                SourceItemBase baseItem = new SourceItemBase();
                baseItem.Name = item.radio_name;
                baseItem.Source = "Ximalaya";
                baseItem.SearchUrl = "";
                baseItem.isRadio = true;

                MusicPushHelper.playQueueWithSegment(baseItem, mList, 0);
                withWaiting3sShowing();
            }
        }
    }

    private void searchStations(final int radio_type, int index) {
        // Shows the wait dialog and starts the request for radio_type's stations in mZhiboItem's
        // province at page index; both callback paths hide the dialog.
        if (!isSearching) {
            isSearching = true;
            mSearchType = radio_type;
            mSearchIndex = index;
            WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
            // callback is the single handler for every request; it tells tabs apart by
            // mSearchType, not by anything in the reply.
            XmlyNewHttpRequestAction.getStationListByCity(radio_type, mZhiboItem.province_code,
                    index, Page_Size, callback);
        }
    }

    IXmlyNewAlbumListDetailCallback callback = new IXmlyNewAlbumListDetailCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem infoItem, List<XmlyNewBaseItem> list) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            isSearching = false;
            // The load-more indicator is closed even when the request was a first load or a tab
            // switch.
            loadmoreCompleted();

            // Results go to the list of the tab that the request was made for.
            final int searchedType = mSearchType;
            if (searchedType == TYPE_ONE) {
                // The tab's index moves to the page just received, so the next load-more asks for
                // that index + 1.
                mSearchOneIndex = mSearchIndex;
                //更新no_more状态
                if (list != null && list.size() > 0) {
                    bOneNextPage = true;
                } else {
                    bOneNextPage = false;
                }

                // An empty tab takes the reply list as its own object; if list is null the tab's
                // list becomes null, which refreshList shows as the empty view.
                if(oneList != null && oneList.size() > 0) {
                    oneList.addAll(list);
                } else {
                    oneList = list;
                }


            } else if (searchedType == TYPE_TWO) {
                mSearchTwoIndex = mSearchIndex;
                //更新no_more状态
                if (list != null && list.size() > 0) {
                    bTwoNextPage = true;
                } else {
                    bTwoNextPage = false;
                }

                if(twoList != null && twoList.size() > 0) {
                    twoList.addAll(list);
                } else {
                    twoList = list;
                }


            } else if (searchedType == TYPE_THREE) {
                mSearchThreeIndex = mSearchIndex;
                //更新no_more状态
                if (list != null && list.size() > 0) {
                    bThreeNextPage = true;
                } else {
                    bThreeNextPage = false;
                }

                if(threeList != null && threeList.size() > 0) {
                    threeList.addAll(list);
                } else {
                    threeList = list;
                }

            }
            // The selected tab can differ from searchedType when the user switched tabs during the
            // request.
            refreshCurrentTab(searchedType);
        }

        @Override
        public void onFailure(Throwable arg0) {
            // Indexes and next-page flags stay as they were, so load-more retries the same page;
            // the selected tab's list is redrawn, showing the empty view if it holds nothing.
            isSearching = false;
            loadmoreCompleted();
            WAApplication.me.showProgDlg(getActivity(), false, null);
            List<XmlyNewBaseItem> tmpList = null;
            if (clickNum == TYPE_ONE) {
                tmpList = oneList;
            } else if (clickNum == TYPE_TWO) {
                tmpList = twoList;
            } else if (clickNum == TYPE_THREE) {
                tmpList = threeList;
            }
            refreshList(tmpList);
        }
    };

    /**
     * Draws the selected tab. If it is still empty because its own search could not start while
     * another tab's request ran, that search is made now.
     */
    private void refreshCurrentTab(int searchedType) {
        // Any clickNum other than TYPE_ONE or TYPE_TWO falls through to threeList.
        List<XmlyNewBaseItem> tmpList = clickNum == TYPE_ONE ? oneList
                : (clickNum == TYPE_TWO ? twoList : threeList);
        refreshList(tmpList);
        // Runs only when the reply was for another tab and the selected one is still empty;
        // isSearching is already false here, so this request goes out.
        if (searchedType != clickNum && (tmpList == null || tmpList.isEmpty())) {
            searchStations(clickNum, clickNum == TYPE_ONE ? mSearchOneIndex
                    : (clickNum == TYPE_TWO ? mSearchTwoIndex : mSearchThreeIndex));
        }
    }


    /**
     * The list and empty-view state are applied inside the posted runnable, and clickNum is read
     * when it runs, not when it is posted.
     */
    private void refreshList(final List<XmlyNewBaseItem> list) {
        if (uihd != null && adapter != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    if (list != null && list.size() > 0) {
                        showEmptyView(cview, false);
                    } else {
                        showEmptyView(cview, true);
                    }

                    // The adapter keeps the tab's own list object, so later addAll calls on it are
                    // seen after notifyDataSetChanged.
                    adapter.setCurrList(list);
                    adapter.setCurrTabType(clickNum);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}

/*
 * Runs a four-tab search over iHeartRadio content inside a pull-to-refresh list. Tab one asks for
 * stations, tab two for artists, tab three for songs, and tab four goes through
 * getSearchingAllGenres with its own listener. Each tab keeps its own accumulated list, page
 * offset and has-more flag, while all tabs share one search key. The key given to setSearchKey is
 * searched on tab one once the activity exists; later searches come from a history-dialog pick,
 * from switching to a tab with no results, or from a pull at the list end for the next page. One
 * mSearching flag allows a single request at a time across all tabs, and each response listener
 * shows its list only if its tab is still selected and the lists were not cleared meanwhile;
 * otherwise it switches to the selected tab.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.iheartradio.NIHeartRadioAction;
import com.galsaza.adapter.iheartradio.NIHRSearchMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.search.NPodcasts;
import com.galsaza.model.iheartradio.model.search.NSongTracks;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * On the first view creation the layout is inflated and initView runs once; bindSlots and
 * initUtils run on every view creation, and onActivityCreated sets a fresh adapter each time, so
 * listeners and adapter are attached again to the kept views.
 */
public class NFragTabIHeartRadioMainSearch extends FragTabFavoriteBase implements IInitView{
	
	/**
	 * The pull-to-refresh wrapper; its inner ListView gets two header views from initView (search
	 * box, then tab row) ahead of the adapter rows.
	 */
	PTRListView ptrvlist;
    /**
     * Root view, inflated once and reused by onCreateView.
     */
    View cview;
    /**
     * Built in onCreate; picking a history entry clears every tab and searches the selected tab
     * with the picked key.
     */
    DlgSearchHistory dlgSearch;
    Button vback;
    TextView vtitle;
    /**
     * Shows a Wi-Fi based hint that stays until the first real search or failure hides it.
     */
    private TextView vSearch_Msg;
    RelativeLayout vsearch_box;        // 顶部搜素框
    
    Button vmore = null;
    
    /**
     * Hidden at the start of every search call and shown when a response or refreshAdapter leaves
     * the shown tab's list empty.
     */
    TextView vEmptyHint = null;
    private boolean isFirstLoad = false;
    /**
     * Shared by all four tabs: while any request is pending, every searchingX call returns before
     * sending anything, including the searches a tab switch would start. Cleared first thing in
     * each listener callback.
     */
    private boolean mSearching = false;
    // Set when the lists are cleared while a request is pending; that response is not shown.
    private boolean mDiscardResult = false;
    /**
     * Offset of the next page for tab one. It grows by PAGE_SIZE on a pull only when the previous
     * response had items, so after two non-empty pages the third pull asks for offset 100; after
     * an empty or failed response the same offset is asked again. Reset to 0 by a key change in
     * searchingOne or by clearList; the other three offsets work the same way.
     */
    private int mSearchOneIndex = 0;
    private int mSearchTwoIndex = 0;
    private int mSearchThreeIndex = 0;
    private int mSearchFourIndex = 0;
    /**
     * Shared by all tabs. A searchingX call with a different key resets only that tab's offset and
     * empties the adapter's current list.
     */
    private String mSearchKey = "";
    private final int PAGE_SIZE = 50;           // 每页Item数目
    /**
     * Toast text shown when a search is attempted with a blank key.
     */
    private String msg_no_key = "";
    
    /**
     * Used to post list updates after responses, the delayed end of the pull indicator for a blank
     * key, and the delayed dismissal in showPlayCtrl.
     */
    Handler uihd = new Handler();
    
    /**
     * Second header of the list holding listRadioGroup; hidden until a successful response is
     * shown.
     */
    private View tabView = null;
    /**
     * The radio group in tabView; its children 0 to 3 line up with the RADIO_* values.
     */
    private RadioGroup listRadioGroup = null;
    /**
     * The radio group in the fixed layout vtabLayout; selectGroupBtn matches ids against its four
     * buttons.
     */
    private RadioGroup btnRadioGroup = null;
    private RadioButton radioBtn_One = null;
    private RadioButton radioBtn_Two = null;
    private RadioButton radioBtn_Three = null;
    private RadioButton radioBtn_Four = null;

    /**
     * Tab indices; they also serve as child indices into both radio groups and as the tab type
     * given to the adapter.
     */
    public static final int RADIO_ONE = 0;
    public static final int RADIO_TWO = 1;
    public static final int RADIO_THREE = 2;
    public static final int RADIO_FOUR = 3;
    
    /**
     * Currently selected tab; assigned only in selectGroupBtn, and read by searches, pulls, item
     * clicks and showCheckedTabInstead.
     */
    private int mCheckedType = RADIO_ONE;
    
    /**
     * Fixed copy of the tabs, shown only while the list is scrolled past both header views.
     */
    private LinearLayout vtabLayout;
    
    /**
     * Holds every loaded page for tab one; the artists, songs and podcasts lists below do the same
     * for tabs two to four, and each is handed whole to the adapter when its tab is shown.
     */
    private List<NLiveRadioGenreDetailItem> mStationsList = new ArrayList<NLiveRadioGenreDetailItem>();
    private List<NLiveRadioGenreDetailItem> mArtistsList = new ArrayList<NLiveRadioGenreDetailItem>();
    private List<NLiveRadioGenreDetailItem> mSongsList = new ArrayList<NLiveRadioGenreDetailItem>();
    private List<NLiveRadioGenreDetailItem> mPodcastsList = new ArrayList<NLiveRadioGenreDetailItem>();
    /**
     * True when the last response for tab one had items; a pull then moves to the next offset
     * instead of asking for the same page again.
     */
    private boolean bOneNextPage = false;
    private boolean bTwoNextPage = false;
    private boolean bThreeNextPage = false;
    private boolean bFourNextPage = false;
    
    /**
     * Read by onActivityCreated on the first activity creation; setting the key here skips the
     * offset reset that searchingX does for a changed key.
     */
    public void setSearchKey(String searchKey) {
        mSearchKey = searchKey;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        dlgSearch = new DlgSearchHistory(getActivity(),"iheartradio_search");
        
        // Read once here, because the activity is needed to resolve the string.
        msg_no_key = getActivity().getString(R.string.msg_ttpod_search_no_key);

        isFirstLoad = true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. A view can have only one parent, so
        // it is detached from the old one, if still attached, before being returned again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_search_main, null);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }
        
        // Runs on every view creation so the listeners are registered again on the kept views.
        bindSlots();
        initUtils();

        return cview;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // 设置adapter
        ptrvlist.setAdapter(createAdapter());
        
        // isFirstLoad is set only in onCreate, so the search for the key from setSearchKey
        // runs once per fragment instance. Later view recreations just show the list again.
        if (!isFirstLoad) {
            ptrvlist.setVisibility(View.VISIBLE);
        } else {
            if(null != mSearchKey && mSearchKey.trim().length() > 0){
                // The key is stored trimmed, so searchingOne sees it unchanged and keeps offset 0
                // instead of resetting anything.
                mSearchKey = mSearchKey.trim();
                // 无输入时不做搜索处理
                searchingOne(mSearchKey);
            }
            isFirstLoad = false;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // The history dialog is dismissed only inside this branch, so it is closed only when an
        // adapter is set.
        NIHRSearchMainAdapter adapter = getAdapter();
        if (adapter != null) {
            // Image缓存的释放
            adapter.getImageLoader().clearCache();
            if (dlgSearch != null && dlgSearch.isShowing()) {
                dlgSearch.dismiss();
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void initView() {
        // Texts come from the application resources, so they do not depend on this fragment being
        // attached.
        Resources resources = WAApplication.me.getResources();
        vback = (Button)cview.findViewById(R.id.vback);
        ptrvlist = (PTRListView)cview.findViewById(R.id.vlist);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vEmptyHint = (TextView)cview.findViewById(R.id.vemptyHint);
        vtabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        // The fixed tab bar starts hidden; the scroll listener in bindSlots shows it.
        vtabLayout.setVisibility(View.GONE);
        vEmptyHint.setVisibility(View.GONE);
        
        btnRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioBtn_One = (RadioButton)cview.findViewById(R.id.radio_one);
        radioBtn_Two = (RadioButton)cview.findViewById(R.id.radio_two);
        radioBtn_Three = (RadioButton)cview.findViewById(R.id.radio_three);
        radioBtn_Four = (RadioButton)cview.findViewById(R.id.radio_four);
        radioBtn_One.setText(resources.getString(R.string.sourcemanage_iheart_search_002));
        radioBtn_Two.setText(resources.getString(R.string.sourcemanage_iheart_search_003));
        radioBtn_Three.setText(resources.getString(R.string.sourcemanage_iheart_search_004));
        radioBtn_Four.setText(resources.getString(R.string.sourcemanage_iheart_search_005));
        
        vSearch_Msg = (TextView) cview.findViewById(R.id.vsearch_msg);
        vmore = (Button)cview.findViewById(R.id.vmore);
        // This button is disabled and hidden here.
        vmore.setEnabled(false);
        vmore.setVisibility(View.INVISIBLE);
        
        // Only a pull at the bottom fires onRefresh, which is used solely to load the next page.
        ptrvlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrvlist.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));

        WifiManager wifiManager = (WifiManager) WAApplication.me.getSystemService(Context.WIFI_SERVICE);
        // The hint is chosen by whether Wi-Fi is enabled when the view is built and is not updated
        // later.
        if (wifiManager.isWifiEnabled()){
            // The HTML puts the second message on a new line in gray.
            vSearch_Msg.setText(Html.fromHtml(String.format("%s <br> %s",
                    getString(R.string.sourcemanage_iheart_search_008).toString(),
                    "<font color=#999999>"+getString(R.string.sourcemanage_iheart_search_009).toString()+"</font>")));
            Drawable draw = (getResources().getDrawable(R.drawable.icon_available_search));
            // setCompoundDrawables draws a drawable within its own bounds, so they are set to its
            // minimum size first; without bounds the icon would not show.
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            vSearch_Msg.setCompoundDrawables(null, draw, null, null);
        } else {
            vSearch_Msg.setText(getString(R.string.music_search_not_available).toString());
            Drawable draw = (getResources().getDrawable(R.drawable.icon_not_available_search));
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            vSearch_Msg.setCompoundDrawables(null, draw, null, null);
        }

        // 设置首页view
        View searchView = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
        vsearch_box = (RelativeLayout)searchView.findViewById(R.id.vsearch_box);
        ptrvlist.getRefreshableView().addHeaderView(searchView);
        
        // tab
        tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_4_radiobtns, null);
        listRadioGroup = (RadioGroup) tabView.findViewById(R.id.radiogroup);
        ((RadioButton)listRadioGroup.getChildAt(0)).setText(resources.getString(R.string.sourcemanage_iheart_search_002));
        ((RadioButton)listRadioGroup.getChildAt(1)).setText(resources.getString(R.string.sourcemanage_iheart_search_003));
        ((RadioButton)listRadioGroup.getChildAt(2)).setText(resources.getString(R.string.sourcemanage_iheart_search_004));
        ((RadioButton)listRadioGroup.getChildAt(3)).setText(resources.getString(R.string.sourcemanage_iheart_search_005));
        // Hidden until a success callback shows it, so failed or empty first searches show no tab
        // row in the list.
        tabView.setVisibility(View.GONE);
        ptrvlist.getRefreshableView().addHeaderView(tabView);
        
        String title = getString(R.string.sourcemanage_iheart_search_001);
        // The title is upper-cased after loading.
        vtitle.setText(title.toUpperCase());
        
    }
    
    @Override
    public void bindSlots() {
        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBack(getActivity());
            }
        });
        
        // Checking the button at the same index in the other group keeps both groups on the same
        // tab; that fires the other group's listener too, so one tap can reach selectGroupBtn from
        // both groups. The echo stops because checking a button that is already checked reports no
        // change.
        listRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectGroupBtn(checkedId);
                RadioButton tmpBtn = (RadioButton) btnRadioGroup.getChildAt(mCheckedType);
                if (tmpBtn != null) {
                    tmpBtn.setChecked(true);
                }
            }
        });
        
        btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectGroupBtn(checkedId);
                RadioButton tmpBtn = (RadioButton) listRadioGroup.getChildAt(mCheckedType);
                if (tmpBtn != null) {
                    tmpBtn.setChecked(true);
                }
            }
        });
        
        // clearList runs first and the key is stored before the search, so searchingX sees an
        // unchanged key and skips its own reset. If a request is still pending, the search call
        // returns at once, but clearList has marked that response for discard, and
        // showCheckedTabInstead later searches the emptied tab with the new key.
        dlgSearch.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
            @Override
            public void onClick(SearchHistoryItem item) {
                clearList();
                mSearchKey = item.searchKey;
                if (mCheckedType == RADIO_ONE){
                    searchingOne(item.searchKey);
                } else if (RADIO_TWO == mCheckedType) {
                    searchingTwo(item.searchKey);
                } else if (RADIO_THREE == mCheckedType) {
                    searchingThree(item.searchKey);
                } else if (RADIO_FOUR == mCheckedType) {
                    searchingFour(item.searchKey);
                }
            }
        });
        
        vsearch_box.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog is shown anchored to the tapped search box.
				dlgSearch.show(arg0);
			}
		});
        
        ptrvlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉更多
                if (mCheckedType == RADIO_ONE){
                    if (bOneNextPage) {
                        mSearchOneIndex += PAGE_SIZE;
                    }
                    searchingOne(mSearchKey);
                } else if (RADIO_TWO == mCheckedType) {
                    if (bTwoNextPage) {
                        mSearchTwoIndex += PAGE_SIZE;
                    }
                    searchingTwo(mSearchKey);
                } else if (RADIO_THREE == mCheckedType) {
                    if (bThreeNextPage) {
                        mSearchThreeIndex += PAGE_SIZE;
                    }
                    searchingThree(mSearchKey);
                } else if (RADIO_FOUR == mCheckedType) {
                    if (bFourNextPage) {
                        mSearchFourIndex += PAGE_SIZE;
                    }
                    searchingFour(mSearchKey);
                }
            }
        });
        
        ptrvlist.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the two headers, so 2 or more means both the search box
                // and the tab row have scrolled off and the fixed copy takes their place.
                if (firstVisibleItem >= 2) {
                    vtabLayout.setVisibility(View.VISIBLE);
                } else {
                    vtabLayout.setVisibility(View.GONE);
                }
            }
        });
        
    }
    
    /**
     * Shows a tab's stored list without a request when it has items; otherwise searches that tab
     * with the shared key at its current offset. Example: stations hold 50 items and artists none,
     * so picking artists calls searchingTwo, which keeps offset 0 for an unchanged key. An id
     * matching none of the four buttons changes nothing.
     */
    private void selectGroupBtn(int checkedId) {
        if (checkedId == radioBtn_One.getId()) {
            mCheckedType = RADIO_ONE;
            if (mStationsList != null && mStationsList.size() > 0) {
                refreshAdapter(mCheckedType, mStationsList);
            } else {
                searchingOne(mSearchKey);
            }
        } else if (checkedId == radioBtn_Two.getId()) {
            mCheckedType = RADIO_TWO;
            if (mArtistsList != null && mArtistsList.size() > 0) {
                refreshAdapter(mCheckedType, mArtistsList);
            } else {
                searchingTwo(mSearchKey);
            }
        } else if (checkedId == radioBtn_Three.getId()) {
            mCheckedType = RADIO_THREE;
            if (mSongsList != null && mSongsList.size() > 0) {
                refreshAdapter(mCheckedType, mSongsList);
            } else {
                searchingThree(mSearchKey);
            }
        } else if (checkedId == radioBtn_Four.getId()) {
             mCheckedType = RADIO_FOUR;
             if (mPodcastsList != null && mPodcastsList.size() > 0) {
                 refreshAdapter(mCheckedType, mPodcastsList);
             } else {
                 searchingFour(mSearchKey);
             }
        }
    }

    @Override
    public void initUtils() {
    }
    
    /**
     * Sends the tab-one request; the progress dialog shown here is dismissed by a stationsListener
     * callback or by showCheckedTabInstead.
     */
    private void searchingOne(String strContext) {
        
        // The hint is hidden before the busy check, so even a call that sends nothing hides it.
        vEmptyHint.setVisibility(View.GONE);
        if (mSearching) {
            return;
        }
        // For a new key, the offset and the adapter's current list are reset; the key is already
        // stored if the early returns below are taken.
        if (!strContext.equals(mSearchKey)) {
            mSearchOneIndex = 0;
            mSearchKey = strContext;
            
            if (ptrvlist == null) return;
            NIHRSearchMainAdapter adapter = getAdapter();
            if (adapter == null) return;
            
            adapter.getCurrList().clear();
            adapter.notifyDataSetChanged();
        }
        
        // A blank key sends nothing and never sets mSearching, so it cannot block later searches;
        // the pull indicator is ended 100 ms later.
        if(mSearchKey.trim().length() == 0){
            uihd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrvlist.onRefreshComplete();
                }
            }, 100);
            
            WAApplication.me.toastMessage(getActivity(), true, msg_no_key);
            return;
        }
        
        // Set only once a request will really be sent; each listener clears it.
        mSearching = true;
        
        ptrvlist.setVisibility(View.VISIBLE);
        vSearch_Msg.setVisibility(View.GONE);
        
        String pleaseWait = getActivity().getString(R.string.pleasewait);
        WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
        
        // Page of PAGE_SIZE items starting at this tab's offset.
        NIHeartRadioAction.getSearchingStationsGenres(mSearchKey,mSearchOneIndex,PAGE_SIZE,stationsListener);
    }
    
    /**
     * Same steps as searchingOne, for tab two with its own offset and artistListener.
     */
    private void searchingTwo(String strContext) {
        vEmptyHint.setVisibility(View.GONE);
        if (mSearching) {
            return;
        }
        if (!strContext.equals(mSearchKey)) {
            mSearchTwoIndex = 0;
            mSearchKey = strContext;
            
            if (ptrvlist == null) return;
            NIHRSearchMainAdapter adapter = getAdapter();
            if (adapter == null) return;
            
            adapter.getCurrList().clear();
            adapter.notifyDataSetChanged();
        }
        
        if(mSearchKey.trim().length() == 0){
            uihd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrvlist.onRefreshComplete();
                }
            }, 100);
            
            WAApplication.me.toastMessage(getActivity(), true, msg_no_key);
            return;
        }
        
        mSearching = true;
        
        ptrvlist.setVisibility(View.VISIBLE);
        vSearch_Msg.setVisibility(View.GONE);
        
        String pleaseWait = getActivity().getString(R.string.pleasewait);
        WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
        
        NIHeartRadioAction.getSearchingArtistsGenres(mSearchKey, mSearchTwoIndex, PAGE_SIZE, artistListener);
    }
    
    /**
     * Same steps as searchingOne, for tab three with its own offset and songsListener.
     */
    private void searchingThree(String strContext) {
        vEmptyHint.setVisibility(View.GONE);
        if (mSearching) {
            return;
        }
        if (!strContext.equals(mSearchKey)) {
            mSearchThreeIndex = 0;
            mSearchKey = strContext;
            
            if (ptrvlist == null) return;
            NIHRSearchMainAdapter adapter = getAdapter();
            if (adapter == null) return;
            
            adapter.getCurrList().clear();
            adapter.notifyDataSetChanged();
        }
        
        if(mSearchKey.trim().length() == 0){
            uihd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrvlist.onRefreshComplete();
                }
            }, 100);
            
            WAApplication.me.toastMessage(getActivity(), true, msg_no_key);
            return;
        }
        
        mSearching = true;
        
        ptrvlist.setVisibility(View.VISIBLE);
        vSearch_Msg.setVisibility(View.GONE);
        
        String pleaseWait = getActivity().getString(R.string.pleasewait);
        WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
        
        NIHeartRadioAction.getSearchingSongsGenres(mSearchKey, mSearchThreeIndex, PAGE_SIZE, songsListener);
    }
    
    /**
     * Same steps as searchingOne, for tab four with its own offset and podcastsListener.
     */
    private void searchingFour(String strContext) {
        vEmptyHint.setVisibility(View.GONE);
        if (mSearching) {
            return;
        }
        if (!strContext.equals(mSearchKey)) {
            mSearchFourIndex = 0;
            mSearchKey = strContext;
            
            if (ptrvlist == null) return;
            NIHRSearchMainAdapter adapter = getAdapter();
            if (adapter == null) return;
            
            adapter.getCurrList().clear();
            adapter.notifyDataSetChanged();
        }
        
        if(mSearchKey.trim().length() == 0){
            uihd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrvlist.onRefreshComplete();
                }
            }, 100);
            
            WAApplication.me.toastMessage(getActivity(), true, msg_no_key);
            return;
        }
        
        mSearching = true;
        
        ptrvlist.setVisibility(View.VISIBLE);
        vSearch_Msg.setVisibility(View.GONE);
        
        String pleaseWait = getActivity().getString(R.string.pleasewait);
        WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
        
        NIHeartRadioAction.getSearchingAllGenres(mSearchKey, mSearchFourIndex, PAGE_SIZE, true, podcastsListener);
    }
    
    /**
     * Handles tab-one responses; only this listener drops items already stored.
     */
    NIHeartRadioAction.IHRGenreDetailResponseListener stationsListener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {

        @Override
        public void onFailure(Throwable error) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            ptrvlist.setVisibility(View.VISIBLE);
            vSearch_Msg.setVisibility(View.GONE);  
            if (mStationsList == null || (mStationsList != null && mStationsList.size() <= 0)) {
                vEmptyHint.setVisibility(View.VISIBLE);
            }
            mSearching = false;
            bOneNextPage = false;
            try {
              WAApplication.me.toastMessage(getActivity(), true,  WAApplication.me.getResources().getString(R.string.sourcemanage_iheart_search_006));  
              NIHRSearchMainAdapter adapter = getAdapter();
              // Nothing is handed to the adapter when another tab is selected or the lists were
              // cleared; showCheckedTabInstead then shows or searches the selected tab.
              if (adapter == null || showCheckedTabInstead(RADIO_ONE)) return;  
              adapter.setCurrTabType(RADIO_ONE);
              adapter.setCurrList(mStationsList);
              adapter.notifyDataSetChanged();
              } catch (Exception e) {
          
              }
            if (ptrvlist.isRefreshing()) {
              ptrvlist.onRefreshComplete();
          }
        }

        @Override
        public void onSuccess(Object response) {
            // This overload only dismisses the progress dialog.
            WAApplication.me.showProgDlg(getActivity(), false, null);
        }

        @Override
        public void onSuccess(List<NLiveRadioGenreDetailItem> genreListResult) {
            // Cleared before anything else, so a search started from showCheckedTabInstead below
            // is not blocked.
            mSearching = false;
            
            if (ptrvlist.isRefreshing()) {
                ptrvlist.onRefreshComplete();
            }
            
            // A discarded response is treated as empty: nothing is added and no next page is
            // marked.
            if (mDiscardResult) genreListResult = null;
            if (genreListResult != null && genreListResult.size() != 0) {
                bOneNextPage = true;
            } else {
                bOneNextPage = false;
            }
            
            List<NLiveRadioGenreDetailItem> oldList = mStationsList;
            List<NLiveRadioGenreDetailItem> tmpList = new ArrayList<NLiveRadioGenreDetailItem>();
            // New items are compared only with items stored before this response, by name and
            // artist. Example: stored [A by x], response [A by x, B by y] adds only B by y; two
            // equal items within one response are both kept. bOneNextPage stays true even if every
            // item was a duplicate.
            int oldSize = oldList.size();
            if (genreListResult != null) {
                for (NLiveRadioGenreDetailItem ai : genreListResult) {
                    
                    boolean isSame = false;
                    // 判断更新后的列表和旧列表的内容是否相同
                    for (int i = oldSize - 1; i >= 0; i--) {
                        NLiveRadioGenreDetailItem old = oldList.get(i);
                        if (ai.name.equals(old.name) && ai.artist.equals(old.artist)) {
                            isSame = true;
                            break;
                        }
                    }
                    if (!isSame) {
                        // Only items actually added get their source type set.
                        ai.sourceType = "iHeartRadio";
                        tmpList.add(ai);
                    }
                }
            }
            mStationsList.addAll(tmpList);
            
            if (uihd == null) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            } else {
                // The adapter update is posted to run after this callback returns; when the tab is
                // still shown, the tab row appears, the empty hint shows for an empty list, and
                // the progress dialog is dismissed.
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        NIHRSearchMainAdapter adapter = getAdapter();
                        if (adapter != null && !showCheckedTabInstead(RADIO_ONE)) {
                            List<NLiveRadioGenreDetailItem> oldList = mStationsList;
                            
                            if (oldList == null || (oldList != null && oldList.size() <= 0)) {
                                vEmptyHint.setVisibility(View.VISIBLE);
                            }
                            
                            // Tab页
                            tabView.setVisibility(View.VISIBLE);
                            adapter.setCurrTabType(RADIO_ONE);
                            adapter.setCurrList(oldList);
                            adapter.notifyDataSetChanged();
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                        }
                    }
                });
            }
        }
        
    };
    
    /**
     * Handles tab-four responses; results are appended as they come, without the duplicate check
     * used for stations.
     */
    final NIHeartRadioAction.IHRGenreDetailResponseListener podcastsListener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {

        @Override
        public void onSuccess(Object response) {
        }

        @Override
        public void onSuccess(List<NLiveRadioGenreDetailItem> genreListResult) {
            mSearching = false;
            if (ptrvlist.isRefreshing()) {
                ptrvlist.onRefreshComplete();
            }
            
            // A discarded response adds nothing and clears the has-more flag.
            if (mDiscardResult) genreListResult = null;
            if (genreListResult != null && genreListResult.size() != 0) {
                mPodcastsList.addAll(genreListResult);
                bFourNextPage = true;
            } else {
                bFourNextPage = false;
            }
            
            if (uihd == null) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            } else {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        NIHRSearchMainAdapter adapter = getAdapter();
                        // Without an adapter, only the progress dialog is dismissed.
                        if (adapter == null) {
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                        } else if (!showCheckedTabInstead(RADIO_FOUR)) {
                            List<NLiveRadioGenreDetailItem> oldList = mPodcastsList;
                            
                            // Tab页
                            tabView.setVisibility(View.VISIBLE);
                            if (oldList == null || (oldList != null && oldList.size() <= 0)) {
                                vEmptyHint.setVisibility(View.VISIBLE);
                            }
                            adapter.setCurrTabType(RADIO_FOUR);
                            adapter.setCurrList(oldList);
                            adapter.notifyDataSetChanged();
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                        }
                    }
                });
            }
            
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            ptrvlist.setVisibility(View.VISIBLE);
            vSearch_Msg.setVisibility(View.GONE);
            if (mPodcastsList == null
                    || (mPodcastsList != null && mPodcastsList.size() <= 0)) {
                vEmptyHint.setVisibility(View.VISIBLE);
            }
            mSearching = false;
            bFourNextPage = false;
            try {
                WAApplication.me.toastMessage(getActivity(), true,  WAApplication.me.getResources().getString(R.string.sourcemanage_iheart_search_006));
                NIHRSearchMainAdapter adapter = getAdapter();
                if (adapter == null || showCheckedTabInstead(RADIO_FOUR)) return;
                adapter.setCurrTabType(RADIO_FOUR);
                adapter.setCurrList(mPodcastsList);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                
            }
            if (ptrvlist.isRefreshing()) {
                ptrvlist.onRefreshComplete();
            }
        }
    };
    
    /**
     * Handles tab-two responses the same way as podcastsListener, appending without a duplicate
     * check.
     */
    final NIHeartRadioAction.IHRGenreDetailResponseListener artistListener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {

        @Override
        public void onSuccess(Object response) {
        }

        @Override
        public void onSuccess(List<NLiveRadioGenreDetailItem> genreListResult) {
            mSearching = false;
            if (ptrvlist.isRefreshing()) {
                ptrvlist.onRefreshComplete();
            }
            
            if (mDiscardResult) genreListResult = null;
            if (genreListResult != null && genreListResult.size() != 0) {
                mArtistsList.addAll(genreListResult);
                bTwoNextPage = true;
            } else {
                bTwoNextPage = false;
            }
                
            if (uihd == null) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            } else {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        NIHRSearchMainAdapter adapter = getAdapter();
                        if (adapter == null) {
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                        } else if (!showCheckedTabInstead(RADIO_TWO)) {
                            List<NLiveRadioGenreDetailItem> oldList = mArtistsList;
                            
                            // Tab页
                            tabView.setVisibility(View.VISIBLE);
                            if (oldList == null || (oldList != null && oldList.size() <= 0)) {
                                vEmptyHint.setVisibility(View.VISIBLE);
                            }
                            adapter.setCurrTabType(RADIO_TWO);
                            adapter.setCurrList(oldList);
                            adapter.notifyDataSetChanged();
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                        }
                    }
                });
            }
            
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            ptrvlist.setVisibility(View.VISIBLE);
            vSearch_Msg.setVisibility(View.GONE);
            if (mArtistsList == null
                    || (mArtistsList != null && mArtistsList.size() <= 0)) {
                vEmptyHint.setVisibility(View.VISIBLE);
            }
            mSearching = false;
            bTwoNextPage = false;
            try {
                WAApplication.me.toastMessage(getActivity(), true,  WAApplication.me.getResources().getString(R.string.sourcemanage_iheart_search_006));
                NIHRSearchMainAdapter adapter = getAdapter();
                if (adapter == null || showCheckedTabInstead(RADIO_TWO)) return;
                adapter.setCurrTabType(RADIO_TWO);
                adapter.setCurrList(mArtistsList);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                
            }
            if (ptrvlist.isRefreshing()) {
                ptrvlist.onRefreshComplete();
            }
        }
    };
    
    /**
     * Handles tab-three responses the same way as podcastsListener; the items it stores are later
     * cast to NSongTracks when a song is tapped.
     */
    final NIHeartRadioAction.IHRGenreDetailResponseListener songsListener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {

        @Override
        public void onSuccess(Object response) {
        }

        @Override
        public void onSuccess(List<NLiveRadioGenreDetailItem> genreListResult) {
            mSearching = false;
            if (ptrvlist.isRefreshing()) {
                ptrvlist.onRefreshComplete();
            }
            
            if (mDiscardResult) genreListResult = null;
            if (genreListResult != null && genreListResult.size() != 0) {
                mSongsList.addAll(genreListResult);
                bThreeNextPage = true;
            } else {
                bThreeNextPage = false;
            }
                
            if (uihd == null) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            } else {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        NIHRSearchMainAdapter adapter = getAdapter();
                        if (adapter == null) {
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                        } else if (!showCheckedTabInstead(RADIO_THREE)) {
                            List<NLiveRadioGenreDetailItem> oldList = mSongsList;
                            
                            if (oldList == null || (oldList != null && oldList.size() <= 0)) {
                                vEmptyHint.setVisibility(View.VISIBLE);
                            }
                            // Tab页
                            tabView.setVisibility(View.VISIBLE);
                            adapter.setCurrTabType(RADIO_THREE);
                            adapter.setCurrList(oldList);
                            adapter.notifyDataSetChanged();
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                        }
                    }
                });
            }
            
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            ptrvlist.setVisibility(View.VISIBLE);
            vSearch_Msg.setVisibility(View.GONE);
            if (mSongsList == null
                    || (mSongsList != null && mSongsList.size() <= 0)) {
                vEmptyHint.setVisibility(View.VISIBLE);
            }
            mSearching = false;
            bThreeNextPage = false;
            try {
                WAApplication.me.toastMessage(getActivity(), true,  WAApplication.me.getResources().getString(R.string.sourcemanage_iheart_search_006));
                NIHRSearchMainAdapter adapter = getAdapter();
                if (adapter == null || showCheckedTabInstead(RADIO_THREE)) return;
                adapter.setCurrTabType(RADIO_THREE);
                adapter.setCurrList(mSongsList);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                
            }
            if (ptrvlist.isRefreshing()) {
                ptrvlist.onRefreshComplete();
            }
        }
    };
    
    private NIHRSearchMainAdapter createAdapter() {
    	
        // The album click listener is left empty; only the adapter item click acts.
        NIHRSearchMainAdapter adapter = new NIHRSearchMainAdapter(getActivity());
        
        adapter.setOnAlbumItemClickListener(new NIHRSearchMainAdapter.OnAlbumItemClickListener() {

            @Override
            public void onItemClick(int position,
                    List<NLiveRadioGenreDetailItem> tracks) {
                
            }
        });

        adapter.setOnAdapterItemClickListener(new NIHRSearchMainAdapter.OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClick(int position, List<NLiveRadioGenreDetailItem> albumInfos) {
                
                NIHRSearchMainAdapter adapter = getAdapter();
                if (adapter != null) {
                    NLiveRadioGenreDetailItem tmpItem = albumInfos.get(position);
                    if (mCheckedType == RADIO_ONE) {
                        // For tabs one and two, the item id is looked up as a live station, and on
                        // success one converted item is pushed as a radio queue starting at index
                        // 0. A failed lookup does nothing, and the progress dialog from
                        // showPlayCtrl closes after its 5 s timer.
                        NFragTabIHeartRadioMainSearch.this.showPlayCtrl();
                        NIHeartRadioAction.getLiveStationWithStationId(tmpItem.id,
                                new NIHeartRadioAction.IHRGenreSingleDetailResponseListener() {

                                    @Override
                                    public void onFailure(Throwable error) {
                                    }

                                    @Override
                                    public void onSuccess(Object response) {
                                    }

                                    @Override
                                    public void onSuccess(
                                            NLiveRadioGenreDetailItem genreDetailItem) {
                                        AlbumInfo albumInfo = NLiveRadioGenreDetailItem
                                                .convert(genreDetailItem);
                                        SourceItemBase baseItem = new SourceItemBase();
                                        baseItem.Name = "iHeartRadio";
                                        baseItem.Source = "iHeartRadio";
                                        baseItem.SearchUrl = "";
                                        baseItem.isRadio = true;
                                        MusicPushHelper.playQueueWithSegment(
                                                baseItem,
                                                Arrays.asList(albumInfo), 0);
                                    }
                                });
                    } else if (mCheckedType == RADIO_TWO) {
                        NFragTabIHeartRadioMainSearch.this.showPlayCtrl();
                        NIHeartRadioAction.getLiveStationWithStationId(tmpItem.id,
                                new NIHeartRadioAction.IHRGenreSingleDetailResponseListener() {

                                    @Override
                                    public void onFailure(Throwable error) {
                                      

                                    }

                                    @Override
                                    public void onSuccess(Object response) {
                                      

                                    }

                                    @Override
                                    public void onSuccess(
                                            NLiveRadioGenreDetailItem genreDetailItem) {
                                        AlbumInfo albumInfo = NLiveRadioGenreDetailItem
                                                .convert(genreDetailItem);
                                        SourceItemBase baseItem = new SourceItemBase();
                                        baseItem.Name = "iHeartRadio";
                                        baseItem.Source = "iHeartRadio";
                                        baseItem.SearchUrl = "";
                                        baseItem.isRadio = true;
                                        MusicPushHelper.playQueueWithSegment(
                                                baseItem,
                                                Arrays.asList(albumInfo), 0);
                                    }
                                });
                    } else if (mCheckedType == RADIO_THREE) {
                        
                        // Every loaded song is converted, so the queue holds the whole list and
                        // starts at the tapped song. Example: 50 songs loaded and position 2
                        // tapped gives a 50-item queue starting at the third. The cast needs every
                        // item in mSongsList to be an NSongTracks.
                        List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();
                        for (int i=0; i<mSongsList.size();i++) {
                            NSongTracks item = (NSongTracks) mSongsList.get(i);
                            tmpList.add(NSongTracks.convert(item));
                        }

                        SourceItemBase baseItem = new SourceItemBase();
                        baseItem.Name = "iHeartRadio";
                        baseItem.Source = "iHeartRadio";
                        baseItem.SearchUrl = "";
                        baseItem.isRadio = true;
                        MusicPushHelper.playQueueWithSegment(baseItem,
                                tmpList, position);
                        NFragTabIHeartRadioMainSearch.this.showPlayCtrl();
                        
                        
                    } else if (mCheckedType == RADIO_FOUR) {
                        // Tab four opens a detail fragment for the tapped item, which is cast to
                        // NPodcasts, in the vfrag container.
                        NFragSearchPodcatstShowsDetail vfrag = new NFragSearchPodcatstShowsDetail();
                        vfrag.setInitData((NPodcasts)tmpItem);
                        FragTabUtils.addFrag(getActivity(), R.id.vfrag,
                                vfrag, true);
                    }
                    
                }
            }
        });

        
        return adapter;
    }
    
    /**
     * A ListView that has header views wraps its adapter in HeaderViewListAdapter, so the wrapped
     * adapter is unwrapped first. Returns null when the list view or its adapter is missing.
     */
    private NIHRSearchMainAdapter getAdapter() {
        NIHRSearchMainAdapter adapter = null;
        if (ptrvlist != null) {
            if (ptrvlist.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) ptrvlist.getRefreshableView().getAdapter();
                adapter = (NIHRSearchMainAdapter) listAdapter.getWrappedAdapter();
            } else {
                adapter = (NIHRSearchMainAdapter) ptrvlist.getRefreshableView().getAdapter();
            }
        }
        return adapter;
    }
    
    /**
     * Shows an already loaded list without a request, with the empty hint set from its size.
     */
    private void refreshAdapter(int type, List<NLiveRadioGenreDetailItem> list) {
        NIHRSearchMainAdapter adapter = getAdapter();
        if (adapter != null) {
            if (list != null && list.size() > 0) {
                vEmptyHint.setVisibility(View.GONE);
            } else {
                vEmptyHint.setVisibility(View.VISIBLE);
            }
            adapter.setCurrTabType(type);
            adapter.setCurrList(list);
            adapter.notifyDataSetChanged();
        }
            
    }
    
    /**
     * Called when a response arrives. Returns false when it may be shown. Returns true when the
     * lists were cleared during the request or another tab is selected; the selected tab is then
     * shown, or searched when its list is empty.
     */
    private boolean showCheckedTabInstead(int tabType) {
        if (!mDiscardResult && mCheckedType == tabType) {
            return false;
        }
        // Reset here so that the response to the search started below is shown normally.
        mDiscardResult = false;
        WAApplication.me.showProgDlg(getActivity(), false, null);
        if (ptrvlist.isRefreshing()) {
            ptrvlist.onRefreshComplete();
        }
        // The button from btnRadioGroup at index mCheckedType gives an id that selectGroupBtn maps
        // back to the same tab. Example: stations are pending when artists is picked, so
        // searchingTwo returns early; when the stations response arrives, its list is stored but
        // not shown, and the empty artists list is searched now.
        selectGroupBtn(btnRadioGroup.getChildAt(mCheckedType).getId());
        return true;
    }
    
    /**
     * Needs a MusicContentPagersActivity host for the cast. Opens the sliding panel and shows a
     * progress dialog that closes 5000 ms later whatever the playback request does.
     */
    private void showPlayCtrl() {
        ((MusicContentPagersActivity)getActivity()).showSlidingUpPanel(true);
        
        WAApplication.me.showProgDlg(getActivity(), true, getActivity().getString(R.string.pleasewait));
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 5000);
    }
    
    private void clearList() {
        // The discard mark is set only when a request is pending, so no stale mark is left when
        // nothing is in flight.
        mDiscardResult = mSearching;
        mSearchOneIndex = 0;
        mSearchTwoIndex = 0;
        mSearchThreeIndex = 0;
        mSearchFourIndex = 0;
        bOneNextPage = false;
        bTwoNextPage = false;
        bThreeNextPage = false;
        bFourNextPage = false;
        if (mStationsList != null) {
            mStationsList.clear();
        }
        if (mArtistsList != null) {
            mArtistsList.clear();
        }
        if (mSongsList != null) {
            mSongsList.clear();
        }
        if (mPodcastsList != null) {
            mPodcastsList.clear();
        }
        
        if (ptrvlist != null) {
            NIHRSearchMainAdapter adapter = getAdapter();
            if (adapter == null) return;
            
            // The adapter's current list is emptied too, so the screen shows nothing until the
            // next response or refreshAdapter.
            adapter.getCurrList().clear();
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first; on a fragment-hide message, a list redraw is
        // posted to uihd instead of running in the caller.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            final MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                uihd.post(new Runnable() {

                    @Override
                    public void run() {
                        if (ptrvlist != null) {
                            NIHRSearchMainAdapter adapter = getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }
    
}

/*
 * Main screen with three radio tabs that share one list view, one adapter and one data callback.
 * On activity creation it asks for an access token, and the token callback then fetches the
 * category list; later tab switches either redisplay that tab's cached list or fetch it through
 * the shared callback. currType records the selected tab and is read when a request starts, when
 * its callback arrives and when a row is clicked, so all three must agree on which list is
 * current. refreshList posts every adapter update through a Handler, and clicks open a detail
 * fragment for the row or a search fragment from the top-right button.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.solnezo.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya_new.IXmlyNewCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ximalaya_new.XmlyNewMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.utils.FixMemory;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewTagList;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.zhibo.FragTabXmlyNewZhiboStation;
import com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo.FragTabXmlyNewZhuboDetail;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewMain extends FragTabBackBase implements IInitView {
    private TextView vtitle = null;
    private Button vback = null;
    private Button vmore = null;
    
    private TextView vEmptyLable = null;
    private Resources mResources = null;
    private XmlyNewMainAdapter adapter = null;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs it;
     * refreshList posts through it so adapter and label changes run on that thread.
     */
    Handler uihd = new Handler();
    /**
     * Checked only when the first tab is chosen with no cached categories, to decide between a
     * plain reload and a new token request; a failed token request clears it.
     */
    private boolean hasToken = false;
    private ImageLoader mImageloader = null;
    
    private RadioGroup btnRadioGroup = null;
    private RadioButton radioBtnFenlei =  null;
    private RadioButton radioBtnZhibo =  null;
    private RadioButton radioBtnZhubo =  null;
    
    /**
     * Cached rows per tab; each is replaced wholesale by the callback's list, which may be null,
     * and a non-empty cache lets a tab switch skip the network.
     */
    private List<XmlyNewBaseItem> mFenleiList = new ArrayList<XmlyNewBaseItem>();
    private List<XmlyNewBaseItem> mZhiboList = new ArrayList<XmlyNewBaseItem>();
    private List<XmlyNewBaseItem> mZhuboList = new ArrayList<XmlyNewBaseItem>();
    
    /**
     * Tab identifiers stored in currType and passed to the adapter: 1 is the fenlei tab, 2 zhibo
     * and 3 zhubo, as mapped in onRadioGroupClicked.
     */
    public static final int Radio_One = 1;
    public static final int Radio_Two = 2;
    public static final int Radio_Three = 3;
    private int currType = Radio_One;
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        FixMemory.fixInputMethodManagerLeak(getActivity());
    }
    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_main;
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset to the first tab because the token request below always continues with the
        // category list.
        currType = Radio_One;
        loadTokenData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // The adapter's image cache is dropped whenever the page is paused, so images are
            // fetched again once rows are redrawn.
            adapter.getImageLoader().clearCache();
        }
    }
    @Override
    public void initView() {
        mResources = WAApplication.me.getResources();
        //empty list lable
        vEmptyLable = (TextView) cview.findViewById(R.id.id_emptylable);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        
        vmore = (Button) cview.findViewById(R.id.vmore);
        vmore.setVisibility(View.VISIBLE);
        // The top-right button is turned into a search icon; its click opens the search page.
        vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
        
        btnRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        radioBtnFenlei = (RadioButton) cview.findViewById(R.id.radio_one);
        radioBtnZhibo = (RadioButton) cview.findViewById(R.id.radio_two);
        radioBtnZhubo = (RadioButton) cview.findViewById(R.id.radio_three);
        radioBtnFenlei.setText(mResources.getString(R.string.fenlei));
        radioBtnZhibo.setText(mResources.getString(R.string.zhibo));
        radioBtnZhubo.setText(mResources.getString(R.string.zhubo));
        vtitle.setText(WAApplication.me.getResources().getString(R.string.title_ximalaya).toUpperCase());
        // The empty label stays hidden until a load finishes and refreshList decides whether the
        // list is empty.
        vEmptyLable.setVisibility(View.GONE);
        // After the pull-to-refresh box is set up from cview, pulling in both directions is
        // switched off, so the list behaves as a plain list.
        initPTRBox(cview);

        ((PullableListViewWithControl) vptrList).setCanPullDown(false);
        ((PullableListViewWithControl) vptrList).setCanPullUp(false);

        // One ImageLoader is shared with the adapter; onPause reaches it again through
        // adapter.getImageLoader().
        mImageloader = new ImageLoader(getActivity());

        adapter = new XmlyNewMainAdapter(getActivity());
        adapter.setImageLoader(mImageloader);
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        bindSlotsForBackView(vback);
        // Refresh and load-more are completed at once, since pulling is disabled and no reload is
        // wired here.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The row position is used directly as an index into the list of the current tab.
            	onItemClicked(position);
            }
        });
        vmore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                FragTabXmlyNewSearchMain vfrag = new FragTabXmlyNewSearchMain();
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
            }
        });
        btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onRadioGroupClicked(checkedId);
			}
		});
    }
    
    /**
     * Chooses the list and target page by currType and casts the row to that tab's model type, so
     * pos must fall inside the list currently shown. Example: with currType 2 and pos 0,
     * mZhiboList.get(0) is cast to XmlyNewZhiboItemInfo and handed to a new
     * FragTabXmlyNewZhiboStation.
     */
    private void onItemClicked(int pos){
    	    if(currType == Radio_One){
    	    	FragTabXmlyNewTagList vfrag = new FragTabXmlyNewTagList();
    	    	vfrag.setTitle(((XmlyNewCategoriesListItem)mFenleiList.get(pos)).category_name);
    	    	vfrag.setItem(mFenleiList.get(pos));
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
    	    }else if(currType == Radio_Two){
    	    	FragTabXmlyNewZhiboStation vfrag = new FragTabXmlyNewZhiboStation();
    	    	vfrag.setItemData((XmlyNewZhiboItemInfo)mZhiboList.get(pos));
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
    	    }else if(currType == Radio_Three){
    	    	FragTabXmlyNewZhuboDetail vfrag = new FragTabXmlyNewZhuboDetail();
    	    	vfrag.setItemData((XmlyNewZhuboItemInfo)mZhuboList.get(pos));
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
    	    }
    }
    
    /**
     * currType is set before any loading because loadData and the shared callback both switch on
     * it; a non-empty cache is shown without a request.
     */
    private void onRadioGroupClicked(int checkedId){
    	if(checkedId == radioBtnFenlei.getId()){
    		currType = Radio_One;
    		if(mFenleiList != null && mFenleiList.size() > 0){
    			refreshList(mFenleiList);
    		}else{
    			if(hasToken){
    				loadData();
    			}else{
    				// Without a token the token request is repeated, and its success handler loads
    				// the categories.
    				loadTokenData();
    			}
    		}
    	}else if(checkedId == radioBtnZhibo.getId()){
    		currType = Radio_Two;
    		if(mZhiboList != null && mZhiboList.size() > 0){
    			refreshList(mZhiboList);
    		}else{
    			loadData();
    		}
    	}else if(checkedId == radioBtnZhubo.getId()){
    		currType = Radio_Three;
    		if(mZhuboList != null && mZhuboList.size() > 0){
    			refreshList(mZhuboList);
    		}else{
    			loadData();
    		}
    	}
    }

    @Override
    public void initUtils() {
        showContentView(true);
        updateTheme();
    }

    private void updateTheme() {
    	cview.setBackgroundColor(mResources
                .getColor(R.color.content_bg));
    }

    private void loadTokenData() {
    	// The progress dialog opened here is closed by tokenCallback only on failure; on success
    	// it stays open until the category request's callback hides it.
    	WAApplication.me.showProgDlg(this.getActivity(), true, this.getString(R.string.pleasewait));
        XmlyNewHttpRequestAction.getAccessToken(tokenCallback);
    }

    private void loadData() {
    	WAApplication.me.showProgDlg(this.getActivity(), true, this.getString(R.string.pleasewait));
        if(currType == Radio_One){
        	XmlyNewHttpRequestAction.getCategoriesList(callback);
        }else if(currType == Radio_Two){
        	XmlyNewHttpRequestAction.getZhiboLiveProvinces(callback);
        }else if(currType == Radio_Three){
        	XmlyNewHttpRequestAction.getZhuboAnnouncersCategories(callback);
        }
    }

    IXmlyNewCallback tokenCallback = new IXmlyNewCallback() {

        @Override
        public void onSuccess(List<XmlyNewBaseItem> list) {
        	// The token result is ignored and the category request is chained with the shared
        	// callback, which files the result under whatever tab currType names when it arrives.
        	XmlyNewHttpRequestAction.getCategoriesList(callback);
        }

        @Override
        public void onFailure(Throwable e) {
            hasToken = false;
            WAApplication.me.showProgDlg(getActivity(), false, null);
            // Showing the empty label is the only failure feedback; the list itself is left as it
            // was.
            vEmptyLable.setVisibility(View.VISIBLE);
        }

    };
    
    IXmlyNewCallback callback = new IXmlyNewCallback() {

        @Override
        public void onSuccess(List<XmlyNewBaseItem> list) {
            // Each tab's cache is replaced by the returned list, then shown.
            WAApplication.me.showProgDlg(getActivity(), false, null);
            if(currType == Radio_One){
            	mFenleiList = list;
            	refreshList(mFenleiList);
            }else if(currType == Radio_Two){
            	mZhiboList = list;
            	refreshList(mZhiboList);
            }else if(currType == Radio_Three){
            	mZhuboList = list;
            	refreshList(mZhuboList);
            }
            
        }

        @Override
        public void onFailure(Throwable e) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            // On failure the tab's existing cache is shown again; if it is empty, refreshList
            // shows the empty label.
            if(currType == Radio_One){
            	refreshList(mFenleiList);
            }else if(currType == Radio_Two){
            	refreshList(mZhiboList);
            }else if(currType == Radio_Three){
            	refreshList(mZhuboList);
            }
        }
    };

    /**
     * Runs on the Handler's thread, so currType is read when the Runnable runs, not when it was
     * posted.
     */
    private void refreshList(final List<XmlyNewBaseItem> list) {
        if (uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // Both null and an empty list show the empty label; the adapter still
                        // receives the list either way.
                        if(list != null && list.size() > 0){
                        	vEmptyLable.setVisibility(View.GONE);
                        }else {
                        	vEmptyLable.setVisibility(View.VISIBLE);
                        }
                        
                        // The adapter learns the current tab before it receives the new rows and
                        // redraws.
                        adapter.setCurrType(currType);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
       

    }

}

/*
 * Shows the main page of a radio directory as a pull-to-refresh list, with a fixed "my location"
 * header row above the stations. initView builds the header and adapter, and bindSlots routes
 * taps. onActivityCreated shows a progress dialog, schedules hideDlgTimeout on uihd after 25
 * seconds and requests the main browse page. When the page arrives, the listener cancels that
 * timeout and fills the adapter on uihd. onDestroy cancels the timeout again so it cannot fire
 * after the fragment is gone.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.tune.TuneBrowseProxy;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneConstants;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;

public class FragTabRadioTuneMain extends FragTabBackBase implements IInitView{
	
	PTRListView vlist;
	TextView vtitle;
	Button vback, vmore;
	TuneBrowseAdapter adapter;
	/**
	 * Kept as a field so a later initView can drop the old header, and so the click handler can
	 * recognise the header by reference.
	 */
	View vMyLocView = null;
	ImageView vMyLocImg;
	ImageView vMyLocMore;
	TextView vMyLoctitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOnCreated = true;
	}

	@Override
	public void onDestroy() {
		uihd.removeCallbacks(hideDlgTimeout);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_netradio;
	}
	private boolean isOnCreated = false;
	@Override
	public void initView() {
		vlist = (PTRListView) cview.findViewById(R.id.vlist);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vback = (Button) cview.findViewById(R.id.vback);
		vmore = (Button) cview.findViewById(R.id.vmore);
	
		// If initView runs again, the earlier header is removed first; otherwise the list would
		// show two "my location" rows.
		if(vMyLocView!=null)
		{
    		vlist.getRefreshableView().removeHeaderView(vMyLocView);
    		vMyLocView = null;
		}
		
        // Inflated with no parent; the ListView supplies layout params when it is added as a
        // header.
        vMyLocView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tune_browse, null);
        vMyLocImg = (ImageView)vMyLocView.findViewById(R.id.bar_cover);
        vMyLoctitle = (TextView)vMyLocView.findViewById(R.id.bar_title);
        vMyLocMore =(ImageView)vMyLocView.findViewById(R.id.vmore);
     
        vMyLocView.setBackgroundResource(R.drawable.select_libg);
        vMyLocImg.setImageResource(R.drawable.icon_tunein_my_station);
        vMyLoctitle.setText(getString(R.string.tunein_my_location));
        vMyLocMore.setVisibility(View.GONE);
     
        // The header is added before the adapter is set below, because older Android ListView
        // releases throw if a header is added after setAdapter.
        vlist.getRefreshableView().addHeaderView(vMyLocView);
        vlist.getRefreshableView().setHeaderDividersEnabled(true);
        
       
        adapter = new TuneBrowseAdapter(getActivity());
        adapter.setTuneBroweAdapterType(TuneBrowseAdapter.TuneBroweAdapterType.TYPE_MAIN);
        vlist.setAdapter(adapter);
		vtitle.setText(getString(R.string.title_tune).toUpperCase());

		vmore.setVisibility(View.GONE);
    	// Allows pull gestures from either end; the success callback ends any refresh still in
    	// progress.
    	vlist.setMode(PullToRefreshBase.Mode.BOTH);
    	vlist.setJustScrolling(true);
    	
    	
    	setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_label_nothing));
	    showEmptyView(false);
	}

	@Override
	public void bindSlots() {
	    vmore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	    bindSlotsForBackView(vback);
	    vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The header is matched by view identity rather than by position. Other rows map
				// to adapter index pos-2, so pos 2 is the first station and pos 3 the second.
				if(view== vMyLocView)
				{
					FragTabRadioTuneMyStation myStationFrag = new FragTabRadioTuneMyStation();
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, myStationFrag, true);
				}
				else
				{
					// skip the pull-to-refresh header and the "my location" header
					TuneRadioItem item = adapter.getRadioList().get(pos-2);
					FragTabRadioTuneLinks vfrag = new FragTabRadioTuneLinks();
					// The links fragment gets the station's text and URL before it is added to the
					// back stack.
					vfrag.setItemtext(item.text);
					vfrag.setItemURL(item.URL);
					
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
				}
			}
		});
	}

	@Override
	public void initUtils() {
		if(isOnCreated)
		{
		}
	}

	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		showContentView(true);
		
		
    	WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
    	
    	// If neither callback arrives within 25000 ms, this runnable hides the progress dialog
    	// anyway.
    	uihd.postDelayed(hideDlgTimeout, 25000);
		// The request is asynchronous; browsePageListener handles its result.
		TuneBrowseProxy.browsePage(TuneConstants.BrowseMainURL, browsePageListener);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so posted runnables run on
	 * that thread.
	 */
	Handler uihd = new Handler();
	final Runnable hideDlgTimeout = new Runnable() {
		@Override
		public void run() {
			WAApplication.me.showProgDlg(getActivity(), false, null);
		}
	};
	final TuneBrowseProxy.ITuneBrowsePageListener browsePageListener = new TuneBrowseProxy.ITuneBrowsePageListener() {
		
		@Override
		public void onSuccess(String content, final TuneRadioItem radioItem) {
			
			// The timeout is cancelled first, so the dialog is hidden only once, inside the posted
			// runnable.
			if (uihd!=null) {
				uihd.removeCallbacks(hideDlgTimeout);
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						if(vlist.isRefreshing())
						{
							vlist.onRefreshComplete();
						}
						
						// radioItem.audioList is copied into a new list before it is handed to the
						// adapter; an empty result shows the empty view instead of the list.
						List<TuneRadioItem> radioItems = new ArrayList<TuneRadioItem>();
						radioItems.addAll(radioItem.audioList);
						if(radioItems.size()<=0){
							showEmptyView(true);
						
						}else {
							showEmptyView(false);
						}
						
						adapter.setRadioList(radioItems);
						
						WAApplication.me.showProgDlg(getActivity(), false, null);
					}
				});
			}
			
		}
		
		@Override
		public void onFailure(Throwable error) {
			 // Unlike onSuccess, this runs on the calling thread and leaves the list and empty
			 // view unchanged.
			 uihd.removeCallbacks(hideDlgTimeout);
			 WAApplication.me.showProgDlg(getActivity(), false, null);
		}
	};
	
    @Override 
    public void setUserVisibleHint(boolean isVisibleToUser) { 
        super.setUserVisibleHint(isVisibleToUser); 
        System.out.println("setUserVisibleHint :" + isVisibleToUser);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    }
}

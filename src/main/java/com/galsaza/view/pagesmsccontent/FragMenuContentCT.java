/*
 * Hosts the bottom play bar and a slide-up panel that holds the play-control fragment above a
 * content placeholder fragment. onCreateView inflates or reuses one static layout, binds the bar
 * through the base class, fills the vplayctrl and vfrag containers, and attaches a panel listener.
 * That listener keeps the static collapsed and sliding flags, which Back handling, the "expand
 * slide" broadcast and showSlidingUpPanel all read. The first instance in a process also starts a
 * background thread that checks memory every 20 seconds once the device list is non-empty, and
 * requests a GC above a threshold.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccenter.PlayControlFragment;

public class FragMenuContentCT extends FragMenuContentCTBottom implements IInitView {
	
	public RelativeLayout vfooter;
	/**
	 * Static, so every instance shares one panel reference and one set of flags; the receivers and
	 * showSlidingUpPanel read them.
	 */
	public static com.views.view.slideuplayout.SlidingUpPanelLayout slidingUp;
	/**
	 * True while the panel is collapsed. The panel listener sets it, onCreate restores it from
	 * saved state, and a fresh inflate resets it to true.
	 */
	public static boolean isSlidingUpPanelCollapsed = true;
	public static boolean isSliding = false;
	/**
	 * The inflated layout is reused across instances in the same context. onCreateView detaches it from its previous
	 * parent before returning it again, because a View can have only one parent.
	 */
	public static View cview = null;
	/**
	 * Static and never cleared, so at most one monitor thread runs per process, however many
	 * fragments are created.
	 */
	public static boolean g_bGCThread = false;
	final String TAG_LEFT_MENU = "left menu";
	final String TAG_SLIDING_UP = "sliding up";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			isSlidingUpPanelCollapsed = savedInstanceState.getBoolean("isSlidingUpPanelCollapsed");
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("expand slide");
		getActivity().registerReceiver(musicPlayCastCT, filter);
		
		// The thread loops forever. An interrupt only ends one sleep early, and the loop goes on.
		if(!g_bGCThread)
		{
			g_bGCThread = true;
        	new Thread()
            {
                @SuppressLint("NewApi")
				@Override
                public void run() 
                {
                    while(true)
                    {
                    	try{
                    		sleep(20000);
                    	}catch(InterruptedException ex){
                    		ex.printStackTrace();
                    	}
                    	
                    	// Memory is checked only once the device manager exists and lists at least
                    	// one master device.
                    	if (WAUpnpDeviceManager.me() == null) {
							continue;
						}
                    	
                    	if (WAUpnpDeviceManager.me().getUpnpDeviceMasterList() == null) {
							continue;
						}
                    	
                    	if (WAUpnpDeviceManager.me().getUpnpDeviceMasterList().size() <= 0) {
							continue;
						}
                    	
                    	memoryMonitor();
                    }
                }
            }.start();
		}
	}
	
	/**
	 * Reads this process's private dirty Dalvik heap in kilobytes and divides by 1024 to get
	 * megabytes. For example, 90,000 KB gives 87, which is above 85, so a GC is requested. Integer
	 * division truncates, so 88,063 KB gives 85 and no GC.
	 */
	private void memoryMonitor(){
		ActivityManager mActivityManager = (ActivityManager)WAApplication.me.getSystemService(Context.ACTIVITY_SERVICE);
		if(mActivityManager != null){
			int[] myMempid = new int[] { android.os.Process.myPid() };  
	        Debug.MemoryInfo[] mMemoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
			int memSize = mMemoryInfo[0].dalvikPrivateDirty/1024;
			if(memSize > 85){
				System.gc();
			}
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so a recreated fragment knows whether the panel was open.
		outState.putBoolean("isSlidingUpPanelCollapsed", isSlidingUpPanelCollapsed);
	}

    @Override
    public View onCreateView(LayoutInflater inflater,
			                 ViewGroup container, 
			                 Bundle savedInstanceState) {
		
		Log.v("vfrag", getClass().getSimpleName() + ",onCreateView==>" + cview);
		
    	// A reused view that is still attached to the container of an earlier instance is
    	// detached first.
    	if (cview == null || cview.getContext() != inflater.getContext()) {
    		cview = inflater.inflate(R.layout.frag_bottom_play_pager_layout, null);
    		// A new panel starts collapsed, whatever the earlier one was.
    		isSlidingUpPanelCollapsed = true;
    		isSliding = false;
		}
    	else if (cview.getParent() != null)
    	{
    		((ViewGroup)cview.getParent()).removeView(cview);
    	}
    	
    	// 上层
    	initBottomPlay(cview);
    	
    	// 初始化
		initView();
		// setViewOnClickListener inside bindSlots uses vsongplay and vfooter, which initBottomPlay
		// looked up above, so that call must come first.
		bindSlots();
    	
		return cview;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// onResume calls this too. The base-class flag turns the second call into a no-op until
    	// the receiver is unregistered.
    	registMusicPlayBroadcast();
    }
    
    
    /**
     * A child fragment is added only when its container is empty, so a reused layout keeps its
     * existing fragments. The panel is then looked up and its listener is attached.
     */
    private void loadMenu(){
    	FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment tmpMenuPlay = fm.findFragmentById(R.id.vplayctrl);
		Fragment tmpMenuHolder = fm.findFragmentById(R.id.vfrag);
    	
        // 下层
		if (tmpMenuPlay == null) {
			PlayControlFragment menuPlay = new PlayControlFragment();
			// Tagged so that showPlayControl can find it by TAG_SLIDING_UP.
			// commitAllowingStateLoss lets the commit go through even after state has been saved.
			fm.beginTransaction().replace(R.id.vplayctrl, menuPlay, TAG_SLIDING_UP).commitAllowingStateLoss();
		}
		
		
		if (tmpMenuHolder == null) {
			FragMenuContentPlaceHolder menuHolder = new FragMenuContentPlaceHolder();
			if (menuHolder != null) {
				fm.beginTransaction().replace(R.id.vfrag, menuHolder).commitAllowingStateLoss();
			}
		}

		slidingUp = (com.views.view.slideuplayout.SlidingUpPanelLayout) cview.findViewById(R.id.sliding_layout);
        slidingUp.setPanelHeight(0);
        slidingUp.setPanelSlideListener(new com.views.view.slideuplayout.SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                super.onPanelSlide(panel, slideOffset);	
            }

            @Override
            public void onPanelCollapsed(View panel) {
            	super.onPanelCollapsed(panel);
            	// Collapse resets both flags, broadcasts that the volume bar should hide, and
            	// notifies the menu installer.
            	isSlidingUpPanelCollapsed = true;
            	isSliding = false;
            	
            	WAApplication.me.sendBroadcast(new Intent("play controller volume bar hide"));
            	MenuSlideInstaller.me().notifyFragmentHide();
            }

            @Override
            public void onPanelExpanded(View panel) {
            	super.onPanelExpanded(panel);
            	isSlidingUpPanelCollapsed = false;
            	isSliding = false;
            	
            	// Expansion marks the play-control fragment as visible to the user.
            	showPlayControl(getActivity(), true);
            }
            
            
        });
    }
	@Override
	public void initView() {		
		vfooter = (RelativeLayout) cview.findViewById(R.id.vfooter);
		loadMenu();
	}
	
	@Override
    public void bindSlots()
    {
    	setViewOnClickListener(new ViewOnClickListener()
    	{
			@Override
			public void onClickSongPlay(View v) {
			}
			
			public void onClickSongAlbum(View v)
			{
				
			}

			@Override
			public void onClickFooter(View v) {
				if(slidingUp != null){
					// A footer tap opens the panel. Nothing happens if loadMenu has not yet found
					// the panel.
					slidingUp.expandPanel();
				}
			}
		});

    }
	
	@Override
	public void onResume() {
		super.onResume();
		registMusicPlayBroadcast();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate, then the music receiver, which the flag guards
		// against a double unregister.
		getActivity().unregisterReceiver(musicPlayCastCT);
		unregistMusicPlayBroadcast();
	}
	
	/**
	 * Expands only when the panel is collapsed and collapses only when it is open, so a repeated
	 * call does nothing to the panel. The play-control visibility hint is set either way.
	 */
	public void showSlidingUpPanel(FragmentActivity activity, boolean isVisible){
		if(isVisible){
			if(isSlidingUpPanelCollapsed){
				if(slidingUp != null){
					slidingUp.expandPanel();
				}
			}
		}else{
			if(isSlidingUpPanelCollapsed == false){
				if(slidingUp != null){
					slidingUp.collapsePanel();
				}
			}
		}
		
		showPlayControl(activity, isVisible);
		
	}
	
	public void showPlayControl(FragmentActivity activity, boolean isVisible){
		if(activity != null){
			// 下层
			FragmentManager fm = activity.getSupportFragmentManager();
			// Does nothing if the activity is null, no fragment has that tag, or the tagged
			// fragment is of another type.
			Fragment vfrag = fm.findFragmentByTag(TAG_SLIDING_UP);
			if(vfrag != null){
				if(vfrag instanceof PlayControlFragment){
					PlayControlFragment pctrl = (PlayControlFragment)vfrag;
					pctrl.setUserVisibleHint(isVisible);
				}
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back collapses an open panel; with the panel collapsed it goes on to the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingUp != null && !isSlidingUpPanelCollapsed) {
			slidingUp.collapsePanel();
			return true;
		}
		return false;
	}
	
    BroadcastReceiver musicPlayCastCT = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("expand slide")) {
				// The broadcast only opens the panel; an open panel is left as it is.
				if (isSlidingUpPanelCollapsed && slidingUp != null) {
					slidingUp.expandPanel();
				}
			}
		}
	};
	
}

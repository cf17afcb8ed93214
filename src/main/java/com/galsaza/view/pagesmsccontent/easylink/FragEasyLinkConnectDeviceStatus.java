/*
 * Waits for a newly linked device to appear in the UPnP device list and decides which wizard page
 * comes next. A timer checks every two seconds for a device with the stored UUID and the stored
 * IP, and issues a new search on each tick. When both the UUID and the IP match, it hands the
 * device to LinkDeviceAddActivity and shows the LINK_OK page. If no match is found within 40 s, it
 * shows LINK_RETRY instead. The page hides both navigation controls, so only the timer moves the
 * wizard on.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;

import java.util.Timer;
import java.util.TimerTask;

public class FragEasyLinkConnectDeviceStatus extends FragEasyLinkBackBase implements IInitView {
	private View cview = null;
	private ImageView vloading;
	private String devUUID;
	private String devIP;
	private Timer upnpTimer;
	
	/**
	 * Must be called before onCreate, because the first timer tick runs at once with no delay. A
	 * null IP never matches, so the page would always time out.
	 */
	public void setDevIP(String ip){
		devIP = ip;
	}
	
	/**
	 * Like setDevIP, this must be set before the fragment is created, since the UUID is read on
	 * every tick.
	 */
	public void setDevUUID(String uuid) {
		devUUID = uuid;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("toPosition", "----easy link check slave--online but need checking it");
		// Captured once, so the 40 s limit counts from fragment creation and not from each search.
		final long check_upnp_st = System.currentTimeMillis();
        upnpTimer = new Timer();
        // Poll every 2s until the device shows up with the expected IP; give up after 40s
        upnpTimer.scheduleAtFixedRate(
                new TimerTask() {
                	
                    @Override
                    public void run() {
                    	long check_upnp_et = System.currentTimeMillis();
                    	// The test is strictly greater than 40000 ms. With ticks at 0, 2 s, 4 s
                    	// and so on, the tick at about 42 s is normally the first one that gives
                    	// up.
                    	if (check_upnp_et - check_upnp_st > 40*1000) {
                            // Cancelled before navigating so that no later tick can request a
                            // second page change.
                            upnpTimer.cancel();
                            Log.v("toPosition", "----easy link check slave-- timeout to retry");
                            doLinkRetry();
                            
                            return;
                        } else {
                        	DeviceItem d = WAUpnpDeviceManager.me().getDeviceItemByuuid(devUUID);
                        	Log.v("toPosition", "----easy link check slave-- d===" + d);
                        	if (d != null) {
                        		// A device seen under this UUID but at another address is ignored,
                        		// and polling continues until its IP matches.
                        		if (d.IP.equals(devIP)) {
                        			// Stops the timer so the matched device is handled only once.
                        			upnpTimer.cancel();
                        			WAApplication.me.showProgDlg(getActivity(), false, null);
                        			WAApplication.me.toastMessage(getActivity(), true,
                        				getString(R.string.deviceaddflow_wpstips_003));
                        			handleDevice(d);
                        		}
                        	}
                        	
                        	// Results arrive asynchronously, so a device found by this search can
                        	// only be matched on a later tick.
                        	WAApplication.me.upnptempl.getControlPoint().search();
                        	
                        }
                    }
                }, 0, 2000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops polling when the fragment goes away. Timer.cancel has no effect on a timer that is
		// already cancelled.
		upnpTimer.cancel();
	}

	/**
	 * Stores the device on the activity before switching to LINK_OK, because the success page
	 * reads it back through getDeviceItem.
	 */
	private void handleDevice(DeviceItem devitem) {
		((LinkDeviceAddActivity)getActivity()).setDeviceItem(devitem);
		doLinkOk();
	}
	
	private void doLinkOk() {
		((LinkDeviceAddActivity)getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_OK);
	}
	
	private void doLinkRetry() {
		((LinkDeviceAddActivity)getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across view re-creation. It must be detached from its old
		// parent first, because a View with a parent cannot be added to another container.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_link_config_network, null);
		} else if (cview.getParent() != null) {
			((ViewGroup)cview.getParent()).removeView(cview);
		}
		
		initView();
		bindSlots();
		initUtils();
		
		return cview;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void initView() {
	    showNextView(cview, false);
		showPrevView(cview, false);
	}

	@Override
	public void bindSlots() {
		
	}
	

	@Override
	public void initUtils() {
		
	}
}

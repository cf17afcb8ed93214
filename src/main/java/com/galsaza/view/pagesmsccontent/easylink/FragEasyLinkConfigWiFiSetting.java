/*
 * Wizard page that waits for the phone to join the device's own Wi-Fi and then looks for that
 * device over UPnP. Each onResume checks the current network. On a match it builds a new global
 * deviceItem from the DHCP IP and the current SSID, stores that SSID in LinkDeviceAddActivity's
 * static fields and enables Next. Otherwise it offers a button to the system Wi-Fi settings. Next
 * starts SearchThread, which moves the wizard to LINK_SET_CONNECT_NETWORK on a match, or to
 * LINK_FAILED when time runs out.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.utils.WifiResultsUtil;

import java.util.List;

public class FragEasyLinkConfigWiFiSetting extends FragEasyLinkBackBase implements IInitView {

	private View cview=null;
	private Button vbtn_dev_wifi_setting = null;  
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same cached-view reuse as FragEasyLinkConfigRounter: the view is detached from its old
		// parent before it is returned.
		if(cview==null){
			cview=inflater.inflate(R.layout.frag_link_dev_wifi_setting, null);
		} else if (cview.getParent() != null) {
			((ViewGroup)(cview.getParent())).removeView(cview);
		}
		
		initView();
		bindSlots();
		initUtils();
		bindSlots4StepPrevNext(cview);
		return cview;
	}

	
	public void onResume()
	{
		super.onResume();
		
		// Rechecked on every resume, so coming back from the system Wi-Fi settings updates the
		// page.
		if(WifiResultsUtil.isWiimuWifi())
		{
			showNextView(cview, true);
			setNextTitle(cview, getString(R.string.global_next));
			vbtn_dev_wifi_setting.setVisibility(View.INVISIBLE);
			
			// The fresh global DeviceItem holds only the DHCP-derived IP and the current SSID;
			// SearchThread later replaces it with the discovered device.
			WAApplication.me.deviceItem = new DeviceItem();
			String strCurrWifiIP = WifiIPUtil.makeDHCPIP(getActivity());
			WAApplication.me.deviceItem.IP = strCurrWifiIP;
		
			String ssid = WAApplication.makeSSIDNoneQuoted(WifiResultsUtil.getCurrentWifiInfo().getSSID());
			WAApplication.me.deviceItem.ssidName = ssid;
			WAApplication.me.deviceItem.Name     = ssid;
			
			// SearchThread matches devices against STR_SSIDNAME.
			LinkDeviceAddActivity.STR_SSIDNAME = ssid; 
			LinkDeviceAddActivity.STR_NAME     = ssid;    
		}
		else
		{
			showNextView(cview, false);
			vbtn_dev_wifi_setting.setVisibility(View.VISIBLE);
		}
	}
	
	public void initView() {
		vbtn_dev_wifi_setting = (Button)cview.findViewById(R.id.btn_dev_wifi_setting);
		 
		setPrevTitle(cview, getString(R.string.global_prev));
		// Next stays hidden until onResume finds the expected network.
		showNextView(cview, false);
	}
	public void bindSlots() {
		vbtn_dev_wifi_setting.setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0) 
					{
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));						
					}
				}
		);
	}
	public void initUtils() {
		
	}
	
	@Override
	public void onClickPrev() 
	{
		super.onClickPrev();
		((LinkDeviceAddActivity) getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
	}
	
	@Override
	public void onClickNext() 
	{
		super.onClickNext();
		
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.wifi_switch_to_end));
		// The search runs on its own thread so its 2 s sleeps never block the UI thread.
		SearchThread st = new SearchThread();
		st.start();
	}
	
	

	
	/**
	 * Polls every 2 s. remainingMillis reaches zero on the 8th pass, so searches run at 0, 2 … 14 s and
	 * the failure page follows near 14 s; the thread ends near 16 s.
	 */
	class SearchThread extends Thread
	{
		boolean bOut = false;
		int remainingMillis = 15000;
		int TIME_STEP= 2000;
		
		@Override
		public void run()
		{
			super.run();
			
			while(bOut == false)
			{
				List<DeviceItem> deviceList = WAUpnpDeviceManager.me().getAllDevices();
				for(DeviceItem item: deviceList)
				{
					String ssid = WAApplication.makeSSIDNoneQuoted(item.ssidName); 
					if(ssid.equals(LinkDeviceAddActivity.STR_SSIDNAME))
					{
						WAApplication.me.deviceItem = item;
						// Looper.prepare gives this worker thread a message queue, which Android
						// needs before a Handler is made on it; Looper.loop then blocks here until
						// that looper quits.
						Looper.prepare();
						// Makes Prev on the network page return to LINK_DEVICES_SETTING instead of
						// closing the activity.
						LinkDeviceAddActivity.bConnectNetworkBack = true;
						((LinkDeviceAddActivity) getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
						Looper.loop();
						bOut = true; 
						break;
					}
					
				}
				
				try {
					remainingMillis -= TIME_STEP;
					// Not found in time: the wait ends on the failure page, as Prev does.
					if(remainingMillis <= 0) {
						bOut = true;
						WAApplication.me.showProgDlg(getActivity(), false, null);
						((LinkDeviceAddActivity) getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_FAILED);
					}
					
					Thread.sleep(TIME_STEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Shows the failure page of the link wizard. One button restarts the wizard at its first link
 * step, and the other jumps to the device settings step. It also records the SSID of the current
 * Wi-Fi connection when one is available.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.utils.WifiResultsUtil;

public class FragEasyLinkFailed extends FragEasyLinkBackBase implements IInitView {
	private View cview = null;
	private Button vbtnRetry = null;
	private Button vbtnConnect = null;
	private String curWifiSSID = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached view and detaches it from any previous parent before it is returned.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_link_failed, null);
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
	
	@Override
	public void initView() {
		// Reset first, so the value stays null when no Wi-Fi info is available instead of keeping
		// an earlier SSID.
		curWifiSSID = null;
		vbtnRetry = (Button)cview.findViewById(R.id.vbtn_retry);
		vbtnConnect = (Button)cview.findViewById(R.id.vbtn_connect);
		WifiInfo wi = WifiResultsUtil.getCurrentWifiInfo();
		if (wi != null) {
			curWifiSSID = wi.getSSID();
		}
	}

	@Override
	public void bindSlots() {
		// Retry sends the user back to the first link step and starts the flow again.
		vbtnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    	((LinkDeviceAddActivity)getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_STEP1);
			}
		});
		
		// Connect skips to the devices-setting page instead of restarting.
		vbtnConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    	((LinkDeviceAddActivity)getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
			}
		});
	}

	@Override
	public void initUtils() {
		
	}
}

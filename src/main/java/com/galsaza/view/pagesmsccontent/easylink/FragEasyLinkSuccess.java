/*
 * Success page of the link wizard. It reads the device that the activity stored when linking
 * matched. It labels the next button "next" when the device has no name of its own, meaning a
 * blank name or one equal to its SSID name, and "finish" when it has one. Pressing it sets a
 * static flag on LinkDeviceAddActivity and switches to the device home page.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.WifiResultsUtil;

public class FragEasyLinkSuccess extends FragEasyLinkBackBase implements IInitView {
	View cview;
	DeviceItem deviceItem;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_link_success, null);
		} else if (cview.getParent() != null) {
			((ViewGroup)cview.getParent()).removeView(cview);
		}
		
		initView();
		bindSlots();
		initUtils();
		bindSlots4StepPrevNext(cview);
		return cview;
	}
	
	@Override
	public void initView() {
	    // Default label, which is overwritten below once the device name has been checked.
	    setNextTitle(cview, getString(R.string.global_next));
		showPrevView(cview, false);
		
		DeviceItem devitem = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
		// Example: the name "Kitchen" with a different ssidName gives "finish", while a blank name
		// or one equal to ssidName gives "next".
		if ((devitem.Name.trim().length() == 0) || (devitem.Name.equals(devitem.ssidName))) {
			setNextTitle	(cview, getString(R.string.global_next));
			
		} else {
			setNextTitle	(cview, getString(R.string.global_finish));
		}
		
		// Only when Wi-Fi info is available, the trimmed name falls back to ssidName if it is
		// empty.
		WifiInfo wi = WifiResultsUtil.getCurrentWifiInfo();
		if (wi != null) {
			String devname = devitem.Name.trim();
			if (devname.length() == 0) {
				devname = devitem.ssidName;
			}
		}
	}

	@Override
	public void bindSlots() {
		
	}

	@Override
	public void initUtils() {
		
	}
	
	@Override
	public void onClickNext() {
	    super.onClickNext();
		DeviceItem devItem = ((LinkDeviceAddActivity)getActivity()).getDeviceItem();
		// The flag is static, so it is shared by every LinkDeviceAddActivity instance. It is set
		// before the page switch.
		LinkDeviceAddActivity.bDeviceHomeShowStartControl = true;
		((LinkDeviceAddActivity)getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_HOME);
	}
	
}

/*
 * Lets the user see and change the device's language with two radio buttons. onResume opens a
 * progress dialog, which a 15-second timer or the load result closes. loadDeviceProperty then gets
 * the device's properties, either built from the cached item for a slave reached over the device
 * AP or requested through DeviceSettingAction, and updateUI marks the matching button. A user tap
 * goes through selectLanguage with sendToDevice true, which sends the language code for
 * WAApplication.me.deviceItem. Next is hidden, and Prev returns to the device home page.
 */
package com.galsaza.view.pagesmsccontent.easylink.soundbox;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dosstingba.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.pagesmsccontent.easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FragDeviceLanguage extends FragEasyLinkBackBase implements IInitView {
	private View cview = null;

	private RadioGroup groupLan = null;
	private RadioButton radioCh = null;
	private RadioButton radioEn = null;

	/**
	 * Runnables posted here run on the looper of the thread that built the fragment; callback
	 * results are moved onto it before views are touched.
	 */
	Handler uihd = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_link_language, null);
		} else if (cview.getParent() != null) {
			((ViewGroup) cview.getParent()).removeView(cview);
		}

		initView();
		bindSlots();
		initUtils();

		bindSlots4StepPrevNext(cview);
		return cview;
	}

	@Override
	public void initView() {
		groupLan = (RadioGroup) cview.findViewById(R.id.vgroup_lan);
		radioCh = (RadioButton) cview.findViewById(R.id.vradio_ch);
		radioEn = (RadioButton) cview.findViewById(R.id.vradio_en);

		setPrevTitle(cview, getString(R.string.global_back));

		// Hides Next, so Prev is the only way off this page.
		showNextView(cview, false);
	}

	@Override
	public void bindSlots() {
		// selectLanguage only swaps icons and never checks a button, so marking the current
		// language in updateUI does not fire this listener.
		groupLan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tap by the user sends the choice to the device (sendToDevice true).
				if (checkedId == radioCh.getId()) {
					selectLanguage(checkedId, "zh_cn", true);
				} else if (checkedId == radioEn.getId()) {
					selectLanguage(checkedId, "en_us", true);
				}
			}
		});

	}

	@Override
	public void initUtils() 
	{
		

	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
		final Timer dlgtimer = new Timer();
		// Fallback close after 15000 ms in case the load never reports; cancel ends the timer's
		// thread after its single run.
		dlgtimer.schedule(new TimerTask() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				dlgtimer.cancel();
			}
		}, 15000);
		
		loadDeviceProperty();
		
	}
	
	private void loadDeviceProperty()
	{
		final DeviceItem devitem = WAApplication.me.deviceItem;
		if(devitem == null)
		{
			// With no device item, the dialog closes and both buttons keep the unselected state.
			WAApplication.me.showProgDlg(getActivity(), false, null);
		}
		else
		{
			// A slave reached through the device AP is described from the cached item
			if(devitem.pendSlave.equals("slave") && WAApplication.me.isWifiConnectAP)
			{
				// The property is filled from the cached item's fields instead of being requested
				// over the network.
				final DeviceProperty dp = new DeviceProperty();
				dp.DeviceName = devitem.Name;
				dp.ssid = devitem.ssidName;
				dp.uuid = devitem.uuid;
				dp.apcli0 = devitem.IP;
				
				WAApplication.me.showProgDlg(getActivity(), false, null);
				updateUI(dp);
				
				return;
			}
			
			DeviceSettingAction.requestDeviceProperty(devitem, new DeviceSettingAction.IDevicePropertyRequest() 
			{
				@Override
				public void onSuccess(String content, final DeviceProperty deviceProperty) 
				{
					// updateUI posts again to uihd, so the buttons are marked on a later message
					// than the one that closes the dialog.
					uihd.post(new Runnable() {
						@Override
						public void run() {
							WAApplication.me.showProgDlg(getActivity(), false, null);
							updateUI(deviceProperty);
						}
					});	
				}
				
				@Override
				public void onFailed(Throwable e) 
				{
					// On failure only the dialog is closed, and the buttons stay as they were.
					WAApplication.me.showProgDlg(getActivity(), false, null);
				}
			});
		}
	}
	
	private void updateUI(final DeviceProperty deviceProperty)
	{
		if(deviceProperty != null)
		{
			uihd.post(new Runnable() {
				@Override
				public void run() {
					if (deviceProperty.language != null) 
					{
						// Example: "en_us " becomes "EN_US " and then "EN_US" after trim, so
						// English is marked. Any other value marks neither button.
						String tmpLan = deviceProperty.language.toUpperCase();
						if (tmpLan.trim().equals("EN_US")) 
						{
							// With sendToDevice false only the icons change, so showing the device's
							// current state sends no command back to it.
							selectLanguage(radioEn.getId(), "en_us", false);
						} 
						else if (tmpLan.trim().equals("ZH_CN")) 
						{
							selectLanguage(radioCh.getId(), "zh_cn", false);
						}
					}
				}
			});	
		}		
	}
	
	private void selectLanguage(int checkedId, String strLan, boolean sendToDevice)
	{
		Drawable normalDrawable = WAApplication.me.getResources().getDrawable(R.drawable.global_nochoice);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size.
		normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
		Drawable selectDrawable = WAApplication.me.getResources().getDrawable(R.drawable.global_choice);
		selectDrawable.setBounds(0, 0, selectDrawable.getMinimumWidth(), selectDrawable.getMinimumHeight());

		// Both buttons are reset first, so exactly one shows the selected icon, or none if
		// checkedId matches neither.
		radioCh.setCompoundDrawables(null, null, normalDrawable, null);
		radioEn.setCompoundDrawables(null, null, normalDrawable, null);

		if (checkedId == radioCh.getId()) {
			radioCh.setCompoundDrawables(null, null, selectDrawable, null);
		} else if (checkedId == radioEn.getId()) {
			radioEn.setCompoundDrawables(null, null, selectDrawable, null);
		}
		
		if(sendToDevice)
		{
			// Without a device, the icons still change but nothing is sent.
			if(WAApplication.me.deviceItem == null) return;
			
			WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
			DeviceSettingAction.setDeviceLanguage(WAApplication.me.deviceItem, strLan);
			
			// The dialog closes after 5000 ms whatever the device does, since setDeviceLanguage
			// reports nothing back here.
			uihd.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					WAApplication.me.showProgDlg(getActivity(), false, null);
				}
			}, 5000);
		}
	}

	@Override
	public void onClickPrev() {
		// The one-argument call puts the home page onto the back stack.
		super.onClickPrev();
		((LinkDeviceAddActivity) getActivity())
				.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_HOME);
	}

}

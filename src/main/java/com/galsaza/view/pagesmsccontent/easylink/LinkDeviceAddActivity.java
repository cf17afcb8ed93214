/*
 * Hosts the device-link wizard. makeFragment maps each STEPLINK value to a page fragment, and
 * makeLinkWizardPageSwitch swaps that page into the vlink_add_frame container on the UI thread,
 * adding it to the back stack when asked. onCreate picks the first page from the intent extras,
 * and later pages call makeLinkWizardPage to move on. The back key is routed to the current page's
 * onClickPrev. The activity also keeps the password and DeviceItem chosen during the flow, and
 * setDeviceItem passes a non-null item on to the application-wide deviceItem that other pages
 * read.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.soundbox.FragDeviceInfo;
import com.galsaza.view.pagesmsccontent.easylink.soundbox.FragDeviceLanguage;
import com.galsaza.view.pagesmsccontent.easylink.soundbox.FragDevicePresetContents;
import com.galsaza.view.pagesmsccontent.easylink.soundbox.FragDeviceRename;
import com.galsaza.view.pagesmsccontent.easylink.soundbox.FragEasyLinkDeviceHome;

public class LinkDeviceAddActivity extends FragmentActivity {
	public static final String DEVICE_HOME = "HOME_DEVICE";
	public static final String CONNECT_ROUNTER = "CONNECT_ROUTER";
	public static String STR_SSIDNAME = "";
	public static String STR_NAME = "";
	/**
	 * Time in milliseconds of the last back press on the search page; it is reset to 0 when the
	 * app exits.
	 */
	long keybackMillis = 0;

	public static boolean bDeviceHomeShowStartControl = true;

	public static boolean bConnectNetworkBack = true;

	/**
	 * Wizard steps; makeFragment turns each one into a page, and LINK_STEP4 throws instead.
	 */
	public static enum STEPLINK {
		LINK_STEP1("input pwd"), LINK_STEP2("show wps"), LINK_STEP3(
				"link right now"), LINK_STEP4("link failed and retry"), LINK_OK(
				"link successful"), LINK_OK_THEN_DEVICES_STATUS(
				"link ok then access devices status"), LINK_RETRY("link retry"), LINK_FAILED(
				"link failed"), LINK_DEVICES_SEARCH(
				"device search for 2 seconds"), LINK_DEVICES_SETTING(
				"device setting"), LINK_SET_CONNECT_NETWORK(
				"setting connect network"), LINK_DEVICE_HOME("device home"), LINK_DEVICE_RENAME(
				"device rename"), LINK_DEVICE_LANGUAGE("device language"), LINK_DEVICE_CONTENTS(
				"device contents"), LINK_DEVICE_INFO("device information");
		
		private String desc ;
		private STEPLINK(String desc){this.desc = desc;}
	}

	private String pwd = "";
	private DeviceItem deviceItem;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_link_add);

		Intent in = getIntent();
		// The search and router pages open without a back-stack entry, while the device home page
		// uses the one-argument overload, which adds one.
		if (in != null && in.hasExtra("LinkLoader")) {
			makeLinkWizardPage(STEPLINK.LINK_DEVICES_SEARCH, false);
		} else if (in.hasExtra(DEVICE_HOME)) {
			makeLinkWizardPage(STEPLINK.LINK_DEVICE_HOME);
		} else if (in.hasExtra(CONNECT_ROUNTER)) {
			makeLinkWizardPage(STEPLINK.LINK_SET_CONNECT_NETWORK, false);
		} else {

			makeLinkWizardPage(STEPLINK.LINK_STEP1, false);
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts one entry into outState before the super call, so the saved bundle always holds at
        // least this key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the back stack has entries, any FragEasyLinkBackBase page except the search page
		// handles back through its own onClickPrev, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				Fragment vfrag = this.getSupportFragmentManager()
						.findFragmentById(R.id.vlink_add_frame);

				if (vfrag instanceof FragEasyLinkBackBase
						&& !(vfrag instanceof FragEasyLinkSearchDevices)) {
					((FragEasyLinkBackBase) vfrag).onClickPrev();
					return true;
				}
			}

			Fragment vfrag = this.getSupportFragmentManager()
					.findFragmentById(R.id.vlink_add_frame);

			// The password page runs its onClickPrev but still falls through to return false.
			if (vfrag instanceof FragEasyLinkPwd) {
				((FragEasyLinkPwd) vfrag).onClickPrev();
			} else if (vfrag instanceof FragEasyLinkSearchDevices
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				long millis = System.currentTimeMillis();

				// A second back press within two seconds exits the app
				if (millis - keybackMillis <= 2000) {
					// Worked example: presses at 10000 and 11500 ms differ by 1500, which is at
					// most 2000, so the app exits. Presses at 10000 and 13000 differ by 3000, so
					// the later time is stored and the toast shows again.
					keybackMillis = 0;
					WAApplication.me.destroyAllBack();
					WAApplication.me.exitApp();
					return true;
				} else {
					keybackMillis = millis;
					WAApplication.me.toastMessage(this, true,
							getString(R.string.app_exit_twice_clicked));
					return true;
				}
			}
			// Back on any other page is reported as not handled, and super is not called.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * This overload always adds the new page to the back stack.
	 */
	public void makeLinkWizardPage(STEPLINK stepLink) {
		final Fragment virtualFrag = makeFragment(stepLink);
		makeLinkWizardPageSwitch(virtualFrag, true);
	}

	public void makeLinkWizardPage(STEPLINK stepLink, final boolean needBack) {
		final Fragment virtualFrag = makeFragment(stepLink);
		makeLinkWizardPageSwitch(virtualFrag, needBack);
	}

	public void makeLinkWizardPageSwitch(final Fragment frag,
			final boolean needBack) {
		// Posting to the UI thread lets network callbacks on worker threads switch pages.
		// commitAllowingStateLoss avoids the exception a commit throws after the state has been
		// saved.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.vlink_add_frame, frag);
				if (needBack) {
					ft.addToBackStack(null);
				}
				ft.commitAllowingStateLoss();
			}
		});
	}

	private Fragment makeFragment(STEPLINK stepLink) {
		FragEasyLinkBackBase base = null;
		switch (stepLink) {
		case LINK_STEP1:
			// Starting again at step 1 clears the password. setDeviceItem(null) clears only the
			// local item, because the shared WAApplication item is replaced only for non-null
			// values.
			setNextPassword("");
			setDeviceItem(null);
			base = new FragEasyLinkPwd();
			break;
		case LINK_STEP2:
			base = new FragEasyLinkWPS();
			break;
		case LINK_STEP3:
			base = new FragEasyLinkConfigNetwork();
			break;
		case LINK_STEP4:
			throw new IllegalArgumentException("not implements null");
		case LINK_OK:
			base = new FragEasyLinkSuccess();
			break;
		case LINK_OK_THEN_DEVICES_STATUS:
			base = new FragEasyLinkConnectDeviceStatus();
			break;
		case LINK_FAILED:
			base = new FragEasyLinkFailed();
			break;
		case LINK_RETRY:
			base = new FragEasyLinkRetry();
			break;
		case LINK_DEVICES_SEARCH:
			base = new FragEasyLinkSearchDevices();
			break;
		case LINK_DEVICES_SETTING:
			base = new FragEasyLinkConfigWiFiSetting();
			break;
		case LINK_SET_CONNECT_NETWORK:
			base = new FragEasyLinkConfigRounter();
			break;
		case LINK_DEVICE_HOME:
			base = new FragEasyLinkDeviceHome();
			break;
		case LINK_DEVICE_RENAME:
			base = new FragDeviceRename();
			break;
		case LINK_DEVICE_LANGUAGE:
			base = new FragDeviceLanguage();
			break;
		case LINK_DEVICE_CONTENTS:
			base = new FragDevicePresetContents();
			break;
		case LINK_DEVICE_INFO:
			base = new FragDeviceInfo();
			break;
		}

		return base;
	};

	public void makeFinish() {
		// CLEAR_TOP returns to an existing MusicContentPagersActivity by finishing the activities
		// above it in the task. This activity does not call finish itself.
		Intent in = new Intent(this, MusicContentPagersActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		this.overridePendingTransition(0, R.anim.push_right_out);
	}

	public String getNextPassord() {
		return pwd;
	}

	public void setNextPassword(String pwd) {
		this.pwd = pwd;
	}

	public void setDeviceItem(DeviceItem deviceItem) {
		this.deviceItem = deviceItem;
		// The shared item receives the result of cloneVal(), so later edits to the local field are
		// not made through the same reference.
		if(deviceItem != null) WAApplication.me.deviceItem = deviceItem.cloneVal();
	}

	public DeviceItem getDeviceItem() {
		return deviceItem;
	}

}

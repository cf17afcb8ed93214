/*
 * Asks for the router password for the Wi-Fi network the phone is currently on. The field is
 * prefilled with the password saved earlier for that SSID, and a toggle switches between masked
 * and plain text. Next saves the password under the SSID, passes it to the activity and moves to
 * LINK_STEP2. Back either finishes the activity or returns to the device search page, depending on
 * whether any devices are already known.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.InputerChecker;
import com.galsaza.utils.WifiResultsUtil;

public class FragEasyLinkPwd extends FragEasyLinkBackBase implements IInitView {
	private View cview = null;
	private EditText mEditPwd = null;
	private TextView mTxtHintRouter = null;
	private ToggleButton mPwdShower = null; 
	private String curWifiSSID = null;
	private LocalWifiPwd localWifiPwd;
	private TextView vRounterHint = null;
	private TextView vWarningHint = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView, so initView can already read stored
        // passwords.
        localWifiPwd = new LocalWifiPwd(getActivity());
    }
    
    @Override
    public void onDestroy() {
    	// Dropping cview here means a later onCreateView inflates a fresh layout instead of
    	// reusing the cached one.
    	cview = null;
    	mEditPwd = null;
    	mTxtHintRouter = null;
    	mPwdShower = null; 
    	curWifiSSID = null;
    	localWifiPwd = null;
    	vRounterHint = null;
    	vWarningHint = null;
    	super.onDestroy();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_link_input_pwd, null);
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
		mPwdShower = (ToggleButton)cview.findViewById(R.id.pwd_shower);
		mEditPwd = (EditText)cview.findViewById(R.id.edit_router_pwd);
		mTxtHintRouter = (TextView)cview.findViewById(R.id.txt_hint_curr_router);
		vRounterHint = (TextView)cview.findViewById(R.id.txt_router_pwd);
	    vWarningHint = (TextView)cview.findViewById(R.id.vwarningHint);
	    
	    setPrevTitle(cview, getString(R.string.global_back));
	    setNextTitle(cview, getString(R.string.global_next));
	    
	    mEditPwd.requestFocus();
	    // Stays null when there is no WifiInfo. In that case nothing is prefilled and onClickNext
	    // does nothing.
	    curWifiSSID = null;
		WifiInfo wi = WifiResultsUtil.getCurrentWifiInfo();
		if ( wi != null) {
			curWifiSSID = wi.getSSID();
		}
		
		if (curWifiSSID != null) {
			// The key is the raw getSSID value. writePwd in onClickNext uses the same value, so a
			// saved password is found again for the same network.
			String pwd = localWifiPwd.readPwd(curWifiSSID);
			mEditPwd.setText(pwd);
			// The unquoted SSID is used only for the hint text, never as a storage key.
			String tmpWIFISSID = WAApplication.makeSSIDNoneQuoted(curWifiSSID);
			mTxtHintRouter.setText(getString(R.string.dev_curr_hint_router) + "  " + tmpWIFISSID);
		}
	}

	@Override
	public void bindSlots() {
		mPwdShower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Checked shows the password as plain text and unchecked masks it. Both keep
					// TYPE_CLASS_TEXT, because a variation flag only applies together with its
					// class.
					mEditPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				} else {
					mEditPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
				mEditPwd.requestFocus();
				// Puts the cursor after the last character, so typing continues at the end after
				// the input type changes.
				mEditPwd.setSelection(mEditPwd.getText().toString().length());
			}
			
		});
	}

	@Override
	public void initUtils() {
		vRounterHint.setTextColor(Color.WHITE);
		vWarningHint.setTextColor(Color.YELLOW);
	}
	
	@Override
	public void onClickPrev() {
		super.onClickPrev();
		// If the device manager already lists devices, Back closes the whole add-device activity.
		// Otherwise it returns to the search page.
		if (WAUpnpDeviceManager.me().hasDevices()) {
			WAActivityManager.me().finishActivity(getActivity());
		} else {
			((LinkDeviceAddActivity) getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
		}
	}
	
	@Override
	public void onClickNext() {
		super.onClickNext();
	    String password = mEditPwd.getText().toString();
	    
	    if ( !InputerChecker.isValidUserPwd(password)) {
	    }
	    
	    // The password is only saved and forwarded when the SSID is known. It is saved before
	    // navigating, so the next visit prefills it, even when it is empty.
	    if (curWifiSSID != null) {
	    	localWifiPwd.writePwd(curWifiSSID, password);
	    	((LinkDeviceAddActivity)getActivity()).setNextPassword(password);
	    	((LinkDeviceAddActivity)getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_STEP2);
	    }
	}
}

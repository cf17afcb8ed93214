/*
 * Runs the network-configuration step of the device-adding wizard: it starts an easy-link
 * broadcast with the password from the host activity, shows sending progress on a seek bar, and
 * moves the wizard on when a device answers or the send times out. The bBackground flag is set on
 * pause and kept across instance saves. It decides whether a timeout switches pages at once, or
 * whether onResume does it later by checking that progress reached 100. The receiver is created in
 * onCreate, started in onActivityCreated and released in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.EasylinkBroadcastReceiver;
import com.bravevan.library.smartlinkver2.IEasylinkSearchExecutor;
import com.bravevan.library.smartlinkver2.OnLinkingListener;
import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import com.galsaza.view.pagesmsccontent.easylink.soundbox.SnailSeekBar;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.EASYLINKHeader;

/**
 * 配置网络界面
 */
public class FragEasyLinkConfigNetwork extends FragEasyLinkBackBase implements IInitView {
	//最大2分钟
	private static final int MAX_DURATION = 2 * 60000;
	/**
	 * Inflated once and reused when the fragment's view is recreated.
	 */
	private View cview = null;
	private TextView mTxtHintStatus = null, mTxtHintRefresh = null;
	SnailSeekBar vseekbar = null;
	Handler uihd = new Handler();
	private boolean bBackground = false;
	EasylinkBroadcastReceiver easylinkCast = new EasylinkBroadcastReceiver();
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			bBackground = savedInstanceState.getBoolean("Progress");
		}
		
		easylinkCast.onCreate(getActivity().getApplication());
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		if(outState != null)
		{
			outState.putBoolean("Progress", bBackground);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// A reused view may still be attached to its former container, so it is detached first,
		// because adding a view that already has a parent throws.
		if(null == cview)
			cview = inflater.inflate(R.layout.frag_link_config, null);
		else if (cview.getParent() != null)
			((ViewGroup)cview.getParent()).removeView(cview);
		
		initView();
		bindSlots();
		initUtils();
		
		return cview;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		startLink();
	}
	
	@Override
	public void initView() 
	{
		mTxtHintStatus = (TextView)cview.findViewById(R.id.txt_config_net);
		mTxtHintRefresh = (TextView)cview.findViewById(R.id.txt_wait);
		vseekbar = (SnailSeekBar)cview.findViewById(R.id.vseekbar);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if ( bBackground )
		{
			bBackground = false;
			
			// A send that finished while paused caused no page switch, since doLinkTimeout skips
			// it in the background, so the retry page is shown now.
			if (vseekbar.getProgress() >= 100)
				((LinkDeviceAddActivity)getActivity()).makeLinkWizardPage(STEPLINK.LINK_RETRY);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		bBackground = true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (easylinkCast != null) {
			easylinkCast.onDestroy(getActivity().getApplication());
		}
	}
	
	@Override
	public void bindSlots() 
	{
	}

	@Override
	public void initUtils() 
	{
		mTxtHintStatus.setTextColor(Color.WHITE);
		mTxtHintRefresh.setTextColor(Color.WHITE);
	}

	@Override
	public void onClickPrev() {
		super.onClickPrev();
		// 跳转到选择易联模式的页面
		if (easylinkCast != null) {
			easylinkCast.onStopEasylink();
		}
		((LinkDeviceAddActivity) getActivity()).makeLinkWizardPage(STEPLINK.LINK_STEP1);
	}

	@Override
	public void onClickNext() {
		super.onClickNext();
	}
	
	private void startLink()
	{
		String password = ((LinkDeviceAddActivity)getActivity()).getNextPassord();
		
		// The executor asks the UPnP control point to search with an EASYLINKHeader, and does
		// nothing while the application has no UPnP service.
		easylinkCast.setEasylinkSearchExecutor(new IEasylinkSearchExecutor() {
			
			@Override
			public void executeEasylinkSearch() {
				AndroidUpnpService upnpservice = WAApplication.me.upnpservice;
				if(null != upnpservice)
				{
					upnpservice.getControlPoint().search(new EASYLINKHeader());
				}
			}
		});
		
		easylinkCast.onStartEasylink(getActivity(), password, 40, new OnLinkingListener() {
			
			@Override
			public void onTimeout() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				WAApplication.me.toastMessage(getActivity(), true, getString(R.string.deviceaddflow_wpstips_002));
				doLinkTimeout();
			}
			
			@Override
			public void onStop() {
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSending(final int currentDuration, final int maxDuration) {
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						// Converts to a percentage and truncates: 15 of 40 gives 37.5, shown as
						// 37.
						float val = (currentDuration * 100.0f )/(maxDuration * 1.0f);
						int prog = (int) val;
						vseekbar.setProgress(prog);
					}
				});
			}
			
			@Override
			public void onSendFailure(Exception e) {
			}
			
			@Override
			public void onLinkCompleted(String IP, String uuid) {
				// If building the status page or switching to it throws, the user sees an error
				// toast and the wizard activity is finished.
				try {
					FragEasyLinkConnectDeviceStatus fragCheckStatus = new FragEasyLinkConnectDeviceStatus();
					fragCheckStatus.setDevIP(IP);
					fragCheckStatus.setDevUUID(uuid);
					((LinkDeviceAddActivity)getActivity()).makeLinkWizardPageSwitch(fragCheckStatus, true);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					
					WAApplication.me.toastMessage(getActivity(), true, getString(R.string.deviceaddflow_wpstips_003));

					((LinkDeviceAddActivity)getActivity()).makeFinish();
				}
			}
		});
	}
	
	/**
	 * While paused the page is left alone, and onResume later shows the retry page once it sees
	 * progress at 100.
	 */
	private void doLinkTimeout() {
		/**运行在这个页面就出错的界面*/
		if( !bBackground )
		{
			((LinkDeviceAddActivity) getActivity()).makeLinkWizardPage(STEPLINK.LINK_RETRY);
		}
	}
}

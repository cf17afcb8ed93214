/*
 * Wizard page that lists the Wi-Fi networks a device has scanned and sets the device to join the
 * one the user picks. loadAplist asks the device for its current ESSID and its scan list, then
 * filters and sorts them into the ListView. A click runs connectAp, which may ask for a password
 * and remember it, then sends the join command. Two seconds later it either starts polling for the
 * device or moves the phone to the chosen network. The Wi-Fi switch results arrive through
 * connectSpeakerHandler or connectSelfHandler, and ConntectAPTimer polls the UPnP master list.
 * Every step reads or replaces the shared WAApplication.me.deviceItem.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dosstingba.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.dlg.DlgUpnpPwd;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkConfigRounter extends FragEasyLinkBackBase implements IInitView{
	private View cview=null;
	ListView vlist;
	ApScanAdapter adapter;
	DeviceProperty deviceProperty;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the delayed 2 s check and
	 * connectSelf run through it, and onResume and the Wi-Fi switch paths clear everything queued
	 * on it.
	 */
	Handler uihd=new Handler();
	/**
	 * Per-SSID password store: connectAp fills the dialog from it and writes back each accepted
	 * password.
	 */
	LocalWifiPwd pwdProxy;
	WifiConnector wifiConnector;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is cached across onCreateView calls; a reused view is first removed
		// from its old parent because a View can have only one parent.
		if(cview==null){
			cview=inflater.inflate(R.layout.frag_link_connect_network, null);
		} else if (cview.getParent() != null) {
			((ViewGroup)(cview.getParent())).removeView(cview);
		}

		// initView must run before bindSlots, which uses the vlist it looks up.
		initView();
		bindSlots();
		initUtils();
		bindSlots4StepPrevNext(cview);
		return cview;
	}
	public void initView() {
		vlist	= (ListView)cview.findViewById(R.id.vlist);
		setPrevTitle(cview, getString(R.string.global_prev));
		setNextTitle(cview, getString(R.string.global_next));
	}
	public void bindSlots() {
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) 
			{
				// The position indexes the adapter's dataset, which is the filtered and sorted
				// array set in loadAplist, so it matches the row shown.
				ApScanAdapter adapter = (ApScanAdapter)vlist.getAdapter();
				ApScanItem item = adapter.getDataset().get(arg2);
				connectAp(item, getActivity());
			}
		});		
	}
	public void initUtils() {
		pwdProxy   = new LocalWifiPwd(getActivity());
		wifiConnector = new WifiConnector(getActivity());
		SysVolumeHelper.setVolumeStreamTypeInActivity(getActivity());
	}
	
	/*
	 * 加密的AP先弹出密码输入框，再发送设置命令；未加密的AP直接发送设置命令
	 */
	private void connectAp(final ApScanItem apitem, final Activity act)
	{
        // Any Encry other than exactly "NONE" counts as encrypted, including the empty value given
        // to the placeholder row in loadAplist, so that row asks for a password.
        boolean isNeedAppwd = apitem.Encry.equals("NONE") ? false : true;	
        DeviceItem deviceItem = WAApplication.me.deviceItem;
        String tmp1 = "开始设置网络"+deviceItem.Name;
        if(isNeedAppwd)
        {
			// The converted SSID is both the key for the stored password and the name shown in the
			// dialog title.
			final String apitemSSID = ByteIntConverter.convertHex2GBK(apitem.SSID);
			String oriPass = pwdProxy.readPwd(apitemSSID);
			if(oriPass==null){
				oriPass="";
			}
			final DlgUpnpPwd dlgUpnpPwd = new DlgUpnpPwd(getActivity(), oriPass, deviceItem.Name);
			dlgUpnpPwd.setTitle(getString(R.string.connectap)+":\n\n" + getString(R.string.wifi_link_appwd_inputer) +apitemSSID + getString(R.string.wifi_link_appwd_inputer_end));
			dlgUpnpPwd.setPasswordCallback(new DlgUpnpPwd.IPasswordCallback() {
				
				@Override
				public void doAlertDismiss() {
					dlgUpnpPwd.dismiss();					
				}
				
				@Override
				public void doAlertConfirm(boolean isChecked, String pwd) 
				{

					// A password containing a space or shorter than 4 characters brings a toast
					// and is neither saved nor sent: "abc" is refused, "abcd" goes through. The
					// dialog closes in both cases, so a retry needs a new click.
					if(pwd.contains(" ") || pwd.length() < 4)
					{
						WAApplication.me.toastMessage(act,true,getString(R.string.ap_pwd_error));
					}
					else{
						//记忆设置密码
						pwdProxy.writePwd(apitemSSID, pwd);			
						// Resolves to the (ApScanItem, String) overload, which sends the command.
						connectAp(apitem,pwd);
					}
					dlgUpnpPwd.dismiss();
				}
			});
			dlgUpnpPwd.show();
        }
        else
        {
        	connectAp(apitem,"");
        }
	}
	
    
	private void connectAp(final ApScanItem apitem, final String pwd)
	{
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.ap_config_going));
		
		// The request goes to the device's IP with a null callback, so its reply is not examined;
		// the phone's Wi-Fi state 2 s later decides the next step.
		ApcliConfigAction.connectAp(WAApplication.me.deviceItem.IP, apitem, pwd, null);
		for(int i=0;i<1;i++){
				uihd.postDelayed(new Runnable() 
				{
					public void run()
					{
						// The fragment may be detached when the delay fires; getActivity() is then
						// null and the check is dropped.
						if(getActivity()==null){
							return;
						}
						String apitemSSID = ByteIntConverter.convertHex2GBK(apitem.SSID);
						// If the phone is already on the target network, polling for the device
						// starts at once with a limit of 5 ticks.
						if(WifiConnector.isConnected2SSID(getActivity().getApplication(), apitemSSID))
						{
							WAApplication.me.toastMessage(getActivity(), true, getString(R.string.ap_config_ok));
							new ConntectAPTimer(5).timeCountdown();
						}
						else
						{
							// Otherwise the phone itself is switched to the chosen network with
							// WifiConnector's password dialog off, and the outcome goes to
							// connectSpeakerHandler.
							WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.wifi_switch_to_start)+"\n"+apitemSSID+getString(R.string.wifi_switch_to_end));
							wifiConnector.setNeedPwdDlg(false);
							wifiConnector.setConfigResultHandle(connectSpeakerHandler);
							// A temporary DeviceItem carries the target SSID as both ssidName and
							// Name for setWifi; the global deviceItem is left as it is.
							DeviceItem item = new DeviceItem();
							item.ssidName = apitemSSID;item.Name=apitemSSID;
							wifiConnector.setWifi(item);
							uihd.removeCallbacksAndMessages(null);
							uihd.removeCallbacks(progTask);
						}
					}
					
				}, 2000);
		}
		
	}
	
	Runnable progTask = new Runnable() {		
		@Override
		public void run() {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			
		}
	};
	
	
	/**
	 * Handles the phone's move to the target network: success starts the device poll, and
	 * disconnect or rejection falls back to rejoining the device's own network.
	 */
	private WifiConnector.IConfigResultHandle connectSpeakerHandler = new WifiConnector.IConfigResultHandle()
	{
		@Override
		public void disconnected(DeviceItem apitem) 
		{
			connectSelf();
		}
		
		@Override
		public void connected(DeviceItem apitem) 
		{
			//检测别名是否被检测到
			
			WAApplication.me.showProgDlg(getActivity(), true, getActivity().getString(R.string.pleasewait) + "::" + "别名检查中...");
			new ConntectAPTimer(5).timeCountdown();
		}
		
		@Override
		public void connectRejected(DeviceItem apitem) 
		{
			connectSelf();
		}
	};
	
	/**
	 * Handles the return to the device's network: success reloads the scan list so the user can
	 * pick again, and failure closes the activity.
	 */
	private WifiConnector.IConfigResultHandle connectSelfHandler = new WifiConnector.IConfigResultHandle()
	{
		@Override
		public void disconnected(DeviceItem apitem) 
		{
			onFinish();
		}
		
		@Override
		public void connected(DeviceItem apitem) 
		{
			loadAplist();
		}
		
		@Override
		public void connectRejected(DeviceItem apitem) 
		{
			onFinish();
		}
	};
	
	
	private void connectSelf()
	{
		// Switches the phone back to the network of the global deviceItem, this time with
		// WifiConnector's password dialog on, and posts the work through uihd whatever thread
		// delivered the callback.
		uihd.post(new Runnable() 
		{
			public void run()
			{
				DeviceItem deviceItem = WAApplication.me.deviceItem;
				WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.wifi_switch_to_start)+"\n"+deviceItem.Name+getString(R.string.wifi_switch_to_end));
				wifiConnector.setNeedPwdDlg(true);
				wifiConnector.setConfigResultHandle(connectSelfHandler);
				wifiConnector.setWifi(deviceItem);
				uihd.removeCallbacksAndMessages(null);
				
				uihd.removeCallbacks(progTask);
			}
		});
	}
	private void onFinish()
	{
		// The timer and connector callbacks can fire after the fragment is detached, when there is
		// no activity to finish.
		if(getActivity()!=null){
			getActivity().finish();
		}
	}
	private void loadAplist()
	{
		WAApplication.me.showProgDlg(this.getActivity(), true, getString(R.string.pleasewait));
		// With no device to query, the progress dialog just shown is hidden again and the list
		// stays unchanged.
		if(WAApplication.me.deviceItem==null){
			WAApplication.me.showProgDlg(this.getActivity(), false, null);
			return;
		}
		DeviceSettingAction.requestDeviceProperty(WAApplication.me.deviceItem, new  DeviceSettingAction.IDevicePropertyRequest() {
			public void onSuccess(final String content, DeviceProperty deviceProperty) {
				System.out.println("deviceProperty:"+deviceProperty);
				String essid = deviceProperty.essid;
				ByteIntConverter.convertHex2GBK(essid);
				
				// The device's current ESSID marks its row through setapEssid and decides whether
				// a placeholder row is added.
				final String _essid=essid;
				DeviceSettingAction.requestDeviceAplist(WAApplication.me.deviceItem, new DeviceSettingAction.IDeviceAplistRequest() {					
					@Override
					public void onSuccess(String content, List<ApScanItem> aplist) {
						adapter = new ApScanAdapter(getActivity());
						
						System.out.println("aplist:"+content);
						
						//扫描结果中没有设备当前连接的SSID时，补上一项
						boolean has=false;
						// Matched with equals on the raw SSID field; a null or empty essid never
						// matches and never adds a placeholder.
						for(int i=0;i<aplist.size();i++){
							if(_essid!=null&&_essid.length()>0){
								if(_essid.equals(aplist.get(i).SSID)){
									has=true;
									break;
								}
							}
						}
						if(!has&&_essid!=null&&_essid.length()>0){
							ApScanItem item = new ApScanItem();
							// The placeholder has a fixed BSSID and RSSI 100, so the sort puts it
							// ahead of every weaker entry.
							item.SSID = _essid; item.BSSID="00:00:00:00:00:01";item.RSSI=100;item.Channel=1;
							item.Auth="OPEN";item.Encry="";
							aplist.add(item);
						}
						
						List<ApScanItem> apitems = new ArrayList<ApScanItem>();
						for(int i=0;i<aplist.size();i++){
							ApScanItem item = aplist.get(i);
							// Drops entries with an empty SSID, an SSID containing ':', a BSSID
							// with the fixed prefix, or an SSID that starts with allcast_ or
							// linkplay_ after lower-casing and trimming.
							if( item.SSID.equals("") || item.SSID.contains(":") ||
								item.BSSID.startsWith("00:22:6c") ||
								item.SSID.toLowerCase().trim().startsWith("allcast_") ||
								item.SSID.toLowerCase().trim().startsWith("linkplay_") )
							{
								continue;
							}
							else{
								apitems.add(item);
							}
						}
						ApScanItem[] scanitems = apitems.toArray(new ApScanItem[0]);
						
						//强度信号排序
						for(int i=0;i<scanitems.length;i++){
							// For each i, swapping with every later j that beats it leaves the
							// best remaining entry at i: RSSI descending, ties by SSID in
							// descending String order. Example: [b 80, a 80, c 90] becomes [c 90,
							// a 80, b 80] at i=0, then [c 90, b 80, a 80] at i=1.
							for(int j=i;j<=scanitems.length-1;j++){
								ApScanItem tmp;
								if(scanitems[i].RSSI<scanitems[j].RSSI){
									tmp = scanitems[i];
									scanitems[i] = scanitems[j];
									scanitems[j] = tmp;
								}
								else if(scanitems[i].RSSI==scanitems[j].RSSI)
								{
									if(scanitems[i].SSID.compareTo(scanitems[j].SSID)<0){
										tmp = scanitems[j];
										scanitems[j] = scanitems[i];
										scanitems[i] = tmp;
									}
								}
							}
						}
						
						adapter.setDataset(Arrays.asList(scanitems));
						adapter.setapEssid(_essid);
						((Activity) vlist.getContext()).runOnUiThread(new Runnable(){
						    public void run() {
						    	// Attaching the adapter goes through runOnUiThread of the list's
						    	// activity, so the ListView is only touched on the UI thread.
						    	vlist.setAdapter(adapter);
						    }
						});

						WAApplication.me.showProgDlg(getActivity(), false, null);
					}
					
					@Override
					public void onFailed(Throwable error) {
						// If either request fails, progress is hidden and the list keeps its
						// previous adapter.
						WAApplication.me.showProgDlg(getActivity(), false, null);
					}
				});				
			}
			
			@Override
			public void onFailed(Throwable error) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Delayed checks left over from an earlier connectAp are dropped before the list reloads,
		// so none runs against the new page state.
		uihd.removeCallbacksAndMessages(null);
		uihd.removeCallbacks(progTask);
		loadAplist();
		
	}

	@Override
	public void onClickPrev() {
		super.onClickPrev();

		// SearchThread on the Wi-Fi setting page sets this flag when it finds the device; Prev
		// then returns to LINK_DEVICES_SETTING, otherwise it closes the whole activity.
		if(LinkDeviceAddActivity.bConnectNetworkBack)
		{
			((LinkDeviceAddActivity) getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
		} else {
			WAActivityManager.me().finishActivity(this.getActivity());
		}
		
		
	}
	@Override
	public void onClickNext() {
		super.onClickNext();
		
		// Next skips choosing a network and polls with a limit of 3: checks at 0 and 3 s, and at 6
		// s the activity finishes.
		new ConntectAPTimer(3).timeCountdown();
		
	}
	
	
	private final class ConntectAPTimer extends Timer{
		// 设置最大计数器
		private int MAX_COUNT = 5;
		// 计数器
		AtomicInteger timeCount = new AtomicInteger(0);
		
		public ConntectAPTimer(int maxCount){
			MAX_COUNT = maxCount;
		}
		
		public void timeCountdown(){
			//每隔3秒执行一次
			this.scheduleAtFixedRate(new TimerTask(){
				@Override
				public void run() {	
					// Runs on the Timer's own thread. Tick n searches only while n < MAX_COUNT, so
					// with 5 it searches at 0, 3, 6 and 9 s and gives up on tick 5 at 12 s.
					int c = timeCount.addAndGet(1);
					//达到最大次数后取消定时查找
					if(c < MAX_COUNT){
						WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
						boolean hasOnline = false;
						DeviceItem curitem =WAApplication.me.deviceItem;
						List<DeviceItem> masters = WAUpnpDeviceManager.me().getUpnpDeviceMasterList();
						for(final DeviceItem d : masters){
							if(d == null)
								continue;
							final String ssidName = WAApplication.makeSSIDNoneQuoted(d.ssidName);
							final String curName  = WAApplication.makeSSIDNoneQuoted(curitem.ssidName);
							if(ssidName.equals(curName)){
								hasOnline = true;
								// The matched master replaces the global deviceItem, so the Name
								// check below reads the device just found.
								WAApplication.me.deviceItem = d;
								break;
							}							
						}	
						
						if(hasOnline){
							// cancel() stops this task and ConntectAPTimer.this.cancel() ends the
							// timer, so no later tick runs.
							cancel();
							ConntectAPTimer.this.cancel();
							WAApplication.me.showProgDlg(getActivity(), false, null);
							DeviceItem d = WAApplication.me.deviceItem;
					        // A device whose Name equals its SSID or is blank is sent to
					        // AliasSettingActivity and the wizard closes; this cast needs the host
					        // to be LinkDeviceAddActivity.
					        if( d!= null && (d.ssidName.equals(d.Name) || d.Name.trim().length() == 0))
					        {
					        	startActivity(new Intent((LinkDeviceAddActivity)getActivity(), AliasSettingActivity.class));
					        	((LinkDeviceAddActivity)getActivity()).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
					        	((LinkDeviceAddActivity)getActivity()).finish();
					        }					        
					        else 
					        {
					        	onFinish();
					        }
						
						}
					}
					else{
						cancel();
						ConntectAPTimer.this.cancel();
						WAApplication.me.showProgDlg(getActivity(), false, null);
						onFinish();
					}
						
				}
			},
			0,
			3000);
		}
	}
}

/*
 * Activity that reacts to device-loss and Wi-Fi broadcasts and turns volume changes into speaker
 * volume commands. A receiver, registered in onResume and unregistered in onStop, maps three
 * custom action strings to empty hooks that subclasses override. onCreate builds a
 * VolumeController whose up and down callbacks send the new volume to the current device over DLNA
 * and cache it locally. On the device page, a master also steps each of its slaves, and a slave
 * may be set through its master. Subclasses feed key events in through adjustDeviceVolume(keyCode,
 * event).
 */
package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dosstingba.R;
import com.views.view.progress.VolumeController;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;

import java.util.List;

public class DeviceLoserFragmentActivity extends RUDY_IndicatorFragmentActivity
{
	
	/**
	 * The receiver matches these action strings with equals, so senders must use them exactly,
	 * including the double space in the connected action.
	 */
	public static final String Action_Device_Losed="device losed";
	public static final String Action_WIFI_Disconnected="wifi disconnected";
	public static final String Action_WIFI_Connected="wifi  connected";
	
	
	
	BroadcastReceiver deviceLoserCast=new BroadcastReceiver(){

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action=intent.getAction();
			if(action.equals(Action_Device_Losed)){
				notifyDeviceLosed();
			}else if(action.equals(Action_WIFI_Disconnected)){
				notifyWIFIDisconnected();
			}else if(action.equals(Action_WIFI_Connected)){
				notifyWIFIConnected();
			}
		}
		

	};
	
	/**
	 * Empty hooks for subclasses. The receiver calls them on the main thread, since it is
	 * registered without a handler.
	 */
	protected void notifyDeviceLosed()
	{

	}
	
	protected void notifyWIFIDisconnected()
	{

	}
	
	protected void notifyWIFIConnected(){
		
	}
	
	@Override
	protected int supplyTabs(List<TabInfo> tabList)
	{
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initVolumeController();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The flag keeps a second onResume, such as one after a pause without a stop, from
		// registering the receiver twice.
		if(!isRegisted)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(Action_Device_Losed);
			filter.addAction(Action_WIFI_Disconnected);
			filter.addAction(Action_WIFI_Connected);
			registerReceiver(deviceLoserCast, filter);
			
			isRegisted=true;
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Each registration is matched by exactly one unregister. Calling unregisterReceiver on a
		// receiver that is not registered throws IllegalArgumentException.
		if(isRegisted)
		{
			unregisterReceiver(deviceLoserCast);
			isRegisted=false;
		}
	}
	private boolean isRegisted=false;
	
	protected VolumeController mVolumeController;
	/**
	 * Inflates the controller's view, sets its icon and hooks its callbacks. Each callback returns
	 * true, and mute changes no device volume.
	 */
	private void initVolumeController(){
	 mVolumeController=new VolumeController(this);
	 mVolumeController.setUp(R.layout.volume_controller,R.id.volumeView );
	 mVolumeController.getVolumeView().setImageResource(R.drawable.icon_ling);
	 mVolumeController.setOnMusicVolumeChanged(new VolumeController.OnMusicVolumeChanged(){

			@Override
			public boolean onVolumeUp(int currentVolume,int maxVolme) {
				// Both directions pass the controller's new level; bDown only sets which way the
				// slaves step.
				adjustDeviceVolume(currentVolume, false);
				return true;
			}

			@Override
			public boolean onVolumeMute(int currentVolume,int maxVolme) {
				return true;
			}

			@Override
			public boolean onVolumeDown(int currentVolume,int maxVolme) {
				adjustDeviceVolume(currentVolume, true);
				return true;
			}});
	}

	/**
	 * 调整设备音量
	 */
	private void adjustDeviceVolume(int volume,boolean bDown){
		// Off the device page a key changes the selected speaker only; on it, its slaves too.
		boolean isJustMaster=!MenuSlideInstaller.me().getMenuBarConfigure().isPageContentRT();
		if(isJustMaster)
		{
			DeviceItem deviceItem=WAApplication.me.CurrentDevice;
			if(null!=deviceItem)
			{
				String curUUID=deviceItem.uuid;
				// With no DLNA provider for the uuid, nothing is sent and the cached volume stays
				// as it was.
				DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(curUUID);
				if (null!=provider)
				{
				    provider.makeDlnaSetVolume(volume);
				    deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
				}
			} }
		else if( MenuSlideInstaller.me().getMenuBarConfigure().isPageContentRT() )
		{
			boolean isDiffMS=false;
			
			if(!isDiffMS)
			{
				// 音量值处理
				int newVolume=volume;
				
				DeviceItem devItem = WAApplication.me.CurrentDevice;
				if (devItem!=null)
				{
					String curUUID=devItem.uuid;
					Log.v("slaveVolume", "seekvol entry:"+devItem);
				
					// Roles other than master or slave send nothing.
					if(devItem.pendSlave.equals("master"))
					{
						DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(curUUID);
						if(provider!=null)
						{
							provider.makeDlnaSetVolume(newVolume);
						    devItem.devInfoExt.setDlnaCurrentVolumeByLocal(newVolume);
						    if(!isDiffMS)
						    {
								// Each slave moves 10 from its own cached volume, clamped to
								// 0..100, rather than following the master's level. For example,
								// 95 up gives 100, 5 down gives 0, and 40 up gives 50.
								List<DeviceItem> slaves = WASlaveListDeviceManager.me().findSlaveDeviceByRouter(curUUID);
								for (int j = 0; j < slaves.size(); j++) 
								{
									DeviceItem s = slaves.get(j);
									if (s!=null) 
									{	
										int sValue = s.devInfoExt.getDlnaCurrentVolume();
										if (true == bDown) {
											if (sValue-10<0) {
												sValue = 0;	
												
											}else
												sValue= sValue-10;
											    
										}else
										{
											if (sValue+10>100) {
												sValue = 100;
											}else
												sValue= sValue+10;
										}
										
										// When isWifiConnectAP is set, the slave is set through
										// the master and its cache is updated at once. Otherwise
										// the slave needs its own provider, and its cache changes
										// only when that provider exists.
										if (WAApplication.me.isWifiConnectAP) {
											SlaveDeviceAction.setSlaveVolume(devItem, s, sValue);
											s.devInfoExt.setDlnaCurrentVolumeByLocal(sValue);
										}else{
											DlnaServiceProvider sp = DlnaServiceProviderPool.me().getDlnaHelper(s.uuid);
											if(sp!=null)
											{
										        sp.makeDlnaSetVolume(sValue);
										        s.devInfoExt.setDlnaCurrentVolumeByLocal(sValue);
											}
										}
									}
								}
						    }
						}
					}
				    else if(devItem.pendSlave.equals("slave"))
				    {
						// A slave is set through its own provider unless isWifiConnectAP is set.
						// In that case the command goes through the master found by the slave's
						// Router uuid, and nothing is sent if that master is unknown.
						if (!WAApplication.me.isWifiConnectAP)
						{
							DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(curUUID);
							if(provider!=null)
							{
							    provider.makeDlnaSetVolume(newVolume);
							    devItem.devInfoExt.setDlnaCurrentVolumeByLocal(newVolume);
							}
						}
						else
						{
							DeviceItem masterDev = WAUpnpDeviceManager.me().getDeviceItemByuuid((devItem.Router));
					    	Log.v("slaveVolume", "masterDev="+masterDev);
							if (masterDev != null){
								 SlaveDeviceAction.setSlaveVolume(masterDev, devItem, newVolume);
							}
						}
				    	
				    	// at last
				    	DeviceItem devItemTmp=WASlaveListDeviceManager.me().getDeviceItemByuuid((devItem.uuid));;
				    	// The slave list manager's item for this uuid gets the new volume by
				    	// either route.
				    	if(devItemTmp!=null)
					    	devItemTmp.devInfoExt.setDlnaCurrentVolumeByLocal(newVolume);
				    }
				    
				}
			}
		}
		else{
			final DeviceItem currentDevice=WAApplication.me.CurrentDevice;
			if(currentDevice!=null){
		    final DlnaServiceProvider provider=WAApplication.me.GetCurrentServerProvider();
		    if(currentDevice.pendSlave.equals("master")){
		    	
		    	List<DeviceItem> l = WASlaveListDeviceManager.me().findSlaveDeviceByRouter(currentDevice.uuid);
		    	for(DeviceItem d:l){
		    		SlaveDeviceAction.setSlaveVolume(currentDevice, d, volume);
		    		d.devInfoExt.setDlnaCurrentVolume(volume);
		    	}
		    	if(provider!=null)
		    		provider.makeDlnaSetVolume(volume);
		    	currentDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
		    
		    }else if(WAApplication.me.isWifiConnectAP==false){
		    	
		    	if(provider!=null)
		    		provider.makeDlnaSetVolume(volume);
			    
			    currentDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
		    
		    }
		    
			}
	    
		}
		 
	}
	
	/**
	 * 根据KeyCode判断调整音量
	 */
	protected boolean adjustDeviceVolume(int keyCode, KeyEvent event){
		// The controller gets the current device's cached volume before it handles the key. With
		// no current device or no controller, the method returns false and leaves the key
		// unhandled.
		DeviceItem curDevice=WAApplication.me.CurrentDevice;
		if(curDevice!=null){
			int  lastVolume=curDevice.devInfoExt.getDlnaCurrentVolume();
			if(mVolumeController!=null){
				mVolumeController.setLastVolume(lastVolume);
				return mVolumeController.onKeyDownBasedLastVolume(keyCode, event);
			}
		}
		
		return false;
	}
}

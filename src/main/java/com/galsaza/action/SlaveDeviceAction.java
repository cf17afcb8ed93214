/*
 * Sends HTTP GET commands to a speaker's httpapi.asp endpoint to read and manage a multiroom
 * group: listing slaves, masking, kicking out, renaming, setting channel and volume, and switching
 * WPS modes. Each static method builds a URL from a device IP and hands it to
 * WANetAsyncRequest.get with an anonymous WAAysncRequestHandler. Slave commands go to the master's
 * IP with the slave's IP embedded in the command. Results reach callers through the three nested
 * callback interfaces or a passed-in handler, or are only logged. No state is kept between calls,
 * so each method can be called on its own in any order.
 */
package com.galsaza.action;

import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;
import com.galsaza.utils.WifiIPUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlaveDeviceAction {

	/**
	 * Asks the master for its slaves and turns each entry of the JSON slave_list array into a
	 * DeviceItem linked back to the master.
	 */
	public static void getSlaveList(final DeviceItem devitem,final ISlaveDevicesRequest request)
	{
		String devIP = devitem.IP;
		String url = "http://"+devIP+"/httpapi.asp?command=multiroom:getSlaveList";
		Log.v("slavelist", "getSlaveList entry"+url);
		WANetAsyncRequest.get(15, url,new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.d("slavelist", "slavelist result onFailure ::" + (error == null ? "NULL" : error.getCause()));
				if(request != null)
				{
					request.onFailure(error);
				}
			}

			@Override
			public void onSuccess(String content) 
			{
				super.onSuccess(content);
				
				System.out.println(devitem.Name + ",SlaveDeviceAction:" + content);
				
				// The list stays empty when content is null or lacks slave_list. Items added
				// before a parse exception stay in it: if the third entry has no version key, the
				// first two are still delivered.
				List<DeviceItem>  slaveDevs = new ArrayList<DeviceItem>();
				WifiIPUtil.getConnectWifiSSID(WAApplication.me);
				
				if(content!=null)
				{
					try
					{
						JSONObject jsobj = new JSONObject(content);
						if(jsobj.has("slave_list"))
						{	JSONArray jsarr = jsobj.getJSONArray("slave_list");
							for(int i=0;i<jsarr.length();i++)
							{	DeviceItem item = new DeviceItem();
							   // Reuses jsobj for each array element, since the outer object is no
							   // longer read once the array is taken.
							   jsobj = jsarr.getJSONObject(i);
							   item.IP = jsobj.getString("ip");
							   
							   // A mask value of "0" maps to "unmask"; any other string maps to
							   // "mask".
							   if(jsobj.getString("mask").equals("0"))
							   {
								   item.pendMask = "unmask";
							   }else
							   {
								   item.pendMask = "mask";
							   }
							   item.pendSlave = "slave";
							   item.Version = jsobj.getString("version");
							   
							   item.uuid = jsobj.getString("uuid");
							   item.Name = jsobj.getString("name");
							   item.ssidName = jsobj.getString("ssid");
							   // Router and RouterAlias hold the master's uuid and name, so the
							   // slave can be traced back to the device it was listed from.
							   item.Router = devitem.uuid;
							   item.RouterAlias = devitem.Name;
							   int volume = jsobj.getInt("volume");
							   // Mute is read but not stored. getString throws when the key is
							   // absent, so a missing mute still stops parsing at this entry.
							   jsobj.getString("mute");
							   int channel = jsobj.getInt("channel");
							   item.devInfoExt.setDeviceUUID(item.uuid);
							   item.devInfoExt.setDlnaChannel(channel);
							  
							   item.devInfoExt.setDlnaCurrentVolume(volume);
							   slaveDevs.add(item);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// onSuccess runs even when nothing could be parsed. onFailure therefore only
				// reports a failed request, never a bad body.
				if(request != null)
				{
					request.onSuccess(slaveDevs);
				}
				
			}});
	}
	
	
	/**
	 * Puts the device into WPS server mode; the outcome is only logged and no callback reaches the
	 * caller.
	 */
	public static void wpsservermode(DeviceItem dev)
	{
		String devIP = dev.IP;
		String url = "http://"+devIP+"/httpapi.asp?command=wpsservermode";
		Log.d("wpsservermode", "wpsservermode:entry:"+url);
		WANetAsyncRequest.get(15, url,new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.d("wpsservermode", "wpsservermode:failure:"+error.getCause());
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				Log.d("wpsservermode", "wpsservermode:success:"+content);
			}});
	}
	
	
	/**
	 * Cancels WPS on the device; both handler methods only call the base class, so the caller
	 * learns nothing of the result.
	 */
	public static void wpscancel(DeviceItem dev)
	{
		String devIP = dev.IP;
		String url = "http://"+devIP+"/httpapi.asp?command=wpscancel";
		WANetAsyncRequest.get(15, url,new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
			}});

	}
	
	/**
	 * Sends CleanMasterAp to the given device, with the result ignored in the same way.
	 */
	public static void cleanWPSMaster(DeviceItem dev)
	{
		String devIP = dev.IP;
		String url = "http://"+devIP+"/httpapi.asp?command=CleanMasterAp";
		WANetAsyncRequest.get(15, url,new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
			}});

	}
	/**
	 * Renames the device itself; unlike setSlaveDeviceName, it takes no handler, so success and
	 * failure are invisible to the caller.
	 */
	public static void setDeviceName(DeviceItem dev,String newDeviceName)
	{
		String devIP = dev.IP;
		String url = "";
		try
		{
		// The name is URL-encoded in UTF-8, e.g. "Living Room" becomes "Living+Room". UTF-8 is a
		// charset every Java platform must support, so the catch is not expected to run.
		url = "http://"+devIP+"/httpapi.asp?command=setDeviceName:"+java.net.URLEncoder.encode(newDeviceName, "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		WANetAsyncRequest.get(15, url,new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
			}});

	}
	
	public static void setSlaveDeviceName(DeviceItem masterDev,final DeviceItem slaveDev,
			                                               String newSlaveDeviceName,final WAAysncRequestHandler requestHandler)
	{
		// The master receives the slave's IP and the new name, joined by a colon. The
		// single-argument encode uses the platform default charset, e.g. "Kitchen 2" becomes
		// "Kitchen+2".
		String url = "http://"+masterDev.IP+"/httpapi.asp?command=multiroom:SlaveDeviceName:"+slaveDev.IP+":"+java.net.URLEncoder.encode(newSlaveDeviceName);
		
		System.out.println("setSlaveDeviceName:" + url);
          
		// Forwards the raw response or the error to requestHandler after the base handler runs; a
		// null requestHandler simply gets nothing.
		WANetAsyncRequest.get(15, url,new WAAysncRequestHandler() {
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if(requestHandler!= null)
				{
					requestHandler.onFailure(error);
				}
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				
				System.out.println("setSlaveDeviceName: ok" + content);
				
				if(requestHandler!= null)
				{
					requestHandler.onSuccess(content);
				}
			}});

	}

	
	
	/**
	 * Receives the raw response text of a slave command, or the error when the request itself
	 * fails.
	 */
	public static interface ISlaveCmdRequest
	{
		public void onSucess(String  content);
		public void onFailure(Throwable error);
	}
	/**
	 * Receives the key and secure mode parsed by getDevicePwdAndSecuremode; either value may be
	 * null when the response was empty.
	 */
	public static interface ISlavePwdRequest
	{
		public void onSucess(String password,String securemode);
		public void onFailure(Throwable error);
	}
	public static interface ISlaveDevicesRequest
	{
		public void onSuccess(List<DeviceItem> slaveDevicesList);
		public void onFailure(Throwable error);
	}
	
	/**
	 * Tells the master to unmask the slave at slaveIP; the raw reply is passed to
	 * request.onSucess.
	 */
	public static void unmask(final String masterIP, String slaveIP, final ISlaveCmdRequest request)
	{
		String url = "http://"+masterIP+"/httpapi.asp?command=multiroom:SlaveUnMask:"+slaveIP;
		WANetAsyncRequest.get(15, url,new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if(request != null)
				{
					request.onFailure(error);
				}
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				if(request != null)
				{
					request.onSucess(content);
				}
			}});		
	}
	
	
	public static void mask(final String masterIP, String slaveIP, final ISlaveCmdRequest request)
	{
		String url = "http://"+masterIP+"/httpapi.asp?command=multiroom:SlaveMask:"+slaveIP;
		// Uses the get overload without the leading numeric argument, unlike unmask and exitGroup.
		WANetAsyncRequest.get(url,new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if(request != null)
				{
					request.onFailure(error);
				}
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				if(request != null)
				{
					request.onSucess(content);
				}			
			}});		
	}
	
	
	public static void exitGroup(final String masterIP, String slaveIP, final ISlaveCmdRequest request)
	{
		// SlaveKickout asks the master to drop the slave at slaveIP from its group.
		String url = "http://"+masterIP+"/httpapi.asp?command=multiroom:SlaveKickout:"+slaveIP;
		Log.v("exitGroup", "exitGroup:"+url);
		WANetAsyncRequest.get(15,url,new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if(request != null)
				{
					
					request.onFailure(error);
				}
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				if(request != null)
				{
					
					request.onSucess(content);
				}			
			}});		
	}

	
	/**
	 * Reads the device's network settings and extracts the secure mode and key from the reply by
	 * splitting on commas and colons rather than parsing JSON.
	 */
	public static void getDevicePwdAndSecuremode(final DeviceItem devitem, final ISlavePwdRequest request)
	{
		String devIP = devitem.IP;
		String url = "http://"+devIP+"/httpapi.asp?command=getNetwork";
		
		WANetAsyncRequest.get(15,url,new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if(request != null)
				{
					
					request.onFailure(error);
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				// Both values stay null for null or empty content, and onSucess is still called
				// with them.
				String securemode = null;
				String psk = null;
				if(content!=null&&content.length()>0)
				{
				// first field holds the secure mode, second the key
				String[] rst = content.split(",");
				
				if(rst.length>0)
				{
					// Takes the text after the last colon of the first field and strips quotes.
					// For {"securemode":"1","psk":"abc"} the first field {"securemode":"1" yields
					// 1.
					securemode = rst[0].substring(rst[0].lastIndexOf(":")+1).replace("\"", "");
					
					// The key is read only when the mode is exactly "1" and a second field exists;
					// otherwise it is the empty string.
					if(!securemode.equals("1") || rst.length < 2)
					{ psk = "";
					}else
					{ 
						// From the same example, "psk":"abc"} loses its brace, and the text after
						// the last colon gives abc. A comma inside the key would split it, so only
						// the part before the comma is kept.
						psk = rst[1].replace("}","");
						if(psk.contains(":"))
						{
						psk = psk.substring(psk.lastIndexOf(":")+1).replace("\"","");
						}
					}
				}
				}

				if(request != null)
				{
					request.onSucess(psk,securemode);
				}	
			}
		});		
	}

	
	
	/**
	 * The master relays the channel to the slave. The value is sent as given, with no range check,
	 * and the reply is only logged.
	 */
	public static void setSlaveChannel(DeviceItem masterDevItem,DeviceItem slaveDeviceItem,final int channel) {
		String devIP = masterDevItem.IP;
		String slaveIP=slaveDeviceItem.IP;

		String url="http://" + devIP + "/httpapi.asp?command=multiroom:SlaveChannel:" +slaveIP+":"
				+ channel;
		Log.v("slaveChannel", "slaveChannel"+url);
		WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.v("slaveChannel", content+"channel="+channel);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}

		});
	}
	
	/**
	 * Sends newVolume for the slave through the master unchecked; a failure prints its stack trace
	 * and nothing reaches the caller.
	 */
	public static void setSlaveVolume(DeviceItem masterDevItem,DeviceItem slaveDeviceItem,final int newVolume) {
		String devIP = masterDevItem.IP;
		String slaveIP=slaveDeviceItem.IP;
   
		String url="http://" + devIP + "/httpapi.asp?command=multiroom:SlaveVolume:" +slaveIP+":"
				+ newVolume;
		Log.v("slaveVolume", "slaveVolume"+url);
		WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.v("slaveVolume", content+"Volume="+newVolume);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				error.printStackTrace();
			}

		});
	}
	
	/**
	 * Builds the same SlaveVolume URL as setSlaveVolume, so it also sends newVolume to the slave.
	 * The response is only logged, not returned.
	 */
	public static void getSlaveVolume(DeviceItem masterDevItem,DeviceItem slaveDeviceItem,final int newVolume) {
		String devIP = masterDevItem.IP;
		String slaveIP=slaveDeviceItem.IP;

		String url="http://" + devIP + "/httpapi.asp?command=multiroom:SlaveVolume:" +slaveIP+":"
				+ newVolume;
		Log.v("slaveVolume", "slaveVolume"+url);
		WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.v("slaveVolume", content+"Volume="+newVolume);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}

		});
	}
	
	
	// Play on remote keys
	public static void pressRemoteDeviceKey(String masterIP,final int keyPosition,final ISlaveCmdRequest request)
	{
		// Sends a short click for keyPosition to the device at masterIP and passes the raw reply
		// or the error to request.
		String url = "http://"+masterIP+"/httpapi.asp?command=MCUKeyShortClick:"+keyPosition;

		WANetAsyncRequest.get(url,new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if(request != null)
				{
					request.onFailure(error);
				}
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				if(request != null)
				{
					request.onSucess(content);
				}			
			}});		
	
	}

}

/*
 * Builds httpapi.asp command URLs on a device's IP address and sends each one through
 * WANetAsyncRequest.get. The two status queries and the access-point scan parse the JSON reply
 * into DeviceProperty or a list of ApScanItem and pass it to a caller-supplied listener interface.
 * The remaining command methods either forward the reply to the caller's WAAysncRequestHandler or
 * send with a fresh default handler and ignore the reply. Every method is static and keeps no
 * state between calls; of deviceItem it reads only IP.
 */
package com.galsaza.action;

import android.util.Log;

import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSettingAction {
	
	/**
	 * Callback pair for the status queries; each success or failure the network handler reports
	 * leads to exactly one of these calls.
	 */
	public interface IDevicePropertyRequest{
		public void onSuccess(String text, DeviceProperty item);
		public void onFailed(Throwable error);
	}
	
	/**
	 * Callback pair for the access-point scan; onSuccess receives the raw reply text together with
	 * the parsed list.
	 */
	public interface IDeviceAplistRequest{
		public void onSuccess(String text, List<ApScanItem> apItems);
		public void onFailed(Throwable error);
	}
	
	/**
	 * Queries getStatus and reads the keys in a fixed order, so a missing or mistyped key throws
	 * and every later field stays unset. The exception is only printed, and onSuccess is still
	 * called with the partly filled item, so listeners cannot count on any field being present.
	 * For example, if "apcli0" is absent, ssid, hardware, firmware, uuid and eth2 are filled, but
	 * internet, language, DeviceName and the rest keep their defaults. Only "build" is optional.
	 */
	public static void requestDevicePropertyByStatus(DeviceItem deviceItem, final IDevicePropertyRequest request){
		String devIP = deviceItem.IP;
		String url = "http://"+devIP+"/httpapi.asp?command=getStatus";
		
		Log.v("DeviceProperty", "url==>" + url);
		WANetAsyncRequest.get(url, new WAAysncRequestHandler(){
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.v("DeviceProperty", "DeviceProperty==>"+content);
				
				DeviceProperty item = new DeviceProperty();
				try {
					JSONObject jsonObject = new JSONObject(content);
				
					item.ssid = jsonObject.getString("ssid");
					item.hardware =  jsonObject.getString("hardware");
					item.firmware = jsonObject.getString("firmware");
					item.uuid = jsonObject.getString("uuid");
					item.eth2 = jsonObject.getString("eth2");
					item.apcli0 = jsonObject.getString("apcli0");
					item.setInternet(jsonObject.getInt("internet"));
					item.language = jsonObject.getString("language");
					item.release = jsonObject.getString("Release");
					if(jsonObject.has("build")){
						item.build = jsonObject.getString("build");
					}
					
					item.ra0 = jsonObject.getString("ra0");
					
					item.DeviceName = item.ssid;
					item.uart_pass_port = jsonObject.getInt("uart_pass_port");
					
					
					
				} catch (Exception e) {
					e.printStackTrace();
				} 	
				
				if(request != null){
					request.onSuccess(content, item);
				}
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.v("DeviceProperty", "DeviceProperty==>failure==>"+error);
				if(request != null){
					request.onFailed(error);
				}
			}
			
		});
		
	}
	
	/**
	 * Queries getStatusEx, which adds essid, expired, netstat and securemode to the fields read.
	 * Unlike the getStatus variant, any parse error goes to onFailed, so a listener gets either a
	 * fully parsed item (build optional) or an error.
	 */
	public static void requestDeviceProperty(DeviceItem deviceItem, final IDevicePropertyRequest request){
		String devIP = deviceItem.IP;
		String url = "http://"+devIP+"/httpapi.asp?command=getStatusEx";
		
		
		Log.v("DeviceProperty", "url==>" + url);
		WANetAsyncRequest.get(url, new WAAysncRequestHandler(){
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.v("DeviceProperty", "DeviceProperty==>"+content);
				
				DeviceProperty item = new DeviceProperty();
				
				try {
					JSONObject jsonObject = new JSONObject(content);
					
					item.ssid = jsonObject.getString("ssid");
					item.hardware =  jsonObject.getString("hardware");
					item.firmware = jsonObject.getString("firmware");
					item.uuid = jsonObject.getString("uuid");
					item.eth2 = jsonObject.getString("eth2");
					item.apcli0 = jsonObject.getString("apcli0");
					item.essid = jsonObject.getString("essid");
					item.expired = jsonObject.getInt("expired");
					item.setInternet(jsonObject.getInt("internet"));
					item.netstat = jsonObject.getInt("netstat");
					item.language = jsonObject.getString("language");
					item.release = jsonObject.getString("Release");
					if(jsonObject.has("build")){
						item.build = jsonObject.getString("build");
					}
					
					item.securemode = jsonObject.getString("securemode");
					
				} catch (Exception e) {
					e.printStackTrace();
					if(request != null){
						request.onFailed(e);
					}
					// Without this return the listener would receive onFailed followed by
					// onSuccess for the same reply.
					return;
				} 
				
				if(request != null){
					request.onSuccess(content, item);
				}
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.v("DeviceProperty", "DeviceProperty==>failure==>"+error);
				if(request != null){
					request.onFailed(error);
				}
			}
		});
		
	}
	
	/**
	 * Sends reboot; the reply and any error go straight to the caller's handler.
	 */
	public static void makeDeviceReboot(DeviceItem deviceItem, WAAysncRequestHandler requestHandler){
		String devIP = deviceItem.IP;
		String url = "http://"+devIP+"/httpapi.asp?command=reboot";
		WANetAsyncRequest.get(url, requestHandler);
		
	}
	
	/**
	 * Sends restoreToDefault; the outcome is reported only through the caller's handler.
	 */
	public static void makeDeviceRefactory(DeviceItem deviceItem, WAAysncRequestHandler requestHandler){
		String devIP = deviceItem.IP;
		String url = "http://"+devIP+"/httpapi.asp?command=restoreToDefault";
		WANetAsyncRequest.get(url, requestHandler);
		
	}
	
	/**
	 * Requests the scanned access-point list through the overload that takes an extra first
	 * argument of 15. Each entry is parsed in its own try, so a malformed entry is dropped while
	 * the others are kept. For example, three entries where the second lacks "extch" give a list
	 * of two. If the body or its "aplist" array cannot be parsed, onSuccess still fires with an
	 * empty list.
	 */
	public static void requestDeviceAplist(DeviceItem deviceItem, final IDeviceAplistRequest request){
		String devIP = deviceItem.IP;
		String url = "http://"+devIP+"/httpapi.asp?command=wlanGetApListEx";
		
		
		WANetAsyncRequest.get(15, url, new WAAysncRequestHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.v("aplist", "aplist==>"+content);
				
				List<ApScanItem> apitems = new ArrayList<ApScanItem>();
				try {
					JSONObject jsonObj = new JSONObject(content);
					JSONArray jsonArray = jsonObj.getJSONArray("aplist");
					
					for(int i = 0; i < jsonArray.length(); i++){
						try {
							JSONObject obj = jsonArray.getJSONObject(i);
							ApScanItem item = new ApScanItem();
							
							item.Auth = obj.getString("auth");
							item.BSSID = obj.getString("bssid");
							item.Channel = obj.getInt("channel");
							item.Encry = obj.getString("encry");
							item.RSSI = obj.getInt("rssi");
							item.SSID = obj.getString("ssid");
							item.Extch =  obj.getInt("extch");
							
							
							apitems.add(item);
						} catch (Exception e) {
							e.printStackTrace();
						} 	
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				if(request != null){
					request.onSuccess(content, apitems);
				}
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				
				if(request != null){
					request.onFailed(error);
				}
			}
			
		});
	}
	
	
	
	
	/**
	 * Sends the value as given; a null deviceItem makes this a no-op, and the reply is ignored.
	 */
	public static void setDeviceVolume(DeviceItem deviceItem, int volume){
		
		if(deviceItem != null){
			String devIP = deviceItem.IP;
			String url = "http://"+devIP+"/httpapi.asp?command=setPlayerCmd:slave_vol:"+volume;
			WANetAsyncRequest.get(url, new WAAysncRequestHandler());
		}
		
		
	}
	
	public static void getDeviceVolume(DeviceItem deviceItem, int volume){
		if(deviceItem != null){
			String devIP = deviceItem.IP;
			String url = "http://"+devIP+"/httpapi.asp?command=setPlayerCmd:slave_vol:"+volume;
			WANetAsyncRequest.get(url, new WAAysncRequestHandler());
		}
		
	}
	
	
	public static void playUrl(DeviceItem deviceItem, String urlplay){
		String devIP = deviceItem.IP;
		// urlplay is appended exactly as passed, and the command always ends with :index:0.
		String url = "http://"+devIP+"/httpapi.asp?command=setPlayerCmd:playlist:uri:"+urlplay+":index:0";
		WANetAsyncRequest.get(url, new WAAysncRequestHandler());
	}
	
	public static void setDeviceLanguage(DeviceItem deviceItem, String strLan){
		String devIP = deviceItem.IP;
		// Concatenating with "" turns a null strLan into the text "null" instead of throwing.
		String url = String.format("http://%s/httpapi.asp?command=setLanguage:%s", devIP, ""+strLan);
		
		WANetAsyncRequest.get(url, new WAAysncRequestHandler());
	}
	
	public static void setDevicePassword(DeviceItem deviceItem, String password){
		String devIP = deviceItem.IP;
		
		// The first field is 1 when a password is given and 0 when it is empty: "abc" yields
		// setNetwork:1:abc and "" yields setNetwork:0:. A null password throws
		// NullPointerException at length().
		String url = String.format("http://%s/httpapi.asp?command=setNetwork:%s:%s", devIP,""+((password.length() > 0) ? 1 : 0), password);
		
		
		WANetAsyncRequest.get(url, new WAAysncRequestHandler());
	}
	
	public static void switchMode(DeviceItem deviceItem, String mediaType){
		String urlformat = "http://%s/httpapi.asp?command=setPlayerCmd:switchmode:%s";
		String IP = deviceItem.IP;
		// mediaType is inserted through %s unchanged; the reply is ignored.
		String url = String.format(urlformat, IP, mediaType);
		
		WANetAsyncRequest.get(url, new WAAysncRequestHandler());
	}
	
	public static void startCheckUpdate(DeviceItem deviceItem){
        String urlformat = "http://%s/httpapi.asp?command=StartCheck";
		
		String IP = deviceItem.IP;
		// StartCheck takes no argument, so only the IP is formatted in.
		String url = String.format(urlformat, IP);
		
		WANetAsyncRequest.get(url, new WAAysncRequestHandler());
	}
	
	public static void startPlayPreset(DeviceItem deviceItem, int pos){
		String urlformat = "http://%s/httpapi.asp?command=MCUKeyShortClick:%d";
		String IP = deviceItem.IP;
		// pos is formatted with %d, so pos 2 produces MCUKeyShortClick:2.
		String url = String.format(urlformat, IP, pos);
		WANetAsyncRequest.get(url, new WAAysncRequestHandler());
	}
	
	public static void setDeviceSsid(DeviceItem deviceItem, String newSsid, WAAysncRequestHandler requestHandler){
		String devIP = deviceItem.IP;
		// newSsid is appended as given, and the caller's handler receives the reply.
		String url = "http://"+devIP+"/httpapi.asp?command=setSSID:"+newSsid;
		
		WANetAsyncRequest.get(url, requestHandler);
	}
}

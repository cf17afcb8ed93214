/*
 * Scans for Wi-Fi networks and splits the results into networks with a given BSSID prefix and
 * ordinary ones, leaving out SSIDs from a caller's exclusion list. Each SSID is compared after
 * makeSSIDNoneQuoted. Also wraps a scan result as a DeviceItem and checks the current Wi-Fi
 * connection state.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class WifiResultsUtil {
    
    /**
     * Returns the cached results right after starting the scan, so they may come from an earlier
     * scan.
     */
    public static List<ScanResult> searchWifis()
    {
    	WifiManager wfman = (WifiManager)WAApplication.me.getSystemService(Context.WIFI_SERVICE);
    	
    	wfman.startScan();
    	return wfman.getScanResults();
    }
    
    //对得到的搜索wifi进行过滤，去掉音箱发布的wifi及ssidArr中已有的ssid
    private static List<ScanResult> pickoutWifis(List<ScanResult> scanRst, String[] ssidArr)
    {
    	// Drops entries with this BSSID prefix, entries with a null SSID, entries whose normalised
    	// SSID starts with either listed prefix, and entries listed in ssidArr; the kept entries
    	// stay in scan order.
    	String bssidStart = "00:22:6c";
    	List<ScanResult> rst = new ArrayList<ScanResult>();
    	for (ScanResult s: scanRst)
    	{
    		if (s.BSSID != null && s.BSSID.startsWith(bssidStart))
    		{
    			continue;
    		}
    		else
    		{
    			String ssid = s.SSID;
    			if (ssid != null)
    			{
    				if (WAApplication.makeSSIDNoneQuoted(ssid).startsWith("allcast_") 
    						|| WAApplication.makeSSIDNoneQuoted(ssid).startsWith("linkplay_"))
    					continue;
    				
    				// A null or empty ssidArr excludes nothing.
    				if (ssidArr != null && ssidArr.length > 0)
    				{
	    				boolean hasSSID = false;
	    				for(int i = 0; i< ssidArr.length; i++)
	    				{
	    					if (WAApplication.makeSSIDNoneQuoted(ssid).equals(WAApplication.makeSSIDNoneQuoted(ssidArr[i])))
	    					{
	    						hasSSID = true;
	    						break;
	    					}
	    				}
	    				
	    				if (hasSSID)
	    					continue;
    				}
    				
    				rst.add(s);
    			}
    		}
    	}
    	
    	return rst;
    }
    
    //对得到的搜索wifi进行过滤，只留下音箱发布的wifi，去掉ssidArr中已有的ssid
    public static List<ScanResult> pickoutSpecialWifis(List<ScanResult> scanRst, String[] ssidArr)
    {
    	// Keeps only entries with the BSSID prefix and a non-empty SSID that is not in ssidArr. A
    	// null scanRst gives an empty list. An SSID listed in ssidArr with or without quotes is
    	// excluded either way, because both sides are normalised before comparing.
    	List<ScanResult> rst = new ArrayList<ScanResult>();
    	
    	if (scanRst != null)
    	{
    		String bssidStart = "00:22:6c";
        	for (ScanResult s: scanRst)
        	{
        		String ssid = s.SSID;
				boolean hasSSID = false;
        		if (ssidArr != null && ssidArr.length > 0)
    			{
    				for(int i = 0; i< ssidArr.length; i++)
    				{
    					if (WAApplication.makeSSIDNoneQuoted(ssid).equals(WAApplication.makeSSIDNoneQuoted(ssidArr[i])))
    					{
    						hasSSID = true;
    						break;
    					}
    				}
    			}	
				
				if (!hasSSID)
				{
					if (s.BSSID.startsWith(bssidStart))
	        		{
	        			String ssituSSID = s.SSID;
	        			if (!ssituSSID.equals(""))
	        			{
	        				rst.add(s);
	        			}
	        		}
				}
        	}
    	}
    	
    	return rst;
    }
    
    public static DeviceItem makeScanResultAdapted(ScanResult scanRst)
    {
    	// Only Name is filled, from the normalised SSID.
    	DeviceItem item = new DeviceItem();
    	item.Name = WAApplication.makeSSIDNoneQuoted(scanRst.SSID);
    	
    	return item;
    }
    
    public static WifiInfo getCurrentWifiInfo()
    {
    	WifiManager mWifi = (WifiManager)WAApplication.me.getSystemService(Context.WIFI_SERVICE);
    	if (!mWifi.isWifiEnabled())
    		mWifi.setWifiEnabled(false);
    			
    	WifiInfo   wifiInfo = mWifi.getConnectionInfo();
    	
    	return wifiInfo;
    }
    
    public static boolean isCurrentWifiDisconnected()
    {
    	boolean isDisconnected = false;
    	
	     ConnectivityManager conMan = (ConnectivityManager) WAApplication.me.getSystemService(Context.CONNECTIVITY_SERVICE);
	     // Only the DISCONNECTED state counts, so a network that is still connecting is reported
	     // as not disconnected.
	     NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	     isDisconnected = (wifi == NetworkInfo.State.DISCONNECTED);
		
		return isDisconnected;
    }
    
    public static boolean isWiimuWifi()
    {
    	boolean isWiimuWifi = false;
    	
    	WifiInfo wifiInfo = getCurrentWifiInfo();
    	
    	if(wifiInfo != null){
    		String bssid = wifiInfo.getBSSID();
    		// Uses the same BSSID prefix as the scan filters to classify the network the phone is
    		// currently on.
    		if(bssid != null && bssid.startsWith("00:22:6c")){
    			isWiimuWifi = true;
    		}
    	}
    	
    	return isWiimuWifi;
    }
}

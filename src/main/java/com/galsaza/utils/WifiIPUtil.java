/*
 * Reads the gateway address and the phone's own IPv4 address from Wi-Fi state as dotted strings.
 * The blocking variants poll once a second until the address is no longer 0.0.0.0. Also returns
 * the connected SSID.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiIPUtil {
    /**
     * 根据wifi的DHCP信息获取网关ip
     *
     * @param context
     * @return 网关ip
     */
    @Deprecated
    public static String makeDHCPIP(Context context) 
    {
    	WifiManager wifiman = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	DhcpInfo wfinfo = wifiman.getDhcpInfo();
    	
    	// The int stores the first octet in its lowest byte, so bytes are read from low to high;
    	// for example, 0x0101A8C0 gives 192.168.1.1.
    	int gatewayAddress = wfinfo.gateway;
    	StringBuffer sb = new StringBuffer();
    	int b = (gatewayAddress >> 0) & 0xff;
        sb.append(b + ".");
        b = (gatewayAddress >> 8) & 0xff;
        sb.append(b + ".");
        b = (gatewayAddress >> 16) & 0xff;
        sb.append(b + ".");
        b = (gatewayAddress >> 24) & 0xff;
        sb.append(b);
        
        return sb.toString();
    }
    
    /*blocks until the gateway ip is got, or returns null once the tries run out*/
    public static String  makeBlockedLocalIP(Context context)
    {
		String mpip = null;
    	boolean hasip = false; 
    	for(int j = 0; j < 15 ; j++)
    	{
    		mpip = makeDHCPIP(context);
    		if (!mpip.equals("0.0.0.0"))
    		{
    			hasip = true;
    			break;
    		}
    		else
    		{
    			try {
    				Thread.sleep(1000);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	if (!hasip)
    		mpip = null;
    	
    	return mpip;
    }
    
    @Deprecated
    public static String makeIPV4IP(Context context)
    {
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        
        // Same low-byte-first order as makeDHCPIP.
        String tmpIP  = String.format("%d.%d.%d.%d", (ipAddress&0xff),(ipAddress>>8&0xff),   
                (ipAddress>>16&0xff),(ipAddress>>24&0xff));
        
        return tmpIP;
    }
    
    public static String makeBlockedMobileIPDelayed(Context context)
    {
    	String tmpIP = null;
    	
    	for(int i = 0; i < 35; i++)
    	{
    		tmpIP  = makeIPV4IP(context);
    		
    		if (!tmpIP.equals("0.0.0.0"))
    			break;
    		
    		try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
    	}
    	
    	return tmpIP;
    }
    
	public static String getConnectWifiSSID(Context context) {  
		 // 获取wifi连接需要wifiManager
		 WifiManager wifiManager = (WifiManager) context
		   .getSystemService(Context.WIFI_SERVICE);
		 WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		 
		 if (wifiInfo != null)
		 {
			 // SSID as WifiInfo reports it, which can be quoted.
			 return wifiInfo.getSSID();
		 }
		 
		 return null;
	 }
}

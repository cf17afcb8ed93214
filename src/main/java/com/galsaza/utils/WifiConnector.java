/*
 * Switches the phone's Wi-Fi onto the network named by a speaker item and reports the outcome
 * through IConfigResultHandle. setWifi finds the matching scan result and connects directly to an
 * open network. Otherwise it goes through launchWifiConnecter, which either asks for a password in
 * a dialog or reuses the one stored in LocalWifiPwd. After a connection attempt, checkResult waits
 * and then polls on a background thread whether the phone is on that SSID, calling connected or
 * disconnected. The result handler must be set before setWifi runs, and makeLoginWifi also needs
 * setSpeaker first.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.wificonfig.Wifi;
import com.galsaza.view.dlg.DlgUpnpPwd;

import java.util.Iterator;
import java.util.List;

/*
 * Wifi config handler object.
 */
public class WifiConnector {
	
	WifiManager wifiman;
    Activity activity;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * delayed runnables in checkResult run on that thread.
     */
    Handler aphandler = new Handler();
    LocalWifiPwd pwdProxy;
    /**
     * When false, launchWifiConnecter skips the dialog and connects with the stored password for
     * the SSID.
     */
    boolean needPwdDlg = true;
    /**
     * Read only by makeLoginWifi, for the progress message.
     */
    DeviceItem curSpeaker;
    public interface IConfigResultHandle
    {
    	void connected(DeviceItem speaker);
    	void connectRejected(DeviceItem speaker);
    	void disconnected(DeviceItem speaker);
    }
    
    public WifiConnector(Activity context) 
    {
    	activity  = context;
        wifiman = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        pwdProxy = new LocalWifiPwd(context);
	}
    
    public void setNeedPwdDlg(boolean needPwdDlg) {
		this.needPwdDlg = needPwdDlg;
	}	
    
    public void setSpeaker(DeviceItem speakItem) {
		this.curSpeaker = speakItem;
	}
    
    /**
     * Returns the SSID as WifiInfo reports it, which can be wrapped in quotes, or null when there
     * is no connection info.
     */
    public String getCurrentWifiSSID()
    {
    	WifiInfo wfInfo =  wifiman.getConnectionInfo();
    	if (wfInfo != null)
    	{
    		return wfInfo.getSSID();
    	}
    	
    	return null;
    }
    
    /*判断当前手机是否连上此wifi*/
    public static boolean isConnected2SSID(Application app, String ssid)
    {
    	// Static counterpart of isMP2APConnected that takes an application context and an SSID
    	// string instead of a speaker item.
    	WifiManager wifiman        = (WifiManager)app.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo    wifiInfo = wifiman.getConnectionInfo();
    	
    	boolean result = false;
    	
    	if (wifiInfo == null)
        {
    		Log.i("ap", "makeMobileConnectAp---wifi info is null---");
    	    return result;
        }
    	else
    	{
    		String wfssid = WAApplication.makeSSIDNoneQuoted(wifiInfo.getSSID());
    		String apssid = WAApplication.makeSSIDNoneQuoted(ssid);   		
    		
    		ConnectivityManager connMgr = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		
    		// Both SSIDs are passed through makeSSIDNoneQuoted before comparing. A matching name
    		// alone is not enough: the Wi-Fi NetworkInfo must also report connected.
    		if ( (wfssid != null && wfssid.equals(apssid)) && (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()))
    		{
    			result = true;
    		}
    		
    		Log.i("ap", "makeMobileConnectAp---wifi info equals ssid ---" + result + " , " + wfssid + " ," + apssid);
    	}
    	
    	return result;
    }
    
    /**
     * Starts a scan but reads the results immediately, so the list is whatever the last finished
     * scan holds. Returns the first entry whose normalised SSID equals the speaker's, or null when
     * nothing matches or the list is null.
     */
    private ScanResult getRelativeScanResult(DeviceItem wifiSelectedDeviceItem)
    {
    	ScanResult scanResult = null;
		wifiman.startScan();
		List<ScanResult> wifiitems = wifiman.getScanResults();
		
		if (wifiitems != null)
		{
			for(ScanResult rst : wifiitems)
			{
				String wfssid = WAApplication.makeSSIDNoneQuoted(rst.SSID);
				String curssid = WAApplication.makeSSIDNoneQuoted(wifiSelectedDeviceItem.ssidName);
				if (wfssid.equals(curssid))
				{
					scanResult = rst;
					break;
				}
			}
		}
		
		return scanResult;
    }
    
    private boolean isWifiNeedPwd(ScanResult wifiScanResult)
    {
    	// Only the codes "0" and "OPEN" count as open; any other value requires a password and is
    	// later parsed as an int in launchWifiConnecter.
    	String security = Wifi.ConfigSec.getScanResultSecurity(wifiScanResult);
		Log.i("ap", "makeMobileReconnectDevice---start---has deviceitem--------" + security);
		
		if (security.equals("0") || security.equals("OPEN"))
			return false;
		else return true;
    }
    
    /*wifi switching action*/
    public void setWifi(final DeviceItem wifiSelectedDeviceItem)
    {
    	/*get the scanned system wifi matching the speaker's ssid*/
    	ScanResult wifiScanResult = getRelativeScanResult(wifiSelectedDeviceItem);
    	// The speaker's network is not in range, so the progress dialog is closed and
    	// connectRejected is called; this requires configResultHandle to be set.
    	if (wifiScanResult == null)
		{
			WAApplication.me.toastMessage(activity, true, activity.getString(R.string.wifi_switch_forbidden));
			WAApplication.me.showProgDlg(activity, false, null);
			
			configResultHandle.connectRejected(wifiSelectedDeviceItem);
		}
		else
		{
			/*if the wifi needs encryption, the password has to be got first*/
			boolean isNeedPwd = isWifiNeedPwd(wifiScanResult);
			// An open network is joined with an empty password and security 0, then result polling
			// starts.
			if (!isNeedPwd ) 
			{
				Wifi.connectToNewNetwork(activity, wifiman, wifiScanResult, "", 0);
				checkResult(wifiSelectedDeviceItem, configResultHandle);
			}
			else
			{
				/*get security*/
				String security = Wifi.ConfigSec.getScanResultSecurity(wifiScanResult);
				/*launch wifi pwd input and so on*/
				launchWifiConnecter(activity, wifiScanResult, security, wifiSelectedDeviceItem, configResultHandle);
			}
		}
    }
    
    public void makeLoginWifi(final DeviceItem speaker)
    {
    	// Builds the progress text from curSpeaker, which may differ from speaker, so setSpeaker
    	// must come first.
    	WAApplication.me.showProgDlg(activity, true, activity.getString(R.string.wifi_switch_to_start) + "\n" + curSpeaker.ssidName + activity.getString(R.string.wifi_switch_to_end));
	  	setWifi(speaker);
    }
    
    /**
     * Used by setWifi for rejection and by the password dialog's dismiss path; checkResult reports
     * to the listener passed into it instead.
     */
    IConfigResultHandle configResultHandle;    
    public void setConfigResultHandle(IConfigResultHandle configResultHandle) {
		this.configResultHandle = configResultHandle;
	}
    
    /*waits, then polls whether the phone got connected to the speaker's wifi*/
    private void checkResult(final DeviceItem speaker,final IConfigResultHandle loginSpeakerListener)
    {
    	// Waits 10 seconds on the handler's thread, then polls on a new thread so the sleeps do
    	// not block it. The listener callbacks and showProgDlg therefore run on that background
    	// thread.
    	aphandler.postDelayed(new Runnable()
    	{
			public void run()
            {
				new Thread()
				{
					public void run()
				    {
						boolean isConnected = false;
			    		// Each round checks first and sleeps after, so a success still waits 600
			    		// ms before breaking. The worst case is 15 × 600 ms = 9 s after the
			    		// initial 10 s delay.
			    		for(int i = 0; i < 15; i++) 
			    		{
			    			isConnected = isMP2APConnected(speaker);
			    			
			    			try 
			    			{
								Thread.sleep(600);
							} catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
			    			
			    			if (isConnected) break;
			    		}
			    		
			    		WAApplication.me.showProgDlg(activity, false, null);
				    		
			    		if (isConnected)
			    		{
			    			loginSpeakerListener.connected(speaker);
			    		}
			    		else 
			    		{
			    			loginSpeakerListener.disconnected(speaker);
			    		}
				    }
				}.start();
            }
        }, 10000L);
    }
    
    
    /**
     * Reports true only when both normalised SSIDs are non-null and equal and the Wi-Fi
     * NetworkInfo reports connected.
     */
    public boolean isMP2APConnected(DeviceItem apitem)
    {
    	WifiInfo    wifiInfo = wifiman.getConnectionInfo();
    	
    	boolean result = false;
    	
    	if (wifiInfo == null)
        {
    		Log.i("ap", "makeMobileConnectAp---wifi info is null---");
    	    return result;
        }
    	else
    	{
    		String wfssid = WAApplication.makeSSIDNoneQuoted(wifiInfo.getSSID());
    		String apssid = WAApplication.makeSSIDNoneQuoted(apitem.ssidName);   		
    		
    		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		
    		if ( (wfssid != null && apssid != null && wfssid.equals(apssid))  &&  (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()))
    		{
    			result = true;
    		}
    		
    		Log.i("ap", "makeMobileConnectAp---wifi info equals ssid ---" + wifiNetworkInfo.isConnected() +"," + result + " , " + wfssid + " ," + apssid  + ", " + wfssid.equals(apssid) + " ," + wfssid.length() + ">= ? " + apssid.length());
    	}
    	
    	return result;
    }
    
    //alert pwd input  dialog. & connect
    volatile boolean isLaunchWifiConnecterFlag = false;
    /**
     * If the phone is already on the speaker's network, reports connected at once. Otherwise it
     * either shows one password dialog at a time or, when needPwdDlg is false, connects with the
     * stored password. isLaunchWifiConnecterFlag is set when the dialog opens and cleared on
     * dismiss or on an accepted confirm. security must be a numeric string because it goes through
     * Integer.parseInt.
     */
    private void launchWifiConnecter(Activity activity, final ScanResult selectedWifi, final String security, final DeviceItem speaker, final IConfigResultHandle configWifiListener)
    {
    	if (!isMP2APConnected(speaker))
    	{	
    		if (needPwdDlg)
    		{
    			// A call made while the dialog is already open does nothing, so no callback fires
    			// for that call.
    			if (!isLaunchWifiConnecterFlag)
    			{	
    				isLaunchWifiConnecterFlag = true;
    				
    				// Prefills the dialog with the password saved under the scan result's raw
    				// SSID, the same key that writePwd uses.
    				String oldPassword = pwdProxy.readPwd(selectedWifi.SSID);
    	    		final DlgUpnpPwd updlg = new DlgUpnpPwd(activity, oldPassword, speaker.ssidName);
    	    		updlg.setPasswordCallback(new DlgUpnpPwd.IPasswordCallback() {
    	    				
    	    				@Override
    	    				public void doAlertDismiss() {
    	    					updlg.dismiss();	
    	    					
    	    					isLaunchWifiConnecterFlag = false;
    	    					
    	    					WAApplication.me.showProgDlg(activity, false, null);
    	    					
    	    					if (configResultHandle != null)
                			   		configResultHandle.disconnected(speaker);
    	    				}
    	    				
    	    				@Override
    	    				public void doAlertConfirm(boolean showingPassword, String pwd) {
    	    					// Rejects a password that contains a space or is shorter than 4
    	    					// characters and leaves the dialog open for another try; "abc" is
    	    					// refused and "abcd" passes.
    	    					if (pwd.contains(" ") || pwd.length() < 4)
    	    					{
    	    						WAApplication.me.toastMessage(activity, true, activity.getString(R.string.ap_pwd_error));
    	    						return;
    	    					}
    	    					
    	    					updlg.dismiss();
    	    					
    	    					isLaunchWifiConnecterFlag = false;
    	    					
    	    					boolean installOK = Wifi.connectToNewNetwork(activity, wifiman, selectedWifi, pwd, Integer.parseInt(security));
    	    					
    	                        System.out.println(installOK);
    	                        
    	                        // The password is saved only when the network was set up, but
    	                        // polling runs either way.
    	                        if (installOK)
    	                        	//remember that pwd and ssid
    	                        	pwdProxy.writePwd(selectedWifi.SSID, pwd);
    	                        checkResult(speaker, configWifiListener);
    						}	    				
    	    			});
    	    		updlg.show();
    			}
    		}
    		else
    		{
    			// Connects with the stored password without asking the user.
    			String pwd = pwdProxy.readPwd(selectedWifi.SSID);
    			boolean installOK = Wifi.connectToNewNetwork(activity, wifiman, selectedWifi, pwd, Integer.parseInt(security));
    			
                System.out.println(installOK);
                
                if (installOK)
                {
                	//remember that pwd and ssid
                	pwdProxy.writePwd(selectedWifi.SSID, pwd);
                }
                checkResult(speaker, configWifiListener);
    		}
    	}
    	else
    	{
    		// Already on the speaker's network: closes the progress dialog and reports connected
    		// without switching.
    		WAApplication.me.showProgDlg(activity, false, null);
    		configWifiListener.connected(speaker);
    	}
    }
}

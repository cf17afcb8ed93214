/*
 * Stores one Wi-Fi password string per device name in the "wifipwd" preferences file, read back by
 * the same name.
 */
package com.galsaza.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LocalWifiPwd {
	private static final String SHAREFNAME = "wifipwd";
	private SharedPreferences pwdshare;
	private Context context;
	

	public LocalWifiPwd(Context context){
		this.context = context;
		pwdshare = context.getSharedPreferences(SHAREFNAME, Context.MODE_PRIVATE);
	}
	
	public void writePwd(String deviceName,String pwd){
		Editor editor = pwdshare.edit();
		editor.putString(deviceName, pwd);
		editor.commit();
	}
	
	public String readPwd(String deviceName){
		// Returns null for a device with no saved password; clearAllPwd removes the entries of
		// every device.
		return pwdshare.getString(deviceName, null);
	}
	
	public void clearAllPwd(){
		Editor editor = pwdshare.edit();
		editor.clear();
		editor.commit();
	}
}

/*
 * Remembers one device name in the "last_login_device" preferences file, whose name also serves as
 * the key. readLast returns null until writeLast has run, and clear empties the whole file.
 */
package com.galsaza.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LocalLastDevice {
	private static final String SHAREFNAME = "last_login_device";
	private SharedPreferences loginShare;
	private Context context;
	

	public LocalLastDevice(Context context){
		this.context = context;
		loginShare = context.getSharedPreferences(SHAREFNAME, Context.MODE_PRIVATE);
	}
	
	public void writeLast(String deviceName){
		Editor editor = loginShare.edit();
		// A later write replaces the earlier name, so only one name is kept.
		editor.putString(SHAREFNAME, deviceName);
		editor.commit();
	}
	
	public String readLast(){
		return loginShare.getString(SHAREFNAME, null);
	}
	
	public void clear(){
		Editor editor = loginShare.edit();
		editor.clear();
		editor.commit();
	}
	
}

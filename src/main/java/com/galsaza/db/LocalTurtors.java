/*
 * Stores a boolean per page in the "device_turtors" preferences file saying whether that page's
 * tutorial should show.
 */
package com.galsaza.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LocalTurtors {
	private static final String SHAREFNAME = "device_turtors";
	private SharedPreferences turtorsShare;
	private Context context;
	

	public LocalTurtors(Context context){
		this.context = context;
		turtorsShare = context.getSharedPreferences(SHAREFNAME, Context.MODE_PRIVATE);
	}
	
	public void writeTurtors(String turtorPageName,boolean isNeedTurtors){
		Editor editor = turtorsShare.edit();
		editor.putBoolean(turtorPageName, isNeedTurtors);
		editor.commit();
	}
	
	public boolean readTurtors(String turtorPageName){
		// A page that was never written reads as true, and clear resets every page to that
		// default.
		return turtorsShare.getBoolean(turtorPageName, true);
	}
	
	public void clear(){
		Editor editor = turtorsShare.edit();
		editor.clear();
		editor.commit();
	}
	
}

/*
 * Keeps an "open" or "close" flag per UI class in the "firstopen" preferences file, keyed by the
 * simple class name of the object passed in. A class that was never seen reads as "open";
 * disableOpen switches its flag off and enableOpen switches it back on.
 */
package com.galsaza.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LocalFirstOpenController {
	private static final String SHAREFNAME = "firstopen";
	private SharedPreferences openshare;
	private Context context;
	
	private final String OPEN_STATE = "open";
	private final String CLOSE_STATE = "close";
	

	public LocalFirstOpenController(Context context){
		this.context = context;
		openshare = context.getSharedPreferences(SHAREFNAME, Context.MODE_PRIVATE);
	}
	
	public boolean isFirstOpen(Object UIObj){
		// All instances of one class share a flag, and so do classes with the same simple name in
		// different packages.
		String openStr = openshare.getString(UIObj.getClass().getSimpleName(), OPEN_STATE);
		if (openStr.equals(OPEN_STATE)) {
			return true;
		}
		return false;
	}
	
	public void disableOpen(Object UIObj){
		Editor editor = openshare.edit();
		editor.putString(UIObj.getClass().getSimpleName(), CLOSE_STATE);
		editor.commit();
	}
	
	public void enableOpen(Object UIObj){
		Editor editor = openshare.edit();
		editor.putString(UIObj.getClass().getSimpleName(), OPEN_STATE);
		editor.commit();
	}
}

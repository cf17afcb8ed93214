/*
 * Reports whether the app is starting for the first time, using one integer in the
 * "app_started_counter" preferences file.
 */
package com.galsaza.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LocalAppStartedCounter {
	
	final static String AppStartedCounter = "app_started_counter";
	final static int ZERO = 0;
	
	/**
	 * 判断应用程序是否第一次打开
	 * @param context
	 * @return
	 */
	public boolean isFirstStarted(Context context) {
		SharedPreferences shared = context.getSharedPreferences(AppStartedCounter, Context.MODE_PRIVATE);
		int startTimes = shared.getInt(AppStartedCounter, ZERO);
		boolean isFirst = false;
		// The first call reads the default 0, writes 1 and returns true; later calls read 1 and
		// return false, so the stored value never passes 1.
		if (startTimes == ZERO) {
			isFirst = true;
			Editor editor = shared.edit();
			editor.putInt(AppStartedCounter, ++startTimes);
			editor.commit();
		}
		return isFirst;
	}
}

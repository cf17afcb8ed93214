/*
 * Writes info-level messages to the platform log under one tag.
 */
package com.bravevan.library.smartlinkver2;

import android.util.Log;

public class EzlinkLog {
	private static final String TAG = "EZLINK";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}
}

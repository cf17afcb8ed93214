/*
 * Keeps a single first-run flag in the app's SharedPreferences and offers static calls to save and
 * read it. The nested holder opens the preferences when it is first used, and the flag reads as
 * true until something saves false.
 */
package com.galsaza.action;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class AppFirstTimeSessions implements Serializable {

	private static class FirstTimeShared {

		final static String FIRST_START = "first_start";
		final static String APP_Shared = "app_status_shared";

		/**
		 * Mode 0 is Context.MODE_PRIVATE. The holder class is initialised on first use, so
		 * WAApplication.me must already be set when either static method is first called.
		 */
		static final SharedPreferences pref = WAApplication.me.getSharedPreferences(APP_Shared, 0);

		public static void saveAppStatus(boolean bFirstTime) {

			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(FIRST_START, bFirstTime);
			// commit writes synchronously and blocks until the value is stored.
			editor.commit();
		}

		public static boolean getAppStatus() {
			// Defaults to true, so a fresh install reports first run.
			return pref.getBoolean(FIRST_START, true);
		}
	}

	public static void saveAppRunFirstStatus(boolean bFirstTime) {

		FirstTimeShared.saveAppStatus(bFirstTime);
	}

	public static boolean getAppRunFirstStatus() {
		return FirstTimeShared.getAppStatus();
	}

}

/*
 * Keeps the saved name, password and login flag in one private preferences file. Every getter and
 * setter reaches that file through pref(), so a value written by saveData or setLoginStatus is
 * what the getters return on their next call, whichever form the caller used.
 */
package com.galsaza.action.iheartradio;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * Stored iHeartRadio account and login flag. Callers use both getInstance().x() and the static
 * form, so the members are static.
 */
public class NIHeartRadioSharedPreference {
	private static final String niheart_shared = "niheartradio_shared";
	private static final String KEY_NAME = "name";
	private static final String KEY_PWD = "password";
	private static final String KEY_LOGIN = "login";

	private static NIHeartRadioSharedPreference instance = null;

	/**
	 * The instance holds no state of its own, so it exists only for callers that go through
	 * getInstance.
	 */
	public static synchronized NIHeartRadioSharedPreference getInstance() {
		if (instance == null)
			instance = new NIHeartRadioSharedPreference();
		return instance;
	}

	/**
	 * Needs WAApplication.me to be non-null. The file is looked up again on each call rather than
	 * cached.
	 */
	private static SharedPreferences pref() {
		return WAApplication.me.getSharedPreferences(niheart_shared, Context.MODE_PRIVATE);
	}

	public static String getName() {
		return pref().getString(KEY_NAME, "");
	}

	public static String getPassword() {
		return pref().getString(KEY_PWD, "");
	}

	public static void saveData(String name, String pwd) {
		// Both keys go in one edit and one commit, so they are stored together, and the call
		// returns after the write.
		pref().edit().putString(KEY_NAME, name).putString(KEY_PWD, pwd).commit();
	}

	public static void setLoginStatus(boolean login) {
		pref().edit().putBoolean(KEY_LOGIN, login).commit();
	}

	public static boolean hasLogin() {
		return pref().getBoolean(KEY_LOGIN, false);
	}
}

/*
 * Returns the id cached in a static field, or else the id stored in the app's preferences, or else
 * a new random one. Synchronized, so concurrent first calls all get the same id.
 */
package org.lanvalia.mediaserver;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * A stable id for this phone: made once and kept in the app's preferences.
 */
public class PhoneUUIDBuilder {
	private static final String SHARED_NAME = "phone_uuid_shared";
	private static final String KEY_UUID = "phone_uuid";
	private static String uuid = null;

	public static synchronized String uuidBuild() {
		if (uuid != null) {
			return uuid;
		}
		SharedPreferences sp = null;
		if (WAApplication.me != null) {
			sp = WAApplication.me.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
			// When the application object is not set, nothing is read or saved, so the new id
			// lasts only for this process.
			uuid = sp.getString(KEY_UUID, null);
		}
		if (uuid == null) {
			// A random UUID without its dashes is 32 hex characters.
			uuid = UUID.randomUUID().toString().replace("-", "");
			if (sp != null) {
				// commit writes synchronously, so the id is on disk before the call returns.
				sp.edit().putString(KEY_UUID, uuid).commit();
			}
		}
		return uuid;
	}
}

/*
 * Stores one build date string per device uuid in the "pf_builddate" preferences file;
 * readBuildDate returns "" when none was saved.
 */
package com.galsaza.db;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalDeviceBuildDate {
	
	private static final String BUILD_DATE = "BuildDate";
	private static final String PF_BUILD_DATE = "pf_builddate";
	
	
	public static void saveBuildDate(Context context, String uuid, String buildDate) {
		// A null or blank date is ignored, so it never overwrites a saved value.
		if (buildDate == null || buildDate.trim().length() == 0) {
			return;
		}
		
		SharedPreferences buildate = context.getSharedPreferences(PF_BUILD_DATE,Context.MODE_PRIVATE);
		buildate.edit().putString(getBuildDateUuid(uuid), buildDate).commit();
	}
	
	public static String readBuildDate(Context context,String uuid) {
		SharedPreferences buildate = context.getSharedPreferences(PF_BUILD_DATE,Context.MODE_PRIVATE);
		return buildate.getString(getBuildDateUuid(uuid), "");
	}
	
	private static String getBuildDateUuid(String uuid) {
		// For uuid " abc " the key is "abcBuildDate"; a null uuid throws NullPointerException
		// here.
		return uuid.trim() + BUILD_DATE;
	}
	
	
}

/*
 * Resolves the platform SDK level once, when the class loads.
 */
package com.galsaza.utils.wificonfig;

import android.os.Build;

import java.lang.reflect.Field;

public class Version {


	public static final int SDK = get();

	private static int get() {
		Class<Build.VERSION> versionClass = Build.VERSION.class;
		int sdk;
		try {
			// Reads SDK_INT reflectively; if that field is missing, the SDK string is parsed
			// instead, and other failures are rethrown unchecked.
			Field field = versionClass.getField("SDK_INT");
			sdk = field.getInt(null);
		} catch (NoSuchFieldException noSuchFieldException) {
			sdk = Integer.valueOf(Build.VERSION.SDK);
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
		return sdk;
	}
}

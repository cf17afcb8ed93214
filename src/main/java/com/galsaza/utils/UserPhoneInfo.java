/*
 * Exposes the device manufacturer, a suffix taken from the time the class loads, the two joined
 * together, and a check on whether the default locale's language code ends in "zh".
 */
package com.galsaza.utils;

import android.os.Build;

import java.util.Locale;

public class UserPhoneInfo {
	
	public static final String PhoneName 		= Build.MANUFACTURER;
	public static final String PhoneSerial 		= "_" + System.currentTimeMillis();
	public static final String PhoneNameSerial	= PhoneName + PhoneSerial;
	
	public static boolean isLanguageZH() {
		String local = Locale.getDefault().getLanguage();
		return local.endsWith("zh");
	}
}

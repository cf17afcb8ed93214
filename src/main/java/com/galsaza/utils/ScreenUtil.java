package com.galsaza.utils;

import android.content.res.Resources;

public class ScreenUtil {
	/**
	 * Pixels for a size in dp on this screen, rounded.
	 */
	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

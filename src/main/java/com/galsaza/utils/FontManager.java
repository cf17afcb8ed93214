package com.galsaza.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every text view under a view the app's typeface, keeping each one's bold/italic style.
 */
public class FontManager {
	private static final Typeface APP_TYPEFACE = Typeface.SANS_SERIF;

	public static void changeFonts(ViewGroup root) {
		if (root == null) {
			return;
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				int style = tv.getTypeface() != null ? tv.getTypeface().getStyle() : Typeface.NORMAL;
				tv.setTypeface(APP_TYPEFACE, style);
			} else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v);
			}
		}
	}
}

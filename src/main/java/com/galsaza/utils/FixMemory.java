package com.galsaza.utils;

import java.lang.reflect.Field;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Clears the views that the input method manager still holds from a closing page, so the page's
 * context can be freed.
 */
public class FixMemory {

	public static void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		String[] fields = new String[] { "mCurRootView", "mServedView", "mNextServedView" };
		for (String name : fields) {
			try {
				Field f = imm.getClass().getDeclaredField(name);
				f.setAccessible(true);
				Object value = f.get(imm);
				if (value instanceof View && ((View) value).getContext() == destContext) {
					f.set(imm, null);
				}
			} catch (Throwable t) {
				// field absent or not reachable on this system
			}
		}
	}
}

package com.sytetix.drawermenu.library;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Menu drawer; only its size helpers are used here.
 */
public class MenuDrawer {

	/**
	 * Sizes of the phone's screen, used to fit menus to it.
	 */
	public static class MenuSizeHelper {

		/**
		 * Height of the status bar in pixels, or 0 when the system has none.
		 */
		public static int getStatusHeight(Activity activity) {
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		}

		/**
		 * Widest a menu can be: the screen's width in pixels.
		 */
		public static int getMaxMenuWidth(Activity activity) {
			return getDisplayMetrics(activity).widthPixels;
		}

		/**
		 * Tallest a menu can be: the screen's height in pixels below the status bar.
		 */
		public static int getMaxMenuHeight(Activity activity) {
			return getDisplayMetrics(activity).heightPixels - getStatusHeight(activity);
		}

		private static DisplayMetrics getDisplayMetrics(Activity activity) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm;
		}
	}
}

package com.galsaza.view.pagesmsccontent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dosstingba.R;

/**
 * Page changes inside a container of the activity (R.id.vfrag for the content pages).
 */
public class FragTabUtils {

	/**
	 * Puts frag over the page now in the container, which is hidden and kept; with addToBackStack
	 * popBack brings that page back.
	 */
	public static void addFrag(FragmentActivity activity, int containerId, Fragment frag, boolean addToBackStack) {
		if (activity == null || frag == null)
			return;
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment current = fm.findFragmentById(containerId);
		if (current != null && current != frag)
			ft.hide(current);
		ft.add(containerId, frag);
		if (addToBackStack)
			ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Removes the pages in the container and shows frag there.
	 */
	public static void replaceFrag(FragmentActivity activity, int containerId, Fragment frag, boolean addToBackStack) {
		if (activity == null || frag == null)
			return;
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.replace(containerId, frag);
		if (addToBackStack)
			ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Goes back to the page shown before the last addFrag/replaceFrag that used the back stack.
	 */
	public static void popBack(FragmentActivity activity) {
		if (activity == null)
			return;
		activity.getSupportFragmentManager().popBackStack();
	}

	/**
	 * The pull-to-refresh box does the over-pull, so the list's own over-scroll glow is turned off.
	 */
	public static void configPTR(View cview) {
		if (cview == null)
			return;
		View content = cview.findViewById(R.id.content_view);
		if (content != null)
			content.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}

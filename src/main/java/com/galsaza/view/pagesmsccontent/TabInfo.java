package com.galsaza.view.pagesmsccontent;

import android.support.v4.app.Fragment;

/**
 * One pager page of RUDY_IndicatorFragmentActivity: its position, title and fragment class.
 */
public class TabInfo {

	int id;
	String title;
	Class<? extends Fragment> clss;

	public TabInfo(int id, String title, Class<? extends Fragment> clss) {
		this.id = id;
		this.title = title;
		this.clss = clss;
	}
}

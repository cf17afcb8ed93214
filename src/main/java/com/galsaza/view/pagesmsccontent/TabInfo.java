package com.galsaza.view.pagesmsccontent;

import android.support.v4.app.Fragment;

/**
 * One pager page of RUDY_IndicatorFragmentActivity: the fragment class it shows.
 */
public class TabInfo {

	Class<? extends Fragment> clss;

	public TabInfo(int id, String title, Class<? extends Fragment> clss) {
		this.clss = clss;
	}
}

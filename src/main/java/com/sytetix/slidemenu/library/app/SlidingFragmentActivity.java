/*
 * Creates a SlidingMenu in onCreate and wraps the window content in it in onPostCreate, after a
 * subclass's onCreate has had its chance to set that content.
 */
package com.sytetix.slidemenu.library.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sytetix.slidemenu.library.SlidingMenu;

/**
 * FragmentActivity whose window content sits in a {@link SlidingMenu}.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSlidingMenu.attachToActivity(this);
	}

	/**
	 * Null before onCreate has run.
	 */
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}

package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off for all pagers through bScrollLeftRight;
 * setCurrentItem still works when it is off.
 */
public class RUDY_ViewPagerCompat extends ViewPager {

	public static boolean bScrollLeftRight = true;

	public RUDY_ViewPagerCompat(Context context) {
		super(context);
	}

	public RUDY_ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return bScrollLeftRight && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return bScrollLeftRight && super.onTouchEvent(ev);
	}
}

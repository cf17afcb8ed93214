/*
 * A pull-to-refresh list that logs every touch dispatch and catches IndexOutOfBoundsException from
 * it. On that exception it prints the trace and returns false.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.pulltorefresh.library.view.PTRListView;

public class PTRListView_Rudy extends PTRListView {

	public PTRListView_Rudy(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		Log.e("10000000000", "dispatchTouchEvent(MotionEvent ev) ");

		boolean ok = false;
		try {
			ok = super.dispatchTouchEvent(ev);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return ok;

	}

}

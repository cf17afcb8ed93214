/*
 * A ListView that asks a GestureDetector before intercepting a touch, so it only takes over
 * gestures the detector judges mostly vertical and leaves horizontal ones to its children. Every
 * constructor runs init, so the detector exists whichever constructor is used.
 */
package com.galsaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class XYListView extends ListView
{

	private GestureDetector mGestureDetector;

	View.OnTouchListener mGestureListener;

	public XYListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public XYListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public XYListView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		mGestureDetector = new GestureDetector(new YScrollDetector());
		// Turns off the faded edges at the ends of the list.
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		// Intercepts only when the list itself would and the detector calls the move vertical. The
		// detector is fed every event, whatever the first test returns.
		return super.onInterceptTouchEvent(e) & mGestureDetector.onTouchEvent(e);

	}

	static class YScrollDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Ties count as vertical. distanceX 3 with distanceY 10 intercepts, distanceX 10 with
			// distanceY 3 does not, and 5 with 5 does.
			if (Math.abs(distanceY) >= Math.abs(distanceX))
			{
				Log.e("DlgMusicList", "上下....");
				return true;
			}
			Log.e("DlgMusicList", "左右....");
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			// Reports the down event as handled, so on a down event interception depends only on
			// the list's own answer.
			return true;
		}
	}
}

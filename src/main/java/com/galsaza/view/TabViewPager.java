/*
 * A ViewPager that stops its parent from taking over drags while it has more than one attached
 * child view. It hands drags back to the parent when they push past the first or last page, and it
 * reports taps through OnSingleTouchListener. downPoint is set on each down event and serves as
 * the reference for both the drag direction and the tap distance.
 */
package com.galsaza.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TabViewPager extends ViewPager
{
	PointF downPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public TabViewPager(Context context)
	{
		super(context);
	}

	public TabViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		switch (evt.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			if (getChildCount() > 1)
				this.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i("frag", "is moving");
			if (getChildCount() > 1)
				this.getParent().requestDisallowInterceptTouchEvent(true);
			// A rightward drag on page 0, or a leftward drag on the last page, lets the parent
			// intercept again.
			if (evt.getX() > downPoint.x)
			{
				if (getCurrentItem() == 0)
				{
					this.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			else if (evt.getX() < downPoint.x && getCurrentItem() == getAdapter().getCount() - 1)
			{
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			float len = PointF.length(evt.getX() - downPoint.x, evt.getY() - downPoint.y);
			// A tap is an up event less than 5 px from the down point. From (100,200) to (103,204)
			// the distance is exactly 5, so that touch goes to the ViewPager as normal. A real tap
			// is consumed here and never reaches super.
			if (len < 5.0f)
			{
				onSingleTouch(this);
				return true;
			}
			break;
		}
		return super.onTouchEvent(evt);
	}

	public void onSingleTouch(View v)
	{
		if (onSingleTouchListener != null)
		{
			onSingleTouchListener.onSingleTouch(v);
		}
	}

	/**
	 * @param onSingleTouchListener the onSingleTouchListener to set
	 */
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener)
	{
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener
	{
		void onSingleTouch(View v);
	}
}

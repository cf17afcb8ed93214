package com.views.view.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row that reveals what lies under it by a swipe to the left. The last child is the surface;
 * the children below it are the bottom views, uncovered as the surface slides left by up to
 * the width of the first child. On release the surface settles open or closed, whichever is
 * nearer.
 */
public class SwipeLayout extends FrameLayout {
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mStartTranslation;
	private boolean mDragging = false;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View getSurfaceView() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	private int getOpenDistance() {
		return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View surface = getSurfaceView();
		if (surface == null)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartTranslation = surface.getTranslationX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View surface = getSurfaceView();
		if (surface == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartTranslation = surface.getTranslationX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				float t = mStartTranslation + ev.getX() - mDownX;
				surface.setTranslationX(Math.max(-getOpenDistance(), Math.min(0, t)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				int open = getOpenDistance();
				boolean toOpen = -surface.getTranslationX() > open / 2f;
				surface.animate().translationX(toOpen ? -open : 0).setDuration(200).start();
			}
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}

/*
 * Moves the activity's window content into this FrameLayout and lets a ViewDragHelper drag it.
 * tryCaptureView takes a drag only on the content and only from an enabled edge, storing that edge
 * in mTrackingEdge. The clamp callbacks then let the content move only away from that edge,
 * onViewReleased settles it off-screen or back at 0, and computeScroll runs the settling frames.
 * onViewPositionChanged finishes the activity once the content is a full width or height away.
 * Touches are ignored until attachToActivity sets mContentView.
 */
package com.swipebackcontroller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's window content. A swipe that starts at one of the tracked screen edges
 * drags the content away from that edge; let go far enough (or flung), the content slides off and
 * the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
	/**
	 * Order sets priority: with several flags enabled, the first match wins in
	 * scrollToFinishActivity and tryCaptureView.
	 */
	private static final int[] EDGES = { ViewDragHelper.EDGE_LEFT, ViewDragHelper.EDGE_RIGHT,
			ViewDragHelper.EDGE_TOP, ViewDragHelper.EDGE_BOTTOM };
	// Part of the width (or height) past which a release finishes the activity.
	private static final float SCROLL_THRESHOLD = 0.3f;

	private final ViewDragHelper mDragHelper;
	private Activity mActivity;
	private View mContentView;
	private int mEdgeFlags;
	/**
	 * Edge of the current or last drag; it chooses the clamps, the release test and the off-screen
	 * target.
	 */
	private int mTrackingEdge = ViewDragHelper.EDGE_LEFT;

	public SwipeBackLayout(Context context) {
		super(context);
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
		setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	/**
	 * Edges a swipe may start from: 1 left, 2 right, 4 top, 8 bottom, or a sum of them.
	 */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
		// mEdgeFlags is kept as well because the callbacks test it.
		mDragHelper.setEdgeTrackingEnabled(edgeFlags);
	}

	/**
	 * Moves the activity's window content into this layout and puts the layout in its place.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child holds the window content, so this must run after it exists;
		// SwipeBackActivity calls it from onPostCreate.
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	/**
	 * Slides the content off through the first tracked edge, then finishes the activity.
	 */
	public void scrollToFinishActivity() {
		// Not attached: finishes at once, with no slide.
		if (mContentView == null) {
			if (mActivity != null)
				mActivity.finish();
			return;
		}
		// Flags 6 (right and top) choose right, so the content slides to minus the width.
		for (int edge : EDGES) {
			if ((mEdgeFlags & edge) != 0) {
				mTrackingEdge = edge;
				break;
			}
		}
		int[] end = offScreenPosition();
		mDragHelper.smoothSlideViewTo(mContentView, end[0], end[1]);
		// Invalidating starts the computeScroll loop that carries out the slide.
		invalidate();
	}

	private int[] offScreenPosition() {
		switch (mTrackingEdge) {
		case ViewDragHelper.EDGE_RIGHT:
			return new int[] { -getWidth(), 0 };
		case ViewDragHelper.EDGE_TOP:
			return new int[] { 0, getHeight() };
		case ViewDragHelper.EDGE_BOTTOM:
			return new int[] { 0, -getHeight() };
		default:
			return new int[] { getWidth(), 0 };
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Nothing is intercepted before attachToActivity.
		return mContentView != null && mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mContentView == null)
			return false;
		mDragHelper.processTouchEvent(ev);
		return true;
	}

	@Override
	public void computeScroll() {
		// Advances the slide one frame and asks for another while it is still moving.
		if (mDragHelper.continueSettling(true))
			ViewCompat.postInvalidateOnAnimation(this);
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			if (child != mContentView)
				return false;
			for (int edge : EDGES) {
				if ((mEdgeFlags & edge) != 0 && mDragHelper.isEdgeTouched(edge, pointerId)) {
					mTrackingEdge = edge;
					return true;
				}
			}
			return false;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A non-zero range lets ViewDragHelper take horizontal motion as a drag whenever left
			// or right is enabled.
			return (mEdgeFlags & (ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT)) != 0 ? 1 : 0;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return (mEdgeFlags & (ViewDragHelper.EDGE_TOP | ViewDragHelper.EDGE_BOTTOM)) != 0 ? 1 : 0;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (mTrackingEdge == ViewDragHelper.EDGE_LEFT)
				return Math.max(0, Math.min(left, getWidth()));
			if (mTrackingEdge == ViewDragHelper.EDGE_RIGHT)
				return Math.max(-getWidth(), Math.min(left, 0));
			return 0;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			if (mTrackingEdge == ViewDragHelper.EDGE_TOP)
				return Math.max(0, Math.min(top, getHeight()));
			if (mTrackingEdge == ViewDragHelper.EDGE_BOTTOM)
				return Math.max(-getHeight(), Math.min(top, 0));
			return 0;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// The positive size check keeps a zero-size layout from counting as gone at position
			// 0.
			boolean gone = Math.abs(left) >= getWidth() && getWidth() > 0
					|| Math.abs(top) >= getHeight() && getHeight() > 0;
			if (gone && mActivity != null && !mActivity.isFinishing()) {
				mActivity.finish();
				// No exit animation, since the content has already slid out.
				mActivity.overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			boolean finish;
			switch (mTrackingEdge) {
			case ViewDragHelper.EDGE_RIGHT:
				// A right-edge drag moves the content left, so a leftward fling or a left past 30%
				// finishes: width 1000, left -301 finishes.
				finish = xvel < 0 || -releasedChild.getLeft() > getWidth() * SCROLL_THRESHOLD;
				break;
			case ViewDragHelper.EDGE_TOP:
				finish = yvel > 0 || releasedChild.getTop() > getHeight() * SCROLL_THRESHOLD;
				break;
			case ViewDragHelper.EDGE_BOTTOM:
				finish = yvel < 0 || -releasedChild.getTop() > getHeight() * SCROLL_THRESHOLD;
				break;
			default:
				finish = xvel > 0 || releasedChild.getLeft() > getWidth() * SCROLL_THRESHOLD;
				break;
			}
			int[] end = finish ? offScreenPosition() : new int[] { 0, 0 };
			// Invalidating starts the frames that carry out the settle.
			mDragHelper.settleCapturedViewAt(end[0], end[1]);
			invalidate();
		}
	}
}

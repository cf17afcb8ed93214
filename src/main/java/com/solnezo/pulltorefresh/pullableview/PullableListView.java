/*
 * Tells a PullToRefreshLayout when a pull may start: down only while the first row sits at or
 * below the top padding, up only while the last row ends at or above the bottom padding, and
 * either way when the list is empty. setCanPullDown and setCanPullUp can turn either direction
 * off.
 */
package com.solnezo.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that can be pulled down when scrolled to its top (or empty) and pulled up when its
 * last row is fully in view.
 */
public class PullableListView extends ListView implements Pullable {
	private boolean mCanPullDown = true;
	private boolean mCanPullUp = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (!mCanPullDown)
			return false;
		if (getCount() == 0)
			return true;
		View first = getChildAt(0);
		// getChildAt(0) is the first visible row; the position check rules out a recycled row that
		// only looks flush.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (!mCanPullUp)
			return false;
		if (getCount() == 0)
			return true;
		// Child indexes count from the first visible position, so this is the last visible row.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getHeight() - getPaddingBottom();
	}

	@Override
	public void setCanPullDown(boolean canPullDown) {
		mCanPullDown = canPullDown;
	}

	@Override
	public void setCanPullUp(boolean canPullUp) {
		mCanPullUp = canPullUp;
	}
}

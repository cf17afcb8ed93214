/*
 * Wraps a plain ScrollView for PullToRefreshBase and reports from its scroll offset when a pull
 * may start at the top or bottom.
 */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh ScrollView; the children given in a layout go into the ScrollView.
 */
public class PTRScrollView extends PullToRefreshBase<ScrollView> {

	public PTRScrollView(Context context) {
		super(context);
	}

	public PTRScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView sv = getRefreshableView();
		View child = sv.getChildAt(0);
		// No child means nothing to scroll; with a 1500 px child in a 1000 px view, the end is
		// reached at scrollY 500.
		return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
	}
}

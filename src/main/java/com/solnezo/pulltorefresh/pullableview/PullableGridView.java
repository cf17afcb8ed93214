package com.solnezo.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that can be pulled down when scrolled to its top (or empty) and pulled up when its
 * last cell is fully in view.
 */
public class PullableGridView extends GridView implements Pullable {
	private boolean mCanPullDown = true;
	private boolean mCanPullUp = true;

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		if (!mCanPullDown)
			return false;
		if (getCount() == 0)
			return true;
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (!mCanPullUp)
			return false;
		if (getCount() == 0)
			return true;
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

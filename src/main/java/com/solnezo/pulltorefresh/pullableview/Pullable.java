package com.solnezo.pulltorefresh.pullableview;

/**
 * Content of a {@link com.solnezo.pulltorefresh.PullToRefreshLayout}: tells the layout whether a
 * pull may start now. Pulling down needs the content at its top, pulling up at its end.
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();

	void setCanPullDown(boolean canPullDown);

	void setCanPullUp(boolean canPullUp);
}

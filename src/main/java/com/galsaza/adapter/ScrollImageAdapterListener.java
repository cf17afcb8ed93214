/*
 * Tracks which list rows are on screen while the user scrolls, and when scrolling stops asks the
 * subclass to show the image for each of those rows. onScroll records the visible range and then
 * forwards the event to onScrolling. onScrollStateChanged first calls prepareDisplayImage, then,
 * only in the idle state, calls makeDisplayImage once for each recorded position.
 */
package com.galsaza.adapter;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * 动态方式图片显示处理
 * 
 */
public abstract class ScrollImageAdapterListener implements OnScrollListener {
	/**
	 * start and end form the half-open range [start, end) of visible positions; the idle loop
	 * advances start up to end, so a second idle event with no onScroll in between makes no calls.
	 */
	private int start = 0;
	private int end = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		prepareDisplayImage(view, scrollState);
		displayImageWhenIdle(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		start = firstVisibleItem;
		// For example, with firstVisibleItem 3 and visibleItemCount 5, end is 8 and the idle loop
		// visits positions 3 to 7.
		end = firstVisibleItem + visibleItemCount;
		onScrolling(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * 停止滚动时，将当前显示的区域的图片加载出来
	 * 
	 * @param view
	 * @param scrollState
	 */
	private void displayImageWhenIdle(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			while (start < end) {
				makeDisplayImage(view, start);
				start++;
			}
		}
	}

	public abstract void prepareDisplayImage(AbsListView view, int scrollState);

	public abstract void makeDisplayImage(AbsListView view, int position);

	public abstract void onScrolling(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount);

}

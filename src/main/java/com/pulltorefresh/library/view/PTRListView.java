/*
 * Builds the inner ListView with a hidden loading row at each end, shows the matching row in the
 * onRefreshing hook and hides both in onReset, both called from PullToRefreshBase. Its isReady
 * checks tell the base when the list sits at its start or end. setAdapter, setEmptyView and
 * setOnItemClickListener pass straight to the inner ListView.
 */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh ListView. While refreshing, the loading text shows as a row before (pulled from
 * the start) or after (pulled from the end) the items, so the list can still be scrolled. That
 * row is always there, so list positions count one header row before the items.
 */
public class PTRListView extends PullToRefreshBase<ListView> {
	/**
	 * Neither field may get an initializer: createRefreshableView runs inside the base
	 * constructor, and an initializer would run afterwards and wipe the views.
	 */
	private TextView vlistHeaderLoading;
	private TextView vlistFooterLoading;

	public PTRListView(Context context) {
		super(context);
	}

	public PTRListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		vlistHeaderLoading = createLoadingText(context);
		vlistFooterLoading = createLoadingText(context);
		// false makes the loading rows unselectable, so taps on them reach no item listener.
		lv.addHeaderView(wrapLoadingText(context, vlistHeaderLoading), null, false);
		lv.addFooterView(wrapLoadingText(context, vlistFooterLoading), null, false);
		return lv;
	}

	private View wrapLoadingText(Context context, TextView tv) {
		FrameLayout frame = new FrameLayout(context);
		tv.setVisibility(View.GONE);
		// mLoadingHeight is already set, because the base constructor computes it before calling
		// createRefreshableView.
		frame.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mLoadingHeight));
		return frame;
	}

	@Override
	protected void onRefreshing(boolean fromStart) {
		TextView tv = fromStart ? vlistHeaderLoading : vlistFooterLoading;
		tv.setText(TEXT_LOADING);
		tv.setVisibility(View.VISIBLE);
		ListView lv = getRefreshableView();
		// The count includes both loading rows: with 10 items it is 12, so selection 11 is the
		// footer row.
		if (fromStart)
			lv.setSelection(0);
		else
			lv.setSelection(lv.getCount() - 1);
		// The loading row inside the list takes the place of the base's uncovered text, so the
		// outer pull offset closes.
		smoothScrollTo(0);
	}

	@Override
	protected void onReset() {
		vlistHeaderLoading.setVisibility(View.GONE);
		vlistFooterLoading.setVisibility(View.GONE);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// An empty list holds only the two loading rows, so a pull may start at once.
		if (lv.getCount() <= lv.getHeaderViewsCount() + lv.getFooterViewsCount())
			return true;
		View first = lv.getChildAt(0);
		// The start counts as reached only when the first row's top is not above the top padding.
		return lv.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getCount() <= lv.getHeaderViewsCount() + lv.getFooterViewsCount())
			return true;
		// getChildAt counts visible children, not adapter positions, hence the difference.
		int lastIndex = lv.getLastVisiblePosition() - lv.getFirstVisiblePosition();
		View last = lv.getChildAt(lastIndex);
		return lv.getLastVisiblePosition() == lv.getCount() - 1 && last != null
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}

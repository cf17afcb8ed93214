/*
 * A base fragment for pull-to-refresh screens. initPTRBox finds the PullToRefreshLayout and the
 * content view in a given layout, applies FragTabUtils.configPTR, and turns on scrolling cache and
 * smooth scrollbars for list-like content. It then exposes the content as vptrList or vptrGrid
 * depending on its type, leaving the other null. Other helpers locate an ImageView beside a tagged
 * view, end a load-more, and hide the progress dialog after a delay.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.solnezo.pulltorefresh.pullableview.PullableGridView;
import com.solnezo.pulltorefresh.pullableview.PullableListView;
import com.galsaza.app.WAApplication;

public class FragTabPTRBase extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected PullToRefreshLayout vptrBox = null;
	protected PullableListView vptrList = null;
	protected PullableGridView vptrGrid = null;
	private View vptrView = null;
	private Handler vptrHd = new Handler();

	/**
	 * Call after inflating the layout; until then vptrBox, vptrList and vptrGrid stay null, and
	 * the content view may match neither pullable type.
	 */
	protected void initPTRBox(View cview) {
		vptrBox = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
		vptrView = cview.findViewById(R.id.content_view);

		FragTabUtils.configPTR(cview);

		if (vptrView != null && vptrView instanceof AbsListView) {
			AbsListView abs = (AbsListView) vptrView;
			abs.setScrollingCacheEnabled(true);
			abs.setSmoothScrollbarEnabled(true);
		}
		vptrList = getPullableListView();
		vptrGrid = getPullableGridView();
	}

	private PullableListView getPullableListView() {
		if (vptrView instanceof PullableListView)
			return (PullableListView) vptrView;
		else
			return null;
	}

	private PullableGridView getPullableGridView() {
		if (vptrView instanceof PullableGridView) {
			return (PullableGridView) vptrView;
		} else
			return null;
	}

	/**
	 * Finds the view carrying tag inside viewbox, then searches that view's parent for desId. It
	 * returns null when either argument is null, no view carries the tag, the parent is null or
	 * the match is not an ImageView.
	 */
	public static ImageView getDestImageView(View viewbox, Object tag, int desId) {
		if (viewbox == null || tag == null)
			return null;

		ImageView vcover = null;
		View v = viewbox.findViewWithTag(tag);
		if (v == null)
			return vcover;

		ViewGroup vg = (ViewGroup) v.getParent();
		if (vg != null) {
			View vch = vg.findViewById(desId);
			if (vch instanceof ImageView)
				return (ImageView) vch;
		}
		return vcover;
	}

	protected void loadmoreCompleted() {
		// A null vptrBox means initPTRBox has not found a refresh layout, so the call is skipped.
		if (vptrBox != null)
			vptrBox.loadmoreCompleted();
	}

	protected void hideDialogDelayed() {
		// The dialog is hidden 1000 ms later, using the host activity returned at the moment the
		// runnable runs.
		vptrHd.postDelayed(new Runnable() {
			public void run() {
				WAApplication.me.showProgDlg(FragTabPTRBase.this.getActivity(),
						false, null);
			}
		}, 1000);
	}
}

/*
 * Base fragment for easy-link wizard pages that finds the shared prev and next buttons in a page's
 * inflated view, retitles or hides them, and routes their clicks to the overridable onClickPrev
 * and onClickNext hooks.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.dosstingba.R;

public class FragEasyLinkBackBase extends Fragment implements IPrevOrNextListener {

	/**
	 * Does nothing here, and subclasses override it to act on the prev button.
	 */
	@Override
	public void onClickPrev() {

	}

	@Override
	public void onClickNext() {

	}

	public void setPrevTitle(View cview, String prevTitle) {
		Button btn = (Button) cview.findViewById(R.id.veasy_link_prev);
		btn.setText(prevTitle);
	}

	public void setNextTitle(View cview, String nextTitle) {
		Button btn = (Button) cview.findViewById(R.id.veasy_link_next);
		btn.setText(nextTitle);
	}

	/**
	 * The given view must contain both button ids, or findViewById returns null and setting the
	 * listener throws; each click calls the hook through dynamic dispatch, so a subclass override
	 * runs.
	 */
	public void bindSlots4StepPrevNext(View cview) {
		// 上一步、下一步
		cview.findViewById(R.id.veasy_link_prev).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClickPrev();
			}
		});

		cview.findViewById(R.id.veasy_link_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClickNext();
			}
		});

	}
	
	public void showPrevView(View cview, boolean isVisible) {
		View btn = cview.findViewById(R.id.veasy_link_prev);
		showView(btn, isVisible);
	}
	
	public void showNextView(View cview, boolean isVisible) {
		View btn = cview.findViewById(R.id.veasy_link_next);
		showView(btn, isVisible);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
	 */
	private void showView(View view, boolean isVisible) {
		if (isVisible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

}

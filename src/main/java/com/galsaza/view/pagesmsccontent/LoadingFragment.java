/*
 * Places a subclass's layout inside a shared loading layout so the fragment can switch between a
 * progress view and its content. The combined view is built once and cached in contentView. On
 * every onCreateView, including reuse, initView, bindSlots and initUtils then run in that order.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.IInitView;

public class LoadingFragment extends com.galsaza.view.pagesmsccontent.FragTabMoreDlgShower implements IInitView {

	protected View cview;
	private TextView loadingView;
	private View progressContainer;
	private ViewGroup contentContainer;
	private View contentView;
	/**
	 * This handler is bound to the Looper of the thread that constructs the fragment, and
	 * showContentView posts through it.
	 */
	protected LoadingHandler uihd = new LoadingHandler();

	protected int getLayoutId() {
		return 0;
	};

	protected int getLoadingLayoutId() {
		return R.layout.fragment_custom_progress;
	};

	static class LoadingHandler extends Handler {
	};

	@Override
	public boolean hasMoreDialog() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call puts getLayoutId's view into content_container. Later calls reuse
		// contentView, first detaching it from its old parent so that a new container can add it.
		if (contentView == null) {
			contentView = inflater.inflate(getLoadingLayoutId(), null);
			cview = inflater.inflate(getLayoutId(), null);

			progressContainer = contentView.findViewById(R.id.progress_container);
			loadingView = (TextView) contentView.findViewById(R.id.progress_text);
			contentContainer = (ViewGroup) contentView.findViewById(R.id.content_container);
			contentContainer.removeAllViews();
			contentContainer.addView(cview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		} else if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}

		initView();
		bindSlots();
		initUtils();
		return contentView;
	}

	@Override
	public void initView() {

	}

	@Override
	public void bindSlots() {

	}

	@Override
	public void initUtils() {

	}

	/**
	 * 显示载入界面还是内容界面
	 */
	protected void showContentView(final boolean shown) {
		// The change is posted, not applied at once. Both containers are set only in onCreateView,
		// so the runnable needs that call to have happened first.
		uihd.post(new Runnable() {
			@Override
			public void run() {
				if (shown) {
					contentContainer.setVisibility(View.VISIBLE);
					progressContainer.setVisibility(View.GONE);
				} else {
					progressContainer.setVisibility(View.VISIBLE);
					contentContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 设置载入文字
	 */
	protected void setLoadingText(String progressText) {
		// Does nothing until onCreateView has found the text view.
		if (null != loadingView) {
			loadingView.setText(progressText);
		}
	}
}

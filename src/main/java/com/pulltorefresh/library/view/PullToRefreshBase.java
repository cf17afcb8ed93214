package com.pulltorefresh.library.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical layout around one refreshable view (a list, a scroll view). When the mode allows it,
 * pulling the view down at its start or up at its end uncovers a loading text; let go past the
 * text's height, the view starts refreshing and calls the listener, until onRefreshComplete.
 * With setJustScrolling(true) the view only gives a little under the pull and springs back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Settings shared by all loading texts of the view.
	 */
	public interface ILoadingLayout {
		public void setLoadingTextColor(ColorStateList color);
	}

	private static final int LOADING_HEIGHT_DP = 56;
	// The view follows the finger at half its speed.
	private static final float FRICTION = 2f;
	private static final int ANIM_DURATION = 200;

	static final String TEXT_PULL = "Pull to refresh";
	static final String TEXT_RELEASE = "Release to refresh";
	static final String TEXT_LOADING = "Loading...";

	private T mRefreshableView;
	private Mode mMode = Mode.DISABLED;
	private boolean mJustScrolling = false;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing = false;

	private final TextView vheaderLoading;
	private final TextView vfooterLoading;
	private final List<TextView> mLoadingTexts = new ArrayList<TextView>();
	final int mLoadingHeight;
	private final int mTouchSlop;

	private boolean mBeingDragged = false;
	private boolean mPullFromStart = true;
	private float mInitialY;
	private float mLastX;
	private float mLastY;
	private ValueAnimator mAnimator;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LOADING_HEIGHT_DP,
				context.getResources().getDisplayMetrics());

		vheaderLoading = createLoadingText(context);
		vfooterLoading = createLoadingText(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addViewInternal(vheaderLoading, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		addViewInternal(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addViewInternal(vfooterLoading, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// The loading texts sit just outside the bounds, uncovered by scrolling this layout.
		setPadding(getPaddingLeft(), -mLoadingHeight, getPaddingRight(), -mLoadingHeight);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether a pull down may start now: the view shows its start. */
	protected abstract boolean isReadyForPullStart();

	/** Whether a pull up may start now: the view shows its end. */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * A loading text with the look of the others, for subclasses that show one in the view.
	 */
	TextView createLoadingText(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText(TEXT_PULL);
		mLoadingTexts.add(tv);
		return tv;
	}

	private void addViewInternal(View child, ViewGroup.LayoutParams params) {
		super.addView(child, -1, params);
	}

	/**
	 * Children given from a layout go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup)
			((ViewGroup) mRefreshableView).addView(child, index, params);
		else
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setJustScrolling(boolean justScrolling) {
		mJustScrolling = justScrolling;
		int visibility = justScrolling ? View.INVISIBLE : View.VISIBLE;
		vheaderLoading.setVisibility(visibility);
		vfooterLoading.setVisibility(visibility);
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLoadingTextColor(ColorStateList color) {
				for (TextView tv : mLoadingTexts)
					tv.setTextColor(color);
			}
		};
	}

	public final void onRefreshComplete() {
		if (!mRefreshing)
			return;
		mRefreshing = false;
		onReset();
		vheaderLoading.setText(TEXT_PULL);
		vfooterLoading.setText(TEXT_PULL);
		smoothScrollTo(0);
	}

	/**
	 * Shows that a refresh is running; by default the loading text stays uncovered.
	 */
	protected void onRefreshing(boolean fromStart) {
		smoothScrollTo(fromStart ? -mLoadingHeight : mLoadingHeight);
	}

	/**
	 * Undoes what onRefreshing showed.
	 */
	protected void onReset() {
	}

	private void setRefreshing(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? vheaderLoading : vfooterLoading).setText(TEXT_LOADING);
		onRefreshing(fromStart);
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh(this);
		else
			onRefreshComplete();
	}

	void smoothScrollTo(int y) {
		if (mAnimator != null)
			mAnimator.cancel();
		if (getScrollY() == y)
			return;
		mAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mAnimator.setDuration(ANIM_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private boolean canPullFromStart() {
		return mMode == Mode.BOTH;
	}

	private boolean canPullFromEnd() {
		return mMode == Mode.BOTH || mMode == Mode.PULL_FROM_END;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mBeingDragged = false;
			mLastX = ev.getX();
			mInitialY = mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			float dx = ev.getX() - mLastX;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
				if (dy > 0 && canPullFromStart() && isReadyForPullStart()) {
					mBeingDragged = true;
					mPullFromStart = true;
				} else if (dy < 0 && canPullFromEnd() && isReadyForPullEnd()) {
					mBeingDragged = true;
					mPullFromStart = false;
				}
				if (mBeingDragged)
					mInitialY = mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mInitialY = mLastY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged)
				return false;
			mLastY = ev.getY();
			int pull = Math.round((mInitialY - mLastY) / FRICTION);
			pull = mPullFromStart ? Math.min(0, pull) : Math.max(0, pull);
			scrollTo(0, pull);
			String text = Math.abs(pull) >= mLoadingHeight ? TEXT_RELEASE : TEXT_PULL;
			(mPullFromStart ? vheaderLoading : vfooterLoading).setText(text);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mBeingDragged)
				return false;
			mBeingDragged = false;
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(getScrollY()) >= mLoadingHeight;
			if (release && !mJustScrolling) {
				setRefreshing(mPullFromStart);
			} else {
				(mPullFromStart ? vheaderLoading : vfooterLoading).setText(TEXT_PULL);
				smoothScrollTo(0);
			}
			return true;
		}
		return false;
	}
}

package com.views.view.slideuplayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Layout of two children: the first is the main content, the second a panel that slides up over
 * it. Collapsed, only panelHeight of the panel shows at the bottom (none with a height of 0, in
 * which case the panel is hidden); expanded, the panel covers the whole layout. The panel moves
 * by expandPanel/collapsePanel or by dragging it up and down.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		/** slideOffset runs from 0 (collapsed) to 1 (expanded). */
		public void onPanelSlide(View panel, float slideOffset);

		public void onPanelCollapsed(View panel);

		public void onPanelExpanded(View panel);
	}

	public static class SimplePanelSlideListener implements PanelSlideListener {
		@Override
		public void onPanelSlide(View panel, float slideOffset) {
		}

		@Override
		public void onPanelCollapsed(View panel) {
		}

		@Override
		public void onPanelExpanded(View panel) {
		}
	}

	private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
	private static final int ANIM_DURATION = 300;
	private static final int MIN_FLING_VELOCITY = 400;

	private int mPanelHeight;
	private float mSlideOffset = 0;
	private PanelSlideListener mPanelSlideListener;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mDownX;
	private float mDownOffset;
	private boolean mDragging = false;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPanelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_PANEL_HEIGHT_DP, context.getResources().getDisplayMetrics());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPanelHeight(int val) {
		mPanelHeight = val;
		requestLayout();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mPanelSlideListener = listener;
	}

	public void expandPanel() {
		slideTo(1f);
	}

	public void collapsePanel() {
		slideTo(0f);
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	/** How far the panel travels between collapsed and expanded. */
	private int getSlideRange() {
		return Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mPanelHeight);
	}

	private void slideTo(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		} else if (mSlideOffset == target) {
			return;
		}
		if (getPanel() == null || getSlideRange() == 0) {
			// Not laid out yet: take the new state at once.
			setSlideOffset(target);
			dispatchSettled();
			return;
		}
		final ValueAnimator animator = ValueAnimator.ofFloat(mSlideOffset, target);
		animator.setDuration((long) (ANIM_DURATION * Math.abs(target - mSlideOffset)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setSlideOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator == animator)
					mAnimator = null;
				if (!mCancelled)
					dispatchSettled();
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private void setSlideOffset(float offset) {
		mSlideOffset = Math.max(0f, Math.min(1f, offset));
		View panel = getPanel();
		if (panel == null)
			return;
		placePanel(panel);
		if (mPanelSlideListener != null)
			mPanelSlideListener.onPanelSlide(panel, mSlideOffset);
	}

	private void placePanel(View panel) {
		panel.setTranslationY(-mSlideOffset * getSlideRange());
		// A panel with no height left to show is hidden while collapsed.
		panel.setVisibility(mSlideOffset == 0 && mPanelHeight == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	private void dispatchSettled() {
		View panel = getPanel();
		if (mPanelSlideListener == null)
			return;
		if (mSlideOffset == 1f)
			mPanelSlideListener.onPanelExpanded(panel);
		else if (mSlideOffset == 0f)
			mPanelSlideListener.onPanelCollapsed(panel);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int innerWidth = width - getPaddingLeft() - getPaddingRight();
		int innerHeight = height - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The main content stops where the collapsed panel begins.
			int h = i == 0 ? innerHeight - mPanelHeight : innerHeight;
			child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The panel is laid out collapsed and raised by its translation.
			int childTop = i == 1 ? top + getSlideRange() : top;
			child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}
		if (getPanel() != null)
			placePanel(getPanel());
	}

	private boolean isOnPanel(float x, float y) {
		View panel = getPanel();
		if (panel == null || panel.getVisibility() != View.VISIBLE)
			return false;
		float top = panel.getTop() + panel.getTranslationY();
		return y >= top && y < top + panel.getHeight() && x >= panel.getLeft() && x < panel.getRight();
	}

	/**
	 * Starts a drag once the finger, put down on the panel, has moved far enough up or down.
	 */
	private boolean checkStartDrag(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		if (mAnimator == null && isOnPanel(mDownX, mDownY) && Math.abs(dy) > mTouchSlop
				&& Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
			mDragging = true;
			mDownY = ev.getY();
			mDownOffset = mSlideOffset;
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging)
				checkStartDrag(ev);
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			return isOnPanel(mDownX, mDownY);
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && !checkStartDrag(ev))
				return true;
			if (mVelocityTracker == null)
				mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			int range = getSlideRange();
			if (range > 0)
				setSlideOffset(mDownOffset - (ev.getY() - mDownY) / range);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging)
				return true;
			float vy = 0;
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000);
				vy = mVelocityTracker.getYVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mDragging = false;
			float density = getResources().getDisplayMetrics().density;
			float target;
			if (Math.abs(vy) > MIN_FLING_VELOCITY * density)
				target = vy < 0 ? 1f : 0f;
			else
				target = mSlideOffset >= 0.5f ? 1f : 0f;
			// The offset has moved under the finger, so the end state is told even when it is the
			// one the drag started from.
			if (mSlideOffset == target)
				dispatchSettled();
			else
				slideTo(target);
			return true;
		}
		return true;
	}
}

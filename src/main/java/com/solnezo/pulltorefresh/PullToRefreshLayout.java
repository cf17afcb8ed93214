/*
 * Wraps one scrolling content view with a header above it and a footer below it, and drives a
 * pull-to-refresh and pull-to-load gesture from the raw touch stream. dispatchTouchEvent turns
 * each vertical move into half as much pull and hands it to handlePull, which asks the content's
 * Pullable whether a pull may start and updates the two offsets and the state. onLayout shifts
 * header, content and footer by the sum of those offsets. animateTo eases the offsets to the
 * resting spot that springBack picks for the state, and the client ends a refresh or load with
 * refreshCompleted or loadmoreCompleted after its listener call.
 */
package com.solnezo.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnezo.pulltorefresh.pullableview.Pullable;

/**
 * Wraps one {@link Pullable} content view. Pulling the content down while it is at its top shows
 * a header above it; let go past the header's height, it calls onRefresh and keeps the header
 * until refreshCompleted. Pulling up at the content's end does the same with a footer, onLoadMore
 * and loadmoreCompleted.
 */
public class PullToRefreshLayout extends ViewGroup {

	public interface OnPullableRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * The state picks both indicator texts and where springBack rests; only REFRESHING and LOADING
	 * outlast a release.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;

	/**
	 * Height of header and footer, and also how far a pull must go before a release triggers.
	 */
	private static final int INDICATOR_HEIGHT_DP = 60;
	// The content follows the finger at half its speed.
	private static final float RESISTANCE = 2f;
	private static final int ANIM_DURATION = 250;

	private int mState = INIT;
	private OnPullableRefreshListener mListener;
	private final TextView vheader;
	private final TextView vfooter;
	private final int mIndicatorHeight;
	/**
	 * mPullDownY is kept at zero or above and mPullUpY at zero or below; handlePull zeroes one
	 * whenever it sets the other.
	 */
	private float mPullDownY = 0;
	private float mPullUpY = 0;
	/**
	 * Y of the previous event, so each move adds only its own delta.
	 */
	private float mLastY;
	private boolean mSkipMove = false;
	private ValueAnimator mAnimator;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dp to pixels; at density 2 the 60 dp become 120 px.
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP,
				context.getResources().getDisplayMetrics());
		vheader = createIndicator(context);
		vfooter = createIndicator(context);
		// These are added before any children from layout XML, so getContentView skips them and
		// takes the next child.
		addView(vheader);
		addView(vfooter);
		updateIndicators();
	}

	private TextView createIndicator(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	public void setOnRefreshListener(OnPullableRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends a refresh and hides the header.
	 */
	public void refreshCompleted() {
		// Only a refresh state is left; a running load keeps LOADING.
		if (mState == REFRESHING || mState == RELEASE_TO_REFRESH)
			changeState(INIT);
		// Hides the header but keeps the footer's offset, so a running load stays shown.
		animateTo(0, mPullUpY);
	}

	/**
	 * Ends a load and hides the footer.
	 */
	public void loadmoreCompleted() {
		if (mState == LOADING || mState == RELEASE_TO_LOAD)
			changeState(INIT);
		animateTo(mPullDownY, 0);
	}

	private void changeState(int state) {
		mState = state;
		updateIndicators();
	}

	private void updateIndicators() {
		vheader.setText(mState == REFRESHING ? "Refreshing..."
				: mState == RELEASE_TO_REFRESH ? "Release to refresh" : "Pull down to refresh");
		vfooter.setText(mState == LOADING ? "Loading..."
				: mState == RELEASE_TO_LOAD ? "Release to load more" : "Pull up to load more");
	}

	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != vheader && child != vfooter)
				return child;
		}
		return null;
	}

	/**
	 * Null when there is no content or it is not Pullable; handlePull then ignores every move.
	 */
	private Pullable getPullable() {
		View content = getContentView();
		return content instanceof Pullable ? (Pullable) content : null;
	}

	private void setPull(float pullDownY, float pullUpY) {
		mPullDownY = pullDownY;
		mPullUpY = pullUpY;
		// The offsets are read only in onLayout, so a new layout pass is needed to move anything.
		requestLayout();
	}

	private void animateTo(float pullDownY, float pullUpY) {
		// Cancelled first so two animators never write the offsets at once.
		if (mAnimator != null)
			mAnimator.cancel();
		final float fromDown = mPullDownY;
		final float fromUp = mPullUpY;
		final float toDown = pullDownY;
		final float toUp = pullUpY;
		if (fromDown == toDown && fromUp == toUp)
			return;
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(ANIM_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				// Interpolates both offsets by the animated fraction: from 120 to 0 at fraction
				// 0.25 gives 90.
				setPull(fromDown + (toDown - fromDown) * f, fromUp + (toUp - fromUp) * f);
			}
		});
		mAnimator.start();
	}

	/**
	 * Where the indicators rest for the current state: shown while refreshing or loading.
	 */
	private void springBack() {
		// With a 120 px indicator, REFRESHING rests at 120 down and 0 up, so the header stays
		// fully shown.
		animateTo(mState == REFRESHING ? mIndicatorHeight : 0, mState == LOADING ? -mIndicatorHeight : 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mSkipMove = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The next move may come from another finger; it must not make the content jump.
			mSkipMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSkipMove) {
				mSkipMove = false;
			} else {
				// A 40 px finger move becomes a 20 px pull.
				handlePull((ev.getY() - mLastY) / RESISTANCE);
			}
			mLastY = ev.getY();
			if (mPullDownY > 0 || mPullUpY < 0) {
				// While pulling, the content must neither scroll nor take a click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// The gesture was taken away, so a pull past the mark does not count.
			if (mState == RELEASE_TO_REFRESH || mState == RELEASE_TO_LOAD)
				changeState(INIT);
			if (mPullDownY > 0 || mPullUpY < 0)
				springBack();
			break;
		case MotionEvent.ACTION_UP:
			// The state changes before springBack so it picks the resting spot of the new state;
			// the listener is called last.
			if (mState == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				springBack();
				if (mListener != null)
					mListener.onRefresh(this);
			} else if (mState == RELEASE_TO_LOAD) {
				changeState(LOADING);
				springBack();
				if (mListener != null)
					mListener.onLoadMore(this);
			} else if (mPullDownY > 0 || mPullUpY < 0) {
				springBack();
			}
			break;
		}
		// Children still get every event, and returning true keeps the whole gesture coming here
		// even if no child takes the down.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void handlePull(float dy) {
		Pullable pullable = getPullable();
		if (pullable == null)
			return;
		// A new move stops a running animation so the finger takes over from the current offsets.
		if (mAnimator != null && mAnimator.isRunning())
			mAnimator.cancel();
		// Continues a pull down in either direction, or starts one only on a downward move with no
		// footer shown, no load running and the content at its top.
		if (mPullDownY > 0 || (dy > 0 && mPullUpY == 0 && mState != LOADING && pullable.canPullDown())) {
			// Clamped at 0, so pulling back past the start ends the pull instead of turning it
			// into a pull up.
			setPull(Math.max(0, mPullDownY + dy), 0);
			if (mState != REFRESHING)
				changeState(mPullDownY >= mIndicatorHeight ? RELEASE_TO_REFRESH : INIT);
		} else if (mPullUpY < 0 || (dy < 0 && mPullDownY == 0 && mState != REFRESHING && pullable.canPullUp())) {
			setPull(0, Math.min(0, mPullUpY + dy));
			if (mState != LOADING)
				changeState(-mPullUpY >= mIndicatorHeight ? RELEASE_TO_LOAD : INIT);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the size the parent offers whatever the spec mode.
		setMeasuredDimension(width, height);
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int indicatorHeight = MeasureSpec.makeMeasureSpec(mIndicatorHeight, MeasureSpec.EXACTLY);
		vheader.measure(exactWidth, indicatorHeight);
		vfooter.measure(exactWidth, indicatorHeight);
		View content = getContentView();
		if (content != null)
			content.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// A positive sum shifts everything down to show the header, a negative one up to show the
		// footer.
		int offset = (int) (mPullDownY + mPullUpY);
		// The header ends where the content starts, so at offset 0 it lies just above the view; at
		// offset 120 it spans 0 to 120.
		vheader.layout(0, offset - mIndicatorHeight, width, offset);
		View content = getContentView();
		if (content != null)
			content.layout(0, offset, width, offset + height);
		// The footer starts where the content ends and is seen only when the offset is negative.
		vfooter.layout(0, offset + height, width, offset + height + mIndicatorHeight);
	}
}

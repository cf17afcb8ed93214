package com.sytetix.slidemenu.library;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's window content and lets it be slid sideways, to the right (mode 0, left
 * menu), to the left (mode 1, right menu) or both ways (mode 2), uncovering what lies behind it.
 * Open, the content keeps behindOffset (secondaryMenuOffset for the right side in mode 2) of
 * itself in view. The content is dragged by a sideways swipe that starts on it (touch mode above:
 * 0 near its edges, 1 anywhere, 2 never) or behind it (touch mode behind, the same values); a
 * tap on the content of an open menu closes it. Behind the open content a shade of fadeDegree
 * darkness and a shadow of shadowWidth are drawn.
 */
public class SlidingMenu extends FrameLayout {
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final int LEFT_RIGHT = 2;
	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int MARGIN_DP = 48;
	private static final int ANIM_DURATION = 250;

	private View mContent;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mTouchModeBehind = TOUCHMODE_MARGIN;
	private int mBehindOffset = 0;
	private int mSecondaryMenuOffset = 0;
	private float mFadeDegree = 0;
	private int mShadowWidth = 0;

	private final int mTouchSlop;
	private final int mMargin;
	private final Paint mPaint = new Paint();
	private float mDownX;
	private float mDownY;
	private float mStartTranslation;
	private boolean mDragging = false;
	private boolean mTouchAllowed = false;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_DP,
				context.getResources().getDisplayMetrics());
		setWillNotDraw(false);
	}

	/**
	 * Moves the activity's window content into this menu and puts the menu in its place.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mContent = content;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setTouchModeBehind(int mode) {
		mTouchModeBehind = mode;
	}

	public void setBehindOffsetRes(int resID) {
		mBehindOffset = getResources().getDimensionPixelSize(resID);
	}

	public void setSecondaryMenuOffset(int offset) {
		mSecondaryMenuOffset = offset;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	private float maxTranslation() {
		return mMode == RIGHT ? 0 : Math.max(0, getWidth() - mBehindOffset);
	}

	private float minTranslation() {
		if (mMode == LEFT)
			return 0;
		int offset = mMode == LEFT_RIGHT ? mSecondaryMenuOffset : mBehindOffset;
		return -Math.max(0, getWidth() - offset);
	}

	private float clampTranslation(float t) {
		return Math.max(minTranslation(), Math.min(maxTranslation(), t));
	}

	private void settleTo(float t) {
		mContent.animate().translationX(t).setDuration(ANIM_DURATION)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						invalidate();
					}
				}).start();
	}

	/** Whether a touch at x may start a drag. */
	private boolean isTouchAllowed(float x) {
		float t = mContent.getTranslationX();
		float left = t;
		float right = t + getWidth();
		boolean onContent = x >= left && x < right;
		int mode = onContent ? mTouchModeAbove : mTouchModeBehind;
		if (mode == TOUCHMODE_FULLSCREEN)
			return true;
		if (mode != TOUCHMODE_MARGIN)
			return false;
		// Margin: near the content's edges, or anywhere on the content of an open menu.
		return t != 0 && onContent || x < left + mMargin || x > right - mMargin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartTranslation = mContent.getTranslationX();
			mDragging = false;
			mTouchAllowed = isTouchAllowed(mDownX);
			// A touch on the content of an open menu is kept from the content.
			return mStartTranslation != 0 && mDownX >= mStartTranslation
					&& mDownX < mStartTranslation + getWidth();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mTouchAllowed && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY))
				mDragging = true;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mContent == null)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mTouchAllowed && Math.abs(ev.getX() - mDownX) > mTouchSlop)
				mDragging = true;
			if (mDragging) {
				mContent.setTranslationX(clampTranslation(mStartTranslation + ev.getX() - mDownX));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float t = mContent.getTranslationX();
			if (!mDragging) {
				// A tap on the content of an open menu closes it.
				if (t != 0)
					settleTo(0);
			} else if (t > 0) {
				settleTo(t > maxTranslation() / 2 ? maxTranslation() : 0);
			} else {
				settleTo(t < minTranslation() / 2 ? minTranslation() : 0);
			}
			mDragging = false;
			return true;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mContent == null)
			return;
		float t = mContent.getTranslationX();
		if (t == 0)
			return;
		float range = t > 0 ? maxTranslation() : -minTranslation();
		// The behind is darkest when just uncovered and clear when fully open.
		if (mFadeDegree > 0 && range > 0) {
			mPaint.setShader(null);
			mPaint.setColor(Color.argb((int) (255 * mFadeDegree * (1 - Math.abs(t) / range)), 0, 0, 0));
			if (t > 0)
				canvas.drawRect(0, 0, t, getHeight(), mPaint);
			else
				canvas.drawRect(getWidth() + t, 0, getWidth(), getHeight(), mPaint);
		}
		if (mShadowWidth > 0) {
			float edge = t > 0 ? t : getWidth() + t;
			float from = t > 0 ? edge - mShadowWidth : edge + mShadowWidth;
			mPaint.setShader(new LinearGradient(from, 0, edge, 0, Color.TRANSPARENT, 0x66000000,
					Shader.TileMode.CLAMP));
			canvas.drawRect(Math.min(from, edge), 0, Math.max(from, edge), getHeight(), mPaint);
			mPaint.setShader(null);
		}
	}
}

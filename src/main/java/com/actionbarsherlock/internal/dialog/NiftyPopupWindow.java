/*
 * Wraps a caller's view in a RelativeLayout inside a PopupWindow and plays animations on that
 * wrapper when the window is shown or dismissed. Only the four-argument constructor creates the
 * wrapper, so it is the one to use for animated windows. Each show method first shows the window
 * and then calls startAnim. startAnim uses baseEffect if one is set, otherwise type, which
 * defaults to Slidetop, and applies mDuration when it has been set. dismiss plays a SlideBottomOut
 * exit and closes the window only when that animation ends, so the chained with* setters must be
 * called before showing.
 */
package com.actionbarsherlock.internal.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.actionbarsherlock.internal.dialog.effects.BaseEffects;
import com.actionbarsherlock.internal.dialog.effects.exit.SlideBottomOut;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

public class NiftyPopupWindow extends PopupWindow {

	Context context;
	RelativeLayout mRelativeLayout;

	public NiftyPopupWindow(Context context) {
		super(context);
	}

	public NiftyPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NiftyPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NiftyPopupWindow(Context context, View view, int width, int height) {
		this(context);
		this.context = context;
		// ARGB 0 is a fully transparent background; PopupWindow needs a background drawable for
		// outside touches to close it together with setOutsideTouchable.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);

		/**
		 * has to use this object for animation
		 */
		mRelativeLayout = new RelativeLayout(context);
		// The effects animate this wrapper rather than the caller's view, which keeps the view's
		// own layout params untouched.
		mRelativeLayout.addView(view, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		this.setWidth(width);
		this.setHeight(height);
		this.setContentView(mRelativeLayout);

	}

	/**
	 * getBackground set to white, then dismiss after the exit animation
	 */
	@Override
	public void dismiss() {
		this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// The exit always lasts 1000 ms; withDuration does not affect it.
		int duration = 1000;
		BaseEffects animator = new SlideBottomOut();
		animator.setDuration(duration);
		animator.getAnimatorSet().addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The real close waits for the animation end, and calling super avoids re-entering
				// this override and starting the exit again.
				NiftyPopupWindow.super.dismiss();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.start(mRelativeLayout);
	}

	/**
	 * shows the window and plays the show animation
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		startAnim();
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		startAnim();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);

		startAnim();
	}

	/**
	 * plays the base effect if set, else the effect type (Slidetop by default)
	 */
	private void startAnim() {

		// baseEffect wins whenever both it and type are set.
		if (baseEffect != null) {
			start(baseEffect);
		} else {
			if (type == null) {// default

				// The default is stored in type, so later shows reuse Slidetop.
				type = Effectstype.Slidetop;
			}
			start(type);

		}

	}

	private BaseEffects baseEffect = null;
	private Effectstype type = null;
	/**
	 * -1 marks the duration as unset, so the effect keeps its own duration.
	 */
	private int mDuration = -1;

	/**
	 * set the duration for the animation
	 */
	public NiftyPopupWindow withDuration(int duration) {
		mDuration = duration;
		return this;
	}

	/**
	 * set animation by base effects
	 */
	public NiftyPopupWindow withBaseEffect(BaseEffects baseEffect) {
		this.baseEffect = baseEffect;
		return this;
	}

	/**
	 * set animation by predefined effect type
	 */
	public NiftyPopupWindow withEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	private void start(Effectstype type) {

		BaseEffects animator = type.getAnimator();

		start(animator);
	}

	private void start(BaseEffects baseEffect) {
		BaseEffects animator = baseEffect;

		if (mDuration != -1) {
			// A negative value other than -1 is made positive, e.g. withDuration(-500) plays for
			// 500 ms.
			int abs = Math.abs(mDuration);
			animator.setDuration(abs);
		}

		animator.start(mRelativeLayout);

	}

}

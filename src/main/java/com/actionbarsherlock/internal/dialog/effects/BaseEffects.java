package com.actionbarsherlock.internal.dialog.effects;

import android.animation.AnimatorSet;
import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

/**
 * An animation played on a view, made of the animators a subclass puts in a set.
 */
public abstract class BaseEffects {
	private static final int DEFAULT_DURATION = 700;

	private final Animator mAnimator = new Animator();
	private AnimatorSet mRunning;
	private long mDuration = DEFAULT_DURATION;

	/**
	 * Puts the animators for the view into the set.
	 */
	protected abstract void setupAnimation(AnimatorSet animatorSet, View view);

	public void start(View view) {
		if (mRunning != null)
			mRunning.cancel();
		mRunning = new AnimatorSet();
		setupAnimation(mRunning, view);
		mRunning.setDuration(mDuration);
		mAnimator.follow(mRunning);
		mRunning.start();
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	/**
	 * The animation, to be followed with listeners.
	 */
	public Animator getAnimatorSet() {
		return mAnimator;
	}
}

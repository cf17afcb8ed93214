package com.actionbarsherlock.internal.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.actionbarsherlock.internal.dialog.effects.BaseEffects;

/**
 * Named effects for showing a view.
 */
public enum Effectstype {
	/** Slides the view down from above its place while it fades in. */
	Slidetop {
		@Override
		public BaseEffects getAnimator() {
			return new BaseEffects() {
				@Override
				protected void setupAnimation(AnimatorSet animatorSet, View view) {
					animatorSet.playTogether(
							ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0),
							ObjectAnimator.ofFloat(view, "alpha", 0, 1));
				}
			};
		}
	};

	public abstract BaseEffects getAnimator();
}

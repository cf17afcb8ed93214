package com.actionbarsherlock.internal.dialog.effects.exit;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.actionbarsherlock.internal.dialog.effects.BaseEffects;

/**
 * Slides the view down out of its place while it fades out.
 */
public class SlideBottomOut extends BaseEffects {

	@Override
	protected void setupAnimation(AnimatorSet animatorSet, View view) {
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight()),
				ObjectAnimator.ofFloat(view, "alpha", 1, 0));
	}
}

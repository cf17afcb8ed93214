/*
 * Spins a view endlessly at constant speed. 120 animators each turn the view's rotation property
 * by 3 degrees in 10 ms and play one after another, so one full turn takes about 1.2 s. The set
 * restarts itself from its end callback, and a one-element flag shared by the listeners blocks
 * that restart once the set is cancelled. Detaching the view cancels the set, and reattaching
 * starts it again.
 */
package com.views.view.images;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimatorRotate {

	public static void makeRotateSet(View view){
		final AnimatorSet animatorSet = new AnimatorSet();
		float iCurrent = 0.0f;
		Animator[] animators = new Animator[120];
		for(int i=0;i<animators.length ;i ++){
			animators[i] = makeRotateZObjectAnimator(view, iCurrent, iCurrent+3, 10);
			iCurrent +=3;
		}
		animatorSet.playSequentially(animators);
		// An array lets the anonymous listeners change the flag, which a captured local variable
		// could not allow.
		final boolean[] cancelled = {false};
		animatorSet.addListener(new AnimatorListenerAdapter() {});
		animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			 
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Restarting the set when it ends, unless it was cancelled, makes the turn repeat.
				if (!cancelled[0]) {
					animatorSet.start();
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				// Animator.cancel() calls onAnimationCancel before onAnimationEnd, so setting the
				// flag here keeps the end callback from restarting the set.
				cancelled[0] = true;
			}
		});
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.start();
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (!animatorSet.isStarted()) {
					// The flag is cleared first, or the next end callback would not restart the
					// set.
					cancelled[0] = false;
					animatorSet.start();
				}
			}
			@Override
			public void onViewDetachedFromWindow(View v) {
				animatorSet.cancel();
			}
		});
		
	}
	private static ObjectAnimator makeRotateZObjectAnimator(Object target,
			float fromValue, float toValue, long duration) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(target, "rotation",
				fromValue, toValue);
		anim.setDuration(duration);
		return anim;
	}
}

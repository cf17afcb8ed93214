/*
 * Keeps its own list of listeners. Through follow, it hangs one forwarding listener on a platform
 * animator, and each start, end, cancel or repeat event of that animator reaches every listener
 * registered at that moment, with this Animator as the source. Listeners may be added before or
 * after follow. Each follow call adds another forwarding listener, so following the same platform
 * animator twice delivers every event twice.
 */
package com.actionbarsherlock.internal.nineoldandroids.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * An animation that listeners can follow; it runs as platform animators, whose events it passes
 * on.
 */
public class Animator {

	public interface AnimatorListener {
		void onAnimationStart(Animator animation);

		void onAnimationEnd(Animator animation);

		void onAnimationCancel(Animator animation);

		void onAnimationRepeat(Animator animation);
	}

	private final List<AnimatorListener> mListeners = new ArrayList<AnimatorListener>();

	public void addListener(AnimatorListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Passes the events of a platform animator to this animator's listeners.
	 */
	public void follow(android.animation.Animator animator) {
		animator.addListener(new android.animation.Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(android.animation.Animator animation) {
				// Iterates over a copy so that a listener may add listeners during a callback
				// without breaking the loop; those are called from the next event on.
				for (AnimatorListener l : new ArrayList<AnimatorListener>(mListeners))
					l.onAnimationStart(Animator.this);
			}

			@Override
			public void onAnimationEnd(android.animation.Animator animation) {
				for (AnimatorListener l : new ArrayList<AnimatorListener>(mListeners))
					l.onAnimationEnd(Animator.this);
			}

			@Override
			public void onAnimationCancel(android.animation.Animator animation) {
				for (AnimatorListener l : new ArrayList<AnimatorListener>(mListeners))
					l.onAnimationCancel(Animator.this);
			}

			@Override
			public void onAnimationRepeat(android.animation.Animator animation) {
				for (AnimatorListener l : new ArrayList<AnimatorListener>(mListeners))
					l.onAnimationRepeat(Animator.this);
			}
		});
	}
}

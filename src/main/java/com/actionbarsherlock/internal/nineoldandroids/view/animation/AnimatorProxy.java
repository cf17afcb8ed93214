package com.actionbarsherlock.internal.nineoldandroids.view.animation;

import android.view.View;

/**
 * Sets animatable properties of a view; the platform views hold them themselves.
 */
public final class AnimatorProxy {
	private final View mView;

	private AnimatorProxy(View view) {
		mView = view;
	}

	public static AnimatorProxy wrap(View view) {
		return new AnimatorProxy(view);
	}

	public void setAlpha(float alpha) {
		mView.setAlpha(alpha);
	}
}

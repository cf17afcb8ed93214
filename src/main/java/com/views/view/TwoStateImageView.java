package com.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with two looks: full strength when enabled, faded when disabled.
 */
public class TwoStateImageView extends ImageView {
	private static final float DISABLED_ALPHA = 0.4f;

	public TwoStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
	}
}

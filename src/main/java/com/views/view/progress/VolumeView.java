/*
 * Draws the icon as usual, then a bar along the bottom: a gray track across the padded width and a
 * white level whose length is the progress's share of APP_MAX_VOLUME. setProgress clamps the value
 * and redraws.
 */
package com.views.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Volume icon with a level bar under it. The progress runs from 0 to
 * {@link VolumeController#APP_MAX_VOLUME}.
 */
public class VolumeView extends ImageView {
	private static final int BAR_DP = 4;

	private float mProgress = 0;
	private final Paint mTrackPaint = new Paint();
	private final Paint mLevelPaint = new Paint();

	public VolumeView(Context context) {
		this(context, null);
	}

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrackPaint.setColor(Color.GRAY);
		mLevelPaint.setColor(Color.WHITE);
	}

	public void setProgress(float progress) {
		// Values above the maximum draw a full bar; negative values draw an empty bar.
		mProgress = Math.max(0, Math.min(progress, VolumeController.APP_MAX_VOLUME));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float bar = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BAR_DP,
				getResources().getDisplayMetrics());
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		// The bar sits on the bottom edge; bottom padding is not taken off.
		float bottom = getHeight();
		canvas.drawRect(left, bottom - bar, right, bottom, mTrackPaint);
		// At half the maximum, a 100 px track gets a 50 px level.
		canvas.drawRect(left, bottom - bar,
				left + (right - left) * mProgress / VolumeController.APP_MAX_VOLUME, bottom, mLevelPaint);
	}
}

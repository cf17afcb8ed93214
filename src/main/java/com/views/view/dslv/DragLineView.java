package com.views.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a vertical line, with a dot at each end, between two heights: it links the row a dragged
 * item would join with the dragged item. Equal heights draw nothing.
 */
public class DragLineView extends View {
	private static final int LINE_X_DP = 24;
	private static final int DOT_DP = 4;

	private float mStartY = 0;
	private float mEndY = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DragLineView(Context context) {
		this(context, null);
	}

	public DragLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(dp(2));
	}

	private float dp(int v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public void setPointYs(float startY, float endY) {
		mStartY = startY;
		mEndY = endY;
		invalidate();
	}

	public void clearPoints() {
		setPointYs(0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mStartY == mEndY)
			return;
		float x = dp(LINE_X_DP);
		canvas.drawLine(x, mStartY, x, mEndY, mPaint);
		canvas.drawCircle(x, mStartY, dp(DOT_DP), mPaint);
		canvas.drawCircle(x, mEndY, dp(DOT_DP), mPaint);
	}
}

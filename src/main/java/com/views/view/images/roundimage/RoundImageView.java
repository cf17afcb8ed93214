/*
 * Cuts the image to a path built from the padded content box. The path is rebuilt on each size
 * change and each type change, and onDraw clips the canvas to it before the usual ImageView
 * drawing. mRadius doubles as a readiness flag: while it is 0 the image draws unclipped.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to a circle (type 0, the default) or to a rectangle with
 * rounded corners (type 1).
 */
public class RoundImageView extends ImageView {
    private static final int TYPE_CIRCLE = 0;
    private static final int CORNER_DP = 10;

    private int mType = TYPE_CIRCLE;
    private int mRadius = 0;
    private final Path mClipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any type other than 0 gives the rounded rectangle.
     */
    public void setType(int type) {
        if (mType != type) {
            mType = type;
            updateClipPath(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * Radius of the circle the picture is cut to; 0 until the view has a size.
     */
    public int getInnerCircleRadius() {
        return mRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

    private void updateClipPath(int w, int h) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = w - getPaddingRight();
        int bottom = h - getPaddingBottom();
        // Half the smaller side of the padded box. A 100 by 60 box gives 30. Padding larger than
        // the view makes the side negative, and max keeps the radius at 0.
        mRadius = Math.max(0, Math.min(right - left, bottom - top) / 2);
        mClipPath.reset();
        if (mType == TYPE_CIRCLE) {
            mClipPath.addCircle((left + right) / 2f, (top + bottom) / 2f, mRadius, Path.Direction.CW);
        } else {
            float corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_DP,
                    getResources().getDisplayMetrics());
            mClipPath.addRoundRect(new RectF(left, top, right, bottom), corner, corner, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero radius means no size yet or an empty box. This holds for both types, so nothing
        // is clipped.
        if (mRadius == 0) {
            super.onDraw(canvas);
            return;
        }
        // Saving and restoring keeps the clip off later drawing.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

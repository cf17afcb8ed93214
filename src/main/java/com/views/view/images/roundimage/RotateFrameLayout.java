/*
 * Builds a square frame that holds one centered RoundImageView and spins the whole frame in 3D
 * like a disc. Both constructors fill the frame through init and then start the endless rotation
 * at once with rotation enabled. onMeasure forces a square of the smaller side and sizes the inner
 * image from its radius, while onLayout hands the new center to the running animation. The enable,
 * query and toggle methods all work through the single stored rotateAnimation.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * 类似CD 的一个 Layout
 */
public class RotateFrameLayout extends FrameLayout {
    Rotate3dAnimation rotateAnimation;

    RoundImageView mRoundImageView = null;
    FrameLayout.LayoutParams params;
    private int mWidth = 0;
    private int mRadius = 0;

    /**
     * Length of one rotation cycle in milliseconds, so one turn takes 25 seconds.
     */
    final long DEFAULT_DURATION = 25000;

    public RotateFrameLayout(Context context) {
        super(context);
        init(context);
        initializeCircleView();
    }

    public RotateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initializeCircleView();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The square side is the smaller measured side: a 300 x 400 measurement becomes 300 x 300
        // with radius 150.
        mWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
        mRadius = mWidth / 2;
        setMeasuredDimension(mWidth, mWidth);

        if (mRoundImageView != null) {
            //这里的参数可以自己来调节
            int r = mRadius * 7 / 12 + 6 ;
            int w = r * 2;
            // Layout params are reapplied only when the size differs, since setting them asks for
            // another layout pass.
            if (params.width != w) {
                params.width = w;
                params.height = w;
                mRoundImageView.setLayoutParams(params);
            }
        }
    }

    private void init(Context context) {
        // Clears existing children so the frame holds only the image view created here.
        removeAllViews();
        mRoundImageView = new RoundImageView(context);
        mRoundImageView.setType(0);
        addView(mRoundImageView);

        // Width and height read here are 0 because the view has not been measured yet; onMeasure
        // later replaces them with the computed diameter.
        params = new FrameLayout.LayoutParams(getWidth(), getHeight());
        params.gravity = Gravity.CENTER;
        mRoundImageView.setLayoutParams(params);
    }

    public RoundImageView getRoundImageView() {
        return mRoundImageView;
    }


    public RotateFrameLayout initializeCircleView() {
        // Runs from the constructors, so the center comes from unlaid-out bounds; onLayout
        // supplies the real one once the frame has a size.
        rotateAnimation = makeD3Animation(RotateFrameLayout.this, DEFAULT_DURATION);
        this.clearAnimation();
        RotateFrameLayout.this.startAnimation(rotateAnimation);
        // Rotation is switched on right after the animation starts, so a new frame spins by
        // default.
        setEnableRotate(true);
        return this;
    }

    /**
     * Builds an endlessly repeating linear 3D rotation around the center of the given view.
     */
    public Rotate3dAnimation makeD3Animation(View mShowIcon, long duration) {
        final float centerX = (mShowIcon.getRight() - mShowIcon.getLeft()) / 2;
        final float centerY = (mShowIcon.getBottom() - mShowIcon.getTop()) / 2;

        Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(-0, -360, centerX, centerY, 0.0f, true);
        rotateAnimation.setDuration(duration);//设置动画持续时间
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotateAnimation.setFillAfter(true);
        return rotateAnimation;
    }


    public RotateFrameLayout setEnableRotate(boolean enableRotate) {
        if (rotateAnimation != null) {
            rotateAnimation.setEnableRotate(enableRotate);
        }
        return this;
    }


    public boolean isEnableRotate() {
        if (rotateAnimation != null) {
            return rotateAnimation.isEnableRotate();
        }
        return false;
    }


    /**
     * Returns true only when this call turned rotation on; false when it turned it off or when no
     * animation exists.
     */
    public boolean toggleRotate() {
        boolean isRotate = false;
        if (rotateAnimation != null) {
            if (rotateAnimation.isEnableRotate()) {
                setEnableRotate(false);
            } else {
                setEnableRotate(true);
                isRotate = true;
            }
        }
        return isRotate;
    }


    final Interpolator sInterpolator = new LinearInterpolator() {
        @Override
        public float getInterpolation(float t) {
            return t;
        }
    };


    /**
     * Last center sent to the animation; starting at 0 makes the first sized layout always forward
     * the real center.
     */
    private int centerX = 0;
    private int centerY = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int px = (right - left) / 2;
            int py = (bottom - top) / 2;
            // The animation is updated only when the center actually moves, not on every changed
            // layout.
            if (centerX != px || centerY != py) {
                centerX = px;
                centerY = py;
                if (rotateAnimation != null) {
                    rotateAnimation.adjustCenterXY(px, py);
                }
            }

            if (mRoundImageView != null) {
            }
        }

    }
}

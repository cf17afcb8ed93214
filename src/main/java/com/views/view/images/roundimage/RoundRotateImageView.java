/*
 * Gives a RoundImageView an endless 3D spin, like a disc on a player. Nothing spins until a caller
 * runs initializeCircleView, which makes a Rotate3dAnimation, keeps it in rotateAnimation and
 * starts it on this view. The enable, query and toggle methods go through that one stored
 * animation and are no-ops, or return false, before it exists. onLayout passes the laid-out center
 * to the animation when the size changes, replacing the center taken at start.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 旋转3d  image 类似 CD 效果
 * 3D rotation of the three - dimensional rotation of the image
 */
public class RoundRotateImageView extends RoundImageView {


    Rotate3dAnimation rotateAnimation;
    /**
     * Duration of one animation cycle in milliseconds, 25 seconds per turn.
     */
    final long DEFAULT_DURATION = 25000;

    public RoundRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRotateImageView(Context context) {
        super(context);
    }


    public RoundRotateImageView initializeCircleView() {
        rotateAnimation = makeD3Animation(RoundRotateImageView.this, DEFAULT_DURATION);
        // Removes any current animation first so the fresh one takes its place.
        this.clearAnimation();
        RoundRotateImageView.this.startAnimation(rotateAnimation);
        return this;
    }

    /**
     * Builds an endlessly repeating linear 3D rotation around the center of the given view.
     */
    public Rotate3dAnimation makeD3Animation(View mShowIcon, long duration) {
        // Integer halving before the float conversion: a 201 px tall view gives 100; bounds are
        // all 0 if the view has not been laid out.
        final float centerX = (mShowIcon.getRight() - mShowIcon.getLeft()) / 2;
        final float centerY = (mShowIcon.getBottom() - mShowIcon.getTop()) / 2;

        Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(-0, -360, centerX, centerY, 0.0f, true);
        rotateAnimation.setDuration(duration);//设置动画持续时间
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotateAnimation.setFillAfter(true);
        return rotateAnimation;
    }


    public RoundRotateImageView setEnableRotate(boolean enableRotate) {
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
     * True only when rotation was just turned on; false when it was turned off or the animation
     * has not been created.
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
     * Center last given to the animation, starting at 0 so the first nonzero layout always sends
     * an update.
     */
    private int centerX = 0;
    private int centerY = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int px = (right - left) / 2;
            int py = (bottom - top) / 2;
            // Skips the update when the size changed but the center stayed the same.
            if (centerX != px || centerY != py) {
                centerX = px;
                centerY = py;
                if (rotateAnimation != null) {
                    rotateAnimation.adjustCenterXY(px, py);
                }
            }
        }

    }
}

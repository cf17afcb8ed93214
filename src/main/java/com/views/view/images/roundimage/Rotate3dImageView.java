/*
 * Adds a continuous 3D spin to an image view, like a turning disc. A caller starts it with
 * initializeCircleView, which builds a Rotate3dAnimation and stores it in rotateAnimation. The
 * enable, query and toggle methods act on that stored animation and do nothing, or report false,
 * until it exists. onLayout pushes the view's real center into the animation whenever the size
 * changes, because the center taken at start may come from bounds that are not yet laid out.
 */
package com.views.view.images.roundimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 旋转3d  image 类似 CD 效果
 */
public class Rotate3dImageView extends ImageView {
    Context context;
    Rotate3dAnimation rotateAnimation;
    /**
     * Length of one animation cycle in milliseconds, so one full turn takes 25 seconds.
     */
    final long DEFAULT_DURATION = 25000;

    public Rotate3dImageView(Context context) {
        this(context, null);
    }

    public Rotate3dImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public Rotate3dImageView initializeCircleView() {
        rotateAnimation = makeD3Animation(Rotate3dImageView.this, DEFAULT_DURATION);
        // Drops any animation already attached before the new one starts, so repeated calls
        // replace the spin instead of keeping the old one.
        this.clearAnimation();
        Rotate3dImageView.this.startAnimation(rotateAnimation);
        return this;
    }

    /**
     * Builds an endlessly repeating linear 3D rotation around the center of the given view.
     */
    public Rotate3dAnimation makeD3Animation(View mShowIcon, long duration) {
        // Half of width and height in integer math before widening to float, so a 101 px wide view
        // gives 50; before the first layout both values are 0.
        final float centerX = (mShowIcon.getRight() - mShowIcon.getLeft()) / 2;
        final float centerY = (mShowIcon.getBottom() - mShowIcon.getTop()) / 2;

        Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(-0, -360, centerX, centerY, 0.0f, true);
        rotateAnimation.setDuration(duration);//设置动画持续时间
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotateAnimation.setFillAfter(true);
        return rotateAnimation;
    }


    public Rotate3dImageView setEnableRotate(boolean enableRotate) {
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
     * Returns true only when this call switched rotation on; false when it switched it off or no
     * animation has been made yet.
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
     * Last center handed to the animation; starting at 0 means the first layout with a nonzero
     * size always updates it.
     */
    private int centerX = 0;
    private int centerY = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int px = (right - left) / 2;
            int py = (bottom - top) / 2;
            // Only a moved center is forwarded, so relayouts at the same size leave the running
            // animation alone.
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

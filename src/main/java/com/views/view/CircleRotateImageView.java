/*
 * An image view that shows its bitmap cut to a circle and rotated about its center. setImageBitmap
 * only stores the bitmap; onDraw later scales it to twice the measured size, masks it to a circle
 * and installs the result as the drawable. setOrientation sets a target angle, and onDraw steps
 * mCurrentDegree toward it along the shorter arc at 360 degrees per second, redrawing until it
 * arrives. updateDegreeTask and enableAnimation drive a continuous spin in 4-degree steps.
 */
package com.views.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class CircleRotateImageView extends TwoStateImageView implements Rotatable {

    @SuppressWarnings("unused")
	private static final String TAG = "RotateImageView";

    private static final int ANIMATION_SPEED = 360; // degrees/sec

    /**
     * Holds the last bitmap passed to setImageBitmap; mBitmapCircle is the round version built
     * from it and is reset to null whenever the bitmap changes.
     */
    private Bitmap mBitmapBackup;
    private Bitmap mBitmapCircle;
    
    private int mCurrentDegree = 0;
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    private boolean mEnableAnimation = false;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;
	/**
	 * Only picks the sign of the canvas rotation in onDraw; the angle arithmetic is not affected.
	 */
	private boolean mClockWiseFlag = false;

    public CircleRotateImageView(Context context) {
        this(context, null);
    }

    public CircleRotateImageView(
            Context context, AttributeSet attrs) {
        super(context, attrs);
        new Thread(){
        	public void run() {
        	};
        	
        }.start();
        
    }
    
	public void setClockWiseFlag(boolean clockWiseFlag) {
		this.mClockWiseFlag = clockWiseFlag;
	}

    public boolean isAnimationEnabled() {
        return mEnableAnimation;
    }

    private final int PROG_SLEEP_TIME = 100;
    private final int PROG_STEP = 4;
    /**
     * The spin angle grows by PROG_STEP on each task run and resets to 0 once it passes MaxDegree.
     * setOrientation reduces it modulo 360, so 360 and 720 both mean 0.
     */
    int progDegree = 0;
    int MaxDegree = 720;
    
    
    
    Handler uihd = new Handler();
   final   Runnable updateDegreeTask = new Runnable() {
    	// Does nothing while animation is disabled. From 716 the angle goes to 720 and stays
    	// within range, then 724 > 720 resets it to 0.
    	public synchronized void run() {
    		
    		if(mEnableAnimation){
	        	
	        	progDegree = progDegree + PROG_STEP;
	        	
	        	if(progDegree > MaxDegree){
	        		progDegree = 0;
	        	}
	        	
	        	setOrientation(progDegree, mEnableAnimation);
    		}
        	
        }
    };
    
    /**
     * Enabling resumes the spin from the stored progDegree with animation; disabling jumps
     * straight to 0 without animation and leaves progDegree unchanged.
     */
    public synchronized void enableAnimation(boolean enableAnimation) {
        
        if(enableAnimation){
        	setOrientation(progDegree, enableAnimation);
        }else{
        	setOrientation(0, enableAnimation);
        }
    }
    
    protected int getDegree() {
        return mTargetDegree;
    }
    
    @Override
    public void setOrientation(int degree, boolean animation) {
        mEnableAnimation = animation;

        // Brings the angle into range, e.g. 370 becomes 10 and -90 becomes 270.
        degree = degree >= 0 ? (degree % 360) : (degree % 360 + 360);

        // An unchanged target returns without invalidating, so repeated calls do not restart the
        // animation.
        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            if (mEnableAnimation) { // Do animation, take shortest
                // path
                mStartDegree = mCurrentDegree;
                mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
                
                // E.g. current 350 and target 10: diff -340 becomes 20, so the turn is clockwise
                // and ends 20 * 1000 / 360 = 55 ms after the start.
                int diff = mTargetDegree - mCurrentDegree;
                diff = diff >= 0 ? diff : 360 + diff; // diff in [0,
                                                      // 360)
                diff = diff > 180 ? (diff - 360) : diff; // diff in
                                                         // (-180,
                                                         // 180]

                mClockwise = diff >= 0;
                mAnimationEndTime = mAnimationStartTime + Math.abs(diff)
                        * 1000 / ANIMATION_SPEED;
            } else {
                mCurrentDegree = mTargetDegree;
            }
            
            invalidate();
        }
    }
    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
    	if(this.getMeasuredWidth() == 0
    			|| this.getMeasuredHeight() == 0){
    		return ;
    	}
    	
    	if(mBitmapCircle == null){
    		try {
				if(mBitmapBackup != null){
					// For a 100x80 view the bitmap is scaled to cover 200x160 and a circle of
					// diameter 160 is cut from it. If that throws, mBitmapCircle stays null and
					// the next draw tries again.
					mBitmapCircle = createCircleImage(createScaleImage(mBitmapBackup, 2*getMeasuredWidth(), 2 *getMeasuredHeight()), Math.min(2*getMeasuredWidth(), 2 *getMeasuredHeight()));
					
					this.setImageDrawable(new BitmapDrawable(mBitmapCircle));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    	}
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        if (w == 0 || h == 0) {
            return; // nothing to draw
        }

        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                // The angle moves 360 degrees per 1000 ms of elapsed time; e.g. 100 ms clockwise
                // from 350 gives 386, which wraps to 26.
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = mStartDegree +
                        (mClockwise ? deltaTime : -deltaTime)
                        * ANIMATION_SPEED / 1000;
                degree = degree >= 0 ? (degree % 360) : (degree % 360 + 360);
                mCurrentDegree = degree;
                // Keeps requesting frames until the end time passes, when the angle snaps to the
                // target.
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int width = getWidth() - left - right;
        int height = getHeight() - top - bottom;

        int saveCount = canvas.getSaveCount();
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER) {
            // Only shrinks, never enlarges: a 200x160 drawable in a 100x100 content area gets a
            // ratio of 0.5.
            if ((width < w) || (height < h)) {
                float ratio = Math.min((float) width / w, (float) height / h);
                canvas.scale(ratio, ratio, width / 2f, height / 2f);
            }
        }

        // Moves the origin to the content center so that rotate turns the drawable about its
        // middle; the later translate by half the drawable size puts that middle on the origin.
        canvas.translate(width / 2 + left, height / 2 + top);
        
		if (mClockWiseFlag) {

			canvas.rotate(mCurrentDegree);
		} else {
			canvas.rotate(-mCurrentDegree);
		}

        canvas.translate(-w / 2, -h / 2); // center the bitmap
        
        drawable.draw(canvas);
        
        canvas.restoreToCount(saveCount);
    }
    @SuppressLint("NewApi")
	@Override
	public void setImageBitmap(Bitmap bitmap) {

		// A null bitmap hides the view but keeps the previous mBitmapBackup.
		if (bitmap == null) {

			setVisibility(View.GONE);

		} else {
			
			// super.setImageBitmap is not called, so the drawable changes only on the next onDraw,
			// after invalidate.
			mBitmapBackup = bitmap;
			mBitmapCircle = null;
			setVisibility(View.VISIBLE);
			invalidate();
		}
	}
    
    private Bitmap createCircleImage(Bitmap bitmap, int min) {
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Draws an opaque circle, then SRC_IN keeps the bitmap's pixels only inside it. The scaled
		// bitmap sits at 0,0, so an image wider or taller than the circle is cut from its top-left
		// part.
		Bitmap output = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_4444);
		
		Bitmap tempbitmap = createScaleImage(bitmap, min, min);
		
		Canvas canvas = new Canvas(output);
		canvas.drawCircle(min/2, min/2, min/2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(tempbitmap, 0, 0, paint);
		
		return output;
	}

	public static Bitmap createScaleImage(Bitmap sourceImage, int targetWidth,
			int targetHeight) {
		Bitmap reSizeImage = null;
		try {
			int sourceWidth = sourceImage.getWidth();
			int sourceHeight = sourceImage.getHeight();

			// Uses the larger ratio so the result covers the target box and overshoots on one
			// side: 400x300 to 200x200 gives a scale of 0.667 and about 267x200.
			float scalePercentW = ((float) targetWidth) / sourceWidth;
			float scalePercentH = ((float) targetHeight) / sourceHeight;
			float scaleMax = scalePercentW > scalePercentH ? scalePercentW
					: scalePercentH;

			Log.v("scaleimage", "scale entry:" + scalePercentW + ","
					+ scalePercentH + ";" + sourceWidth + "," + sourceHeight
					+ " to==> " + targetWidth + "," + targetHeight);

			Matrix matrix = new Matrix();
			matrix.postScale(scaleMax, scaleMax);

			reSizeImage = Bitmap.createBitmap(sourceImage, 0, 0, sourceWidth,
					sourceHeight, matrix, false);

			sourceWidth = reSizeImage.getWidth();
			sourceHeight = reSizeImage.getHeight();

			Log.v("scaleimage", "scale entry:" + sourceWidth + ","
					+ sourceHeight + " to==> " + targetWidth + ","
					+ targetHeight);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		return reSizeImage;
	}
}

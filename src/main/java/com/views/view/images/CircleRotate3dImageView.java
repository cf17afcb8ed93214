/*
 * Turns an image view into a spinning round badge. initializeCircleView records the widths of a
 * background and a foreground resource and starts an endless 20-second rotation around the view's
 * center. That rotation is driven by an interpolator that can pause and resume the turn.
 * loadImageBitmap crops a given bitmap into a circle as wide as the foreground and draws it
 * centered on the background, so the resource ids must be set first. setEnableRotate switches
 * pausing on both that interpolator and any Rotate3dAnimation built by makeD3Animation, and
 * onLayout keeps that animation's center in step with the view size.
 */
package com.views.view.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class CircleRotate3dImageView extends ImageView {
	 
	/**
	 * Pixel widths of the decoded foreground and background resources, which stay 0 until
	 * initializeCircleView decodes them.
	 */
	int fgWH = 0;
	int bgWH = 0;
	private int bgResID = 0;
	private int fgResID = 0;
	final long DEFAULT_DURATION = 25*1000;
	Context context;
	RotateInterpolator rotateInterpolator = new RotateInterpolator();
	Rotate3dAnimation rotate3dAnimation;
	
	public CircleRotate3dImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		
	}
	public CircleRotate3dImageView(Context context){
		this(context,null);
	}
	
	public CircleRotate3dImageView initializeCircleView(int defBGResID,int defFGResID){
		this.fgResID = defFGResID;
		this.bgResID = defBGResID;
		
    	BitmapFactory.Options option  = new BitmapFactory.Options();
        // The whole resource is decoded only to read its width from the options, and the pixels
        // are freed at once. The same options object is reused for the foreground.
        Bitmap tmpBG = BitmapFactory.decodeResource(getResources(), bgResID,option);
        if(tmpBG != null){
        	bgWH = option.outWidth;
        	tmpBG.recycle();
        }
        Bitmap tmpFG = BitmapFactory.decodeResource(getResources(), fgResID,option);
        if(tmpFG != null){
        	fgWH = option.outWidth;
        	tmpFG.recycle();
        }
        
        clearAnimation();
        startAnimation(makeRotateAnimation());
        return this;
	}
	 
	@SuppressWarnings("deprecation")
	private RotateAnimation makeRotateAnimation() {
		RotateAnimation a = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);

		RotateInterpolator mZoomAnimInterp = rotateInterpolator;

		// 25000 * 4 / 5 gives 20000 ms for each full turn.
		a.setDuration(DEFAULT_DURATION*4/5);
		a.setInterpolator(mZoomAnimInterp);
		a.setRepeatCount(Animation.INFINITE);
		a.setRepeatMode(Animation.INFINITE);
		a.setFillAfter(true);
		a.setFillEnabled(true);
		return a;

	}
	
	public Rotate3dAnimation  makeD3Animation(final View view, long duration){
		
		// The center is in the view's own coordinates and is halved in integer math, so a
		// 101-pixel-wide view gives 50.
		final float centerX = (view.getRight()-view.getLeft())/2;
		final float centerY = (view.getBottom()-view.getTop())/2;
		final float depthZ = 0;
		final float startAngle = 0;
		final float endAngle = -360;
		rotate3dAnimation = new Rotate3dAnimation(startAngle,endAngle,centerX,centerY,depthZ,true);
		
		rotate3dAnimation.setDuration(duration);
		rotate3dAnimation.setInterpolator(new LinearInterpolator());
		rotate3dAnimation.setRepeatCount(Animation.INFINITE);
		rotate3dAnimation.setFillAfter(true);
		
		return rotate3dAnimation;
	}
	
	public CircleRotate3dImageView setEnableRotate(boolean enableRotate) {
		if(rotate3dAnimation != null) {
			rotate3dAnimation.setEnableRotate(enableRotate);
		}
		if(rotateInterpolator != null) {
			if(enableRotate) {
				rotateInterpolator.setEnableRotate();
			} else {
				rotateInterpolator.setDisableRotate();
			}
		}
		return this;
	}
	
	public boolean isEnableRotate(){
		return (rotate3dAnimation != null)? rotate3dAnimation.isEnableRotate():(rotateInterpolator!=null?rotateInterpolator.isEnableRotate():false);
	}
 
	private int centerX = 0;
	private int centerY = 0;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		super.onLayout(changed, l, t, r, b);
		// Only a size change that moves the center is forwarded to the 3D animation, which
		// otherwise keeps the center measured when it was built.
		if(changed){
			final int px=(r-l)/2;
			final int py = (b-t)/2;
			if(centerX != px || centerY != py) {
				centerX = px;centerY = py;
				if(rotate3dAnimation != null) {
					rotate3dAnimation.adjustCenterXY(px, py);
				}
			}
		}
	}

	class RotateInterpolator implements Interpolator{
		
		float currentInterpolation;
		float lastInput ;
		boolean enableRotate = true;
		public RotateInterpolator(){
			init();
		}
		@SuppressWarnings("unused")
		public void setDisableRotate() {
			enableRotate = false;
		}
		@SuppressWarnings("unused")
		public void setEnableRotate() {
			enableRotate = true;
		}
		
		@SuppressWarnings("unused")
		public boolean isEnableRotate(){
			return enableRotate;
		}
		
		public void init(){
			currentInterpolation = 0;
			lastInput = 0;
			enableRotate = true;
		}
		@SuppressWarnings("unused")
		public float getCurrentInterpolation(){
			return currentInterpolation;
		}
		@Override
		public float getInterpolation(float input) {
			 
			if(enableRotate) {
				currentInterpolation = input-lastInput;
			} else {
				lastInput = input - currentInterpolation;
			}
			
			return  enableRotate?currentInterpolation:0;
		}
		
	}

	final Interpolator sInterpolator = new LinearInterpolator(){
		
		public float getInterpolation(float input) {
			return  input;
		}
		
	};
	
	public Bitmap loadImageBitmap(Bitmap bm) {
		 Bitmap entityBm = null;
    	 // Both resource ids must be positive, which needs initializeCircleView first. Otherwise,
    	 // or when decoding or drawing throws, null is returned.
    	 if(bgResID>0 && fgResID>0){
    		 try {
				  final Bitmap fgBm = createCircleImage(bm, fgWH);
				  if(fgBm != null){
					  Bitmap bgBm = BitmapFactory.decodeResource(getResources(), bgResID);
					  if(bgBm != null){
						  // This offset centers the foreground on the background on both axes: a
						  // 300-pixel background and a 200-pixel foreground give 50.
						  entityBm =  toConformBitmap(bgBm,fgBm,Math.abs((bgWH-fgWH)/2));
						  bgBm.recycle();
					  } 
					  fgBm.recycle();
				  }
			} catch (Exception e) {
				e.printStackTrace();
			}
    		 
		}
		return entityBm;
		
	}

	/**
	 * Scales the source to a min-by-min square and paints an antialiased disc of radius min/2. It
	 * then draws the scaled source with SRC_IN, so only the pixels inside the disc remain. The
	 * scaled copy is recycled when it is a separate bitmap.
	 */
	public static Bitmap createCircleImage(Bitmap source, int min) throws Exception {

		final int w2 = min/2, h2 = min / 2;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Bitmap scaleSource = Bitmap.createScaledBitmap(source, min, min, false);
        if (scaleSource != null) {
            Canvas canvas = new Canvas(target);
            canvas.drawCircle(w2, h2, w2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(scaleSource, 0, 0, paint);
            if(scaleSource != source && !scaleSource.isRecycled()){
            	scaleSource.recycle();
            }
        }else{
        	target = null;
        }
        return target;
    }
 
    /**
     * Returns a new bitmap the size of the background, with the foreground drawn over it at
     * (fgCenterX, fgCenterX). A null background gives null.
     */
    public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground,int fgCenterX) throws Exception {  
        if( background == null ) {  
            return null;  
        }  
      
        int bgWidth = background.getWidth();  
        int bgHeight = background.getHeight();  
        //create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图   
        Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);  
        Canvas cv = new Canvas(newbmp);  
        //draw bg into 
        cv.drawBitmap(background, 0, 0, null);//在 0，0坐标开始画入bg  
        //draw fg into  
        cv.drawBitmap(foreground, fgCenterX, fgCenterX, null);//在 fgCenterX，fgCenterX坐标开始画入fg  
        //save all clip   
        cv.save(Canvas.ALL_SAVE_FLAG);//保存  
        //restore  
        cv.restore();//恢复  
       
        return newbmp;  
    }  
 
}

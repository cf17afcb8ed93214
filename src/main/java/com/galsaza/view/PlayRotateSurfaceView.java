/*
 * Draws a record-style player on a transparent surface placed above its window: a black circle,
 * the cover cropped to a circle, and the disc bitmap on top, with cover and disc turning together
 * while playing. The constructor decodes the bitmaps and fixes the surface size. surfaceChanged
 * records the size and starts the frame thread once, and each doDraw call advances both rotation
 * matrices one step while mIsPlay is set. destroy and surface destruction clear the flags and
 * recycle the disc and the cropped cover.
 */
package com.galsaza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.os.ConditionVariable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dosstingba.R;

public class PlayRotateSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {
	private int cycleTime = 8000;              // 旋转一周的时间默认为8s  
	private int innerCircleMargin = 0;     // 中间黑色大圆与封面图片的边距  
	private int interval = 8;                  //间隔  
	/**
	 * Degrees per frame: 8000 ms / 8 ms gives 1000 frames per turn, so each frame turns 360 / 1000
	 * = 0.36 degrees.
	 */
	private float everyRotate = 360.0f/(cycleTime*1.0f/interval);
    
	private int mWidth, mHeight;
	private Bitmap mLcBmp;
	private Bitmap mCoverBmp;
	private Bitmap discBmp;
	private Thread mFrameThread;
	private Matrix mDiscMatrix;
	private Matrix mLcMatrix;
	private int mRotates;

	private boolean mRun = false;
	private boolean mIsPlay = false;
	private ConditionVariable mVariable = new ConditionVariable();

	Paint paintBlack;	
	private int bgDrawID = R.drawable.audioplay_cloudplay_001;
	private int fgDrawID = R.drawable.audioplay_playhome_001;
	/**
	 * Widths read from the background and foreground drawables; each stays 0 if its decode fails.
	 */
	private int bgWH = 0;
	private int fgWH = 0;

	public PlayRotateSurfaceView(Context context) {
		this(context, null);
	}

	public PlayRotateSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBmp();

		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);
		// Relies on initBmp having run first, since bgWH is 0 until then; the buffer is a square
		// as wide as the background drawable.
		getHolder().setFixedSize(bgWH, bgWH);
		
		paintBlack = new Paint(Paint.ANTI_ALIAS_FLAG);  
        paintBlack.setColor(Color.BLACK);  
        paintBlack.setStyle(Paint.Style.FILL);  
	}

	private void initBmp() {
		
		BitmapFactory.Options option = new BitmapFactory.Options();
		// These first two decodes only measure the drawables' widths, and each bitmap is recycled
		// straight away.
		Bitmap tmp = BitmapFactory.decodeResource(getResources(), bgDrawID, option);
		if(null!=tmp)
		{
			bgWH = option.outWidth;
			tmp.recycle();
		}

		tmp = BitmapFactory.decodeResource(getResources(), fgDrawID, option);
		if(null!=tmp)
		{
			fgWH = option.outWidth;
			tmp.recycle();
		}
		
		discBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.audioplay_cloudplay_001);

		tmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.audioplay_playhome_001);
		
		// A mutable ARGB_4444 copy of the foreground drawable serves as the default cover.
		mCoverBmp = tmp.copy(Bitmap.Config.ARGB_4444, true);
	}

	public void setCoverBmp(Bitmap bmp) {
		mCoverBmp = bmp;
		// Dropping mLcBmp makes the next doDraw rebuild the circular crop from the new cover; the
		// disc is decoded again if a release recycled it.
		mLcBmp = null;
		if (discBmp == null) {
			discBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.audioplay_cloudplay_001);
		}
		invalidate();
	}

	private void releaseBmp() {
		if (discBmp != null) {
			discBmp.recycle();
			discBmp = null;
		}
		if (mLcBmp != null) {
			mLcBmp.recycle();
			mLcBmp = null;
		}
	}

	private void drawBmp(Canvas canvas, Bitmap bmp, int cx, int cy, Paint paint) {
		canvas.drawBitmap(bmp, cx - bmp.getWidth() / 2,
				cy - bmp.getHeight() / 2, paint);
	}

	private void doDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));

		int cx = mWidth / 2;
		int cy = mHeight / 2;

		if (mDiscMatrix == null) {
			mDiscMatrix = new Matrix();
			// Translating by half the bitmap size puts its center on the view center, which is the
			// pivot of every later rotation.
			mDiscMatrix.setTranslate(mWidth / 2 - discBmp.getWidth()/2.0f, mHeight / 2- discBmp.getHeight()/2.0f);
		}

		if (mLcMatrix == null) {
			mLcMatrix = new Matrix();

			mLcMatrix.setTranslate(mWidth / 2- (discBmp.getWidth() - innerCircleMargin)/2.0f, mHeight / 2 - (discBmp.getHeight()- innerCircleMargin)/2.0f);

		}

		if (mIsPlay) {
			// After about 1000 steps of 0.36 degrees, both matrices are rebuilt from the plain
			// translation, so the angle restarts from zero instead of piling up postRotate calls.
			if (mRotates * everyRotate >= 360) {
				mRotates = 0;
				mDiscMatrix.reset();
				mLcMatrix.reset();

				mDiscMatrix.setTranslate(mWidth / 2 - discBmp.getWidth()/2.0f,
						mHeight / 2 - discBmp.getHeight()/2.0f);

				mLcMatrix.setTranslate(mWidth / 2- (discBmp.getWidth() - innerCircleMargin)/2.0f,
					mHeight / 2 - (discBmp.getHeight() - innerCircleMargin)/2.0f);
			}

			mDiscMatrix.postRotate(everyRotate, cx, cy);
			mLcMatrix.postRotate(everyRotate, cx, cy);
			mRotates++;
		}

		// Built once per cover: a dark gray circle of diameter min(w, h) is drawn first, then the
		// cover, scaled to an fgWH square, is drawn with SRC_IN so only pixels inside the circle
		// remain. Each side is capped at 500, so a 600 px disc with margin 0 gives radius 250.
		if (mLcBmp == null && discBmp != null) {
			int w = discBmp.getWidth() - innerCircleMargin;
			int h = discBmp.getHeight() - innerCircleMargin;
			if (w > 500)
				w = 500;
			if (h > 500)
				h = 500;

			mLcBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			Canvas lcCanvas = new Canvas(mLcBmp);
			Paint paint = new Paint();
			lcCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			paint.setColor(Color.DKGRAY);
			paint.setStyle(Paint.Style.FILL);
			lcCanvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

			mCoverBmp = Bitmap.createScaledBitmap(mCoverBmp, fgWH, fgWH, true);
			drawBmp(lcCanvas, mCoverBmp, w / 2, h / 2, paint);
		}
		
		// Draw order sets the layering: a black backdrop of radius half the width, then the
		// cropped cover, then the disc on top.
		canvas.drawCircle(cx, cy, mWidth /2, paintBlack);
		if (mLcBmp != null) {
			canvas.drawBitmap(mLcBmp, mLcMatrix, null);
		}

		if (discBmp != null) {
			canvas.drawBitmap(discBmp, mDiscMatrix, null);
		}

	}

	public boolean isPlaying() {
		return this.mIsPlay;
	}

	public void play() {
		this.mIsPlay = true;
		mVariable.open();
	}

	public void pause() {
		this.mIsPlay = false;
	}

	private void stop() {
		if (mFrameThread != null) {
			mRun = false;
			mIsPlay = false;
			mFrameThread = null;
		}
	}

	public void destroy() {
		stop();
		releaseBmp();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.w("SlidingMenu", "PlayRotateView surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mWidth = width;
		mHeight = height;
		// A frame thread is started only on the first size change; later changes just update the
		// stored size.
		if (mFrameThread == null) {
			mFrameThread = new Thread(this);
			mFrameThread.start();
		}
		mVariable.close();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
		releaseBmp();
		Log.w("SlidingMenu",
				"PlayRotateView surfaceDestroyed and release bitmap");
	}

	@Override
	public void run() {
		mRun = true;

		if (mRun) {
		}
	}
	
	private Bitmap createScaleImage(Bitmap srcImg, int to_width, int to_height)
	{
		Bitmap newBtmap = null;
		
		 try {
			 int width = srcImg.getWidth();
			 int height = srcImg.getHeight();
			 float scaleWidth = to_width*1.0f / width;
			 float scaleHeight = to_height*1.0f / height; 
			 // Takes the larger ratio so the result covers the target box: 200 by 100 scaled to
			 // 100 by 100 gives ratios 0.5 and 1.0, so the scale is 1.0.
			 float scale  = (scaleWidth>scaleHeight)?scaleWidth:scaleHeight;
			 Log.v("scaleimage", "scale entry:"+scaleWidth+","+scaleHeight+";"+width+","+height+" to==> "+to_width+","+to_height);
			 // Scale Matrix 
			 Matrix matr = new Matrix(); 
			 matr.postScale(scale, scale);
			 // The source region is limited to the top-left 500 by 500 pixels before scaling.
			 if (width > 500)
				 width = 500;
			 if (height > 500)
				 height = 500;
			 newBtmap = Bitmap.createBitmap(srcImg, 0, 0, width, height, matr, false);
			 width = newBtmap.getWidth();
			 height = newBtmap.getHeight();
			 Log.v("scaleimage", "scale over:"+width+","+height+" to==> "+to_width+","+to_height);
		 }
		 catch (OutOfMemoryError ex) { 
			 // Running out of memory yields null rather than an error.
			 newBtmap = null;
			 ex.printStackTrace();
		 }
		 return newBtmap;
	}
}

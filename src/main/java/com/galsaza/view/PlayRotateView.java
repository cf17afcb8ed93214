/*
 * Draws a spinning record: a black disc, a cover bitmap clipped to a circle, and the disc bitmap
 * on top, each placed through its own persistent matrix. The constructor decodes the two drawables
 * to read their widths. On each layout pass the listener forces the view to a bgWH square and
 * stores that size in the static mWidth/mHeight, which onDraw needs before it draws anything.
 * While mIsPlay is set, every doDraw pass adds everyRotate degrees to both matrices, so the angle
 * advances once per redraw. play and pause toggle that flag, setCoverBmp swaps the picture, and
 * destroy recycles the disc and clipped-cover bitmaps.
 */
package com.galsaza.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.ConditionVariable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;

public class PlayRotateView extends View implements Runnable {
	private static final float DEGREE360 = 360.0f;
	private int cycleTime = 20 * 1000;
	private int innerCircleMargin = 0;
	private int interval = 10;
	/**
	 * Degrees added per redraw: 360 / (20000 / 10) = 0.18, so 2000 redraws make one full turn.
	 */
	private float everyRotate = (DEGREE360) / (cycleTime * 1.0f / interval);
	private float mRotates;
	private Matrix mLcMatrix;
	private Matrix mDiscMatrix;
	private Bitmap mCoverBmp;
	private Bitmap mLcBmp;
	private Bitmap discBmp;
	private boolean mRun = false;
	private boolean mIsPlay = false;
	private ConditionVariable mVariable = new ConditionVariable();
	private int bgDrawID = R.drawable.audioplay_cloudplay_001;
	private int fgDrawID = R.drawable.audioplay_playhome_001;
	/**
	 * Static, so it is shared by every instance: once any instance has read the foreground width,
	 * initBmp skips decoding it again.
	 */
	private static int fgWH = 0;
	private int bgWH = 0;

	private Thread mFrameThread;
	/**
	 * Static and written by every instance's layout listener, so all instances center on the most
	 * recent size.
	 */
	private static int mWidth;
	private static int mHeight;

	public PlayRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBmp();
		paintBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBlack.setColor(Color.BLACK);
		paintBlack.setStyle(Style.FILL);
		// The field is always null in a fresh instance, so each instance starts its own thread
		// running run().
		if (mFrameThread == null) {
			mFrameThread = new Thread(this);
			mFrameThread.start();
		}

		ViewTreeObserver vto = getViewTreeObserver();
		// This runs on every global layout, so the view is forced back to a bgWH square each time.
		// For example, a 560-wide background gives a 560×560 view.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mWidth = bgWH;
				mHeight = bgWH;
				getLayoutParams().width = mWidth;
				getLayoutParams().height = mHeight;
				PlayRotateView.this.invalidate();
				// The cast requires the view's context to be an Activity.
				WAApplication.me.toastMessage((Activity) getContext(), true, "globalLayout:onDraw:" + PlayRotateView.this.getMeasuredWidth());
			}
		});
	}

	public PlayRotateView(Context context) {
		this(context, null);
	}

	private void initBmp() {

		// bgWH is an instance field starting at 0, so this decode runs on every construction. Only
		// the width is kept, and the bitmap is recycled at once.
		if(bgWH<10)
			{
			BitmapFactory.Options option =new BitmapFactory.Options();
			Bitmap tmpBG = BitmapFactory.decodeResource(getResources(), bgDrawID, option);
			if(tmpBG!=null)
				{
				bgWH = option.outWidth;
				tmpBG.recycle();
				}
			}
		
		if(fgWH<10)
			{
			BitmapFactory.Options option =new BitmapFactory.Options();
			Bitmap tmpFG = BitmapFactory.decodeResource(getResources(), fgDrawID, option);
			if(tmpFG!=null)
				{
				fgWH = option.outWidth;
				tmpFG.recycle();
				}
			}
		
		discBmp = BitmapFactory.decodeResource(getResources(), R.drawable.audioplay_cloudplay_001);
		// The cover starts as a mutable ARGB_4444 copy of the foreground drawable until
		// setCoverBmp replaces it.
		mCoverBmp = BitmapFactory.decodeResource(getResources(), R.drawable.audioplay_playhome_001).copy(Bitmap.Config.ARGB_4444, true);
	}

	public void setCoverBmp(Bitmap coverBmp) {
		mCoverBmp = coverBmp;
		// Clearing the clipped bitmap makes the next doDraw rebuild it from the new cover. The
		// disc is decoded again if destroy has released it.
		mLcBmp = null;
		if (discBmp == null) {
			discBmp = BitmapFactory.decodeResource(getResources(), R.drawable.audioplay_cloudplay_001);
		}
		invalidate();
	}

	private void releaseBmp() {
		// Only the disc and the clipped cover are recycled. doDraw skips drawing either one while
		// it is null.
		if (discBmp != null) {
			discBmp.recycle();
			discBmp = null;
		}

		if (mLcBmp != null) {
			mLcBmp.recycle();
			mLcBmp = null;
		}
	}

	private void drawBmp(Canvas canvas, Bitmap bmp, int centerX, int centerY, Paint paint) {
		// Converts a center to a top-left corner. For example, a 200-wide bitmap centered at x=250
		// is drawn at x=150.
		canvas.drawBitmap(bmp, centerX - bmp.getWidth() / 2, centerY - bmp.getHeight() / 2, paint);
	}

	private void doDraw(Canvas canvas) {
		// Adds anti-aliasing and bitmap filtering to every draw so the rotated bitmaps are
		// smoothed.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		int centerX = mWidth / 2;
		int centerY = mHeight / 2;
		// Both matrices are built only once, using the size in effect at the first draw, and then
		// keep their accumulated rotation across frames. For example, a 600-wide view with a
		// 560-wide disc translates by 20.
		if (mDiscMatrix == null) {
			mDiscMatrix = new Matrix();
			mDiscMatrix.setTranslate(mWidth / 2 - discBmp.getWidth() / 2.f, mHeight / 2 - discBmp.getHeight() / 2.f);
		}
		if (mLcMatrix == null) {
			mLcMatrix = new Matrix();
			mLcMatrix.setTranslate(mWidth / 2 - (discBmp.getWidth() - innerCircleMargin) / 2.0f, mHeight / 2 - (discBmp.getHeight() - innerCircleMargin) / 2.0f);
		}

		if (mIsPlay) {
			// postRotate pivots on the view center, so each frame adds to the earlier turns rather
			// than replacing them.
			mDiscMatrix.postRotate(everyRotate, centerX, centerY);
			mLcMatrix.postRotate(everyRotate, centerX, centerY);
		}
		// Built once per cover. The step fills a transparent bitmap, at most 500×500, with a grey
		// circle, then draws the cover scaled to fgWH square in SRC_IN mode so that only the part
		// inside the circle survives.
		if (mLcBmp == null && discBmp != null) {
			int w = discBmp.getWidth() - innerCircleMargin;
			int h = discBmp.getHeight() - innerCircleMargin;
			if(w>500) w=500;
			if(h>500) h=500;
			mLcBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			;// 对应的图片应该显示在最顶层，因此画mCoverBmp
			Canvas tmpCanvas = new Canvas(mLcBmp);
			Paint p = new Paint();
			tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			p.setColor(0xff444444);
			p.setStyle(Style.FILL);
			tmpCanvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, p);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			mCoverBmp = Bitmap.createScaledBitmap(mCoverBmp, fgWH, fgWH, true);
			drawBmp(tmpCanvas, mCoverBmp, w / 2, h / 2, p);
		}
		// Drawing order sets the layering: the black backing, then the clipped cover, then the
		// disc on top.
		canvas.drawCircle(centerX, centerY, mWidth / 2, paintBlack);
		if (mLcBmp != null) {
			canvas.drawBitmap(mLcBmp, mLcMatrix, null);
		}
		if (discBmp != null) {
			canvas.drawBitmap(discBmp, mDiscMatrix, null);
		}
	}

	public boolean isPlaying() {
		return mIsPlay;
	}

	/**
	 * Opening mVariable releases any thread waiting on it. mIsPlay makes doDraw turn.
	 */
	public void play() {
		mIsPlay = true;
		mVariable.open();
	}

	public void pause() {
		mIsPlay = false;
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

	Paint paintBlack;

	private Bitmap createScaleImage(Bitmap bitmap,int newWidth,int newHeight)
	{
		Bitmap bitmap2 = null;
		try{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			
			// Uses the larger of the two ratios so the result covers the requested box. For
			// example, 1000×500 scaled to 250×250 gives f = max(0.25, 0.5) = 0.5. The source
			// region is capped to 500×500, which scales to 250×250.
			float ratew = newWidth*1.0f / width;
			float rateh = newHeight*1.0f / height;
			float f = ratew > rateh ? ratew : rateh;
			

			Log.v("scaleimage", "scale entry:" + ratew + "," + rateh + ";" + width + ","
					+ height + " to==> " + newWidth + "," + newHeight);
			
			Matrix matrix = new Matrix();
			matrix.postScale(f, f);
			if(width>500)width=500;
			if(height>500)height=500;
			bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, false);
			width = bitmap2.getWidth();
			height = bitmap2.getHeight();
			
			Log.v("scaleimage", "scale over:"  + width + "," + height + " to==> " + newWidth + "," + newHeight);
		}catch (OutOfMemoryError err) {
			err.printStackTrace();
			bitmap2 = null;
		}
		return bitmap2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws nothing until the layout listener has stored a size of at least 10 pixels.
		if (mWidth < 10 || mHeight < 10) {
			return;
		}
		// Drawn while paused too; doDraw turns the disc only while playing.
		super.onDraw(canvas);

		canvas.drawColor(0x00ff00ff);
		doDraw(canvas);
	}

	@Override
	public void run() {
		mRun = true;
		if (mRun) {
		}
	}

}

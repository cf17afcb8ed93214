/*
 * Composites a cover bitmap, scaled and clipped to a circle, onto the center of a disc drawable,
 * then draws the result through a rotation matrix about its center. setRotateImageBitmap sends the
 * cover through createImage, createCircleImage and createScaleImage, and records the pivot point
 * x, y. changeDegrees sets the angle and steps it by one degree per call, and changeDegreesZero
 * resets it to zero. The disc bitmap bgBitmap is reused for every cover, so each new cover is
 * painted over the previous one on the same pixels.
 */
package com.galsaza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dosstingba.R;

/**
 * An ImageView that draws a circular cover image onto a disc background and
 * can rotate the result around its center.
 */
public class RotateImageView extends ImageView {

	private static final float DEGREE360 = 360.0f;
	private static final float DEGREE180 = 180.0f;
	private Matrix matrix = new Matrix();
	private Bitmap bmp;
	/**
	 * Starts at 546 but is replaced by the foreground drawable's decoded width. createCircleImage
	 * caps it at 500.
	 */
	int FGWH = 546;
	boolean isRotating = false;
	boolean isRedrawing = false;
	private float x;

	public void enableRotate(boolean rotated) {
		isRotating = rotated;
	}

	public boolean isRotating() {
		return isRotating;
	}
	private float y;

	/**
	 * Implement {@link OnChangedListener} interface if you are interested in
	 * degree change event:
	 * 
	 */
	public interface OnChangedListener {
		void onChanged(RotateImageView iv, int degree);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setFocusableInTouchMode(true);
		BitmapFactory.Options option =new BitmapFactory.Options();
		// The copy is mutable because a Canvas can only draw into a mutable bitmap, and
		// createImage draws into this one.
		bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audioplay_cloudplay_001,option).copy(Bitmap.Config.ARGB_8888, true);
		// The foreground is decoded only so its width can be read into FGWH. It is recycled
		// immediately afterwards.
		bgCenter = BitmapFactory.decodeResource(getResources(), R.drawable.audioplay_playhome_001,option);
		if(bgCenter!=null)
			{
			FGWH=option.outWidth;
			if (!bgCenter.isRecycled())
			{
				bgCenter.recycle();
				bgCenter = null;
			}
			}
		Thread thread = new Thread(){
			public void run() {
			}
		};
		
		thread.start();
	}

	public RotateImageView(Context context) {
		this(context, null);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// 角度
	int xydegree = 0;

	/**
	 * 改变旋转角
	 */
	private void changeDegrees() {
		// setRotate sets an absolute angle rather than adding to the old one. The counter runs 0,
		// 1, …, 360 and then wraps: at 360 it draws 360, increments to 361, and resets to 0.
		matrix.setRotate(xydegree, x, y);
		xydegree++;
		if (xydegree > DEGREE360) {
			xydegree = 0;
		}
		// postInvalidate lets this step be triggered from a thread other than the UI thread.
		postInvalidate();
	}
	
	/**
	 * 改变旋转角
	 */
	private void changeDegreesZero() {
		matrix.setRotate(0, x, y);
		postInvalidate();
	}

	public void setRotateImageBitmap(Bitmap bm) {
		bmp = createImage(bm);
		// The pivot is the bitmap center, using integer halves. For example, a 601-wide bitmap
		// gives x = 300.
		x = bmp.getWidth() / 2;
		y = bmp.getHeight() / 2;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bmp != null) {			
			canvas.drawBitmap(bmp, matrix, null);
		}
	}
	private Bitmap bgBitmap=null;
	private Bitmap bgCenter =null;
	 /**
	  * The returned bitmap is the bgBitmap field itself, so bmp and bgBitmap refer to the same
	  * object after setRotateImageBitmap.
	  */
	 private Bitmap createImage(Bitmap fgBitmap) {
		 
		 
		 if(bgBitmap==null)
			 {
			BitmapFactory.Options option =new BitmapFactory.Options();
			 bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audioplay_cloudplay_001,option).copy(Bitmap.Config.ARGB_8888, true);
			 }

		 Canvas cv = new Canvas(bgBitmap);
		 Bitmap circleBM = createCircleImage(fgBitmap,FGWH);
		 // Centers the circle. For a 600-wide background and a 500-wide circle, the offset is (600 -
		 // 500) / 2 = 50.
		 cv.drawBitmap(circleBM, (bgBitmap.getWidth() - circleBM.getWidth()) / 2, (bgBitmap.getHeight() - circleBM.getHeight()) / 2,null);
		 // The circle's pixels are already copied into bgBitmap, so the temporary circle bitmap
		 // can be recycled.
		 if (circleBM!=null && !circleBM.isRecycled())
			{
			 circleBM.recycle();
			}
		return bgBitmap;
	}
	 
	  /**
	    * @interface createCircleImage
	    * @describle 使图片变成圆形
	    * @param source
	    *            圆形图像
	    * @param min
	    *            圆形图像的宽高
	    * @return
	    */
	    private Bitmap createCircleImage(Bitmap source, int min)
	    {
	       final Paint paint = new Paint();
	       paint.setAntiAlias(true);
   		   // Caps the circle size at 500. The new target bitmap starts fully transparent, so only
   		   // the drawn circle becomes opaque.
   		   if(min>500)min=500;
	       Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
	       /**
	       *  产生一个同样大小的画布
	       */
	       Bitmap bitmap = createScaleImage(source,min,min);
	       Canvas canvas = new Canvas(target);
	       /**
	       *  首先绘制圆形
	       */
	       canvas.drawCircle(min / 2, min / 2, min / 2, paint);
	       /**
	       * 使用SRC_IN @使取两层绘图交集。显示上层。
	       */
	       paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	       /**
	       * 绘制图像
	       */
	       canvas.drawBitmap(bitmap, 0, 0, paint);
	       // The scaled image is drawn at 0,0, so the circle shows its top-left region.
	       return target;
	    }
	    
	    /**
		 * 按比例缩放图片保证image无变形的压缩
		 * 
		 * @param bitmap
		 * @param newWidth
		 * @param newHeight
		 * @return
		 */
		private static Bitmap createScaleImage(Bitmap bitmap,int newWidth,int newHeight)
		{
			Bitmap bitmap2 = null;
			try {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				float ratew = newWidth*1.0f / width;
				float rateh = newHeight*1.0f / height;
				// Takes the larger ratio so both sides reach at least the target size. For
				// example, 800×400 to 500×500 gives f = max(0.625, 1.25) = 1.25, producing
				// 1000×500, of which the circle shows the left 500×500.
				float f = ratew > rateh ? ratew : rateh;

				Matrix matrix = new Matrix();
				matrix.postScale(f, f);
				if(width>500)width=500;
				if(height>500)height=500;
				// The whole source is scaled by f here. The result is null if an OutOfMemoryError
				// is caught.
				bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, false);
				width = bitmap2.getWidth();
				height = bitmap2.getHeight();
				
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
			return bitmap2;
		}

}

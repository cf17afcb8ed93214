/*
 * A view that sizes itself to a front image decoded from a resource and draws a cover bitmap
 * centered beneath it, filling with gray when no front image is loaded. setCoverBitmap scales the
 * given cover to 60% of the view's width and height. If that throws, it falls back to a scaled
 * crop and then to a circular crop at 59%. A default cover resource can be decoded ahead and shown
 * with loadCoverBitmapDefault. The front resource should be set before the cover, because the
 * cover's target size comes from the front image's size.
 */
package com.views.view.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * 定义一个圆形ImageView，视图为圆形，支持载入+缩放正方形
 * 
 */
public class CoverImageView extends View {
	
	static final boolean DEBUG = false ;
	private int mWidth = 0;
	private int mHeight = 0;

	private Bitmap  mCoverFront = null;
	private Bitmap  mCoverBitmap = null;
	private int mCoverFrontResId=0;
	private int mCoverFrontDefaultResId=0;
	private Bitmap mCoverDefaultBitmap =null;
	
	
	public CoverImageView(Context context) {
		super(context);
	}
	public CoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoverImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setCoverFrontResId(int mCoverFrontResId) {
		this.mCoverFrontResId = mCoverFrontResId;
		// The cached front is dropped so that resetCoverFront decodes the new resource. The layout
		// request is needed because the view's measured size is the front's size.
		this.mCoverFront = null;
		requestLayout();
		resetCoverFront();
	}
	
	public void setCoverDefaultFrontResId(int coverDefaultFront) {
		this.mCoverFrontDefaultResId = coverDefaultFront;
		this.mCoverDefaultBitmap = getCoverFrontDefault();
	}
	
	private Bitmap getCoverFrontDefault(){
		Bitmap bitmap = null;
		if(mCoverFrontDefaultResId>0){
			try{
				bitmap = BitmapFactory.decodeResource(getResources() , mCoverFrontDefaultResId);
			}catch(Throwable e){
		
			}
		} 
		return bitmap;
	}
	
	private Bitmap getCoverFront(){
		Bitmap bitmap = null;
		if(mCoverFrontResId>0){
			try{
				bitmap = BitmapFactory.decodeResource(getResources() , mCoverFrontResId);
			}catch(Throwable e){
		
			}
		} 
		return bitmap;
	}
	
	public void setCoverBitmap(Bitmap coverBitmap){
		try{
			// The target size comes from the front image, so with none loaded it is 0 by 0. With a
			// 500 by 400 front, the cover becomes 300 by 240.
			int destW = (int) (mWidth*0.6f);
			int destH = (int) (mHeight*0.6f);
			mCoverBitmap = Bitmap.createScaledBitmap(coverBitmap, destW, destH, true);
		}catch(Throwable e){
			Bitmap tmp = cropCenter( coverBitmap, false);
			if(tmp == null ){
				final int destW = (int) (mWidth*0.59f);
				mCoverBitmap = cropCircle( coverBitmap ,destW);
				log(" setCoverBitmap #1");
			}else{
				mCoverBitmap = tmp;
				log(" setCoverBitmap #2");
			}
		}
		
		
		log("measure in setCoverBitmap");

		postInvalidate();
		requestLayout();
		invalidate();
		
	}
	
	public void loadCoverBitmapDefault(){
		log("measure in setCoverBitmapDefault");
		// The default is decoded at most once and then shared, so mCoverBitmap points at that same
		// bitmap.
		if(mCoverDefaultBitmap == null){
			mCoverDefaultBitmap = getCoverFrontDefault(); 
		}
		mCoverBitmap = mCoverDefaultBitmap;

		postInvalidate();
		requestLayout();
		invalidate();
	}
	
	/**
	 * Paints an antialiased disc of diameter min, then draws the unscaled source at the origin
	 * with SRC_IN. Only the part of the source lying inside the disc remains, and any throw yields
	 * null.
	 */
	private final Bitmap  cropCircle(Bitmap source, int min){
		int cw = source.getWidth() , ch = source.getHeight();
		
		Bitmap bitmap = null;
		try{
			final int w2 = min/2, h2 = min / 2;
	        final Paint paint = new Paint();
	        paint.setAntiAlias(true);
	        
	        try{
	        	// ARGB_8888 keeps the alpha that the circle mask needs. If the full-size allocation
	        	// throws, a half-side bitmap is tried instead.
	        	bitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
	        }catch(Throwable e){
	        	bitmap = Bitmap.createBitmap(min/2, min/2, Bitmap.Config.ARGB_8888);
	        }
	         
            Canvas canvas = new Canvas(bitmap);
            canvas.drawCircle(w2, h2, w2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, 0, 0, paint); 
            paint.setXfermode(null);
        } catch(Throwable e){
        	bitmap = null;
        }
		return bitmap;
	}
	
	/**
	 * Aims at 59% of the view size. On each axis where the source is larger, the crop start is
	 * centered; otherwise the full source length is kept. With isCropCenter it returns that
	 * region. Otherwise it takes the region from the origin through a matrix that scales by
	 * destination over source size. Any failure gives null.
	 */
	private final Bitmap cropCenter(Bitmap coverBitmap, boolean isCropCenter) {
		int cw = coverBitmap.getWidth() , ch = coverBitmap.getHeight();
		int x = 0,y = 0;
		int destW = (int) (mWidth*0.59f);
		int destH = (int) (mHeight*0.59f);
		int dw = destW , dh= destH ;
		try{
			if(cw>destW){
				x = (cw-destW)/2;
			}else{
				dw = cw;
			}
			if(ch>destH){
				y = (ch-destH)/2;
			}else{
				dh = ch;
			}
			if(isCropCenter){
				log(" cropCenter #1");
				return Bitmap.createBitmap(coverBitmap, x, y, dw,dh);
			}else{
				log(" cropCenter #2  ; "+dw+" , "+dh+" ; "+cw+","+ch);
				Matrix destMatrix = new Matrix();
				destMatrix.setScale((float)destW/cw, (float)destH/ch);
				return Bitmap.createBitmap(coverBitmap, 0,0, dw, dh,destMatrix,false);
			}
		}catch(Throwable e){
			e.printStackTrace();
			log(" cropCenter error #3 ##"+e.getMessage());
		}
		return null;
	}

	private synchronized void resetCoverFront(){
		// The front image is loaded once per resource id and then kept; its size becomes the view's size.
		if(mCoverFront == null){
			mCoverFront = getCoverFront();
		}
		if(mCoverFront != null){
			mWidth = mCoverFront.getWidth();
			mHeight = mCoverFront.getHeight();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: the size is the front image's size, or 300 by 300 in the
		// layout editor.
		resetCoverFront();
		if(isInEditMode()){
			mWidth = 300;
			mHeight = 300;
		}
		setMeasuredDimension(mWidth,mHeight);
	}
	
	
	final int saveFlags = Canvas.ALL_SAVE_FLAG;
    @SuppressWarnings("deprecation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
 
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawCircle(canvas);
	}
    
    private void drawCircle(Canvas canvas){
    	// Everything below is drawn into an offscreen layer the size of the view, which restore()
    	// merges back.
    	canvas.saveLayer(0, 0, mWidth, mHeight, null,saveFlags );
		Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        if(mCoverBitmap != null){
			int cw = mCoverBitmap.getWidth() , ch = mCoverBitmap.getHeight();
			// Centers the cover: a 500-wide view with a 300-wide cover gives x = 100.
			canvas.drawBitmap( mCoverBitmap , mWidth/2-cw/2,mHeight/2-ch/2,paint);
        }
        if(mCoverFront != null){
        	// The front is drawn last, so it lies over the cover.
        	canvas.drawBitmap(mCoverFront, 0, 0, paint);
        }else{ 
        	canvas.drawColor(Color.GRAY);
        }
        paint.setXfermode(null); 
        canvas.restore();
    }
    
    private void log(String msg){
    }
}

/*
 * Loads a bitmap off the UI thread, either from a local file path or through
 * GlobalInvoke.loadImage, caches it in a static map keyed by that string, and shows it in an
 * ImageView. doInBackground checks the cache, loads the image and stores the result. onPostExecute
 * runs on the UI thread and touches the view only while its tag still equals this task's string,
 * so a reused view is not overwritten by an older request. Header images are cropped to a centred
 * band shaped by the screen width. Other images are scaled into a square of at most 500 pixels. A
 * null or cancelled result shows the bundled banner drawable.
 */
package com.galsaza.action.ttpod.ttBang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dosstingba.R;
import com.utils.GlobalInvoke;
import com.galsaza.app.WAApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TTPodBangDownImageAsyncTask  extends AsyncTask<Integer, Integer, Bitmap> {
    String strUrl = "";
    Context context;
    ImageView imageView;
    /**
     * Selects the header crop path instead of the square icon path.
     */
    boolean bHeaderImg = false;
    public TTPodBangDownImageAsyncTask(Context context,ImageView imageview,String strUrl,boolean bHeaderImg) {
        this.strUrl = strUrl;
        this.context = context;
        this.imageView = imageview;
        this.bHeaderImg = bHeaderImg;
    }
    
	@Override
    protected void onPreExecute() {
		
        super.onPreExecute();
    }
	
    @Override
    protected Bitmap doInBackground(Integer... params) {
        Bitmap bitmap = getBitmapFromUrl(strUrl);
        // A failed load stores null, which the next lookup treats as a miss and loads again.
        listBitmapCaches.put(strUrl, bitmap);
        return bitmap;
    }
    
    @Override
    protected void onPostExecute(Bitmap resultBitmap) {
        // A cancelled task is handled like a failed load and falls through to the banner.
        if (isCancelled())
            resultBitmap = null;
        if (resultBitmap != null) {
        	
        	// 仅当ImageView仍对应该url时才显示图片
        	if(imageView.getTag()!=null && imageView.getTag().equals(strUrl))
        	{
        		if(bHeaderImg)
            	{
            		getHeaderBitmap(resultBitmap);
            	}
            	else
            	{
	                imageView.setImageBitmap(getIconBitmap(resultBitmap));
            	}
        	}

        } else
        {
        	Bitmap bm =  BitmapFactory.decodeResource(context.getResources(), R.drawable.global_banner);
        	if(imageView.getTag()!=null && imageView.getTag().equals(strUrl))
        	{
				imageView.setImageBitmap(bm); 	
        	}
        }
        super.onPostExecute(resultBitmap);
    }
    
    /**
     * Tries three sources in order: the cache, the string as a file path, then
     * GlobalInvoke.loadImage.
     */
    private Bitmap getBitmapFromUrl(String strUrl) {
        Bitmap bitmap = listBitmapCaches.get(strUrl);
        if (bitmap != null) {

			System.out.println(strUrl);
		} else {
			FileInputStream is = null;
			try {
				is = new FileInputStream(strUrl);
				bitmap = BitmapFactory.decodeFileDescriptor(is.getFD());

			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (bitmap == null) {
				Drawable drawable = GlobalInvoke.loadImage(strUrl);
				if (null == drawable) {
					bitmap = null;
				} else {
					try {
						// If the drawable is not a BitmapDrawable the cast throws, the error is
						// logged and the result stays null.
						bitmap = ((BitmapDrawable) drawable).getBitmap();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
        
        
        return bitmap;
    }

    /**
     * The side is the shorter dimension capped at 500, and the whole source is stretched into it.
     * For example, 800×600 gives 600, capped to 500, so non-square images are distorted.
     */
    private Bitmap getIconBitmap(Bitmap bitmap)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		
		int r = w > h ? h : w;
		if(r>500) r = 500;
		Bitmap backImage =	Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		// 产生一个同样大小的画布
		Canvas cvs = new Canvas(backImage);
		final Rect dr = new Rect(0, 0, r, r);
		cvs.drawBitmap(bitmap, null, dr, null);
		return backImage;
		
	}
	
	public static Map<String, Bitmap> listBitmapCaches = new HashMap<String, Bitmap>();

	
	/**
	 * The crop height follows the screen's width-to-500 ratio, using integer division and assuming
	 * a nonzero screen width. Example: on a screen 1080 wide, a 720×1280 bitmap gives a height of
	 * 720*500/1080 = 333 and a width capped to 500. The crop starts at y = (1280-333)/2 = 473,
	 * which keeps the vertical middle band.
	 */
	private void getHeaderBitmap(Bitmap bmp)
	{

		Bitmap resultBmp = bmp;
		
		int desc_W,desc_H;
		desc_W = WAApplication.me.PhoneScreenWidth;
		desc_H = 500;
		int src_W = bmp.getWidth();
		int src_H = src_W*desc_H/desc_W;
		
		if(src_W>500)	src_W = 500;
		if(src_H>500) src_H = 500;
		if(src_H>bmp.getHeight()) src_H = bmp.getHeight();
	
		resultBmp = Bitmap.createBitmap(resultBmp, 0, Math.abs(resultBmp.getHeight()-src_H)/2, src_W, src_H); 

		// FIT_XY stretches the crop to fill the view bounds.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
		imageView.setImageBitmap(resultBmp); 
	}
	

}

/*
 * Sets a drawable resource as an ImageView's image or a View's background on the UI thread. If the
 * normal path throws, it retries once with a reduced-memory decode. Both methods post to the
 * activity's UI thread and try the framework's resource setter first. On any Throwable they decode
 * the raw resource stream themselves.
 */
package com.galsaza.view.pagesmsccontent.musicttpod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class BigPictureLoader {
	/**
	 * The context must be an Activity, since it is cast to one to reach runOnUiThread; a null
	 * context makes the call do nothing.
	 */
	public static void loadImage(final ImageView vimg,final Context context,final int resID){
		if(context == null){
			return;
		}
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int headerDrawableID = resID;
	    		try{
	    			vimg.setImageResource(headerDrawableID);
	    		}catch(Throwable oom){
	    			oom.printStackTrace();
	    			BitmapFactory.Options opt = new BitmapFactory.Options();
	    	        opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    	        opt.inPurgeable = true;
	    	        opt.inInputShareable = true;
	    	        InputStream imgs = null;
	    	        try{
	    		        imgs = context.getResources().openRawResource(headerDrawableID);
	    		        Bitmap bm = BitmapFactory.decodeStream(imgs, null, opt);
	    		        vimg.setImageBitmap(bm);
	    	        }catch(Throwable err){
	    	        	err.printStackTrace();
	    	        }finally{
	    	        	if(imgs != null){
	    	        		try{ imgs.close(); }catch(Throwable closeErr){ closeErr.printStackTrace(); }
	    	        	}
	    	        }
	    		}
			}
		});
	}
	
	public static void loadBackgroundImage(final View vimg,final Context context,final int resID){
		if(context == null){
			return;
		}
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int headerDrawableID = resID;
	    		try{
	    			vimg.setBackgroundResource(headerDrawableID);
	    		}catch(Throwable oom){
	    			oom.printStackTrace();
	    			BitmapFactory.Options opt = new BitmapFactory.Options();
	    	        opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    	        opt.inPurgeable = true;
	    	        opt.inInputShareable = true;
	    	        InputStream imgs = null;
	    	        try{
	    		        imgs = context.getResources().openRawResource(headerDrawableID);
	    		        Bitmap bm = BitmapFactory.decodeStream(imgs, null, opt);
	    		        vimg.setBackgroundDrawable(new BitmapDrawable(bm));
	    	        }catch(Throwable err){
	    	        	err.printStackTrace();
	    	        }finally{
	    	        	if(imgs != null){
	    	        		try{ imgs.close(); }catch(Throwable closeErr){ closeErr.printStackTrace(); }
	    	        	}
	    	        }
	    		}
			}
		});
	}
}

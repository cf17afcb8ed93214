/*
 * Loads bitmaps into ImageViews from a memory cache, a file cache or over HTTP, and decodes them
 * down-sampled toward imageRect (120x120 unless changed). Display calls answer on the calling
 * thread when a cache hits; otherwise a PhotoToLoad goes to a five-thread pool, where PhotosLoader
 * fetches the image, writes a PNG copy to the file cache, stores it in memory and posts a
 * BitmapDisplayer to the activity's UI thread. The imageViews map records the latest url each view
 * asked for, and both worker and displayer drop a result once its view has moved to another url.
 * Album requests first try a file named by the album's local tag, otherwise ask CoverImageLoader
 * for a url and continue on the url path. A callback, when given, receives the bitmap or the stub
 * id instead of the view being set directly.
 */
package com.galsaza.action.downimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galsaza.action.downimage.cover.CoverImageLoader;
import com.galsaza.action.downimage.cover.CoverInfoItem;
import com.galsaza.action.downimage.cover.ICoverUrlCallback;
import com.galsaza.app.WLog;
import com.galsaza.model.AlbumInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    
    /**
     * In-memory bitmaps keyed by url; filled by pool workers and read by the display calls.
     */
    MemoryCache memoryCache=new MemoryCache();
    /**
     * Disk copies, named by url or by album local tag depending on how the load was queued.
     */
    FileCache fileCache;
    /**
     * Latest url requested for each view. Weak keys let discarded views be collected, and the
     * synchronized wrapper is shared between the calling thread and pool workers.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	CoverImageLoader coverImageLoader=new CoverImageLoader();
    
    /**
     * Target size read by every decode, so setImageRect also affects loads that are already
     * queued.
     */
    ImageRect imageRect = new ImageRect();
    ExecutorService executorService; 
    
    /**
     * Lets callers handle the result themselves: onSuccess gets a loaded bitmap, onFillDefault
     * gets the stub id when no image is available.
     */
    public  interface ImageLoaderCallback
    {
    	public abstract void onSuccess(ImageView imageView, Bitmap bm);
    	public abstract void onFillDefault(ImageView imageView, int stub_id);
    }
    public ImageLoader(Context context){
        fileCache=new FileCache(context);
        executorService=Executors.newFixedThreadPool(5);
    }
    
    public void DisplayImage(AlbumInfo albumInfo, ImageView imageView, int stub_id, ImageLoaderCallback callback)
    {
    	DisplayImage(null, albumInfo, imageView,  stub_id,callback);
    }
    
    /**
     * Tries the cover's local file first. On a miss, it resolves the cover url asynchronously and
     * continues in DisplayImageWithAlbum. With no local tag, the stub is shown directly and the callback
     * is not called.
     */
    public void DisplayImage(ImageRect pImageRect, AlbumInfo albumInfo, ImageView imageView, int stub_id, ImageLoaderCallback callback)
    {
    	String fileName = CoverImageLoader.getImageLocalTag(albumInfo);
    	if(fileName != null && fileName.length() > 0)
    	{
    	   	// decodeFile reads the disk on the calling thread, so this branch does I/O on
    	   	// whichever thread called DisplayImage.
    	   	File f = fileCache.getFile(fileName);
    	   	Bitmap b = decodeFile(f);
    		if(b!=null)
    		{
    			// Dropping the view's entry makes any earlier url load still queued for this view
    			// discard its result instead of overwriting this cover.
    			imageViews.remove(imageView);
    			if(callback != null)
    				callback.onSuccess(imageView, b);
    			else
    				showImageRes(imageView, stub_id, b);
    		}
    		else
    		{
    			// Only the two-argument callback continues the load; the single-url variant does
    			// nothing.
    			coverImageLoader.DisplayImageUrl(new CoverInfoItem(albumInfo), new ICoverUrlCallback() 
    			{	
					@Override
					public void callback(String imageUrl) { }
					
					@Override
					public void callback(String imageUrl, AlbumInfo albumInfo) {
						DisplayImageWithAlbum(imageUrl, albumInfo, imageView, stub_id, callback);
					}
		       	});
    		}
    	}
    	else
    	{
    		showImageRes(imageView, stub_id, null);
    	}
    }
    
    /**
     * Returns "" when there is no cover loader; otherwise returns whatever the cover cache reports
     * for the album.
     */
    public String getImageUrl(AlbumInfo albumInfo){
    	String imgUrl = "";
    	if(coverImageLoader != null){
    		imgUrl = coverImageLoader.getImageUrlFromCache(albumInfo);
    	}
    	return imgUrl;
    }
    
    public void DisplayImage(String url, ImageView imageView, int stub_id, ImageLoaderCallback callback)
    {
    	// A null url shows the default at once and leaves the view's earlier entry in imageViews
    	// untouched.
    	if(url == null)
    	{
    		if(callback != null)
    			callback.onFillDefault(imageView, stub_id);
    		else
    			showImageRes(imageView, stub_id, null);
    	}
    	else
    	{
    		// Registering before the cache check means a hit also claims the view, so a slower
    		// queued load for another url is dropped when it finishes.
    		imageViews.put(imageView, url);
    		
    		Bitmap bitmap=memoryCache.get(url);
    		if(bitmap!=null)
    		{
    			if(callback != null)
    				callback.onSuccess(imageView, bitmap);
    			else
    				showImageRes(imageView, stub_id, bitmap);
    		}
    		else
    		{
    			queuePhoto(url, imageView, stub_id, callback);
    	    }
        }
    }
    /**
     * Same flow as the url version, but the album is kept on the task, so the downloaded copy is
     * saved under the album's local tag, where the album DisplayImage looks first.
     */
    public void DisplayImageWithAlbum(String url, AlbumInfo albumInfo, ImageView imageView, int stub_id, ImageLoaderCallback callback)
    {
    	if(url == null)
    	{
    		if(callback != null)
    			callback.onFillDefault(imageView, stub_id);
    		else
    			showImageRes(imageView, stub_id, null);
    	}
    	else
    	{
    		imageViews.put(imageView, url);
    		
    		Bitmap bitmap=memoryCache.get(url);
    		if(bitmap!=null)
    		{
    			if(callback != null)
    				callback.onSuccess(imageView, bitmap);
    			else
    				showImageRes(imageView, stub_id, bitmap);
    		}
    		else
    		{
    			queuePhotoWithAlbum(url, albumInfo, imageView, stub_id, callback);
    	    }
        }
    }
    
    /**
     * Runs on the calling thread; decoding and network work happen later on a pool thread.
     */
    private void queuePhoto(String url, ImageView imageView, int stub_id, ImageLoaderCallback callbback){
        PhotoToLoad p=new PhotoToLoad(url, imageView, stub_id, callbback);
        executorService.submit(new PhotosLoader(p));
    }
    private void queuePhotoWithAlbum(String url, AlbumInfo albumInfo, ImageView imageView, int stub_id, ImageLoaderCallback callbback){
        PhotoToLoad p=new PhotoToLoad(url, imageView, stub_id, callbback);
        p.mAlbumInfo = albumInfo;
        executorService.submit(new PhotosLoader(p));
    }
    
    /**
     * Returns this for chaining; the change applies to every later decode by this loader.
     */
    public ImageLoader setImageRect(int width, int height){
    	imageRect.width = width;
    	imageRect.height = height;
    	
   	return this;
   }

    
    /**
     * Looks for a file named by the url, then downloads. The download is saved under the album tag
     * when an album is given, so for album loads this first lookup and the saved file use
     * different names.
     */
    private Bitmap getBitmap(String url, AlbumInfo albumInfo) {
     	// cache device.
        File f = fileCache.getFile(url);
        Bitmap b = decodeFile(f);
        if(b!=null)
        	return b;
        InputStream is = getInputStream(url); // from web
        // A failed connection returns null, and the displayer then shows the stub.
        if(is == null)
        	return null;
        
    	BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
        	// A stream that cannot mark is decoded directly; one that can mark falls through and
        	// costs a second request.
        	if(!is.markSupported()){
        		WLog.d("---getBitmap reset ok : reset ok ");
        		b = getBitmap(url, albumInfo, is, opts);
        		return b;
        	}
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        // otherwise the stream is reopened before decoding
        try{
        	if(is!=null)
        	is.close();
        }catch(Exception ex){
        }
        WLog.d("---getBitmap reset #2 ");
        is = getInputStream(url); // from web
        b = getBitmap(url, albumInfo, is, opts);
        return  b;
    }
	
	/**
	 * Decodes the stream and writes a copy to the file cache, and always closes the stream in the
	 * finally block. Any exception, including one raised while writing the file, returns null even
	 * if the bitmap was already decoded.
	 */
	Bitmap getBitmap(String imageUrl,AlbumInfo albumInfo, InputStream is, BitmapFactory.Options opts)
	{
		Bitmap bm = null;
    	try {
            opts.inJustDecodeBounds = false;
    		opts.inDither = false;                     //Disable Dithering mode  
    		opts.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared 
    		
    		// opts has had no bounds pass, so outWidth and outHeight are 0 and this yields 1:
    		// downloaded images are decoded at full size.
    		opts.inSampleSize = calculateInSampleSize(opts, imageRect.width, imageRect.height);

    		bm = BitmapFactory.decodeStream(is, null, opts);     
            
    		
    		WLog.d("---getBitmap with InputStream Options " + opts.outWidth+" : "+opts.outHeight + " : " + bm  + "  , url is  " + imageUrl);
    		if(bm == null) 
    			return null;

    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	
			// PNG ignores the quality value, so the cached file is lossless.
			if(bm.compress(Bitmap.CompressFormat.PNG, 100, bos))
        	{
        		String fileName;
        		if(albumInfo != null){	
        			fileName = CoverImageLoader.getImageLocalTag(albumInfo);
        		}else{
        			fileName = imageUrl;
        		}
        		File f = fileCache.getFile(fileName);
            	if(!f.exists()){  
                    f.createNewFile(); 
                
            	}
            	
            	ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        	    // CopyStream closes both streams, so this file output is not left open.
        	    CopyStream(new BufferedInputStream(bis), new BufferedOutputStream(new FileOutputStream(f)));
        	}
        	
			try {
				if(bos!=null)
				bos.close();
			} catch (Exception e) {
			}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}finally{
    		try{
        		if(is!=null)
        		is.close();
        	}catch(Exception ex){
        	}
    	}  
    	return bm;
	}
    
    
    /**
     * Returns null on any failure, including a bad url, a timeout or an HTTP error status, which
     * makes getInputStream throw. Each timeout is 15000 ms, and redirects are followed.
     */
    private InputStream getInputStream(String url)
    {
    	InputStream stream = null;
    	try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setInstanceFollowRedirects(true);
			stream = conn.getInputStream();
		} catch (Exception e) {
		}
		return stream;
    }
    //decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f)
    {
    	Bitmap bitmap = null;
    	// A missing file returns null without touching the disk further, which callers treat as a
    	// cache miss.
    	if(f.exists())
    	{
    		BitmapFactory.Options o = new BitmapFactory.Options();
    		FileInputStream fis = null;
    		try {		
    			//Decode just the boundaries  
                o.inJustDecodeBounds = true;    
                fis = new FileInputStream(f);
                // With inJustDecodeBounds set, this pass only fills outWidth and outHeight, so the
                // real decode can pick a sample size.
                BitmapFactory.decodeStream(fis, null, o);           
                fis.close();
                fis = null;
                //Set inSampleSize  
        		o.inJustDecodeBounds = false;  
        		o.inDither = false;                     //Disable Dithering mode  
        		o.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared 
         		
        		// Example: a 480x360 file with a 120x120 target gives 2, so the bitmap is decoded
        		// at 240x180.
        		o.inSampleSize = calculateInSampleSize(o, imageRect.width, imageRect.height);  
        		
        		fis = new FileInputStream(f);
        		bitmap = BitmapFactory.decodeStream(fis, null, o);
    		} catch (Throwable e) {     
    			e.printStackTrace();
     		} finally {
     			try {
     				if(fis != null)
     					fis.close();
     			} catch (Exception ex) {
     			}
     		}
    	}
    	return bitmap;
    }
    
    //Task for the queue 
    private class PhotoToLoad
    {
        public String url;
        public ImageView imageView;
        public int stub_id;
        public ImageLoaderCallback callback;
        /**
         * Null for plain url loads; set only by queuePhotoWithAlbum, and it decides the cache file
         * name.
         */
        public AlbumInfo mAlbumInfo = null;
        public PhotoToLoad(String u, ImageView im, int stub_id, ImageLoaderCallback callback){
            url=u; 
            imageView=im;
            this.stub_id = stub_id;
            this.callback = callback;
        }
    }
    
    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad = photoToLoad;
        }
        
        @Override
        public void run()
        {
        	// Skips the download when the view was given another url while the task waited in the
        	// queue.
        	if(!imageViewReused(photoToLoad))
        	{
        		Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.mAlbumInfo);
        		if(bmp!=null)
        			memoryCache.put(photoToLoad.url, bmp);
        		
        		// Checked again because the download may take seconds, during which the view can
        		// be reused.
        		if(imageViewReused(photoToLoad)) 
        			return;
        		
        		BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
        		// The view's context must be an Activity, or this cast throws on the pool thread
        		// and nothing is shown.
        		Activity a = (Activity)(photoToLoad.imageView.getContext());
        		
        		a.runOnUiThread(bd);
        	}
        }
    }
    
    /**
     * True when the view has no entry (removed by an album file hit, or collected) or now maps to
     * another url. Example: a view asks for A, then B; the task for A sees B and is dropped.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad){
    	String tag = imageViews.get(photoToLoad.imageView);
    	if(tag==null||!tag.equals(photoToLoad.url))
    		return true;
    		return false;
    }
    
    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){bitmap=b;photoToLoad=p;}
        /**
         * Runs on the UI thread and re-checks the view, since it may have been reassigned after
         * posting.
         */
        public void run()
        {
            if(imageViewReused(photoToLoad))
                return;
            if(bitmap!=null)
            {
            	if(photoToLoad.callback != null)
            	{
            		photoToLoad.callback.onSuccess(photoToLoad.imageView, bitmap);
            	}
            	else
            	{
            		photoToLoad.imageView.setImageBitmap(bitmap);
            	}
            }
            else
            {
            	// A null bitmap means the fetch or decode failed, so the stub or the callback's
            	// default is used.
            	int stub_id = photoToLoad.stub_id;
            	if(photoToLoad.callback != null)
            	{
            		photoToLoad.callback.onFillDefault(photoToLoad.imageView, stub_id);
            	}
            	else
            	{
            		photoToLoad.imageView.setImageResource(stub_id);
            	}
            }
        }
    }
    
    
    private void showImageRes(final ImageView imageView, final int resId, final Bitmap bm)
    {
    	// A null view or a resId of 0 or less does nothing, even when a bitmap is supplied.
    	if(imageView != null && resId > 0)
    	{
    		Looper loop = Looper.myLooper() ;
    		// Off the main thread, a short-lived thread is started only to post the work to a
    		// main-looper Handler.
    		if(loop != Looper.getMainLooper())
    		{
    			new Thread()
    	    	{
        	    	@Override
        			public void run() 
        	    	{
        				Handler hd = new Handler(Looper.getMainLooper());
        				hd.post(new BitmapResIdDisplayer(imageView, resId, bm));
        			} 
    	    	}.start();
    			
    		}
    		else
    		{
    			new BitmapResIdDisplayer(imageView, resId, bm).run();
    		}
    	}
    }
    
    class BitmapResIdDisplayer implements Runnable
    {
    	ImageView imageView;
    	int resId;
    	Bitmap bm;
    	public BitmapResIdDisplayer(ImageView imageView, int resId, Bitmap bm)
    	{
    		this.imageView = imageView;
    		this.resId = resId;
    		this.bm = bm;
    	}
    			
    	@Override
    	public void run() 
    	{
    		if(bm != null)
	    	{
	    		imageView.setImageBitmap(bm);
	    	}
	    	else
	    	{
	    		imageView.setImageResource(resId);
	    	}
	    }
    }
    
    /**
     * Only the memory cache is cleared; files written to the file cache remain.
     */
    public void clearCache() {
        memoryCache.clear();
    }
    
    /**
     * Copies in 256-byte chunks. Read or write errors stop the copy silently, so the target may
     * hold only part of the data. Both streams are then closed, and the output is flushed first.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
         final int buffer_size = 256;
         byte[] bytes=new byte[buffer_size];
         try{
              while(true)
              {
                   int count=is.read(bytes, 0, buffer_size);
                   if(count==-1)
                       break;
                   os.write(bytes, 0, count);
                   // The buffer is zeroed after each chunk and again after the loop.
                   Arrays.fill(bytes, (byte) 0);
              }
         }
         catch(Exception ex){}
         
         Arrays.fill(bytes, (byte) 0);
         if(null != is){
        	 try {
				is.close();
			} catch (Exception e) {
			}
         }
         if(os != null){
        	 try {
        		 os.flush();
				os.close();
			} catch (Exception e) {
			}
         }
    }

    /**
     * Width and height default to 120, the target used by calculateInSampleSize.
     */
    public static final class ImageRect
    {
    	public ImageRect(){}
    	public ImageRect(int width, int height)
    	{
    		this.width = width;
    		this.height = height;
    	}
    	public int width = 120;
    	public int height = 120;
    }
    
    /**
     * Only the memory cache is released; the thread pool is left as is.
     */
    @Override
    protected void finalize() throws Throwable {
    	try {
    		clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	super.finalize();
    	
    	
    }
    
    /**
     * Returns the input only when both sides are below the target. Scales are cut to four
     * decimals, and isAdjust applies the smaller one to both axes. The source region is clipped to
     * at most 500x500 from the top-left corner. Example: 1000x800 to 200x200 with isAdjust gives
     * scales 0.2 and 0.25, so both become 0.2, and the 500x500 region becomes 100x100.
     */
    public Bitmap reduce(Bitmap bitmap,int width,int height,boolean isAdjust) throws Throwable{//指定到图片按照指定的比例 遵循指定的缩放比例 
		if(bitmap.getWidth()<width&&bitmap.getHeight()<height){//不需要缩放处理 
			return bitmap;
		}
		//最小缩放比例 
		BigDecimal reduceWidth = new BigDecimal(width).divide(new BigDecimal(bitmap.getWidth()),4,BigDecimal.ROUND_DOWN);
		BigDecimal reduceHeight = new BigDecimal(height).divide(new BigDecimal(bitmap.getHeight()),4,BigDecimal.ROUND_DOWN);
		if(isAdjust){
			if(reduceWidth.floatValue()<reduceHeight.floatValue()){
				reduceHeight = reduceWidth;
			}else{
				reduceWidth = reduceHeight;
			}
		}
		Matrix matrix = new Matrix();
		matrix.postScale(reduceWidth.floatValue(), reduceHeight.floatValue());
		int _width = bitmap.getWidth();
		int _height = bitmap.getHeight();
		if(_width>500){
			_width = 500;
		}
		if(_height>500){
			_height = 500;
		}
		return Bitmap.createBitmap(bitmap, 0, 0,_width , _height, matrix, true);
	}
    
    /**
     * Returns the largest power of two for which both half-dimensions, divided by it, still exceed
     * the target. Example: 1000x1000 with 120x120 steps through 2, 4 and 8 and stops at 8, since
     * 500/8=62. Because both sides must exceed, 1000x100 with 120x120 stays at 1. Options without
     * bounds give 0x0 and always 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
		 final int height = options.outHeight;
		 final int width = options.outWidth;
		 int inSampleSize = 1;
		 
		 if (height > reqHeight || width > reqWidth) {
		
		 // Calculate ratios of height and width to requested height and width
		 final int halfHeight = height / 2;
		 final int halfWidth = width / 2;
		
		 // Calculate the largest inSampleSize value that is a power of 2 and keeps both
		 // height and width larger than the requested height and width.
		 while ((halfHeight / inSampleSize) > reqHeight
		 && (halfWidth / inSampleSize) > reqWidth) {
		 inSampleSize *= 2;
		 }
		 }
        return inSampleSize;
    }
}

/*
 * Resolves and displays album cover images. The URL is looked up in a process-wide cache keyed by
 * title and artist; on a miss an ImageURITask searches for one, any non-null result is cached, and
 * the URL goes to the shared ImageLoader. Both AlbumInfo overloads follow this path, while the
 * String overload displays directly.
 */
package com.galsaza.action;

import android.widget.ImageView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ImageURILoader {
	/**
	 * Insertion order lets addImageUrl evict the oldest keys first; 200 is only the initial
	 * capacity, not a limit.
	 */
	private static final HashMap<String, String> urlCache = new LinkedHashMap<String, String>(200);
	private static final ImageLoader mImageLoader = new ImageLoader(WAApplication.me);
	
	private static class LoaderCreator {
		public static final ImageURILoader newImageURILoader(){
			return new ImageURILoader();
		}
	}
    
    private ImageURILoader(){
    	
    }
    
    /**
     * Each call returns a new instance, but all of them share the static cache and loader.
     */
    public static ImageURILoader getInstance(){
        return LoaderCreator.newImageURILoader();
    }
    
    /**
     * Resource passed to every DisplayImage call along with the URL.
     */
    final int stub_id = R.drawable.global_images;

    public void loadDrawableWithBlur(final AlbumInfo item, final ImageView vimg,final ImageLoader.ImageLoaderCallback imageLoaderCallback){
    	String imageUrl = getImageUrl(item);
    	// 当本地没有保存
    	if(imageUrl == null){
    		ImageURITask imageUrlTask = new ImageURITask(item);
        	imageUrlTask.setCallback(new ImageURITask.IImageUrlCallback(){ 
    			@Override
    			public void onLoadedImageURI(final String imageURI) {
    				// A null result is not cached, so the next load for this album searches again;
    				// it is still passed on for display.
    				if(imageURI != null) addImageUrl(item, imageURI);
					loadDrawableWithBlur(imageURI, vimg, imageLoaderCallback);
    			}
    		});
        	imageUrlTask.execute();
    	}else{
    		loadDrawableWithBlur(imageUrl, vimg, imageLoaderCallback);
    	}
    }
    
    public void loadDrawableWithBlur(final String imageUrl, final ImageView vimg,final ImageLoader.ImageLoaderCallback imageLoaderCallback){
    	if(mImageLoader != null) mImageLoader.DisplayImage(imageUrl, vimg, stub_id, imageLoaderCallback);
    }
    
    public void loadDrawable(final AlbumInfo item, final ImageView vimg,final ImageLoader.ImageLoaderCallback imageLoaderCallback){
    	String imageUrl = getImageUrl(item);
    	// 当本地没有保存
    	if(imageUrl == null){
    		ImageURITask imageUrlTask = new ImageURITask(item);
        	imageUrlTask.setCallback(new ImageURITask.IImageUrlCallback(){
    			@Override
    			public void onLoadedImageURI(final String imageURI) {
    				if(imageURI != null) addImageUrl(item, imageURI);
    				if(mImageLoader != null)
        				mImageLoader.DisplayImage(imageURI, vimg, stub_id, imageLoaderCallback);
    			}
    		});
        	imageUrlTask.execute();
    	}else{
    		if(mImageLoader != null) mImageLoader.DisplayImage(imageUrl, vimg, stub_id, imageLoaderCallback);
    	}
    }
    
    
    private static final String KeyFormatter = "%s###%s";
    private synchronized void addImageUrl(AlbumInfo albumInfo, String imageUrl){
    	// Same format as generateKey: title T with artist A gives T###A, and a null artist gives
    	// T###null.
    	String key = String.format(KeyFormatter, albumInfo.title, albumInfo.artist);
    	if(!urlCache.containsKey(key)){
    		int urlCacheSize = urlCache.size();
    		// 当超过最大容量的一半就删除一半
        	if(urlCacheSize > 1000){
        		String[] keys = urlCache.keySet().toArray(new String[0]);
        		for(int i = 500; i >= 0; --i) urlCache.remove(keys[i]);
        	}
        	urlCache.put(key, imageUrl);
    	}
    }
    
    public synchronized String getImageUrl(AlbumInfo albumInfo){
    	String key = generateKey(albumInfo);
    	if(key != null && urlCache.containsKey(key))
    		return urlCache.get(key);
    	return null;
    }
    
    public static String generateKey(AlbumInfo albumInfo){
    	// A null album, a null title or a whitespace-only title yields no key, so getImageUrl
    	// reports a miss.
    	if(albumInfo != null && albumInfo.title != null && 0 != albumInfo.title.trim().length()){
    		return String.format(KeyFormatter, albumInfo.title, albumInfo.artist);
    	}else{// title及目录是判定音乐的唯一标示
    		return null;
    	}
    }
    
}

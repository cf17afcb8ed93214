/*
 * Passes a load on to CacheBitmapLoader only when the URL starts with http: and differs from the
 * last one passed on; clearImageUrl forgets that URL so the same one can load again.
 */
package com.views.view;

public class CacheBitmapLoaderController {
	
	private String cacheImageUrl = null;
	
	CacheBitmapLoader cacheLoader = null;
	
	public CacheBitmapLoaderController(CacheBitmapLoader cacheBitmapLoader) {
		cacheLoader = cacheBitmapLoader;
	}
	
	public void clearImageUrl(){
		cacheImageUrl = null;
	}
	
	public void loadBitmap(String imageUrl, CacheBitmapLoader.ImageCallback imageCallback){
		
		// An invalid URL fails at once, on the calling thread.
		if (imageUrl == null || !imageUrl.startsWith("http:")) {
			cacheImageUrl = null;
			imageCallback.onFailure(new IllegalArgumentException("image url is unusable==" + imageUrl));
			return ;
		}
		
		if(cacheImageUrl != null && cacheImageUrl.equals(imageUrl)){
			return ;
		}
		
		cacheImageUrl = imageUrl;
		
		cacheLoader.loadBitmap(imageUrl, imageCallback);
	}

}

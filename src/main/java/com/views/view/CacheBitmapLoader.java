/*
 * Loads bitmaps by URL and hands each caller a downsampled image plus a blurred copy, keeping both
 * under soft references in one map. loadBitmap answers from the map under a lock when both
 * references for a URL still hold live, unrecycled bitmaps; otherwise it queues a download on a
 * single-thread pool. The download checks the URL, may empty the whole map, fetches the bytes over
 * HTTP, decodes them at a reduced size, reuses or rebuilds the blur, stores both and reports
 * through ImageCallback.
 */
package com.views.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Bitmap 缓存类
 */
public class CacheBitmapLoader {
	private boolean DEBUG = true;
	/**
	 * Counted in map entries, not URLs, and each URL takes two entries.
	 */
	final int MaxCacheSize = 10;

	// 模糊图片的缓存 前缀
	final String SUFFIX_BLUR = "_blur";
	// 缓存前缀
	final String SUFFIX_BM = "_bm";

	/**
	 * One worker thread, so queued downloads run strictly one after another.
	 */
	ExecutorService loaderPool = Executors.newScheduledThreadPool(1);

	@SuppressWarnings("rawtypes")
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Guards imageCache during the lookups in loadBitmap, during puts and during clearing.
	 */
	private Object lock = new Object();

	Context context = null;

	public CacheBitmapLoader(Context context) {
		this.context = context;
	}

	/**
	 * On a cache hit imageLoaded runs on the caller's thread while the lock is held; for downloads
	 * both methods run on the pool thread.
	 */
	public interface ImageCallback {
		void imageLoaded(String image, Bitmap bm, Bitmap blurBitmap);

		void onFailure(Throwable e);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 * @param imageCallback
	 * 
	 */
	public void loadBitmap(final String imageUrl,
			final ImageCallback imageCallback) {

		String urlBM = imageUrl + SUFFIX_BM;
		String urlBlur = imageUrl + SUFFIX_BLUR;

		synchronized (lock) {
			
			// Both the _bm and the _blur keys must be present; one alone counts as a miss.
			if (imageCache.containsKey(urlBM)
					&& imageCache.containsKey(urlBlur)) {

				SoftReference<Bitmap> blurRef = imageCache.get(urlBlur);
				SoftReference<Bitmap> bmRef = imageCache.get(urlBM);

				Bitmap bmBlur = blurRef.get();
				Bitmap bmImg = bmRef.get();

				// If the garbage collector has cleared either soft reference, or either bitmap is
				// recycled, the image is downloaded again.
				if (bmBlur == null || bmImg == null || bmBlur.isRecycled()
						|| bmImg.isRecycled()) {

					LOG(" query image from memery cache failed :"
							+ (bmBlur == null) + "," + (bmImg == null));

					if (bmBlur != null) {
						LOG(" query image from memery cache failed : bmBlur.isRecycled:"
								+ bmBlur.isRecycled());
					}
					if (bmImg != null) {
						LOG(" query image from memery cache failed : bmImg.isRecycled:"
								+ bmImg.isRecycled());
					}
					// 从网络加载图片
					loadBitmapFromNet(imageUrl, imageCallback);
				} else {
					imageCallback.imageLoaded(imageUrl, bmImg, bmBlur);
					LOG(" query image from memery cache ok ");
				}

			} else {
				LOG(" query image from memery cache ,has not imageurl");
				// 从网络加载图片
				loadBitmapFromNet(imageUrl, imageCallback);
			}
		}
	}

	/**
	 * 图片加载
	 * 
	 * @param imageUrl
	 * @param callback
	 */
	private void loadBitmapFromNet(final String imageUrl,
			final ImageCallback callback) {

		loaderPool.execute(new Thread() {

			@Override
			public void run() {

				// Only URLs starting with http: pass, so https: and null fail through onFailure;
				// with a null callback the request is dropped after the log line.
				if (imageUrl == null || !imageUrl.startsWith("http:")
						|| callback == null) {
					LOG("loadBitmapFromNet exception："
							+ "ImageCallback is null or image url is invalid=="
							+ imageUrl);
					if (callback != null) {
						callback.onFailure(new IllegalArgumentException(
								"ImageCallback is null or image url is invalid=="
										+ imageUrl));
					}
					return;
				}

				// 缓存超过上限时回收全部图片
				tryClearCache();

				HttpClient httpClient = new DefaultHttpClient();

				// Sets a connection timeout of 5000 ms; no read timeout is set here.
				httpClient.getParams()
						.setParameter("http.connection.timeout", 5000);

				HttpGet httpGet = new HttpGet(imageUrl);

				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						byte[] data = EntityUtils.toByteArray(entity);
						// 读取图片尺寸
						BitmapFactory.Options opt2 = new BitmapFactory.Options();
						// This first pass reads only the dimensions and allocates no pixels.
						opt2.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(data, 0, data.length,
								opt2);

						// 图片宽高
						int imgWidth = opt2.outWidth;
						int imgHeight = opt2.outHeight;
						// 较长边
						int imgSize = imgWidth > imgHeight ? imgWidth
								: imgHeight;

						int sampleSize = 1;

						// Halves until the next halving would bring the longer side below 300. For
						// 1200 px: 600 (sample 2), then 300 (sample 4); 150 < 300 stops the loop,
						// so the image decodes at about 300 px.
						while ((imgSize / 2) >= 300) {
							imgSize /= 2;
							sampleSize *= 2;
						}

						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = sampleSize;

						// 缓存键
						String urlBM = imageUrl + SUFFIX_BM;
						String urlBlur = imageUrl + SUFFIX_BLUR;

						// 缓存原始图片
						Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
								data.length, opt);

						cacheBitmapRef(imageCache, urlBM, bm);

						Bitmap blurBM = null;
						// A blur that is still live from an earlier load is reused as it is, even
						// though the original was just downloaded again.
						SoftReference<Bitmap> blurBM_SR = imageCache
								.get(urlBlur);

						// 对图片进行模糊处理
						if (blurBM_SR == null) {

							LOG(" restart Blur which is wasting");

							blurBM = BitmapBlur.BoxBlurFilter(bm);
							cacheBitmapRef(imageCache, urlBlur, blurBM);
						} else {

							blurBM = blurBM_SR.get();

							if (blurBM_SR.get() == null || blurBM.isRecycled()) {
								LOG(" restart Blur which is wasting");

								blurBM = BitmapBlur.BoxBlurFilter(bm);
								cacheBitmapRef(imageCache, urlBlur, blurBM);
							}else{
								LOG(" Blur cache enbled");
							}
						}

						// Runs on the pool thread, so a callback that touches views has to switch
						// to the UI thread itself.
						callback.imageLoaded(imageUrl, bm, blurBM);

						LOG(" from net download image and cache ok");
					} else {
						LOG("loadBitmapFromNet exception: Response Code is "
								+ httpResponse.getStatusLine().getStatusCode());

						callback.onFailure(new IllegalArgumentException(
								" Response Code is "
										+ httpResponse.getStatusLine()
												.getStatusCode()));
					}

				} catch (Exception e) {
					// Any exception, including one thrown by callback.imageLoaded, ends up in
					// onFailure.
					LOG("loadBitmapFromNet exception" + e);

					callback.onFailure(e);
					e.printStackTrace();
				} finally {
					// Releases this request's client connections whether or not the download
					// succeeded.
					httpClient.getConnectionManager().shutdown();
				}

			}

		});
	}

	private void cacheBitmapRef(
			@SuppressWarnings("rawtypes") HashMap<String, SoftReference<Bitmap>> caches,
			String key, Bitmap bitmap) {
		synchronized (lock) {
			caches.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}

	private void tryClearCache() {
		synchronized (lock) {
			// Eviction is all or nothing. With two entries per URL, six cached URLs make 12
			// entries, and fetching a seventh triggers a full clear because 12 > 10. Only the
			// references are dropped: bitmaps already handed to callbacks may still be shown.
			if (imageCache.size() > MaxCacheSize) {
				imageCache.clear();

				System.gc(); // 手动回收内存

				LOG("try clear imagecache , gc ok");
			}
		}
	}

	/**
	 * Debug output goes to the warning level, tagged with the class's simple name.
	 */
	private void LOG(String s) {
		if (DEBUG) {
			Log.w(getClass().getSimpleName(), s);
		}
	}
}

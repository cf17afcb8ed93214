/*
 * Loads bitmaps for http URLs from three places in turn: a map of soft references in memory, a
 * directory of files named after the decoded URL, and an HTTP GET. Memory lookups run on the
 * caller's thread inside the synchronized loadDrawable overloads. Misses go to a thread pool that
 * runs the newest task first. Each worker tries disk, then network, stores the result through
 * addImage, and posts it through a Handler, so the ImageCallback runs on the Looper thread that
 * built the loader. In the indexed overload, setEnableImageLoad(false) pauses workers, and after
 * the first pause rows outside the submitVisibleIndex range are skipped; resetLock restores the
 * starting state and wakes paused workers.
 */
package com.views.view.images.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 异步线程下载图片
 * 
 * 1.加入缓存机制 2.网络图片资源被下载后会被保存 3.先访问缓存照片，再加载网络图片
 * 
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";

	/**
	 * Running total of bytes passed to addImage since the last overflow. It is reset, never
	 * decremented, so it counts additions rather than live bitmaps.
	 */
	final AtomicInteger cacheSize = new AtomicInteger(0);
	/**
	 * One eighth of the heap limit, for example 67108864 bytes of max memory gives 8388608.
	 */
	final int MaxCacheSize;

	private boolean enableImageLoad = true;
	/**
	 * While true, indexed tasks load whatever their index. The first setEnableImageLoad(false)
	 * clears it, and only resetLock sets it again.
	 */
	private boolean isFirstInit = true; // 第一次要加载完所有图片
	private Object lock = new Object();
	/**
	 * The visible range is inclusive at both ends. Both ends start at 0, so once isFirstInit is
	 * false only index 0 passes until a range is submitted.
	 */
	private int mLoadIndexStart = 0;
	private int mLoadIndexEnd = 0;

	Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		MaxCacheSize = maxMemory / 8;
		Logv("MaxCacheSize is " + MaxCacheSize);

		// Tasks are pushed at the head, so when every thread is busy the most recently requested
		// rows load first. ThreadPoolExecutor adds threads beyond the core count only when offer
		// fails, and this unbounded deque accepts every task, so at most 10 threads run.
		BlockingQueue<Runnable> workQueue = new LIFOLinkedBlockingDeque<Runnable>();
		executePool = new ThreadPoolExecutor(10, 20, 0, TimeUnit.MILLISECONDS,
				workQueue, new AsyncThreadFactoryLocal());
	}

	ExecutorService executePool;

	/**
	 * Only start < end is accepted. A call with (3,3) or (9,2) is ignored and the previous range
	 * stays.
	 */
	public void submitVisibleIndex(int loadIndexStart, int loadIndexEnd) {
		if (loadIndexStart < loadIndexEnd) {
			mLoadIndexStart = loadIndexStart;
			mLoadIndexEnd = loadIndexEnd;
		}
	}

	public void resetLock() {
		mLoadIndexEnd = mLoadIndexStart = 0;
		isFirstInit = true;
		enableImageLoad = true;
		doUnlock();
	}

	/**
	 * Tests the flag once, so any notifyAll releases the worker. run() then reads enableImageLoad
	 * again in its cancel test. An interrupt is logged and the worker carries on.
	 */
	private void doLock() {
		try {
			synchronized (lock) {
				if (!enableImageLoad) {
					lock.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void doUnlock() {
		try {
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isEnableImageLoad() {
		return enableImageLoad;
	}

	/**
	 * Disabling also ends the first-load phase until resetLock. Enabling wakes workers parked in
	 * doLock.
	 */
	public void setEnableImageLoad(boolean enableLoad) {
		enableImageLoad = enableLoad;
		if (enableLoad) {
			doUnlock();
		} else
			isFirstInit = false;
	}

	/**
	 * On a memory hit, returns the bitmap and also calls the callback on the caller's thread.
	 * Otherwise it returns null and any result arrives later through the Handler. A non-http URL
	 * returns null without calling the callback.
	 */
	public synchronized Bitmap loadDrawable(final int index,
			final String imageUrl, final ImageCallback imageCallback) {

		if (imageUrl == null || !imageUrl.startsWith("http")) {
			return null;
		}

		// An entry can remain after the garbage collector clears its referent; that case falls
		// through to a reload.
		if (imageCache.containsKey(imageUrl)) {
			Logv("img in softrefrence cache");
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				Logv("query cache ok");
				imageCallback.imageLoaded(imageUrl, bitmap);
				return bitmap;
			}
			Logv("query cache failed");
		}

		executePool.submit(new Runnable() {

			@Override
			public void run() {
				// The range is read only after the task wakes, so scrolling that happened during a
				// pause is honoured. A cancelled task never calls its callback.
				if (!enableImageLoad) {
					doLock();
				}
				if (isFirstInit) {
					loadImageFromCache(index, imageUrl, imageCallback);
				} else {
					// 超出可视范围就不下载了
					boolean isCancel = index > mLoadIndexEnd
							|| index < mLoadIndexStart || !enableImageLoad;
					// With the range 5..12, index 4 is skipped and index 12 loads.
					if (isCancel) {
						Logv("return cancel : " + mLoadIndexStart + " , "
								+ index + " , " + mLoadIndexEnd);
					} else {
						loadImageFromCache(index, imageUrl, imageCallback);
					}
				}

			}

		});

		return null;
	}

	/**
	 * The callback is always called exactly once. It gets null at once for a non-http URL, runs
	 * synchronously on a memory hit, and otherwise runs after a pool task. That task passes
	 * MAX_VALUE as an index that loadImageFromCache does not use.
	 */
	public synchronized void loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		if (imageUrl == null || !imageUrl.startsWith("http")) {
			imageCallback.imageLoaded(imageUrl, null);
			return;
		}
		if (imageCache.containsKey(imageUrl)) {
			Logv("img in softrefrence cache");
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				Logv("query cache ok");
				imageCallback.imageLoaded(imageUrl, bitmap);
				return;
			}
			Logv("query cache failed");
		}

		Logv("img no softrefrence cache:network:" + imageUrl);
		executePool.submit(new Runnable() {

			@Override
			public void run() {
				loadImageFromCache(Integer.MAX_VALUE, imageUrl, imageCallback);
			}

		});
	}

	/**
	 * A result is posted in every case, null when both disk and network fail. Only downloaded
	 * bitmaps are written to disk; a disk hit goes to memory only.
	 */
	private void loadImageFromCache(int index, final String imageUrl,
			final ImageCallback imageCallback) {

		Bitmap bitmap = null;
		// 先查询本地文件夹中的缓存图片
		bitmap = fileUtil.getImage(imageUrl);
		if (bitmap == null || bitmap.getByteCount() <= 0) {
			Logv("img no softrefrence cache: query local image failed");
			bitmap = loadImageFromNet(imageUrl);
			// 下载了之后才添加到文件夹中
			if (bitmap != null) {
				addImage(imageUrl, bitmap, true);
			}
			sendMessageCallback(imageUrl, bitmap, imageCallback);
		} else {
			Logv("img no softrefrence cache: query local image ok");
			addImage(imageUrl, bitmap, false);
			sendMessageCallback(imageUrl, bitmap, imageCallback);
		}

	}

	private void sendMessageCallback(String imageUrl, Bitmap bitmap,
			ImageCallback imageCallback) {
		Message message = handler.obtainMessage(0, new MessageCallback(
				imageUrl, bitmap, imageCallback));
		handler.sendMessage(message);
	}

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the loader must
	 * be built on a thread that has one, normally the main thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			MessageCallback obj = (MessageCallback) message.obj;
			obj.callback.imageLoaded(obj.imageUrl, obj.bitmap);
		}
	};

	private static final class MessageCallback {
		public String imageUrl;
		public Bitmap bitmap;
		public ImageCallback callback;

		public MessageCallback(String imageUrl, Bitmap bitmap,
				ImageCallback callback) {
			this.imageUrl = imageUrl;
			this.bitmap = bitmap;
			this.callback = callback;
		}
	}

	// 直接从网络获取图片
	public Bitmap loadImageFromNet(String imageUrl) {

		// Runs the request on the calling thread with an 8 second connection timeout. It returns
		// null for a non-200 status, any exception, or data that will not decode, and always shuts
		// the client down.
		Bitmap bitmap = null;

		if (imageUrl != null && imageUrl.startsWith("http")) {
			HttpClient client = null;
			try {

				client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
				HttpGet get = new HttpGet(imageUrl);
				HttpResponse response = client.execute(get);
				if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
					Logv("img loadImageFromNet connect ok  ");
					HttpEntity entity = response.getEntity();

					Options opts = new BitmapFactory.Options();
					// A sample size of 1 decodes at full resolution, with no downsampling.
					opts.inSampleSize = 1;

					InputStream inputStream = entity.getContent();

					try {
						bitmap = BitmapFactory.decodeStream(inputStream, null,
								opts);
					} finally {
						inputStream.close();
					}
				}
			} catch (Exception e) {
				Logv("img loadImageFromNet exception :" + e.getMessage());
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		} else {
			Logv("img loadImageFromNet url :" + imageUrl);
		}
		return bitmap;
	}

	/**
	 * Synchronized with loadDrawable and clearCache, so the HashMap is only touched by one thread
	 * at a time. The size is added before the limit check. On overflow the map is emptied and the
	 * counter restarts at this bitmap's size. For example, with a 8 MB limit, 7.5 MB counted plus
	 * a 1 MB bitmap gives 8.5 MB, so the counter becomes 1 MB.
	 */
	public synchronized void addImage(String url, Bitmap bitmap,
			boolean needSaveDrawable) {

		int delta = this.getBitmapSize(url, bitmap);
		int cacheSize = this.cacheSize.addAndGet(delta);
		Logv("add image  : cacheSize" + cacheSize + " >~ " + MaxCacheSize);
		// 当缓存图片的容量达到最大值时，清空
		if (cacheSize > MaxCacheSize) {
			imageCache.clear();
			this.cacheSize.set(delta);
			try {
				System.gc();
			} catch (Exception e) {
			}
		}

		// A live entry already present is kept and not saved again, though its size was still
		// counted above.
		SoftReference<Bitmap> ref = imageCache.get(url);
		if (ref == null || ref.get() == null) {
			imageCache.put(url, new SoftReference<Bitmap>(bitmap));
			if (needSaveDrawable) {
				// 本地文件保存
				fileUtil.saveImage(url, bitmap);
			}
		}
	}

	/**
	 * Bytes are rowBytes times height; a 100x100 ARGB_8888 bitmap gives 400*100 = 40000.
	 */
	public int getBitmapSize(String url, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure, which is
	 * why every read must null-check get().
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * clear cache
	 */
	public synchronized void clearCache() {
		if (imageCache.size() > 0) {
			// The keys are copied first so removing entries does not disturb iteration over the
			// key set.
			String[] keysArray = imageCache.keySet().toArray(new String[] {});
			for (int i = 0; i < keysArray.length; i++) {
				SoftReference<Bitmap> srbm = imageCache.remove(keysArray[i]);
				if (srbm != null) {
					Bitmap bm = srbm.get();
					if (bm != null && bm.isRecycled()) {
						bm.recycle();
					}
				}
			}

			System.gc();
		}
	}

	FileUtil fileUtil = new FileUtil();

	class FileUtil {
		public String fpath = FileUtils.getCacheDir();

		// 文件夹不存在的话，就创建文件夹
		/**
		 * save image to file
		 * 
		 * @param url
		 * @param d
		 */
		public void saveImage(String url, Bitmap d) {
			// A null bitmap is ignored. mkdir creates only the last directory level. Images are
			// written as quality-100 JPEG, so any transparency is lost.
			if (d != null) {
				File file = new File(fpath);
				if (!file.exists()) {
					file.mkdir();
				}
				String fname = getImageName(url);
				File f = new File(fpath + "/" + fname);
				FileOutputStream fos = null;
				// 判断文件是否存在，存在的话，就不保存了
				if (!f.exists()) {
					try {
						f.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						fos = new FileOutputStream(f);
						d.compress(CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e2) {
							}
						}
						// Deleting a partly written file stops getImage from decoding truncated
						// data later.
						f.delete();
					}
				}
			}
		}

		// 先查找本地缓存有没有
		public Bitmap getImage(String url) {
			Bitmap bm = null;
			String fname = getImageName(url);
			File f = new File(fpath + "/" + fname);
			// Empty files are skipped. A decode failure yields null, so the caller falls back to
			// the network.
			if (f != null && f.exists() && f.length() != 0) {
				Logv("img no softrefrence cache: but exists in local:" + fname);
				try {
					Options options = new BitmapFactory.Options();
					bm = BitmapFactory.decodeFile(f.getPath(), options);
					System.out.println("local image:" + bm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bm;
		}

		private String getImageName(String url) {
			String result = URLDecoder.decode(url);
			result = result.replace(":", "");
			result = result.replace("/", "");
			result = result.replace("\\", "");
			return result;
		}
	}


	class TaskFileSave extends AsyncTask<Object[], Integer, Integer> {

		@Override
		protected Integer doInBackground(Object[]... params) {
			// params[0] must hold the URL at position 0 and the Bitmap at position 1; the write
			// runs on the AsyncTask background thread.
			Object[] obj = params[0];
			fileUtil.saveImage(obj[0].toString(), (Bitmap) obj[1]);
			return null;
		}

	}

	/**
	 * offer inserts at the head, and the pool also takes from the head, so the last task submitted
	 * is the next to run.
	 */
	private class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {
		@Override
		public boolean offer(T e) {
			// 将指定元素插入此双端队列开头，使后提交的任务先执行
			return super.offerFirst(e);
		}

		@Override
		public T remove() {
			// 获取并移除此双端队列的头（即由 removeFirst() 返回的元素）
			return super.removeFirst();
		}
	}

	/**
	 * Threads are non-daemon. A Runnable that is already a Thread is returned itself rather than
	 * wrapped.
	 */
	private class AsyncThreadFactoryLocal implements ThreadFactory {

		@Override
		public Thread newThread(Runnable runnable) {
			Thread t;
			if (runnable instanceof Thread) {
				((Thread) runnable).setDaemon(false);
				t = (Thread) runnable;
			} else {
				t = new Thread(runnable);
				t.setDaemon(false);
			}
			return t;
		}
	}

	/**
	 * A standalone Thread doing disk, then network, with cooperative cancellation. setCallback
	 * must be called before start. Every outcome posts one callback, with null when cancelled or
	 * failed.
	 */
	private class DownImageTask extends Thread {
		String imageUrl;
		boolean isDownloadCancelled = false;
		ImageCallback callback;

		public DownImageTask(String url) {
			imageUrl = url;
		}

		private void loadImageBitmap(String imageUrl) {
			if (imageUrl == null || !imageUrl.startsWith("http")) {
				Logv("img loadImageFromNet url :" + imageUrl);
				sendMessageCallback(imageUrl, null, callback);
				return;
			}

			Bitmap bitmap = null;
			// 先查询本地文件夹中的缓存图片
			bitmap = fileUtil.getImage(imageUrl);
			if (bitmap == null || bitmap.getByteCount() <= 0) {
				Logv("img no softrefrence cache: query local image failed");

				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
					HttpGet get = new HttpGet(imageUrl);
					HttpResponse response = client.execute(get);

					if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
						Logv("img loadImageFromNet connect ok  ");
						// The cancel flag is checked only here and after decoding. A cancelled
						// decoded bitmap is recycled, since no caller receives it.
						if (isDownloadCancelled()) {
							sendMessageCallback(imageUrl, null, callback);
							return;
						}
						HttpEntity entity = response.getEntity();

						Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 1;

						InputStream inputStream = entity.getContent();

						bitmap = BitmapFactory.decodeStream(inputStream,
								null, opts);
					}
				} catch (Exception e) {
					Logv("img loadImageFromNet exception :" + e.getMessage());
				}

				if (bitmap != null) {
					if (isDownloadCancelled()) {
						sendMessageCallback(imageUrl, null, callback);
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					} else {
						sendMessageCallback(imageUrl, bitmap, callback);
						addImage(imageUrl, bitmap, true);
					}
				} else {
					sendMessageCallback(imageUrl, null, callback);
				}

			} else {
				Logv("img no softrefrence cache: query local image ok");
				addImage(imageUrl, bitmap, false);
				sendMessageCallback(imageUrl, bitmap, callback);
			}

		}

		public boolean isDownloadCancelled() {
			return isDownloadCancelled;
		}

		public void cancelDownload() {
			isDownloadCancelled = true;
		};

		public void setCallback(ImageCallback callback) {
			this.callback = callback;
		}

		public void run() {
			loadImageBitmap(imageUrl);
		};
	}

	public interface ImageCallback {
		public void imageLoaded(String imageUrl, Bitmap bitmap);
	}

	/**
	 * Every message goes out at verbose level under the AsyncImageLoader tag.
	 */
	private static void Logv(String msg) {
		Log.v(TAG, msg);
	}

}

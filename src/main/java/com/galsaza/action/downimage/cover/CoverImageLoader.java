/*
 * Loads album cover bitmaps and cover URLs on a thread pool. Bitmaps are found through a chain: a
 * memory cache keyed by URL, then the local MediaStore, then a network download. When the album
 * has no usable URL, web searches by artist and by bracketed title parts supply one. Two static
 * maps are shared by all instances: found URLs (or "" for failures) and decoded bitmaps. For
 * bitmap requests, only the newest pending request actually loads; older ones are dropped
 * silently. Its lookup runs inside one synchronized method, so loads on one instance never
 * overlap.
 */
package com.galsaza.action.downimage.cover;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.galsaza.action.downimage.MemoryCache;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class CoverImageLoader {
	/**
	 * Shared by all instances. Keyed by generateCacheKey, holding either a found URL or "" after a
	 * failed lookup.
	 */
	static final HashMap<String, String> coverAlbumsMap = new HashMap<String, String>(60);
	/**
	 * Static bitmap cache keyed by image URL; doCacheBitmap is the only place that writes to it.
	 */
	static final MemoryCache mMemCache = new MemoryCache();

	/**
	 * 按请求开始时间记录的待处理请求，只有最新的请求会被加载
	 */
	SortedMap<Long, String> coverItemMap = Collections.synchronizedSortedMap(new TreeMap<Long, String>());

	/**
	 * The thread pool is unbounded. Bitmap tasks still run one at a time, because
	 * executePhotoLoaderRun is synchronized.
	 */
	ExecutorService executors = Executors.newCachedThreadPool();

	public ExecutorService getExecutors() {
		return executors;
	}

	public void DisplayImageUrl(CoverInfoItem coverInfoItem, ICoverUrlCallback callback) {
		getExecutors().execute(new PhotoUrlLoader(0l, coverInfoItem, callback));
	}

	public void DisplayImage(CoverInfoItem coverInfoItem, ICoverCallback callback) {
		// The request time in milliseconds becomes the key in coverItemMap. A later request
		// therefore has a larger key and supersedes this one.
		long startTime = getStartTime();
		coverItemMap.put(startTime, "");
		getExecutors().execute(new PhotoLoader(startTime, coverInfoItem, callback));
	}

	/**
	 * The method holds the instance lock, including during the network download, so each task sees
	 * a settled coverItemMap. A task whose startTime is not the largest key only removes its own
	 * entry and returns with no callback. Example: requests at 100 and 105; task 100 sees lastKey
	 * 105 and quits, and task 105 loads. Two requests in the same millisecond share one key: the
	 * first task removes it and loads, and the second then finds the map empty and does nothing.
	 */
	private synchronized void executePhotoLoaderRun(long startTime, CoverInfoItem coverInfoItem, ICoverCallback callback) {
		Bitmap bmLoaded = null;
		if (!coverItemMap.isEmpty()) {
			long endTime = coverItemMap.lastKey();
			if (endTime != startTime) {
				coverItemMap.remove(startTime);
			}
			else {
				coverItemMap.remove(endTime);
				bmLoaded = getBitmapWithNet(coverInfoItem);
				if (callback != null) {
					// The callback runs on the pool thread while the lock is held, and it may
					// receive null.
					callback.callback(bmLoaded);
				}
			}
		}
	}

	/**
	 * Runnable for DisplayImage; it carries the request time used to decide whether it is still
	 * the newest request.
	 */
	private class PhotoLoader implements Runnable {
		private long startTime = 0;
		private CoverInfoItem coverInfoItem;
		ICoverCallback callback;

		public PhotoLoader(long startTime, CoverInfoItem coverInfoItem, ICoverCallback callback) {
			this.startTime = startTime;
			this.coverInfoItem = coverInfoItem;
			this.callback = callback;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			executePhotoLoaderRun(startTime, coverInfoItem, callback);
		}
	}

	/**
	 * Runnable for DisplayImageUrl. It only resolves the URL and never decodes a bitmap.
	 */
	private class PhotoUrlLoader implements Runnable {
		private CoverInfoItem coverInfoItem;
		ICoverUrlCallback callback;

		/**
		 * startTime is accepted but not stored; URL requests are never superseded.
		 */
		public PhotoUrlLoader(long startTime, CoverInfoItem coverInfoItem, ICoverUrlCallback callback) {
			this.coverInfoItem = coverInfoItem;
			this.callback = callback;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			AlbumInfo albumInfo = null;
			if (coverInfoItem != null) {
				albumInfo = coverInfoItem.albumInfo;
			}
			String imageUrl = null;
			// A valid albumArtURI is used as is. Otherwise the cache-then-search lookup runs, and
			// its null result becomes "" so that the failure is cached too.
			if (albumInfo != null) {
				String url = albumInfo.albumArtURI;
				if (url != null && URLUtil.isValidUrl(url)) {
					imageUrl = url;
				}
				else {
					imageUrl = getImageUrl(albumInfo);
				}
				if (imageUrl == null) {
					imageUrl = "";
				}
			}
			// When albumInfo is null, imageUrl is still null, so nothing is cached and
			// generateCacheKey is never reached with a null album.
			setImageUrlToCache(albumInfo, imageUrl);
			if (callback != null) {
				callback.callback(imageUrl, albumInfo);
			}
		}
	}

	/**
	 * Returns null if the album was never looked up; that is what lets getImageUrl tell "unknown"
	 * apart from "failed".
	 */
	public synchronized String getImageUrlFromCache(AlbumInfo albumInfo) {
		return coverAlbumsMap.get(generateCacheKey(albumInfo));
	}

	private synchronized void setImageUrlToCache(AlbumInfo albumInfo, String imageUrl) {
		if (imageUrl != null) {
			// 当数据多大时，清楚数据
			if (coverAlbumsMap.size() > 1000) {
				// Once the map holds more than 1000 entries it is emptied completely, not trimmed;
				// the entry being added then becomes its only entry.
				coverAlbumsMap.clear();
			}
			coverAlbumsMap.put(generateCacheKey(albumInfo), imageUrl);
		}
	}

	/**
	 * Joins title, album and artist without separators and then Base64-encodes them. Only the
	 * joined text counts: title "A" with album "B" gives the same key as title "AB" with an empty
	 * album.
	 */
	private String generateCacheKey(AlbumInfo albumInfo) {
		String t = "";
		if (albumInfo.title == null) {
			t += "";
		}
		else {
			t += albumInfo.title;
		}

		if (albumInfo.album == null) {
			t += "";
		}
		else {
			t += albumInfo.album;
		}

		if (albumInfo.artist == null) {
			t += "";
		}
		else {
			t += albumInfo.artist;
		}
		return Base64.encodeToString(t.getBytes(), Base64.DEFAULT);
	}

	private Bitmap getBitmapWithNet(CoverInfoItem coverInfoItem) {
		Bitmap bm = null;
		AlbumInfo albumInfo = null;
		if (coverInfoItem != null) {
			albumInfo = coverInfoItem.getAlbumInfo();
		}
		if (albumInfo != null) {
			// The IPlayQueueTypeImpl check on sourceType chooses the route. When it is true,
			// albumArtURI is ignored and the URL comes from the search lookup.
			boolean isttpodsource = IPlayQueueTypeImpl.isExtTianTianMusic(albumInfo.sourceType);
			if (isttpodsource) {
				bm = getBitmapWithAlbumInfo(albumInfo);
			}
			else {
				bm = getBitmapWithUrl(albumInfo.albumArtURI, albumInfo);
			}
		}
		return bm;
	}

	private Bitmap getBitmapWithUrl(String url, AlbumInfo albumInfo) {
		Bitmap bm;
		if (url != null && URLUtil.isValidUrl(url)) {
			// A valid URL is recorded in the URL cache even before its download is known to
			// succeed.
			setImageUrlToCache(albumInfo, url);
			bm = mMemCache.get(url);
			if (bm == null) {
				bm = ImageUrlUtils.getBitmap(url);
				doCacheBitmap(url, bm);
			}
			// A URL that fails to download falls back to local media-store art.
			if (bm == null) {
				bm = getImageFromLocal(albumInfo);
			}
		}
		else {
			bm = getBitmapWithAlbumInfo(albumInfo);
		}
		return bm;
	}

	/**
	 * This route tries local art before the network, which is the reverse of getBitmapWithUrl. The
	 * URL may be "" from a cached failure.
	 */
	private Bitmap getBitmapWithAlbumInfo(AlbumInfo albumInfo) {
		String imageUrl = getImageUrl(albumInfo);
		Bitmap bm = mMemCache.get(imageUrl);
		if (bm == null) {
			bm = getImageFromLocal(albumInfo);
		}

		if (bm == null) {
			bm = ImageUrlUtils.getBitmap(imageUrl);
			doCacheBitmap(imageUrl, bm);

		}
		return bm;
	}

	/**
	 * A null title or artist counts as empty. Candidates are the cleaned artist, its split parts, then
	 * the bracketed parts of the title. The first non-null result wins, and only a non-empty
	 * result is cached.
	 */
	private String getImageUrl(AlbumInfo albumInfo) {
		// A cache hit returns at once, including a cached "", so a known failure costs no network
		// call.
		String imageUrl = getImageUrlFromCache(albumInfo);
		if (imageUrl == null) {
			String title = albumInfo.title == null ? "" : albumInfo.title;
			String artist = albumInfo.artist == null ? "" : albumInfo.artist;
			// Candidates are tried in list order; for example, artist "A;B" and title "X (live)"
			// give "A;B", "A", "B", "live".
			List<String> artistList = getArtistList(artist);
			List<String> kuohao = getKuohao(title);
			artistList.addAll(kuohao);
			imageUrl = null;
			if (artistList.size() > 0) {
				for (String item : artistList) {
					if (TextUtils.isEmpty(item)) {
						continue;
					}
					// Because the loop stops on any non-null result, an empty string from a search
					// also ends it. The cache check below then leaves nothing stored.
					imageUrl = getImageUrlByArtist(albumInfo, item);
					if (imageUrl != null) {
						break;
					}
				}

				if (!TextUtils.isEmpty(imageUrl)) {
					setImageUrlToCache(albumInfo, imageUrl);
				}
			}
			else {
				imageUrl = "";
			}
		}

		return imageUrl;
	}

	long getStartTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Builds a copy of ai with parse, replaces only the artist, and tries DownloadTTPOD first.
	 * DownloadBaidu is asked only when that result is not a valid URL, and its answer is returned
	 * unchecked and may be null.
	 */
	private static String getImageUrlByArtist(AlbumInfo ai, String artist) {
		AlbumInfo a = new AlbumInfo();
		a.parse(ai);
		a.artist = artist;
		String imageUrl = new DownloadTTPOD().getImageUrl(a);
		if (imageUrl != null && URLUtil.isValidUrl(imageUrl)) {
		}
		else {
			imageUrl = new DownloadBaidu().getImageUrl(a);
		}
		return imageUrl;
	}

	/**
	 * Requires a non-empty title and an albumArtURI that is non-null and not "un_known". When
	 * albumArtURI is empty, the tag becomes creator_title; for example, a null creator with title
	 * "Song" gives "_Song".
	 */
	public static String getImageLocalTag(AlbumInfo albumInfo) {
		String s;
		if (albumInfo == null) {
			s = null;
		}
		else if (albumInfo.title != null && albumInfo.title.length() > 0 && albumInfo.albumArtURI != null && !albumInfo.albumArtURI.equals("un_known")) {
			if (albumInfo.albumArtURI != null && albumInfo.albumArtURI.length() > 0) {
				s = albumInfo.albumArtURI;
			}
			else {
				s = (albumInfo.creator == null ? "" : albumInfo.creator) + "_" + (albumInfo.title == null ? "" : albumInfo.title);
				if (s != null && s.length() > 0) {
				}
				else {
					s = null;
				}
			}
		}
		else {
			s = null;
		}
		return s;
	}

	private static List<String> getArtistList(String artist) {
		// The ASCII parenthesis removal runs before full-width brackets are converted, so "A（B）"
		// ends up as "A(B)" and keeps its bracket text. Every pattern is greedy and removes from
		// the first opening bracket to the last closing one.
		String s = artist.replaceAll("\\(.*\\)", "").replaceAll("（", "(").replaceAll("）", ")").replaceAll("【.*】", "").replaceAll("\\[.*\\]", "").trim();
		String c = String.valueOf(' ');
		List<String> artistList = new ArrayList<String>();
		// The whole cleaned string always comes first, so the list is never empty.
		artistList.add(s);
		// Each separator is split independently and duplicates are kept. For example, "A & B"
		// yields "A & B", "A", "&", "B" from the space split, and then "A", "B" again from the &
		// split.
		try {
			if (s.contains(";")) {
				String[] arr = s.split(";");
				for (String s1 : arr) {
					if (s1.length() > 0)
						artistList.add(s1.trim());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (s.contains("、")) {
				String[] arr = s.split("、");
				for (String s1 : arr) {
					if (s1.length() > 0)
						artistList.add(s1.trim());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (s.contains(c)) {
				String[] arr = s.split(c);
				for (String s1 : arr) {
					if (s1.length() > 0)
						artistList.add(s1.trim());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (s.contains("\\")) {
				String[] arr = s.split("\\\\");
				for (String s1 : arr) {
					if (s1.length() > 0)
						artistList.add(s1.trim());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (s.contains("&")) {
				String[] arr = s.split("&");
				for (String s1 : arr) {
					if (s1.length() > 0)
						artistList.add(s1.trim());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (s.contains("＆")) {
				String[] arr = s.split("＆");
				for (String s1 : arr) {
					if (s1.length() > 0)
						artistList.add(s1.trim());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (s.contains("-")) {
				String[] arr = s.split("-");
				for (String s1 : arr) {
					if (s1.length() > 0)
						artistList.add(s1.trim());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return artistList;
	}

	private static List<String> getKuohao(String source) {
		List<String> src = new ArrayList<String>();
		String s = source.replace("（", "(").replace("）", ")");
		// The greedy group spans from the first "(" to the last ")": "X (a) (b)" yields the single
		// item "a) (b".
		Pattern p = Pattern.compile("\\((.*)\\)");
		Matcher m = p.matcher(s);
		String a;
		while (m.find()) {
			a = m.group(1).trim();
			if (a.length() > 0) {
				src.add(a);
			}
		}
		return src;
	}

	/**
	 * Synchronized so that the size check and the insert act together. Above 16 entries
	 * removeBefore(8) runs before the new bitmap is added; null URLs and null bitmaps are never
	 * stored.
	 */
	synchronized void doCacheBitmap(String url, Bitmap bitmap) {
		final int maxsize = 16;
		if (mMemCache.size() > maxsize) {
			mMemCache.removeBefore(8);
		}
		if (url != null && bitmap != null) {
			mMemCache.put(url, bitmap);
		}
	}

	/**
	 * Scans every external audio row for an exact match on title and duration. On a match it
	 * returns the cursor still positioned on that row, and the caller must close it. With no match
	 * it closes the cursor and returns null. album.title must be non-null.
	 */
	private static Cursor getCursor(final AlbumInfo album) {
		Cursor cursor = null;
		Cursor c = WAApplication.me.getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		boolean bFind = false;
		if (c.moveToFirst()) {
			do {
				String title = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				long duration = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				if (album.title.equals(title) && album.duration == duration) {
					bFind = true;
					break;
				}
			}
			while (c.moveToNext());
		}
		if (bFind == false) {
			c.close();
		}
		else {
			cursor = c;
		}
		return cursor;
	}

	/**
	 * Looks up the album's row by id and reads its album_art column, a file path that
	 * getImageFromLocal decodes.
	 */
	private static String getAlbumArt(int album_id) {
		String album_art = null;
		String mUriAlbums = "content://media/external/audio/albums";
		String[] projection = new String[] { "album_art" };
		Cursor cur = WAApplication.me.getApplicationContext().getContentResolver().query(Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)), projection, null, null, null);
		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			album_art = cur.getString(0);
		}
		cur.close();
		return album_art;
	}

	public static Bitmap getImageFromLocal(final AlbumInfo album) {
		Bitmap bitmap = null;
		// An empty or null title skips the media-store scan entirely. Any exception during the
		// lookup is printed, and null is returned.
		if (!TextUtils.isEmpty(album.title)) {
			String albumArt = null;
			int album_id;
			Cursor currentCursor = null;
			try {
				currentCursor = getCursor(album);
				if (currentCursor == null) {
					return bitmap;
				}
				album_id = currentCursor.getInt(currentCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
				albumArt = getAlbumArt(album_id);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// The cursor is closed here on both the success path and the exception path, so
				// getCursor's caller-closes rule is kept.
				if (currentCursor != null) {
					currentCursor.close();
				}
			}
			if (albumArt != null) {
				bitmap = BitmapFactory.decodeFile(albumArt);
			}
		}
		return bitmap;
	}
}

/*
 * Entries are kept in insertion order in a LinkedHashMap, and every method synchronizes on the
 * cache, so threads can share one instance.
 */
package com.galsaza.action.downimage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import android.graphics.Bitmap;

/**
 * Bitmaps by url, oldest first.
 */
public class MemoryCache {
	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>();

	public synchronized Bitmap get(String id) {
		return cache.get(id);
	}

	public synchronized void put(String id, Bitmap bitmap) {
		// Removing first moves a re-put id to the newest end; a plain put on an existing key would
		// keep its old place.
		cache.remove(id);
		cache.put(id, bitmap);
	}

	public synchronized int size() {
		return cache.size();
	}

	/**
	 * Drops the count oldest entries.
	 */
	public synchronized void removeBefore(int count) {
		// Iterates over a copy of the keys so that removing from the map does not break the
		// iteration. A count above the size clears everything, and zero or a negative count
		// removes nothing.
		Iterator<String> it = new ArrayList<String>(cache.keySet()).iterator();
		for (int i = 0; i < count && it.hasNext(); i++) {
			cache.remove(it.next());
		}
	}

	public synchronized void clear() {
		cache.clear();
	}
}

package com.galsaza.action.downimage;

import java.io.File;

import android.content.Context;

/**
 * Image files kept in the app's cache directory, one per url (or local tag), named by its hash.
 */
public class FileCache {
	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "covers");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}

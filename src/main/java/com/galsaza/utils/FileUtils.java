package com.galsaza.utils;

import java.io.File;

import android.os.Environment;

import com.galsaza.app.WAApplication;

public class FileUtils {
	private static final String CACHE_DIR = "imagecache";

	/**
	 * Path of the external storage root.
	 */
	public static String getSDDirt() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Path of the app's image cache folder (inside the app's cache directory).
	 */
	public static String getCacheDir() {
		return new File(WAApplication.me.getCacheDir(), CACHE_DIR).getAbsolutePath();
	}

	/**
	 * Removes the image cache folder and everything in it.
	 */
	public static void deleteCacheDir() {
		deleteFile(new File(getCacheDir()));
	}

	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}

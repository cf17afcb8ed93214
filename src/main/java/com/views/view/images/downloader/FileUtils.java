package com.views.view.images.downloader;

import com.galsaza.app.WAApplication;

/**
 * Where downloaded images are kept on the phone.
 */
public class FileUtils {
	private static final String IMAGE_DIR = "images";

	/**
	 * A folder under the app's cache folder; the caller creates it when it is missing.
	 */
	public static String getCacheDir() {
		return WAApplication.me.getCacheDir().getPath() + "/" + IMAGE_DIR;
	}
}

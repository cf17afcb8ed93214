package com.galsaza.utils;

import java.io.File;
import java.io.IOException;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Makes a folder on shared storage; where the app may not make it itself, it is made through the
 * media store by adding and removing a placeholder image in it.
 */
public class MediaFile {
	private final ContentResolver contentResolver;
	private final File file;

	public MediaFile(ContentResolver contentResolver, File file) {
		this.contentResolver = contentResolver;
		this.file = file;
	}

	public boolean mkdir() throws IOException {
		if (file.isDirectory()) {
			return true;
		}
		if (file.exists()) {
			return false;
		}
		if (file.mkdirs()) {
			return true;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath() + "/temp.jpg");
		Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			throw new IOException("media store refused " + file.getAbsolutePath());
		}
		contentResolver.delete(uri, null, null);
		return file.isDirectory();
	}
}

/*
 * Receives a cover Bitmap; PlayCoverLoader forwards it to AlbumMetadataUpdater.
 */
package com.galsaza.action.downimage.cover;

import android.graphics.Bitmap;

public interface ICoverCallback {
	public void callback(Bitmap bm);
}

/*
 * Receives a resolved cover URL, optionally with the AlbumInfo it belongs to.
 */
package com.galsaza.action.downimage.cover;

import com.galsaza.model.AlbumInfo;

public interface ICoverUrlCallback {
	public void callback(String url);
	public void callback(String url, AlbumInfo albumInfo);
}

/*
 * Holds the AlbumInfo for one cover request; CoverImageLoader reads it directly or through
 * getAlbumInfo, and it may be null.
 */
package com.galsaza.action.downimage.cover;

import com.galsaza.model.AlbumInfo;

public class CoverInfoItem {
	AlbumInfo albumInfo = null;

	public CoverInfoItem() {
	}

	public CoverInfoItem(AlbumInfo albumInfo) {
		this.albumInfo = albumInfo;
	}

	public void setAlbumInfo(AlbumInfo albumInfo) {
		this.albumInfo = albumInfo;
	}

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}
}

package com.galsaza.model.download;

import com.galsaza.model.AlbumInfo;

/**
 * A song or group on the speaker's storage, with the file id the media manager gave it.
 */
public class DownloadAlbumInfo extends AlbumInfo {
	public int fileID = 0;
}

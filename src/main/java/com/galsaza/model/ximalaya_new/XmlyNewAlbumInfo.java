package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

/**
 * A playable track of the new API, with the creation date and play count shown in its row.
 */
public class XmlyNewAlbumInfo extends AlbumInfo {
	public String create_at = "";
	public int plays_count = 0;
}

package com.galsaza.model.localmusic;

import com.galsaza.model.AlbumInfo;

/**
 * A phone track or group from MediaStore: its file, the folder it lies in and, for groups, how
 * many songs it holds.
 */
public class LocalMusicAlbumInfo extends AlbumInfo {
	public int fileId = 0;
	public String filePath = "";
	public String firDir = "";
	public String folderName = "";
	public int songNum = 0;
}

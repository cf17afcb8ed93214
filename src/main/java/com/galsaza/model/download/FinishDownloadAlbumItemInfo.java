package com.galsaza.model.download;

/**
 * A finished album on the speaker's storage. album stays null when the reply has no name.
 */
public class FinishDownloadAlbumItemInfo extends BaseDownloadTaskItemInfo {
	public String album = null;
	public String picURL = "";
	public int totalNum = 0;
}

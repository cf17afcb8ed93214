package com.galsaza.model.download;

/**
 * A finished artist on the speaker's storage. artist stays null when the reply has no name.
 */
public class FinishDwonloadArtistItemInfo extends BaseDownloadTaskItemInfo {
	public String artist = null;
	public String picURL = "";
	public int totalNum = 0;
}

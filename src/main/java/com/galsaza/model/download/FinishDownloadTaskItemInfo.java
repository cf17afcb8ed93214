package com.galsaza.model.download;

/**
 * A finished song on the speaker's storage. path stays null when the reply has none; such
 * entries are skipped.
 */
public class FinishDownloadTaskItemInfo extends BaseDownloadTaskItemInfo {
	public int fileID = 0;
	public String album = "";
	public String albumURL = "";
	public String title = "";
	public String artist = "";
	public String path = null;
}

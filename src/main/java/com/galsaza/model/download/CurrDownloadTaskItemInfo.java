package com.galsaza.model.download;

/**
 * A download task the speaker is working on (one Task element).
 */
public class CurrDownloadTaskItemInfo extends BaseDownloadTaskItemInfo {
	public String playURL = "";
	public String taskID = "";
	public String fileName = "";
	public int force = 0;
	public int status = 0;
	public int code = 0;
	public int length = 0;
	public int content_length = 0;
	public String album = "";
	public String title = "";
	public String artist = "";
	public int duration = 0;
}

/*
 * Plain mutable holder for a media item's fields and free space, defaulting to empty strings, -1
 * id and TYPE_UNKOWN; getInstance returns a new object on each call.
 */
package com.galsaza.utils.download;

public class MediaManageNotifyStatus {
	public MediaManageIDEnum mmEnum = MediaManageIDEnum.TYPE_UNKOWN;
	public String album = "";
	public String artist = "";
	public int fileID = -1;
	public String path = "";
	public String albumURL = "";
	public String title = "";
	public long freeSpace = 0;
	
	public static MediaManageNotifyStatus getInstance(){
		return new MediaManageNotifyStatus();
	}
	
}

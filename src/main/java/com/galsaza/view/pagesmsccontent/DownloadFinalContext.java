/*
 * Holds shared constants for media browsing and downloads: string keys, numeric state and
 * task-queue codes, and a format for local browse requests.
 */
package com.galsaza.view.pagesmsccontent;

public class DownloadFinalContext {
	public static final String TotalMusic = "TotalMusic";
    public static final String Artist = "Artist";
    public static final String TotalArtist = "TotalArtist";
    public static final String Album = "Album";
    public static final String TotalAlbum = "TotalAlbum";
    public static final String AlbumInverted = "AlbumInverted";
    public static final String UnfinishedTasks = "UnfinishedTasks"; 
    public static final String FinishedTasks = "FinishedTasks"; 

    
    public static final String BrowseDirectChildern = "BrowseDirectChildern";
    public static final String BrowseMedia = "BrowseMedia";
    
    
	/**
	 * These state codes sit in the 700 range, apart from the task-queue codes below, so the two
	 * sets never share a value.
	 */
	public static final int STATE_CONNECT_ERROR = 700;
	public static final int STATE_NO_TFCARD = 701;
	public static final int STATE_SPARCE_CREATE_ERROR = 702;
	public static final int STATE_NO_SENSE = 703;
    public static final int STATE_DOWNLOAD_TIMEOUT = 704;
    public static final int STATE_DOWNLOAD_NOFREE = 706;

    public static final int TASK_QUEUE_ERROR = -1;
    public static final int TASK_QUEUE_READY = 0;
    public static final int TASK_QUEUE_RUN = 1;
    public static final int TASK_QUEUE_PAUSE = 2;
    public static final int TASK_QUEUE_DONE = 3;
    
    public static final String Search_URL = "local://"
			+ "{\"ObjectID\":\"%s\",\"BrowseFlag\":\"%s\",\"MediaType\":\"%s\",\"Filter\":\"%s\","
      						+ "\"PerPage\":\"%s\","  + "\"Page\":\"%s\",\"Sort\":\"%s\""
      						+ "}";

    public static final String USBDISK = "USBDISK";
    public static final String DOWNLOAD = "DOWNLOAD";

}

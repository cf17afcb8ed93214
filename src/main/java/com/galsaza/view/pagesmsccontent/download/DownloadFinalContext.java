/*
 * Collects the shared constants of the download feature: string keys naming task lists, music
 * totals, artist and album views and browse modes, integer connection-failure codes in the 700
 * range, and integer task-queue states.
 */
package com.galsaza.view.pagesmsccontent.download;

public class DownloadFinalContext 
{
	public static final String DOWNLOAD = "DOWNLOAD";
	
	public static final String UnfinishedTasks 	= "UnfinishedTasks";
	public static final String FinishedTasks 	= "FinishedTasks";
	public static final String TotalMusic 		= "TotalMusic";
	
	public static final String BrowseDirectChildern = "BrowseDirectChildern";
	public static final String BrowseMedia 			= "BrowseMedia";
	
	public static final String TotalArtist = "TotalArtist";
	public static final String TotalAlbum = "TotalAlbum";
	public static final String Artist = "Artist";
	public static final String Album = "Album";
	
	//下载任务连接状态
	public final static int STATE_CONNECT_ERROR 	= 700;//连接错误
	public final static int STATE_NO_TFCARD 		= 701;//无SD卡
	public final static int STATE_SPARCE_CREATE_ERROR = 702;//创建文件失败
	public final static int STATE_NO_SENSE 			= 703;//下载状态不明
	public final static int STATE_DOWNLOAD_TIMEOUT 	= 704;//超时
	
	public final static int STATE_DOWNLOAD_NOFREE 	= 706;//下载空间不足
	
	
	
	//下载队列状态
	public static final int TASK_QUEUE_ERROR 	= -1; //出错
	/**
	 * Queue states step upward from ready (0) through running and paused to done (3), and the
	 * error state sits below them at -1.
	 */
	public static final int TASK_QUEUE_READY 	= 0; //准备 
	public static final int TASK_QUEUE_RUN 		= 1;//运行
	public static final int TASK_QUEUE_PAUSE 	= 2;//暂停
	public static final int TASK_QUEUE_DONE 	= 3;//完成
	
}

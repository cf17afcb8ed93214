/*
 * Carries a play-all or pause-all status string that PlayingStatusController sends to its
 * observers.
 */
package com.galsaza.model.playstatus;

public class PlayingStatusItem
{
	public static  String TYPE_PLAYING_ALL = "switchedto playing all ";
	public static String TYPE_PAUSE_ALL = "switched to pause all";
	private String status;
	
	public PlayingStatusItem()
	{
	}
	
	public PlayingStatusItem(String status)
	{
		this.status = status;
	}
	public void setPlayingAll(){
		status = TYPE_PLAYING_ALL;
	}
	public void setPauseAll(){
		status = TYPE_PAUSE_ALL;
	}
	
	public boolean isPlayingAll(){
		// Compares by content, so a null status or a pause status gives false.
		return status != null && status.equals(TYPE_PLAYING_ALL);
	}
}

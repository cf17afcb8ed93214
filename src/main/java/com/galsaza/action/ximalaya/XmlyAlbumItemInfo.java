package com.galsaza.action.ximalaya;

/**
 * An album, or a track of an album (then play_url and creator are set). timer holds the update or
 * creation time as "yyyy-MM-dd-HH-mm-ss".
 */
public class XmlyAlbumItemInfo {
	public long id = 0;
	public String title = "";
	public String cover_url = "";
	public String timer = "";
	public long play_count = 0;
	public String play_url = "";
	public String creator = "";
}

package com.galsaza.model;

/**
 * A Douban radio track: the station it plays from, the song id and whether the user likes it.
 */
public class DoubanAlbumInfo extends AlbumInfo {
	public String StationID = "";
	public String SongID = "";
	public String Songlike = "";
}

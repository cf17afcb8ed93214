/*
 * Holds one track from a search result as strings that default to empty, on top of the fields
 * inherited from AlbumInfo. XmlySearchUtils reads it to build a playable AlbumInfo.
 */
package com.galsaza.model.ximalaya;

import com.galsaza.model.AlbumInfo;

public class XmlySearchTrackItem extends AlbumInfo
{
	public String id = "";
	public String cover_url_small = "";
	public String cover_url_middle = "";
	public String cover_url_large = "";

	public String play_url_32 = "";
	public String play_size_32 = "";

	public String play_url_64 = "";
	public String play_size_64 = "";
	/**
	 * Parsed by XmlySearchUtils as seconds, so "90.5" becomes 90500 ms.
	 */
	public String duration = "";
	public String category_id = "";
	public String category_title = "";
	public String album_id = "";
	public String album_title = "";

	public String nickname = "";
	public String uid = "";
	public String avatar_url = "";

	public String plays_count = "";
	public String favorites_count = "";
	public String comments_count = "";

	public String created_at = "";
	
	public int mCurrIndex=0;
}

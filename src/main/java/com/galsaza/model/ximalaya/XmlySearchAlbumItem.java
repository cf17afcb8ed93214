package com.galsaza.model.ximalaya;

/**
 * An album from the search API; values are kept as the text the server sent.
 */
public class XmlySearchAlbumItem
{
	public String avatar_url = "";
	public String category_id = "";
	public String category_title = "";
	public String cover_url_large = "";
	public String cover_url_middle = "";
	public String cover_url_small = "";
	public String id = "";
	public String intro = "";
	public boolean is_official = false;
	public String nickname = "";
	public String plays_count = "";
	public String title = "";
	public String tracks_count = "";
	public String uid = "";
	public String updated_at = "";
	public String last_uptrack_at = "";
	public String tags = "";
}

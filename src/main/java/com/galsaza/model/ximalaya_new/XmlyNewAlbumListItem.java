package com.galsaza.model.ximalaya_new;

/**
 * Paging fields of a list reply (albums, tracks, radios or announcers).
 */
public class XmlyNewAlbumListItem extends XmlyNewBaseItem {
	public int category_id = 0;
	public int total_page = 0;
	public int total_count = 0;
	public int current_page = 0;
	public String tag_name = "";
}

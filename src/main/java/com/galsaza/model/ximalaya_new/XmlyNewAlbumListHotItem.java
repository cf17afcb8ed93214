/*
 * Field-only holder for one album entry. Fields start at zero or empty values and carry no logic.
 */
package com.galsaza.model.ximalaya_new;

/**
 * An album of albums/list, albums/by_announcer or search/albums. Times are in milliseconds.
 */
public class XmlyNewAlbumListHotItem extends XmlyNewBaseItem {
	public int albumId = 0;
	public String kind = "";
	public int category_id = 0;
	public String album_title = "";
	public String album_tags = "";
	public String album_intro = "";
	public int play_count = 0;
	public int favorite_count = 0;
	public int include_track_count = 0;
	public int is_finished = 0;
	/**
	 * Uses long because millisecond times overflow int, e.g. 10^12 ms is far above int's maximum
	 * of about 2.1 × 10^9.
	 */
	public long updated_at = 0L;
	public long created_at = 0L;
	public String cover_url_small = "";
	public String cover_url_middle = "";
	public String cover_url_large = "";
}

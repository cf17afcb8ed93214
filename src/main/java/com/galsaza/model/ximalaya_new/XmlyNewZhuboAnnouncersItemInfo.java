/*
 * Field-only holder for one announcer. Counts start at 0, text at empty strings and is_verified at
 * false until something sets them.
 */
package com.galsaza.model.ximalaya_new;

/**
 * An announcer of announcers/list.
 */
public class XmlyNewZhuboAnnouncersItemInfo extends XmlyNewBaseItem {
	public int id = 0;
	public String kind = "";
	public int vcategory_id = 0;
	public String nickname = "";
	public String vdesc = "";
	public String vsignature = "";
	public String avatar_url = "";
	public String announcer_position = "";
	public int follower_count = 0;
	public int following_count = 0;
	public int released_album_count = 0;
	public int released_track_count = 0;
	public boolean is_verified = false;
}

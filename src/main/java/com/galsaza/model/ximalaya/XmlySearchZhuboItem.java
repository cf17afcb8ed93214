package com.galsaza.model.ximalaya;

/**
 * An anchor from the search API; values are kept as the text the server sent.
 */
public class XmlySearchZhuboItem
{
	public String uid = "";
	public String nickname = "";
	public String avatar_url_small = "";
	public String avatar_url_middle = "";
	public String avatar_url_large = "";
	public String person_describe = "";
	public String albums_count = "";
	public String ptitle = "";
	public String tracks_count = "";
	public String zhubo_category_id = "";
	public String zhubo_category_title = "";
}

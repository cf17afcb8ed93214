/*
 * Field-only holder. Unlike the category item, it has no numeric id, only tag_name and the cover
 * URLs.
 */
package com.galsaza.model.ximalaya_new;

/**
 * A tag of tags/list.
 */
public class XmlyNewTagListItem extends XmlyNewBaseItem {
	public String kind = "";
	public String tag_name = "";
	public String cover_url_small = "";
	public String cover_url_middle = "";
	public String cover_url_large = "";
}

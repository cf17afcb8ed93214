package com.galsaza.action.ximalaya;

/**
 * A category, tag or anchor row: anchors put their uid in id and nickname in title. Tags have no
 * id; bAll marks the "all" row of a category.
 */
public class XmlyItemInfo {
	public long id = 0;
	public String title = "";
	public String cover_url = "";
	public boolean bAll = false;
}

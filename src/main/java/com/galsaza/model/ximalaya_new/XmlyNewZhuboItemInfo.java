package com.galsaza.model.ximalaya_new;

/**
 * An announcer category of announcers/categories.
 */
public class XmlyNewZhuboItemInfo extends XmlyNewBaseItem {
	public int id = 0;
	public String kind = "";
	public String vcategory_name = "";
	public int order_num = 0;
}

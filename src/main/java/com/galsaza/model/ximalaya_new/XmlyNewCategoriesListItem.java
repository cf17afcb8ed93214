/*
 * Field-only holder with no behaviour. id and order_num start at 0 and the text fields at empty
 * strings until set.
 */
package com.galsaza.model.ximalaya_new;

/**
 * A category of categories/list.
 */
public class XmlyNewCategoriesListItem extends XmlyNewBaseItem {
	public int id = 0;
	public String kind = "";
	public String category_name = "";
	public String cover_url_small = "";
	public String cover_url_middle = "";
	public String cover_url_large = "";
	public int order_num = 0;
}

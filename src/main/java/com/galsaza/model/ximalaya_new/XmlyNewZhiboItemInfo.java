/*
 * Field-only holder. Unlike the album item, its update and creation times are kept as strings, not
 * numbers.
 */
package com.galsaza.model.ximalaya_new;

/**
 * A province of live/provinces.
 */
public class XmlyNewZhiboItemInfo extends XmlyNewBaseItem {
	public int id = 0;
	public String kind = "";
	public int province_code = 0;
	public String province_name = "";
	public String updated_at = "";
	public String created_at = "";
}

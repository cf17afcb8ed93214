package com.galsaza.action.doubanradio.model;

/**
 * Holds display settings: text, a background colour or image, and a numeric layout type.
 */
public class DoubanChannelStyle {

	public String display_text = "";
	public String bg_color = "";
	public int  layout_type = 0;
	public String  bg_image = "";
}

package com.galsaza.action.doubanradio.model;

/**
 * Holds a channel entry with a style, text, a count and an id; collected starts as "disabled".
 */
public class DoubanChlsItem {

	public  DoubanChannelStyle style = new  DoubanChannelStyle();
	public String intro="";
	public String name="";
	public int song_num=0;
	public String collected = "disabled";
	public String cover="";
	public int id = 0;
	
}

package com.galsaza.action.doubanradio.model;

/**
 * Holds a creator's url, name and numeric id, starting empty or zero.
 */
public class DoubanCreatorItem {

	 public String url = "";
	 public String name = "";
	 public int id = 0;
}

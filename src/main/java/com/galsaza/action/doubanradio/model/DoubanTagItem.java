package com.galsaza.action.doubanradio.model;

/**
 * Pairs a tag name with its count, starting empty and zero.
 */
public class DoubanTagItem {

	public int count = 0;
	public String name = "";
}

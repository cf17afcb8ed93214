package com.galsaza.action.doubanradio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one song's rating, authors, tags, attribute arrays, links, title and a string id; every
 * field starts non-null, so readers need no null checks on the defaults.
 */
public class DoubanSongItem {

	public DoubanRatingItem	rating = new DoubanRatingItem();
	public List<String> authorList = new ArrayList<String>();
	public String image = "";
	public List<DoubanTagItem> tagList = new ArrayList<DoubanTagItem>();
	public String mobile_link = "";
	public  DoubanAttrItem	attrList = new DoubanAttrItem();
	public String title = "";
	public String alt = "";
	public String id = "";
}

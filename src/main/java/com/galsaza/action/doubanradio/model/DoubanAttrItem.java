package com.galsaza.action.doubanradio.model;

/**
 * Groups string-array attributes such as publisher, singer, title and tracks; each one starts as
 * an empty array rather than null.
 */
public class DoubanAttrItem {

	 public String[] publisher=new String[0];
	 public String[] singer =new String[0];
	 public String[] discs=new String[0];
	 public String[] pubdate =new String[0];
	 public String[] title=new String[0];
	 public String[] media =new String[0];
	 public String[] tracks=new String[0];
	 public String[] version =new String[0];
}

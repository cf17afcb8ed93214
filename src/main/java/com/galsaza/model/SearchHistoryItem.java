/*
 * One remembered search: the key, a long date and a type string such as one of the three *_Search
 * constants.
 */
package com.galsaza.model;

public class SearchHistoryItem {
	public static final String XMLY_Search = "xmly_search";
	public static final String TTPOD_Search = "ttpod_search";
	public static final String IHeartRadio_Search = "iheartradio_search";
	
	public String searchKey = null;
	public long searchDate = 0;
	public String searchType = null;
}

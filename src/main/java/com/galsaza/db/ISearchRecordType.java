/*
 * String constants naming two kinds of search record.
 */
package com.galsaza.db;

public interface ISearchRecordType {
	public static final String SEARCH_XMLY = "search xmly";
	public static final String SEARCH_TTPOD = "search ttpod";
}

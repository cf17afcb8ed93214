/*
 * Holds one page of search results plus its paging counts, which stay zero until filled.
 */
package com.galsaza.model.ximalaya;

import java.util.ArrayList;
import java.util.List;

public class XmlySearchPageResults<T>
{
	public int page = 0;
	public int per_page = 0;
	public int total_count = 0;
	public int total_page = 0;
	
	public List<T> resultList = new ArrayList<T>();
	
	/**
	 * Reports the size of the list rather than its items, and leaves out total_page.
	 */
	@Override
	public String toString() {
		return "XmlySearchPageResults [page=" + page + ", per_page="
				+ per_page + ", total_count=" + total_count
				+ ", resultList.size=" + resultList.size() + "]";
	}

	
}

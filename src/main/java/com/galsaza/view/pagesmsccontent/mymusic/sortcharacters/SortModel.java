/*
 * Holds a name with its sortLatters key; both start null and change only through the setters.
 */
package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

public class SortModel {

	private String name;
	private String sortLatters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLatters() {
		return sortLatters;
	}

	public void setSortLatters(String sortLatters) {
		this.sortLatters = sortLatters;
	}
}

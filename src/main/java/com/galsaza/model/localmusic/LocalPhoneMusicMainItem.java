package com.galsaza.model.localmusic;

/**
 * One page request for the phone's music folders.
 */
public class LocalPhoneMusicMainItem {
	public int pageSize;
	public int currPage;

	public LocalPhoneMusicMainItem(boolean isPaged, int pageSize, int currPage) {
		this.pageSize = pageSize;
		this.currPage = currPage;
	}
}

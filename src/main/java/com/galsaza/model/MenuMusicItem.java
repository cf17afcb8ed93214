package com.galsaza.model;

/**
 * A row of the "my music" menu: title, icon and song count.
 */
public class MenuMusicItem {
	public String title;
	public int iconID;
	public int songNum = 0;

	public MenuMusicItem(String title, int iconID) {
		this.title = title;
		this.iconID = iconID;
	}

	public void setSongSize(int songNum) {
		this.songNum = songNum;
	}
}

package com.galsaza.model;

import java.io.Serializable;
import java.util.List;

/**
 * A tile of the "my music" bar. Only valid tiles are shown; capacity is its song count.
 */
public class MyMusicBarItem implements Serializable {
	public MyMusicBarType musicBarType;
	public String barName;
	public int barIconId;
	public int barCapacity = 0;
	public boolean valid = true;
	public List<AlbumInfo> albumInfos = null;

	public MyMusicBarItem(MyMusicBarType musicBarType, String barName, int barIconId) {
		this.musicBarType = musicBarType;
		this.barName = barName;
		this.barIconId = barIconId;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setBarCapacity(int barCapacity) {
		this.barCapacity = barCapacity;
	}

	public void setAlbumInfos(List<AlbumInfo> albumInfos) {
		this.albumInfos = albumInfos;
	}
}

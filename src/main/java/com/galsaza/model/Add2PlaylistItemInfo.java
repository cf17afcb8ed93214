/*
 * Serializable holder that ties a folder name and a song number to one AlbumInfo; folderName
 * starts empty, songNum at 0 and albumInfo null until the setters are called.
 */
package com.galsaza.model;

import java.io.Serializable;

public class Add2PlaylistItemInfo implements Serializable {
	
	
	private String folderName = "";
	private int songNum = 0;
	private AlbumInfo albumInfo = null;
	
	public Add2PlaylistItemInfo() {
	}
	

	public void setFolderName(String name) {
		this.folderName = name;
	}
	
	public String getFolderName() {
		return folderName;
	}
	
	public void setSongNum(int num) {
		this.songNum = num;
	}
	
	public int getSongNum() {
		return songNum;
	}


	public void setAlbumInfo(AlbumInfo albumInfo) {
		this.albumInfo = albumInfo;
	}


	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}
	
	
}

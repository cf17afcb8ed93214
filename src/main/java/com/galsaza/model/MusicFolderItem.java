/*
 * Pairs a folder name with its song count, both fixed by the constructor. It also carries an
 * optional AlbumInfo, which stays null until setAlbumInfo is called.
 */
package com.galsaza.model;

public class MusicFolderItem {


	public String songFolder;
	public int songNumbers;

	public MusicFolderItem(String songFolder, int songNumbers) {

		this.songFolder = songFolder;
		this.songNumbers = songNumbers;

	}

	private AlbumInfo albumInfo = null;

	public void setAlbumInfo(AlbumInfo info) {
		albumInfo = info;
	}

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}
}

/*
 * Builds AlbumInfo objects, either empty or filled by copying fields from a TTSong.
 */
package com.galsaza.utils;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.TTSong;

public class AlbumInfoTransfer {

	/**
	 * 
	 * 创建一个AlbumInfo
	 * 
	 */
	public static AlbumInfo transAlbumInfo() {
		return new AlbumInfo();
	}

	/**
	 * 
	 * 由TTSong创建AlbumInfo
	 * 
	 */
	public static AlbumInfo transAlbumInfo(TTSong song) {

		AlbumInfo obj = new AlbumInfo();

		obj.album = song.Album_Name;
		obj.playUri = song.URL;
		obj.title = song.song_name;
		obj.creator = song.Singer_Name;
		// The singer name fills both creator and artist.
		obj.artist = song.Singer_Name;
		// The album art URI is set to an empty string, not taken from the song.
		obj.albumArtURI = "";

		try {
			obj.duration = song.duration;
		} catch (Exception e) {
			obj.duration = 0L;
		}
		return obj;
	}

}

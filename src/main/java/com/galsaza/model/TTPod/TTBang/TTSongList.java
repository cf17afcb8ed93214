/*
 * Serializable singer and song name pair, both defaulting to empty strings.
 */
package com.galsaza.model.TTPod.TTBang;

import java.io.Serializable;

public class TTSongList implements Serializable {
	public String singerName = "";
	public String songName 	= "";
	
	public TTSongList() {
	}
}

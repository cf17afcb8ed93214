/*
 * Serializable singer summary holding id, name and picture URL, which default to 0 and empty.
 */
package com.galsaza.model.TTPod.TTSinger;

import java.io.Serializable;

public class TTSongSingerItem implements Serializable {
	public long 	singer_id 			= 0;
	public String 	singer_name 		= "";
	public String 	pic_url 			= "";
}

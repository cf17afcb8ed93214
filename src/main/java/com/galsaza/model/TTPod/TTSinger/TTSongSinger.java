/*
 * Serializable singer entry with the same id, type, style, title, picture, details, time and count
 * fields as TTSongBang, but without a song list.
 */
package com.galsaza.model.TTPod.TTSinger;

import java.io.Serializable;

public class TTSongSinger implements Serializable {
	public long		id				= 0;
	public long		type			= 0;
	public long		style			= 0;
	public String	title			= "";
	public String	pic_url			= "";
	public String	big_pic_url		= "";
	public String	details			= "";
	public String	time			= "";
	public long		count			= 0;	
}

/*
 * Serializable chart entry holding id, type, style, title, two picture URLs, details, time text
 * and count, together with its list of songs.
 */
package com.galsaza.model.TTPod.TTBang;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TTSongBang implements Serializable {
	public long		id				= 0;
	public long		type			= 0;
	public long		style			= 0;
	public String	title			= "";
	public String	pic_url			= "";
	public String	big_pic_url		= "";
	public String	details			= "";
	public String	time			= "";
	public long		count			= 0;		
	/**
	 * Starts as an empty list, so entries can be appended without a null check.
	 */
	public List<TTSongList> Song_List = new ArrayList<TTSongList>();
		
}

/*
 * Serializable song-list category: id, name, description, quantity, several image URLs, details
 * and parent name. Numbers default to 0 and strings to empty.
 */
package com.galsaza.model.TTPod.TTClassify;

import java.io.Serializable;

public class TTSongClassifyItem  implements Serializable {
	public long 	songlist_id 		= 0;
	public String 	songlist_name 		= "";
	public String 	desc 				= "";
	public long 	quantity 			= 0;
	public String 	imgurl 				= "";
	public String 	details 			= "";
	public String 	parentname 			= "";
	public String 	large_pic_url 		= "";
	public String 	small_pic_url 		= "";
	public String 	pic_url_240_200 	= "";
}

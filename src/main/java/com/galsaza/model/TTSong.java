/*
 * Serializable song carrying ids, names and a pick count, plus per-quality TTSongDetail entries in
 * URL_List from which TTSongSearchData.getItemsByType fills URL and duration.
 */
package com.galsaza.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TTSong  implements Serializable {
	public long 	ID 					= 0; 
	public String 	Singer_Name 		= ""; 
	public String 	Album_Name 			= ""; 
	public long 	Singer_ID 			= 0; 
	/**
	 * Boxed Integer, starting at 0.
	 */
	public Integer 	Pick_Count 			= 0;      
	public String 	URL 				= "";
	public long		duration 			= 0;
	public List<TTSongDetail> URL_List 	= new ArrayList<TTSongDetail>(); 
	
	public long 	song_id 			= 0; 
	public String 	song_name 			= ""; 
	public long 	Album_ID 			= 0;
}

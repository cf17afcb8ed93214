package com.galsaza.action.doubanradio.model;

/**
 * Holds one channel: text fields, a song count, a creator object and a hot_songs array, all
 * starting non-null.
 */
public class DoubanChannelItem {

	 public String song_to_start = "";
	 public String intro = "";
	 public String name = "";
	 public int song_num =0;
     public DoubanCreatorItem  creator  = new  DoubanCreatorItem();
	 public String collected = "false";
	 public String banner = "";
	 public String cover = "";
	 public int id = 0;
	 public  String[]  hot_songs = new String[0];

	 /**
	  * Any value other than the exact lowercase text "false", such as "true" or "False", counts as
	  * collected.
	  */
	 public boolean	isCollected()
	 {
	 	return !collected.equals("false");
	 }
}

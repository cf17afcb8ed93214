/*
 * Formats times and durations from search results and turns a track into a playable AlbumInfo.
 * Time strings are cut to their first ten characters. Duration strings in seconds become
 * milliseconds, which getXmlyDuration then renders as minutes and seconds.
 */
package com.galsaza.model.ximalaya;

import com.galsaza.model.AlbumInfo;

public class XmlySearchUtils
{
	/**
	 * Null gives an empty string, and a string of ten characters or fewer comes back unchanged.
	 */
	private static String getUpdateOrCreatedTime(String time){
		if (time != null)
		{
			if (time.length() > 10)
			{
				time = time.substring(0, 10);
			}
		}
		else
		{
			time = "";
		}
		
		return time;
	}
	
	public static String getUpdatedTime(String updated_at)
	{		
		return getUpdateOrCreatedTime(updated_at);
	}

	public static String getCreatedTime(String createdAt)
	{		
		return getUpdateOrCreatedTime(createdAt);
	}

	public static String getXmlyDuration(String duration)
	{
		int duration_millis = getXmlyDurationMillis(duration);
		// Example: "125" gives 125000 ms, 125 s, then 2 min and 5 s, rendered as "02:05". Minutes
		// are never wrapped into hours, so 3600 s shows as "60:00".
		int duration_seconds = duration_millis/ 1000;
		int duration_mins = duration_seconds/ 60;
		int duration_remainder_secs = duration_seconds- duration_mins*60;
		
		String durationText = (duration_mins<10? ("0"+duration_mins) : (""+duration_mins))+":";
		durationText += (duration_remainder_secs<10? ("0"+duration_remainder_secs) : (""+duration_remainder_secs) );
		
		return durationText;
	}
	public static int getXmlyDurationMillis(String duration){
		int duration_millis = 0;
		try{
			// Any parse failure, including null or non-numeric text, leaves the result at 0.
			Float duration_float = Float.parseFloat(duration);			
			duration_millis = (int)(duration_float.floatValue() * 1000.0f);
		}catch(Exception e){
		}
		return duration_millis;
	}
	
	/**
	 * 
	 * 外部接口，主要用于转换成可以播放的对象
	 */
	public static AlbumInfo convert2AlbumInfo(XmlySearchTrackItem trackItem){
		// The result is a XmlySearchTrackItem typed as AlbumInfo, and only the AlbumInfo fields
		// set below are filled. Creator repeats the nickname, and the 64 stream is the one used.
		AlbumInfo ai = new XmlySearchTrackItem();
		
		ai.album = trackItem.album_title;
		ai.albumArtURI = trackItem.cover_url_large;
		ai.artist = trackItem.nickname;
		ai.creator = ai.artist;
		ai.title = trackItem.title;
		ai.playUri = trackItem.play_url_64;
		ai.sourceType = "Ximalaya";
		ai.duration = XmlySearchUtils.getXmlyDurationMillis(trackItem.duration);
		
		return ai;
	}

}

/*
 * Holds one program entry from an album's program list as typed fields with zero or empty
 * defaults, and converts it into a playable AlbumInfo. The conversion takes the 64 stream URL, the
 * large cover and the track title. It gets the duration through XmlyNewHttpRequestAction.
 */
package com.galsaza.model.ximalaya_new;

import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.model.AlbumInfo;

/**
 * 
 * <p>Description: 专辑下所有节目列表子项</p>
 * 
 */
public class XmlyNewAlbumListDetailItem extends XmlyNewBaseItem{

	public int id = 0;
	public String kind = "";
	public int category_id = 0;
	public String track_title = "";
	public String track_tags = "";
	public String track_intro = "";
	public String cover_url_small = "";
	public String cover_url_middle = "";
	public String cover_url_large = "";
	/**
	 * Stored as a whole number. convert2AlbumInfo passes it on as text for the millisecond
	 * conversion.
	 */
	public int duration = 0;
	public int play_count = 0;
	public int favorite_count = 0;
	public int comment_count = 0;
	public int download_count = 0;
	public String play_url_32 = "";
	public int play_size_32 = 0;
	public String play_url_64 = "";
	public int play_size_64 = 0;
	public String play_url_64_m4a = "";
	public int play_size_64_m4a = 0;
	public String play_url_24_m4a = "";
	public int play_size_24_m4a = 0;
	public String download_url = "";
	public int download_size = 0;
	public int source = 0;
	public long updated_at = 0L;
	public long created_at = 0L;
	public int order_num = 0;
	public int announcer_id = 0;
	public String announcer_kind = "";
	public String announcer_nickname = "";
	public String announcer_avatar_url = "";
	public boolean announcer_is_verified = false;
	
	/**
	 * 
	 * 外部接口，主要用于转换成可以播放的对象
	 */
	public static AlbumInfo convert2AlbumInfo(XmlyNewAlbumListDetailItem trackItem){
		// The instance is a XmlyNewAlbumInfo typed as AlbumInfo. Album, artist and creator all
		// take the announcer nickname.
		AlbumInfo ai = new XmlyNewAlbumInfo();
		
		ai.album = trackItem.announcer_nickname;
		ai.albumArtURI = trackItem.cover_url_large;
		ai.artist = trackItem.announcer_nickname;
		ai.creator = ai.artist;
		ai.title = trackItem.track_title;
		ai.playUri = trackItem.play_url_64;
		ai.sourceType = "Ximalaya";
		// Concatenating with an empty string turns the int into the text form that
		// getXmlyNewDurationMillis takes.
		ai.duration = XmlyNewHttpRequestAction.getXmlyNewDurationMillis("" + trackItem.duration);
		
		return ai;
	}
	
}

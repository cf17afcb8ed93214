/*
 * Holds one live radio station entry with typed fields that default to zero or empty, and maps it
 * to an AlbumInfo for playback. The program name fills album, creator and artist, and the radio
 * name becomes the title. The station id is stored as song_id.
 */
package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

public class XmlyNewZhiboStationItemInfo extends XmlyNewBaseItem
{
	public int id = 0;
	public String kind = "";
	public String program_name = "";
	public String radio_name = "";
	public String radio_desc = "";
	public int schedule_id = 0;
	public int support_bitrates_24 = 0;
	public int support_bitrates_64 = 0;
	public String rate24_aac_url = "";
	public String rate64_aac_url = "";
	public String rate24_ts_url = "";
	public String rate64_ts_url = "";
	public int radio_play_count = 0;
	public String cover_url_small = "";
	public String cover_url_large = "";
	public long updated_at = 0L;
	public long created_at = 0L;
	
	
	/**
	 * Only the AAC URLs are considered here; the ts URLs are not read.
	 */
	public static AlbumInfo covert2AlbumInfo(XmlyNewZhiboStationItemInfo item)
	{
		AlbumInfo albumInfo = new AlbumInfo();
		albumInfo.album = item.program_name;
		albumInfo.title = item.radio_name;
		// album_id is always 0 for stations, whatever the item holds.
		albumInfo.album_id = 0L;
		albumInfo.creator = item.program_name;
		albumInfo.artist = item.program_name;
		albumInfo.sourceType = "Ximalaya";
		albumInfo.albumArtURI = item.cover_url_large;

		// Prefers the 64 stream over the 24 one. The 24 fallback is used when rate64_aac_url
		// is null or empty; if both are null, playUri
		// keeps its AlbumInfo default.
		if (item.rate64_aac_url != null && item.rate64_aac_url.length() > 0)
		{
			albumInfo.playUri = item.rate64_aac_url;
		}
		else if (item.rate24_aac_url != null)
		{
			albumInfo.playUri = item.rate24_aac_url;
		}


		albumInfo.song_id = item.id;


		return albumInfo;
	}
}

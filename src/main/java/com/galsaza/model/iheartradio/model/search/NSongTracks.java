/*
 * Holds track search fields on top of NLiveRadioGenreDetailItem, with ids and counts starting at 0
 * and text at "", and maps one track into an AlbumInfo carrying its play URL, scaled duration and
 * artist and album ids.
 */
package com.galsaza.model.iheartradio.model.search;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

public class NSongTracks extends NLiveRadioGenreDetailItem {
	public long artistId = 0;
	public long albumId = 0;
	public long trackId = 0;
	public String copyright = "";
	public long trackDuration = 0;
	public long volumeNumber = 0;
	public long trackNumber = 0;
	public String version = "";
	public String streamReady = "";
	public String albumCalculatedType = "";
	public String albumNrOfVolumes = "";
	public long popularity = 0;
	public String searchScore = "";
	public String previewPath = "";
	public String lastUpdated = "";
	public long sortOrder = 0;
	public long rank = 0;
	public String score = "";
    public String externalTrackId = "";
	public String playUrl = "";
	
    /**
     * Builds a fresh AlbumInfo on each call; trackDuration is multiplied by 1000, so 215 becomes
     * 215000, artistId goes to Singer_ID, and song_id, pick_count and bitrate are forced to 0.
     */
    public static AlbumInfo convert(NSongTracks item) {
    	AlbumInfo ai = new AlbumInfo();
    	ai.albumArtURI = item.logo;
    	ai.title = item.name;
    	ai.album = item.album;
    	ai.artist = item.artist;
    	ai.creator = item.artist;    	
    	ai.playUri = item.playUrl;
    	ai.duration = item.trackDuration*1000;
    	ai.sourceType = item.sourceType;
    	ai.song_id = 0;
    	ai.Singer_ID = item.artistId;
    	ai.album = item.album;
    	ai.album_id = item.albumId;
    	ai.pick_count = 0;
    	ai.bitrate = 0;
    	return ai;
    }	
}

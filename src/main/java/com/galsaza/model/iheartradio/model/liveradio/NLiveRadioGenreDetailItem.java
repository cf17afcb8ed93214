/*
 * Detail record for one station: id, text, logo, artist, album, source type and a map of stream
 * URLs keyed by stream kind. convert maps it to an AlbumInfo, copying artist, album and
 * sourceType, which start as iHeartRadio but can be changed by callers or subclasses.
 */
package com.galsaza.model.iheartradio.model.liveradio;

import com.galsaza.model.AlbumInfo;

import java.util.HashMap;
import java.util.Map;

public class NLiveRadioGenreDetailItem
{
	public String id;
	
	public String name;
	
	public String description;
	
	public String logo;
	
	public String artist;
	
	public String album;
	
	public String sourceType;
	
	public Map<String, String> streams;

	public NLiveRadioGenreDetailItem()
	{
		id = "";
		name = "";
		description = "";
		logo = "";
		artist = "iHeartRadio";
		album = "iHeartRadio";
		sourceType = "iHeartRadio";
		
		streams = new HashMap<String, String>();
	}

    public static AlbumInfo convert(NLiveRadioGenreDetailItem item) {
        AlbumInfo infoTmp = new AlbumInfo();

        infoTmp.albumArtURI = item.logo;
        infoTmp.title = item.name;
        infoTmp.album = item.album;
        infoTmp.artist = item.artist;
        infoTmp.creator = item.artist;

        String playUrl = "";
        Map<String, String> mapTmp = item.streams;
        String shoutcast = mapTmp.get("shoutcast_stream");
        // An empty shoutcast_stream counts as absent, so {shoutcast_stream:"", pls_stream:"b.pls"}
        // plays "b.pls".
        if (shoutcast == null || shoutcast.length() == 0) {
            playUrl = mapTmp.get("pls_stream");
        } else {
            playUrl = shoutcast;
        }

        // Without a usable key the result is "", never null.
        if (playUrl == null)
            playUrl = "";

        infoTmp.playUri = playUrl;
        infoTmp.sourceType = item.sourceType;

        return infoTmp;
    }
}

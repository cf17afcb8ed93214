/*
 * Extends a live-radio detail item with label, subLabel, type, subType and artistId, and converts
 * it to an AlbumInfo titled by label instead of name. Its convert takes this subclass, so it
 * overloads the inherited convert: a call whose argument is typed as the parent class binds to the
 * parent's version and gets name as the title.
 */
package com.galsaza.model.iheartradio.model.mystation;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

import java.util.Map;

public class NMyStationGenreDetailItem extends NLiveRadioGenreDetailItem
{
	public String label;
	
	public String subLabel;
	
	public String subType;
	
	public String type;
	
	public String artistId;

	public NMyStationGenreDetailItem() {
        this.label = "";
        this.subLabel = "";
        this.subType = "";
        this.type = "";
        this.artistId = "";
    }

    public static AlbumInfo convert(NMyStationGenreDetailItem item) {
        AlbumInfo infoTmp = new AlbumInfo();

        infoTmp.albumArtURI = item.logo;
        infoTmp.title = item.label;
        infoTmp.album = item.album;
        infoTmp.artist = item.artist;
        infoTmp.creator = item.artist;

        String playUrl = "";
        Map<String, String> mapTmp = item.streams;
        String shoutcast = mapTmp.get("shoutcast_stream");
        if (shoutcast == null || shoutcast.length() == 0) {
            // Same choice as the parent: a non-empty shoutcast_stream, else pls_stream, else an
            // empty string.
            playUrl = mapTmp.get("pls_stream");
        } else {
            playUrl = shoutcast;
        }

        if (playUrl == null)
            playUrl = "";

        infoTmp.playUri = playUrl;
        infoTmp.sourceType = item.sourceType;

        return infoTmp;
    }
}

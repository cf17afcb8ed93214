/*
 * Extends a live-radio detail item with label, subLabel, type and subType, and converts it to an
 * AlbumInfo titled by label instead of name. Because convert is static with the same parameter as
 * the parent's, it hides rather than overrides it: the class named at the call decides which
 * version runs.
 */
package com.galsaza.model.iheartradio.model.foryou;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

import java.util.Map;

public class NForYouGenreDetailItem extends NLiveRadioGenreDetailItem
{
	public String label;
	
	public String subLabel;
	
	public String subType;
	
	public String type;

	public NForYouGenreDetailItem() {
        this.label = "";
        this.subLabel = "";
        this.subType = "";
        this.type = "";
    }

    public static AlbumInfo convert(NLiveRadioGenreDetailItem item) {
        AlbumInfo infoTmp = new AlbumInfo();

        infoTmp.albumArtURI = item.logo;
        // The cast throws ClassCastException if item is not an NForYouGenreDetailItem.
        infoTmp.title = ((NForYouGenreDetailItem)item).label;
        infoTmp.album = item.album;
        infoTmp.artist = item.artist;
        infoTmp.creator = item.artist;
        String playUrl = "";
        Map<String, String> mapTmp = item.streams;
        String shoutcast = mapTmp.get("shoutcast_stream");
        if (shoutcast == null || shoutcast.length() == 0) {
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

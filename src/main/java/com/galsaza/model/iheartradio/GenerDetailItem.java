/*
 * Holds one station's id, name, description, logo and a map of stream URLs, and converts it to an
 * AlbumInfo for playback. convert always sets album, artist, creator and sourceType to the fixed
 * text iHeartRadio rather than reading them from the item.
 */
package com.galsaza.model.iheartradio;

import com.galsaza.model.AlbumInfo;

import java.util.HashMap;
import java.util.Map;

public class GenerDetailItem
{
    public String id;

    public String name;

    public String description;

    public String logo;

    public Map<String, String> streams;

    public GenerDetailItem() {
        id = "";
        name = "";
        description = "";
        logo = "";

        streams = new HashMap<String, String>();
    }

    public static AlbumInfo convert(GenerDetailItem generDetailItem) {
        AlbumInfo infoTmp = new AlbumInfo();

        infoTmp.albumArtURI = generDetailItem.logo;
        infoTmp.title = generDetailItem.name;
        infoTmp.album = "iHeartRadio";
        infoTmp.artist = "iHeartRadio";
        infoTmp.creator = "iHeartRadio";
        String playUrl = "";
        Map<String, String> mapTmp = generDetailItem.streams;
        // A non-empty shoutcast_stream wins; otherwise pls_stream is used, so
        // {shoutcast_stream:"", pls_stream:"a.pls"} gives "a.pls".
        String shoutcast = mapTmp.get("shoutcast_stream");
        if (shoutcast == null || shoutcast.length() == 0) {
            playUrl = mapTmp.get("pls_stream");
        } else {
            playUrl = shoutcast;
        }

        // With neither key present the lookup yields null, which becomes "", so playUri is never
        // null.
        if (playUrl == null)
            playUrl = "";

        infoTmp.playUri = playUrl;
        infoTmp.sourceType = "iHeartRadio";

        return infoTmp;
    }
}

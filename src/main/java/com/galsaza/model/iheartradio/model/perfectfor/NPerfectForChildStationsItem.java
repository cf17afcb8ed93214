/*
 * Extends a live-radio detail item with link and kind strings and the constants FEATURED and LIVE,
 * and converts it to an AlbumInfo for playback.
 */
package com.galsaza.model.iheartradio.model.perfectfor;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

public class NPerfectForChildStationsItem extends NLiveRadioGenreDetailItem {
    public final static String FEATURED = "featured";

    public final static String LIVE = "live";

    public String link;

    public String kind;

    public NPerfectForChildStationsItem() {
        this.link = "";
        this.kind = "";
    }

    public static AlbumInfo convert(NPerfectForChildStationsItem item) {
        AlbumInfo infoTmp = new AlbumInfo();

        // Art, title, album, artist and sourceType come from inherited fields, with the artist
        // also filling creator.
        infoTmp.albumArtURI = item.logo;
        infoTmp.title = item.name;
        infoTmp.album = item.album;
        infoTmp.artist = item.artist;
        infoTmp.creator = item.artist;

        // Plays link directly and ignores the inherited streams map; an empty link gives an empty
        // playUri.
        infoTmp.playUri = item.link;
        infoTmp.sourceType = item.sourceType;

        return infoTmp;
    }
}

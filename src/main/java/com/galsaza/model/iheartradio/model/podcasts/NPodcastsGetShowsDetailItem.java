/*
 * Represents one podcast episode as a serializable live-radio item with ids, titles, a numeric
 * duration, dates, hosts and an external URL, and converts itself to an AlbumInfo.
 */
package com.galsaza.model.iheartradio.model.podcasts;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

import java.io.Serializable;

/**
 * The parent is not Serializable, so Java serialization writes only the fields declared here; on
 * reading back, the parent's no-argument constructor runs and inherited fields such as sourceType
 * return to iHeartRadio.
 */
public class NPodcastsGetShowsDetailItem extends NLiveRadioGenreDetailItem implements Serializable
{
	public String episodeId;
	
	public String showId;
	
	public String showName;
	
	public String title;
	
	public String subTitle;
	
	public long duration;
	
	public boolean isExplicit;
	
	public String description;
	
	public String image;
	
	public String externalUrl;
	
	public String originalAirDate;
	
	public String startDate;
	
	public String endDate;
	
	public String expirationDate;
	
	public String hosts;
	
	public String showSlug;
	
	public NPodcastsGetShowsDetailItem()
	{
		episodeId = "";
		showId = "";
		showName = "";
		title = "";
		subTitle = "";
		duration = 0L;
		isExplicit = false;
		description = "";
		image = "";
		externalUrl = "";
		originalAirDate = "";
		startDate = "";
		endDate = "";
		expirationDate = "";
		hosts = "";
		showSlug = "";
	}

    public static AlbumInfo convert2Album(NPodcastsGetShowsDetailItem item){
        AlbumInfo info = new AlbumInfo();

        // Uses image rather than the inherited logo as art; showName fills album, artist and
        // creator; externalUrl becomes playUri unchanged.
        info.albumArtURI = item.image;
        info.title = item.title;
        info.album = item.showName;
        info.artist = item.showName;
        info.creator = item.showName;
        info.playUri = item.externalUrl;
        info.sourceType = item.sourceType;
        return info;
    }


}

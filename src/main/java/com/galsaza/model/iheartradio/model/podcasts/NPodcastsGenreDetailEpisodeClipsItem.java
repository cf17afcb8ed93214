/*
 * Serializable record of one podcast episode: show ids and name, titles, description, image,
 * external URL, airing and expiry dates, hosts and slug. Every field is a String except
 * isExplicit, so duration is text here, unlike the long duration in NPodcastsGetShowsDetailItem.
 * All strings start empty and isExplicit starts false.
 */
package com.galsaza.model.iheartradio.model.podcasts;

import java.io.Serializable;

public class NPodcastsGenreDetailEpisodeClipsItem implements Serializable
{
	public String episodeId;
	
	public String showId;
	
	public String showName;
	
	public String title;
	
	public String subTitle;
	
	public String duration;
	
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
	
	public NPodcastsGenreDetailEpisodeClipsItem()
	{
		episodeId = "";
		showId = "";
		showName = "";
		title = "";
		subTitle = "";
		duration = "";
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
}

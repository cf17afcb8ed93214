/*
 * Podcast genre entry that adds description and shows, both strings that start empty.
 */
package com.galsaza.model.iheartradio.model.podcasts;

import com.galsaza.model.iheartradio.NBaseGenreItem;

public class NPodcastsGenreItem extends NBaseGenreItem
{
	public String description;
	
	public String shows;
	
	public NPodcastsGenreItem()
	{
		description = "";
		shows = "";
	}
}

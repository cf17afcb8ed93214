/*
 * Plain data holder that extends NLiveRadioGenreDetailItem with text fields; each starts as an
 * empty string, so a field never assigned reads as "" rather than null.
 */
package com.galsaza.model.iheartradio.model.search;

import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

public class NPodcasts extends NLiveRadioGenreDetailItem {
	public String subtitle = "";
	public String slug = "";
	public String email = "";
	public String phone = "";
	public String globalRank = "";
	public String associationWeight = "";
	public String broadcaster = "";
	public String score = "";
	public String socialMediaInfo = "";
	
	public String allepisodes = "";
	public String fullepisodes = "";
	public String episodeclips = "";
	public String categories = "";
}

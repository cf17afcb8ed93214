/*
 * Plain data holder that extends NLiveRadioGenreDetailItem with artist search fields; artistId and
 * rank start at 0 and every text field declared here starts as an empty string, not null.
 */
package com.galsaza.model.iheartradio.model.search;

import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

public class NSearchArtists extends NLiveRadioGenreDetailItem {
	public long artistId = 0;
    public String info = "";
    public String link = "";
	public String artistBio = "";
	public String variety = "";
	public String score = "";
	public long rank = 0;
	public String trackBundles = "";
	public String tracks = "";
	public String roviImages = "";
	public String totalTracks = "";
	public String totalBundles = "";
	public String formats = "";
	public String format = "";
}

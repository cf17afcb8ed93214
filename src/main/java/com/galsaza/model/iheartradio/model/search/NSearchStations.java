/*
 * Holds station search fields on top of NLiveRadioGenreDetailItem, all starting as empty strings,
 * and maps one item into the AlbumInfo shape.
 */
package com.galsaza.model.iheartradio.model.search;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

public class NSearchStations extends NLiveRadioGenreDetailItem {
	public String frequency = "";
	public String band = "";
	public String callLetters = "";
	public String city = "";
	public String state = "";	
	public String shareLink = "";
	public String dartUrl = "";
	public String score = "";
	public String rank = "";
	
	/**
	 * Copies only inherited display fields into a new AlbumInfo; artist fills both artist and
	 * creator, and playUri is left empty because the item supplies no play address.
	 */
	public static AlbumInfo convert(NSearchStations item) {
    	AlbumInfo ai = new AlbumInfo();
    	ai.albumArtURI = item.logo;
    	ai.title = item.name;
    	ai.album = item.album;
    	ai.artist = item.artist;
    	ai.creator = item.artist;
    	ai.playUri = "";
    	ai.sourceType = item.sourceType;
    	return ai;
    }	
}

/*
 * Adds type and subType strings, both empty, to a live-radio detail item whose own defaults are
 * set first.
 */
package com.galsaza.model.iheartradio.model.customradio;

import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

public class NCustomRadioGenreDetailItem extends NLiveRadioGenreDetailItem
{
	public String subType;
	
	public String type;
	
	public NCustomRadioGenreDetailItem()
	{
		subType = "";
		type = "";
	}
}

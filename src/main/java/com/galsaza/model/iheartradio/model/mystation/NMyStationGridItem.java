/*
 * Grid entry that adds type and artistId, both empty, plus the constants LR, CR and DL, which
 * nothing here assigns to type.
 */
package com.galsaza.model.iheartradio.model.mystation;

import com.galsaza.model.iheartradio.NBaseGenreItem;

public class NMyStationGridItem extends NBaseGenreItem
{
	public final static String LR = "LR";
	
	public final static String CR = "CR";
	
	public final static String DL = "DL";
	
	public String type;
	
	public String artistId;
	
	public NMyStationGridItem()
	{
		type = "";
		artistId = "";
	}
}

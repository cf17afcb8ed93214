/*
 * Genre entry with a group name and an initially empty list of station details, which can hold any
 * NLiveRadioGenreDetailItem subtype, such as NPerfectForChildStationsItem.
 */
package com.galsaza.model.iheartradio.model.perfectfor;

import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

import java.util.ArrayList;
import java.util.List;

public class NPerfectForGroupItem extends NBaseGenreItem
{
	public String groupName;

	public List<NLiveRadioGenreDetailItem> mChildDetails;

	public NPerfectForGroupItem()
	{
		groupName = "";
		mChildDetails = new ArrayList<NLiveRadioGenreDetailItem>();
	}
}

/*
 * Holds a uid together with the tracks gathered for it, grown batch by batch through
 * addTrackItems. Serializing it also serializes the track list and its items.
 */
package com.galsaza.model.ximalaya;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XmlySearchZhuboItemTracks implements Serializable
{
	// 主播id
	public String uid="";

	// 主播下的歌曲列表信息
	List<XmlySearchTrackItem> trackItems;

	public void setTrackItems(List<XmlySearchTrackItem> trackItems)
	{
		this.trackItems = trackItems;
	}

	public List<XmlySearchTrackItem> getTrackItems()
	{
		return trackItems;
	}

	public void addTrackItems(Collection<XmlySearchTrackItem> searchTrackItems)
	{
		// Creates the list on the first add when none was set.
		if (null == trackItems)
			trackItems = new ArrayList<XmlySearchTrackItem>();
		trackItems.addAll(searchTrackItems);
	}
}

/*
 * Holds an album record together with its track list. The list can be set outright or grown batch
 * by batch through addTrackItems.
 */
package com.galsaza.model.ximalaya;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// 由专辑id搜索结果的扩展类
// 专辑信息
// 专辑下的歌曲列表信息
public class XmlySearchAlbumItemTracks {

	// 专辑信息
	private XmlySearchAlbumItem albumItem;

	// 专辑下的歌曲列表信息
	List<XmlySearchTrackItem> trackItems;

	public void setAlbumItem(XmlySearchAlbumItem albumItem) {
		this.albumItem = albumItem;
	}

	public XmlySearchAlbumItem getAlbumItem() {
		return albumItem;
	}

	public void setTrackItems(List<XmlySearchTrackItem> trackItems) {
		this.trackItems = trackItems;
	}

	public List<XmlySearchTrackItem> getTrackItems() {
		return trackItems;
	}

	/**
	 * Creates the list on the first call when none was set, then appends. A null collection makes
	 * addAll throw.
	 */
	public void addTrackItems(Collection<XmlySearchTrackItem> xmlySearchTrackItems) {
		if(null==trackItems)
			trackItems=new ArrayList<XmlySearchTrackItem>();
		trackItems.addAll(xmlySearchTrackItems);
	}
	
}

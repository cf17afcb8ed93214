/*
 * Holds one parsed play queue: its list metadata and the tracks that the XmlCurrentQueue handler
 * fills in.
 */
package org.teleal.cling.support.playqueue.callback.model;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;

public class CurrentQueueItem {
	
	public ListInfoItem listInfoItem = null;
	public ArrayList<AlbumInfo> albumInfoList = null;
	
	public CurrentQueueItem()
	{
	}
}

/*
 * Genre entry holding an initially empty list of children; any NBaseGenreItem subtype, such as
 * NPerfectForGroupItem, may be added to it.
 */
package com.galsaza.model.iheartradio.model.perfectfor;

import com.galsaza.model.iheartradio.NBaseGenreItem;

import java.util.ArrayList;
import java.util.List;

public class NPerfectForGridItem extends NBaseGenreItem
{
	public List<NBaseGenreItem> mGroupList;
	
	public NPerfectForGridItem()
	{
		mGroupList = new ArrayList<NBaseGenreItem>();
	}
}

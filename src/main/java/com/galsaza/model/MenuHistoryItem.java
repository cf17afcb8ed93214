/*
 * Pairs a display text with an icon id, both set only by the constructor.
 */
package com.galsaza.model;

public class MenuHistoryItem  {


	public  String vText = null;
	public  int iconID = 0;

	public  MenuHistoryItem(String text,int icon) {

		vText = text;
		iconID = icon;

	}

}

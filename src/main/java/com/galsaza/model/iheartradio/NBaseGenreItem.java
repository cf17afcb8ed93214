/*
 * Base genre entry with id, name, count, rank and picture URL; the numeric fields default to "0".
 */
package com.galsaza.model.iheartradio;

public class NBaseGenreItem
{
	public String id;
	
	public String name;
	
	public String count;
	
	public String rank;
	
	public String picUrl;
	
	public NBaseGenreItem()
	{
		id = "0";
		name = "";
		count = "0";
		rank = "0";
		picUrl = "";
	}
}

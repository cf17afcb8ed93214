/*
 * Holds a genre's id, name, count and rank as strings, with the numeric ones defaulting to "0".
 */
package com.galsaza.model.iheartradio;

public class GenerItem 
{
	public String id;
	
	public String name;
	
	public String count;
	
	public String rank;
	
	public GenerItem()
	{
		id = "0";
		name = "";
		count = "0";
		rank = "0";
	}
}

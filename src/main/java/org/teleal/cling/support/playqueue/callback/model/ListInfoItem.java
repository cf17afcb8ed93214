/*
 * Describes one play queue list: its name, source, search URL and counters. XmlCurrentQueue fills
 * these fields from parsed text. Paging and the delete queue name are set only through their own
 * methods.
 */
package org.teleal.cling.support.playqueue.callback.model;

public class ListInfoItem
{
	public String Name = "";
	public String Source = "";
	public String SearchUrl = "";
	
	public int Quality = 0;
	public long UpdateTime = 0;
	/**
	 * Defaults to 1, although the XmlCurrentQueue parser writes 0 when the text cannot be parsed.
	 */
	public int LastPlayIndex = 1;
	public int TrackNumber = 0;
	
	public String GroupName = "";
	
	private String strDelQueueName = "";
	
	public int currPage = 0, totalPage = 0;
	public String StationId = "";
	
	public ListInfoItem()
	{	
	}
	
	public ListInfoItem(String Name, String Source)
	{
		this.Name = Name;
		this.Source = Source;
	}
	
	public ListInfoItem(String Name, String Source, String SearchUrl)
	{
		this.Name = Name;
		this.Source = Source;
		this.SearchUrl = SearchUrl;
	}
	
	@Override
	public String toString()
	{
		// Leaves out the paging fields, StationId and the delete queue name.
		return "ListInfoItem [Name=" + Name + ", Source=" + Source + ", SearchUrl=" + SearchUrl
				+ ", Quality=" + Quality + ", UpdateTime=" + UpdateTime + ", LastPlayIndex="
				+ LastPlayIndex + ", TrackNumber=" + TrackNumber + ", GroupName=" + GroupName + "]";
	}

	public void setPages(int currPage, int totalPage)
	{
		this.currPage = currPage;
		this.totalPage = totalPage;
	}

	public void setDelQueueName(String name)
	{
		strDelQueueName = name;
	}
	
	public String getDelQueueName()
	{
		return strDelQueueName;
	}
	
}

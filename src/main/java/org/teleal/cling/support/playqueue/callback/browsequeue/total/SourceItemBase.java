/*
 * Holds the fields shared by one source entry of the total play queue: text values default to
 * empty, isRadio defaults to false and hasMedia to true.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemBase {
	 
	public String Name = "" ;
	public String Source = "" ;
	public String SearchUrl = "" ;
	public String PicUrl ="" ;
	public String Quality = "" ;
	public String UpdateTime = "" ;
	public String LastPlayIndex = "" ;
	public String TrackNumber = "" ;
	
	public boolean isRadio =false ;
	public boolean hasMedia = true ;
	
	@Override
	public String toString() {
		return "SourceItemBase [Name=" + Name + ", Source=" + Source
				+ ", SearchUrl=" + SearchUrl + ", PicUrl=" + PicUrl
				+ ", Quality=" + Quality + ", UpdateTime=" + UpdateTime
				+ ", LastPlayIndex=" + LastPlayIndex + ", TrackNumber="
				+ TrackNumber + "]";
	}
	
	
	
}

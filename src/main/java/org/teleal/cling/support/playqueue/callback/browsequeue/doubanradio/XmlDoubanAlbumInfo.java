/*
 * Builds a DoubanAlbumInfo from one play-queue item in XML. XmlAlbumInfo fills the generic album
 * fields first. The station id, song id and like flag are then cut out with regex and string
 * searches, decoded, and stripped of CDATA markers.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DoubanAlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class XmlDoubanAlbumInfo  {

	public static String convert2Xml(DoubanAlbumInfo itemInfo) {
		return null ;
	
	}

	public static synchronized DoubanAlbumInfo convert2AlbumInfo(String albumInfoXml) throws Exception {
		DoubanAlbumInfo doubanInfo = new DoubanAlbumInfo() ;
		AlbumInfo albumInfo= XmlAlbumInfo.convert2AlbumInfo(albumInfoXml);
		doubanInfo.parse(albumInfo);
		String StationID = "" ;
		// The loop keeps the id of the last matching item tag, so with several items the final one
		// wins; with none, StationID stays empty.
		Pattern p = Pattern.compile("<item([' ']+)id=\"([^\"]*)\"[^>]*>");
        Matcher m = p.matcher(albumInfoXml);
        while(m.find()) {       	
            StationID = m.group(2);
        }
        // Both song:id and song:like must be present, since indexOf gives -1 for a missing tag and
        // substring then throws; the slice includes the opening tag, which replace removes.
        String SongID = albumInfoXml.substring(albumInfoXml.indexOf("<song:id>"), albumInfoXml.indexOf("</song:id>")).replace("<song:id>", "") ;
        String Songlike = albumInfoXml.substring(albumInfoXml.indexOf("<song:like>"), albumInfoXml.indexOf("</song:like>")).replace("<song:like>", "") ;
        
        doubanInfo.SongID =  XmlUtilPlayQueue.Decode(SongID).replace("<![CDATA[", "").replace("]]>", "") ;
        doubanInfo.Songlike = XmlUtilPlayQueue.Decode(Songlike).replace("<![CDATA[", "").replace("]]>", "") ;
        doubanInfo.StationID = XmlUtilPlayQueue.Decode(StationID).replace("<![CDATA[", "").replace("]]>", "") ;
		
		return doubanInfo ;
	
		
	}

}

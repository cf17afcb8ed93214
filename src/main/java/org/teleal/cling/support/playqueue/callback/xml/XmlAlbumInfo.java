/*
 * Converts single tracks between AlbumInfo and metadata text. convert2Xml builds a DIDL-Lite
 * document from an AlbumInfo and runs it through XmlUtilPlayQueue.Encode. convert2AlbumInfo reads
 * one back: it locates tags with indexOf and a regex for the res element, then decodes each field
 * and strips CDATA markers. convertQplayMeta2AlbumInfo reads the same fields from a JSON object.
 * Both readers share praseLong, which accepts plain numbers or colon-separated time strings, and
 * both are synchronized on the class.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import com.galsaza.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jupnp.model.ModelUtil;

public class XmlAlbumInfo {
	
	/**
	 * Callback that receives one converted AlbumInfo.
	 */
	public interface IAlbumInfoXmlConvert {
		void onFinish(AlbumInfo albumInfo);
	}
	
	public static String convert2Xml(AlbumInfo track, boolean filterForRadio)
	{
		String xmlStr = "";

		xmlStr += "<DIDL-Lite " ;
		xmlStr += "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ";
		xmlStr += "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" ";
		xmlStr += "xmlns:song=\"www.wiimu.com/song/\" ";
		xmlStr += "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"> ";
		xmlStr += "<upnp:class>object.item.audioItem.musicTrack</upnp:class> ";
		xmlStr += "<item> ";
		
		//if filterForRadio = true, then don't include this section
		if(!filterForRadio) {
			// Bitrate and the id fields are written only when filterForRadio is false.
			xmlStr += "<song:bitrate>"+track.bitrate+"</song:bitrate> ";
			xmlStr += "<song:id>"+track.song_id+"</song:id>";
			xmlStr += "<song:singerid>"+track.Singer_ID+"</song:singerid>";
			xmlStr += "<song:albumid>"+track.album_id+"</song:albumid>";
		}

		String duration = "0";
		// A duration of exactly 1 is written as "0"; every other value, including 0, is written
		// unchanged.
		if (track.duration != 1) {
			duration = "" + track.duration; 
		}
		
		// Each text field goes through getCommonStr and then Encode before it is placed in its
		// tag.
		xmlStr += "<res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;\" duration=\""+duration+"\">" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(track.playUri)) + "</res>";
		
		xmlStr += "<dc:title>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(track.title)) + "</dc:title> ";
		xmlStr += "<upnp:artist>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(track.artist)) + "</upnp:artist> ";
		xmlStr += "<upnp:album>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(track.album)) + "</upnp:album> ";
		xmlStr += "<upnp:albumArtURI>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(track.albumArtURI == null ? "" : track.albumArtURI)) + "</upnp:albumArtURI> ";
		
		xmlStr += "</item> ";
		xmlStr += "</DIDL-Lite> ";
		// The whole document goes through Encode again, even though its field values already went
		// through Encode once.
		xmlStr = XmlUtilPlayQueue.Encode(xmlStr);
		
		return xmlStr;
	}
	
	/**
	 * Synchronized on the class, like convertQplayMeta2AlbumInfo, so the two never run at the same
	 * time.
	 */
	public static synchronized AlbumInfo convert2AlbumInfo(String albumInfoXml) throws Exception{
		try {
			// Reduces an upnp:artist start tag that carries attributes to the bare tag, so the
			// indexOf lookup below finds it. A failed replace leaves the text unchanged.
			albumInfoXml = albumInfoXml.replaceAll("<upnp:artist\\s*[\\w\\W]*>(.*)</upnp:artist>", "<upnp:artist>$1</upnp:artist>");
		} catch (Exception e) {
		}

		try {
			albumInfoXml = albumInfoXml.replaceAll("<upnp:albumArtURI\\s*[\\w\\W]*>(.*)</upnp:albumArtURI>", "<upnp:albumArtURI>$1</upnp:albumArtURI>");
		} catch (Exception e) {
		}
		
		AlbumInfo albumInfo = new AlbumInfo();

		// No guard here. If dc:title is absent, both indexOf calls return -1 and substring throws,
		// which leaves the method through its throws clause.
		String strTitle = albumInfoXml.substring(albumInfoXml.indexOf("<dc:title>"), albumInfoXml.indexOf("</dc:title>"));
		strTitle=strTitle.replace("<dc:title>","");
		
		String strArtist = "";
        
        try{
        	// If upnp:artist is absent, substring throws and dc:creator is tried instead. If that
        	// is missing too, the artist stays empty.
        	strArtist = albumInfoXml.substring(albumInfoXml.indexOf("<upnp:artist>"), albumInfoXml.indexOf("</upnp:artist>"));
        	strArtist = strArtist.replace("<upnp:artist>","");
        }catch(Exception e){
            try{
            	strArtist = albumInfoXml.substring(albumInfoXml.indexOf("<dc:creator>"), albumInfoXml.indexOf("</dc:creator>"));
            	strArtist = strArtist.replace("<dc:creator>","");
            }
            catch(Exception e1){}
        }
		
        
		
        String strAlbum = "";
        try{
        	// A missing album or album art tag leaves that field as an empty string.
        	strAlbum = albumInfoXml.substring(albumInfoXml.indexOf("<upnp:album>"), albumInfoXml.indexOf("</upnp:album>"));
        	strAlbum = strAlbum.replace("<upnp:album>","");
        }
        catch(Exception e){}
            
        
		String strAlbumArtURI = "";
		try{
			strAlbumArtURI = albumInfoXml.substring(albumInfoXml.indexOf("<upnp:albumArtURI>"), albumInfoXml.indexOf("</upnp:albumArtURI>"));
			strAlbumArtURI = strAlbumArtURI.replace("<upnp:albumArtURI>","");
		}
		catch(Exception e){}
		
        String durationPatString = "<res protocolInfo=\"(.*)\" duration=\"(.*)\">(.*)</res>";
        String strDuration = "";
        String strPlayUri = "";
        // DOTALL lets the greedy groups cross line breaks. Group 2 is the duration attribute and
        // group 3 is the element text, which is used as the play URI. With no match, both stay
        // empty.
        Pattern p = Pattern.compile(durationPatString, Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher m = p.matcher(albumInfoXml);
        if(m.find()){
        	strDuration = m.group(2);
        	strPlayUri = m.group(3);
        }

		strTitle = XmlUtilPlayQueue.Decode(strTitle);
		strTitle = strTitle.replace("<![CDATA[", "");
		strTitle = strTitle.replace("]]>", "");

		strArtist = XmlUtilPlayQueue.Decode(strArtist);
		strArtist = strArtist.replace("<![CDATA[", "");
		strArtist = strArtist.replace("]]>", "");

		strAlbum = XmlUtilPlayQueue.Decode(strAlbum);
		strAlbum = strAlbum.replace("<![CDATA[", "");
		strAlbum = strAlbum.replace("]]>", "");

		strAlbumArtURI = XmlUtilPlayQueue.Decode(strAlbumArtURI);
		strAlbumArtURI = strAlbumArtURI.replace("<![CDATA[", "");
		strAlbumArtURI = strAlbumArtURI.replace("]]>", "");

		albumInfo.title = strTitle;
		
		albumInfo.artist = strArtist;
		
		albumInfo.album = strAlbum;
		
		albumInfo.albumArtURI = strAlbumArtURI;
		
		// creator always mirrors the artist text.
		albumInfo.creator = strArtist;
		
		// An empty duration becomes 0. A non-numeric value without a colon throws
		// NumberFormatException out of this method.
		albumInfo.duration = praseLong(strDuration);
		
		albumInfo.playUri = strPlayUri;
		
		return albumInfo;
	}
	
	private static long praseLong(String strDuration) {
		long duration = 0;
		if(strDuration != null && strDuration.trim().length() > 0)
		{
			if (strDuration.contains(":")) {
				// A colon marks a time string. fromTimeString gives seconds, which are scaled here
				// to milliseconds: "0:03:25" gives 205 seconds, then 205000.
				duration = ModelUtil.fromTimeString(strDuration) * 1000;
			}else {
				// Without a colon, the text is taken as the final number, with no scaling.
				duration = Long.parseLong(strDuration);
			}
			
		}
		return duration;
	}

	
	public static synchronized AlbumInfo convertQplayMeta2AlbumInfo(String jsonMetadata) {
		try {
			// Any failure not caught inside, such as invalid JSON or a bad duration, reaches the
			// outer catch and makes the method return null.
			JSONObject jo = new JSONObject(jsonMetadata);
			AlbumInfo albumInfo = new AlbumInfo();
			
			if(jo.has("songID")) {
				try {
					// A songID that cannot be read as a long leaves song_id at its default.
					albumInfo.song_id = jo.getLong("songID");
				} catch (Exception e) {
				}
			}
			
			if(jo.has("duration")) {
				albumInfo.duration = praseLong(jo.getString("duration"));
			}
			
			if(jo.has("title")) {
				albumInfo.title = jo.getString("title");
			}

			if(jo.has("albumArtURI")) {
				albumInfo.albumArtURI = jo.getString("albumArtURI");
			}
			
			if(jo.has("album")) {
				albumInfo.album = jo.getString("album");
			}
			
			if(jo.has("creator")) {
				// creator copies the artist, as in convert2AlbumInfo.
				albumInfo.artist = jo.getString("creator");
				albumInfo.creator = albumInfo.artist;
			}
			
			if(jo.has("trackURIs")) {
				try {
					JSONArray jarr = jo.getJSONArray("trackURIs");
					if(jarr.length() > 0 ) {
						// Only the first URI is kept; an empty array leaves playUri unset.
						albumInfo.playUri = jarr.getString(0);
					}
				} catch (Exception e) {
				}
			}
			
			return albumInfo;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static AlbumInfo convertTTPODAlbumInfo (String queueName, String jsonAlbumInfo) {
		AlbumInfo albumInfo = null;

		if(queueName == null || jsonAlbumInfo == null || !IPlayQueueTypeImpl.isExtTianTianMusic(queueName) ) {
			return albumInfo;
		}
		
		return albumInfo;
	}
}

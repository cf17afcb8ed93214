/*
 * Builds the XML text for play-queue requests by appending tags to a StringBuffer. There is one
 * public static builder per kind of list, plus one that wraps a SOAP envelope asking to play a
 * queue item by index. Each list builder writes a PlayList root with a ListName, then a ListInfo
 * block of list-level fields, and, when tracks are supplied, a Tracks block holding one numbered
 * TrackN element per AlbumInfo, whose Metadata comes from XmlAlbumInfo.convert2Xml. Text values
 * pass through XmlUtilPlayQueue.getCommonStr and mostly through XMLUtil.Encode, which delegates to
 * XmlUtilPlayQueue. Several builders read the shared static PlayQueueXmlConstants.mEQuality for
 * Quality and hand the finished text to saveQueueXml before returning it.
 */
package org.teleal.cling.support.playqueue.callback;

import android.util.Log;

import com.galsaza.model.AlbumInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.teleal.cling.support.playqueue.callback.xml.PlayQueueXmlConstants;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class PlayQueueXmlCreator {
	
	/**
	 * Builds one TrackN element, numbered index plus one, holding a URL and a Metadata child.
	 */
	private static StringBuffer getTrackIndex(int index, AlbumInfo albumInfo) {
		StringBuffer trackXml = new StringBuffer();
		trackXml.append("<Track" + (index + 1) + ">");
		trackXml.append("<URL>" + XmlUtilPlayQueue.getCommonStr(albumInfo.playUri) + "</URL>");
		trackXml.append("<Metadata>");
		try {
			String track = XmlAlbumInfo.convert2Xml(albumInfo, false);
			trackXml.append(track);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("tracklist", "error:tracklist:" + index + ";" + albumInfo.title + albumInfo.playUri);
			trackXml.append("");
		}
		trackXml.append("</Metadata>");
		trackXml.append("</Track" + (index + 1) + ">");
		return trackXml;
	}

	/**
	 * 创建“createQueue”的XML
	 *
	 * @param sourceItem
	 *            列表信息（列表名、音乐来源、搜索地址等）
	 * @param albumInfoList
	 *            需要播放的音乐具体对象
	 */
	public static String createXml4CreateQueue(SourceItemBase sourceItem, List<AlbumInfo> albumInfoList) {
		// ListInfo fields follow a fixed order here: Radio, SourceName, TrackNumber, SearchUrl,
		// Quality.
		StringBuffer contextQueue = new StringBuffer();
		contextQueue.append("<?xml version=\"1.0\" ?>");
		contextQueue.append("<PlayList>");
		/* Tag:播放列表逻辑名字 */
		contextQueue.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceItem.Name)) + "</ListName>");
		/* Tag:播放列表信息 */
		contextQueue.append("<ListInfo>");
		/* Tag:是不是电台列表 */
		contextQueue.append("<Radio>" + (sourceItem.isRadio?1:0) + "</Radio>");
		/* Tag:总共多少个音乐 */
		int mNumbers;
		// A null list counts as zero tracks, so TrackNumber reads 0; then, as with an empty list,
		// no Tracks block is written.
		if (albumInfoList == null) {
			mNumbers = 0;
		} else {
			mNumbers = albumInfoList.size();
		}

		// SearchUrl is encoded here and later passes only through getCommonStr at its tag. The
		// encoded value is written back into the caller's sourceItem, so that item's SearchUrl is
		// changed by this call.
		sourceItem.SearchUrl = sourceItem.SearchUrl == null ? "" : XMLUtil.Encode(sourceItem.SearchUrl);

		contextQueue.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceItem.Source)) + "</SourceName>");

		contextQueue.append("<TrackNumber>" + mNumbers + "</TrackNumber>");

		contextQueue.append("<SearchUrl>" + XmlUtilPlayQueue.getCommonStr(sourceItem.SearchUrl) + "</SearchUrl>");

		// Quality is the ordinal of the shared static mEQuality, that is, its position in its
		// enum's declaration order, for example 0 for the first constant.
		contextQueue.append("<Quality>" + (PlayQueueXmlConstants.mEQuality).ordinal() + "</Quality>");
		contextQueue.append("</ListInfo>");
		/* Tag:本播放列表具体目录 */
		if (albumInfoList != null && albumInfoList.size()>0) {
			contextQueue.append("<Tracks>");
			// Track elements are numbered from one: a list of three yields Track1, Track2 and
			// Track3, matching a TrackNumber of 3.
			for (int i = 0; i < albumInfoList.size(); i++) {
				AlbumInfo albumInfo = albumInfoList.get(i);
				StringBuffer trackXml = new StringBuffer();
				trackXml.append("<Track" + (i + 1) + ">");
				trackXml.append("<Source>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.sourceType)) + "</Source>");
				trackXml.append("<URL>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.playUri)) + "</URL>");
				trackXml.append("<Source>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.sourceType)) + "</Source>");
				// song_id is appended as it is, with no encoding.
				trackXml.append("<Id>" + albumInfo.song_id + "</Id>");
				String encodedTitle = "";
				// Only UnsupportedEncodingException is caught, and then the value stays empty;
				// UTF-8 is a charset every Java platform is required to support.
				try {
					encodedTitle = URLEncoder.encode(albumInfo.title , "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				String encodedArtist = "";
				try {
					encodedArtist = URLEncoder.encode(albumInfo.artist , "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				// Title and artist are joined by one space in the query, and URLEncoder has
				// already turned their own spaces into plus signs. For example, title "Hey Jude"
				// and artist "Band" end up as q=Hey+Jude%20Band after the next line.
				String searchKey = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&size=50&page=1", encodedTitle, encodedArtist);
				// replaceAll takes a regular expression, and a single space matches literally; the
				// only space left at this point is the separator between title and artist.
				searchKey = searchKey.replaceAll(" ", "%20");
				// The complete search URL goes through XMLUtil.Encode before it is placed in the
				// Key tag.
				trackXml.append("<Key>" + XMLUtil.Encode(searchKey) + "</Key>");
				trackXml.append("<Metadata>");
				try {
					// The list's radio flag is passed on to the per-track metadata conversion.
					String track = XmlAlbumInfo.convert2Xml(albumInfo, sourceItem.isRadio);
					trackXml.append(track);
				} catch (Exception e) {
					e.printStackTrace();
					trackXml.append("");
				}
				trackXml.append("</Metadata>");
				trackXml.append("</Track" + (i + 1) + ">");
				contextQueue.append(trackXml.toString());
			}
			contextQueue.append("</Tracks>");
		}
		contextQueue.append("</PlayList>");
		// saveQueueXml receives the same text that is returned.
		saveQueueXml(false, contextQueue.toString());
		return contextQueue.toString();
	}
	
	// 创建appendTrack的XML
	public static String createXml4AppendTracksInQueueEx(String ListName, String SourceName, String SearchUrl, boolean isRadio, AlbumInfo albumInfo) {
		// Builds a one-track list for appending. TrackNumber is fixed at 1 even when albumInfo is
		// null, and in that case no Tracks block is written.
		StringBuffer contextQueue = new StringBuffer();
		contextQueue.append("<?xml version=\"1.0\" ?>");
		contextQueue.append("<PlayList>");
		/* Tag:播放列表逻辑名字 */
		contextQueue.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(ListName)) + "</ListName>");
		/* Tag:播放列表信息 */
		contextQueue.append("<ListInfo>");
		/* Tag:是不是电台列表 */
		contextQueue.append("<Radio>" + (isRadio?1:0) + "</Radio>");
		/* Tag:总共多少个音乐 */
		int mNumbers = 1;
		/* Tag:搜索String */
		SearchUrl = SearchUrl == null ? "" : XMLUtil.Encode(SearchUrl);
		// SearchUrl was encoded into the local parameter just above, so the caller's string is not
		// changed.
		contextQueue.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(SourceName)) + "</SourceName>");

		contextQueue.append("<TrackNumber>" + mNumbers + "</TrackNumber>");

		contextQueue.append("<SearchUrl>" + XmlUtilPlayQueue.getCommonStr(SearchUrl) + "</SearchUrl>");

		contextQueue.append("<Quality>" + (PlayQueueXmlConstants.mEQuality).ordinal() + "</Quality>");
		contextQueue.append("</ListInfo>");

		if (albumInfo != null) {
			contextQueue.append("<Tracks>");
			StringBuffer trackXml = new StringBuffer();
			// The single track is always named Track1.
			trackXml.append("<Track" + 1 + ">");
			trackXml.append("<Source>" + XmlUtilPlayQueue.getCommonStr(albumInfo.sourceType) + "</Source>");
			trackXml.append("<URL>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.playUri)) + "</URL>");
			trackXml.append("<Metadata>");
			try {
				String track = XmlAlbumInfo.convert2Xml(albumInfo, isRadio);
				trackXml.append(track);
			} catch (Exception e) {
				e.printStackTrace();
				trackXml.append("");
			}
			trackXml.append("</Metadata>");
			trackXml.append("</Track" + 1 + ">");
			contextQueue.append(trackXml.toString());
			contextQueue.append("</Tracks>");
		}
		contextQueue.append("</PlayList>");
		saveQueueXml(false, contextQueue.toString());
		return contextQueue.toString();
	}
	
	/**
	 * 创建“CreateQueue”TTPODBack的XML
	 */
	public static String createXml4CreateTTPODBackQueue(ListInfoItem sourceItem, List<AlbumInfo> albumInfoList) {
		// Name, source and search URL are read from the item without modifying it. ListInfo here
		// has no Radio tag but adds LastPlayIndex, CurrentPage and TotalPages from the item.
		String ListName = sourceItem.Name;
		String SourceName = sourceItem.Source;
		String SearchUrl = sourceItem.SearchUrl;
		StringBuffer contextQueue = new StringBuffer();
		contextQueue.append("<?xml version=\"1.0\" ?>");
		contextQueue.append("<PlayList>");
		/* Tag:播放列表逻辑名字 */
		contextQueue.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(ListName)) + "</ListName>");

		/* Tag:播放列表信息 */
		contextQueue.append("<ListInfo>");
		/* Tag:总共多少个音乐 */
		int mNumbers;
		if (albumInfoList == null) {
			mNumbers = 0;
		} else {
			mNumbers = albumInfoList.size();
		}

		contextQueue.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(SourceName)) + "</SourceName>");
		contextQueue.append("<TrackNumber>" + mNumbers + "</TrackNumber>");
		contextQueue.append("<SearchUrl>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(SearchUrl)) + "</SearchUrl>");
		contextQueue.append("<Quality>" + (PlayQueueXmlConstants.mEQuality).ordinal() + "</Quality>");

		contextQueue.append("<LastPlayIndex>" + sourceItem.LastPlayIndex + "</LastPlayIndex>");
		contextQueue.append("<CurrentPage>" + sourceItem.currPage + "</CurrentPage>");
		contextQueue.append("<TotalPages>" + sourceItem.totalPage + "</TotalPages>");
		contextQueue.append("</ListInfo>");
		/* Tag:本播放列表具体目录 */
		if (albumInfoList != null && albumInfoList.size() > 0) {
			contextQueue.append("<Tracks>");
			// Logs the list size, and inside the loop the outcome for each track, at error level.
			Log.e("MTrack", "totlen:" + albumInfoList.size());
			for (int i = 0; i < albumInfoList.size(); i++) {
				AlbumInfo albumInfo = albumInfoList.get(i);
				StringBuffer trackXml = new StringBuffer();
				trackXml.append("<Track" + (i + 1) + ">");
				// Every track's Source is the list's SourceName, not the track's own sourceType.
				trackXml.append("<Source>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(SourceName)) + "</Source>");
				trackXml.append("<URL>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.playUri)) + "</URL>");
				trackXml.append("<Metadata>");
				try {
					String track = XmlAlbumInfo.convert2Xml(albumInfo, false);
					trackXml.append(track);
					Log.e("MTrack", "success:tracklist:" + i);
				} catch (Exception e) {
					Log.e("MTrack", "error:tracklist:" + i);
					e.printStackTrace();
					trackXml.append("");
				}
				trackXml.append("</Metadata>");
				trackXml.append("</Track" + (i + 1) + ">");
				contextQueue.append(trackXml.toString());
			}
			contextQueue.append("</Tracks>");
		}
		contextQueue.append("</PlayList>");
		saveQueueXml(false, contextQueue.toString());
		return contextQueue.toString();
	}
	
	/**
	 * Same list layout as createXml4CreateQueue, plus fixed paging fields, and with Id and Source
	 * placed after Metadata in each track. There is no Key, and no saveQueueXml call.
	 */
	public static String createXml4CreateTidalQueue(SourceItemBase sourceItem, List<AlbumInfo> albumInfoList){
		StringBuffer contextQueue = new StringBuffer();
		contextQueue.append("<?xml version=\"1.0\" ?>");
		contextQueue.append("<PlayList>");
		/* Tag:播放列表逻辑名字 */
		contextQueue.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceItem.Name)) + "</ListName>");
		/* Tag:播放列表信息 */
		contextQueue.append("<ListInfo>");
		/* Tag:是不是电台列表 */
		contextQueue.append("<Radio>" + (sourceItem.isRadio?1:0) + "</Radio>");
		/* Tag:总共多少个音乐 */
		int mNumbers;
		if (albumInfoList == null) {
			mNumbers = 0;
		} else {
			mNumbers = albumInfoList.size();
		}

		// As in createXml4CreateQueue, the encoded SearchUrl is stored back into the caller's
		// item.
		sourceItem.SearchUrl = sourceItem.SearchUrl == null ? "" : XMLUtil.Encode(sourceItem.SearchUrl);

		contextQueue.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceItem.Source)) + "</SourceName>");
		contextQueue.append("<SearchUrl>" + XmlUtilPlayQueue.getCommonStr(sourceItem.SearchUrl) + "</SearchUrl>");
		contextQueue.append("<TrackNumber>" + mNumbers + "</TrackNumber>");
		contextQueue.append("<Quality>" + (PlayQueueXmlConstants.mEQuality).ordinal() + "</Quality>");
		
		// Paging values are constants here: UpdateTime 0, LastPlayIndex 1, SwitchPageMode 0,
		// CurrentPage 0, TotalPages 0.
		contextQueue.append("<UpdateTime>0</UpdateTime>");
		contextQueue.append("<LastPlayIndex>1</LastPlayIndex>");
		contextQueue.append("<SwitchPageMode>0</SwitchPageMode>");
		contextQueue.append("<CurrentPage>0</CurrentPage>");
		contextQueue.append("<TotalPages>0</TotalPages>");
		
		contextQueue.append("</ListInfo>");
		
		if (albumInfoList != null && albumInfoList.size()>0) {
			contextQueue.append("<Tracks>");
			for (int i = 0; i < albumInfoList.size(); i++) {
				AlbumInfo albumInfo = albumInfoList.get(i);
				StringBuffer trackXml = new StringBuffer();
				trackXml.append("<Track" + (i + 1) + ">");
				trackXml.append("<URL>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.playUri)) + "</URL>");
				trackXml.append("<Metadata>");
				try {
					String track = XmlAlbumInfo.convert2Xml(albumInfo, sourceItem.isRadio);
					trackXml.append(track);
				} catch (Exception e) {
					e.printStackTrace();
					trackXml.append("");
				}
				trackXml.append("</Metadata>");
				// Inside each track, Id and Source follow Metadata rather than preceding it.
				trackXml.append("<Id>" + albumInfo.song_id + "</Id>");
				trackXml.append("<Source>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.sourceType)) + "</Source>");
				trackXml.append("</Track" + (i + 1) + ">");
				contextQueue.append(trackXml.toString());
			}
			contextQueue.append("</Tracks>");
		}
		contextQueue.append("</PlayList>");
		return contextQueue.toString();

	}
	
	/**
	 * Tracks are written only when the item's hasMedia flag is set. Quality comes from the item
	 * itself, and the result is returned without calling saveQueueXml.
	 */
	public static String createXml4CreateIHeartRadioQueue(SourceItemBase sourceItem, List<AlbumInfo> albumInfos){
		StringBuffer contextQueue = new StringBuffer();
		contextQueue.append("<?xml version=\"1.0\" ?>");
		contextQueue.append("<PlayList>");
		/* Tag:播放列表逻辑名字 */
		contextQueue.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceItem.Name)) + "</ListName>");
		/* Tag:播放列表信息 */
		contextQueue.append("<ListInfo>");
		
		// The encoded SearchUrl is written back into the caller's item before any tag uses it.
		sourceItem.SearchUrl = sourceItem.SearchUrl == null ? "" : XMLUtil.Encode(sourceItem.SearchUrl);
		/* Tag:是不是电台列表 */
		contextQueue.append("<Radio>" + (sourceItem.isRadio?1:0) + "</Radio>");
		contextQueue.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceItem.Source)) + "</SourceName>");
		contextQueue.append("<SearchUrl>" + XmlUtilPlayQueue.getCommonStr(sourceItem.SearchUrl) + "</SearchUrl>");
		/* Tag:总共多少个音乐 */
		
		int mNumbers = 0;
		// TrackNumber stays 0 unless hasMedia is true; with hasMedia and three items it becomes 3.
		if(sourceItem.hasMedia){
			if(albumInfos==null){
				mNumbers=0;
			}else{
				mNumbers = albumInfos.size();
			}
			
		}
		
		contextQueue.append("<TrackNumber>" + mNumbers + "</TrackNumber>");
		// Quality is written straight from the item rather than from mEQuality.
		contextQueue.append("<Quality>" + sourceItem.Quality + "</Quality>");
		
		contextQueue.append("<UpdateTime>0</UpdateTime>");
		// LastPlayIndex is fixed at 0 here, while createXml4CreateTidalQueue writes 1.
		contextQueue.append("<LastPlayIndex>0</LastPlayIndex>");
		contextQueue.append("<SwitchPageMode>0</SwitchPageMode>");
		contextQueue.append("<CurrentPage>0</CurrentPage>");
		contextQueue.append("<TotalPages>0</TotalPages>");
		
		contextQueue.append("</ListInfo>");
		
		// Without hasMedia only ListName and ListInfo are sent. Both branches close PlayList and
		// return the same kind of text.
		if(sourceItem.hasMedia){
			
			if (albumInfos != null && albumInfos.size()>0) {
				contextQueue.append("<Tracks>");
				for (int i = 0; i < albumInfos.size(); i++) {
					AlbumInfo albumInfo = albumInfos.get(i);
					StringBuffer trackXml = new StringBuffer();
					trackXml.append("<Track" + (i + 1) + ">");
					trackXml.append("<URL>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.playUri)) + "</URL>");
					trackXml.append("<Metadata>");
					try {
						String track = XmlAlbumInfo.convert2Xml(albumInfo, sourceItem.isRadio);
						trackXml.append(track);
					} catch (Exception e) {
						e.printStackTrace();
						trackXml.append("");
					}
					trackXml.append("</Metadata>");
					trackXml.append("<Id>" + albumInfo.song_id + "</Id>");
					trackXml.append("<Source>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.sourceType)) + "</Source>");
					trackXml.append("</Track" + (i + 1) + ">");
					contextQueue.append(trackXml.toString());
				}
				contextQueue.append("</Tracks>");
				
				
			}
			contextQueue.append("</PlayList>");
			return contextQueue.toString();
		}else{
			contextQueue.append("</PlayList>");
		}

		return contextQueue.toString();
	}
	
	/**
	 * 创建“CreateQueue”Back的XML
	 */
	public static String createXml4CreateOtherCustomBackQueue(ListInfoItem sourceItem, List<AlbumInfo> albumInfoList) {
		// ListInfo carries a constant group name and paging fields from the item but no SearchUrl
		// or Radio, and each track gets a Key holding a search URL.
		String ListName = sourceItem.Name;
		String SourceName = sourceItem.Source;
		// This constant is written into the Group_name tag below.
		String GroupName = "WiimuCustomList";
		StringBuffer contextQueue = new StringBuffer();
		contextQueue.append("<?xml version=\"1.0\" ?>");
		contextQueue.append("<PlayList>");
		/* Tag:播放列表逻辑名字 */
		contextQueue.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(ListName)) + "</ListName>");

		/* Tag:播放列表信息 */
		contextQueue.append("<ListInfo>");
		/* Tag:总共多少个音乐 */
		int mNumbers;
		if (albumInfoList == null) {
			mNumbers = 0;
		} else {
			mNumbers = albumInfoList.size();
		}

		contextQueue.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(SourceName)) + "</SourceName>");
		// Group_name goes through getCommonStr and Encode like the other text tags.
		contextQueue.append("<Group_name>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(GroupName)) + "</Group_name>");

		contextQueue.append("<TrackNumber>" + mNumbers + "</TrackNumber>");

		contextQueue.append("<Quality>" + (PlayQueueXmlConstants.mEQuality).ordinal() + "</Quality>");

		contextQueue.append("<LastPlayIndex>" + sourceItem.LastPlayIndex + "</LastPlayIndex>");
		contextQueue.append("<CurrentPage>" + sourceItem.currPage + "</CurrentPage>");
		contextQueue.append("<TotalPages>" + sourceItem.totalPage + "</TotalPages>");
		contextQueue.append("</ListInfo>");

		/* Tag:本播放列表具体目录 */
		if (albumInfoList != null && albumInfoList.size() > 0) {
			contextQueue.append("<Tracks>");
			for (int i = 0; i < albumInfoList.size(); i++) {
				AlbumInfo albumInfo = albumInfoList.get(i);
				StringBuffer trackXml = new StringBuffer();
				trackXml.append("<Track" + (i + 1) + ">");
				trackXml.append("<URL>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.playUri)) + "</URL>");
				trackXml.append("<Source>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(albumInfo.sourceType)) + "</Source>");
				trackXml.append("<Id>" + albumInfo.song_id + "</Id>");
				// Title and artist are URL-encoded before they are joined, and the separating
				// space then becomes %20.
				String searchKey = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&page=1&size=10", albumInfo.title, albumInfo.artist);
				// The plain, unencoded URL built above is kept only if encoding throws.
				try {
					// String.valueOf turns a null title or artist into the text "null" before
					// encoding, so the query is still built. This URL asks for page 1 with size
					// 10, where createXml4CreateQueue asks for size 50.
					searchKey = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&page=1&size=10", URLEncoder.encode(String.valueOf(albumInfo.title), "UTF-8"), URLEncoder.encode(String.valueOf(albumInfo.artist), "UTF-8"));
					searchKey = searchKey.replaceAll(" ", "%20");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				trackXml.append("<Key>" + XMLUtil.Encode(searchKey) + "</Key>");
				trackXml.append("<Metadata>");
				try {
					// Metadata is always converted as non-radio for this list.
					String track = XmlAlbumInfo.convert2Xml(albumInfo, false);
					trackXml.append(track);
				} catch (Exception e) {
					e.printStackTrace();
					trackXml.append("");
				}
				trackXml.append("</Metadata>");
				trackXml.append("</Track" + (i + 1) + ">");
				contextQueue.append(trackXml.toString());
			}
			contextQueue.append("</Tracks>");
		}
		contextQueue.append("</PlayList>");
		saveQueueXml(false, contextQueue.toString());
		return contextQueue.toString();
	}
	
	/**
	 * 创建“CreateQueue”TFCard的XML
	 */
	public static String createXml4CreateTFCardQueue(String listname, String source, String searchurl, List<AlbumInfo> albumInfoList) {
		// Writes list-level information only: TrackNumber is always 0 and no Tracks block is
		// produced. Radio is 1 when IPlayQueueTypeImpl.isExtTuneRadio returns true for the source
		// name, and 0 otherwise.
		StringBuffer contextQueue = new StringBuffer();
		contextQueue.append("<?xml version=\"1.0\" ?>");
		contextQueue.append("<PlayList>");
		/* Tag:播放列表逻辑名字 */
		contextQueue.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(listname)) + "</ListName>");
		/* Tag:播放列表信息 */
		contextQueue.append("<ListInfo>");
		/* Tag:是不是电台列表 */
		contextQueue.append("<Radio>" + (IPlayQueueTypeImpl.isExtTuneRadio(source)?1:0) + "</Radio>");
		// A null search URL becomes an empty string; otherwise it is encoded. Either result is
		// assigned to the local parameter only.
		searchurl = searchurl == null ? "" : XMLUtil.Encode(searchurl);
		contextQueue.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(source)) + "</SourceName>");
		/* Tag:总共多少个音乐 */
		contextQueue.append("<TrackNumber>" + 0 + "</TrackNumber>");
		contextQueue.append("<SearchUrl>" + XmlUtilPlayQueue.getCommonStr(searchurl) + "</SearchUrl>");
		contextQueue.append("</ListInfo>");
		contextQueue.append("</PlayList>");
		saveQueueXml(false, contextQueue.toString());
		return contextQueue.toString();
	}
	
	/**
	 * 创建“CreateQueue”TFCardBack的XML
	 */
	public static String createXml4CreateTFCardBackQueue(ListInfoItem sourceItem, List<AlbumInfo> albumInfoList) {
		// Like createXml4CreateTFCardQueue, this writes no tracks and a TrackNumber of 0. Quality
		// and the three paging fields come from the item, and the item is not modified.
		String ListName = sourceItem.Name;
		String SourceName = sourceItem.Source;
		String SearchUrl = sourceItem.SearchUrl;
		StringBuffer contextQueue = new StringBuffer();
		contextQueue.append("<?xml version=\"1.0\" ?>");
		contextQueue.append("<PlayList>");
		/* Tag:播放列表逻辑名字 */
		contextQueue.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(ListName)) + "</ListName>");

		/* Tag:播放列表信息 */
		contextQueue.append("<ListInfo>");
		
		contextQueue.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(SourceName)) + "</SourceName>");
		/* Tag:总共多少个音乐 */
		contextQueue.append("<TrackNumber>" + 0 + "</TrackNumber>");
		// Here getCommonStr is applied before Encode, so a null SearchUrl goes straight to
		// getCommonStr.
		contextQueue.append("<SearchUrl>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(SearchUrl)) + "</SearchUrl>");
		// Quality is the item's own value, not the ordinal of mEQuality.
		contextQueue.append("<Quality>" + sourceItem.Quality + "</Quality>");

		contextQueue.append("<LastPlayIndex>" + sourceItem.LastPlayIndex + "</LastPlayIndex>");
		contextQueue.append("<CurrentPage>" + sourceItem.currPage + "</CurrentPage>");
		contextQueue.append("<TotalPages>" + sourceItem.totalPage + "</TotalPages>");
		contextQueue.append("</ListInfo>");

		contextQueue.append("</PlayList>");
		saveQueueXml(false, contextQueue.toString());
		return contextQueue.toString();
	}
	
	/**
	 * Builds a SOAP envelope whose body calls PlayQueueWithIndex on the PlayQueue service with the
	 * queue name and an index. The index is written exactly as given, with no adjustment. A
	 * StringBuffer is returned, so the caller can append to it or turn it into a String.
	 */
	public static StringBuffer createXml4PlayQueueWithIndex(String queueName, int index) {
		StringBuffer xml = new StringBuffer();
		xml.append("<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" ");
		xml.append("xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		xml.append("<s:Body>");
		// The action element's namespace names the service type that receives this call.
		xml.append("<u:PlayQueueWithIndex xmlns:u=\"urn:schemas-wiimu-com:service:PlayQueue:1\">");
		/* Tag:播放列表逻辑名字Value */
		xml.append("<QueueName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(queueName)) + "</QueueName>");
		/* Tag:播放列表中要播放的那首歌曲的序号 */
		xml.append("<Index>" + index + "</Index>");
		xml.append("</u:PlayQueueWithIndex>");
		xml.append("</s:Body>");
		xml.append("</s:Envelope>");
		// Envelope, Body and the action element are closed in the reverse order of opening.
		return xml;
	}
	
	/**
	 * When isEnable is true, writes the string to a fixed path, first creating the directory and
	 * the file if they are absent; when it is false, nothing happens.
	 */
	private static void saveQueueXml(boolean isEnable, String aString) {
		if (isEnable) {
			File fdir = new File("/mnt/sdcard/m");
			if (!fdir.exists()) {
				try {
					fdir.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			File f = new File("/mnt/sdcard/m/a.txt");
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream fos;
			try {
				// Opening a FileOutputStream without the append flag replaces any content the file
				// already has.
				fos = new FileOutputStream(f);
				try {
					// getBytes without an argument encodes with the platform default charset.
					fos.write(aString.getBytes());
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Holds only static methods that forward to XmlUtilPlayQueue. Being abstract, it cannot be
	 * instantiated, yet the builders above can still call it as XMLUtil.Encode.
	 */
	public abstract static class XMLUtil {
		/**
		 * Every encoded tag value in this file goes through this method, so changing
		 * XmlUtilPlayQueue.Encode changes all of them.
		 */
		public static String Encode(String xml) {
			return XmlUtilPlayQueue.Encode(xml);
		}

		public static String Decode(String xml) {
			return XmlUtilPlayQueue.Decode(xml);
		}
	}

}

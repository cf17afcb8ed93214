package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.galsaza.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * Reads the PlayList XML of a browsed queue (the format PlayQueueXmlCreator writes).
 */
public class CurrentQueueController {

	/**
	 * Each <TrackN> gives one AlbumInfo from its escaped DIDL-Lite Metadata, with the play URI
	 * taken from its URL. Tracks whose metadata does not parse are left out.
	 */
	public static SourceCurrentQueueItem convert2CurrentQueueItem(String xml) {
		SourceCurrentQueueItem item = new SourceCurrentQueueItem();
		if (xml == null)
			return item;

		item.Name = XmlUtilPlayQueue.getTagValue(xml, "ListName");
		int listInfoEnd = xml.indexOf("</ListInfo>");
		String listInfo = listInfoEnd < 0 ? "" : xml.substring(0, listInfoEnd);
		item.Source = XmlUtilPlayQueue.getTagValue(listInfo, "SourceName");
		item.SearchUrl = XmlUtilPlayQueue.getTagValue(listInfo, "SearchUrl");
		item.Quality = XmlUtilPlayQueue.getTagValue(listInfo, "Quality");
		item.UpdateTime = XmlUtilPlayQueue.getTagValue(listInfo, "UpdateTime");
		item.LastPlayIndex = XmlUtilPlayQueue.getTagValue(listInfo, "LastPlayIndex");
		item.TrackNumber = XmlUtilPlayQueue.getTagValue(listInfo, "TrackNumber");
		item.isRadio = XmlUtilPlayQueue.getTagValue(listInfo, "Radio").equals("1");

		Matcher m = Pattern.compile("<Track([0-9]+)>(.*?)</Track\\1>", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			String track = m.group(2);
			try {
				String metadata = XmlUtilPlayQueue.getTagValue(track, "Metadata");
				AlbumInfo albumInfo = XmlAlbumInfo.convert2AlbumInfo(metadata);
				String url = XmlUtilPlayQueue.getTagValue(track, "URL");
				if (url.length() > 0)
					albumInfo.playUri = url;
				item.tracksList.add(albumInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * Track metadata of "qplay" sources: a JSON object after the "qplay" marker, still XML-escaped
	 * as it came in the event. Returns null when it does not parse.
	 */
	public static AlbumInfo parseQplayMetaData(String metaData) {
		String json = XmlUtilPlayQueue.Decode(metaData);
		int start = json.indexOf('{');
		if (start < 0)
			return null;
		return XmlAlbumInfo.convertQplayMeta2AlbumInfo(json.substring(start));
	}
}

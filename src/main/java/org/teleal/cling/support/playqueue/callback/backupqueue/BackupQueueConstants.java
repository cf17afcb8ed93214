/*
 * Produces the QueueContext XML string for BackUpQueue. One method writes a PlayList with no
 * tracks by hand. The others hand the list and its tracks to PlayQueueXmlCreator and return what
 * it builds.
 */
package org.teleal.cling.support.playqueue.callback.backupqueue;

import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * Builds the QueueContext sent with BackUpQueue when a list is stored under a preset key.
 */
public class BackupQueueConstants {

	/**
	 * A list without tracks: the speaker keeps the list's name, source and search address and
	 * fills the tracks itself.
	 */
	public static String getBackupQueueContext(ListInfoItem item) {
		StringBuffer context = new StringBuffer();
		context.append("<?xml version=\"1.0\" ?>");
		context.append("<PlayList>");
		// Name, Source and SearchUrl pass through getCommonStr and then Encode before insertion.
		// The numeric and time fields below are appended through their string form without
		// escaping.
		context.append("<ListName>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(item.Name)) + "</ListName>");
		context.append("<ListInfo>");
		context.append("<SourceName>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(item.Source)) + "</SourceName>");
		context.append("<SearchUrl>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(item.SearchUrl)) + "</SearchUrl>");
		context.append("<TrackNumber>" + item.TrackNumber + "</TrackNumber>");
		context.append("<Quality>" + item.Quality + "</Quality>");
		context.append("<UpdateTime>" + item.UpdateTime + "</UpdateTime>");
		context.append("<LastPlayIndex>" + item.LastPlayIndex + "</LastPlayIndex>");
		// The element names CurrentPage and TotalPages differ from the field names currPage and
		// totalPage, so renaming either side must keep this mapping.
		context.append("<CurrentPage>" + item.currPage + "</CurrentPage>");
		context.append("<TotalPages>" + item.totalPage + "</TotalPages>");
		context.append("</ListInfo>");
		context.append("</PlayList>");
		return context.toString();
	}

	/**
	 * The three variants below differ only in which PlayQueueXmlCreator builder they call, each
	 * receiving the list item and its tracks unchanged.
	 */
	public static String getTFCardBackupQueueContext(ListInfoItem item, List<AlbumInfo> albumInfos) {
		return PlayQueueXmlCreator.createXml4CreateTFCardBackQueue(item, albumInfos);
	}

	public static String getTTPODBackupQueueContext(ListInfoItem item, List<AlbumInfo> albumInfos) {
		return PlayQueueXmlCreator.createXml4CreateTTPODBackQueue(item, albumInfos);
	}

	public static String getOtherCustomBackupQueueContext(ListInfoItem item, List<AlbumInfo> albumInfos) {
		return PlayQueueXmlCreator.createXml4CreateOtherCustomBackQueue(item, albumInfos);
	}
}

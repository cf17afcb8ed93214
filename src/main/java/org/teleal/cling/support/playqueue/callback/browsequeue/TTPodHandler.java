/*
 * Reads the list fields shared by every total-queue entry. parse() builds a plain SourceItemBase,
 * while the static parseBase is also called by DoubanHandler and PandoraHandler before they add
 * their own fields.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * Reads one list entry (<ListRoot>...</ListRoot>) of the total queue.
 */
public class TTPodHandler {

	protected String source;

	public TTPodHandler(String source) {
		this.source = source;
	}

	public SourceItemBase parse() {
		SourceItemBase item = new SourceItemBase();
		parseBase(source, item);
		return item;
	}

	/**
	 * Fills the fields every entry has, each from the element of the same name.
	 */
	static void parseBase(String xml, SourceItemBase item) {
		item.Name = XmlUtilPlayQueue.getTagValue(xml, "Name");
		item.Source = XmlUtilPlayQueue.getTagValue(xml, "Source");
		item.SearchUrl = XmlUtilPlayQueue.getTagValue(xml, "SearchUrl");
		item.PicUrl = XmlUtilPlayQueue.getTagValue(xml, "PicUrl");
		item.Quality = XmlUtilPlayQueue.getTagValue(xml, "Quality");
		item.UpdateTime = XmlUtilPlayQueue.getTagValue(xml, "UpdateTime");
		item.LastPlayIndex = XmlUtilPlayQueue.getTagValue(xml, "LastPlayIndex");
		item.TrackNumber = XmlUtilPlayQueue.getTagValue(xml, "TrackNumber");
		// isRadio is true only when the Radio text is exactly "1", e.g. "1" gives true while "0"
		// or "true" give false. getTagValue must return a non-null string here or equals throws.
		item.isRadio = XmlUtilPlayQueue.getTagValue(xml, "Radio").equals("1");
	}
}

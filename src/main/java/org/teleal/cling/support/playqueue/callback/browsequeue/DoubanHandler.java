/*
 * Turns one Douban XML fragment into a SourceItemDouban. TTPodHandler.parseBase fills the common
 * list fields first, then the Douban-only elements are read by tag name.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * Reads one Douban entry of the total queue, or the Douban account queue.
 */
public class DoubanHandler {

	private String source;

	public DoubanHandler(String source) {
		this.source = source;
	}

	public SourceItemBase parse() {
		// parse() declares SourceItemBase but builds this subclass, which lets
		// DoubanQueueController cast the result.
		SourceItemDouban item = new SourceItemDouban();
		TTPodHandler.parseBase(source, item);
		// Each field holds whatever getTagValue returns for that element within the whole
		// fragment.
		item.MarkSearch = XmlUtilPlayQueue.getTagValue(source, "MarkSearch");
		item.Login_username = XmlUtilPlayQueue.getTagValue(source, "Login_username");
		item.Login_password = XmlUtilPlayQueue.getTagValue(source, "Login_password");
		item.Icon = XmlUtilPlayQueue.getTagValue(source, "Icon");
		item.StationID = XmlUtilPlayQueue.getTagValue(source, "StationID");
		item.Group_name = XmlUtilPlayQueue.getTagValue(source, "Group_name");
		return item;
	}
}

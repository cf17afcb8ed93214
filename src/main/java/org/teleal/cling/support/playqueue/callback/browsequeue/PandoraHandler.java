/*
 * Turns one Pandora XML fragment into a SourceItemPandora. TTPodHandler.parseBase fills the common
 * list fields, then the Pandora-only elements are read by tag name.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * Reads one Pandora entry of the total queue, or the Pandora account queue.
 */
public class PandoraHandler {

	private String source;

	public PandoraHandler(String source) {
		this.source = source;
	}

	public SourceItemBase parse() {
		// The concrete type is what PandoraQueueController casts to, although the method declares
		// SourceItemBase.
		SourceItemPandora item = new SourceItemPandora();
		TTPodHandler.parseBase(source, item);
		item.MarkSearch = XmlUtilPlayQueue.getTagValue(source, "MarkSearch");
		item.Login_username = XmlUtilPlayQueue.getTagValue(source, "Login_username");
		item.Login_password = XmlUtilPlayQueue.getTagValue(source, "Login_password");
		// Http_proxy is read here but has no counterpart in DoubanHandler.
		item.Http_proxy = XmlUtilPlayQueue.getTagValue(source, "Http_proxy");
		return item;
	}
}

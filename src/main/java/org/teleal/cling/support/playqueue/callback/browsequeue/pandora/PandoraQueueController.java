/*
 * Converts the Pandora account queue's XML into a SourceItemPandora, filling in a name and a
 * source when the parsed entry lacks them.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.pandora;

import org.teleal.cling.support.playqueue.callback.browsequeue.PandoraHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class PandoraQueueController {

	/**
	 * Reads the Pandora account queue (a PlayList whose ListInfo carries MarkSearch and the
	 * login).
	 */
	public static SourceItemPandora withXmlConvert(String xml) {
		// The cast holds because PandoraHandler.parse builds a SourceItemPandora.
		SourceItemPandora item = (SourceItemPandora) new PandoraHandler(xml).parse();
		// An empty Name falls back to ListName, and an empty Source to the Pandora queue type.
		if (item.Name.length() == 0)
			item.Name = XmlUtilPlayQueue.getTagValue(xml, "ListName");
		if (item.Source.length() == 0)
			item.Source = IPlayQueueType.ExtPandoraRadio;
		return item;
	}
}

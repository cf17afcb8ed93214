package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.support.playqueue.callback.browsequeue.DoubanHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class DoubanQueueController {

	/**
	 * Reads the Douban account queue (a PlayList whose ListInfo carries MarkSearch and the login).
	 * Name is the user's name when the speaker gives one, else the list name.
	 */
	public static SourceItemDouban withXmlConvert(String xml) {
		SourceItemDouban item = (SourceItemDouban) new DoubanHandler(xml).parse();
		if (item.Name.length() == 0)
			item.Name = XmlUtilPlayQueue.getTagValue(xml, "ListName");
		if (item.Source.length() == 0)
			item.Source = IPlayQueueType.ExtDoubanRadio;
		return item;
	}
}

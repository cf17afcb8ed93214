package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.jupnp.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

/**
 * BrowseQueue for the Douban account queue ("Douban"): login state and user.
 */
public abstract class BrowseQueueDouban extends BrowseQueueCurrent {

	public BrowseQueueDouban(Service service) {
		super(service, IPlayQueueType.ExtDoubanRadio);
	}
}

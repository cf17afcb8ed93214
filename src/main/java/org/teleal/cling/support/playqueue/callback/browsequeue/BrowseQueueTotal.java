package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.jupnp.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

/**
 * BrowseQueue for "TotalQueue": every list the speaker holds, read by TotalQueueController.
 */
public abstract class BrowseQueueTotal extends BrowseQueueCurrent {

	public BrowseQueueTotal(Service service) {
		super(service, IPlayQueueType.ExtTotalQueue);
	}
}

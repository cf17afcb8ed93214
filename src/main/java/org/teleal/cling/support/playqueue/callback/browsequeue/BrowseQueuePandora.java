package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.jupnp.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

/**
 * BrowseQueue for the Pandora account queue ("Pandora"): login state and user.
 */
public abstract class BrowseQueuePandora extends BrowseQueueCurrent {

	public BrowseQueuePandora(Service service) {
		super(service, IPlayQueueType.ExtPandoraRadio);
	}
}

package org.teleal.cling.support.playqueue.callback;

import org.jupnp.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueueCurrent;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

/**
 * PlayQueue BrowseQueue for the queue of the speaker's USB disk ("USBDiskQueue").
 */
public abstract class BrowseQueueUSBDisk extends BrowseQueueCurrent {

	public BrowseQueueUSBDisk(Service service) {
		super(service, IPlayQueueType.ExtUSBDiskQueue);
	}
}

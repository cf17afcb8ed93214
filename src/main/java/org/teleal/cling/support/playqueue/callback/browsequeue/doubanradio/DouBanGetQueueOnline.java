package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue GetQueueOnline: makes the speaker refresh its Douban channel lists.
 */
public abstract class DouBanGetQueueOnline extends ActionCallback {

	public DouBanGetQueueOnline(Service service) {
		super(new ActionInvocation(service.getAction("GetQueueOnline")));
	}
}

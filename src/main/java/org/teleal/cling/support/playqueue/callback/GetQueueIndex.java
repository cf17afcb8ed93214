package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue GetQueueIndex: the 1-based playing position in the named queue, output CurrentIndex.
 */
public abstract class GetQueueIndex extends ActionCallback {

	public GetQueueIndex(Service service, String QueueName) {
		super(new ActionInvocation(service.getAction("GetQueueIndex")));
		getActionInvocation().setInput("QueueName", QueueName);
	}
}

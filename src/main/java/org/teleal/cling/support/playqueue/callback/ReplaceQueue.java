package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue ReplaceQueue: replaces the tracks of the queue named in QueueContext (PlayList XML).
 */
public abstract class ReplaceQueue extends ActionCallback {

	public ReplaceQueue(Service service, String QueueContext) {
		super(new ActionInvocation(service.getAction("ReplaceQueue")));
		getActionInvocation().setInput("QueueContext", QueueContext);
	}
}

package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue BackUpQueue: stores the queue described by QueueContext (PlayList XML) on the speaker
 * without playing it.
 */
public abstract class BackUpQueue extends ActionCallback {

	public BackUpQueue(Service service, String QueueContext) {
		super(new ActionInvocation(service.getAction("BackUpQueue")));
		getActionInvocation().setInput("QueueContext", QueueContext);
	}
}

/*
 * Prepares a DeleteQueue invocation whose only input is the queue name. Success and failure
 * handling are left to the subclass.
 */
package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue DeleteQueue: removes a stored queue.
 */
public abstract class DeleteQueue extends ActionCallback {

	public DeleteQueue(Service service, String QueueName) {
		super(new ActionInvocation(service.getAction("DeleteQueue")));
		getActionInvocation().setInput("QueueName", QueueName);
	}
}

package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue CreateQueue: creates the queue described by QueueContext (PlayList XML), replacing one
 * of the same name.
 */
public abstract class CreateQueue extends ActionCallback {

	public CreateQueue(Service service, String QueueContext) {
		super(new ActionInvocation(service.getAction("CreateQueue")));
		getActionInvocation().setInput("QueueContext", QueueContext);
	}

	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue AppendTracksInQueue: adds the tracks of QueueContext (PlayList XML) to the end of the
 * queue of that name.
 */
public abstract class AppendTracksInQueue extends ActionCallback {

	public AppendTracksInQueue(Service service, String QueueContext) {
		super(new ActionInvocation(service.getAction("AppendTracksInQueue")));
		getActionInvocation().setInput("QueueContext", QueueContext);
	}

	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

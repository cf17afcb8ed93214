package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue AppendTracksInQueueEx: inserts the tracks of QueueContext into the current queue next
 * to StartIndex (Direction tells on which side).
 */
public abstract class AppendTracksInQueueEx extends ActionCallback {

	public AppendTracksInQueueEx(Service service, String QueueContext, int StartIndex, int Direction) {
		super(new ActionInvocation(service.getAction("AppendTracksInQueueEx")));
		getActionInvocation().setInput("QueueContext", QueueContext);
		getActionInvocation().setInput("StartIndex", String.valueOf(StartIndex));
		getActionInvocation().setInput("Direction", String.valueOf(Direction));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

/*
 * Prepares a RemoveTracksInQueue invocation for an inclusive track range of one named queue. Reply
 * handling is left to the subclass.
 */
package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue RemoveTracksInQueue: removes tracks StartIndex..EndIndex (1-based, inclusive) from the
 * named queue.
 */
public abstract class RemoveTracksInQueue extends ActionCallback {

	public RemoveTracksInQueue(Service service, String QueueName, int StartIndex, int EndIndex) {
		super(new ActionInvocation(service.getAction("RemoveTracksInQueue")));
		getActionInvocation().setInput("QueueName", QueueName);
		// Bounds are sent unchecked as decimal strings, so removing track 2 alone means StartIndex
		// 2 and EndIndex 2.
		getActionInvocation().setInput("StartIndex", String.valueOf(StartIndex));
		getActionInvocation().setInput("EndIndex", String.valueOf(EndIndex));
	}
}

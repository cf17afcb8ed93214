/*
 * Prepares a PlayQueueWithIndex invocation naming a queue and a start track. Reply handling is
 * left to the subclass.
 */
package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * PlayQueue PlayQueueWithIndex: plays the named queue from track Index (1-based).
 */
public abstract class PlayQueueWithIndex extends ActionCallback {

	public PlayQueueWithIndex(Service service, String QueueName, UnsignedIntegerFourBytes Index) {
		super(new ActionInvocation(service.getAction("PlayQueueWithIndex")));
		getActionInvocation().setInput("QueueName", QueueName);
		// Index is sent as its decimal string, e.g. 3 as "3", and the unsigned type keeps it
		// non-negative.
		getActionInvocation().setInput("Index", Index.toString());
	}
}

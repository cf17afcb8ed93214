/*
 * Prepares a SetQueueLoopMode invocation and leaves the reply to the subclass.
 */
package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue SetQueueLoopMode: LoopMode as in DlnaServiceProvider.IQueueLoopMode.
 */
public abstract class SetQueueLoopMode extends ActionCallback {

	public SetQueueLoopMode(Service service, int LoopMode) {
		super(new ActionInvocation(service.getAction("SetQueueLoopMode")));
		// The mode is sent unchecked as a decimal string, so keeping it in range is up to the
		// caller.
		getActionInvocation().setInput("LoopMode", String.valueOf(LoopMode));
	}
}

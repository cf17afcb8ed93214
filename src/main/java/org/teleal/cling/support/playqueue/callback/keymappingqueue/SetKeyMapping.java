package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue SetKeyMapping: replaces the preset keys with the KeyList XML in QueueContext.
 */
public abstract class SetKeyMapping extends ActionCallback {

	public SetKeyMapping(Service service, String QueueContext) {
		super(new ActionInvocation(service.getAction("SetKeyMapping")));
		getActionInvocation().setInput("QueueContext", QueueContext);
	}
}

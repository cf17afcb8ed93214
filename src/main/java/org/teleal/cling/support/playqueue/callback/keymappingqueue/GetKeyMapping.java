package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue GetKeyMapping: the preset keys as KeyList XML in output QueueContext.
 */
public abstract class GetKeyMapping extends ActionCallback {

	public GetKeyMapping(Service service) {
		super(new ActionInvocation(service.getAction("GetKeyMapping")));
	}
}

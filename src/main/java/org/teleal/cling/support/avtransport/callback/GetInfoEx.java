package org.teleal.cling.support.avtransport.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * AVTransport GetInfoEx: transport state, track, position, volume, channel, loop mode and slave
 * list in one reply. Callers read the output map.
 */
public abstract class GetInfoEx extends ActionCallback {

	public GetInfoEx(Service service) {
		super(new ActionInvocation(service.getAction("GetInfoEx")));
		getActionInvocation().setInput("InstanceID", "0");
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}

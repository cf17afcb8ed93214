/*
 * Builds a GetTransportSettings invocation fixed to transport instance 0. Its success does
 * nothing, so a subclass must override it to read PlayMode.
 */
package org.teleal.cling.support.avtransport.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * AVTransport GetTransportSettings (outputs PlayMode and RecQualityMode).
 */
public abstract class GetTransportSettings extends ActionCallback {

	public GetTransportSettings(Service service) {
		super(new ActionInvocation(service.getAction("GetTransportSettings")));
		// No constructor takes another instance number.
		getActionInvocation().setInput("InstanceID", "0");
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}

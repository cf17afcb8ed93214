/*
 * Builds the SetChannel call for instance 0 with the channel as decimal text, so 2 is sent as "2";
 * no success or failure handler is defined here.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.teleal.cling.controlpoint.ActionCallbackNotResponse;

/**
 * RenderingControl SetChannel: 0 left, 1 right, 2 stereo.
 */
public abstract class SetChannel extends ActionCallbackNotResponse {

	public SetChannel(Service service, int desiredChannel) {
		super(new ActionInvocation(service.getAction("SetChannel")));
		getActionInvocation().setInput("InstanceID", "0");
		getActionInvocation().setInput("DesiredChannel", String.valueOf(desiredChannel));
	}
}

/*
 * Asks RenderingControl instance 0 for its output channel, then either hands the parsed number to
 * received or routes a missing value to failure.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * RenderingControl GetChannel: the output channel (0 left, 1 right, 2 stereo) in CurrentChannel.
 */
public abstract class GetChannel extends ActionCallback {

	public GetChannel(Service service) {
		super(new ActionInvocation(service.getAction("GetChannel")));
		getActionInvocation().setInput("InstanceID", "0");
	}

	@Override
	public void success(ActionInvocation invocation) {
		ActionArgumentValue channel = invocation.getOutput("CurrentChannel");
		// A missing argument or value goes to failure with a null UpnpResponse, so failure
		// implementations must accept a null operation.
		if (channel == null || channel.getValue() == null) {
			failure(invocation, null, "GetChannel: no CurrentChannel");
			return;
		}
		// parseInt needs decimal text: "2" gives 2, stereo; any other text throws
		// NumberFormatException.
		received(invocation, Integer.parseInt(channel.getValue().toString()));
	}

	public abstract void received(ActionInvocation actionInvocation, int currentChannel);
}

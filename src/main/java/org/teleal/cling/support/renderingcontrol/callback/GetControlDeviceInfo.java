package org.teleal.cling.support.renderingcontrol.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * RenderingControl GetControlDeviceInfo: MultiType (1 master, 0 slave), SlaveMask, Status (JSON
 * device properties) and SlaveList (JSON). Callers read the output map.
 */
public abstract class GetControlDeviceInfo extends ActionCallback {

	public GetControlDeviceInfo(Service service) {
		super(new ActionInvocation(service.getAction("GetControlDeviceInfo")));
		getActionInvocation().setInput("InstanceID", "0");
	}
}

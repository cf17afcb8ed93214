/*
 * Builds the DeleteAlarmQueue call for instance 0. The alarm name is passed unchanged, and no
 * success or failure handler is defined here.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * RenderingControl DeleteAlarmQueue: removes the named alarm.
 */
public abstract class DeleteAlarmQueue extends ActionCallback {

	public DeleteAlarmQueue(Service service, String AlarmName) {
		super(new ActionInvocation(service.getAction("DeleteAlarmQueue")));
		getActionInvocation().setInput("InstanceID", "0");
		getActionInvocation().setInput("AlarmName", AlarmName);
	}
}

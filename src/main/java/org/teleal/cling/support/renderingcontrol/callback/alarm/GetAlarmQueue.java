package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * RenderingControl GetAlarmQueue: the AlarmInfo XML of the named alarm in output AlarmContext.
 */
public abstract class GetAlarmQueue extends ActionCallback {

	public GetAlarmQueue(Service service, String AlarmName) {
		super(new ActionInvocation(service.getAction("GetAlarmQueue")));
		getActionInvocation().setInput("InstanceID", "0");
		getActionInvocation().setInput("AlarmName", AlarmName);
	}
}

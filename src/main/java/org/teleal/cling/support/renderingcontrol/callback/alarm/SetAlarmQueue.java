package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * RenderingControl SetAlarmQueue: stores (or replaces, by name) the alarm given as AlarmInfo XML.
 */
public abstract class SetAlarmQueue extends ActionCallback {

	public SetAlarmQueue(Service service, AlarmInfo AlarmContext) {
		super(new ActionInvocation(service.getAction("SetAlarmQueue")));
		getActionInvocation().setInput("InstanceID", "0");
		getActionInvocation().setInput("AlarmContext", AlarmContext.toString());
	}
}

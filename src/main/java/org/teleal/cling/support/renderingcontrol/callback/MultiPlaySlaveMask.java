package org.teleal.cling.support.renderingcontrol.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * RenderingControl MultiPlaySlaveMask: 1 masks this slave (it stops following its master's
 * playback), 0 unmasks it.
 */
public abstract class MultiPlaySlaveMask extends ActionCallback {

	public MultiPlaySlaveMask(Service service, int ui4_maskflag) {
		super(new ActionInvocation(service.getAction("MultiPlaySlaveMask")));
		getActionInvocation().setInput("InstanceID", "0");
		getActionInvocation().setInput("MaskFlag", String.valueOf(ui4_maskflag));
	}
}

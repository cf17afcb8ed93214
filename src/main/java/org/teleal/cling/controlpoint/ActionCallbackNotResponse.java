package org.teleal.cling.controlpoint;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;

/**
 * Base of the setter actions whose reply carries no output arguments.
 */
public abstract class ActionCallbackNotResponse extends ActionCallback {

	protected ActionCallbackNotResponse(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}
}

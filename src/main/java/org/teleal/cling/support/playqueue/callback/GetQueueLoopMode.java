/*
 * Prepares a GetQueueLoopMode invocation that sends no inputs. The subclass must supply success
 * and failure to read the reply.
 */
package org.teleal.cling.support.playqueue.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue GetQueueLoopMode: output LoopMode (see DlnaServiceProvider.IQueueLoopMode).
 */
public abstract class GetQueueLoopMode extends ActionCallback {

	public GetQueueLoopMode(Service service) {
		super(new ActionInvocation(service.getAction("GetQueueLoopMode")));
	}
}

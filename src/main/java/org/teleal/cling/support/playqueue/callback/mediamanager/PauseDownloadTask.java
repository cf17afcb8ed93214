/*
 * Builds the PauseDownloadTask call from a task ID and a TaskContext string, both passed through
 * unchanged.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * MediaManager PauseDownloadTask: pauses task TaskID.
 */
public abstract class PauseDownloadTask extends ActionCallback {

	public PauseDownloadTask(Service service, String TaskID, String TaskContext) {
		super(new ActionInvocation(service.getAction("PauseDownloadTask")));
		getActionInvocation().setInput("TaskID", TaskID);
		getActionInvocation().setInput("TaskContext", TaskContext);
	}

	/**
	 * Nothing happens on success or failure unless a subclass overrides these handlers.
	 */
	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

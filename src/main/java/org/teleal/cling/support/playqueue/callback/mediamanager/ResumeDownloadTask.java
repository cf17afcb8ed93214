/*
 * Builds the ResumeDownloadTask call with the same two inputs as the pause call, TaskID and
 * TaskContext, passed as given.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * MediaManager ResumeDownloadTask: resumes task TaskID.
 */
public abstract class ResumeDownloadTask extends ActionCallback {

	public ResumeDownloadTask(Service service, String TaskID, String TaskContext) {
		super(new ActionInvocation(service.getAction("ResumeDownloadTask")));
		getActionInvocation().setInput("TaskID", TaskID);
		getActionInvocation().setInput("TaskContext", TaskContext);
	}

	/**
	 * These handlers are empty; a subclass overrides them to learn whether the task resumed.
	 */
	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

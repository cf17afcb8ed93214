/*
 * Builds the DeleteDownloadTask call. TaskID, the DeleteFile flag as text ("0" or "1") and
 * TaskContext are all set in the constructor, before the callback is executed.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * MediaManager DeleteDownloadTask: removes task TaskID (or all of UnfinishedTasks);
 * DeleteFile 1 also deletes the partial file.
 */
public abstract class DeleteDownloadTask extends ActionCallback {

	public DeleteDownloadTask(Service service, String TaskID, int DeleteFile, String TaskContext) {
		super(new ActionInvocation(service.getAction("DeleteDownloadTask")));
		getActionInvocation().setInput("TaskID", TaskID);
		getActionInvocation().setInput("DeleteFile", String.valueOf(DeleteFile));
		getActionInvocation().setInput("TaskContext", TaskContext);
	}

	/**
	 * Both handlers are empty, so the outcome of the delete reaches a caller only through a
	 * subclass that overrides them.
	 */
	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

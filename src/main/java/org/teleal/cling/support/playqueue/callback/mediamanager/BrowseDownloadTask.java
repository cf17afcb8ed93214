/*
 * Builds the MediaManager BrowseDownloadTask call and sets its three inputs; PerPage and Page go
 * over the wire as decimal text, so PerPage 20 and Page 1 are sent as "20" and "1".
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * MediaManager BrowseDownloadTask: the tasks of TaskName (UnfinishedTasks or FinishedTasks),
 * PerPage per page (0 = all), as XML in output TaskContext.
 */
public abstract class BrowseDownloadTask extends ActionCallback {

	public BrowseDownloadTask(Service service, String TaskName, int PerPage, int Page) {
		super(new ActionInvocation(service.getAction("BrowseDownloadTask")));
		getActionInvocation().setInput("TaskName", TaskName);
		getActionInvocation().setInput("PerPage", String.valueOf(PerPage));
		getActionInvocation().setInput("Page", String.valueOf(Page));
	}

	/**
	 * Both handlers are empty here, so a subclass overrides success to read TaskContext from the
	 * invocation's output, and failure to handle an error.
	 */
	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

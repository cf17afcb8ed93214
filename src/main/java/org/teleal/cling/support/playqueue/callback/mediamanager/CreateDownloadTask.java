package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * MediaManager CreateDownloadTask: the speaker downloads the files listed in TaskContext
 * (TaskList XML) to its storage.
 */
public abstract class CreateDownloadTask extends ActionCallback {

	public CreateDownloadTask(Service service, String TaskContext) {
		super(new ActionInvocation(service.getAction("CreateDownloadTask")));
		getActionInvocation().setInput("TaskContext", TaskContext);
	}

	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * MediaManager DeleteMedia: deletes file FileID, or with FileID -1 the whole album or artist
 * named by Filter, from storage ObjectID.
 */
public abstract class DeleteMedia extends ActionCallback {

	public DeleteMedia(Service service, String ObjectID, String MediaType, String Filter, String FileID) {
		super(new ActionInvocation(service.getAction("DeleteMedia")));
		getActionInvocation().setInput("ObjectID", ObjectID);
		getActionInvocation().setInput("MediaType", MediaType);
		getActionInvocation().setInput("Filter", Filter);
		getActionInvocation().setInput("FileID", FileID);
	}

	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

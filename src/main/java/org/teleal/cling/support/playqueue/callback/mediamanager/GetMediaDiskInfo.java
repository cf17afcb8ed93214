package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * MediaManager GetMediaDiskInfo: number of media files and free bytes of the storage, as XML
 * in output Result.
 */
public abstract class GetMediaDiskInfo extends ActionCallback {

	public GetMediaDiskInfo(Service service) {
		super(new ActionInvocation(service.getAction("GetMediaDiskInfo")));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

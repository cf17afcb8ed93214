package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;

/**
 * MediaManager BrowseMedia: media in storage ObjectID (USBDISK or DOWNLOAD) of MediaType
 * (TotalMusic, TotalAlbum, TotalArtist, Album, AlbumInverted, Artist) matching Filter, one
 * page as XML in output Result.
 */
public abstract class BrowseMedia extends ActionCallback {

	public BrowseMedia(Service service, String ObjectID, String BrowseFlag, String MediaType, String Filter, int PerPage, int Page) {
		super(new ActionInvocation(service.getAction("BrowseMedia")));
		getActionInvocation().setInput("ObjectID", ObjectID);
		getActionInvocation().setInput("BrowseFlag", BrowseFlag);
		getActionInvocation().setInput("MediaType", MediaType);
		getActionInvocation().setInput("Filter", Filter);
		getActionInvocation().setInput("PerPage", String.valueOf(PerPage));
		getActionInvocation().setInput("Page", String.valueOf(Page));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}
}

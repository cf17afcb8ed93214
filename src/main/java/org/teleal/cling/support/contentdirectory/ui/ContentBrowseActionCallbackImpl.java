/*
 * Browses one ContentDirectory container's direct children and turns the returned DIDL-Lite into
 * ContentItems, containers before items. It then passes the whole list to the subclass's
 * onReceiveCallback.
 */
package org.teleal.cling.support.contentdirectory.ui;

import com.galsaza.model.ContentItem;

import java.util.ArrayList;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * ContentDirectory Browse of a container's direct children, handed over as ContentItems:
 * sub-containers first, then items.
 */
public abstract class ContentBrowseActionCallbackImpl extends Browse {

	/**
	 * Handed to every ContentItem built in received, so each item is tied to the service that
	 * listed it.
	 */
	private Service service;

	public ContentBrowseActionCallbackImpl(Service service, Container container) {
		super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN);
		this.service = service;
	}

	@Override
	public void received(ActionInvocation actionInvocation, DIDLContent didl) {
		// An empty DIDL result yields an empty list, which is still delivered to
		// onReceiveCallback.
		ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
		for (Container childContainer : didl.getContainers()) {
			contentItems.add(new ContentItem(childContainer, service, false));
		}
		for (Item childItem : didl.getItems()) {
			contentItems.add(new ContentItem(childItem, service));
		}
		onReceiveCallback(contentItems);
	}

	@Override
	public void updateStatus(Status status) {
	}

	/**
	 * A failed browse ends here without calling onReceiveCallback, and updateStatus ignores
	 * progress as well.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	}

	public abstract void onReceiveCallback(ArrayList<ContentItem> contentItems);
}

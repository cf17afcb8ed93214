package org.lanvalia.mediaserver;

import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * One entry of the phone's media tree: a container, or an item with the file that backs it.
 */
public class ContentNode {
	private Container container;
	private Item item;
	private String fullPath;

	public ContentNode(String id, Container container) {
		this.container = container;
	}

	public ContentNode(String id, Item item, String fullPath) {
		this.item = item;
		this.fullPath = fullPath;
	}

	public Container getContainer() {
		return container;
	}

	public Item getItem() {
		return item;
	}

	public String getFullPath() {
		return fullPath;
	}

	public boolean isItem() {
		return item != null;
	}
}

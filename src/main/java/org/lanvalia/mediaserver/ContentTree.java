/*
 * A static map from object id to node, shared by the ContentDirectory browse and the HTTP file
 * server. The root container is built and registered during class initialization. Lookups and
 * additions are synchronized on the class.
 */
package org.lanvalia.mediaserver;

import java.util.HashMap;
import java.util.Map;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;

/**
 * The phone's shared media tree, keyed by object id. The root container has id "0".
 */
public class ContentTree {
	public final static String ROOT_ID = "0";

	private static final Map<String, ContentNode> contentMap = new HashMap<String, ContentNode>();
	/**
	 * Static fields initialize in textual order, so contentMap must stay above this line;
	 * otherwise createRootNode would put into a null map.
	 */
	private static final ContentNode rootNode = createRootNode();

	private static ContentNode createRootNode() {
		// The root uses "-1" as its parent id and starts with a child count of 0.
		Container root = new Container(ROOT_ID, "-1", "GNaP MediaServer", "GNaP MediaServer",
				new DIDLObject.Class("object.container"), 0);
		root.setRestricted(true);
		root.setSearchable(true);
		root.setWriteStatus(WriteStatus.NOT_WRITABLE);
		ContentNode node = new ContentNode(ROOT_ID, root);
		contentMap.put(ROOT_ID, node);
		return node;
	}

	public static ContentNode getRootNode() {
		return rootNode;
	}

	public static synchronized ContentNode getNode(String id) {
		return contentMap.get(id);
	}

	public static synchronized void addNode(String id, ContentNode node) {
		contentMap.put(id, node);
	}
}

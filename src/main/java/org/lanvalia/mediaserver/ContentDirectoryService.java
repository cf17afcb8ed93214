/*
 * Answers Browse requests from the phone's ContentTree. A metadata browse returns the node itself
 * with a total of 1; a children browse lists a container's sub-containers first, then its items
 * with each id once, and returns the slice given by firstResult and maxResults. The DIDL XML is
 * generated from that content before the address substitution, so the placeholder never has to
 * appear in the tree's own links.
 */
package org.lanvalia.mediaserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiIPUtil;

/**
 * ContentDirectory of the phone's media server, browsing ContentTree. Resource links are stored
 * as "http://#IP_Param#<id>"; the phone's address and the HTTP server port go in their place.
 */
public class ContentDirectoryService extends AbstractContentDirectoryService {

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter,
			long firstResult, long maxResults, SortCriterion[] orderby)
			throws ContentDirectoryException {
		// This lookup runs outside the try, so an unknown id reaches the client as NO_SUCH_OBJECT
		// instead of CANNOT_PROCESS.
		ContentNode node = ContentTree.getNode(objectID);
		if (node == null) {
			throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
		}
		try {
			DIDLContent didl = new DIDLContent();
			long total;
			if (browseFlag == BrowseFlag.METADATA) {
				if (node.isItem()) {
					didl.addItem(node.getItem());
				} else {
					didl.addContainer(node.getContainer());
				}
				total = 1;
			} else {
				if (node.isItem()) {
					// Items have no children to list, so a children browse of an item is refused.
					throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, "not a container");
				}
				Container container = node.getContainer();
				List<Object> children = new ArrayList<Object>();
				// Containers go first, so paging counts them before the items.
				children.addAll(container.getContainers());
				// Each scan and page query of the phone's songs adds them to the tree again: each is listed once.
				Set<String> ids = new HashSet<String>();
				for (Item item : container.getItems())
					if (ids.add(item.getId()))
						children.add(item);
				total = children.size();
				// A maxResults of 0 means no limit. With 10 children, firstResult 4 and maxResults
				// 3, end is 7 and children 4 to 6 are returned; a firstResult at or past the total
				// gives an empty page.
				long end = maxResults > 0 ? Math.min(total, firstResult + maxResults) : total;
				for (long i = firstResult; i < end; i++) {
					Object child = children.get((int) i);
					if (child instanceof Container) {
						didl.addContainer((Container) child);
					} else {
						didl.addItem((Item) child);
					}
				}
			}
			String ip = WifiIPUtil.makeIPV4IP(WAApplication.me);
			String xml = new DIDLParser().generate(didl)
					.replace("#IP_Param#", ip + ":" + MediaServer.port + "/");
			// The second number is the count returned on this page and the third is the total
			// before paging, so clients can request further pages.
			return new BrowseResult(xml, didl.getCount(), total);
		} catch (ContentDirectoryException e) {
			// Rethrown as it is, so the "not a container" error keeps its code instead of being
			// wrapped again below.
			throw e;
		} catch (Exception e) {
			throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
		}
	}
}

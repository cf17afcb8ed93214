/*
 * Reads what a media server's DIDL objects carry. getAlbumArtURI returns an item's first
 * albumArtURI property. scanKind decides a container's kind in three steps: its upnp:class prefix,
 * then the first audio, image or video item it holds, then words in its title. doScanContainerInfo
 * stores that result by container id; isAudio, isImage and isVedio use the stored kind, or compute
 * it again without storing it. The cache is shared static state guarded by the class lock.
 */
package org.lanvalia.mediaserver.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

/**
 * Reads what the DIDL objects of a media server carry: an item's album art link, and what kind of
 * media a folder holds (from its upnp:class, its items, then its title). The kind found by
 * doScanContainerInfo is remembered by container id.
 */
public class DIDLContentScanner {
	/**
	 * The kinds scanKind can return; KIND_OTHER covers containers none of the three steps could
	 * classify.
	 */
	private static final int KIND_OTHER = 0;
	private static final int KIND_AUDIO = 1;
	private static final int KIND_IMAGE = 2;
	private static final int KIND_VIDEO = 3;

	/**
	 * Filled only by doScanContainerInfo and never cleared here; a later scan of the same id
	 * replaces the entry.
	 */
	private static final Map<String, Integer> containerKinds = new HashMap<String, Integer>();

	/**
	 * The value of the first upnp:albumArtURI property, or "" when there is none.
	 */
	public static String getAlbumArtURI(Item item) {
		if (item == null) {
			return "";
		}
		for (DIDLObject.Property<?> pr : item.getProperties()) {
			// The property name is matched case-insensitively; properties with a null value are
			// skipped, and the next matching one can still be used.
			if ("albumArtURI".equalsIgnoreCase(pr.getDescriptorName()) && pr.getValue() != null) {
				return pr.getValue().toString();
			}
		}
		return "";
	}

	public static synchronized void doScanContainerInfo(Container container) {
		if (container == null || container.getId() == null) {
			return;
		}
		containerKinds.put(container.getId(), scanKind(container));
	}

	public static boolean isAudio(Container container) {
		return kindOf(container) == KIND_AUDIO;
	}

	public static boolean isImage(Container container) {
		return kindOf(container) == KIND_IMAGE;
	}

	public static boolean isVedio(Container container) {
		return kindOf(container) == KIND_VIDEO;
	}

	private static synchronized int kindOf(Container container) {
		if (container == null) {
			return KIND_OTHER;
		}
		// On a cache miss, the kind is computed from the container's current contents each time.
		Integer kind = container.getId() != null ? containerKinds.get(container.getId()) : null;
		return kind != null ? kind : scanKind(container);
	}

	private static int scanKind(Container container) {
		// The class is lowercased, so "object.container.album.musicAlbum" matches the lowercase
		// prefixes below; a missing class becomes "" and falls through to the later checks.
		String clazz = container.getClazz() != null && container.getClazz().getValue() != null
				? container.getClazz().getValue().toLowerCase(Locale.US) : "";
		// Prefix tests, so subclasses of these classes get the same kind.
		if (clazz.startsWith("object.container.album.musicalbum")
				|| clazz.startsWith("object.container.person.musicartist")
				|| clazz.startsWith("object.container.genre.musicgenre")
				|| clazz.startsWith("object.container.playlistcontainer")) {
			return KIND_AUDIO;
		}
		if (clazz.startsWith("object.container.album.photoalbum")) {
			return KIND_IMAGE;
		}
		if (clazz.startsWith("object.container.genre.moviegenre")) {
			return KIND_VIDEO;
		}
		// The first audio, image or video item in list order decides: an image listed before any
		// audio item makes the folder an image folder. Other items are skipped.
		for (Item item : container.getItems()) {
			if (item instanceof AudioItem) {
				return KIND_AUDIO;
			} else if (item instanceof ImageItem) {
				return KIND_IMAGE;
			} else if (item instanceof VideoItem) {
				return KIND_VIDEO;
			}
		}
		String title = container.getTitle() != null ? container.getTitle().toLowerCase(Locale.US) : "";
		// Substring tests in this order, so a title such as "Music Videos" counts as audio because
		// audio words are checked first.
		if (title.contains("music") || title.contains("audio") || title.contains("song")) {
			return KIND_AUDIO;
		}
		if (title.contains("photo") || title.contains("picture") || title.contains("image")) {
			return KIND_IMAGE;
		}
		if (title.contains("video") || title.contains("movie")) {
			return KIND_VIDEO;
		}
		return KIND_OTHER;
	}
}

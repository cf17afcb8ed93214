/*
 * Converts between MusicTrack objects and DIDL-Lite XML using one shared jUPnP DIDLParser. It also
 * builds MusicTrack objects either from separate fields or from an AlbumInfo. marshall wraps a
 * single track in a DIDLContent, and unmarshall hands back the first parsed item only if it is a
 * MusicTrack.
 */
package com.galsaza.utils;

import com.galsaza.model.AlbumInfo;

import java.net.URI;
import java.util.List;

import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.util.MimeType;

public class MusicTrackUtil {

	static DIDLParser parser = new DIDLParser();

	public static String marshall(MusicTrack mu) throws Exception {
		DIDLContent content = new DIDLContent();
		content.addItem(mu);
		return parser.generate(content, true);
	}

	public static MusicTrack unmarshall(String xml) {

		DIDLContent content = null;
		try {
			// A parse failure is printed and leaves content null, so the method returns null
			// instead of throwing.
			content = parser.parse(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (content != null) {
			List<Item> items = content.getItems();
			// Only the first item is examined. Later items are ignored, and a first item of
			// another type gives null.
			if (items != null && items.size() > 0) {
				Item it = items.get(0);
				if (it instanceof MusicTrack) {
					return (MusicTrack) it;
				}
			}
		}

		return null;
	}

	/**
	 * 
	 * @param duration
	 *            歌曲时长
	 * @param playUri
	 *            播放地址
	 * @param title
	 *            歌曲标题名称
	 * @param creator
	 *            创建者
	 * @param album
	 *            专辑名称
	 * @param artist
	 *            歌曲作者
	 * @param albumArtURI
	 *            专辑封面图片
	 * 
	 */
	public static MusicTrack create(long duration, String playUri,
			String title, String creator, String album, String artist,
			String albumArtURI) {
		Res res = new Res(new MimeType("a", "a"), Long.valueOf(duration),
				playUri);
		MusicTrack musicTrack = new MusicTrack("100", "100", title, creator,
				album, new PersonWithRole(artist, "Performer"), res);

		// URI.create throws IllegalArgumentException for a string that is not a valid URI and
		// NullPointerException for null, so albumArtURI must be a parseable, non-null string.
		musicTrack.replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(
				URI.create(albumArtURI)));
		return musicTrack;
	}

	/**
	 * Builds the track the same way as the field-based overload, reading every value from the
	 * AlbumInfo. Its albumArtURI must therefore be a parseable, non-null string.
	 */
	public static MusicTrack create(AlbumInfo albumInfo) {
		Res res = new Res(new MimeType("a", "a"),
				Long.valueOf(albumInfo.duration), albumInfo.playUri);
		MusicTrack musicTrack = new MusicTrack("100", "100", albumInfo.title,
				albumInfo.creator, albumInfo.album, new PersonWithRole(
						albumInfo.artist, "Performer"), res);

		musicTrack
				.replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(
						URI.create(albumInfo.albumArtURI)));
		return musicTrack;
	}

	public static MusicTrack create() {
		return null;
	}
}

package speaker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One play queue as the speaker keeps it, read from and written back as the PlayList XML of the
 * app's PlayQueueXmlCreator: ListName, ListInfo (Radio, SourceName, TrackNumber, SearchUrl, Quality,
 * ...) and Tracks/TrackN (Source, URL, Id, Key, Metadata holding escaped DIDL-Lite). The markup of
 * ListInfo entries and of each track is kept as it came, so a browsed queue reads like the one that
 * was sent; only TrackNumber and the track numbering are recomputed.
 */
final class Playlist {

	private static final Pattern CHILD = Pattern.compile("<([A-Za-z_][\\w.-]*)>(.*?)</\\1>", Pattern.DOTALL);
	private static final Pattern TRACK = Pattern.compile("<Track([0-9]+)>(.*?)</Track\\1>", Pattern.DOTALL);
	private static final Pattern DURATION = Pattern.compile("<res\\b[^>]*\\bduration=\"([^\"]*)\"");

	String name;
	/** ListInfo children by name, raw (still escaped) text. */
	final Map<String, String> info = new LinkedHashMap<String, String>();
	final List<Track> tracks = new ArrayList<Track>();

	Playlist(String name) {
		this.name = name;
	}

	static final class Track {
		/** Inner markup of the TrackN element as received. */
		final String raw;

		Track(String raw) {
			this.raw = raw;
		}

		/** A track the speaker makes itself (a URI it was given, a file of its storage). */
		static Track of(String url, String title) {
			return of(url, title, "", "", "");
		}

		static Track of(String url, String title, String artist, String album, String art) {
			String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
					+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
					+ "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><item>"
					+ "<dc:title>" + Text.xml(title) + "</dc:title><upnp:artist>" + Text.xml(artist)
					+ "</upnp:artist><upnp:album>" + Text.xml(album) + "</upnp:album><upnp:albumArtURI>" + Text.xml(art)
					+ "</upnp:albumArtURI><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
					+ "<res protocolInfo=\"http-get:*:audio/mpeg:*\">" + Text.xml(url) + "</res></item></DIDL-Lite>";
			return new Track("<URL>" + Text.xml(url) + "</URL><Metadata>" + Text.xml(didl) + "</Metadata>");
		}

		String url() {
			String url = Text.tag(raw, "URL");
			if (url.length() == 0) {
				Matcher m = Pattern.compile("<res\\b[^>]*>(.*?)</res>", Pattern.DOTALL).matcher(metadata());
				if (m.find())
					url = Text.unxml(m.group(1).trim());
			}
			return url;
		}

		/** The DIDL-Lite document (decoded once from the Metadata element). */
		String metadata() {
			return Text.tag(raw, "Metadata");
		}

		/** Duration in ms from the DIDL res duration (ms, or H:MM:SS); 0 when unknown. */
		long durationMs() {
			Matcher m = DURATION.matcher(metadata());
			if (!m.find())
				return 0;
			String d = m.group(1).trim();
			if (d.contains(":"))
				return Math.max(0, Text.parseTime(d));
			try {
				return Math.max(0, Long.parseLong(d));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** Reads a PlayList document; throws IllegalArgumentException when it is none. */
	static Playlist parse(String xml) {
		if (xml == null || !xml.contains("<PlayList"))
			throw new IllegalArgumentException("not a PlayList");
		int end = xml.indexOf("</ListInfo>");
		String head = end < 0 ? xml : xml.substring(0, end);
		Playlist list = new Playlist(Text.tag(head, "ListName"));
		String infoRaw = Text.rawTag(xml, "ListInfo");
		if (infoRaw != null) {
			Matcher m = CHILD.matcher(infoRaw);
			while (m.find())
				list.info.put(m.group(1), m.group(2));
		}
		String tracksRaw = Text.rawTag(end < 0 ? xml : xml.substring(end), "Tracks");
		if (tracksRaw != null) {
			Matcher m = TRACK.matcher(tracksRaw);
			while (m.find())
				list.tracks.add(new Track(m.group(2)));
		}
		return list;
	}

	boolean isRadio() {
		return "1".equals(Text.unxml(Text.nz(info.get("Radio"))).trim());
	}

	/** A queue of the speaker's own storage (its tracks come from the SearchUrl). */
	boolean isLocal() {
		return Text.unxml(Text.nz(info.get("SearchUrl"))).trim().startsWith("local://");
	}

	String source() {
		return Text.unxml(Text.nz(info.get("SourceName"))).trim();
	}

	String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" ?><PlayList>");
		sb.append("<ListName>").append(Text.xml(name)).append("</ListName><ListInfo>");
		boolean counted = false;
		for (Map.Entry<String, String> e : info.entrySet()) {
			String value = e.getValue();
			if (e.getKey().equals("TrackNumber")) {
				value = String.valueOf(tracks.size());
				counted = true;
			}
			sb.append('<').append(e.getKey()).append('>').append(value).append("</").append(e.getKey()).append('>');
		}
		if (!counted)
			sb.append("<TrackNumber>").append(tracks.size()).append("</TrackNumber>");
		sb.append("</ListInfo>");
		if (!tracks.isEmpty()) {
			sb.append("<Tracks>");
			for (int i = 0; i < tracks.size(); i++)
				sb.append("<Track").append(i + 1).append('>').append(tracks.get(i).raw).append("</Track").append(i + 1)
						.append('>');
			sb.append("</Tracks>");
		}
		return sb.append("</PlayList>").toString();
	}
}

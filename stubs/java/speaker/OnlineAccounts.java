package speaker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jupnp.model.action.ActionException;

/**
 * Stands in for the online radio services that the speaker signs in to itself (Douban and Pandora):
 * their accounts (one per service from the command line, --account Douban:USER:PASSWORD, plus those
 * registered over UserRegister), their channel and station catalogues with tracks, likes,
 * collected channels and the channel search. A sign-in (BackUpQueue of the "Douban" or "Pandora"
 * list) sets MarkSearch in that list: 1 signed in, 3 wrong user name or password; when it succeeds
 * the service's channels become stored queues of the speaker (Source "Douban" or "Pandora") that
 * BrowseQueue TotalQueue lists and PlayQueueWithIndex plays. Pandora sends its station pictures a
 * few seconds after the sign-in.
 */
final class OnlineAccounts {

	static final String DOUBAN = "Douban";
	static final String PANDORA = "Pandora";
	/** Where each service's songs and pictures come from (hosts of stubs/hosts, served by the online stand-in). */
	private static final Map<String, String> HOSTS = Map.of(DOUBAN, "http://music.douban.com", PANDORA,
			"http://tuner.pandora.com");
	static final long PICTURE_DELAY_MS = 15000;

	/** Passwords by service and user ("Douban:alice"). */
	private static final Map<String, String> passwords = new LinkedHashMap<String, String>();
	/** The catalogues: channel lists of each service. */
	private static final Map<String, List<Playlist>> catalogue = new LinkedHashMap<String, List<Playlist>>();
	/** The Douban user signed in, "" when none. */
	private static String doubanUser = "";

	static {
		List<Playlist> douban = new ArrayList<Playlist>();
		douban.add(channel(DOUBAN, "Jazz", "13", "Genres", "Blue Train|Lee Morgan", "So What|Miles Quintet"));
		douban.add(channel(DOUBAN, "Folk", "8", "Genres", "River Song|Anna Hill", "Old Road|The Fields"));
		douban.add(channel(DOUBAN, "Relax", "160", "Moods", "Slow Morning|Mia Sun", "Soft Rain|Lake Trio"));
		douban.add(channel(DOUBAN, "Workout", "161", "Moods", "Run Fast|Beat Crew", "Higher|Jump Kids"));
		catalogue.put(DOUBAN, douban);
		List<Playlist> pandora = new ArrayList<Playlist>();
		pandora.add(channel(PANDORA, "Classic Rock Radio", "p1", "", "Highway Night|The Wheels", "Stone Town|Red Amps"));
		pandora.add(channel(PANDORA, "Today's Hits Radio", "p2", "", "Neon Heart|Lina Ray", "Summer Line|Kay Beats"));
		pandora.add(channel(PANDORA, "Smooth Jazz Radio", "p3", "", "Late Hour|Sax Avenue", "Blue Lights|Tom Keys"));
		catalogue.put(PANDORA, pandora);
	}

	private OnlineAccounts() {
	}

	/** One channel: tracks "title|artist", each with a song id of its own and not liked. */
	private static Playlist channel(String service, String name, String id, String group, String... tracks) {
		Playlist p = new Playlist(name);
		p.info.put("SourceName", service);
		p.info.put("Radio", "1");
		p.info.put("SearchUrl", Text.xml(HOSTS.get(service) + "/channel/" + id));
		p.info.put("StationID", Text.xml(id));
		if (group.length() > 0)
			p.info.put("Group_name", Text.xml(group));
		p.info.put("PicUrl", DOUBAN.equals(service) ? Text.xml(picture(service, id)) : "");
		for (int i = 0; i < tracks.length; i++) {
			String[] t = tracks[i].split("\\|");
			p.tracks.add(track(service, id, id + "0" + (i + 1), t[0], t[1], "0"));
		}
		return p;
	}

	private static String picture(String service, String id) {
		return HOSTS.get(service) + "/standin/cover/" + id + ".png";
	}

	/**
	 * A track with the Douban fields the app reads from its DIDL-Lite: the channel in the item id
	 * (the item tag ends its line), song:id and song:like.
	 */
	private static Playlist.Track track(String service, String stationId, String songId, String title, String artist,
			String like) {
		String url = HOSTS.get(service) + "/standin/audio/" + songId + ".wav?s=30";
		String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
				+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
				+ "xmlns:song=\"www.wiimu.com/song/\" "
				+ "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><item id=\"" + Text.xml(stationId) + "\">\n"
				+ "<song:id>" + songId + "</song:id><song:like>" + like + "</song:like><dc:title>" + Text.xml(title)
				+ "</dc:title><upnp:artist>" + Text.xml(artist) + "</upnp:artist><upnp:album>" + Text.xml(service)
				+ "</upnp:album><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
				+ "<res protocolInfo=\"http-get:*:audio/wav:*\" duration=\"0:00:30.000\">" + Text.xml(url)
				+ "</res></item></DIDL-Lite>";
		return new Playlist.Track("<URL>" + Text.xml(url) + "</URL><Metadata>"
				+ Text.xml(didl) + "</Metadata>");
	}

	/** --account SERVICE:USER:PASSWORD */
	static void add(String spec) {
		String[] a = spec.split(":", 3);
		if (a.length != 3 || !catalogue.containsKey(a[0]))
			throw new IllegalArgumentException("--account Douban|Pandora:USER:PASSWORD");
		passwords.put(a[0] + ":" + a[1], a[2]);
	}

	/**
	 * After BackUpQueue of an account list ("Douban" or "Pandora"): checks its Login_username and
	 * Login_password and writes MarkSearch into the stored list; the service's channels are stored
	 * while signed in and dropped otherwise.
	 */
	static void signIn(final Speaker speaker, String listName) {
		if (!catalogue.containsKey(listName))
			return;
		synchronized (speaker) {
			Playlist account = speaker.queues.get(listName);
			String user = Text.unxml(Text.nz(account.info.get("Login_username"))).trim();
			String password = Text.unxml(Text.nz(account.info.get("Login_password")));
			boolean ok = user.length() > 0 && password.equals(passwords.get(listName + ":" + user));
			account.info.put("MarkSearch", ok ? "1" : "3");
			account.info.put("Name", ok ? Text.xml(user) : "");
			account.info.put("Icon", ok ? Text.xml(picture(listName, "user")) : "");
			if (DOUBAN.equals(listName))
				doubanUser = ok ? user : "";
			for (Playlist p : catalogue.get(listName)) {
				speaker.queues.remove(p.name);
				if (ok)
					speaker.queues.put(p.name, p);
			}
			System.err.println(listName + " sign-in of " + user + ": " + (ok ? "ok" : "wrong user name or password"));
		}
		if (PANDORA.equals(listName))
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(PICTURE_DELAY_MS);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (speaker) {
						for (Playlist p : catalogue.get(PANDORA))
							p.info.put("PicUrl", Text.xml(picture(PANDORA, Text.unxml(p.info.get("StationID")))));
						System.err.println("Pandora station pictures ready");
					}
				}
			}.start();
	}

	/** UserRegister: "ok" for a new Douban user (who can then sign in), else "duplicate_uid". */
	static synchronized String register(String user, String password) {
		String key = DOUBAN + ":" + Text.nz(user).trim();
		if (passwords.containsKey(key))
			return "duplicate_uid";
		passwords.put(key, Text.nz(password));
		System.err.println("Douban user registered: " + user);
		return "ok";
	}

	/** SetSongsRecord: like_song / unlike_song of a song of a Douban channel, signed in. */
	static void songRecord(Speaker speaker, String songId, String action) throws ActionException {
		if (!"like_song".equals(action) && !"unlike_song".equals(action))
			throw Speaker.failed("Unknown action " + action);
		synchronized (speaker) {
			if (doubanUser.length() == 0)
				throw Speaker.failed("Not signed in to Douban");
			for (Playlist p : catalogue.get(DOUBAN))
				for (int i = 0; i < p.tracks.size(); i++) {
					String raw = p.tracks.get(i).raw;
					if (raw.contains("&lt;song:id&gt;" + songId + "&lt;/song:id&gt;")) {
						String like = "like_song".equals(action) ? "1" : "0";
						p.tracks.set(i, new Playlist.Track(raw.replaceFirst("&lt;song:like&gt;[01]&lt;/song:like&gt;",
								"&lt;song:like&gt;" + like + "&lt;/song:like&gt;")));
						System.err.println("Douban song " + songId + ": " + action + " by " + doubanUser);
						return;
					}
				}
		}
		throw Speaker.failed("No Douban song " + songId);
	}

	/** SetQueueRecord collect_queue: the channel goes to the user's own group. */
	static void queueRecord(Speaker speaker, String stationId, String action) throws ActionException {
		if (!SourceCollect.equals(action))
			throw Speaker.failed("Unknown action " + action);
		synchronized (speaker) {
			if (doubanUser.length() == 0)
				throw Speaker.failed("Not signed in to Douban");
			for (Playlist p : catalogue.get(DOUBAN))
				if (Text.xml(stationId).equals(p.info.get("StationID"))) {
					p.info.put("Group_name", "My channels");
					System.err.println("Douban channel " + p.name + " collected by " + doubanUser);
					return;
				}
		}
		throw Speaker.failed("No Douban channel " + stationId);
	}

	private static final String SourceCollect = "collect_queue";

	/** SearchQueueOnline: the Douban channels whose name or group holds the key, at most limit. */
	static String search(Speaker speaker, String key, int limit) {
		String k = Text.nz(key).trim().toLowerCase(Locale.ROOT);
		List<Playlist> found = new ArrayList<Playlist>();
		synchronized (speaker) {
			for (Playlist p : catalogue.get(DOUBAN))
				if (found.size() < limit && k.length() > 0 && (p.name.toLowerCase(Locale.ROOT).contains(k)
						|| Text.unxml(Text.nz(p.info.get("Group_name"))).toLowerCase(Locale.ROOT).contains(k)))
					found.add(p);
			return speaker.totalQueue(found);
		}
	}
}

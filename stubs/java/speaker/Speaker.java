package speaker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.model.action.ActionException;
import org.jupnp.model.types.ErrorCode;

/**
 * Everything the stand-in speaker knows, in memory: its settings, what it plays (transport, current
 * queue, position, loop mode), its volume/mute/channel, the stored queues, preset keys, alarms, the
 * sleep timer and its place in a group. The UPnP services and the HTTP API both read and change it
 * here, and every change that a LastChange variable carries is evented. All methods lock this
 * object; none of them waits on the network or on a UPnP service.
 */
final class Speaker {

	static final String NO_MEDIA = "NO_MEDIA_PRESENT";
	static final String STOPPED = "STOPPED";
	static final String PLAYING = "PLAYING";
	static final String PAUSED = "PAUSED_PLAYBACK";

	static final String CURRENT_QUEUE = "CurrentQueue";
	static final String TOTAL_QUEUE = "TotalQueue";
	static final String USB_QUEUE = "USBDiskQueue";

	/* Identity of this model: fixed values, as a device's firmware reports them. */
	static final String HARDWARE = "StandIn-A1";
	static final String FIRMWARE = "1.0.0.8";
	static final String RELEASE = "20240105";
	static String BUILD = "release";
	static int INTERNET = 1;
	static final String WIFI_CHANNEL = "6";
	/** Stream bits (MenuBarConstants): DLNA, TTPod, Baidu, Ximalaya, TuneIn, iHeartRadio. */
	static final int STREAMS = 1 << 0x02 | 1 << 0x0a | 1 << 0x0d | 1 << 0x0f | 1 << 0x10 | 1 << 0x11;
	/** Capability bits: Ethernet, input (PLM) switch. */
	static final int CAPABILITY = 1 << 0x02 | 1 << 0x13;
	/** Inputs besides the network: line-in and Bluetooth. */
	static final int PLM_SUPPORT = 1 << 0x01 | 1 << 0x02;
	static final int PRESET_KEYS = 6;
	static final int DEFAULT_VOLUME = 30;

	final String address;
	final String udn;
	private final String initialName;
	private final String initialSsid;
	private final Random random = new Random();

	LastChange.Manager<?> avtEvents, rcEvents, pqEvents;
	MediaStore store;
	final Firmware firmware = new Firmware(FIRMWARE);

	/* Settings */
	String name;
	String ssid;
	String language = "en_us";
	String securemode = "0";
	String psk = "";
	/** Wi-Fi network joined as a client (hex SSID as in wlanGetApListEx), "" when none. */
	String essid = "";
	String talkLanguage = "";
	String talkRegion = "";
	boolean talkOnline;

	/* Rendering */
	int volume = DEFAULT_VOLUME;
	boolean mute;
	int channel = 2;
	int slaveMask;

	/* Transport */
	private String state = NO_MEDIA;
	/** The queue playing: a stored queue, or one made for a single URI; null when none. */
	private Playlist current;
	private int index;
	private long positionMs;
	private long since;
	private int loopMode;
	/** Input: "wifi" (the queues) or a local input such as "line-in" or "bluetooth". */
	private String input = "wifi";
	/** Medium of the current queue (SONGLIST-NETWORK, STATION-NETWORK, ...) and the one reported. */
	private String queueMedium = "NONE";
	private String medium = "NONE";

	final Map<String, Playlist> queues = new LinkedHashMap<String, Playlist>();
	/** Preset slots Key0..Key9 as stored by SetKeyMapping (a KeyN it names replaces slot N). */
	private final String[] keySlots = new String[KEY_SLOTS];
	private final Map<String, Alarm> alarms = new LinkedHashMap<String, Alarm>();
	private long shutdownAt;

	/* Group: the master's address when this speaker is a slave */
	String masterIp;
	/** Slaves of this master: address and UDN. */
	final Map<String, String> slaves = new LinkedHashMap<String, String>();

	Speaker(String address, String udn, String name, String ssid) {
		this.address = address;
		this.udn = udn;
		this.initialName = name;
		this.initialSsid = ssid;
		this.name = name;
		this.ssid = ssid;
	}

	static final int KEY_SLOTS = 10;

	private static void send(LastChange.Manager<?> events, LastChange lc, String ns) {
		if (events != null && !lc.isEmpty())
			events.send(lc.toXml(ns));
	}

	static ActionException failed(String msg) {
		return new ActionException(ErrorCode.ACTION_FAILED, msg);
	}

	// ---------------------------------------------------------------- status

	synchronized boolean isMaster() {
		return masterIp == null;
	}

	/** The Status JSON of GetControlDeviceInfo and getStatusEx (keys DeviceProperty reads). */
	synchronized String statusJson() {
		return new Text.Obj().s("language", language).s("ssid", ssid).s("DeviceName", name)
				.s("hardware", HARDWARE).s("firmware", firmware.version()).s("Release", RELEASE).s("build", BUILD)
				.s("uuid", udn).s("eth2", address).s("apcli0", essid.length() > 0 ? address : "0.0.0.0")
				.s("essid", essid).n("netstat", essid.length() > 0 ? 2 : 0).n("internet", INTERNET).n("expired", 0)
				.s("WifiChannel", WIFI_CHANNEL).s("securemode", securemode).s("psk", psk).s("VersionUpdate", firmware.offered().isEmpty() ? "0" : "1").s("NewVer", firmware.offered())
				.s("streams", Integer.toHexString(STREAMS)).s("capability", Integer.toHexString(CAPABILITY))
				.s("plm_support", Integer.toHexString(PLM_SUPPORT)).s("external", "0").n("preset_key", PRESET_KEYS).n("uart_pass_port", LightPort.PORT).toString();
	}

	/** getStatus: the older status form, with the AP interface (ra0) and internet as a number. */
	synchronized String statusJsonShort() {
		return new Text.Obj().s("ssid", ssid).s("hardware", HARDWARE).s("firmware", firmware.version()).s("uuid", udn)
				.s("eth2", address).s("apcli0", essid.length() > 0 ? address : "0.0.0.0").s("ra0", "0.0.0.0")
				.n("internet", INTERNET).s("language", language).s("Release", RELEASE).s("build", BUILD).toString();
	}

	/** The slave_list entry that describes this speaker to its master. */
	synchronized String slaveInfoJson() {
		return new Text.Obj().s("ip", address).s("mask", String.valueOf(slaveMask)).n("volume", volume)
				.s("mute", mute ? "1" : "0").n("channel", channel).s("version", firmware.version()).s("uuid", udn)
				.s("name", name).s("ssid", ssid).toString();
	}

	synchronized void restoreDefaults() {
		name = initialName;
		ssid = initialSsid;
		language = "en_us";
		securemode = "0";
		psk = "";
		essid = "";
		talkLanguage = "";
		talkRegion = "";
		talkOnline = false;
		queues.clear();
		Arrays.fill(keySlots, null);
		alarms.clear();
		shutdownAt = 0;
		loopMode = 0;
		input = "wifi";
		setCurrent(null, 0, NO_MEDIA);
		setVolume(DEFAULT_VOLUME);
		setMute(false);
		setChannel(2);
		setMask(0);
		send(pqEvents, new LastChange().add("LoopMpde", loopMode), LastChange.NS_PQ);
	}

	/** A reboot ends what was playing and the sleep timer; stored data stays. */
	synchronized void reboot() {
		shutdownAt = 0;
		if (current != null)
			changeState(STOPPED, 0);
	}

	// ---------------------------------------------------------------- rendering

	/** Setting a volume unmutes, as on the device; the event carries both. */
	synchronized void setVolume(int v) {
		volume = Math.max(0, Math.min(100, v));
		mute = false;
		send(rcEvents, new LastChange().addAttr("Volume", "channel", "Master", volume).addAttr("Mute", "channel", "Master", "0"),
				LastChange.NS_RCS);
	}

	synchronized void setMute(boolean m) {
		mute = m;
		send(rcEvents, new LastChange().addAttr("Mute", "channel", "Master", m ? "1" : "0"), LastChange.NS_RCS);
	}

	synchronized void setChannel(int c) throws IllegalArgumentException {
		if (c < 0 || c > 2)
			throw new IllegalArgumentException("channel must be 0, 1 or 2");
		channel = c;
		send(rcEvents, new LastChange().add("Channel", c), LastChange.NS_RCS);
	}

	synchronized void setMask(int m) {
		slaveMask = m == 0 ? 0 : 1;
		send(rcEvents, new LastChange().add("SlaveMask", slaveMask), LastChange.NS_RCS);
	}

	/** A slave joined (add) or left (rm) this master. */
	void slaveEvent(String action, String slaveUdn) {
		send(rcEvents, new LastChange().addAttr("Slave", "action", action, slaveUdn), LastChange.NS_RCS);
	}

	synchronized String renderingState() {
		return new LastChange().addAttr("Volume", "channel", "Master", volume)
				.addAttr("Mute", "channel", "Master", mute ? "1" : "0").add("Channel", channel)
				.add("SlaveMask", slaveMask).toXml(LastChange.NS_RCS);
	}

	// ---------------------------------------------------------------- transport

	private long position() {
		return PLAYING.equals(state) ? positionMs + System.currentTimeMillis() - since : positionMs;
	}

	private Playlist.Track track() {
		if (current == null || !"wifi".equals(input) || index < 1 || index > current.tracks.size())
			return null;
		return current.tracks.get(index - 1);
	}

	synchronized String state() {
		return state;
	}

	synchronized String trackUri() {
		Playlist.Track t = track();
		return t == null ? "" : t.url();
	}

	synchronized String trackMetadata() {
		Playlist.Track t = track();
		return t == null ? "" : t.metadata();
	}

	synchronized long trackDurationMs() {
		Playlist.Track t = track();
		return t == null ? 0 : t.durationMs();
	}

	synchronized String relTime() {
		return Text.time(track() == null ? 0 : position());
	}

	synchronized int trackIndex() {
		return track() == null ? 0 : index;
	}

	synchronized int numberOfTracks() {
		return current == null || !"wifi".equals(input) ? 0 : current.tracks.size();
	}

	synchronized String mediaDuration() {
		long total = 0;
		if (current != null && "wifi".equals(input))
			for (Playlist.Track t : current.tracks)
				total += t.durationMs();
		return Text.time(total);
	}

	synchronized String medium() {
		return medium;
	}

	/** Source of what plays: the queue's SourceName, else its name. */
	synchronized String trackSource() {
		if (current == null || !"wifi".equals(input))
			return "";
		String source = current.source();
		return source.length() > 0 ? source : Text.nz(current.name);
	}

	synchronized int loopMode() {
		return loopMode;
	}

	synchronized String playMode() {
		switch (loopMode) {
		case 0:
			return "REPEAT_ALL";
		case 1:
			return "REPEAT_ONE";
		case 2:
			return "SHUFFLE";
		default:
			return "NORMAL";
		}
	}

	synchronized void setLoopMode(int mode) {
		if (mode < -1 || mode > 2)
			throw new IllegalArgumentException("loop mode must be -1..2");
		loopMode = mode;
		send(pqEvents, new LastChange().add("LoopMpde", mode), LastChange.NS_PQ);
	}

	synchronized String transportState() {
		return new LastChange().add("CurrentTrackURI", trackUri()).add("CurrentTrackMetaData", trackMetadata())
				.add("CurrentTrackDuration", Text.time(trackDurationMs())).add("NumberOfTracks", numberOfTracks())
				.add("PlaybackStorageMedium", medium).add("PlayMedium", medium).add("TransportState", state)
				.toXml(LastChange.NS_AVT);
	}

	synchronized String queueState() {
		return new LastChange().add("CurretPlayListName", current == null ? "" : Text.nz(current.name))
				.add("LoopMpde", loopMode).add("CurrentIndex", trackIndex()).toXml(LastChange.NS_PQ);
	}

	private void sendTrack() {
		fetchTrack();
		send(avtEvents, new LastChange().add("CurrentTrackURI", trackUri()).add("CurrentTrackMetaData", trackMetadata())
				.add("CurrentTrackDuration", Text.time(trackDurationMs())).add("NumberOfTracks", numberOfTracks())
				.add("PlaybackStorageMedium", medium).add("PlayMedium", medium).add("TransportState", state),
				LastChange.NS_AVT);
	}

	private void changeState(String newState, long pos) {
		positionMs = pos;
		since = System.currentTimeMillis();
		if (!newState.equals(state)) {
			state = newState;
			fetchTrack();
			send(avtEvents, new LastChange().add("TransportState", state), LastChange.NS_AVT);
		}
	}

	/** Counts the fetches started, so that one ending late sees whether its track still plays. */
	private int fetches;

	/**
	 * A track that starts playing from an http URL is fetched, as a speaker streams it; when that
	 * fails (no answer, an HTTP error) the speaker stops, so that a broken URL never looks like playing.
	 */
	private void fetchTrack() {
		final String url = trackUri();
		if (!PLAYING.equals(state) || !url.startsWith("http"))
			return;
		final int n = ++fetches;
		new Thread(() -> {
			String error = null;
			try {
				java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
				c.setConnectTimeout(5000);
				c.setReadTimeout(10000);
				if (c.getResponseCode() / 100 != 2)
					error = "HTTP " + c.getResponseCode();
				else
					c.getInputStream().readNBytes(1 << 18); // its start: a stream may not end
				c.disconnect();
			} catch (Exception e) {
				error = e.toString();
			}
			System.err.println((error == null ? "fetched " : "could not fetch ") + url + (error == null ? "" : ": " + error));
			synchronized (Speaker.this) {
				if (error != null && n == fetches && PLAYING.equals(state) && url.equals(trackUri()))
					changeState(STOPPED, 0);
			}
		}, "fetch").start();
	}

	private void updateMedium() {
		medium = "wifi".equals(input) ? queueMedium : input.toUpperCase();
	}

	/** Makes p the current queue at track i (1-based) in the given state, and events it all. */
	private void setCurrent(Playlist p, int i, String newState) {
		setCurrent(p, i, newState, "SONGLIST-NETWORK");
	}

	private void setCurrent(Playlist p, int i, String newState, String networkMedium) {
		current = p;
		index = p == null ? 0 : i;
		queueMedium = p == null ? "NONE" : p.isLocal() ? "SONGLIST-LOCAL" : p.isRadio() ? "STATION-NETWORK" : networkMedium;
		updateMedium();
		positionMs = 0;
		since = System.currentTimeMillis();
		state = p == null ? NO_MEDIA : newState;
		sendTrack();
		send(pqEvents, new LastChange().add("CurretPlayListName", p == null ? "" : Text.nz(p.name))
				.add("CurrentIndex", trackIndex()), LastChange.NS_PQ);
	}

	private void switchTrack(int i) {
		index = i;
		positionMs = 0;
		since = System.currentTimeMillis();
		sendTrack();
		send(pqEvents, new LastChange().add("CurrentIndex", index), LastChange.NS_PQ);
	}

	private Playlist queueNamed(String queueName) {
		if (CURRENT_QUEUE.equals(queueName))
			return current;
		if (USB_QUEUE.equals(queueName) && !queues.containsKey(queueName) && store != null && store.usbQueue() != null)
			return store.usbQueue();
		return queues.get(queueName);
	}

	synchronized void playQueue(String queueName, int i) throws ActionException {
		Playlist p = queueNamed(queueName);
		if (p == null)
			throw failed("No queue named " + queueName);
		if (p.tracks.isEmpty())
			throw failed("Queue " + queueName + " has no tracks");
		if (i < 1 || i > p.tracks.size())
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, "Index " + i + " not in 1.." + p.tracks.size());
		input = "wifi";
		setCurrent(p, i, PLAYING);
	}

	/** Plays tracks that are no stored queue (SetAVTransportURI, a URI or list sent over HTTP). */
	synchronized void playTransient(Playlist p, String newState, String networkMedium) {
		input = "wifi";
		setCurrent(p, 1, newState, networkMedium);
	}

	synchronized void setAVTransportURI(String uri, String metadata) {
		if (uri == null || uri.length() == 0) {
			setCurrent(null, 0, NO_MEDIA);
			return;
		}
		Playlist p = new Playlist("");
		p.tracks.add(new Playlist.Track("<URL>" + Text.xml(uri) + "</URL><Metadata>" + Text.xml(metadata)
				+ "</Metadata>"));
		playTransient(p, STOPPED, "THIRD-DLNA");
	}

	synchronized void play() throws ActionException {
		if (current == null)
			throw new ActionException(701, "Transition not available: no media");
		if (!PLAYING.equals(state))
			changeState(PLAYING, positionMs);
	}

	synchronized void pause() throws ActionException {
		if (PLAYING.equals(state))
			changeState(PAUSED, position());
		else if (!PAUSED.equals(state))
			throw new ActionException(701, "Transition not available: not playing");
	}

	synchronized void stop() {
		if (current != null)
			changeState(STOPPED, 0);
	}

	synchronized void next() throws ActionException {
		int n = numberOfTracks();
		if (n == 0)
			throw new ActionException(701, "Transition not available: no queue");
		switchTrack(loopMode == 2 ? shuffled(n) : index % n + 1);
	}

	synchronized void previous() throws ActionException {
		int n = numberOfTracks();
		if (n == 0)
			throw new ActionException(701, "Transition not available: no queue");
		switchTrack(loopMode == 2 ? shuffled(n) : (index + n - 2) % n + 1);
	}

	private int shuffled(int n) {
		if (n < 2)
			return 1;
		int i = random.nextInt(n - 1) + 1;
		return i >= index ? i + 1 : i;
	}

	synchronized void seek(String unit, String target) throws ActionException {
		if (track() == null)
			throw new ActionException(701, "Transition not available: no track");
		if ("TRACK_NR".equals(unit)) {
			int i = Text.toInt(target, -1);
			if (i < 1 || i > numberOfTracks())
				throw new ActionException(711, "Illegal seek target");
			switchTrack(i);
			return;
		}
		if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit))
			throw new ActionException(710, "Seek mode not supported");
		long ms = Text.parseTime(target);
		long dur = trackDurationMs();
		if (ms < 0 || (dur > 0 && ms > dur))
			throw new ActionException(711, "Illegal seek target");
		positionMs = ms;
		since = System.currentTimeMillis();
		send(avtEvents, new LastChange().add("A_ARG_TYPE_SeekTarget", Text.time(ms)), LastChange.NS_AVT);
	}

	/**
	 * setPlayerCmd:switchmode: wifi goes back to the queues; udisk plays the USB disk's songs (when
	 * a disk is attached); other inputs stop them.
	 */
	synchronized boolean switchInput(String mode) {
		String m = Text.nz(mode).toLowerCase();
		if (m.equals("udisk")) {
			try {
				playQueue(USB_QUEUE, 1);
				return true;
			} catch (ActionException e) {
				return false;
			}
		}
		if (!m.equals("wifi") && !m.equals("line-in") && !m.equals("bluetooth"))
			return false;
		input = m;
		updateMedium();
		if (current != null)
			changeState(STOPPED, 0);
		sendTrack();
		return true;
	}

	/** Twice a second: the end of a track, alarms and the sleep timer. */
	synchronized void tick() {
		long now = System.currentTimeMillis();
		long dur = trackDurationMs();
		if (PLAYING.equals(state) && dur > 0 && position() >= dur)
			trackEnded();
		for (Alarm a : alarms.values())
			if (a.due(now))
				fire(a);
		if (shutdownAt > 0 && now >= shutdownAt) {
			shutdownAt = 0;
			stop();
		}
	}

	private void trackEnded() {
		int n = numberOfTracks();
		if (loopMode == 1) {
			positionMs = 0;
			since = System.currentTimeMillis();
		} else if (loopMode == 2) {
			switchTrack(shuffled(n));
		} else if (index < n) {
			switchTrack(index + 1);
		} else if (loopMode == 0) {
			switchTrack(1);
		} else {
			changeState(STOPPED, 0);
		}
	}

	// ---------------------------------------------------------------- queues

	/** The queue that a PlayList document names, "CurrentQueue" meaning the one playing. */
	private Playlist target(Playlist sent) throws ActionException {
		Playlist p = queueNamed(sent.name);
		if (p == null && CURRENT_QUEUE.equals(sent.name))
			throw failed("Nothing is playing");
		return p;
	}

	private static Playlist parse(String xml) throws ActionException {
		try {
			return Playlist.parse(xml);
		} catch (IllegalArgumentException e) {
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "QueueContext is no PlayList");
		}
	}

	private static void checkName(Playlist p) throws ActionException {
		if (p.name.length() == 0 || CURRENT_QUEUE.equals(p.name) || TOTAL_QUEUE.equals(p.name))
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "Bad queue name: " + p.name);
	}

	/**
	 * CreateQueue and BackUpQueue: stores the queue, replacing one of the same name. A queue of the
	 * speaker's own storage comes without tracks; they are the files its SearchUrl selects.
	 */
	synchronized void storeQueue(String xml) throws ActionException {
		Playlist p = parse(xml);
		checkName(p);
		if (p.tracks.isEmpty() && p.isLocal() && store != null)
			p.tracks.addAll(store.localTracks(Text.unxml(p.info.get("SearchUrl")).trim()));
		queues.put(p.name, p);
	}

	/** ReplaceQueue: new tracks for a stored queue; the one playing keeps its place. */
	synchronized void replaceQueue(String xml) throws ActionException {
		Playlist p = parse(xml);
		checkName(p);
		queues.put(p.name, p);
		if (current != null && p.name.equals(current.name)) {
			current = p;
			index = Math.min(Math.max(index, 1), p.tracks.size());
			if (p.tracks.isEmpty())
				setCurrent(null, 0, NO_MEDIA);
			else
				sendTrack();
		}
	}

	synchronized void appendTracks(String xml) throws ActionException {
		Playlist sent = parse(xml);
		Playlist p = target(sent);
		if (p == null) {
			checkName(sent);
			queues.put(sent.name, sent);
			return;
		}
		p.tracks.addAll(sent.tracks);
		if (p == current)
			send(avtEvents, new LastChange().add("NumberOfTracks", numberOfTracks()), LastChange.NS_AVT);
	}

	/** AppendTracksInQueueEx: inserts after (direction 1) or before StartIndex. */
	synchronized void insertTracks(String xml, int start, int direction) throws ActionException {
		Playlist sent = parse(xml);
		Playlist p = target(sent);
		if (p == null)
			throw failed("No queue named " + sent.name);
		int at = direction == 1 ? start : start - 1;
		if (at < 0 || at > p.tracks.size())
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, "StartIndex " + start);
		p.tracks.addAll(at, sent.tracks);
		if (p == current) {
			if (index > at)
				index += sent.tracks.size();
			send(avtEvents, new LastChange().add("NumberOfTracks", numberOfTracks()), LastChange.NS_AVT);
			send(pqEvents, new LastChange().add("CurrentIndex", trackIndex()), LastChange.NS_PQ);
		}
	}

	synchronized void removeTracks(String queueName, int start, int end) throws ActionException {
		Playlist p = queueNamed(queueName);
		if (p == null)
			throw failed("No queue named " + queueName);
		if (start < 1 || end < start || end > p.tracks.size())
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, "Tracks " + start + ".." + end);
		p.tracks.subList(start - 1, end).clear();
		if (p != current)
			return;
		if (p.tracks.isEmpty()) {
			setCurrent(null, 0, NO_MEDIA);
		} else if (index > end) {
			index -= end - start + 1;
			send(pqEvents, new LastChange().add("CurrentIndex", index), LastChange.NS_PQ);
			send(avtEvents, new LastChange().add("NumberOfTracks", numberOfTracks()), LastChange.NS_AVT);
		} else if (index >= start) {
			// The track playing went: the one now at its place (or the first) plays.
			switchTrack(start <= p.tracks.size() ? start : 1);
		} else {
			send(avtEvents, new LastChange().add("NumberOfTracks", numberOfTracks()), LastChange.NS_AVT);
		}
	}

	synchronized void deleteQueue(String queueName) throws ActionException {
		if (queues.remove(queueName) == null)
			throw failed("No queue named " + queueName);
	}

	synchronized int queueIndex(String queueName) throws ActionException {
		if (CURRENT_QUEUE.equals(queueName) || (current != null && queueName.equals(current.name)))
			return trackIndex();
		if (!queues.containsKey(queueName))
			throw failed("No queue named " + queueName);
		return 0;
	}

	/** BrowseQueue: a stored queue, the one playing, or TotalQueue (every stored queue). */
	synchronized String browseQueue(String queueName) throws ActionException {
		if (TOTAL_QUEUE.equals(queueName))
			return totalQueue(queues.values());
		Playlist p = queueNamed(queueName);
		if (p != null)
			return p.toXml();
		// Nothing plays, no USB disk is attached, no radio account was set up: empty lists.
		if (CURRENT_QUEUE.equals(queueName) || USB_QUEUE.equals(queueName) || "Douban".equals(queueName)
				|| "Pandora".equals(queueName))
			return new Playlist(queueName).toXml();
		throw failed("No queue named " + queueName);
	}

	/** The TotalQueue format that TotalQueueController reads. */
	synchronized String totalQueue(Iterable<Playlist> lists) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (Playlist p : lists) {
			n++;
			sb.append("<List").append(n).append("><Name>").append(Text.xml(p.name)).append("</Name><Source>")
					.append(Text.xml(p.source())).append("</Source>");
			for (Map.Entry<String, String> e : p.info.entrySet())
				if (!e.getKey().equals("SourceName") && !e.getKey().equals("TrackNumber"))
					sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey())
							.append('>');
			sb.append("<TrackNumber>").append(p.tracks.size()).append("</TrackNumber></List").append(n).append('>');
		}
		return "<TotalQueue>" + n + "</TotalQueue>\n<CurrentPlayList>\n<Name>"
				+ Text.xml(current == null ? "" : current.name) + "</Name>\n</CurrentPlayList>\n<PlayListInfo>" + sb
				+ "</PlayListInfo>";
	}

	// ---------------------------------------------------------------- preset keys

	/** GetKeyMapping: no keys until one was set, then every slot, Key0 to Key9, empty ones blank. */
	synchronized String keyMapping() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>"
				+ KEY_SLOTS + "</MaxNumber>");
		boolean any = false;
		for (String k : keySlots)
			any |= k != null;
		for (int n = 0; any && n < KEY_SLOTS; n++)
			sb.append("<Key" + n + ">").append(keySlots[n] == null ? "<Name></Name><PicUrl></PicUrl><Source></Source>" : keySlots[n])
					.append("</Key" + n + ">");
		return sb.append("</KeyList>").toString();
	}

	/** SetKeyMapping: each KeyN given replaces slot N; a KeyList without keys clears them all. */
	synchronized void setKeyMapping(String xml) throws ActionException {
		if (xml == null || !xml.contains("<KeyList"))
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "QueueContext is no KeyList");
		Matcher m = Pattern.compile("<Key(\\d{1,2})>(.*?)</Key\\1>", Pattern.DOTALL).matcher(xml);
		boolean any = false;
		while (m.find()) {
			int n = Integer.parseInt(m.group(1));
			if (n < KEY_SLOTS)
				keySlots[n] = m.group(2);
			any = true;
		}
		if (!any)
			Arrays.fill(keySlots, null);
	}

	private String keySlot(int n) {
		return n >= 0 && n < KEY_SLOTS ? keySlots[n] : null;
	}

	/** SetSpotifyPreset: only what Spotify plays can be kept; "" (failure) otherwise. */
	synchronized String spotifyPreset(int keyIndex) {
		if (!"SPOTIFY".equals(medium) || keyIndex < 1 || keyIndex > PRESET_KEYS)
			return "";
		return "OK";
	}

	/** MCUKeyShortClick: plays preset key n (its radio URL, or the stored queue it names). */
	synchronized boolean playPreset(int n) {
		String key = keySlot(n);
		if (key == null)
			return false;
		String url = Text.tag(key, "Url");
		if (url.length() > 0) {
			Playlist p = new Playlist(Text.tag(key, "Name"));
			p.info.put("Radio", "1");
			p.info.put("SourceName", Text.xml(Text.tag(key, "Source")));
			p.tracks.add(new Playlist.Track("<URL>" + Text.xml(url) + "</URL><Metadata>"
					+ Text.xml(Text.tag(key, "Metadata")) + "</Metadata>"));
			playTransient(p, PLAYING, "SONGLIST-NETWORK");
			return true;
		}
		try {
			playQueue(Text.tag(key, "Name"), 1);
			return true;
		} catch (ActionException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- sleep timer and alarms

	synchronized void setShutdown(int seconds) {
		shutdownAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
	}

	synchronized int shutdownSeconds() {
		if (shutdownAt == 0)
			return 0;
		return (int) Math.max(0, (shutdownAt - System.currentTimeMillis() + 999) / 1000);
	}

	synchronized void setAlarm(String xml) throws ActionException {
		Alarm a = Alarm.parse(xml);
		if (a == null)
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "AlarmContext is no AlarmInfo");
		alarms.put(a.name, a);
	}

	synchronized String alarm(String alarmName) throws ActionException {
		Alarm a = alarms.get(alarmName);
		if (a == null)
			throw failed("No alarm named " + alarmName);
		return a.xml;
	}

	synchronized void deleteAlarm(String alarmName) throws ActionException {
		if (alarms.remove(alarmName) == null)
			throw failed("No alarm named " + alarmName);
	}

	private void fire(Alarm a) {
		if ("Stop".equals(a.method)) {
			stop();
		} else if ("PlayQueue".equals(a.method)) {
			try {
				if (a.context.contains("<PlayList")) {
					Playlist p = Playlist.parse(a.context);
					if (p.name.length() > 0)
						queues.put(p.name, p);
					playQueue(p.name, 1);
				} else {
					playQueue(a.context.trim(), 1);
				}
			} catch (Exception e) {
				// the queue is gone: the alarm does nothing
			}
		} else if ("PlayUrl".equals(a.method) && a.context.trim().length() > 0) {
			Playlist p = new Playlist(a.name);
			p.tracks.add(Playlist.Track.of(a.context.trim(), a.name));
			playTransient(p, PLAYING, "SONGLIST-NETWORK");
		}
	}

	/** One alarm (AlarmInfo XML: Name, Time in UTC, Trigger, DaysSpecial, Method, Context, Enable). */
	static final class Alarm {
		String name, xml, trigger, days, method, context;
		long time;
		boolean enabled;
		long lastFired;

		static Alarm parse(String xml) {
			if (xml == null || !xml.contains("<AlarmInfo"))
				return null;
			Alarm a = new Alarm();
			a.name = Text.tag(xml, "Name");
			a.trigger = Text.tag(xml, "Trigger");
			a.days = Text.tag(xml, "DaysSpecial");
			a.method = Text.tag(xml, "Method");
			String ctx = Text.rawTag(xml, "Context");
			a.context = ctx == null ? "" : ctx.contains("<") ? ctx : Text.unxml(ctx);
			a.enabled = "1".equals(Text.tag(xml, "Enable"));
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				a.time = f.parse(Text.tag(xml, "Time")).getTime();
			} catch (ParseException e) {
				return null;
			}
			a.xml = xml;
			return a;
		}

		boolean due(long now) {
			if (!enabled)
				return false;
			if ("Once".equals(trigger)) {
				if (now < time)
					return false;
				enabled = false;
				xml = xml.replaceAll("<Enable>\\s*1\\s*</Enable>", "<Enable>0</Enable>");
				return true;
			}
			Calendar at = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			at.setTimeInMillis(time);
			Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			today.setTimeInMillis(now);
			boolean day = "EveryDay".equals(trigger)
					|| ("EveryWeek".equals(trigger) && weekday(today.get(Calendar.DAY_OF_WEEK) - 1))
					|| ("EveryMonth".equals(trigger) && today.get(Calendar.DAY_OF_MONTH) == at.get(Calendar.DAY_OF_MONTH));
			today.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
			today.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
			today.set(Calendar.SECOND, at.get(Calendar.SECOND));
			long fireAt = today.getTimeInMillis();
			if (!day || now < time || now < fireAt || lastFired >= fireAt)
				return false;
			lastFired = fireAt;
			return true;
		}

		/** DaysSpecial is seven 0/1 fields, Sunday first. */
		private boolean weekday(int i) {
			String[] d = Text.nz(days).split(":");
			return i < d.length && d[i].trim().equals("1");
		}
	}

}

package speaker;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.model.action.ActionException;
import org.jupnp.model.types.ErrorCode;

/**
 * The speaker's storage and its download tasks (MediaManager). CreateDownloadTask queues the
 * TaskList entries; one worker fetches them in turn (the bytes are counted, not kept); a finished
 * task becomes a file of the DOWNLOAD storage, which BrowseMedia lists by song, album or artist.
 * Replies are in the XML forms ParserDowloadXml2ItemInfo reads; adds and deletes are evented.
 */
final class MediaStore {

	/** Size of the disk (a USB disk or TF card; downloads go onto it too). */
	static final long CAPACITY = 4L << 30;
	static final String DOWNLOAD = "DOWNLOAD";
	static final String USBDISK = "USBDISK";

	static final int WAITING = 0, RUNNING = 1, PAUSED = 2, FAILED = -1;
	static final int NO_SPACE = 706;
	/** Pause after each 16 KB read: the speaker downloads at about 64 KB/s, so progress shows. */
	static final long RATE_PAUSE_MS = 250;

	LastChange.Manager<?> events;

	private final List<Task> tasks = new ArrayList<Task>();
	private final List<Media> media = new ArrayList<Media>();
	/** The songs on the USB disk, null when no disk is attached. */
	private List<Media> usb;
	private int nextTask = 1;
	private int nextFile = 1;
	private Task running;
	private HttpURLConnection connection;

	static final class Task {
		String id, url, fileName, album, albumUrl, title, artist;
		int status = WAITING, code;
		long length, contentLength;
	}

	static final class Media {
		int fileId;
		String album, albumUrl, title, artist, path;
		long size;
	}

	private synchronized long used() {
		long n = 0;
		for (Media m : media)
			n += m.size;
		for (Media m : files(USBDISK))
			n += m.size;
		return n;
	}

	/** Attaches a USB disk with the songs of a catalogue file, a line each: title|artist|album. */
	synchronized void attachUsb(Path catalogue) throws IOException {
		usb = new ArrayList<Media>();
		for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f.length < 3)
				continue;
			Media m = new Media();
			m.fileId = nextFile++;
			m.title = f[0];
			m.artist = f[1];
			m.album = f[2];
			m.albumUrl = "";
			m.path = "/media/sda1/" + m.artist + "/" + m.album + "/" + m.title + ".mp3";
			m.size = 4L << 20;
			usb.add(m);
		}
	}

	/** The USB disk's songs as the queue USBDiskQueue plays them; null when no disk is attached. */
	synchronized Playlist usbQueue() {
		if (usb == null)
			return null;
		Playlist p = new Playlist(Speaker.USB_QUEUE);
		for (Media m : usb)
			p.tracks.add(Playlist.Track.of(m.path, m.title, m.artist, m.album, m.albumUrl));
		return p;
	}

	synchronized long free() {
		return CAPACITY - used();
	}

	/** CreateDownloadTask: one task per TaskN of the TaskList. */
	synchronized void create(String xml) throws ActionException {
		if (xml == null || !xml.contains("<TaskList"))
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "TaskContext is no TaskList");
		Matcher m = Pattern.compile("<Task([0-9]+)>(.*?)</Task\\1>", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			String t = m.group(2);
			Task task = new Task();
			task.id = String.valueOf(nextTask++);
			task.url = Text.tag(t, "URL");
			task.fileName = Text.tag(t, "FileName");
			task.album = Text.tag(t, "Album");
			task.albumUrl = Text.tag(t, "AlbumURL");
			task.title = Text.tag(t, "Title");
			task.artist = Text.tag(t, "Artist");
			tasks.add(task);
		}
		notifyAll();
	}

	/** BrowseDownloadTask (UnfinishedTasks): the tasks not yet done, PerPage per page (0: all). */
	synchronized String browseTasks(int perPage, int page) {
		StringBuilder sb = new StringBuilder();
		List<Task> shown = page(tasks, perPage, page);
		for (int i = 0; i < shown.size(); i++) {
			Task t = shown.get(i);
			sb.append("<Task").append(i + 1).append('>').append(el("URL", t.url)).append(el("TaskID", t.id))
					.append(el("FileName", t.fileName)).append(el("Force", "0")).append(el("Status", String.valueOf(t.status)))
					.append(el("Code", String.valueOf(t.code))).append(el("Length", String.valueOf(t.length)))
					.append(el("Context-Length", String.valueOf(t.contentLength))).append(el("Album", t.album))
					.append(el("Title", t.title)).append(el("Artist", t.artist)).append(el("Duration", "0"))
					.append("</Task").append(i + 1).append('>');
		}
		return "<?xml version=\"1.0\"?><TaskList><Number>" + tasks.size() + "</Number><TotalPages>"
				+ pages(tasks.size(), perPage) + "</TotalPages><Tasks>" + sb + "</Tasks></TaskList>";
	}

	private static String el(String tag, String value) {
		return "<" + tag + ">" + Text.xml(value) + "</" + tag + ">";
	}

	private static int pages(int n, int perPage) {
		if (n == 0)
			return 0;
		return perPage <= 0 ? 1 : (n + perPage - 1) / perPage;
	}

	private static <T> List<T> page(List<T> all, int perPage, int page) {
		if (perPage <= 0)
			return all;
		int from = (Math.max(page, 1) - 1) * perPage;
		if (from >= all.size())
			return Collections.emptyList();
		return all.subList(from, Math.min(all.size(), from + perPage));
	}

	private Task task(String id) throws ActionException {
		for (Task t : tasks)
			if (t.id.equals(id))
				return t;
		throw Speaker.failed("No download task " + id);
	}

	synchronized void pause(String id) throws ActionException {
		Task t = task(id);
		if (t.status == RUNNING || t.status == WAITING) {
			t.status = PAUSED;
			if (t == running && connection != null)
				connection.disconnect();
		}
	}

	synchronized void resume(String id) throws ActionException {
		Task t = task(id);
		if (t.status == PAUSED || t.status == FAILED) {
			t.status = WAITING;
			t.code = 0;
			notifyAll();
		}
	}

	/** DeleteDownloadTask: one task, or with TaskID UnfinishedTasks all of them. */
	synchronized void delete(String id) throws ActionException {
		List<Task> gone = new ArrayList<Task>();
		if ("UnfinishedTasks".equals(id))
			gone.addAll(tasks);
		else
			gone.add(task(id));
		for (Task t : gone) {
			tasks.remove(t);
			if (t == running && connection != null)
				connection.disconnect();
		}
	}

	/** The worker: fetches waiting tasks one after another. */
	void run() {
		while (true) {
			Task t;
			String url;
			synchronized (this) {
				t = null;
				for (Task c : tasks)
					if (c.status == WAITING) {
						t = c;
						break;
					}
				if (t == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				t.status = RUNNING;
				t.length = 0;
				running = t;
				url = t.url;
			}
			fetch(t, url);
		}
	}

	private void fetch(Task t, String url) {
		int code = 0;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(20000);
			synchronized (this) {
				connection = c;
			}
			code = c.getResponseCode();
			if (code / 100 != 2)
				throw new java.io.IOException("HTTP " + code);
			long total = c.getContentLengthLong();
			synchronized (this) {
				t.contentLength = Math.max(total, 0);
				if (total > free()) {
					code = NO_SPACE;
					throw new java.io.IOException("no space");
				}
			}
			byte[] buf = new byte[16384];
			InputStream in = c.getInputStream();
			int n;
			while ((n = in.read(buf)) > 0) {
				synchronized (this) {
					if (t.status != RUNNING || !tasks.contains(t))
						break;
					t.length += n;
					if (t.length > free()) {
						code = NO_SPACE;
						throw new java.io.IOException("no space");
					}
				}
				Thread.sleep(RATE_PAUSE_MS);
			}
			in.close();
			finished(t);
		} catch (Exception e) {
			synchronized (this) {
				if (t.status == RUNNING) {
					t.status = FAILED;
					t.code = code;
				}
			}
		} finally {
			synchronized (this) {
				running = null;
				connection = null;
			}
		}
	}

	private synchronized void finished(Task t) {
		if (t.status != RUNNING || !tasks.contains(t))
			return;
		tasks.remove(t);
		Media m = new Media();
		m.fileId = nextFile++;
		m.album = t.album;
		m.albumUrl = t.albumUrl;
		m.title = t.title;
		m.artist = t.artist;
		m.path = "/media/" + DOWNLOAD + "/" + t.fileName;
		m.size = t.length;
		media.add(m);
		send(new LastChange().add("Action", "add").add("FileID", m.fileId).add("Album", m.album)
				.add("Title", m.title).add("Artist", m.artist).add("Path", m.path).add("AlbumURL", m.albumUrl)
				.add("FreeSpace", free()));
	}

	private void send(LastChange lc) {
		if (events != null)
			events.send(lc.toXml(LastChange.NS_MM));
	}

	synchronized String state() {
		return new LastChange().add("FreeSpace", free()).toXml(LastChange.NS_MM);
	}

	private List<Media> files(String objectId) {
		if (USBDISK.equals(objectId) && usb != null)
			return usb;
		return DOWNLOAD.equals(objectId) ? media : Collections.<Media>emptyList();
	}

	/**
	 * BrowseMedia: songs (TotalMusic; Album, AlbumInverted and Artist filtered by Filter) or the
	 * album and artist groups (TotalAlbum, TotalArtist), PerPage per page, pages counted from 1.
	 */
	synchronized String browse(String objectId, String mediaType, String filter, int perPage, int page)
			throws ActionException {
		List<Media> all = files(objectId);
		StringBuilder sb = new StringBuilder();
		int count;
		if ("TotalAlbum".equals(mediaType) || "TotalArtist".equals(mediaType)) {
			boolean byAlbum = "TotalAlbum".equals(mediaType);
			Map<String, List<Media>> groups = new LinkedHashMap<String, List<Media>>();
			for (Media m : all) {
				String key = byAlbum ? m.album : m.artist;
				if (!groups.containsKey(key))
					groups.put(key, new ArrayList<Media>());
				groups.get(key).add(m);
			}
			List<String> keys = page(new ArrayList<String>(groups.keySet()), perPage, page);
			for (int i = 0; i < keys.size(); i++) {
				List<Media> g = groups.get(keys.get(i));
				sb.append("<Item").append(i + 1).append('>').append(el("Name", keys.get(i)))
						.append(el("Pic", g.get(0).albumUrl)).append(el("Num", String.valueOf(g.size())))
						.append("</Item").append(i + 1).append('>');
			}
			count = groups.size();
		} else {
			if (!"TotalMusic".equals(mediaType) && !"Album".equals(mediaType) && !"AlbumInverted".equals(mediaType)
					&& !"Artist".equals(mediaType))
				throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "MediaType " + mediaType);
			List<Media> songs = songs(all, mediaType, filter);
			List<Media> shown = page(songs, perPage, page);
			for (int i = 0; i < shown.size(); i++) {
				Media m = shown.get(i);
				sb.append("<Item").append(i + 1).append('>').append(el("FileID", String.valueOf(m.fileId)))
						.append(el("Album", m.album)).append(el("AlbumURL", m.albumUrl)).append(el("Title", m.title))
						.append(el("Artist", m.artist)).append(el("Path", m.path)).append("</Item").append(i + 1)
						.append('>');
			}
			count = songs.size();
		}
		return "<?xml version=\"1.0\"?><MediaList><TotalPages>" + pages(count, perPage) + "</TotalPages>" + sb
				+ "</MediaList>";
	}

	private static List<Media> songs(List<Media> all, String mediaType, String filter) {
		List<Media> songs = new ArrayList<Media>();
		for (Media m : all) {
			if ("TotalMusic".equals(mediaType) || (("Album".equals(mediaType) || "AlbumInverted".equals(mediaType))
					&& m.album.equals(Text.nz(filter))) || ("Artist".equals(mediaType) && m.artist.equals(Text.nz(filter))))
				songs.add(m);
		}
		if ("AlbumInverted".equals(mediaType))
			Collections.reverse(songs);
		return songs;
	}

	/**
	 * The tracks a queue of the speaker's own storage names in its SearchUrl,
	 * local://{"ObjectID":..,"MediaType":..,"Filter":..,"PerPage":..,"Page":..,"Sort":..}: the same
	 * page BrowseMedia gives (Sort 1 in reverse).
	 */
	synchronized List<Playlist.Track> localTracks(String searchUrl) {
		String q = searchUrl.substring("local://".length());
		List<Media> songs = songs(files(Text.jsonValue(q, "ObjectID")), Text.nz(Text.jsonValue(q, "MediaType")),
				Text.jsonValue(q, "Filter"));
		if ("1".equals(Text.jsonValue(q, "Sort")))
			Collections.reverse(songs);
		List<Playlist.Track> tracks = new ArrayList<Playlist.Track>();
		for (Media m : page(songs, Text.toInt(Text.jsonValue(q, "PerPage"), 0), Text.toInt(Text.jsonValue(q, "Page"), 1)))
			tracks.add(Playlist.Track.of(m.path, m.title, m.artist, m.album, m.albumUrl));
		return tracks;
	}

	/** DeleteMedia: one file, or with FileID -1 every file of the album (or artist) in Filter. */
	synchronized void deleteMedia(String objectId, String mediaType, String filter, String fileId)
			throws ActionException {
		List<Media> all = files(objectId);
		int id = Text.toInt(fileId, 0);
		List<Media> gone = new ArrayList<Media>();
		for (Media m : all)
			if (id == -1 ? ("Artist".equals(mediaType) ? m.artist : m.album).equals(Text.nz(filter)) : m.fileId == id)
				gone.add(m);
		if (gone.isEmpty())
			throw Speaker.failed("No such media");
		all.removeAll(gone);
		String album = id == -1 ? Text.nz(filter) : gone.get(0).album;
		send(new LastChange().add("Action", "del").add("FileID", id).add("Album", album).add("FreeSpace", free()));
	}

	/** GetMediaDiskInfo: the number of disks attached (0 or 1) and their free bytes. */
	synchronized String diskInfo() {
		return "<?xml version=\"1.0\"?><MediaDiskInfo><Number>" + (usb == null ? 0 : 1) + "</Number><FreeSize>" + free()
				+ "</FreeSize></MediaDiskInfo>";
	}

	synchronized void clearTasks() {
		for (Task t : new ArrayList<Task>(tasks))
			if (t == running && connection != null)
				connection.disconnect();
		tasks.clear();
	}
}

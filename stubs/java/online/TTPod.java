package online;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The TTPod music service, on all of its hosts (the app's TTMusicHTTPRequestAction,
 * TTMusicSearchAction, JsonProcess and DownloadTTPOD): fm.api.ttpod.com (channel list),
 * api.dongting.com (channel, rank, singer and album songs; singer and album covers),
 * v1.ard.tj.itlily.com (ranks, singer groups and their singers), so.ard.iyyin.com (song, album and
 * song-list search, suggestions) and ting.hotchanson.com (songs by id). One catalogue for them all,
 * stubs/online/api.dongting.com/catalogue.json: singers, their albums with song titles (song id =
 * album id * 100 + place), channels and ranks by genre, song lists. Every song has three streams
 * (压缩品质 64k, 标准品质 128k, 超高品质 320k) and a lossless one (无损品质) in ll_list, each
 * its own 30-second WAV. Searching matches every word of q; paging by page and size. An album or
 * singer marked "pic": false has no picture (picUrl null).
 */
public class TTPod extends Host {

	private static final String[][] QUALITIES = { { "压缩品质", "64" }, { "标准品质", "128" }, { "超高品质", "320" } };

	@Override
	protected Reply answer(Call call) throws Exception {
		dir = new File(dir.getParentFile(), "api.dongting.com");
		JSONObject cat = (JSONObject) catalogue("catalogue.json");
		List<JSONObject> songs = songs(cat);
		String[] a;
		if (route(call, "/channellist") != null) {
			JSONArray out = new JSONArray();
			for (JSONObject c : list(cat.getJSONArray("channels")))
				out.put(new JSONObject().put("songlist_id", c.get("id")).put("songlist_name", c.get("name"))
						.put("parentname", c.get("parent")).put("desc", c.get("desc")).put("details", c.get("desc"))
						.put("quantity", genre(songs, c.getString("genre")).size()).put("large_pic_url", cover("channel" + c.get("id")))
						.put("small_pic_url", cover("channel" + c.get("id"))).put("pic_url_240_200", cover("channel" + c.get("id"))));
			return json(new JSONObject().put("data", out));
		}
		if ((a = route(call, "/channel/channel/*/songs")) != null)
			return paged(call, genre(songs, item(cat, "channels", a[0]).getString("genre")));
		if ((a = route(call, "/channel/ranklist/*/songs")) != null)
			return paged(call, rank(songs, item(cat, "ranks", a[0])));
		if ((a = route(call, "/song/singer/*/songs")) != null)
			return paged(call, by(songs, "singer", a[0]));
		if ((a = route(call, "/song/singer/*/albums")) != null) {
			JSONArray out = new JSONArray();
			for (JSONObject al : by(list(cat.getJSONArray("albums")), "singer", a[0]))
				out.put(album(cat, al));
			return json(new JSONObject().put("data", out));
		}
		if ((a = route(call, "/song/singer/*")) != null) {
			JSONObject s = item(cat, "singers", a[0]);
			return s == null ? json(new JSONObject().put("code", 404))
					: json(new JSONObject().put("data", new JSONObject().put("singerId", s.get("id")).put("name", s.get("name")).put("picUrl", pic("singer", s))));
		}
		if ((a = route(call, "/song/album/*")) != null) {
			JSONObject al = item(cat, "albums", a[0]);
			if (al == null)
				return json(new JSONObject().put("code", 404));
			JSONArray out = new JSONArray();
			for (JSONObject s : by(songs, "album", a[0]))
				out.put(dongting(s));
			return json(new JSONObject().put("data", album(cat, al).put("songList", out)));
		}
		if (route(call, "/ttpod") != null && "getnewttpod".equals(call.get("a")))
			return lists(call, cat, songs);
		if (route(call, "/s/song_with_out") != null)
			return searched(call, found(songs, call.get("q")));
		if (route(call, "/albums/search") != null) {
			List<JSONObject> albums = new ArrayList<JSONObject>();
			for (JSONObject al : list(cat.getJSONArray("albums"))) {
				JSONObject s = item(cat, "singers", al.getString("singer"));
				if (words(al.getString("name") + " " + s.getString("name"), call.get("q"))) {
					StringBuilder ids = new StringBuilder();
					for (JSONObject song : by(songs, "album", al.getString("id")))
						ids.append(ids.length() > 0 ? "," : "").append(song.get("id"));
					albums.add(new JSONObject().put("_id", al.get("id")).put("name", al.get("name")).put("singer_name", s.get("name"))
							.put("song_ids", ids).put("publish_time", al.get("published")).put("pic200", pic("album", al)));
				}
			}
			return json(new JSONObject().put("data", page(albums, call.number("page", 1), call.number("size", 50))));
		}
		if (route(call, "/s/playlist") != null) {
			List<JSONObject> lists = new ArrayList<JSONObject>();
			for (JSONObject l : list(cat.getJSONArray("playlists"))) {
				StringBuilder ids = new StringBuilder(), text = new StringBuilder(l.getString("title"));
				for (int i = 0; i < l.getJSONArray("songs").length(); i++) {
					JSONObject s = item(songs, l.getJSONArray("songs").getString(i));
					ids.append(i > 0 ? "," : "").append(s.get("id"));
					text.append(' ').append(s.get("name")).append(' ').append(s.get("singerName"));
				}
				if (words(text.toString(), call.get("q")))
					lists.add(new JSONObject().put("title", l.get("title")).put("pic_url", cover("list-" + l.getString("title").replace(' ', '-'))).put("song_list", ids));
			}
			return json(new JSONObject().put("data", page(lists, call.number("page", 1), call.number("size", 50))));
		}
		if (route(call, "/songs/downwhite") != null) {
			JSONArray out = new JSONArray();
			for (String id : call.get("song_id") == null ? new String[0] : call.get("song_id").split(","))
				if (item(songs, id.trim()) != null)
					out.put(search(item(songs, id.trim())));
			return json(new JSONObject().put("data", out));
		}
		if (route(call, "/suggest.do") != null) {
			Set<String> out = new LinkedHashSet<String>();
			String q = call.get("q") == null ? "" : call.get("q").trim().toLowerCase();
			for (JSONObject s : songs)
				for (String f : new String[] { "singerName", "name", "albumName" })
					if (!q.isEmpty() && s.getString(f).toLowerCase().startsWith(q) && out.size() < 10)
						out.add(s.getString(f));
			return json(new JSONObject().put("data", new JSONArray(out)));
		}
		return null;
	}

	/** v1.ard.tj.itlily.com/ttpod: the ranks (id 281), the singer groups (id 46) or a group's singers. */
	private Reply lists(Call call, JSONObject cat, List<JSONObject> songs) throws Exception {
		JSONArray out = new JSONArray();
		String id = call.get("id");
		if ("281".equals(id))
			for (JSONObject r : list(cat.getJSONArray("ranks"))) {
				JSONArray top = new JSONArray();
				List<JSONObject> ranked = rank(songs, r);
				for (JSONObject s : ranked.subList(0, Math.min(3, ranked.size())))
					top.put(new JSONObject().put("singerName", s.get("singerName")).put("songName", s.get("name")));
				out.put(entry(r.get("id"), r.getString("title"), "rank").put("count", ranked.size()).put("songlist", top));
			}
		else if ("46".equals(id))
			for (JSONObject g : list(cat.getJSONArray("singer_groups")))
				out.put(entry(g.get("id"), g.getString("title"), "group").put("count", by(list(cat.getJSONArray("singers")), "group", g.getString("id")).size()));
		else {
			List<JSONObject> singers = new ArrayList<JSONObject>();
			for (JSONObject s : by(list(cat.getJSONArray("singers")), "group", id))
				singers.add(new JSONObject().put("singer_id", s.get("id")).put("singer_name", s.get("name")).put("pic_url", pic("singer", s)));
			return json(new JSONObject().put("data", page(singers, call.number("page", 1), call.number("size", 50))));
		}
		return json(new JSONObject().put("data", out));
	}

	private JSONObject entry(Object id, String title, String kind) throws Exception {
		return new JSONObject().put("id", id).put("type", 1).put("style", 1).put("title", title).put("pic_url", cover(kind + id))
				.put("big_pic_url", cover(kind + id)).put("details", title).put("time", "2020-06-06");
	}

	/** Every song of the catalogue, in its order: id, name, singer (id), singerName, album (id), albumName, genre, pick_count. */
	private static List<JSONObject> songs(JSONObject cat) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject al : list(cat.getJSONArray("albums"))) {
			JSONObject singer = item(list(cat.getJSONArray("singers")), al.getString("singer"));
			JSONArray names = al.getJSONArray("songs");
			for (int i = 0; i < names.length(); i++) {
				long id = al.getLong("id") * 100 + i + 1;
				out.add(new JSONObject().put("id", id).put("name", names.getString(i)).put("singer", singer.get("id"))
						.put("singerName", singer.get("name")).put("album", al.get("id")).put("albumName", al.get("name"))
						.put("genre", al.get("genre")).put("pick_count", 1000 + id * 7919 % 9000));
			}
		}
		return out;
	}

	private static JSONObject item(JSONObject cat, String key, String id) throws Exception {
		return item(list(cat.getJSONArray(key)), id);
	}

	private static JSONObject item(List<JSONObject> items, String id) {
		for (JSONObject o : items)
			if (o.optString("id").equals(id))
				return o;
		return null;
	}

	/** The songs of a genre; all songs for "". */
	private static List<JSONObject> genre(List<JSONObject> songs, String genre) {
		return genre.isEmpty() ? songs : by(songs, "genre", genre);
	}

	/** A rank: its genre's songs, most picked first, as many as its size. */
	private static List<JSONObject> rank(List<JSONObject> songs, JSONObject rank) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>(genre(songs, rank.getString("genre")));
		Collections.sort(found, Comparator.comparingLong((JSONObject o) -> o.optLong("pick_count")).reversed());
		return found.subList(0, Math.min(rank.getInt("size"), found.size()));
	}

	/** Whether text holds every word of q (ignoring case). */
	private static boolean words(String text, String q) {
		for (String w : (q == null ? "" : q).toLowerCase().split("\\s+"))
			if (!text.toLowerCase().contains(w))
				return false;
		return true;
	}

	private static List<JSONObject> found(List<JSONObject> songs, String q) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : songs)
			if (words(s.getString("name") + " " + s.getString("singerName") + " " + s.getString("albumName"), q))
				found.add(s);
		return found;
	}

	private JSONObject album(JSONObject cat, JSONObject al) throws Exception {
		JSONObject s = item(cat, "singers", al.getString("singer"));
		return new JSONObject().put("albumId", al.get("id")).put("name", al.get("name")).put("singerName", s.get("name"))
				.put("singerId", s.get("id")).put("publishDate", al.get("published")).put("picUrl", pic("album", al));
	}

	/** The picture of an album or a singer, or JSON null for one the catalogue marks "pic": false (it has none). */
	private Object pic(String kind, JSONObject o) throws Exception {
		return o.optBoolean("pic", true) ? cover(kind + o.get("id")) : JSONObject.NULL;
	}

	/** A page of songs in the dongting form, with totalCount and pageCount. */
	private Reply paged(Call call, List<JSONObject> songs) throws Exception {
		int size = call.number("size", 50);
		JSONArray out = new JSONArray();
		for (JSONObject s : list(page(songs, call.number("page", 1), size)))
			out.put(dongting(s));
		return json(new JSONObject().put("totalCount", songs.size()).put("pageCount", (songs.size() + size - 1) / size).put("data", out));
	}

	/** A page of songs in the search form, with pages. */
	private Reply searched(Call call, List<JSONObject> songs) throws Exception {
		int size = call.number("size", 50);
		JSONArray out = new JSONArray();
		for (JSONObject s : list(page(songs, call.number("page", 1), size)))
			out.put(search(s));
		return json(new JSONObject().put("pages", (songs.size() + size - 1) / size).put("data", out));
	}

	private JSONObject dongting(JSONObject s) throws Exception {
		JSONArray urls = new JSONArray();
		for (String[] q : QUALITIES)
			urls.put(stream(s, q[0], q[1], "typeDescription", "bitRate"));
		return new JSONObject().put("songId", s.get("id")).put("name", s.get("name")).put("singerName", s.get("singerName"))
				.put("singerId", s.get("singer")).put("albumName", s.get("albumName")).put("albumId", s.get("album"))
				.put("pick_count", s.get("pick_count")).put("urlList", urls);
	}

	private JSONObject search(JSONObject s) throws Exception {
		JSONArray urls = new JSONArray();
		for (String[] q : QUALITIES)
			urls.put(stream(s, q[0], q[1], "type_description", "bitrate"));
		return new JSONObject().put("song_id", s.get("id")).put("song_name", s.get("name")).put("singer_name", s.get("singerName"))
				.put("singer_id", s.get("singer")).put("album_name", s.get("albumName")).put("album_id", s.get("album"))
				.put("pick_count", s.get("pick_count")).put("url_list", urls)
				.put("ll_list", new JSONArray().put(stream(s, "无损品质", "1411", "type_description", "bitrate")));
	}

	private JSONObject stream(JSONObject s, String quality, String bitrate, String descKey, String rateKey) throws Exception {
		return new JSONObject().put(descKey, quality).put(rateKey, Integer.parseInt(bitrate)).put("url", audio("song" + s.get("id") + "-" + bitrate, 30))
				.put("duration", "0:00:30").put("size", 480044).put("format", "wav").put("suffix", "wav").put("type", 0);
	}
}

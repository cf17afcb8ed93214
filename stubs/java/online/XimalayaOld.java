/*
 * Answers each route from catalogue.json, which is read again on every call, by filtering albums
 * and zhubos by id, uid or category, shaping them through albumsOf, zhubosOf and tracksOf, and
 * slicing them with paged; track ids, dates and play counts are derived from each track's position
 * in its album.
 */
package online;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 3rd.ximalaya.com, the old story catalogue API (the app's XmlyHTTPRequestAction and
 * XmlySearchPageAction): categories with their tags and hot anchors, albums by category (and tag)
 * and by anchor, an album's tracks in the order is_asc asks, and search for albums, tracks and
 * anchors; paged by page and per_page. From catalogue.json; i_am and uni are not checked. A
 * category without tags answers without "tags".
 */
public class XimalayaOld extends Host {

	@Override
	protected Reply answer(Call call) throws Exception {
		JSONObject cat = (JSONObject) catalogue("catalogue.json");
		List<JSONObject> albums = list(cat.getJSONArray("albums"));
		List<JSONObject> zhubos = list(cat.getJSONArray("zhubos"));
		String[] a;
		if (route(call, "/categories") != null) {
			JSONArray out = new JSONArray();
			for (JSONObject c : list(cat.getJSONArray("categories")))
				out.put(new JSONObject().put("id", c.get("id")).put("title", c.get("title")).put("cover_url", cover("category" + c.get("id"))));
			return json(new JSONObject().put("categories", out));
		}
		if ((a = route(call, "/categories/*/tags")) != null) {
			JSONObject reply = new JSONObject();
			for (JSONObject c : list(cat.getJSONArray("categories")))
				if (c.getString("id").equals(a[0]) && c.has("tags")) {
					JSONArray out = new JSONArray();
					for (int i = 0; i < c.getJSONArray("tags").length(); i++) {
						String tag = c.getJSONArray("tags").getString(i);
						out.put(new JSONObject().put("name", tag).put("cover_url_large", cover("tag-" + tag.replace(' ', '-'))));
					}
					reply.put("tags", out);
				}
			return json(reply);
		}
		if ((a = route(call, "/zhubo_categories/*/hot_zhubos")) != null)
			return paged(call, "zhubos", zhubosOf(by(zhubos, "category_id", a[0])));
		if ((a = route(call, "/categories/*/hot_albums")) != null) {
			List<JSONObject> found = by(albums, "category_id", a[0]);
			if (call.get("tag") != null)
				found = tagged(found, call.get("tag"));
			return paged(call, "albums", hot(albumsOf(found, zhubos)));
		}
		if ((a = route(call, "/zhubo/*/albums")) != null)
			return paged(call, "albums", albumsOf(by(albums, "uid", a[0]), zhubos));
		if ((a = route(call, "/zhubo/*/tracks")) != null) {
			List<JSONObject> tracks = new ArrayList<JSONObject>();
			for (JSONObject album : by(albums, "uid", a[0]))
				tracks.addAll(tracksOf(album, zhubos, true));
			return paged(call, "tracks", tracks);
		}
		if ((a = route(call, "/albums/*/tracks")) != null) {
			List<JSONObject> found = by(albums, "id", a[0]);
			if (found.isEmpty())
				return json(404, new JSONObject().put("error", "no such album"));
			JSONObject album = albumsOf(found, zhubos).get(0);
			List<JSONObject> tracks = tracksOf(found.get(0), zhubos, !"false".equals(call.get("is_asc")));
			JSONObject reply = paging(call, tracks.size());
			album.put("tracks", page(tracks, reply.getInt("page"), reply.getInt("per_page")));
			return json(reply.put("album", album));
		}
		if (route(call, "/search/albums") != null) {
			List<JSONObject> found = albumsOf(albums, zhubos);
			if (call.get("category_id") != null)
				found = by(found, "category_id", call.get("category_id"));
			return paged(call, "albums", matching(found, call.get("q"), "title", "intro", "tags", "nickname"));
		}
		if (route(call, "/search/tracks") != null) {
			List<JSONObject> tracks = new ArrayList<JSONObject>();
			for (JSONObject album : albums)
				tracks.addAll(tracksOf(album, zhubos, true));
			return paged(call, "tracks", matching(tracks, call.get("q"), "title"));
		}
		if (route(call, "/search/zhubos") != null)
			return paged(call, "zhubos", matching(zhubosOf(zhubos), call.get("q"), "nickname", "person_describe"));
		return null;
	}

	/** page, per_page (20 unless given) and total_count of a reply. */
	private static JSONObject paging(Call call, int total) throws Exception {
		return new JSONObject().put("page", call.number("page", 1)).put("per_page", call.number("per_page", 20)).put("total_count", total);
	}

	private static Reply paged(Call call, String key, List<JSONObject> items) throws Exception {
		JSONObject reply = paging(call, items.size());
		return json(reply.put(key, page(items, reply.getInt("page"), reply.getInt("per_page"))));
	}

	private static List<JSONObject> tagged(List<JSONObject> albums, String tag) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject album : albums)
			for (int i = 0; i < album.getJSONArray("tags").length(); i++)
				if (album.getJSONArray("tags").getString(i).equals(tag))
					found.add(album);
		return found;
	}

	/** Most played first. */
	private static List<JSONObject> hot(List<JSONObject> albums) {
		Collections.sort(albums, Comparator.comparingLong((JSONObject o) -> o.optLong("plays_count")).reversed());
		return albums;
	}

	private JSONObject zhubo(List<JSONObject> zhubos, String uid) throws Exception {
		for (JSONObject z : zhubos)
			if (z.getString("uid").equals(uid))
				return z;
		throw new IllegalStateException("no anchor " + uid);
	}

	private List<JSONObject> zhubosOf(List<JSONObject> zhubos) throws Exception {
		JSONObject cat = (JSONObject) catalogue("catalogue.json");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject z : zhubos) {
			int albums = 0, tracks = 0;
			for (JSONObject album : by(list(cat.getJSONArray("albums")), "uid", z.getString("uid"))) {
				albums++;
				tracks += album.getJSONArray("tracks").length();
			}
			String c = z.getString("category_id");
			out.add(new JSONObject().put("uid", z.get("uid")).put("nickname", z.get("nickname"))
					.put("avatar_url_small", cover("zhubo" + z.get("uid"))).put("avatar_url_middle", cover("zhubo" + z.get("uid")))
					.put("avatar_url_large", cover("zhubo" + z.get("uid"))).put("person_describe", z.get("person_describe"))
					.put("albums_count", albums).put("ptitle", z.get("ptitle")).put("tracks_count", tracks)
					.put("zhubo_category_id", c).put("zhubo_category_title", categoryTitle(c)));
		}
		return out;
	}

	private String categoryTitle(String id) throws Exception {
		for (JSONObject c : list(((JSONObject) catalogue("catalogue.json")).getJSONArray("categories")))
			if (c.getString("id").equals(id))
				return c.getString("title");
		return "";
	}

	/** The albums in the form the app reads. */
	private List<JSONObject> albumsOf(List<JSONObject> albums, List<JSONObject> zhubos) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject al : albums) {
			JSONObject z = zhubo(zhubos, al.getString("uid"));
			StringBuilder tags = new StringBuilder();
			for (int i = 0; i < al.getJSONArray("tags").length(); i++)
				tags.append(i > 0 ? "," : "").append(al.getJSONArray("tags").getString(i));
			String image = cover("album" + al.get("id"));
			out.add(new JSONObject().put("id", al.get("id")).put("title", al.get("title")).put("intro", al.get("intro"))
					.put("cover_url_large", image).put("cover_url_middle", image).put("cover_url_small", image)
					.put("category_id", al.get("category_id")).put("category_title", categoryTitle(al.getString("category_id")))
					.put("uid", z.get("uid")).put("nickname", z.get("nickname")).put("avatar_url", cover("zhubo" + z.get("uid")))
					.put("plays_count", al.get("plays_count")).put("tracks_count", al.getJSONArray("tracks").length())
					.put("tags", tags.toString()).put("is_official", false)
					.put("last_uptrack_at", al.get("last_uptrack_at")).put("updated_at", al.get("last_uptrack_at")));
		}
		return out;
	}

	/**
	 * An album's tracks, oldest first when ascending: one a day up to its last upload, 30 seconds
	 * each, the later ones played less.
	 */
	private List<JSONObject> tracksOf(JSONObject album, List<JSONObject> zhubos, boolean ascending) throws Exception {
		JSONObject z = zhubo(zhubos, album.getString("uid"));
		JSONArray titles = album.getJSONArray("tracks");
		OffsetDateTime last = OffsetDateTime.parse(album.getString("last_uptrack_at"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < titles.length(); i++) {
			String id = album.getLong("id") * 1000 + i + 1 + "", image = cover("album" + album.get("id"));
			out.add(new JSONObject().put("id", id).put("title", titles.getString(i))
					.put("cover_url_large", image).put("cover_url_middle", image).put("cover_url_small", image)
					.put("play_url_64", audio("track" + id, 30)).put("play_url_32", audio("track" + id, 30))
					.put("play_size_64", 480044).put("play_size_32", 480044).put("duration", 30)
					.put("nickname", z.get("nickname")).put("uid", z.get("uid"))
					.put("album_id", album.get("id")).put("album_title", album.get("title"))
					.put("created_at", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(last.minusDays(titles.length() - 1 - i)))
					.put("plays_count", 100 * (titles.length() - i)).put("favorites_count", 10).put("comments_count", 2));
		}
		if (!ascending)
			Collections.reverse(out);
		return out;
	}
}

/*
 * Answers from catalogue.json: the client_credentials grant issues a random token into the shared
 * tokens set, and every other route first requires a token from that set, then filters, sorts and
 * pages catalogue albums, tracks, radios and announcers through albumsOf, tracksOf, radiosOf and
 * announcer before paged slices them.
 */
package online;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * api.ximalaya.com, the open catalogue API (the app's XmlyNewHttpRequestAction): access tokens at
 * oauth2/access_token (client_credentials, for the client in catalogue.json), then categories and
 * their tags, albums by tag (hot, new, classic), an album's tracks, live provinces and their radios
 * by type, announcers and their albums, and search for albums, radios and tracks; paged by page and
 * count. A call whose access_token was not issued here is refused; sig can't be checked (the
 * app's secret is a placeholder) and is accepted.
 */
public class XimalayaNew extends Host {

	private final Set<String> tokens = new HashSet<String>();

	@Override
	protected Reply answer(Call call) throws Exception {
		JSONObject cat = (JSONObject) catalogue("catalogue.json");
		if (route(call, "/oauth2/access_token") != null) {
			JSONObject client = cat.getJSONObject("client");
			if (!"client_credentials".equals(call.get("grant_type")) || !client.getString("client_id").equals(call.get("client_id"))
					|| !client.getString("client_secret").equals(call.get("client_secret")))
				return json(400, new JSONObject().put("error_no", 101).put("error_desc", "invalid client"));
			String token = UUID.randomUUID().toString().replace("-", "");
			synchronized (tokens) {
				tokens.add(token);
			}
			// Tokens here never leave the set, so they never expire even though the reply gives
			// expires_in 7200; under OAuth2 a client must treat a token as expired once expires_in
			// seconds have passed.
			return json(new JSONObject().put("access_token", token).put("expires_in", 7200));
		}
		synchronized (tokens) {
			if (!tokens.contains(call.get("access_token")))
				return json(401, new JSONObject().put("error_no", 206).put("error_desc", "access_token invalid"));
		}
		List<JSONObject> albums = list(cat.getJSONArray("albums")), radios = list(cat.getJSONArray("radios"));
		if (route(call, "/categories/list") != null) {
			JSONArray out = new JSONArray();
			for (JSONObject c : list(cat.getJSONArray("categories")))
				out.put(covers(new JSONObject().put("id", c.get("id")).put("kind", "category").put("category_name", c.get("category_name"))
						.put("order_num", out.length() + 1), "category" + c.get("id")));
			return json(out);
		}
		if (route(call, "/tags/list") != null) {
			JSONArray out = new JSONArray();
			for (JSONObject c : list(cat.getJSONArray("categories")))
				if (c.getString("id").equals(call.get("category_id")))
					for (int i = 0; i < c.getJSONArray("tags").length(); i++) {
						String tag = c.getJSONArray("tags").getString(i);
						out.put(covers(new JSONObject().put("kind", "tag").put("tag_name", tag), "tag-" + tag));
					}
			return json(out);
		}
		if (route(call, "/live/provinces") != null) {
			JSONArray out = new JSONArray();
			for (JSONObject p : list(cat.getJSONArray("provinces")))
				out.put(new JSONObject().put("id", p.get("province_code")).put("kind", "province").put("province_code", p.get("province_code"))
						.put("province_name", p.get("province_name")).put("created_at", 0).put("updated_at", 0));
			return json(out);
		}
		if (route(call, "/announcers/categories") != null) {
			JSONArray out = new JSONArray();
			for (JSONObject v : list(cat.getJSONArray("vcategories")))
				out.put(new JSONObject().put("id", v.get("id")).put("kind", "vcategory").put("vcategory_name", v.get("vcategory_name"))
						.put("order_num", out.length() + 1));
			return json(out);
		}
		if (route(call, "/albums/list") != null) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : albums)
				if (a.getString("category_id").equals(call.get("category_id")) && a.getJSONArray("tags").toString().contains("\"" + call.get("tag_name") + "\""))
					found.add(a);
			String order = new String[] { "play_count", "play_count", "updated_at", "favorite_count" }[Math.max(0, Math.min(3, call.number("calc_dimension", 1)))];
			Collections.sort(found, Comparator.comparing((JSONObject a) -> a.optString(order).length() == 10 ? a.optString(order)
					: String.format("%012d", a.optLong(order))).reversed());
			return json(paged(call, "albums", albumsOf(found, cat)).put("category_id", call.number("category_id", 0)).put("tag_name", call.get("tag_name")));
		}
		if (route(call, "/albums/by_announcer") != null) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : albums)
				if (a.getString("announcer").equals(call.get("aid")))
					found.add(a);
			return json(paged(call, "albums", albumsOf(found, cat)));
		}
		if (route(call, "/albums/browse") != null) {
			for (JSONObject a : albums)
				if (a.getString("id").equals(call.get("album_id"))) {
					List<JSONObject> tracks = tracksOf(a, cat);
					if ("desc".equals(call.get("sort")))
						Collections.reverse(tracks);
					return json(paged(call, "tracks", tracks).put("album_id", a.get("id")).put("category_id", a.get("category_id")));
				}
			return json(404, new JSONObject().put("error_no", 404).put("error_desc", "no such album"));
		}
		if (route(call, "/live/radios") != null) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject r : radios)
				if (r.getString("radio_type").equals(call.get("radio_type"))
						&& (r.getInt("radio_type") != 2 || r.optString("province_code").equals(call.get("province_code"))))
					found.add(r);
			return json(paged(call, "radios", radiosOf(found)));
		}
		if (route(call, "/announcers/list") != null) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject an : list(cat.getJSONArray("announcers")))
				if (an.getString("vcategory_id").equals(call.get("vcategory_id")))
					found.add(announcer(an, albums));
			String order = new String[] { "released_track_count", "released_track_count", "joined", "follower_count" }[Math.max(0, Math.min(3, call.number("calc_dimension", 1)))];
			Collections.sort(found, Comparator.comparing((JSONObject a) -> a.optString(order).length() == 10 ? a.optString(order)
					: String.format("%012d", a.optLong(order))).reversed());
			return json(paged(call, "announcers", found).put("vcategory_id", call.number("vcategory_id", 0)));
		}
		if (route(call, "/search/albums") != null)
			return json(paged(call, "albums", matching(albumsOf(albums, cat), call.get("q"), "album_title", "album_intro", "album_tags")));
		if (route(call, "/search/radios") != null)
			return json(paged(call, "radios", matching(radiosOf(radios), call.get("q"), "radio_name", "program_name", "radio_desc")));
		if (route(call, "/search/tracks") != null) {
			List<JSONObject> tracks = new ArrayList<JSONObject>();
			for (JSONObject a : albums)
				tracks.addAll(tracksOf(a, cat));
			return json(paged(call, "tracks", matching(tracks, call.get("q"), "track_title")));
		}
		return null;
	}

	/** The items of page "page" (count a page, 20 unless given), with the paging fields. */
	private static JSONObject paged(Call call, String key, List<JSONObject> items) throws Exception {
		int page = call.number("page", 1), count = call.number("count", 20);
		return new JSONObject().put("current_page", page).put("total_count", items.size())
				.put("total_page", (items.size() + count - 1) / count).put(key, page(items, page, count));
	}

	private JSONObject covers(JSONObject o, String name) throws Exception {
		String image = cover(name.replace(' ', '-'));
		return o.put("cover_url_small", image).put("cover_url_middle", image).put("cover_url_large", image);
	}

	private static long ms(String day) {
		return LocalDate.parse(day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	private static JSONObject byId(JSONArray items, String id) throws Exception {
		for (JSONObject o : list(items))
			if (o.getString("id").equals(id))
				return o;
		throw new IllegalStateException("no " + id);
	}

	private List<JSONObject> albumsOf(List<JSONObject> albums, JSONObject cat) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : albums) {
			JSONObject an = byId(cat.getJSONArray("announcers"), a.getString("announcer"));
			StringBuilder tags = new StringBuilder();
			for (int i = 0; i < a.getJSONArray("tags").length(); i++)
				tags.append(i > 0 ? "," : "").append(a.getJSONArray("tags").getString(i));
			out.add(covers(new JSONObject().put("id", a.get("id")).put("kind", "album").put("category_id", a.get("category_id"))
					.put("album_title", a.get("album_title")).put("album_tags", tags.toString()).put("album_intro", a.get("intro"))
					.put("play_count", a.get("play_count")).put("favorite_count", a.get("favorite_count"))
					.put("include_track_count", a.getJSONArray("tracks").length()).put("is_finished", 0)
					.put("updated_at", ms(a.getString("updated_at"))).put("created_at", ms(a.getString("created_at")))
					.put("announcer", new JSONObject().put("id", an.get("id")).put("nickname", an.get("nickname"))
							.put("avatar_url", cover("announcer" + an.get("id")))), "album" + a.get("id")));
		}
		return out;
	}

	/** An album's tracks in order, one a day from its creation, 30 seconds each. */
	private List<JSONObject> tracksOf(JSONObject a, JSONObject cat) throws Exception {
		JSONObject an = byId(cat.getJSONArray("announcers"), a.getString("announcer"));
		JSONArray titles = a.getJSONArray("tracks");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < titles.length(); i++) {
			String id = a.getLong("id") * 100 + i + 1 + "", audio = audio("track" + id, 30);
			long at = ms(a.getString("created_at")) + i * 86400000L;
			out.add(covers(new JSONObject().put("id", id).put("kind", "track").put("category_id", a.get("category_id"))
					.put("track_title", titles.getString(i)).put("track_tags", "").put("track_intro", a.get("intro"))
					.put("play_count", 100 * (titles.length() - i)).put("favorite_count", 10).put("comment_count", 2)
					.put("announcer", new JSONObject().put("id", an.get("id")).put("kind", "user").put("nickname", an.get("nickname")))
					.put("updated_at", at).put("created_at", at).put("duration", 30).put("order_num", i + 1)
					.put("play_url_32", audio).put("play_url_64", audio).put("play_url_64_m4a", audio).put("play_url_24_m4a", audio), "album" + a.get("id")));
		}
		return out;
	}

	private List<JSONObject> radiosOf(List<JSONObject> radios) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : radios) {
			String audio = audio("radio" + r.get("id"), 30);
			out.add(covers(new JSONObject().put("id", r.get("id")).put("kind", "radio").put("radio_name", r.get("radio_name"))
					.put("program_name", r.get("program_name")).put("radio_desc", r.get("radio_desc")).put("schedule_id", r.getInt("id") * 10)
					.put("rate24_aac_url", audio).put("rate64_aac_url", audio).put("rate24_ts_url", audio).put("rate64_ts_url", audio)
					.put("radio_play_count", r.get("radio_play_count")).put("updated_at", 0).put("created_at", 0), "radio" + r.get("id")));
		}
		return out;
	}

	private JSONObject announcer(JSONObject an, List<JSONObject> albums) throws Exception {
		int count = 0, tracks = 0;
		for (JSONObject a : albums)
			if (a.getString("announcer").equals(an.getString("id"))) {
				count++;
				tracks += a.getJSONArray("tracks").length();
			}
		return new JSONObject().put("id", an.get("id")).put("kind", "announcer").put("vcategory_id", an.get("vcategory_id"))
				.put("nickname", an.get("nickname")).put("vdesc", an.get("vdesc")).put("vsignature", an.get("vsignature"))
				.put("avatar_url", cover("announcer" + an.get("id"))).put("announcer_position", "").put("follower_count", an.get("follower_count"))
				.put("following_count", an.get("following_count")).put("released_album_count", count).put("released_track_count", tracks)
				.put("is_verified", true).put("joined", an.get("joined"));
	}
}

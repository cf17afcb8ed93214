/*
 * Each call reads the cached catalogue and builds its reply afresh, so counts and lists always
 * follow the files. Sign-ins live only in an in-memory set that request threads share under its
 * lock, so a restart, or a second instance, forgets every session, which the service itself does
 * not. Unlike the service, every logo, image, preview and stream points at covers and tones
 * generated on this host, not at real media.
 */
package online;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * api2.iheart.com, iHeartRadio. The old content API (the app's IHeartRadioAction), under
 * /api/v2/content/: live station genres, countries, a country's cities with their states, and live
 * stations by query (q, matched in name, genre and description) or by city, each with its logo and
 * streams. The newer API (the app's NIHeartRadioAction, paths of NIHeartRadioConstants) under
 * /api/n/: sign-in with the one account of the catalogue (a wrong user name or password gets no
 * session: {"errors":[...]}), sign-out, For You, My Stations and custom radio for a signed-in
 * session only (X-User-Id and X-Session-Id; 401 otherwise), Perfect For, live genres and their
 * stations, a station by id (a station's, or an artist's radio), podcast categories, shows and
 * episodes, and search (stations, artists, songs, podcasts) from startIndex, maxRows at a time.
 * From catalogue.json; station and genre counts are counted from it, an artist's songs are its
 * song title numbered 1 to count, 30 seconds each.
 */
public class IHeartRadio extends Host {

	private final Set<String> sessions = new HashSet<String>();

	@Override
	protected Reply answer(Call call) throws Exception {
		JSONObject cat = (JSONObject) catalogue("catalogue.json");
		List<JSONObject> stations = list(cat.getJSONArray("stations"));
		if (call.path.startsWith("/api/n/"))
			return newApi(call, cat, stations);
		if (route(call, "/api/v2/content/liveStationGenres") != null) {
			JSONArray hits = new JSONArray();
			int rank = 1;
			for (JSONObject g : list(cat.getJSONArray("genres")))
				hits.put(new JSONObject().put("id", g.get("id")).put("name", g.get("name"))
						.put("count", by(stations, "genre", g.getString("name")).size()).put("rank", rank++));
			return hits(hits);
		}
		if (route(call, "/api/v2/content/countries") != null) {
			JSONArray hits = new JSONArray();
			for (JSONObject c : list(cat.getJSONArray("countries"))) {
				int count = 0;
				for (JSONObject city : by(list(cat.getJSONArray("cities")), "country", c.getString("abbreviation")))
					count += by(stations, "city", city.getString("name")).size();
				hits.put(place(c, count));
			}
			return hits(hits);
		}
		if (route(call, "/api/v2/content/cities") != null) {
			JSONArray hits = new JSONArray();
			List<JSONObject> cities = list(cat.getJSONArray("cities"));
			for (JSONObject city : by(cities, "country", call.get("countryCode"))) {
				JSONObject state = city.getJSONObject("state");
				int inState = 0;
				for (JSONObject other : cities)
					if (other.getJSONObject("state").getString("abbreviation").equals(state.getString("abbreviation")))
						inState += by(stations, "city", other.getString("name")).size();
				hits.put(place(city.put("abbreviation", state.getString("abbreviation")), by(stations, "city", city.getString("name")).size())
						.put("state", place(state, inState)));
			}
			return hits(hits);
		}
		if (route(call, "/api/v2/content/liveStations") != null) {
			List<JSONObject> found = call.get("city") != null ? by(stations, "city", call.get("city"))
					: matching(stations, call.get("q"), "name", "genre", "description");
			JSONArray hits = new JSONArray();
			for (JSONObject s : found)
				hits.put(live(s));
			return hits(hits);
		}
		return null;
	}

	private Reply newApi(Call call, JSONObject cat, List<JSONObject> stations) throws Exception {
		JSONObject account = cat.getJSONObject("account");
		List<JSONObject> artists = list(cat.getJSONArray("artists")), podcasts = list(cat.getJSONArray("podcasts"));
		String[] a;
		if (route(call, "/api/n/login") != null && call.method.equals("POST")) {
			if (!account.getString("userName").equals(call.get("userName")) || !account.getString("password").equals(call.get("password")))
				return json(new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", 101).put("message", "Invalid user name or password"))));
			String session = UUID.randomUUID().toString();
			synchronized (sessions) {
				sessions.add(session);
			}
			return json(new JSONObject().put("sessionId", session).put("profileId", account.get("profileId")));
		}
		if (route(call, "/api/n/logout") != null) {
			synchronized (sessions) {
				sessions.remove(call.get("sessionId"));
			}
			return json(new JSONObject());
		}
		if (route(call, "/api/n/registerClient") != null)
			return json(new JSONObject().put("clientInstanceId", UUID.randomUUID().toString()).put("duration", 86400));
		if ((a = route(call, "/api/n/forYou/*")) != null || (a = route(call, "/api/n/myStations/*")) != null
				|| (a = route(call, "/api/n/customRadio/*/*")) != null) {
			boolean signedIn;
			synchronized (sessions) {
				signedIn = sessions.contains(call.get("X-Session-Id")) && account.getString("profileId").equals(a[0])
						&& a[0].equals(call.get("X-User-Id"));
			}
			if (!signedIn)
				return json(401, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", 2).put("message", "Not signed in"))));
			JSONArray values = new JSONArray();
			if (call.path.startsWith("/api/n/forYou/")) {
				for (int i = 0; i < cat.getJSONArray("forYou").length(); i++) {
					JSONObject s = station(stations, cat.getJSONArray("forYou").getString(i));
					values.put(new JSONObject().put("contentId", s.get("id")).put("label", s.get("name")).put("subLabel", s.get("description"))
							.put("imagePath", cover("station" + s.get("id"))).put("content", live(s)));
				}
				return json(new JSONObject().put("values", page(list(values), call.number("offset", 0) + 1, call.number("limit", 50))));
			}
			if (call.path.startsWith("/api/n/myStations/")) {
				for (JSONObject m : list(cat.getJSONArray("myStations")))
					if (m.getString("type").equals("LR"))
						values.put(new JSONObject().put("type", "LR").put("id", m.get("id")).put("name", station(stations, m.getString("id")).get("name")));
					else
						values.put(new JSONObject().put("type", m.get("type")).put("id", "cr" + m.get("artist")).put("artistSeed", m.get("artist"))
								.put("name", by(artists, "id", m.getString("artist")).get(0).getString("name") + " Radio"));
				return json(new JSONObject().put("values", values));
			}
			return json(new JSONObject().put("genre", artistRadios(by(artists, "id", a[1].replace("cr", "")))));
		}
		if (route(call, "/api/n/perfectFor") != null) {
			JSONArray activities = new JSONArray();
			for (JSONObject act : list(cat.getJSONArray("activities"))) {
				JSONArray playlists = new JSONArray();
				for (JSONObject pl : list(act.getJSONArray("playlists"))) {
					JSONArray st = new JSONArray();
					for (int i = 0; i < pl.getJSONArray("stations").length(); i++) {
						JSONObject s = station(stations, pl.getJSONArray("stations").getString(i));
						st.put(new JSONObject().put("id", s.get("id")).put("name", s.get("name")).put("description", s.get("description"))
								.put("img", cover("station" + s.get("id"))).put("link", url("/api/n/liveStation/" + s.get("id"))).put("kind", "live"));
					}
					playlists.put(new JSONObject().put("name", pl.get("name")).put("stations", st));
				}
				activities.put(new JSONObject().put("activity_name", act.get("name"))
						.put("icons", new JSONArray().put(new JSONObject().put("image_url", cover("activity-" + act.getString("name").replace(' ', '-')))))
						.put("playlists", playlists));
			}
			return json(new JSONObject().put("data", new JSONObject().put("activities", activities)));
		}
		if (route(call, "/api/n/liveRadioGenres") != null) {
			JSONArray hits = new JSONArray();
			for (JSONObject g : list(cat.getJSONArray("genres")))
				hits.put(new JSONObject().put("id", g.get("id")).put("name", g.get("name")).put("logo", cover("genre" + g.get("id"))));
			return hits(hits);
		}
		if ((a = route(call, "/api/n/favoriteGenreDetails/*")) != null || (a = route(call, "/api/n/liveRadioGenreDetails/*")) != null) {
			String genre = decode(a[0]);
			for (JSONObject g : list(cat.getJSONArray("genres")))
				if (g.getString("id").equals(genre))
					genre = g.getString("name");
			JSONArray hits = new JSONArray();
			for (JSONObject s : by(stations, "genre", genre))
				hits.put(live(s));
			return hits(hits);
		}
		if ((a = route(call, "/api/n/liveStation/*")) != null) {
			JSONArray hits = new JSONArray();
			for (JSONObject s : by(stations, "id", decode(a[0])))
				hits.put(live(s));
			for (JSONObject artist : by(artists, "id", decode(a[0])))
				hits.put(live(new JSONObject().put("id", "artist" + artist.get("id")).put("name", artist.get("name") + " Radio")
						.put("description", "Songs by " + artist.get("name") + " and more").put("genre", artist.get("genre"))));
			return hits(hits);
		}
		if ((a = route(call, "/api/n/customRadioTop/*")) != null) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : by(list(cat.getJSONArray("genres")), "id", decode(a[0])))
				found.addAll(by(artists, "genre", g.getString("name")));
			return json(new JSONObject().put("values", page(list(artistRadios(found)), 1, call.number("limit", 50))));
		}
		if (route(call, "/api/n/podcastGenres") != null) {
			JSONArray categories = new JSONArray();
			for (JSONObject c : podcasts)
				categories.put(new JSONObject().put("categoryId", c.get("id")).put("name", c.get("name")).put("description", c.get("description"))
						.put("shows", c.getJSONArray("shows").length()));
			return json(new JSONObject().put("categories", categories));
		}
		if ((a = route(call, "/api/n/podcastGenreDetails/*")) != null) {
			JSONArray shows = new JSONArray();
			for (JSONObject c : by(podcasts, "id", decode(a[0])))
				for (JSONObject show : list(c.getJSONArray("shows")))
					shows.put(show(show));
			return json(new JSONObject().put("categories", new JSONArray().put(new JSONObject().put("shows", shows))));
		}
		if ((a = route(call, "/api/n/podcastShow/*")) != null) {
			JSONArray episodes = new JSONArray();
			for (JSONObject c : podcasts)
				for (JSONObject show : by(list(c.getJSONArray("shows")), "id", decode(a[0])))
					for (int i = show.getInt("episodes"); i >= 1; i--) {
						String id = show.get("id") + "-" + i;
						episodes.put(new JSONObject().put("episodeId", id).put("showId", show.get("id")).put("showName", show.get("title"))
								.put("title", show.get("title") + ": Episode " + i).put("subTitle", show.get("subtitle")).put("duration", "0:00:30")
								.put("isExplicit", false).put("description", "Episode " + i + " of " + show.get("title"))
								.put("image", cover("show" + show.get("id"))).put("externalUrl", audio("episode" + id, 30))
								.put("originalAirDate", "2026-11-" + String.format("%02d", Math.min(28, i))));
					}
			return json(new JSONObject().put("showRestValue", new JSONObject().put("allepisodes",
					page(list(episodes), call.number("offset", 0) / Math.max(1, call.number("maxRows", 50)) + 1, call.number("maxRows", 50)))));
		}
		if (call.path.startsWith("/api/n/search/")) {
			String q = call.get("keywords");
			List<JSONObject> found = new ArrayList<JSONObject>();
			String key;
			if (route(call, "/api/n/search/stations") != null) {
				key = "stations";
				for (JSONObject s : matching(stations, q, "name", "description", "genre", "city"))
					found.add(live(s));
			} else if (route(call, "/api/n/search/artists") != null) {
				key = "artists";
				for (JSONObject artist : matching(artists, q, "name", "genre"))
					found.add(new JSONObject().put("artistId", artist.getLong("id")).put("artistName", artist.get("name")).put("rank", found.size() + 1)
							.put("totalTracks", artist.get("count")).put("link", url("/artist/" + artist.get("id"))));
			} else if (route(call, "/api/n/search/songs") != null) {
				key = "tracks";
				// The service returns real tracks, but here each artist's tracks are made up, and
				// their ids are derived rather than looked up: trackId is the artist id times 1000
				// plus the number, and albumId is the artist id times 10. Song 3 of artist 7 is
				// track 7003 on album 70.
				for (JSONObject artist : artists)
					for (int i = 1; i <= artist.getInt("count"); i++) {
						String title = artist.getString("songs") + " " + i;
						if (!title.toLowerCase().contains(q.trim().toLowerCase()) && !artist.getString("name").toLowerCase().contains(q.trim().toLowerCase()))
							continue;
						long track = artist.getLong("id") * 1000 + i;
						found.add(new JSONObject().put("trackId", track).put("artistId", artist.getLong("id")).put("albumId", artist.getLong("id") * 10)
								.put("title", title).put("artist", artist.get("name")).put("album", artist.get("songs") + "s").put("trackDuration", 30)
								.put("imagePath", cover("artist" + artist.get("id"))).put("previewPath", audio("track" + track, 30)).put("rank", found.size() + 1));
					}
			} else if (route(call, "/api/n/search/all") != null && "true".equals(call.get("queryTalkShow"))) {
				key = "talkShows";
				List<JSONObject> shows = new ArrayList<JSONObject>();
				for (JSONObject c : podcasts)
					shows.addAll(list(c.getJSONArray("shows")));
				for (JSONObject show : matching(shows, q, "title", "subtitle"))
					found.add(show(show));
			} else
				return null;
			int from = call.number("startIndex", 0), rows = call.number("maxRows", 50);
			JSONArray out = new JSONArray();
			for (int i = from; i < Math.min(found.size(), from + rows); i++)
				out.put(found.get(i));
			return json(new JSONObject().put(key, out));
		}
		return null;
	}

	private JSONObject show(JSONObject show) throws Exception {
		return new JSONObject().put("id", show.get("id")).put("title", show.get("title")).put("subtitle", show.get("subtitle"))
				.put("description", show.get("subtitle")).put("imagePath", cover("show" + show.get("id"))).put("url", url("/show/" + show.get("id")))
				.put("slug", show.getString("title").toLowerCase().replace(' ', '-')).put("allepisodes", show.get("episodes"));
	}

	private JSONArray artistRadios(List<JSONObject> artists) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject artist : artists)
			out.put(new JSONObject().put("contentId", artist.get("id")).put("label", artist.get("name") + " Radio")
					.put("imagePath", cover("artist" + artist.get("id"))).put("type", "artist").put("subType", "custom"));
		return out;
	}

	private static JSONObject station(List<JSONObject> stations, String id) {
		List<JSONObject> found = by(stations, "id", id);
		if (found.isEmpty())
			throw new IllegalStateException("no station " + id);
		return found.get(0);
	}

	private static String decode(String s) throws Exception {
		return java.net.URLDecoder.decode(s, "UTF-8");
	}

	private static Reply hits(JSONArray hits) throws Exception {
		return json(new JSONObject().put("hits", hits).put("total", hits.length()));
	}

	private static JSONObject place(JSONObject p, int stations) throws Exception {
		return new JSONObject().put("id", p.get("id")).put("name", p.get("name")).put("abbreviation", p.get("abbreviation"))
				.put("stationCount", stations);
	}

	/** A live station as the app reads it: its logo and its streams on this host. */
	private JSONObject live(JSONObject s) throws Exception {
		String id = s.getString("id");
		return new JSONObject().put("id", s.get("id")).put("name", s.get("name")).put("description", s.get("description"))
				.put("logo", cover("station" + id)).put("newlogo", cover("station" + id)).put("city", s.optString("city"))
				.put("frequency", s.optString("frequency")).put("band", s.optString("band")).put("callLetters", s.optString("callLetters"))
				.put("streams", new JSONObject().put("shoutcast_stream", audio("live" + id, 600)));
	}
}

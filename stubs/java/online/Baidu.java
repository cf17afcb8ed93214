/*
 * Answers the three ting methods from the local catalogue.json alone, so results reach only that
 * file's songs and artists; unlike the live service, every picture URL points at a generated
 * one-colour cover on this host.
 */
package online;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * tingapi.ting.baidu.com, the music catalogue API that the app asks for covers (its DownloadBaidu and
 * DownPresetIconAsyncTask): /v1/restserver/ting with method baidu.ting.search.catalogSug (songs and
 * artists whose name holds query), baidu.ting.song.play (a song's pictures) and
 * baidu.ting.artist.getInfo (an artist's pictures, by tinguid). From catalogue.json; an unknown id
 * answers error_code 22005.
 */
public class Baidu extends Host {

	@Override
	protected Reply answer(Call call) throws Exception {
		if (route(call, "/v1/restserver/ting") == null)
			return null;
		JSONObject cat = (JSONObject) catalogue("catalogue.json");
		List<JSONObject> artists = list(cat.getJSONArray("artists")), songs = list(cat.getJSONArray("songs"));
		String method = String.valueOf(call.get("method"));
		if (method.equals("baidu.ting.search.catalogSug")) {
			JSONArray s = new JSONArray(), a = new JSONArray();
			for (JSONObject song : matching(songs, call.get("query"), "songname"))
				s.put(new JSONObject(song.toString()).put("artistname", artist(artists, song.getString("artistid")).get("artistname")));
			for (JSONObject artist : matching(artists, call.get("query"), "artistname"))
				a.put(artist);
			return json(new JSONObject().put("song", s).put("artist", a));
		}
		if (method.equals("baidu.ting.song.play")) {
			for (JSONObject song : songs)
				if (song.getString("songid").equals(call.get("songid")))
					return json(new JSONObject().put("songinfo", new JSONObject().put("song_id", song.get("songid")).put("title", song.get("songname"))
							.put("pic_premium", cover("song" + song.get("songid"))).put("avatar_big", cover("artist" + song.get("artistid")))));
			return json(new JSONObject().put("error_code", 22005));
		}
		if (method.equals("baidu.ting.artist.getInfo")) {
			JSONObject artist = artist(artists, call.get("tinguid"));
			if (artist == null)
				return json(new JSONObject().put("error_code", 22005));
			return json(new JSONObject().put("artistid", artist.get("artistid")).put("name", artist.get("artistname"))
					.put("avatar_big", cover("artist" + artist.get("artistid"))).put("pic_premium", cover("artist" + artist.get("artistid"))));
		}
		return null;
	}

	private static JSONObject artist(List<JSONObject> artists, String id) throws Exception {
		for (JSONObject a : artists)
			if (a.getString("artistid").equals(id))
				return a;
		return null;
	}
}

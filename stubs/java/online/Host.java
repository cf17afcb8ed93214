package online;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One online host of the stand-in (see OnlineStandIn). This base answers nothing but the covers and
 * audio that every host serves; a host's own class (named in the hosts file) overrides answer(), reads
 * its catalogue files, and searches and pages them for real.
 */
public class Host {

	/** The host's name, e.g. 3rd.ximalaya.com; its catalogue files are in dir. */
	protected String name;
	protected File dir;
	private final Map<String, Object> files = new HashMap<String, Object>();

	/** The reply to a call, or null when the host has no such path (404). */
	protected Reply answer(Call call) throws Exception {
		return null;
	}

	/** A JSON file of this host's catalogue (an object or an array), read once. */
	protected synchronized Object catalogue(String file) throws Exception {
		Object o = files.get(file);
		if (o == null) {
			String text = new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8).trim();
			o = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
			files.put(file, o);
		}
		return o;
	}

	/** The path segments that stand where pattern has a "*" segment, or null if the path does not match. */
	protected static String[] route(Call call, String pattern) {
		String[] p = pattern.split("/"), s = call.path.split("/");
		if (p.length != s.length)
			return null;
		List<String> parts = new ArrayList<String>();
		for (int i = 0; i < p.length; i++)
			if (p[i].equals("*"))
				parts.add(s[i]);
			else if (!p[i].equals(s[i]))
				return null;
		return parts.toArray(new String[0]);
	}

	/** An absolute URL on this host. */
	protected String url(String path) {
		return "http://" + name + path;
	}

	/** The URL of a cover (a small PNG) on this host. */
	protected String cover(String id) {
		return url("/standin/cover/" + id + ".png");
	}

	/** The URL of a track's audio on this host (WAV, the given seconds long). */
	protected String audio(String id, int seconds) {
		return url("/standin/audio/" + id + ".wav?s=" + seconds);
	}

	/** The objects of a JSON array. */
	protected static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	/** The items whose field is value. */
	protected static List<JSONObject> by(List<JSONObject> items, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : items)
			if (item.optString(field).equals(value))
				found.add(item);
		return found;
	}

	/** The items whose field (any of fields) holds the words q, ignoring case. */
	protected static List<JSONObject> matching(List<JSONObject> items, String q, String... fields) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String word = q == null ? "" : q.trim().toLowerCase();
		for (JSONObject item : items)
			for (String f : fields)
				if (item.optString(f).toLowerCase().contains(word)) {
					found.add(item);
					break;
				}
		return found;
	}

	/** Page number page (from 1) of the items, size items a page. */
	protected static JSONArray page(List<JSONObject> items, int page, int size) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(items.size(), page * size); i++)
			out.put(items.get(i));
		return out;
	}

	protected static Reply json(Object o) {
		return json(200, o);
	}

	protected static Reply json(int status, Object o) {
		return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	protected static Reply text(int status, String s) {
		return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/** A request: its method, path (still encoded), parameters (query and form, decoded) and body. */
	public static class Call {
		public String method, path, body;
		public Map<String, String> params;

		public String get(String name) {
			return params.get(name);
		}

		public int number(String name, int otherwise) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return otherwise;
			}
		}
	}

	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}
}

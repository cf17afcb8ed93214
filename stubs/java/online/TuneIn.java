package online;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * opml.radiotime.com, the TuneIn OPML directory (the app's TuneBrowseProxy): Browse.ashx answers the
 * root's links, a category's links (the distinct values of that field among the stations), and a
 * page of stations (audio outlines with their images) inside a section outline, as the directory
 * does; Local Radio's stations come in one section per band. Tune.ashx?id=ID answers a station's
 * stream in plain text, one URL a line (404 for a station that is off the air). From catalogue.json;
 * partnerId is passed on, not checked.
 */
public class TuneIn extends Host {

	@Override
	protected Reply answer(Call call) throws Exception {
		JSONObject cat = (JSONObject) catalogue("catalogue.json");
		List<JSONObject> stations = list(cat.getJSONArray("stations"));
		String partner = "partnerId=" + enc(call.get("partnerId") == null ? "" : call.get("partnerId"));
		if (route(call, "/Tune.ashx") != null) {
			for (JSONObject s : stations)
				if (s.getString("id").equals(call.get("id")) && !s.optBoolean("offline"))
					return text(200, audio(s.getString("id"), 600) + "\n");
			return text(404, "station not available\n");
		}
		if (route(call, "/Browse.ashx") == null)
			return null;
		String c = call.get("c"), v = call.get("v");
		StringBuilder body = new StringBuilder();
		String title = "Browse";
		if (c == null) {
			JSONArray root = cat.getJSONArray("root");
			for (int i = 0; i < root.length(); i++)
				body.append(link(root.getJSONArray(i).getString(1), "c=" + enc(root.getJSONArray(i).getString(0)) + "&" + partner));
		} else if (c.equals("local")) {
			title = "Local Radio";
			Map<String, StringBuilder> bands = new LinkedHashMap<String, StringBuilder>();
			for (JSONObject s : stations)
				if (s.optBoolean("local")) {
					if (!bands.containsKey(s.getString("band")))
						bands.put(s.getString("band"), new StringBuilder());
					bands.get(s.getString("band")).append(station(s, partner));
				}
			for (Map.Entry<String, StringBuilder> band : bands.entrySet())
				body.append(section(band.getKey() + " Stations", band.getValue()));
		} else if (v == null) {
			title = c;
			List<String> values = new ArrayList<String>();
			for (JSONObject s : stations)
				if (s.has(c) && !values.contains(s.getString(c)))
					values.add(s.getString(c));
			for (String value : values)
				body.append(link(value, "c=" + enc(c) + "&v=" + enc(value) + "&" + partner));
		} else {
			title = v;
			StringBuilder found = new StringBuilder();
			for (JSONObject s : stations)
				if (v.equals(s.optString(c)))
					found.append(station(s, partner));
			body.append(section("Stations", found));
		}
		if (body.length() == 0)
			body.append("<outline type=\"text\" text=\"No stations or shows available\"/>\n");
		String opml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1\">\n<head>\n<title>" + esc(title)
				+ "</title>\n<status>200</status>\n</head>\n<body>\n" + body + "</body>\n</opml>\n";
		return new Reply(200, "text/x-opml; charset=utf-8", opml.getBytes(StandardCharsets.UTF_8));
	}

	private String link(String text, String query) {
		return "<outline type=\"link\" text=\"" + esc(text) + "\" URL=\"" + esc(url("/Browse.ashx?" + query)) + "\"/>\n";
	}

	private String station(JSONObject s, String partner) throws Exception {
		String id = s.getString("id");
		return "<outline type=\"audio\" text=\"" + esc(s.getString("text")) + "\" URL=\"" + esc(url("/Tune.ashx?id=" + id + "&" + partner))
				+ "\" subtext=\"" + esc(s.getString("subtext")) + "\" guide_id=\"" + id + "\" item=\"station\" image=\""
				+ esc(cover("station" + id)) + "\"/>\n";
	}

	/** A section: an outline without a type holding the outlines of its items. */
	private static String section(String text, StringBuilder items) {
		return items.length() == 0 ? "" : "<outline text=\"" + esc(text) + "\" key=\"stations\">\n" + items + "</outline>\n";
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

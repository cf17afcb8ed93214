package com.galsaza.view.dlg.voicesearch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text of a dictation result: {"sn":1,"ws":[{"cw":[{"w":"hello"}]},{"cw":[{"w":" world"}]}]}.
 * The first candidate word of each "ws" entry is kept, so the example gives "hello world".
 */
public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				if (items.length() > 0)
					ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}

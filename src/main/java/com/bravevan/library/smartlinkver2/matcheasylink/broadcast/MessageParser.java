package com.bravevan.library.smartlinkver2.matcheasylink.broadcast;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The speaker's online message is a JSON object such as {"IP":"192.168.1.20","UUID":"uuid:..."}.
 * Trailing zero bytes of the receive buffer are trimmed off first.
 */
public class MessageParser {
	public static Map<String, Object> parse(String message) {
		if (message == null)
			return null;
		try {
			JSONObject json = new JSONObject(message.trim());
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.get(key));
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}
}

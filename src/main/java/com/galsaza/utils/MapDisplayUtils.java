/*
 * Renders a map as a JSON-like string for display, such as {"a":"1","b":"2"}. Each key and value
 * is written inside quotes through string concatenation.
 */
package com.galsaza.utils;

import java.util.Map;

public class MapDisplayUtils {

	/**
	 * 将map里的数据显示出来
	 * 
	 * @param dataMap
	 * @return
	 */
	public static String displayMap(Map dataMap) {
		StringBuffer msg = new StringBuffer("");
		if (dataMap == null) {
			msg.append("data map is null,it must be initialized");
			return msg.toString();
		}
		Object[] keys = dataMap.keySet().toArray(new Object[0]);
		msg.append("{");
		boolean hasComma = false;
		for(Object key : keys) {
			msg.append("\"" + key + "\":\"" + dataMap.get(key) + "\",");
			if (hasComma == false) {
				hasComma = true;
			}
		}
		// The trailing comma is removed only when at least one entry was written, so an empty map
		// gives {}.
		if (hasComma == true) {// 去掉最后一个","
			msg.deleteCharAt(msg.length() - 1);
		}
		msg.append("}");

		return msg.toString();
	}

}

package org.teleal.cling.support.playqueue.callback.xml;

/**
 * Text helpers shared by the play-queue XML builders and parsers.
 */
public class XmlUtilPlayQueue {

	/**
	 * null gives "", so a missing field is written as an empty element.
	 */
	public static String getCommonStr(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Escapes the five XML special characters. '&' goes first so the other entities are not
	 * escaped twice.
	 */
	public static String Encode(String xml) {
		if (xml == null)
			return "";
		return xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Reverses Encode. "&amp;" goes last, so "&amp;lt;" becomes "&lt;" and not "<".
	 */
	public static String Decode(String xml) {
		if (xml == null)
			return "";
		return xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	/**
	 * Text of the first <tag>...</tag> in xml, decoded; "" when the tag is absent.
	 */
	public static String getTagValue(String xml, String tag) {
		if (xml == null)
			return "";
		int start = xml.indexOf("<" + tag + ">");
		if (start < 0)
			return "";
		start += tag.length() + 2;
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0)
			return "";
		return Decode(xml.substring(start, end).trim());
	}
}

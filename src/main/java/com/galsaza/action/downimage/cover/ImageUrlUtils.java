/*
 * Both GETs share the same steps: open sets the timeouts and redirects, anything but HTTP 200
 * gives null, readAll drains and closes the stream, and the connection is disconnected in finally.
 * Any exception, such as a null or malformed url, a timeout or an unknown charset, also ends in
 * null.
 */
package com.galsaza.action.downimage.cover;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Blocking GETs used by the cover search threads. Both return null on any failure.
 */
public class ImageUrlUtils {
	/**
	 * Applied separately to connecting and to each read, so a slow body can take longer than 15
	 * seconds in total.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * The body of a GET as text (charset from the reply, else UTF-8).
	 */
	public static String getImageUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String charset = "UTF-8";
			String type = conn.getContentType();
			if (type != null) {
				// Takes the last charset parameter. Example: "text/html; charset=\"ISO-8859-1\""
				// gives ISO-8859-1, with the quotes stripped.
				for (String part : type.split(";")) {
					part = part.trim();
					if (part.toLowerCase().startsWith("charset=")) {
						charset = part.substring(8).replace("\"", "").trim();
					}
				}
			}
			return new String(readAll(conn.getInputStream()), charset);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static Bitmap getBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = readAll(conn.getInputStream());
			// decodeByteArray returns null when the bytes are not an image, so a 200 reply can
			// still give null.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		return conn;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

/*
 * Resolves a cover picture URL through a web music JSON API with no shared state; every call makes
 * fresh HTTP requests through ImageUrlUtils.getImageUrl, which supplies the response text. The
 * first path searches by title, picks the first song whose artist matches, and reads the picture
 * from its song info. If no song matches or the song info has no picture, it searches by artist
 * and reads the artist's picture instead. Any failure along the way yields null.
 */
package com.galsaza.action.downimage.cover;

import com.galsaza.model.AlbumInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBaidu implements IDownloadImageUrl {
	static final String baseImgURL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=webapp_music&method=baidu.ting.song.play&songid=%s";
	static final String baseSingerURL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=webapp_music&method=baidu.ting.artist.getInfo&format=json&callback=&tinguid=%s&_=%s";
	static final String baseSongidURL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=%s";

	/**
	 * Removes greedy (…), <…> and […] spans; msg must be non-null, because replaceAll on null
	 * throws.
	 */
	private static String makeNoneCurve(String msg) {
		String tag = msg;
		tag = tag.replaceAll("\\(.*\\)", "").replaceAll("<.*>", "").replaceAll("\\[.*\\]", "");
		return tag;
	}

	private static String getSongID(final AlbumInfo item) {
		String strSongId = null;
		String strBaseSongIdUrl = null;
		String tagTitle = makeNoneCurve(item.title);
		// A title that is empty after cleaning makes no request and returns null.
		if (tagTitle.trim().length() == 0) {
			// do nothing
		}
		else {
			try {
				// The current time is sent as an extra query parameter, so every request URL is
				// different.
				strBaseSongIdUrl = String.format(baseSongidURL, URLEncoder.encode(tagTitle, "utf-8"), System.currentTimeMillis() + "");
			}
			catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (strBaseSongIdUrl != null) {
				String data = ImageUrlUtils.getImageUrl(strBaseSongIdUrl);
				if (data != null) {
					try {
						JSONObject jsobj = new JSONObject(data);
						if (jsobj.has("song")) {
							JSONArray jsonArr = new JSONObject(data).getJSONArray("song");
							// Matching ignores case because both sides are upper-cased, and it
							// uses contains: with artist "Li", a listed artist "LILY" matches. An
							// empty cleaned artist matches the first song.
							String tagArtist = makeNoneCurve(item.artist).toUpperCase();
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject obj = (JSONObject) jsonArr.get(i);
								String strArtistName = makeNoneCurve(obj.getString("artistname")).toUpperCase();
								if (strArtistName.contains(tagArtist)) {
									strSongId = obj.getString("songid");
									break;
								}
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return strSongId;
	}

	private static String getImageURL(final AlbumInfo item, String strSongid) {
		String strPicPath = null;
		// A null song id goes straight to the artist-picture fallback.
		if (strSongid == null) {
			strPicPath = getSingerPicURL(item);
		}
		else {
			String data = ImageUrlUtils.getImageUrl(String.format(baseImgURL, strSongid));
			if (data != null) {
				try {
					// pic_premium is preferred over avatar_big.
					JSONObject obj = new JSONObject(data).getJSONObject("songinfo");
					if (obj.has("pic_premium"))
						strPicPath = obj.getString("pic_premium");
					else if (obj.has("avatar_big"))
						strPicPath = obj.getString("avatar_big");
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				// The artist fallback runs only when the song-info response arrived but had no
				// picture; a null response returns null.
				strPicPath = strPicPath == null ? getSingerPicURL(item) : strPicPath;
			}
		}
		return strPicPath;
	}

	private static String getSingerPicURL(final AlbumInfo item) {
		String strSingerPicUrl = null;
		String strSingerID = null;
		String strBaseSongIdUrl = null;
		String tagArtist = makeNoneCurve(item.artist);
		if (tagArtist.trim().length() == 0) {
			// do nothing
		}
		else {
			try {
				// The search text is upper-cased, but the artist match below compares the names as
				// they are, so it is case-sensitive.
				strBaseSongIdUrl = String.format(baseSongidURL, URLEncoder.encode(tagArtist.toUpperCase(), "utf-8"), System.currentTimeMillis() + "");
			}
			catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (strBaseSongIdUrl != null) {
				String data = ImageUrlUtils.getImageUrl(strBaseSongIdUrl);
				if (data != null) {
					if (data.startsWith("/**/(")) {
						data = data.substring(5, data.length() - 2);
					}

					try {
						JSONObject jsobj = new JSONObject(data);
						if (!jsobj.has("artist"))
							return strSingerPicUrl;
						JSONArray jsonArr = new JSONObject(data).getJSONArray("artist");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject obj = (JSONObject) jsonArr.get(i);
							String strArtistName = makeNoneCurve(obj.getString("artistname"));
							if (strArtistName.contains(tagArtist)) {
								strSingerID = obj.getString("artistid");
								break;
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}

					// This request is sent even when no artist matched, in which case strSingerID
					// is still null.
					data = ImageUrlUtils.getImageUrl(String.format(baseSingerURL, strSingerID, System.currentTimeMillis() + ""));
					if (data != null) {
						if (data.startsWith("/**/(")) {
							data = data.substring(5, data.length() - 2);
						}
						try {
							JSONObject obj = new JSONObject(data);
							if (obj.has("pic_premium"))
								strSingerPicUrl = obj.getString("pic_premium");
							else if (obj.has("avatar_big"))
								strSingerPicUrl = obj.getString("avatar_big");
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return strSingerPicUrl;
	}

	/**
	 * Returns null for a null albumInfo, or when both search paths fail.
	 */
	@Override
	public String getImageUrl(final AlbumInfo albumInfo) {
		String songUrl = null;
		if (albumInfo != null) {
			String id = getSongID(albumInfo);
			songUrl = getImageURL(albumInfo, id);
		}

		return songUrl;
	}
}

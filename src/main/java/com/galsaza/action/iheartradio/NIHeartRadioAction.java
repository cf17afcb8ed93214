/*
 * Wraps a radio service's web API for the app: each public method sends one asynchronous HTTP
 * request, reads the JSON reply and hands model objects to a listener. A method builds
 * RequestParams, gets a new AsyncHttpClient from getRequester and attaches an anonymous
 * WAAysncRequestHandler. In most methods that handler's onSuccess checks for one top-level key,
 * passes the array under it to a private parse method and calls the listener, while onFailure
 * forwards the throwable. The class keeps no state between calls besides its timeout constant:
 * sign-in returns session and profile ids, and the caller passes them to the later profile
 * methods. Parsers fill absent fields with "", "-1" or 0 but return null instead of an empty list,
 * and they differ in whether one bad element is skipped, ends the loop, or voids the whole list.
 */
package com.galsaza.action.iheartradio;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.galsaza.model.iheartradio.IHRClientItem;
import com.galsaza.model.iheartradio.IHRLoginItem;
import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.model.iheartradio.model.customradio.NCustomRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.foryou.NForYouGenreDetailItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreItem;
import com.galsaza.model.iheartradio.model.mystation.NMyStationGridItem;
import com.galsaza.model.iheartradio.model.perfectfor.NPerfectForChildStationsItem;
import com.galsaza.model.iheartradio.model.perfectfor.NPerfectForGridItem;
import com.galsaza.model.iheartradio.model.perfectfor.NPerfectForGroupItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGenreDetailEpisodeClipsItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGenreDetailItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGenreItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGetShowsDetailItem;
import com.galsaza.model.iheartradio.model.search.NPodcasts;
import com.galsaza.model.iheartradio.model.search.NSearchArtists;
import com.galsaza.model.iheartradio.model.search.NSearchStations;
import com.galsaza.model.iheartradio.model.search.NSongTracks;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.utils.HttpHeaderUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jupnp.model.ModelUtil;

public class NIHeartRadioAction {

	/**
	 * Base for both timeouts in getRequester. The value is multiplied by 1500 there, so 10 gives
	 * 15000 ms rather than 10 seconds.
	 */
	static final int timeoutSeconds = 10;

	/**
	 * Builds a new, unshared client for each request, so a header or timeout change here reaches
	 * every endpoint method at once. The Accept-Language value is taken from HttpHeaderUtil on
	 * each call, so it follows whatever that helper returns at request time.
	 */
	private static final AsyncHttpClient getRequester() {
		AsyncHttpClient bclient = new AsyncHttpClient();
		bclient.addHeader("http.protocol.allow-circular-redirects", "false");
		bclient.addHeader("Accept-Language", HttpHeaderUtil.makeAcceptLanguage());
		// 10 × 1500 = 15000 milliseconds to connect. The same figure is used on the next line as
		// the pause before the one retry allowed.
		bclient.setConnectTimeout(timeoutSeconds * 1500);
		bclient.setMaxRetriesAndTimeout(1, timeoutSeconds * 1500);
		return bclient;
	}

	/**
	 * Shared base of the listener types; every callback in this class ends in one of these two
	 * methods. Each sub-interface adds an overloaded typed onSuccess, so an implementer has to
	 * provide both forms. A call with a typed or null argument picks the typed overload, while an
	 * argument whose static type fits only Object, as in getGeners, picks onSuccess(Object).
	 */
	private static abstract interface IHeartRadioNetResponse {
		public void onSuccess(Object obj);

		public void onFailure(Throwable arg0);
	}

	/**
	 * Receives the result of RegisterRadioClient; a null item means the reply had no
	 * clientInstanceId.
	 */
	public static interface IHRRegsiterClientResponseListener extends IHeartRadioNetResponse {
		public void onSuccess(IHRClientItem item);
	}

	/**
	 * Used both for sign-in, which delivers a parsed item, and for getUserExit, which delivers
	 * IHRLoginItem.getInstance() without reading anything from the reply.
	 */
	public static interface IHRadioLoginResponseListener extends IHeartRadioNetResponse {
		public void onSuccess(IHRLoginItem item);
	}

	/**
	 * Receives top-level genre lists; null means the expected array was missing or empty.
	 */
	public static interface IHRGenreResponseListener extends IHeartRadioNetResponse {
		public void onSuccess(List<NBaseGenreItem> item);
	}

	/**
	 * Receives lists of station, artist, track, podcast or episode items, all typed as
	 * NLiveRadioGenreDetailItem. The concrete subclass depends on which request method was called.
	 */
	public static interface IHRGenreDetailResponseListener extends IHeartRadioNetResponse {
		public void onSuccess(List<NLiveRadioGenreDetailItem> item);
	}

	/**
	 * Receives a single entry, the first of a parsed list. When that list is null or empty the
	 * listener is not called at all.
	 */
	public static interface IHRGenreSingleDetailResponseListener extends IHeartRadioNetResponse {
		public void onSuccess(NLiveRadioGenreDetailItem item);
	}

	/**
	 * Signs in with a username and password, sent together with device and key values from
	 * NIHeartRadioConstants. A reply without sessionId goes to onFailure with the raw body as the
	 * exception message; otherwise the parsed item goes to onSuccess.
	 */
	public static void IHRadioLogin(String userName, String password, final IHRadioLoginResponseListener listener) {

		String url = NIHeartRadioConstants.getRadiologinurl();

		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("password", password);
		params.put("deviceId", NIHeartRadioConstants.getDeviceid());
		params.put("deviceName", NIHeartRadioConstants.getDevicename());
		params.put("host", NIHeartRadioConstants.getHost());
		params.put("apikey", NIHeartRadioConstants.getNiheartapikey());

		// This is the only request in the class sent as POST, so here the RequestParams form the
		// request body instead of the query string.
		getRequester().post(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				// A body that is not JSON is only printed, and the listener then gets neither
				// callback for this request.
				try {
					JSONObject jo = new JSONObject(bodyStr);
					// A reply without "sessionId" is a refused sign-in.
					if (!jo.has("sessionId") && listener != null) {
						listener.onFailure(new Exception(bodyStr));
					} else {
						// Reaching here means sessionId exists, unless the listener is null, so
						// the "-1" default in parseIHRLoginItem only comes into play when nobody
						// is listening.
						IHRLoginItem item = parseIHRLoginItem(bodyStr);
						if (listener != null) {
							listener.onSuccess(item);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Copies sessionId and profileId into the object from IHRLoginItem.getInstance(), defaulting
	 * to "-1" and "" when absent. Returns null for a null or empty string. If the text fails to
	 * parse, the object is still returned, without these two fields being set here.
	 */
	private static IHRLoginItem parseIHRLoginItem(String jsonStr) {
		IHRLoginItem item = null;
		if (jsonStr != null) {
			int len = jsonStr.length();
			if (len > 0) {
				item = IHRLoginItem.getInstance();
				JSONObject jsb = null;
				try {
					jsb = new JSONObject(jsonStr);

					if (jsb.has("sessionId")) {
						item.sessionId = jsb.getString("sessionId");
					} else {
						item.sessionId = "-1";
					}

					if (jsb.has("profileId")) {
						item.profileId = jsb.getString("profileId");
					} else {
						item.profileId = "";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return item;
	}

	/**
	 * Ends the session for the given profile with a GET that carries the key, profile and session
	 * ids as query parameters. Nothing from the reply is passed on; a well-formed reply gives the
	 * listener IHRLoginItem.getInstance().
	 */
	public static void getUserExit(String sessionID, String profileId, final IHRadioLoginResponseListener listener) {

		String url = NIHeartRadioConstants.getRadioUserExitUrl();

		RequestParams params = new RequestParams();
		params.put("apikey", NIHeartRadioConstants.getNiheartapikey());
		params.put("profileId", profileId);
		params.put("sessionId", sessionID);
		params.put("accessTokenType", "fb");

		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					// The body is only checked for valid JSON; one that is not is only logged.
					new JSONObject(bodyStr);
					if (listener != null) {
						listener.onSuccess(IHRLoginItem.getInstance());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Searches stations by keyword, paging with startIndex and maxRows. A missing "stations" key
	 * gives onSuccess(null). Otherwise the listener gets the result of parseSearchStations, which
	 * is itself null for an empty array, so callers see null in both cases.
	 */
	public static void getSearchingStationsGenres(String key, int startindex, int per_page,
			final IHRGenreDetailResponseListener listener) {

		String url = NIHeartRadioConstants.getSearchStationsUrl();

		RequestParams params = new RequestParams();
		params.put("apiKey", NIHeartRadioConstants.getNiheartapikey());
		params.put("keywords", key);
		params.put("startIndex", startindex);
		// maxRows is sent as text here, while the sibling searches pass the int; RequestParams
		// turns both forms into the same query value.
		params.put("maxRows", "" + per_page);

		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					// When the listener is null this test fails and the else branch runs. A
					// missing key then throws from getJSONArray and is only printed; the same
					// pattern holds in the other request methods below.
					if (!jo.has("stations") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenersList = parseSearchStations(jo
								.getJSONArray("stations"));
						if (listener != null) {
							listener.onSuccess(tmpGenersList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});

	}

	/**
	 * Maps each search hit to an NSearchStations, using "newlogo" as the logo and "" for any
	 * absent field ("-1" for id). A malformed element is printed and skipped, so the list can be
	 * shorter than the array. A null or empty array gives null rather than an empty list.
	 */
	private static List<NLiveRadioGenreDetailItem> parseSearchStations(JSONArray jsonArray) {

		List<NLiveRadioGenreDetailItem> tmpList = null;
		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len > 0) {
				tmpList = new ArrayList<NLiveRadioGenreDetailItem>();
				JSONObject jsb = null;
				for (int i = 0; i < len; i++) {
					NLiveRadioGenreDetailItem item = new NSearchStations();
					try {
						// The item is added only after every field has been read, so a failure
						// partway leaves no half-filled entry in the list.
						jsb = jsonArray.getJSONObject(i);
						if (jsb.has("id")) {
							item.id = jsb.getString("id");
						} else {
							item.id = "-1";
						}
						if (jsb.has("name")) {
							item.name = jsb.getString("name");
						} else {
							item.name = "";
						}
						if (jsb.has("description")) {
							item.description = jsb.getString("description");
						} else {
							item.description = "";
						}

						if (jsb.has("frequency")) {
							((NSearchStations) item).frequency = jsb.getString("frequency");
						} else {
							((NSearchStations) item).frequency = "";
						}

						if (jsb.has("band")) {
							((NSearchStations) item).band = jsb.getString("band");
						} else {
							((NSearchStations) item).band = "";
						}

						if (jsb.has("callLetters")) {
							((NSearchStations) item).callLetters = jsb.getString("callLetters");
						} else {
							((NSearchStations) item).callLetters = "";
						}

						if (jsb.has("city")) {
							((NSearchStations) item).city = jsb.getString("city");
						} else {
							((NSearchStations) item).city = "";
						}

						if (jsb.has("state")) {
							((NSearchStations) item).state = jsb.getString("state");
						} else {
							((NSearchStations) item).state = "";
						}

						if (jsb.has("shareLink")) {
							((NSearchStations) item).shareLink = jsb.getString("shareLink");
						} else {
							((NSearchStations) item).shareLink = "";
						}

						if (jsb.has("dartUrl")) {
							((NSearchStations) item).dartUrl = jsb.getString("dartUrl");
						} else {
							((NSearchStations) item).dartUrl = "";
						}

						if (jsb.has("score")) {
							((NSearchStations) item).score = jsb.getString("score");
						} else {
							((NSearchStations) item).score = "";
						}

						if (jsb.has("rank")) {
							((NSearchStations) item).rank = jsb.getString("rank");
						} else {
							((NSearchStations) item).rank = "";
						}

						if (jsb.has("newlogo")) {
							item.logo = jsb.getString("newlogo");
						} else {
							item.logo = "";
						}
						tmpList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return tmpList;
	}

	/**
	 * Artist search with the same paging and null rules as the station search; the "artists" array
	 * is parsed by parseArtistsGenres.
	 */
	public static void getSearchingArtistsGenres(String key, int startindex, int per_page,
			final IHRGenreDetailResponseListener listener) {

		String url = NIHeartRadioConstants.getSearchArtistsUrl();

		RequestParams params = new RequestParams();
		params.put("apiKey", NIHeartRadioConstants.getNiheartapikey());
		params.put("keywords", key);
		params.put("startIndex", startindex);
		params.put("maxRows", per_page);

		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("artists") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenersList = parseArtistsGenres(jo
								.getJSONArray("artists"));
						if (listener != null) {
							listener.onSuccess(tmpGenersList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});

	}

	/**
	 * Builds NSearchArtists items whose id and logo both come from artistId. For artistId 42 the
	 * id becomes "42", and the logo is whatever getCustomRadioGenreDetailWithArtistId returns for
	 * "42". Without artistId, this code does not set the id and the logo is empty.
	 */
	private static List<NLiveRadioGenreDetailItem> parseArtistsGenres(JSONArray jsonArray) {

		List<NLiveRadioGenreDetailItem> tmpList = null;

		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len > 0) {
				tmpList = new ArrayList<NLiveRadioGenreDetailItem>();

				JSONObject jsb = null;
				for (int i = 0; i < len; i++) {
					NLiveRadioGenreDetailItem item = new NSearchArtists();
					try {
						jsb = jsonArray.getJSONObject(i);
						if (jsb.has("artistName")) {
							item.artist = jsb.getString("artistName");
						} else {
							item.artist = "";
						}
						if (jsb.has("artistId")) {
							((NSearchArtists) item).artistId = jsb.getLong("artistId");
							item.id = "" + ((NSearchArtists) item).artistId;
							item.logo = NIHeartRadioConstants
									.getCustomRadioGenreDetailWithArtistId("" + ((NSearchArtists) item).artistId);
						} else {
							((NSearchArtists) item).artistId = 0;
							item.logo = "";
						}
						if (jsb.has("info")) {
							((NSearchArtists) item).info = jsb.getString("info");
						} else {
							((NSearchArtists) item).info = "";
						}

						if (jsb.has("link")) {
							((NSearchArtists) item).link = jsb.getString("link");
						} else {
							((NSearchArtists) item).link = "";
						}

						if (jsb.has("artistBio")) {
							((NSearchArtists) item).artistBio = jsb.getString("artistBio");
						} else {
							((NSearchArtists) item).artistBio = "";
						}

						if (jsb.has("variety")) {
							((NSearchArtists) item).variety = jsb.getString("variety");
						} else {
							((NSearchArtists) item).variety = "";
						}

						if (jsb.has("score")) {
							((NSearchArtists) item).score = jsb.getString("score");
						} else {
							((NSearchArtists) item).score = "";
						}

						// rank is read as a long here, whereas station search keeps it as text.
						// getLong throws on non-numeric text, and that drops this artist from the
						// list instead of defaulting it to 0.
						if (jsb.has("rank")) {
							((NSearchArtists) item).rank = jsb.getLong("rank");
						} else {
							((NSearchArtists) item).rank = 0;
						}

						if (jsb.has("trackBundles")) {
							((NSearchArtists) item).trackBundles = jsb.getString("trackBundles");
						} else {
							((NSearchArtists) item).trackBundles = "";
						}

						if (jsb.has("tracks")) {
							((NSearchArtists) item).tracks = jsb.getString("tracks");
						} else {
							((NSearchArtists) item).tracks = "";
						}

						if (jsb.has("roviImages")) {
							((NSearchArtists) item).roviImages = jsb.getString("roviImages");
						} else {
							((NSearchArtists) item).roviImages = "";
						}

						if (jsb.has("totalTracks")) {
							((NSearchArtists) item).totalTracks = jsb.getString("totalTracks");
						} else {
							((NSearchArtists) item).totalTracks = "";
						}

						if (jsb.has("totalBundles")) {
							((NSearchArtists) item).totalBundles = jsb.getString("totalBundles");
						} else {
							((NSearchArtists) item).totalBundles = "";
						}

						if (jsb.has("formats")) {
							((NSearchArtists) item).formats = jsb.getString("formats");
						} else {
							((NSearchArtists) item).formats = "";
						}

						if (jsb.has("format")) {
							((NSearchArtists) item).format = jsb.getString("format");
						} else {
							((NSearchArtists) item).format = "";
						}

						tmpList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return tmpList;
	}

	/**
	 * Track search; the "tracks" array goes through parseSongsTracksGenres, with the same null
	 * rules as the other searches.
	 */
	public static void getSearchingSongsGenres(String key, int startindex, int per_page,
			final IHRGenreDetailResponseListener listener) {

		String url = NIHeartRadioConstants.getSearchSongsUrl();

		RequestParams params = new RequestParams();
		params.put("apiKey", NIHeartRadioConstants.getNiheartapikey());
		params.put("keywords", key);
		params.put("startIndex", startindex);
		params.put("maxRows", per_page);

		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("tracks") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenersList = parseSongsTracksGenres(jo
								.getJSONArray("tracks"));
						if (listener != null) {
							listener.onSuccess(tmpGenersList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});

	}

	/**
	 * Maps each track to NSongTracks: title becomes name, imagePath the logo, and previewPath the
	 * play URL. Numeric ids, duration and rank default to 0 when absent.
	 */
	private static List<NLiveRadioGenreDetailItem> parseSongsTracksGenres(JSONArray jsonArray) {

		List<NLiveRadioGenreDetailItem> tmpList = null;

		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len > 0) {
				tmpList = new ArrayList<NLiveRadioGenreDetailItem>();

				JSONObject jsb = null;
				for (int i = 0; i < len; i++) {
					NLiveRadioGenreDetailItem item = new NSongTracks();
					try {
						jsb = jsonArray.getJSONObject(i);
						// getLong throws on a value that is not numeric. That skips the whole
						// track rather than defaulting the field to 0.
						if (jsb.has("artistId")) {
							((NSongTracks) item).artistId = jsb.getLong("artistId");
						} else {
							((NSongTracks) item).artistId = 0;
						}

						if (jsb.has("albumId")) {
							((NSongTracks) item).albumId = jsb.getLong("albumId");
						} else {
							((NSongTracks) item).albumId = 0;
						}

						if (jsb.has("trackId")) {
							((NSongTracks) item).trackId = jsb.getLong("trackId");
						} else {
							((NSongTracks) item).trackId = 0;
						}

						if (jsb.has("title")) {
							item.name = jsb.getString("title");
						} else {
							item.name = "";
						}

						if (jsb.has("artist")) {
							item.artist = jsb.getString("artist");
						} else {
							item.artist = "";
						}

						if (jsb.has("album")) {
							item.album = jsb.getString("album");
						} else {
							item.album = "";
						}

						if (jsb.has("trackDuration")) {
							((NSongTracks) item).trackDuration = jsb.getLong("trackDuration");
						} else {
							((NSongTracks) item).trackDuration = 0;
						}

						if (jsb.has("imagePath")) {
							item.logo = jsb.getString("imagePath");
						} else {
							item.logo = "";
						}

						if (jsb.has("previewPath")) {
							((NSongTracks) item).playUrl = jsb.getString("previewPath");
						} else {
							((NSongTracks) item).playUrl = "";
						}

						if (jsb.has("rank")) {
							((NSongTracks) item).rank = jsb.getLong("rank");
						} else {
							((NSongTracks) item).rank = 0;
						}
						tmpList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return tmpList;
	}

	/**
	 * General search limited to talk shows. Every other query flag is sent as false, and
	 * queryTalkShow follows bPodcasts. The request is made even when bPodcasts is false, but the
	 * reply is then not read and the listener gets onSuccess(null).
	 */
	public static void getSearchingAllGenres(String key, int startindex, int per_page, final boolean bPodcasts,
			final IHRGenreDetailResponseListener listener) {
		String url = NIHeartRadioConstants.getSearchAll();

		RequestParams params = new RequestParams();
		params.put("apiKey", NIHeartRadioConstants.getNiheartapikey());
		params.put("keywords", key);
		params.put("startIndex", startindex);
		params.put("maxRows", per_page);
		params.put("queryArtist", false);
		params.put("queryBundle", false);
		params.put("queryStation", false);
		params.put("queryFeauredStation", false);
		params.put("queryTalkShow", bPodcasts);
		params.put("queryTalkTheme", false);

		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				if (bPodcasts) {
					try {
						JSONObject jo = new JSONObject(bodyStr);
						if (!jo.has("talkShows") && listener != null) {
							listener.onSuccess(null);
						} else {
							List<NLiveRadioGenreDetailItem> tmpGenersList = parseSearchPodcastsGenres(jo
									.getJSONArray("talkShows"));
							if (listener != null) {
								listener.onSuccess(tmpGenersList);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (listener != null) {
						listener.onSuccess(null);
					}
				}

			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});

	}

	/**
	 * Turns each talk show into NPodcasts, with title as name and imagePath as logo. Unlike
	 * station search, a missing id defaults to "" rather than "-1".
	 */
	private static List<NLiveRadioGenreDetailItem> parseSearchPodcastsGenres(JSONArray jsonArray) {
		List<NLiveRadioGenreDetailItem> tmpList = null;
		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len > 0) {
				tmpList = new ArrayList<NLiveRadioGenreDetailItem>();
				JSONObject jsb = null;
				for (int i = 0; i < len; i++) {
					NLiveRadioGenreDetailItem item = new NPodcasts();
					try {
						jsb = jsonArray.getJSONObject(i);
						if (jsb.has("id")) {
							item.id = jsb.getString("id");
						} else {
							item.id = "";
						}

						if (jsb.has("title")) {
							item.name = jsb.getString("title");
						} else {
							item.name = "";
						}

						if (jsb.has("subtitle")) {
							((NPodcasts) item).subtitle = jsb.getString("subtitle");
						} else {
							((NPodcasts) item).subtitle = "";
						}

						if (jsb.has("description")) {
							item.description = jsb.getString("description");
						} else {
							item.description = "";
						}

						if (jsb.has("imagePath")) {
							item.logo = jsb.getString("imagePath");
						} else {
							item.logo = "";
						}

						if (jsb.has("slug")) {
							((NPodcasts) item).slug = jsb.getString("slug");
						} else {
							((NPodcasts) item).slug = "";
						}

						tmpList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return tmpList;
	}

	/*
	 * TALK SHOWS Searching Genres
	 */
	public static void getSearchingPodcastsGenres(final IHRGenreDetailResponseListener listener) {
		NIHeartRadioConstants.getSearchPodcastsUrl();
	}

	/*
	 * For You Genres
	 */
	public static void getForYouGenres(int limit, final String sessionID, final String profileID,
			final IHRGenreDetailResponseListener listener) {
		// For-you list for a profile. The profile and session ids go to the URL helper and also
		// into the query string as X-User-Id and X-Session-Id, because RequestParams on a GET are
		// appended to the URL, not sent as headers. offset is fixed at 0, so only the first limit
		// entries are fetched.
		String url = NIHeartRadioConstants.getForYouGenreUrl(profileID);
		RequestParams params = new RequestParams();
		params.put("profileId", profileID);
		params.put("X-User-Id", profileID);
		params.put("X-Session-Id", sessionID);
		params.put("x-hostName", "webapp.US");
		params.put("offset", 0);
		params.put("limit", limit);

		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);

				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("values") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenersList = parseForYouGenres(jo.getJSONArray("values"));
						if (listener != null) {
							listener.onSuccess(tmpGenersList);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Builds NForYouGenreDetailItem entries from contentId, label, subLabel and imagePath. Unlike
	 * the search parsers, a malformed element ends the loop and returns the list built so far, so
	 * later entries are not read.
	 */
	private static List<NLiveRadioGenreDetailItem> parseForYouGenres(JSONArray jArray) {
		List<NLiveRadioGenreDetailItem> generItems = null;
		if (jArray == null) {
			return null;
		}

		int len = jArray.length();
		if (len <= 0) {
			return null;
		}
		generItems = new ArrayList<NLiveRadioGenreDetailItem>();
		JSONObject jt = null;
		for (int i = 0; i < len; i++) {
			try {
				jt = jArray.getJSONObject(i);
				NLiveRadioGenreDetailItem item = new NForYouGenreDetailItem();
				if (jt.has("contentId")) {
					item.id = jt.getString("contentId");
				} else {
					item.id = "-1";
				}
				if (jt.has("label")) {
					((NForYouGenreDetailItem) item).label = jt.getString("label");
				} else {
					((NForYouGenreDetailItem) item).label = "";
				}
				if (jt.has("subLabel")) {
					((NForYouGenreDetailItem) item).subLabel = jt.getString("subLabel");
				} else {
					((NForYouGenreDetailItem) item).subLabel = "";
				}

				if (jt.has("imagePath")) {
					item.logo = jt.getString("imagePath");
				} else {
					item.logo = "";
				}

				// Only stream URLs under the five listed keys are kept, each under its own name. A
				// "content" value that is not an object throws and ends the loop, as described
				// above.
				if (jt.has("content")) {
					JSONObject obj = jt.getJSONObject("content");
					if (obj.has("streams")) {
						// Any failure while reading streams, including a "streams" value that is
						// not an object, is swallowed here. item.streams is then left unset, but
						// the item is still added.
						try {
							Map<String, String> streams = new HashMap<String, String>();
							JSONObject jo_stream = obj.getJSONObject("streams");
							if (jo_stream.has("shoutcast_stream")) {
								streams.put("shoutcast_stream", jo_stream.getString("shoutcast_stream"));
							}

							if (jo_stream.has("secure_rtmp_stream")) {
								streams.put("secure_rtmp_stream", jo_stream.getString("secure_rtmp_stream"));
							}

							if (jo_stream.has("hls_stream")) {
								streams.put("hls_stream", jo_stream.getString("hls_stream"));
							}

							if (jo_stream.has("pls_stream")) {
								streams.put("pls_stream", jo_stream.getString("pls_stream"));
							}

							if (jo_stream.has("rtmp_stream")) {
								streams.put("rtmp_stream", jo_stream.getString("rtmp_stream"));
							}

							item.streams = streams;
						} catch (Exception e) {

						}
					}
				}
				generItems.add(item);

			} catch (JSONException e) {
				e.printStackTrace();
				return generItems;
			}
		}
		return generItems;
	}

	/*
	 * Perfect for ... genre
	 * 
	 */
	public static void getPerfectForGenres(final IHRGenreResponseListener listener) {
		// Perfect-for list keyed by the device's time of day. The reply nests the array at
		// data.activities, and a missing data or activities key gives onSuccess(null).
		String url = NIHeartRadioConstants.getPerfectForGenreUrl();

		// java.sql.Date serves only as a Date holding the current millis. HH:mm in the default
		// time zone gives 24-hour text such as "14:05".
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		SimpleDateFormat fm = new SimpleDateFormat("HH:mm");
		String strtime = fm.format(curDate);

		RequestParams params = new RequestParams();
		params.put("localtime", strtime);

		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("data") && listener != null) {
						listener.onSuccess(null);
					} else {
						JSONObject dataObj = jo.getJSONObject("data");
						if (!dataObj.has("activities") && listener != null) {
							listener.onSuccess(null);
						} else {
							List<NBaseGenreItem> tmpGenersList = parsePerfectForGenres(dataObj
									.getJSONArray("activities"));
							if (listener != null) {
								listener.onSuccess(tmpGenersList);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Builds a three-level tree. Each activity becomes an NPerfectForGridItem whose mGroupList
	 * holds its playlists, and each playlist holds its stations from parseChildStations. A
	 * malformed activity stops the loop, and the activities read so far are returned.
	 */
	private static List<NBaseGenreItem> parsePerfectForGenres(JSONArray jsonArray) {
		List<NBaseGenreItem> generItems = null;
		if (jsonArray == null) {
			return null;
		}

		int len = jsonArray.length();
		if (len <= 0) {
			return null;
		}
		generItems = new ArrayList<NBaseGenreItem>();
		JSONObject jt = null;
		for (int i = 0; i < len; i++) {
			try {
				jt = jsonArray.getJSONObject(i);
				NBaseGenreItem item = new NPerfectForGridItem();
				if (jt.has("activity_name")) {
					item.name = jt.getString("activity_name");
				} else {
					item.name = "";
				}

				// Only the first icon is used; see getPerfectForIconPath.
				if (jt.has("icons")) {
					item.picUrl = getPerfectForIconPath(jt.getJSONArray("icons"));
				} else {
					item.picUrl = "";
				}

				// A "playlists" value that is not an array throws here and, by the loop rule
				// above, ends parsing of every remaining activity.
				if (jt.has("playlists")) {
					((NPerfectForGridItem) item).mGroupList = parsePerfectForGroupGenres(jt.getJSONArray("playlists"));
				} else {
					((NPerfectForGridItem) item).mGroupList = null;
				}
				generItems.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
				return generItems;
			}
		}
		return generItems;
	}

	/**
	 * Returns image_url of the first entry, so [{"image_url":"a"},{"image_url":"b"}] gives "a". A
	 * null or empty array, a first entry without image_url, or a first entry that is not an object
	 * all give "".
	 */
	private static String getPerfectForIconPath(JSONArray jArray) {
		int len;
		if (jArray == null) {
			return "";
		}
		len = jArray.length();
		if (len <= 0) {
			return "";
		}
		JSONObject jt = null;
		try {
			jt = jArray.getJSONObject(0);
			if (jt.has("image_url")) {
				return jt.getString("image_url");
			} else {
				return "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Maps each playlist to an NPerfectForGroupItem named from "name". A malformed playlist is
	 * skipped and the rest are kept; a null or empty array gives null.
	 */
	private static List<NBaseGenreItem> parsePerfectForGroupGenres(JSONArray jsonArray) {
		List<NBaseGenreItem> tmpList = null;

		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len > 0) {
				tmpList = new ArrayList<NBaseGenreItem>();

				JSONObject jsb = null;
				for (int i = 0; i < len; i++) {
					NBaseGenreItem item = new NPerfectForGroupItem();
					try {
						jsb = jsonArray.getJSONObject(i);
						if (jsb.has("name")) {
							((NPerfectForGroupItem) item).groupName = jsb.getString("name");
						} else {
							((NPerfectForGroupItem) item).groupName = "";
						}

						// A bad station is skipped inside parseChildStations. A "stations" value
						// that is not an array, however, throws here and skips the whole playlist.
						if (jsb.has("stations")) {
							((NPerfectForGroupItem) item).mChildDetails = parseChildStations(jsb
									.getJSONArray("stations"));
						} else {
							((NPerfectForGroupItem) item).mChildDetails = null;
						}
						tmpList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return tmpList;
	}

	/**
	 * Maps each station of a playlist to NPerfectForChildStationsItem, using img as the logo and
	 * keeping link and kind as given. Missing fields become "", id included, and a malformed
	 * station is skipped.
	 */
	private static List<NLiveRadioGenreDetailItem> parseChildStations(JSONArray jsonArray) {
		List<NLiveRadioGenreDetailItem> tmpList = null;

		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len > 0) {
				tmpList = new ArrayList<NLiveRadioGenreDetailItem>();

				JSONObject jsb = null;
				for (int i = 0; i < len; i++) {
					NLiveRadioGenreDetailItem item = new NPerfectForChildStationsItem();
					try {
						jsb = jsonArray.getJSONObject(i);
						if (jsb.has("description")) {
							item.description = jsb.getString("description");
						} else {
							item.description = "";
						}

						if (jsb.has("img")) {
							item.logo = jsb.getString("img");
						} else {
							item.logo = "";
						}

						if (jsb.has("link")) {
							((NPerfectForChildStationsItem) item).link = jsb.getString("link");
						} else {
							((NPerfectForChildStationsItem) item).link = "";
						}

						if (jsb.has("name")) {
							item.name = jsb.getString("name");
						} else {
							item.name = "";
						}

						if (jsb.has("kind")) {
							((NPerfectForChildStationsItem) item).kind = jsb.getString("kind");
						} else {
							((NPerfectForChildStationsItem) item).kind = "";
						}

						if (jsb.has("id")) {
							item.id = jsb.getString("id");
						} else {
							item.id = "";
						}

						tmpList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return tmpList;
	}

	/*
	 * My Station Genres
	 */
	public static void getMyStationGenres(int limit, final String sessionID, final String profileID,
			final IHRGenreResponseListener listener) {
		// Fetches the profile's saved stations with the same query parameters as getForYouGenres,
		// offset fixed at 0, and parses "values" with parseMyStationGenre.
		String url = NIHeartRadioConstants.getMyStationGenreUrl(profileID);
		RequestParams params = new RequestParams();
		params.put("profileId", profileID);
		params.put("X-User-Id", profileID);
		params.put("X-Session-Id", sessionID);
		params.put("x-hostName", "webapp.US");
		params.put("offset", 0);
		params.put("limit", limit);
		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("values") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NBaseGenreItem> tmpGenersList = parseMyStationGenre(jo.getJSONArray("values"));
						if (listener != null) {
							listener.onSuccess(tmpGenersList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Builds NMyStationGridItem entries. artistSeed is kept as artistId and also passed to
	 * getCustomRadioGenreDetailWithArtistId to form picUrl, so an entry without artistSeed has an
	 * empty picture. A malformed entry stops the loop and returns what was built so far.
	 */
	private static List<NBaseGenreItem> parseMyStationGenre(JSONArray jArray) {
		List<NBaseGenreItem> generItems = null;
		if (jArray == null) {
			return null;
		}

		int len = jArray.length();
		if (len <= 0) {
			return null;
		}
		generItems = new ArrayList<NBaseGenreItem>();
		JSONObject jt = null;
		for (int i = 0; i < len; i++) {
			try {
				jt = jArray.getJSONObject(i);
				NBaseGenreItem item = new NMyStationGridItem();
				if (jt.has("name")) {
					item.name = jt.getString("name");
				} else {
					item.name = "";
				}

				if (jt.has("id")) {
					item.id = jt.getString("id");
				} else {
					item.id = "";
				}

				if (jt.has("type")) {
					((NMyStationGridItem) item).type = jt.getString("type");
				} else {
					((NMyStationGridItem) item).type = "";
				}

				if (jt.has("artistSeed")) {
					((NMyStationGridItem) item).artistId = jt.getString("artistSeed");
					item.picUrl = NIHeartRadioConstants
							.getCustomRadioGenreDetailWithArtistId(((NMyStationGridItem) item).artistId);
				} else {
					((NMyStationGridItem) item).artistId = "";
					item.picUrl = "";
				}
				generItems.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
				return generItems;
			}
		}
		return generItems;
	}

	/*
	 * LIVE RADIO Genres
	 */
	public static void getLiveRadioGenres(final IHRGenreResponseListener listener) {
		// Fetches the live-radio genre list with no parameters; "hits" are parsed and sorted by
		// parseLiveRadioGenres.
		String url = NIHeartRadioConstants.getLiveRadioGenreUrl();
		getRequester().get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("hits") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NBaseGenreItem> tmpGenersList = parseLiveRadioGenres(jo.getJSONArray("hits"));
						if (listener != null) {
							listener.onSuccess(tmpGenersList);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Stations of one genre by id, with "hits" parsed by parseFavoriteGenreDetails. Unlike the
	 * list methods above, a reply that cannot be read as JSON reaches onFailure here.
	 */
	public static void getFavoriteGenreDetails(String genreID, final IHRGenreDetailResponseListener listener) {
		String url = NIHeartRadioConstants.getFavoriteRadioGenreDetailsUrl(genreID);
		getRequester().get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("hits") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenreDetailList = parseFavoriteGenreDetails(jo
								.getJSONArray("hits"));
						if (listener != null) {
							listener.onSuccess(tmpGenreDetailList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(e);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Builds NLiveRadioGenreItem entries with trimmed names and the logo as picUrl, then sorts
	 * them by name. A malformed entry breaks out of the loop, and the partial list is still sorted
	 * and returned.
	 */
	private static List<NBaseGenreItem> parseLiveRadioGenres(JSONArray jArray) {
		List<NBaseGenreItem> generItems = null;
		if (jArray == null) {
			return null;
		}

		int len = jArray.length();
		if (len <= 0) {
			return null;
		}
		generItems = new ArrayList<NBaseGenreItem>();
		JSONObject jt = null;
		for (int i = 0; i < len; i++) {
			try {
				jt = jArray.getJSONObject(i);
				NBaseGenreItem item = new NLiveRadioGenreItem();
				if (jt.has("id")) {
					item.id = jt.getString("id");
				} else {
					item.id = "-1";
				}
				if (jt.has("name")) {
					item.name = jt.getString("name").trim();
				} else {
					item.name = "";
				}

				if (jt.has("logo")) {
					item.picUrl = jt.getString("logo");
				} else {
					item.picUrl = "";
				}
				generItems.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}

		// String.compareTo orders by char code, so the order is case-sensitive: "Rock" sorts
		// before "alternative". Names were trimmed above, so leading spaces do not move an entry
		// to the front; absent names are "" and sort first.
		Collections.sort(generItems, new Comparator<NBaseGenreItem>() {
			@Override
			public int compare(NBaseGenreItem lhs, NBaseGenreItem rhs) {
				return lhs.name.compareTo(rhs.name);
			}
		});
		return generItems;
	}

	/*
	 * Genres
	 */
	public static void getGeners(final IHRGenreResponseListener response) {
		// Reads the genre list without has() checks, so id, name, count and rank are all required.
		// The first entry missing any of them ends the loop, and the entries read so far are still
		// sorted and delivered. A body that is not JSON delivers an empty list.
		String url = NIHeartRadioConstants.getRadiogenersurl();
		getRequester().get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				List<NLiveRadioGenreItem> generItems = new ArrayList<NLiveRadioGenreItem>();
				try {
					JSONObject jo = new JSONObject(bodyStr);

					JSONArray ja = jo.getJSONArray("hits");
					for (int i = 0; i < ja.length(); i++) {

						JSONObject jt = ja.getJSONObject(i);
						NLiveRadioGenreItem item = new NLiveRadioGenreItem();
						item.id = jt.getString("id");
						item.name = jt.getString("name").trim();
						item.count = jt.getString("count");
						item.rank = jt.getString("rank");
						generItems.add(item);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				Collections.sort(generItems, new Comparator<NLiveRadioGenreItem>() {
					@Override
					public int compare(NLiveRadioGenreItem lhs, NLiveRadioGenreItem rhs) {
						return lhs.name.compareTo(rhs.name);
					}
				});

				if (response != null) {
					// The typed overload takes List<NBaseGenreItem>, which a
					// List<NLiveRadioGenreItem> does not match, so this list reaches implementers
					// through onSuccess(Object).
					response.onSuccess((Object) generItems);
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (response != null) {
					response.onFailure(arg0);
				}
			}
		});
	}

	/*
	 * Genres detail
	 */
	private static final NLiveRadioGenreDetailItem convert2FavoriteGenerDetail(JSONObject jo_gener_detail) {
		// Reads one station. id, name, description and logo are required: if any is missing, the
		// item becomes null and the calling parser drops it. The inner catch takes every failure
		// around streams, so the outer catch only sees the four required reads.
		NLiveRadioGenreDetailItem item = new NLiveRadioGenreDetailItem();
		try {
			item.id = jo_gener_detail.getString("id");
			item.name = jo_gener_detail.getString("name").trim();
			item.description = jo_gener_detail.getString("description");
			item.logo = jo_gener_detail.getString("logo");
			try {
				// A missing "streams" key throws from getJSONObject into the inner catch and
				// leaves item.streams unset. Keys other than the five named ones are not copied.
				Map<String, String> streams = new HashMap<String, String>();
				JSONObject jo_stream = jo_gener_detail.getJSONObject("streams");
				if (jo_stream.has("shoutcast_stream")) {
					streams.put("shoutcast_stream", jo_stream.getString("shoutcast_stream"));
				}

				if (jo_stream.has("secure_rtmp_stream")) {
					streams.put("secure_rtmp_stream", jo_stream.getString("secure_rtmp_stream"));
				}

				if (jo_stream.has("hls_stream")) {
					streams.put("hls_stream", jo_stream.getString("hls_stream"));
				}

				if (jo_stream.has("pls_stream")) {
					streams.put("pls_stream", jo_stream.getString("pls_stream"));
				}

				if (jo_stream.has("rtmp_stream")) {
					streams.put("rtmp_stream", jo_stream.getString("rtmp_stream"));
				}

				item.streams = streams;
			} catch (Exception e) {

			}
		} catch (JSONException e) {
			item = null;
			e.printStackTrace();
		}

		return item;
	}

	public static void getLiveRadioGenreDetails(String genreID, final IHRGenreDetailResponseListener listener) {
		// Same reply handling as getFavoriteGenreDetails, against the live-radio genre detail URL.
		String url = NIHeartRadioConstants.getLiveRadioGenreDetailUrl(genreID);
		getRequester().get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("hits") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenreDetailList = parseFavoriteGenreDetails(jo
								.getJSONArray("hits"));
						if (listener != null) {
							listener.onSuccess(tmpGenreDetailList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(e);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/*
	 * get Live Station with StationId
	 */
	public static void getLiveStationWithStationId(String stationId, final IHRGenreSingleDetailResponseListener listener) {
		// Looks up one station by id, passing the id both to the URL helper and as a query
		// parameter. Only the first parsed hit is delivered; if parsing gives null or an empty
		// list, neither callback is called.
		String url = NIHeartRadioConstants.getLiveStationWithStationId(stationId);
		RequestParams params = new RequestParams();
		params.put("id", stationId);
		params.put("x-hostName", "webapp.US");

		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("hits") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenreDetailList = parseFavoriteGenreDetails(jo
								.getJSONArray("hits"));
						if (listener != null && tmpGenreDetailList != null && tmpGenreDetailList.size() > 0) {
							listener.onSuccess(tmpGenreDetailList.get(0));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(e);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/*
	 * Custom RADIO DETAILS
	 */
	public static void getCustomRadioTopGenreDetail(String id, int limit,
			final IHRGenreDetailResponseListener listener) {
		// Top entries for a custom radio id, with limit handed to the URL helper. "values" goes
		// through parseCustomGenreDetails, and a JSON error reaches onFailure.
		String url = NIHeartRadioConstants.getCustomRadioTopGenreUrl(id, limit);
		getRequester().get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("values") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenreDetailList = parseCustomGenreDetails(jo
								.getJSONArray("values"));
						if (listener != null) {
							listener.onSuccess(tmpGenreDetailList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(e);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	public static void getCustomRadioGenreDetails(final String sessionID, final String profileID, String radioId,
			final IHRGenreDetailResponseListener listener) {
		// Genre details of a profile's custom radio, read from the "genre" array. The profile and
		// session ids travel as query parameters, as in getForYouGenres.
		String url = NIHeartRadioConstants.getCustomRadioGenreDetailUrl(profileID, radioId);

		RequestParams params = new RequestParams();
		params.put("X-User-Id", profileID);
		params.put("X-Session-Id", sessionID);
		params.put("X-hostName", "webapp.US");

		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("genre") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenreDetailList = parseCustomGenreDetails(jo
								.getJSONArray("genre"));
						if (listener != null) {
							listener.onSuccess(tmpGenreDetailList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(e);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/*
	 * FEATURE STATION Details
	 */
	public static void getFeatureStationGenreDetails(String featureStationId,
			final IHRGenreDetailResponseListener listener) {
		// Feature station details requested with the id and API key as query parameters. The
		// reply's "genre" array is parsed like the custom radio details.
		String url = NIHeartRadioConstants.getFeatureStationGenreUrl();

		RequestParams params = new RequestParams();
		params.put("id", featureStationId);
		params.put("apiKey", NIHeartRadioConstants.getNiheartapikey());

		getRequester().get(url, params, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("genre") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenreDetailList = parseCustomGenreDetails(jo
								.getJSONArray("genre"));
						if (listener != null) {
							listener.onSuccess(tmpGenreDetailList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(e);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	// SINGLE
	public static void getCustomRadioSingleGenreDetail(String artistId,
			final IHRGenreSingleDetailResponseListener listener) {
		// Uses the artist-id URL helper whose result the artist search and My Station parsers
		// store as a picture. Only the first parsed entry is delivered; an empty or null result
		// calls neither callback.
		String url = NIHeartRadioConstants.getCustomRadioGenreDetailWithArtistId(artistId);
		getRequester().get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("genre") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NLiveRadioGenreDetailItem> tmpGenreDetailList = parseCustomGenreDetails(jo
								.getJSONArray("genre"));
						if (listener != null && tmpGenreDetailList != null && tmpGenreDetailList.size() > 0) {
							listener.onSuccess(tmpGenreDetailList.get(0));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(e);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});

	}

	/**
	 * Converts each element with covert2CustomGenreDetail and drops null results. An element that
	 * is not an object makes the whole method return null, discarding entries already parsed,
	 * unlike the list parsers that keep partial results.
	 */
	private static List<NLiveRadioGenreDetailItem> parseCustomGenreDetails(JSONArray jArray) {
		List<NLiveRadioGenreDetailItem> generDetailItems = null;
		if (jArray == null) {
			return null;
		}

		int len = jArray.length();
		if (len <= 0) {
			return null;
		}
		generDetailItems = new ArrayList<NLiveRadioGenreDetailItem>();
		JSONObject jt = null;
		for (int i = 0; i < len; i++) {
			try {
				jt = jArray.getJSONObject(i);
				NLiveRadioGenreDetailItem item = covert2CustomGenreDetail(jt);
				if (item != null) {
					generDetailItems.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return generDetailItems;
	}

	/**
	 * Same shape as parseCustomGenreDetails, but converts with convert2FavoriteGenerDetail.
	 * Elements missing a required field are dropped, and a non-object element turns the whole list
	 * into null.
	 */
	private static List<NLiveRadioGenreDetailItem> parseFavoriteGenreDetails(JSONArray jArray) {
		List<NLiveRadioGenreDetailItem> generDetailItems = null;
		if (jArray == null) {
			return null;
		}

		int len = jArray.length();
		if (len <= 0) {
			return null;
		}
		generDetailItems = new ArrayList<NLiveRadioGenreDetailItem>();
		JSONObject jt = null;
		for (int i = 0; i < len; i++) {
			try {
				jt = jArray.getJSONObject(i);
				NLiveRadioGenreDetailItem item = convert2FavoriteGenerDetail(jt);
				if (item != null) {
					generDetailItems.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return generDetailItems;
	}

	private static final NLiveRadioGenreDetailItem covert2CustomGenreDetail(JSONObject jo_genre_detail) {
		// Every field is optional here. contentId becomes id ("-1" if absent), the trimmed label
		// becomes name, and imagePath the logo; subType and type are kept as text.
		NLiveRadioGenreDetailItem item = new NCustomRadioGenreDetailItem();

		try {
			if (jo_genre_detail.has("contentId")) {
				item.id = jo_genre_detail.getString("contentId");
			} else {
				item.id = "-1";
			}

			if (jo_genre_detail.has("label")) {
				item.name = jo_genre_detail.getString("label").trim();
			} else {
				item.name = "";
			}

			if (jo_genre_detail.has("imagePath")) {
				item.logo = jo_genre_detail.getString("imagePath");
			} else {
				item.logo = "";
			}

			if (jo_genre_detail.has("subType")) {
				((NCustomRadioGenreDetailItem) item).subType = jo_genre_detail.getString("subType");
			} else {
				((NCustomRadioGenreDetailItem) item).subType = "";
			}

			if (jo_genre_detail.has("type")) {
				((NCustomRadioGenreDetailItem) item).type = jo_genre_detail.getString("type");
			} else {
				((NCustomRadioGenreDetailItem) item).type = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	/*
	 * PODCASTS GENER
	 */
	public static void getPodcastsGenres(final IHRGenreResponseListener listener) {
		// Podcast categories from the "categories" array, parsed by parsePodcastsGenres.
		String url = NIHeartRadioConstants.getPodcastsGenresUrl();
		getRequester().get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("categories") && listener != null) {
						listener.onSuccess(null);
					} else {
						List<NBaseGenreItem> tmpGenersList = parsePodcastsGenres(jo.getJSONArray("categories"));
						if (listener != null) {
							listener.onSuccess(tmpGenersList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Builds NPodcastsGenreItem entries from categoryId, trimmed name, description and shows, with
	 * shows kept as text. A malformed category stops the loop, and the categories read so far are
	 * returned.
	 */
	private static List<NBaseGenreItem> parsePodcastsGenres(JSONArray jArray) {
		List<NBaseGenreItem> generItems = null;
		if (jArray == null) {
			return null;
		}

		int len = jArray.length();
		if (len <= 0) {
			return null;
		}
		generItems = new ArrayList<NBaseGenreItem>();
		JSONObject jt = null;
		for (int i = 0; i < len; i++) {
			try {
				jt = jArray.getJSONObject(i);
				NBaseGenreItem item = new NPodcastsGenreItem();

				if (jt.has("categoryId")) {
					item.id = jt.getString("categoryId");
				} else {
					item.id = "-1";
				}
				if (jt.has("name")) {
					item.name = jt.getString("name").trim();
				} else {
					item.name = "";
				}

				if (jt.has("description")) {
					((NPodcastsGenreItem) item).description = jt.getString("description");
				} else {
					((NPodcastsGenreItem) item).description = "";
				}
				if (jt.has("shows")) {
					((NPodcastsGenreItem) item).shows = jt.getString("shows");
				} else {
					((NPodcastsGenreItem) item).shows = "";
				}

				generItems.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
				return generItems;
			}
		}
		return generItems;
	}

	/*
	 * Podcast generID
	 */
	public static void getPodcastsRadioGenreByCategoryId(String categoryId, String shows, String sortKey,
			final IHRGenreDetailResponseListener listener) {
		// Shows of one podcast category; the category id, shows and sort key are handed to the URL
		// helper. The listener is called once per element of "categories", so one request can
		// bring several onSuccess calls, or none when that array is empty.
		String url = NIHeartRadioConstants.getPodcastsRadioGenreDetailUrl(categoryId, shows, sortKey);
		getRequester().get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("categories") && listener != null) {
						listener.onSuccess(null);
					} else {
						JSONArray cateJSA = jo.getJSONArray("categories");
						if (cateJSA == null) {
							if (listener != null) {
								listener.onFailure(new Exception("Failed."));
							}
						} else {
							// A category without "shows" throws, and the listener gets onFailure
							// after earlier categories have already been delivered through
							// onSuccess.
							for (int i = 0; i < cateJSA.length(); i++) {
								List<NLiveRadioGenreDetailItem> tmpGenreDetailList = parsePodcastsCategoryGenreDetails(cateJSA
										.getJSONObject(i).getJSONArray("shows"));
								if (listener != null) {
									listener.onSuccess(tmpGenreDetailList);
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(e);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Converts each show with covert2PodcastCategoryGenreDetail and drops null results. A
	 * non-object element returns null for the whole array.
	 */
	private static List<NLiveRadioGenreDetailItem> parsePodcastsCategoryGenreDetails(JSONArray jArray) {
		List<NLiveRadioGenreDetailItem> generDetailItems = null;
		if (jArray == null) {
			return null;
		}

		int len = jArray.length();
		if (len <= 0) {
			return null;
		}
		generDetailItems = new ArrayList<NLiveRadioGenreDetailItem>();
		JSONObject jt = null;
		for (int i = 0; i < len; i++) {
			try {
				jt = jArray.getJSONObject(i);
				NLiveRadioGenreDetailItem item = covert2PodcastCategoryGenreDetail(jt);
				if (item != null) {
					generDetailItems.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return generDetailItems;
	}

	private static final NLiveRadioGenreDetailItem covert2PodcastCategoryGenreDetail(JSONObject jo_detail) {
		// Fills an NPodcastsGenreDetailItem with optional text fields defaulting to "" (id to
		// "-1"). Episode clips and categories are set only when present, so otherwise they keep
		// the model's values. Any JSONException, such as an episodeclips value that is not an
		// array, turns the whole show into null.
		NLiveRadioGenreDetailItem item = new NPodcastsGenreDetailItem();

		try {
			if (jo_detail.has("id")) {
				item.id = jo_detail.getString("id");
			} else {
				item.id = "-1";
			}

			if (jo_detail.has("title")) {
				((NPodcastsGenreDetailItem) item).title = jo_detail.getString("title");
			} else {
				((NPodcastsGenreDetailItem) item).title = "";
			}

			if (jo_detail.has("subtitle")) {
				((NPodcastsGenreDetailItem) item).subtitle = jo_detail.getString("subtitle").trim();
			} else {
				((NPodcastsGenreDetailItem) item).subtitle = "";
			}

			if (jo_detail.has("description")) {
				item.description = jo_detail.getString("description");
			} else {
				item.description = "";
			}

			if (jo_detail.has("url")) {
				((NPodcastsGenreDetailItem) item).url = jo_detail.getString("url");
			} else {
				((NPodcastsGenreDetailItem) item).url = "";
			}

			if (jo_detail.has("imagePath")) {
				item.logo = jo_detail.getString("imagePath");
			} else {
				item.logo = "";
			}

			if (jo_detail.has("slug")) {
				((NPodcastsGenreDetailItem) item).slug = jo_detail.getString("slug");
			} else {
				((NPodcastsGenreDetailItem) item).slug = "";
			}

			if (jo_detail.has("email")) {
				((NPodcastsGenreDetailItem) item).email = jo_detail.getString("email");
			} else {
				((NPodcastsGenreDetailItem) item).email = "";
			}

			if (jo_detail.has("phone")) {
				((NPodcastsGenreDetailItem) item).phone = jo_detail.getString("phone");
			} else {
				((NPodcastsGenreDetailItem) item).phone = "";
			}

			if (jo_detail.has("slug")) {
				((NPodcastsGenreDetailItem) item).slug = jo_detail.getString("slug");
			} else {
				((NPodcastsGenreDetailItem) item).slug = "";
			}

			if (jo_detail.has("globalRank")) {
				((NPodcastsGenreDetailItem) item).globalRank = jo_detail.getString("globalRank");
			} else {
				((NPodcastsGenreDetailItem) item).globalRank = "";
			}

			if (jo_detail.has("associationWeight")) {
				((NPodcastsGenreDetailItem) item).associationWeight = jo_detail.getString("associationWeight");
			} else {
				((NPodcastsGenreDetailItem) item).associationWeight = "";
			}

			if (jo_detail.has("broadcaster")) {
				((NPodcastsGenreDetailItem) item).broadcaster = jo_detail.getString("broadcaster");
			} else {
				((NPodcastsGenreDetailItem) item).broadcaster = "";
			}

			if (jo_detail.has("score")) {
				((NPodcastsGenreDetailItem) item).score = jo_detail.getString("score");
			} else {
				((NPodcastsGenreDetailItem) item).score = "";
			}

			if (jo_detail.has("socialMediaInfo")) {
				((NPodcastsGenreDetailItem) item).socialMediaInfo = jo_detail.getString("socialMediaInfo");
			} else {
				((NPodcastsGenreDetailItem) item).socialMediaInfo = "";
			}

			if (jo_detail.has("allepisodes")) {
				((NPodcastsGenreDetailItem) item).allepisodes = jo_detail.getString("allepisodes");
			} else {
				((NPodcastsGenreDetailItem) item).allepisodes = "";
			}

			if (jo_detail.has("fullepisodes")) {
				((NPodcastsGenreDetailItem) item).fullepisodes = jo_detail.getString("fullepisodes");
			} else {
				((NPodcastsGenreDetailItem) item).fullepisodes = "";
			}

			// If any clip fails to parse, covert2PodcastsEisodec returns null, so mClipsList
			// becomes null but the show itself is kept.
			if (jo_detail.has("episodeclips")) {
				((NPodcastsGenreDetailItem) item).mClipsList = covert2PodcastsEisodec(jo_detail.getJSONArray("episodeclips"));
			}

			// Turns the array's JSON text into a list by stripping brackets and splitting on
			// commas, so [12,7] gives "12" and "7". String elements keep their quotes: ["a","b"]
			// gives "\"a\"" and "\"b\"". The list from Arrays.asList has a fixed size.
			if (jo_detail.has("categories")) {
				((NPodcastsGenreDetailItem) item).categories = Arrays.asList(jo_detail.getString("categories")
						.replace("[", "").replace("]", "").split(","));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	/**
	 * Maps each clip to NPodcastsGenreDetailEpisodeClipsItem, with "" defaults and isExplicit
	 * false. A null or empty array gives null, and one malformed clip makes the whole result null.
	 */
	private static List<NPodcastsGenreDetailEpisodeClipsItem> covert2PodcastsEisodec(JSONArray jsonArray) {
		List<NPodcastsGenreDetailEpisodeClipsItem> tmpList = null;

		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len != 0) {

				tmpList = new ArrayList<NPodcastsGenreDetailEpisodeClipsItem>();
				JSONObject jo = null;
				for (int i = 0; i < len; i++) {
					try {
						jo = jsonArray.getJSONObject(i);
						NPodcastsGenreDetailEpisodeClipsItem item = new NPodcastsGenreDetailEpisodeClipsItem();
						if (jo.has("episodeId")) {
							item.episodeId = jo.getString("episodeId");
						} else {
							item.episodeId = "";
						}

						if (jo.has("showId")) {
							item.showId = jo.getString("showId");
						} else {
							item.showId = "";
						}

						if (jo.has("showName")) {
							item.showName = jo.getString("showName");
						} else {
							item.showName = "";
						}

						if (jo.has("title")) {
							item.title = jo.getString("title");
						} else {
							item.title = "";
						}

						if (jo.has("subTitle")) {
							item.subTitle = jo.getString("subTitle");
						} else {
							item.subTitle = "";
						}

						if (jo.has("duration")) {
							item.duration = jo.getString("duration");
						} else {
							item.duration = "";
						}

						// getBoolean accepts a boolean or the text "true" or "false"; anything
						// else throws and turns the whole clip list into null.
						if (jo.has("isExplicit")) {
							item.isExplicit = jo.getBoolean("isExplicit");
						} else {
							item.isExplicit = false;
						}

						if (jo.has("description")) {
							item.description = jo.getString("description");
						} else {
							item.description = "";
						}

						if (jo.has("image")) {
							item.image = jo.getString("image");
						} else {
							item.image = "";
						}

						if (jo.has("externalUrl")) {
							item.externalUrl = jo.getString("externalUrl");
						} else {
							item.externalUrl = "";
						}

						if (jo.has("originalAirDate")) {
							item.originalAirDate = jo.getString("originalAirDate");
						} else {
							item.originalAirDate = "";
						}

						if (jo.has("startDate")) {
							item.startDate = jo.getString("startDate");
						} else {
							item.startDate = "";
						}

						if (jo.has("endDate")) {
							item.endDate = jo.getString("endDate");
						} else {
							item.endDate = "";
						}

						if (jo.has("expirationDate")) {
							item.expirationDate = jo.getString("expirationDate");
						} else {
							item.expirationDate = "";
						}

						if (jo.has("hosts")) {
							item.hosts = jo.getString("hosts");
						} else {
							item.hosts = "";
						}

						if (jo.has("showSlug")) {
							item.showSlug = jo.getString("showSlug");
						} else {
							item.showSlug = "";
						}

						tmpList.add(item);

					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				}
			} else {
				tmpList = null;
			}
		} else {
			tmpList = null;
		}
		return tmpList;
	}

	/*
	 * Podcast show details
	 */
	public static void getPodcastsgetShowDetailsById(String showId, int offest, int maxRows,
			final IHRGenreDetailResponseListener listener) {
		// One page of a show's episodes, with the offset and row count passed to the URL helper.
		// Episodes come from showRestValue.allepisodes. A missing showRestValue gives
		// onSuccess(null), but a missing allepisodes gives onFailure.
		String url = NIHeartRadioConstants.getPodcastgetShowDetailUrl(showId, offest, maxRows);
		getRequester().get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("showRestValue") && listener != null) {
						listener.onSuccess(null);
					} else {
						JSONObject showValueOBJ = (JSONObject) jo.get("showRestValue");
						JSONArray jsarr = null;
						if (showValueOBJ.has("allepisodes")) {
							jsarr = showValueOBJ.getJSONArray("allepisodes");
						}

						// jsarr is null only when allepisodes was absent. A value that is not an
						// array throws instead and reaches onFailure through the catch below.
						if (jsarr == null) {
							if (listener != null) {
								listener.onFailure(new Exception("failed"));
							}
						} else {
							List<NLiveRadioGenreDetailItem> tmpGenreDetailList = parsePodcastsgetShowDetails(jsarr);
							if (listener != null) {
								listener.onSuccess(tmpGenreDetailList);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(e);
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Converts each episode with covert2PodcastsgetShowsDetail and drops null results. A
	 * non-object element returns null for the whole page.
	 */
	private static List<NLiveRadioGenreDetailItem> parsePodcastsgetShowDetails(JSONArray jArray) {
		List<NLiveRadioGenreDetailItem> generDetailItems = null;
		if (jArray == null) {
			return null;
		}

		int len = jArray.length();
		if (len <= 0) {
			return null;
		}
		generDetailItems = new ArrayList<NLiveRadioGenreDetailItem>();
		JSONObject jt = null;
		for (int i = 0; i < len; i++) {
			try {
				jt = jArray.getJSONObject(i);
				NLiveRadioGenreDetailItem item = covert2PodcastsgetShowsDetail(jt);
				if (item != null) {
					generDetailItems.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return generDetailItems;
	}

	private static NLiveRadioGenreDetailItem covert2PodcastsgetShowsDetail(JSONObject jsb) {
		// Fills NPodcastsGetShowsDetailItem with "" defaults ("-1" for episodeId) and a trimmed
		// showId. Any JSONException turns the episode into null.
		NLiveRadioGenreDetailItem item = new NPodcastsGetShowsDetailItem();

		try {
			if (jsb.has("episodeId")) {
				((NPodcastsGetShowsDetailItem) item).episodeId = jsb.getString("episodeId");
			} else {
				((NPodcastsGetShowsDetailItem) item).episodeId = "-1";
			}

			if (jsb.has("showId")) {
				((NPodcastsGetShowsDetailItem) item).showId = jsb.getString("showId").trim();
			} else {
				((NPodcastsGetShowsDetailItem) item).showId = "";
			}

			if (jsb.has("showName")) {
				((NPodcastsGetShowsDetailItem) item).showName = jsb.getString("showName");
			} else {
				((NPodcastsGetShowsDetailItem) item).showName = "";
			}
			// album and artist are copied after showName's default is applied, so both are "" when
			// showName is absent.
			item.album = ((NPodcastsGetShowsDetailItem) item).showName;
			item.artist = ((NPodcastsGetShowsDetailItem) item).showName;

			if (jsb.has("title")) {
				((NPodcastsGetShowsDetailItem) item).title = jsb.getString("title");
			} else {
				((NPodcastsGetShowsDetailItem) item).title = "";
			}

			if (jsb.has("subTitle")) {
				((NPodcastsGetShowsDetailItem) item).subTitle = jsb.getString("subTitle");
			} else {
				((NPodcastsGetShowsDetailItem) item).subTitle = "";
			}

			if (jsb.has("duration")) {
				String duration = jsb.getString("duration");
				// Text with a colon is read by ModelUtil.fromTimeString as hours:minutes:seconds
				// and scaled to milliseconds, so "00:01:30" gives 90 × 1000 = 90000. Text without
				// a colon is parsed as a plain long and stored unscaled, so "90" stays 90.
				if (duration.contains(":")) {
					((NPodcastsGetShowsDetailItem) item).duration = ModelUtil.fromTimeString(duration) * 1000l;
				} else {
					((NPodcastsGetShowsDetailItem) item).duration = Long.parseLong(duration);
				}
			} else {
				((NPodcastsGetShowsDetailItem) item).duration = 0;
			}

			if (jsb.has("isExplicit")) {
				((NPodcastsGetShowsDetailItem) item).isExplicit = jsb.getBoolean("isExplicit");
			} else {
				((NPodcastsGetShowsDetailItem) item).isExplicit = false;
			}

			if (jsb.has("description")) {
				((NPodcastsGetShowsDetailItem) item).description = jsb.getString("description");
			} else {
				((NPodcastsGetShowsDetailItem) item).description = "";
			}

			if (jsb.has("image")) {
				((NPodcastsGetShowsDetailItem) item).image = jsb.getString("image");
			} else {
				((NPodcastsGetShowsDetailItem) item).image = "";
			}

			if (jsb.has("externalUrl")) {
				((NPodcastsGetShowsDetailItem) item).externalUrl = jsb.getString("externalUrl");
			} else {
				((NPodcastsGetShowsDetailItem) item).externalUrl = "";
			}

			if (jsb.has("originalAirDate")) {
				((NPodcastsGetShowsDetailItem) item).originalAirDate = jsb.getString("originalAirDate");
			} else {
				((NPodcastsGetShowsDetailItem) item).originalAirDate = "";
			}

			if (jsb.has("startDate")) {
				((NPodcastsGetShowsDetailItem) item).startDate = jsb.getString("startDate");
			} else {
				((NPodcastsGetShowsDetailItem) item).startDate = "";
			}

			if (jsb.has("endDate")) {
				((NPodcastsGetShowsDetailItem) item).endDate = jsb.getString("endDate");
			} else {
				((NPodcastsGetShowsDetailItem) item).endDate = "";
			}

			if (jsb.has("expirationDate")) {
				((NPodcastsGetShowsDetailItem) item).expirationDate = jsb.getString("expirationDate");
			} else {
				((NPodcastsGetShowsDetailItem) item).expirationDate = "";
			}

			if (jsb.has("hosts")) {
				((NPodcastsGetShowsDetailItem) item).hosts = jsb.getString("hosts");
			} else {
				((NPodcastsGetShowsDetailItem) item).hosts = "";
			}

			if (jsb.has("showSlug")) {
				((NPodcastsGetShowsDetailItem) item).showSlug = jsb.getString("showSlug");
			} else {
				((NPodcastsGetShowsDetailItem) item).showSlug = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	/*
	 * Register Client
	 */

	public static void RegisterRadioClient(final IHRRegsiterClientResponseListener listener) {
		// Registers this client instance with a plain GET. A reply without clientInstanceId gives
		// onSuccess(null) rather than onFailure, and a body that is not JSON calls neither
		// callback.
		String url = NIHeartRadioConstants.getRadioRegisterClientUrl();
		getRequester().get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String bodyStr) {
				super.onSuccess(bodyStr);
				try {
					JSONObject jo = new JSONObject(bodyStr);
					if (!jo.has("clientInstanceId") && listener != null) {
						listener.onSuccess(null);
					} else {
						IHRClientItem item = parseIHRClientItem(bodyStr);
						if (listener != null) {
							listener.onSuccess(item);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				super.onFailure(arg0);
				if (listener != null) {
					listener.onFailure(arg0);
				}
			}
		});
	}

	/**
	 * Reads clientInstanceId and duration as text into a new IHRClientItem, defaulting to "-1" and
	 * "". A null or empty string gives null, and a parse failure returns the item without these
	 * fields set.
	 */
	private static IHRClientItem parseIHRClientItem(String jsonStr) {
		IHRClientItem item = null;
		if (jsonStr != null) {
			int len = jsonStr.length();
			if (len > 0) {
				item = new IHRClientItem();
				JSONObject jsb = null;
				try {
					jsb = new JSONObject(jsonStr);

					if (jsb.has("clientInstanceId")) {
						item.clientInstanceId = jsb.getString("clientInstanceId");
					} else {
						item.clientInstanceId = "-1";
					}

					if (jsb.has("duration")) {
						item.duration = jsb.getString("duration");
					} else {
						item.duration = "";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return item;

	}
}

/*
 * Builds GET URLs for a remote audio search service, sends them through WANetAsyncRequest, and
 * turns the JSON replies into XmlySearchPageResults pages that are handed to an
 * IXmlySearchActionListener. Keyword searches build their parameters with getQueryString. Id-based
 * lookups format an id into a path template and append getUniquePage's paging string, and both
 * kinds join onto search_baseurl. Each response handler converts the reply's array entry by entry
 * with the convert2Xmly helpers, drops entries those helpers reject, then copies the page,
 * per_page and total_count numbers. Every public method returns the URL it built, and the short
 * overloads at the end only fill in fixed account values.
 */
package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.model.ximalaya.XmlySearchAlbumItemTracks;
import com.galsaza.model.ximalaya.XmlySearchPageResults;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;
import com.galsaza.model.ximalaya.XmlySearchZhuboItem;
import com.galsaza.model.ximalaya.XmlySearchZhuboItemTracks;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static. The URL pieces below are public and not final, so reassigning one
 * changes every URL built afterwards.
 */
public class XmlySearchPageAction {

	/**
	 * url = base url + url_suffix + query_string.
	 */
	// base URL
	public static String search_baseurl = "http://3rd.ximalaya.com";
	// URL suffix for searching albums
	public static String get_search_albums = "/search/albums?";
	// URL suffix for searching tracks
	public static String get_search_tracks = "/search/tracks?";
	// URL suffix for searching zhubos
	public static String get_search_zhubos = "/search/zhubos?";
	/**
	 * Query string with category id; args: user unique id, user account, query key, category id, per page, page
	 */
	
	public static String query_string_with_category = "uni=%s&i_am=%s&q=%s&category_id=%s&per_page=%s&page=%s";
	/**
	 * Query string without category id; args: user unique id, user account, query key, per page, page
	 */
	public static String query_string_none_category = "uni=%s&i_am=%s&q=%s&per_page=%s&page=%s";
	/**
	 * Get user account and unique id params.
	 */
	public static String unique_account = "i_am=%s&uni=%s";
	/**
	 * User account and unique id params with paging.
	 */
	public static String unique_page = unique_account + "&per_page=%s&page=%s";
	// Search voice through album id
	public static String get_search_albumidtracks = "/albums/%s/tracks?";
	// Search voice through zhubo id
	public static String get_search_zhubouidtracks = "/zhubo/%s/tracks?";
	// Search album of zhubo
	public static String get_search_zhubouidalbums = "/zhubo/%s/albums?";

	/**
	 * unique_page's placeholders run account, unique id, per_page, page, so page and per_page are
	 * passed in swapped order; for example ("u", "f", 2, 20) yields
	 * "i_am=u&uni=f&per_page=20&page=2". Unlike getQueryString it substitutes no defaults for null
	 * arguments.
	 */
	public static final String getUniquePage(String userAccount, String uniqueFlag, int page, int per_page) {

		return String.format(unique_page, userAccount, uniqueFlag, per_page, page);
	}

	/**
	 * Returns null if queryKey is null or empty.
	 */
	static final String getQueryString(String userAccount, String queryKey, String categoryId, int page, int per_page,
			String userUniqueFlag) {
		// A key that is null or only whitespace is rejected here. Callers treat the null return as
		// the signal to report an IllegalArgumentException to their listener instead of sending a
		// request.
		if (queryKey == null || (queryKey != null && queryKey.trim().length() == 0)) {
			return null;
		}
		// Missing identity values fall back to the same literals the short overloads pass, so the
		// query string always fills both uni and i_am.
		if (userUniqueFlag == null) {
			userUniqueFlag = "xxx"; // default
		}
		if (userAccount == null) {
			userAccount = "demo_user"; // default
		}
		String result = null;
		try {
			// Encoding makes spaces and reserved characters usable inside the q parameter, e.g. "a
			// b&c" becomes "a+b%26c". Every Java runtime must support UTF-8, so the catch only
			// satisfies the checked exception; if it ever ran, the key would stay unencoded.
			queryKey = URLEncoder.encode(queryKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Without a category the five-placeholder template is used; e.g. key "a b", page 1,
		// per_page 20 and no identity values give
		// "uni=xxx&i_am=demo_user&q=a+b&per_page=20&page=1".
		if (categoryId == null) {
			result = String.format(query_string_none_category, userUniqueFlag, userAccount, queryKey, per_page, page);
		} else {
			// The category id is inserted as given, without URL encoding, between q and per_page.
			result = String.format(query_string_with_category, userUniqueFlag, userAccount, queryKey, categoryId,
					per_page, page);
		}
		return result;
	}

	/**
	 * When the key is blank this calls queryListener.onFailure directly and returns null.
	 * Otherwise it returns the full URL, and the parsed page or the error reaches the listener
	 * through the request handler.
	 */
	public static String searchAlbums(String userAccount, String queryKey, String categoryId, int page, int per_page,
			String userUniqueFlag, boolean order, final IXmlySearchActionListener<XmlySearchAlbumItem> queryListener) {
		String search_url = null;
		String query_string = getQueryString(userAccount, queryKey, categoryId, page, per_page, userUniqueFlag);
		if (query_string == null) {
			if (queryListener != null) {
				queryListener.onFailure(new IllegalArgumentException("Query Key is null or empty"));
			}
		} else {
			String temp = null;
			// The sort flag is appended after the page parameters: true sends is_asc=true and
			// false sends is_asc=false.
			if ( order ) {
				temp  = "&is_asc=true";
			}else {
				temp = "&is_asc=false"; // default for false.
			}
			search_url = search_baseurl + get_search_albums + query_string + temp;
			WANetAsyncRequest.get(search_url, new WAAysncRequestHandler() {
				@Override
				public void onFailure(Throwable error) {
					// Transport failures are forwarded unchanged to the listener after the base
					// handler runs.
					super.onFailure(error);
					error.printStackTrace();
					if (queryListener != null) {
						queryListener.onFailure(error);
					}
				}

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					try {
						// A failure at this level (malformed JSON, a missing albums array or a
						// missing paging number) skips onSuccess and passes that exception to
						// onFailure.
						JSONObject jo = new JSONObject(response);
						JSONArray ja = jo.getJSONArray("albums");
						XmlySearchPageResults<XmlySearchAlbumItem> pageAlbums = new XmlySearchPageResults<XmlySearchAlbumItem>();
						// Items are converted one by one. An element that is not an object, or
						// that the converter rejects, is dropped, so resultList can hold fewer
						// entries than per_page while total_count still reports the server's
						// figure.
						for (int i = 0; i < ja.length(); i++) {
							try {
								JSONObject jt = ja.getJSONObject(i);
								XmlySearchAlbumItem item = XmlySearchPageAction.convert2XmlyAlbumInfo(jt);
								if (item != null) {
									pageAlbums.resultList.add(item);
								}
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
						}
						// The paging numbers are read after the loop, so a reply whose items all
						// parse but which lacks one of these keys still ends in onFailure.
						pageAlbums.page = jo.getInt("page");
						pageAlbums.per_page = jo.getInt("per_page");
						pageAlbums.total_count = jo.getInt("total_count");

						if (queryListener != null) {
							queryListener.onSuccess(pageAlbums);
						}

					} catch (Exception e) {
						e.printStackTrace();
						if (queryListener != null) {
							queryListener.onFailure(e);
						}
					}
				}
			});
		}

		// search_url is still null here when the key was rejected; that is how a caller can tell
		// that no request was sent.
		return search_url;
	}

	/**
	 * Required keys are read with getString, which throws when a key is absent, and the catch
	 * turns that into a null return; for example, an album object without uid yields null and the
	 * caller skips it. is_official, updated_at, last_uptrack_at and tags are read only when
	 * present and are otherwise left unset.
	 */
	static XmlySearchAlbumItem convert2XmlyAlbumInfo(JSONObject jt) {
		XmlySearchAlbumItem item = null;
		try {
			item = new XmlySearchAlbumItem();
			item.avatar_url = jt.getString("avatar_url");
			item.category_id = jt.getString("category_id");
			item.category_title = jt.getString("category_title");
			item.cover_url_large = jt.getString("cover_url_large");
			item.cover_url_middle = jt.getString("cover_url_middle");
			item.cover_url_small = jt.getString("cover_url_small");
			item.id = jt.getString("id");
			item.intro = jt.getString("intro");
			if (jt.has("is_official")) {
				item.is_official = jt.getBoolean("is_official");
			}
			item.nickname = jt.getString("nickname");
			item.plays_count = jt.getString("plays_count");
			item.title = jt.getString("title");
			item.tracks_count = jt.getString("tracks_count");
			item.uid = jt.getString("uid");
			// optional: updated_at, last_uptrack_at, tags.
			if (jt.has("updated_at")) {
				item.updated_at = jt.getString("updated_at");
			}
			if (jt.has("last_uptrack_at")) {
				item.last_uptrack_at = jt.getString("last_uptrack_at");
			}
			if (jt.has("tags")) {
				item.tags = jt.getString("tags");
			}
		} catch (Exception e) {
			item = null;
		}

		return item;
	}

	/**
	 * Unlike the album converter, this one treats avatar_url, the category fields and the album
	 * fields as optional, because searchTrackByAlbumId overwrites them from the enclosing album.
	 * The cover, play, count and timing fields remain required, and if any of them is missing the
	 * method prints the trace and returns null.
	 */
	static XmlySearchTrackItem convert2XmlyTrack(JSONObject jt) {
		XmlySearchTrackItem item = null;
		try {
			item = new XmlySearchTrackItem();
			if (jt.has("avatar_url")) {
				item.avatar_url = jt.getString("avatar_url");
			}

			if (jt.has("category_id")) {
				item.category_id = jt.getString("category_id");
			}
			if (jt.has("category_title")) {
				item.category_title = jt.getString("category_title");
			}
			item.cover_url_large = jt.getString("cover_url_large");
			item.cover_url_middle = jt.getString("cover_url_middle");
			item.cover_url_small = jt.getString("cover_url_small");
			item.id = jt.getString("id");
			item.nickname = jt.getString("nickname");
			item.plays_count = jt.getString("plays_count");
			item.title = jt.getString("title");
			item.uid = jt.getString("uid");
			if (jt.has("album_id")) {
				item.album_id = jt.getString("album_id");
			}
			if (jt.has("album_title")) {
				item.album_title = jt.getString("album_title");
			}

			item.created_at = jt.getString("created_at");
			item.duration = jt.getString("duration");
			item.favorites_count = jt.getString("favorites_count");
			item.play_size_32 = jt.getString("play_size_32");
			item.play_size_64 = jt.getString("play_size_64");
			item.play_url_32 = jt.getString("play_url_32");
			item.play_url_64 = jt.getString("play_url_64");
			item.comments_count = jt.getString("comments_count");
			item.favorites_count = jt.getString("favorites_count");
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}

		return item;
	}

	/**
	 * Every key read here is required. A single absent one makes the method return null without
	 * printing a trace, and the caller leaves that entry out of the page.
	 */
	static XmlySearchZhuboItem convert2XmlyZhubo(JSONObject jt) {
		XmlySearchZhuboItem item = null;
		try {
			item = new XmlySearchZhuboItem();
			item.uid = jt.getString("uid");
			item.nickname = jt.getString("nickname");
			item.avatar_url_small = jt.getString("avatar_url_small");
			item.avatar_url_middle = jt.getString("avatar_url_middle");
			item.avatar_url_large = jt.getString("avatar_url_large");
			item.person_describe = jt.getString("person_describe");
			item.nickname = jt.getString("nickname");
			item.albums_count = jt.getString("albums_count");
			item.ptitle = jt.getString("ptitle");
			item.tracks_count = jt.getString("tracks_count");
			item.zhubo_category_id = jt.getString("zhubo_category_id");
			item.zhubo_category_title = jt.getString("zhubo_category_title");
		} catch (Exception e) {
			item = null;
		}

		return item;
	}

	/**
	 * Search voice (tracks) by query key.
	 */
	public static String searchVoice(String userAccount, String queryKey, String categoryId, int page, int per_page,
			String userUniqueFlag, final IXmlySearchActionListener<XmlySearchTrackItem> queryListener) {
		// Follows the same flow as the album search, but against the tracks path and without a
		// sort flag, converting the reply's tracks array through convert2XmlyTrack.
		String search_url = null;
		String query_string = getQueryString(userAccount, queryKey, categoryId, page, per_page, userUniqueFlag);
		if (query_string == null) {
			if (queryListener != null) {
				queryListener.onFailure(new IllegalArgumentException("Query Key is null or empty"));
			}
		} else {
			search_url = search_baseurl + get_search_tracks + query_string;
			WANetAsyncRequest.get(search_url, new WAAysncRequestHandler() {
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					error.printStackTrace();
					if (queryListener != null) {
						queryListener.onFailure(error);
					}
				}

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					try {
						JSONObject jo = new JSONObject(response);
						// The array key has to match the endpoint; a reply without a tracks array
						// fails as a whole and reaches onFailure.
						JSONArray ja = jo.getJSONArray("tracks");
						XmlySearchPageResults<XmlySearchTrackItem> pageTracks = new XmlySearchPageResults<XmlySearchTrackItem>();
						for (int i = 0; i < ja.length(); i++) {
							try {
								JSONObject jt = ja.getJSONObject(i);
								XmlySearchTrackItem item = XmlySearchPageAction.convert2XmlyTrack(jt);
								if (item != null) {
									pageTracks.resultList.add(item);
								}
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
						}
						pageTracks.page = jo.getInt("page");
						pageTracks.per_page = jo.getInt("per_page");
						pageTracks.total_count = jo.getInt("total_count");

						if (queryListener != null) {
							queryListener.onSuccess(pageTracks);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (queryListener != null) {
							queryListener.onFailure(e);
						}
					}
				}
			});
		}

		return search_url;
	}

	/**
	 * 搜索主播
	 */
	public static String searchZhubos(String userAccount, String queryKey, int page, int per_page, String userUniqueFlag,
			final IXmlySearchActionListener<XmlySearchZhuboItem> queryListener) {
		String search_url = null;
		// Passing null as the category forces the template without category_id, so this search
		// cannot be narrowed by category.
		String query_string = getQueryString(userAccount, queryKey, null, page, per_page, userUniqueFlag);
		if (query_string == null) {
			if (queryListener != null) {
				queryListener.onFailure(new IllegalArgumentException("Query Key is null or empty"));
			}
		} else {
			search_url = search_baseurl + get_search_zhubos + query_string;
			WANetAsyncRequest.get(search_url, new WAAysncRequestHandler() {
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					error.printStackTrace();
					if (queryListener != null) {
						queryListener.onFailure(error);
					}
				}

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					try {
						JSONObject jo = new JSONObject(response);
						// Entries that convert2XmlyZhubo rejects are left out silently, while a
						// missing zhubos array or paging key fails the whole reply.
						JSONArray ja = jo.getJSONArray("zhubos");
						XmlySearchPageResults<XmlySearchZhuboItem> pageZhubos = new XmlySearchPageResults<XmlySearchZhuboItem>();
						for (int i = 0; i < ja.length(); i++) {
							try {
								JSONObject jt = ja.getJSONObject(i);
								XmlySearchZhuboItem item = XmlySearchPageAction.convert2XmlyZhubo(jt);
								if (item != null) {
									pageZhubos.resultList.add(item);
								}
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
						}
						pageZhubos.page = jo.getInt("page");
						pageZhubos.per_page = jo.getInt("per_page");
						pageZhubos.total_count = jo.getInt("total_count");

						if (queryListener != null) {
							queryListener.onSuccess(pageZhubos);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (queryListener != null) {
							queryListener.onFailure(e);
						}
					}
				}
			});
		}

		return search_url;
	}

	/**
	 * Search voice by albumId.
	 */
	public static String searchTrackByAlbumId(String albumId, int page, int per_page, String userAccount,
			String uniqueFlag, boolean order , final IXmlySearchActionListener<XmlySearchAlbumItemTracks> queryListener) {
		// The album id is formatted into the path as given, followed by the paging string from
		// getUniquePage. There is no blank check, so this method always sends a request and
		// returns a non-null URL.
		String albumTracksPath = String.format(get_search_albumidtracks, albumId);
		String query_string = getUniquePage(userAccount, uniqueFlag, page, per_page);
		
		String temp = null;
		// In this method order true sends is_asc=false and false sends is_asc=true.
		if ( order ) {
			temp  = "&is_asc=false"; 
		}else {
			temp = "&is_asc=true";
		}
		String search_url = search_baseurl + albumTracksPath + query_string + temp;
		WANetAsyncRequest.get(search_url, new WAAysncRequestHandler() {
			@Override
			public void onFailure(Throwable e) {
				super.onFailure(e);
				e.printStackTrace();
				if (queryListener != null) {
					queryListener.onFailure(e);
				}
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					JSONObject jo = new JSONObject(response);
					// The tracks are nested inside the album object rather than at the top level,
					// while the paging numbers are still read from the top level.
					JSONObject jt = jo.getJSONObject("album");
					XmlySearchAlbumItem albumItem = XmlySearchPageAction.convert2XmlyAlbumInfo(jt);
					List<XmlySearchTrackItem> Tracks = new ArrayList<XmlySearchTrackItem>();
					XmlySearchPageResults<XmlySearchAlbumItemTracks> pageResults = new XmlySearchPageResults<XmlySearchAlbumItemTracks>();
					JSONArray ja = jt.getJSONArray("tracks");
					for (int i = 0; i < ja.length(); i++) {
						try {
							JSONObject jtrack = ja.getJSONObject(i);
							XmlySearchTrackItem itemTrack = XmlySearchPageAction.convert2XmlyTrack(jtrack);
							// Each kept track is given the album's avatar, category and album id
							// and title, which the track converter treats as optional. The album's
							// values therefore replace whatever the track's own JSON held.
							if (itemTrack != null) { // add category for item
								itemTrack.avatar_url = albumItem.avatar_url;
								itemTrack.category_id = albumItem.category_id;
								itemTrack.category_title = albumItem.category_title;
								itemTrack.album_id = albumItem.id;
								itemTrack.album_title = albumItem.title;
								Tracks.add(itemTrack);
							}
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
					}

					// The page holds exactly one result: the album together with all its kept
					// tracks. resultList therefore has size 1 however many tracks came back, and
					// total_count is the server's figure.
					XmlySearchAlbumItemTracks albumTracks = new XmlySearchAlbumItemTracks();
					albumTracks.setAlbumItem(albumItem);
					albumTracks.setTrackItems(Tracks);
					pageResults.resultList.add(albumTracks);

					pageResults.page = jo.getInt("page");
					pageResults.per_page = jo.getInt("per_page");
					pageResults.total_count = jo.getInt("total_count");

					if (queryListener != null) {
						queryListener.onSuccess(pageResults);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (queryListener != null) {
						queryListener.onFailure(e);
					}
				}
			}
		});

		return search_url;
	}

	/**
	 * Search voice by zhuboUid.
	 */
	public static String searchTrackByZhuboUid(String zhubo_uid, int page, int per_page, String userAccount,
			String uniqueFlag,
			final IXmlySearchActionListener<XmlySearchZhuboItemTracks> queryListener) {
		// Has the same shape as the album lookup, but uses the zhubo path, sends no sort flag and
		// reads the tracks from the top-level tracks array.
		String zhuboTracksPath = String.format(get_search_zhubouidtracks, zhubo_uid);
		String query_string = getUniquePage(userAccount, uniqueFlag, page, per_page);
		String search_url = search_baseurl + zhuboTracksPath + query_string;
		WANetAsyncRequest.get(search_url, new WAAysncRequestHandler() {
			@Override
			public void onFailure(Throwable e) {
				super.onFailure(e);
				e.printStackTrace();
				if (queryListener != null) {
					queryListener.onFailure(e);
				}
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					JSONObject jo = new JSONObject(response);

					JSONArray ja = jo.getJSONArray("tracks");
					List<XmlySearchTrackItem> Tracks = new ArrayList<XmlySearchTrackItem>();
					XmlySearchPageResults<XmlySearchZhuboItemTracks> pageResults = new XmlySearchPageResults<XmlySearchZhuboItemTracks>();
					for (int i = 0; i < ja.length(); i++) {
						try {
							JSONObject jtrack = ja.getJSONObject(i);
							XmlySearchTrackItem itemTrack = XmlySearchPageAction.convert2XmlyTrack(jtrack);
							// Tracks are kept as parsed. Nothing is copied into them, unlike in
							// the album lookup, so their optional album and category fields hold
							// only what the JSON gave.
							if (itemTrack != null) {
								Tracks.add(itemTrack);
							}
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
					}

					XmlySearchZhuboItemTracks zhuboTracks = new XmlySearchZhuboItemTracks();
					// uid comes from the caller's argument, not from the response, and this single
					// wrapper holds every kept track.
					zhuboTracks.uid = zhubo_uid;
					zhuboTracks.setTrackItems(Tracks);
					pageResults.resultList.add(zhuboTracks);

					pageResults.page = jo.getInt("page");
					pageResults.per_page = jo.getInt("per_page");
					pageResults.total_count = jo.getInt("total_count");

					if (queryListener != null) {
						queryListener.onSuccess(pageResults);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (queryListener != null) {
						queryListener.onFailure(e);
					}
				}
			}
		});

		return search_url;
	}

	/**
	 * Search Albums of zhubo.
	 */
	public static String searchAlbumsByZhuboUid(String zhubo_uid, int page, int per_page, String userAccount,
			String uniqueFlag,
			final IXmlySearchActionListener<XmlySearchAlbumItem> queryListener) {
		// Lists the albums of one zhubo using the same paging string. The page is built as in the
		// keyword album search, including dropping rejected albums.
		String queryString = getUniquePage(userAccount, uniqueFlag, page, per_page);
		String getAlbumsOfZhuboUrl = String.format(get_search_zhubouidalbums, zhubo_uid);
		String search_url = search_baseurl + getAlbumsOfZhuboUrl + queryString;
		WANetAsyncRequest.get(search_url, new WAAysncRequestHandler() {
			@Override
			public void onFailure(Throwable e) {
				super.onFailure(e);
				if (queryListener != null) {
					queryListener.onFailure(e);
				}
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					JSONObject jo = new JSONObject(response);
					// A reply without an albums array, or without one of the paging keys, goes to
					// onFailure as a whole.
					JSONArray ja = jo.getJSONArray("albums");
					XmlySearchPageResults<XmlySearchAlbumItem> pageAlbums = new XmlySearchPageResults<XmlySearchAlbumItem>();
					for (int i = 0; i < ja.length(); i++) {
						try {
							JSONObject jt = ja.getJSONObject(i);
							XmlySearchAlbumItem item = XmlySearchPageAction.convert2XmlyAlbumInfo(jt);
							if (item != null) {
								pageAlbums.resultList.add(item);
							}
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
					}
					// add pageable information.
					pageAlbums.page = jo.getInt("page");
					pageAlbums.per_page = jo.getInt("per_page");
					pageAlbums.total_count = jo.getInt("total_count");

					if (queryListener != null) {
						queryListener.onSuccess(pageAlbums);
					}
				} catch (Exception e) {
					if (queryListener != null) {
						queryListener.onFailure(e);
					}
				}
			}
		});
		return search_url;
	}

	/**
	 * 搜索专辑
	 */
	public static String searchAlbums(String queryKey, int page, int per_page,boolean order,
			final IXmlySearchActionListener<XmlySearchAlbumItem> queryListener) {
		// Delegates with a null category, so the request uses the template without category_id,
		// together with the fixed account and unique-id literals.
		String categoryId = null;
		return searchAlbums("demo_user", queryKey, categoryId, page, per_page, "xxx",order, queryListener);
	}

	/**
	 * 搜索声音
	 */
	public static String searchVoice(String queryKey, int page, int per_page,
			final IXmlySearchActionListener<XmlySearchTrackItem> queryListener) {
		// The null category selects the five-placeholder query string, as in the album overload
		// above.
		String categoryId = null;
		return searchVoice("demo_user", queryKey, categoryId, page, per_page, "xxx", queryListener);
	}

	/**
	 * 搜索主播
	 */
	public static String searchZhubos(String queryKey, int page, int per_page,
			final IXmlySearchActionListener<XmlySearchZhuboItem> queryListener) {
		// The zhubo search takes no category parameter at all; only the account literals are
		// supplied here.
		return searchZhubos("demo_user", queryKey, page, per_page, "xxx", queryListener);
	}

	/**
	 * 根据专辑id搜索声音
	 */
	public static String searchTrackByAlbumId(String albumId, int page, int per_page, boolean order,
			final IXmlySearchActionListener<XmlySearchAlbumItemTracks> queryListener) {
		// order keeps the meaning it has in the full overload, so true sends is_asc=false.
		return searchTrackByAlbumId(albumId, page, per_page, "demo_user", "xxx",order, queryListener);
	}

	/**
	 * 根据主播Uid搜索声音
	 */
	public static String searchTrackByZhuboUid(String zhubo_uid, int page, int per_page,
			final IXmlySearchActionListener<XmlySearchZhuboItemTracks> queryListener) {
		// The fixed literals go straight into getUniquePage, which applies no defaults of its own.
		return searchTrackByZhuboUid(zhubo_uid, page, per_page, "demo_user", "xxx", queryListener);
	}

	/**
	 * 根据主播Uid搜索专辑
	 */
	public static String searchAlbumsByZhuboUid(String zhubo_uid, int page, int per_page,
			final IXmlySearchActionListener<XmlySearchAlbumItem> queryListener) {
		// Uses the same literals as the other overloads, so every short call sends the same
		// identity parameters.
		return searchAlbumsByZhuboUid(zhubo_uid, page, per_page, "demo_user", "xxx", queryListener);
	}

}

/*
 * Each URL method joins one base prefix with a fixed relative path. Identifier arguments are
 * escaped with Uri.encode, so a slash or space in an id stays inside its path segment; for
 * example, "a b/c" becomes "a%20b%2Fc". Uri.encode returns null for a null argument, and string
 * concatenation then writes the text "null" into the URL. Integer arguments such as limit, offset
 * and maxRows are appended as plain decimal numbers without checks. The key, device id, device
 * name and host getters return their constants unchanged for callers to send as request
 * parameters.
 */
package com.galsaza.action.iheartradio;

import android.net.Uri;

/**
 * Endpoints and client identity of the newer iHeartRadio API used by NIHeartRadioAction. Path
 * arguments are URL-encoded here; request parameters are added by the callers.
 */
public class NIHeartRadioConstants {
	/**
	 * Ends with a slash, so the relative paths below are appended without one; changing it moves
	 * every endpoint at once.
	 */
	private static final String baseUrl = "http://api2.iheart.com/api/n/";

	/**
	 * Returned as-is by getNiheartapikey; nothing in this class reads or checks its value.
	 */
	private static final String niheartApiKey = "YOUR_NIHEART_APIKEY";
	private static final String deviceId = "YOUR_NIHEART_DEVICEID";
	private static final String deviceName = "android";
	private static final String host = "webapp.US";

	public static final String getNiheartapikey() {
		return niheartApiKey;
	}

	public static final String getDeviceid() {
		return deviceId;
	}

	public static final String getDevicename() {
		return deviceName;
	}

	public static final String getHost() {
		return host;
	}

	public static final String getRadiologinurl() {
		return baseUrl + "login";
	}

	public static final String getRadioUserExitUrl() {
		return baseUrl + "logout";
	}

	public static final String getRadioRegisterClientUrl() {
		return baseUrl + "registerClient";
	}

	public static final String getSearchStationsUrl() {
		return baseUrl + "search/stations";
	}

	public static final String getSearchArtistsUrl() {
		return baseUrl + "search/artists";
	}

	public static final String getSearchSongsUrl() {
		return baseUrl + "search/songs";
	}

	public static final String getSearchAll() {
		return baseUrl + "search/all";
	}

	public static final String getSearchPodcastsUrl() {
		return baseUrl + "search/podcasts";
	}

	/**
	 * The profile id becomes one escaped path segment after forYou.
	 */
	public static final String getForYouGenreUrl(String profileId) {
		return baseUrl + "forYou/" + Uri.encode(profileId);
	}

	public static final String getMyStationGenreUrl(String profileId) {
		return baseUrl + "myStations/" + Uri.encode(profileId);
	}

	public static final String getPerfectForGenreUrl() {
		return baseUrl + "perfectFor";
	}

	public static final String getLiveRadioGenreUrl() {
		return baseUrl + "liveRadioGenres";
	}

	public static final String getRadiogenersurl() {
		return baseUrl + "genres";
	}

	public static final String getFavoriteRadioGenreDetailsUrl(String genreId) {
		return baseUrl + "favoriteGenreDetails/" + Uri.encode(genreId);
	}

	public static final String getLiveRadioGenreDetailUrl(String genreId) {
		return baseUrl + "liveRadioGenreDetails/" + Uri.encode(genreId);
	}

	public static final String getLiveStationWithStationId(String stationId) {
		return baseUrl + "liveStation/" + Uri.encode(stationId);
	}

	/**
	 * Only the id is escaped. Example: id "x" with limit 20 gives the path
	 * customRadioTop/x?limit=20.
	 */
	public static final String getCustomRadioTopGenreUrl(String id, int limit) {
		return baseUrl + "customRadioTop/" + Uri.encode(id) + "?limit=" + limit;
	}

	/**
	 * Each of the two ids is escaped separately, so the slash between them stays the only segment
	 * separator.
	 */
	public static final String getCustomRadioGenreDetailUrl(String profileId, String radioId) {
		return baseUrl + "customRadio/" + Uri.encode(profileId) + "/" + Uri.encode(radioId);
	}

	public static final String getCustomRadioGenreDetailWithArtistId(String artistId) {
		return baseUrl + "customRadioArtist/" + Uri.encode(artistId);
	}

	public static final String getFeatureStationGenreUrl() {
		return baseUrl + "featureStation";
	}

	public static final String getPodcastsGenresUrl() {
		return baseUrl + "podcastGenres";
	}

	/**
	 * The category id is escaped as a path segment, and shows and sortKey are escaped as query
	 * values, so an ampersand in either cannot start a new parameter.
	 */
	public static final String getPodcastsRadioGenreDetailUrl(String categoryId, String shows, String sortKey) {
		return baseUrl + "podcastGenreDetails/" + Uri.encode(categoryId) + "?shows=" + Uri.encode(shows)
				+ "&sortKey=" + Uri.encode(sortKey);
	}

	/**
	 * offset and maxRows are written as decimal text; a negative value keeps its minus sign,
	 * because nothing here clamps it.
	 */
	public static final String getPodcastgetShowDetailUrl(String showId, int offset, int maxRows) {
		return baseUrl + "podcastShow/" + Uri.encode(showId) + "?offset=" + offset + "&maxRows=" + maxRows;
	}
}

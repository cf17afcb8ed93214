/*
 * Lazily creates one process-wide instance and hands out its two genre lists by reference, so
 * every caller fills and reads the same list objects. Only getInstance is synchronized; the lists
 * themselves are not.
 */
package com.galsaza.action.iheartradio;

import com.galsaza.model.iheartradio.NBaseGenreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Genre lists shared by the new iHeartRadio pages. Both lists start empty.
 */
public class NIHeartRadioGenreOptions {
	private static NIHeartRadioGenreOptions instance = null;

	/**
	 * Always non-null, because it is created with the instance and no setter replaces it.
	 */
	private List<NBaseGenreItem> liveRadioOptions = new ArrayList<NBaseGenreItem>();
	private List<NBaseGenreItem> podcastsOptions = new ArrayList<NBaseGenreItem>();

	public static synchronized NIHeartRadioGenreOptions getInstance() {
		if (instance == null)
			instance = new NIHeartRadioGenreOptions();
		return instance;
	}

	public List<NBaseGenreItem> getLiveRadioOptions() {
		return liveRadioOptions;
	}

	public List<NBaseGenreItem> getPodcastsOptions() {
		return podcastsOptions;
	}
}

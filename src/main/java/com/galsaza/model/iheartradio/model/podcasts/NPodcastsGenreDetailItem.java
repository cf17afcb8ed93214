/*
 * Extends a live-radio detail item with a podcast show's metadata: title, subtitle, URL, slug,
 * contact fields, rank, weight and score text, broadcaster, social info and episode counts, all
 * strings that start empty. It also owns two lists that start empty rather than null: mClipsList
 * of episode clip records and categories of plain strings. title and subtitle are separate from
 * the inherited name and description.
 */
package com.galsaza.model.iheartradio.model.podcasts;

import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

import java.util.ArrayList;
import java.util.List;

public class NPodcastsGenreDetailItem extends NLiveRadioGenreDetailItem
{
    public String title;

    public String subtitle;

    public String url;

    public String slug;

    public String email;

    public String phone;

    public String globalRank;

    public String associationWeight;

    public String broadcaster;

    public String score;

    public String socialMediaInfo;

    public String allepisodes;

    public String fullepisodes;

    public List<NPodcastsGenreDetailEpisodeClipsItem> mClipsList;

    public List<String> categories;

    public NPodcastsGenreDetailItem() {
        title = "";
        subtitle = "";
        url = "";
        slug = "";
        email = "";
        phone = "";
        globalRank = "";
        associationWeight = "";
        broadcaster = "";
        score = "";
        socialMediaInfo = "";
        allepisodes = "";
        fullepisodes = "";

        mClipsList = new ArrayList<NPodcastsGenreDetailEpisodeClipsItem>();

        categories = new ArrayList<String>();
    }

}

/*
 * Genre entry that adds nothing beyond the NBaseGenreItem defaults.
 */
package com.galsaza.model.iheartradio.model.liveradio;

import com.galsaza.model.iheartradio.NBaseGenreItem;

public class NLiveRadioGenreItem extends NBaseGenreItem
{
    public NLiveRadioGenreItem() {
        super();
    }
}

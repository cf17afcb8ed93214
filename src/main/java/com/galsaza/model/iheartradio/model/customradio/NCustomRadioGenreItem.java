/*
 * Genre entry with no fields beyond NBaseGenreItem; its constructor only runs the base defaults.
 */
package com.galsaza.model.iheartradio.model.customradio;

import com.galsaza.model.iheartradio.NBaseGenreItem;

public class NCustomRadioGenreItem extends NBaseGenreItem
{
    public NCustomRadioGenreItem() {
        super();
    }
}

/*
 * Extends CountryItem with a static copy that moves id, name, abbreviation and station count from
 * any CountryItem into a new StateItem.
 */
package com.galsaza.model.iheartradio;

public class StateItem extends CountryItem
{
    public static StateItem deepCopy(CountryItem countryItem) {
        StateItem stateItem = new StateItem();

        stateItem.id = countryItem.id;
        stateItem.name = countryItem.name;
        stateItem.abbreviation = countryItem.abbreviation;
        stateItem.stationCount = countryItem.stationCount;

        return stateItem;
    }
}

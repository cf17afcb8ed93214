/*
 * Extends CountryItem with a StateItem and adds a static copy from a plain CountryItem.
 */
package com.galsaza.model.iheartradio;

public class CityItem extends CountryItem
{
    public StateItem stateItem;

    public CityItem() {
        stateItem = new StateItem();
    }

    public static CityItem deepCopy(CountryItem countryItem) {
        // The constructor gives the copy a fresh default StateItem, and deepCopy never fills it.
        CityItem cityItem = new CityItem();

        cityItem.id = countryItem.id;
        cityItem.name = countryItem.name;
        cityItem.abbreviation = countryItem.abbreviation;
        cityItem.stationCount = countryItem.stationCount;

        return cityItem;
    }
}

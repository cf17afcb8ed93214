/*
 * Builds a CityDetailItem from a GenerDetailItem, copying its four string fields and its stream
 * map.
 */
package com.galsaza.model.iheartradio;

public class CityDetailItem extends GenerDetailItem
{
    public static CityDetailItem deepCopy(GenerDetailItem generDetailItem) {
        CityDetailItem  streamItem = new CityDetailItem();

        streamItem.id = generDetailItem.id;
        streamItem.name = generDetailItem.name;
        streamItem.description = generDetailItem.description;
        streamItem.logo = generDetailItem.logo;

        // The map is shared, not copied: changes made through either object show in both.
        streamItem.streams = generDetailItem.streams;

        return streamItem;
    }
}

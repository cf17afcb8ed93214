/*
 * Holds a place's name, id, abbreviation and station count as strings; id and count default to
 * "0", the others to empty.
 */
package com.galsaza.model.iheartradio;

public class CountryItem
{
    public String name;

    public String id;

    public String abbreviation;

    public String stationCount;

    public CountryItem() {
        name = "";
        id = "0";
        abbreviation = "";

        stationCount = "0";
    }
}

/*
 * Holds the iHeartRadio API endpoint URLs behind static getters. The genre-detail, country-city
 * and city-detail getters each substitute one caller value into a %s with String.format. The value
 * is inserted as given, with no URL encoding, so names with spaces or "&" must be encoded
 * beforehand.
 */
package com.galsaza.action.iheartradio;

public class IHeartRadioConstants {
    private static final String radioGenersUrl = "http://api2.iheart.com/api/v2/content/liveStationGenres";
    private static final String radioCountriesUrl = "http://api2.iheart.com/api/v2/content/countries";
    private static final String radioGenerDetailsUrl = "http://api2.iheart.com/api/v2/content/liveStations?q=%s";
    private static final String radioCountryCityUrl = "http://api2.iheart.com/api/v2/content/cities?countryCode=%s";
    private static final String radioCityDetialsUrl = "http://api2.iheart.com/api/v2/content/liveStations?city=%s";


    public static final String getRadiogenersurl() {
        return radioGenersUrl;
    }

    public static final String getRadiocountriesurl() {
        return radioCountriesUrl;
    }

    /**
     * For example, "Rock" gives ...liveStations?q=Rock.
     */
    public static final String getRadiogenerdetailsurl(String generName) {
        return String.format(radioGenerDetailsUrl, generName);
    }

    public static final String getRadiocountrycityurl(String countryCode) {
        return String.format(radioCountryCityUrl, countryCode);
    }

    public static final String getRadiocitydetialsurl(String cityName) {
        return String.format(radioCityDetialsUrl, cityName);
    }
}

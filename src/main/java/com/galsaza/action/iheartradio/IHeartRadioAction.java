/*
 * Fetches iHeartRadio catalog data asynchronously: genres, countries, stations by genre, cities by
 * country and stations by city. Each public fetch builds its URL from IHeartRadioConstants and
 * issues a GET on a fresh client from getRequester. It reads the "hits" array of the response body
 * and converts each entry with convert2Country or convert2GenerDetail. The list then goes to the
 * listener's typed success method, and transport errors go to onFailure. Cities are delivered
 * unsorted, and the other lists are sorted by name. getStateNames and getCityGroupByState then
 * organise a city list by state for display.
 */
package com.galsaza.action.iheartradio;

import com.loopj.android.http.AsyncHttpClient;
import com.galsaza.model.iheartradio.CityDetailItem;
import com.galsaza.model.iheartradio.CityItem;
import com.galsaza.model.iheartradio.CountryItem;
import com.galsaza.model.iheartradio.GenerDetailItem;
import com.galsaza.model.iheartradio.GenerItem;
import com.galsaza.model.iheartradio.StateItem;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.utils.HttpHeaderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IHeartRadioAction {
    /**
     * A new client is built on every call, so requests share no connection state; the connect
     * timeout is 15000 ms, and setMaxRetriesAndTimeout allows one retry with a 15000 ms timeout
     * value.
     */
    public static final AsyncHttpClient getRequester() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("http.protocol.allow-circular-redirects", "false");
        asyncHttpClient.addHeader("Accept-Language", HttpHeaderUtil.makeAcceptLanguage());
        asyncHttpClient.setConnectTimeout(15*1000);
        asyncHttpClient.setMaxRetriesAndTimeout(1, 15*1000);
        return asyncHttpClient;
    }

    static final int timeoutSeconds = 10;

    /**
     * Private base for the listener types; only onFailure from it is called by this class.
     */
    private interface IHeartRadioNetResponse {
        void onSuccess(Object t);

        void onFailure(Throwable error);
    }

    /**
     * Each listener adds a typed success method next to the inherited onSuccess(Object), so
     * implementers must supply both. Overload resolution picks the typed List version at the call
     * sites here; for countries that method is onSucess.
     */
    public static interface IHRGenreResponseListener extends IHeartRadioNetResponse {
        public void onSuccess(List<GenerItem> generItems);
    }

    public static interface IHRCountryResponseListener extends IHeartRadioNetResponse {
        public void onSucess(List<CountryItem> countryItems);
    }

    public static interface IHRGenerDetailResponseListener extends IHeartRadioNetResponse {
        public void onSuccess(List<GenerDetailItem> generDetailItems);
    }

    public static interface IHRCountryCityResponseListener extends IHeartRadioNetResponse {
        public void onSuccess(List<CityItem> cityItems);
    }

    public static interface IHRCityDetailResponseListener extends IHeartRadioNetResponse {
        public void onSuccess(List<CityDetailItem> cityDetailItems);
    }

    /**
     * A null listener is accepted: the request still runs and its result is dropped.
     */
    public static void getGeners(final IHRGenreResponseListener response) {
        String url = IHeartRadioConstants.getRadiogenersurl();
        getRequester().get(url, new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                List<GenerItem> generItems = new ArrayList<>();
                // getString throws if any hit lacks a field, which ends the loop; items added
                // before that point are still sorted and delivered, so the list can be partial.
                try {
                    JSONObject jo = new JSONObject(body);
                    JSONArray ja = jo.getJSONArray("hits");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jt = ja.getJSONObject(i);
                        GenerItem item = new GenerItem();
                        item.id = jt.getString("id");
                        // Names are trimmed so stray spaces don't change the sort order.
                        item.name = jt.getString("name").trim();
                        item.count = jt.getString("count");
                        item.rank = jt.getString("rank");
                        generItems.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // String.compareTo is case-sensitive and orders by character code, so "Alt" and
                // "Zed" both sort before "alt".
                Collections.sort(generItems, new Comparator<GenerItem>() {
                    @Override
                    public int compare(GenerItem a, GenerItem b) {
                        return a.name.compareTo(b.name);
                    }
                });

                if (null != response) {
                    response.onSuccess(generItems);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (null != response) {
                    response.onFailure(error);
                }
            }
        });
    }

    /**
     * Returns null when any of the four fields is missing, and callers skip null results;
     * getCities also applies it to each city's nested "state" object.
     */
    private static final CountryItem convert2Country(JSONObject jo_country) {
        CountryItem item = new CountryItem();
        try {
            item.id = jo_country.getString("id");
            item.name = jo_country.getString("name").trim();
            item.abbreviation = jo_country.getString("abbreviation");
            item.stationCount = jo_country.getString("stationCount");
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * The four top-level fields are required, and a missing one makes the item null. Streams are
     * optional: the inner catch absorbs a missing "streams" object, which leaves item.streams
     * unassigned while the item is still returned. Only the five listed stream keys are copied.
     */
    private static final GenerDetailItem convert2GenerDetail(JSONObject jo_gener_detail) {
        GenerDetailItem item = new GenerDetailItem();
        try {
            item.id = jo_gener_detail.getString("id");
            item.name = jo_gener_detail.getString("name").trim();
            item.description = jo_gener_detail.getString("description");
            item.logo = jo_gener_detail.getString("logo");
            try {
                Map<String, String> streams = new HashMap<>();
                JSONObject jo_stream = jo_gener_detail.getJSONObject("streams");
                if (jo_stream.has("shoutcast_stream"))
                    streams.put("shoutcast_stream", jo_stream.getString("shoutcast_stream"));
                if (jo_stream.has("secure_rtmp_stream"))
                    streams.put("secure_rtmp_stream", jo_stream.getString("secure_rtmp_stream"));
                if (jo_stream.has("hls_stream"))
                    streams.put("hls_stream", jo_stream.getString("hls_stream"));
                if (jo_stream.has("pls_stream"))
                    streams.put("pls_stream", jo_stream.getString("pls_stream"));
                if (jo_stream.has("rtmp_stream"))
                    streams.put("rtmp_stream", jo_stream.getString("rtmp_stream"));
                item.streams = streams;
            } catch (Exception e1) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    public static void getCountries(final IHRCountryResponseListener response) {
        String url = IHeartRadioConstants.getRadiocountriesurl();
        getRequester().get(url, new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                List<CountryItem> countryItems = new ArrayList<>();
                try {
                    JSONObject jo = new JSONObject(body);
                    JSONArray ja = jo.getJSONArray("hits");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jt = ja.getJSONObject(i);
                        CountryItem item = convert2Country(jt);
                        // Drops entries whose name is "unknown" in any letter case, for example
                        // "Unknown".
                        if (null != item && !item.name.toLowerCase().equals("unknown"))
                            countryItems.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Collections.sort(countryItems, new Comparator<CountryItem>() {
                    @Override
                    public int compare(CountryItem a, CountryItem b) {
                        return a.name.compareTo(b.name);
                    }
                });

                if (null != response) {
                    response.onSucess(countryItems);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (null != response) {
                    response.onFailure(error);
                }
            }
        });
    }

    /**
     * generName goes into the query string unchanged, so the caller must pass it already
     * URL-encoded if it has spaces or symbols.
     */
    public static void getGenerDetails(String generName, final IHRGenerDetailResponseListener response) {
        String url = IHeartRadioConstants.getRadiogenerdetailsurl(generName);
        getRequester().get(url, new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                List<GenerDetailItem> generDetailItems = new ArrayList<>();
                try {
                    JSONObject jo = new JSONObject(body);
                    JSONArray ja = jo.getJSONArray("hits");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jt = ja.getJSONObject(i);
                        GenerDetailItem item = convert2GenerDetail(jt);
                        if (null != item)
                            generDetailItems.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Collections.sort(generDetailItems, new Comparator<GenerDetailItem>() {
                    @Override
                    public int compare(GenerDetailItem a, GenerDetailItem b) {
                        return a.name.compareTo(b.name);
                    }
                });

                if (null != response) {
                    response.onSuccess(generDetailItems);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (null != response) {
                    response.onFailure(error);
                }
            }

        });
    }

    public static void getCities(String countryCode, final IHRCountryCityResponseListener response) {
        String url = IHeartRadioConstants.getRadiocountrycityurl(countryCode);
        getRequester().get(url, new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                List<CityItem> cityItems = new ArrayList<>();
                try {
                    JSONObject jo = new JSONObject(body);
                    JSONArray ja = jo.getJSONArray("hits");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jt = ja.getJSONObject(i);
                        // A city is parsed with the same four country fields and is kept only if
                        // its "state" object converts too. getJSONObject throws on a city with no
                        // "state" key, and that ends the loop for the remaining hits.
                        CountryItem ci = convert2Country(jt);
                        CityItem cityItem = null;
                        if (null != ci) {
                            JSONObject jta = jt.getJSONObject("state");
                            StateItem stateItem = StateItem.deepCopy(convert2Country(jta));
                            if (null != stateItem) {
                                cityItem = CityItem.deepCopy(ci);
                                // Every city added to the list therefore carries a non-null
                                // stateItem, which getStateNames and getCityGroupByState depend
                                // on.
                                cityItem.stateItem = stateItem;
                            }
                        }
                        if (null != cityItem)
                            cityItems.add(cityItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Cities keep the server's order here; getCityGroupByState sorts them within each
                // state.
                if (null != response) {
                    response.onSuccess(cityItems);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (null != response) {
                    response.onFailure(error);
                }
            }
        });
    }

    public static void getCityDetails(String cityName, final IHRCityDetailResponseListener response) {
        String url = IHeartRadioConstants.getRadiocitydetialsurl(cityName);
        getRequester().get(url, new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                List<CityDetailItem> cityDetailItems = new ArrayList<>();
                try {
                    JSONObject jo = new JSONObject(body);
                    JSONArray ja = jo.getJSONArray("hits");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jt = ja.getJSONObject(i);
                        // Station entries are parsed like genre-detail entries and copied into
                        // CityDetailItem; the null check drops entries whose copy is null.
                        CityDetailItem item = CityDetailItem.deepCopy(convert2GenerDetail(jt));
                        if (null != item)
                            cityDetailItems.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Collections.sort(cityDetailItems, new Comparator<CityDetailItem>() {
                    @Override
                    public int compare(CityDetailItem a, CityDetailItem b) {
                        return a.name.compareTo(b.name);
                    }
                });

                if (null != response) {
                    response.onSuccess(cityDetailItems);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (null != response) {
                    response.onFailure(error);
                }
            }
        });
    }

    /**
     * The TreeSet removes duplicate state names and keeps them in case-sensitive natural order.
     * Every city must have a non-null stateItem and name, or this throws NullPointerException.
     */
    public static Set<String> getStateNames(List<CityItem> cityItems) {
        Set<String> stateNames = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareTo(b);
            }
        });
        for (CityItem city : cityItems) {
            stateNames.add(city.stateItem.name);
        }
        return stateNames;
    }

    /**
     * For each distinct state it scans the whole city list, collects matches and sorts them by
     * city name, and the TreeMap keeps the states in order. Example: Austin(TX), Albany(NY),
     * Dallas(TX) gives {NY:[Albany], TX:[Austin, Dallas]}.
     */
    public static Map<String, List<CityItem>> getCityGroupByState(List<CityItem> cities) {
        Map<String, List<CityItem>> cityGroups = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareTo(b);
            }
        });
        Set<String> stateNames = IHeartRadioAction.getStateNames(cities);
        for (String name : stateNames) {
            List<CityItem> cityItems = new ArrayList<>();
            for (CityItem city : cities) {
                if (city.stateItem.name.equals(name)) {
                    cityItems.add(city);
                }
            }
            Collections.sort(cityItems, new Comparator<CityItem>() {
                @Override
                public int compare(CityItem a, CityItem b) {
                    return a.name.compareTo(b.name);
                }
            });

            cityGroups.put(name, cityItems);
        }
        return cityGroups;
    }
}

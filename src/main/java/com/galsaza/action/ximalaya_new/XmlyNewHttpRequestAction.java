/*
 * Builds signed requests to a remote audio catalogue API, sends them through WANetAsyncRequest,
 * and turns the JSON replies into lists of model items passed to caller callbacks. getAccessToken
 * posts client credentials and stores the returned token on the XmlynewUtils singleton. Every
 * other request method reads that token, along with the device id, OS type and pack id, when it
 * fills its URL template. Each of those methods passes its own query values to generateSigature,
 * either in a sorted TreeMap or as null when it has none. It then parses the reply as a bare array
 * or as a paged object whose item array goes to a shared parse helper. Two static helpers at the
 * end turn millisecond timestamps and second counts into text.
 */
package com.galsaza.action.ximalaya_new;

import com.loopj.android.http.RequestParams;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;
import com.galsaza.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and keeps no state of its own; the token and device id live on
 * XmlynewUtils. Each public request method reports its outcome only through the callback passed
 * in. The private parse helpers are plain conversions from JSON to lists of XmlyNewBaseItem
 * subclasses, and several request methods share one helper.
 */
public class XmlyNewHttpRequestAction {
    /**
     * getAccessToken sends to this endpoint with a POST. It has no format placeholders, so the
     * extra arguments given to String.format there leave the string unchanged.
     */
    public static final String URL_AccessToken = "http://api.ximalaya.com/oauth2/access_token";
    /**
     * Placeholders are filled by position, so each caller must pass arguments in exactly this
     * order. device_id comes before client_os_type here and in the three search templates, but
     * after it in the other templates that carry both. A %d given a non-integer argument makes
     * String.format throw IllegalFormatConversionException.
     */
    public static final String URL_CategoriedList = "http://api.ximalaya.com/categories/list?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&sig=%s";
    /**
     * Carries only the common parameters, so getZhuboAnnouncersCategories computes its signature
     * from a null map.
     */
    public static final String URL_ZhuboCategoried = "http://api.ximalaya.com/announcers/categories?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&sig=%s";
    /**
     * Like the two category templates, it has no endpoint-specific parameters, and its caller
     * signs with a null map.
     */
    public static final String URL_LiveProvinces = "http://api.ximalaya.com/live/provinces?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&sig=%s";
    /**
     * category_id and type are the two values that getFenleiTagsList also puts into the signature
     * map.
     */
    public static final String URL_TagsList = "http://api.ximalaya.com/tags/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&category_id=%d&type=%d&sig=%s";
    /**
     * tag_name is inserted URL-encoded, while the signature map receives the raw tag text.
     */
    public static final String URL_AlbumList = "http://api.ximalaya.com/albums/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&category_id=%d&tag_name=%s&calc_dimension=%d&page=%d&count=%d&sig=%s";
    /**
     * Placeholder order is album_id, page, count, sort. getSearchBrowseDetailUrl fills sort from
     * its asc argument without encoding it.
     */
    public static final String URL_AlbumListBrowseDetails = "http://api.ximalaya.com/albums/browse?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&album_id=%d&page=%d&count=%d&sort=%s&sig=%s";
    /**
     * Paged live radio list filtered by radio_type and province_code, all four values being
     * integers.
     */
    public static final String URL_ZhiboLiveRadios = "http://api.ximalaya.com/live/radios?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&radio_type=%d&province_code=%d&page=%d&count=%d&sig=%s";
    /**
     * The placeholder order is vcategory_id, page, calc_dimension, count, which differs from the
     * parameter order of getZhuboDetail and getZhuboDetailParams.
     */
    public static final String URL_ZhuboCategoriedList = "http://api.ximalaya.com/announcers/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&vcategory_id=%d&page=%d&calc_dimension=%d&count=%d&sig=%s";
    /**
     * Albums for one announcer id, aid, paged by page and count.
     */
    public static final String URL_ZhuboAlbumsByAnnouncer = "http://api.ximalaya.com/albums/by_announcer?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&aid=%d&page=%d&count=%d&sig=%s";
    /**
     * q is URL-encoded before insertion; category_id, page and count are integers.
     */
    public static final String URL_SearchAlbums = "http://api.ximalaya.com/search/albums?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&category_id=%d&page=%d&count=%d&sig=%s";
    /**
     * Same shape as the album search but without category_id.
     */
    public static final String URL_SearchRadios = "http://api.ximalaya.com/search/radios?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&page=%d&count=%d&sig=%s";
    /**
     * Same placeholder layout as URL_SearchAlbums, with device_id ahead of client_os_type.
     */
    public static final String URL_SearchTracks = "http://api.ximalaya.com/search/tracks?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&category_id=%d&page=%d&count=%d&sig=%s";


    /**
     * Requests a token with the client-credentials grant. When the reply carries a non-empty
     * access_token, it stores that token on the XmlynewUtils singleton and then calls
     * callback.onSuccess(null). Every other request method reads that stored field when building
     * its URL, so a URL built before this completes carries whatever token was stored earlier. A
     * missing or unreadable token is reported as a failure and nothing is stored.
     */
    public static void getAccessToken(final IXmlyNewCallback callback) {
        String url = String.format(URL_AccessToken, "YOUR_XIMALAYA_APP_KEY", "YOUR_XIMALAYA_APP_SECRET");
        // The credentials travel as POST form fields, not in the URL.
        RequestParams params = new RequestParams();
        params.add("client_id", "YOUR_XIMALAYA_APP_KEY");
        params.add("client_secret", "YOUR_XIMALAYA_APP_SECRET");
        params.add("grant_type", "client_credentials");

        // The anonymous handler forwards both outcomes to the callback. Each override calls its
        // super method first, so the base handler's own processing runs before the callback sees
        // anything.
        WANetAsyncRequest.post(url, params, new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                // Parsing and storing happen only inside this null check. Calling with a null
                // callback sends the request but never updates the stored token.
                if (callback != null) {
                    String access_token = parseAccessToken(arg0);
                    // parseAccessToken returns an empty string both for malformed JSON and for a
                    // reply without the key, so both cases end here as a failure.
                    if (StringUtils.isEmpty(access_token)) {
                        callback.onFailure(new Throwable("requese faild"));
                    } else {
                        // A plain field write on the singleton; the URL builders in this class
                        // read this field directly on each call.
                        XmlynewUtils.getInstance().access_token = access_token;
                        // Success carries no payload; the token is read back from XmlynewUtils by
                        // later requests.
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Pulls the access_token string out of a JSON object reply. It starts from an empty string and
     * returns that unchanged when the text is not a JSON object or lacks the key. The
     * JSONException is printed, not thrown, so callers test for emptiness instead of catching.
     * Example: {"access_token":"abc"} yields abc, while {} or [] yields the empty string.
     */
    private static String  parseAccessToken(String jsonStr)
    {
        String access_token ="";
        try {
            JSONObject jsb = new JSONObject(jsonStr);
            if (jsb.has("access_token"))
            {
                access_token = jsb.getString("access_token");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return access_token;
    }

    /**
     * Fetches the top-level category list, whose reply is a bare JSON array, and hands the parsed
     * XmlyNewCategoriesListItem objects to the callback. The signature is computed with a null map
     * because this endpoint takes only the common parameters.
     */
    public static void getCategoriesList(final IXmlyNewCallback callback)
    {
        // Argument order follows URL_CategoriedList, where device_id precedes client_os_type.
        String url = String.format(URL_CategoriedList, "YOUR_XIMALAYA_APP_KEY",
                XmlynewUtils.getInstance().device_id, XmlynewUtils.client_os_type, XmlynewUtils.pack_id,
                XmlynewUtils.getInstance().access_token,XmlynewUtils.getInstance().generateSigature(null));
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                // With a null callback the reply body is not parsed at all.
                if (callback != null) {
                    try {
                        // A reply that is not a JSON array, such as an error object, throws here.
                        // It is routed to this handler's own onFailure, so the callback sees a
                        // generic failure rather than the raw body.
                        JSONArray jsonArray = new JSONArray(arg0);
                        List<XmlyNewBaseItem> list = parseCategoriesList(jsonArray);
                        callback.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Calling the handler's onFailure keeps the super call and the null check
                        // on one path for both network and parse failures.
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Converts each element of the category array into an XmlyNewCategoriesListItem, copying only
     * keys that are present, so absent keys leave the item's defaults. Returns an empty list,
     * never null, for null or empty input. An element that is not an object, or a present key
     * whose value cannot be read as the requested type, throws inside the per-element try. That
     * element is dropped and the rest are still parsed.
     */
    private static List<XmlyNewBaseItem> parseCategoriesList(JSONArray jsonArray)
    {
        List<XmlyNewBaseItem> result=new ArrayList<XmlyNewBaseItem>();
        if (jsonArray != null && jsonArray.length() != 0) {
            JSONObject tmpjsb;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // The item is typed as the base class for the result list and cast back for each
                // field assignment.
                XmlyNewBaseItem item = new XmlyNewCategoriesListItem();
                try {
                    tmpjsb = jsonArray.getJSONObject(i);
                    if (tmpjsb.has("id")) {
                        ((XmlyNewCategoriesListItem) item).id = tmpjsb.getInt("id");
                    }
                    if (tmpjsb.has("kind")) {
                        ((XmlyNewCategoriesListItem) item).kind = tmpjsb.getString("kind");
                    }
                    if (tmpjsb.has("category_name")) {
                        ((XmlyNewCategoriesListItem) item).category_name = tmpjsb.getString("category_name");
                    }
                    if (tmpjsb.has("cover_url_small")) {
                        ((XmlyNewCategoriesListItem) item).cover_url_small = tmpjsb.getString("cover_url_small");
                    }
                    if (tmpjsb.has("cover_url_middle")) {
                        ((XmlyNewCategoriesListItem) item).cover_url_middle = tmpjsb.getString("cover_url_middle");
                    }
                    if (tmpjsb.has("cover_url_large")) {
                        ((XmlyNewCategoriesListItem) item).cover_url_large = tmpjsb.getString("cover_url_large");
                    }
                    if (tmpjsb.has("order_num")) {
                        ((XmlyNewCategoriesListItem) item).order_num = tmpjsb.getInt("order_num");
                    }
                    // Reached only if every read above succeeded. A failed element is skipped
                    // entirely, so list positions need not match array positions.
                    result.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return result;
    }

    /**
     * Fetches the provinces list for live radio. The reply is a bare JSON array with no
     * endpoint-specific parameters, and it is returned as XmlyNewZhiboItemInfo items through the
     * callback.
     */
    public static void getZhiboLiveProvinces(final IXmlyNewCallback callback)
    {
        // Argument order follows URL_LiveProvinces, with client_os_type before device_id.
        String url = String.format(URL_LiveProvinces, "YOUR_XIMALAYA_APP_KEY", XmlynewUtils.client_os_type,
                XmlynewUtils.getInstance().device_id, XmlynewUtils.pack_id, XmlynewUtils.getInstance().access_token,
                XmlynewUtils.getInstance().generateSigature(null));
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                // A non-array reply becomes a generic failure through this handler's onFailure, as
                // in getCategoriesList.
                if (callback != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(arg0);
                        List<XmlyNewBaseItem> list = parseZhiboMainItem(jsonArray);
                        callback.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Maps each province element to an XmlyNewZhiboItemInfo. updated_at and created_at are kept as
     * strings here, while the album, track and station parsers read the same keys as longs. Null
     * or empty input gives an empty list, and an element whose reads fail is left out.
     */
    private static List<XmlyNewBaseItem> parseZhiboMainItem(JSONArray jsonArray)
    {
        List<XmlyNewBaseItem> result=new ArrayList<XmlyNewBaseItem>();
        if (jsonArray != null && jsonArray.length() != 0) {
            JSONObject tmpjsb;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                XmlyNewBaseItem item = new XmlyNewZhiboItemInfo();
                try {
                    tmpjsb = jsonArray.getJSONObject(i);
                    if (tmpjsb.has("id")) {
                        ((XmlyNewZhiboItemInfo) item).id = tmpjsb.getInt("id");
                    }
                    if (tmpjsb.has("kind")) {
                        ((XmlyNewZhiboItemInfo) item).kind = tmpjsb.getString("kind");
                    }
                    if (tmpjsb.has("province_code")) {
                        ((XmlyNewZhiboItemInfo) item).province_code = tmpjsb.getInt("province_code");
                    }
                    if (tmpjsb.has("province_name")) {
                        ((XmlyNewZhiboItemInfo) item).province_name = tmpjsb.getString("province_name");
                    }
                    if (tmpjsb.has("updated_at")) {
                        ((XmlyNewZhiboItemInfo) item).updated_at = tmpjsb.getString("updated_at");
                    }
                    if (tmpjsb.has("created_at")) {
                        ((XmlyNewZhiboItemInfo) item).created_at = tmpjsb.getString("created_at");
                    }
                    result.add(item);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return result;
    }

    /**
     * Fetches the announcer category list, signs it with a null map, and parses the bare array
     * reply with parseZhuboMainItem.
     */
    public static void getZhuboAnnouncersCategories(final IXmlyNewCallback callback)
    {
        String url = String.format(URL_ZhuboCategoried, "YOUR_XIMALAYA_APP_KEY", XmlynewUtils.client_os_type,
                XmlynewUtils.getInstance().device_id, XmlynewUtils.pack_id, XmlynewUtils.getInstance().access_token,
                XmlynewUtils.getInstance().generateSigature(null));
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (callback != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(arg0);
                        List<XmlyNewBaseItem> list = parseZhuboMainItem(jsonArray);
                        callback.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }

            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Fills id, kind, vcategory_name and order_num on XmlyNewZhuboItemInfo where present. Elements
     * failing a read are skipped, and null or empty input yields an empty list.
     */
    private static List<XmlyNewBaseItem> parseZhuboMainItem(JSONArray jsonArray)
    {
        List<XmlyNewBaseItem> result=new ArrayList<XmlyNewBaseItem>();
        if (jsonArray != null && jsonArray.length() != 0) {
            JSONObject tmpjsb;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                XmlyNewBaseItem item = new XmlyNewZhuboItemInfo();
                try {
                    tmpjsb = jsonArray.getJSONObject(i);
                    if (tmpjsb.has("id")) {
                        ((XmlyNewZhuboItemInfo) item).id = tmpjsb.getInt("id");
                    }
                    if (tmpjsb.has("kind")) {
                        ((XmlyNewZhuboItemInfo) item).kind = tmpjsb.getString("kind");
                    }
                    if (tmpjsb.has("vcategory_name")) {
                        ((XmlyNewZhuboItemInfo) item).vcategory_name = tmpjsb.getString("vcategory_name");
                    }
                    if (tmpjsb.has("order_num")) {
                        ((XmlyNewZhuboItemInfo) item).order_num = tmpjsb.getInt("order_num");
                    }
                    result.add(item);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Fetches the tags of one category. categoryId and type go into the signature map as decimal
     * strings and into the URL through %d, so the signed values and the sent values match.
     * Example: categoryId 3 gives the map {category_id=3, type=0} and category_id=3&type=0 in the
     * query.
     */
    public static void getFenleiTagsList(int categoryId, final IXmlyNewCallback callback)
    {
        // type is not a parameter of this method, so every tag request sends type 0.
        int type=0;
        // TreeMap keeps keys in ascending string order, so generateSigature receives the
        // parameters sorted by name whatever order they are put in.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("category_id", "" + categoryId);
        map.put("type", "" + type);

        String url = String.format(URL_TagsList, "YOUR_XIMALAYA_APP_KEY",XmlynewUtils.client_os_type,
                XmlynewUtils.getInstance().device_id,XmlynewUtils.pack_id,XmlynewUtils.getInstance().access_token,
                categoryId,type,XmlynewUtils.getInstance().generateSigature(map));
        WANetAsyncRequest.get(url, new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (callback != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(arg0);
                        List<XmlyNewBaseItem> list = parseTagList(jsonArray);
                        callback.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                // Besides forwarding it, this handler prints the failure, which the first three
                // request methods do not.
                arg0.printStackTrace();
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Builds XmlyNewTagListItem objects from the tag array, reading kind, tag_name and three cover
     * URLs but no id. A failing element is skipped, and null or empty input gives an empty list.
     */
    private static List<XmlyNewBaseItem> parseTagList(JSONArray jsonArray)
    {
        List<XmlyNewBaseItem> result=new ArrayList<XmlyNewBaseItem>();
        if (jsonArray != null && jsonArray.length() != 0) {
            JSONObject tmpjsb;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                XmlyNewBaseItem item = new XmlyNewTagListItem();
                try {
                    tmpjsb = jsonArray.getJSONObject(i);
                    if (tmpjsb.has("kind")) {
                        ((XmlyNewTagListItem) item).kind = tmpjsb.getString("kind");
                    }
                    if (tmpjsb.has("tag_name")) {
                        ((XmlyNewTagListItem) item).tag_name = tmpjsb.getString("tag_name");
                    }
                    if (tmpjsb.has("cover_url_small")) {
                        ((XmlyNewTagListItem) item).cover_url_small = tmpjsb.getString("cover_url_small");
                    }
                    if (tmpjsb.has("cover_url_middle")) {
                        ((XmlyNewTagListItem) item).cover_url_middle = tmpjsb.getString("cover_url_middle");
                    }
                    if (tmpjsb.has("cover_url_large")) {
                        ((XmlyNewTagListItem) item).cover_url_large = tmpjsb.getString("cover_url_large");
                    }
                    result.add(item);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Fetches one page of albums for a category and tag. The reply is a JSON object: its paging
     * fields fill an XmlyNewAlbumListItem, its albums array is parsed by parseAlbums, and both go
     * to the callback. A reply that is not a JSON object, or that has no albums key, is reported
     * as a failure.
     */
    public static void getAlbumList(int categoryId,String tagName,int calc_dimension,int page,int count,final IXmlyNewAlbumListCallback callback)
    {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("category_id", "" + categoryId);
        // The raw tag is signed, while the URL gets its UTF-8 form encoding. For a tag containing
        // a space, the map holds the space and the URL holds a plus sign, since URLEncoder uses
        // form encoding.
        map.put("tag_name", tagName);
        map.put("calc_dimension", "" + calc_dimension);
        map.put("page", "" + page);
        map.put("count", "" + count);
        // UnsupportedEncodingException is a checked exception and must be caught, although UTF-8
        // is a charset every Java platform must support.
        String url="";
        try {
            url = String.format(URL_AlbumList, "YOUR_XIMALAYA_APP_KEY", XmlynewUtils.client_os_type,
                    XmlynewUtils.getInstance().device_id, XmlynewUtils.pack_id, XmlynewUtils.getInstance().access_token,
                    categoryId, URLEncoder.encode(tagName, "UTF-8"), calc_dimension, page, count, XmlynewUtils.getInstance().generateSigature(map));
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(arg0);
                        // Keys absent from the reply leave the matching paging fields at the
                        // item's defaults.
                        XmlyNewAlbumListItem list_item = new XmlyNewAlbumListItem();
                        if (jsonObject.has("category_id")) {
                            list_item.category_id = jsonObject.getInt("category_id");
                        }
                        if (jsonObject.has("total_page")) {
                            list_item.total_page = jsonObject.getInt("total_page");
                        }
                        if (jsonObject.has("total_count")) {
                            list_item.total_count = jsonObject.getInt("total_count");
                        }
                        if (jsonObject.has("current_page")) {
                            list_item.current_page = jsonObject.getInt("current_page");
                        }
                        if (jsonObject.has("tag_name")) {
                            list_item.tag_name = jsonObject.getString("tag_name");
                        }
                        // The albums key decides success: paging fields are read first, but the
                        // callback gets them only together with the parsed list. An empty albums
                        // array still counts as success and gives an empty list.
                        if (jsonObject.has("albums")) {
                            List<XmlyNewBaseItem> list = parseAlbums(jsonObject.getJSONArray("albums"));
                            callback.onSuccess(list_item, list);
                        } else {
                            onFailure(new Throwable("requese faild"));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                arg0.printStackTrace();
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Turns an albums array into XmlyNewAlbumListHotItem objects. getAlbumList,
     * getZhuboDetailInfoByAnnouncer and getSearchAlbums all use it, so their items share one
     * shape. The JSON id is stored in albumId, not in a field named id. Timestamps are read as
     * longs and is_finished as an int. An element failing any read is dropped, and null or empty
     * input yields an empty list.
     */
    private static List<XmlyNewBaseItem> parseAlbums(JSONArray jsonArray)
    {
        List<XmlyNewBaseItem> result=new ArrayList<XmlyNewBaseItem>();
        if (jsonArray != null && jsonArray.length() != 0) {
            JSONObject tmpjsb;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                XmlyNewBaseItem item = new XmlyNewAlbumListHotItem();
                try {
                    tmpjsb = jsonArray.getJSONObject(i);
                    if (tmpjsb.has("id")) {
                        ((XmlyNewAlbumListHotItem) item).albumId = tmpjsb.getInt("id");
                    }
                    if (tmpjsb.has("kind")) {
                        ((XmlyNewAlbumListHotItem) item).kind = tmpjsb.getString("kind");
                    }
                    if (tmpjsb.has("category_id")) {
                        ((XmlyNewAlbumListHotItem) item).category_id = tmpjsb.getInt("category_id");
                    }
                    if (tmpjsb.has("album_title")) {
                        ((XmlyNewAlbumListHotItem) item).album_title = tmpjsb.getString("album_title");
                    }
                    if (tmpjsb.has("album_tags")) {
                        ((XmlyNewAlbumListHotItem) item).album_tags = tmpjsb.getString("album_tags");
                    }
                    if (tmpjsb.has("album_intro")) {
                        ((XmlyNewAlbumListHotItem) item).album_intro = tmpjsb.getString("album_intro");
                    }
                    if (tmpjsb.has("play_count")) {
                        ((XmlyNewAlbumListHotItem) item).play_count = tmpjsb.getInt("play_count");
                    }
                    if (tmpjsb.has("favorite_count")) {
                        ((XmlyNewAlbumListHotItem) item).favorite_count = tmpjsb.getInt("favorite_count");
                    }
                    if (tmpjsb.has("include_track_count")) {
                        ((XmlyNewAlbumListHotItem) item).include_track_count = tmpjsb.getInt("include_track_count");
                    }
                    if (tmpjsb.has("is_finished")) {
                        ((XmlyNewAlbumListHotItem) item).is_finished = tmpjsb.getInt("is_finished");
                    }
                    if (tmpjsb.has("updated_at")) {
                        ((XmlyNewAlbumListHotItem) item).updated_at = tmpjsb.getLong("updated_at");
                    }
                    if (tmpjsb.has("created_at")) {
                        ((XmlyNewAlbumListHotItem) item).created_at = tmpjsb.getLong("created_at");
                    }
                    if (tmpjsb.has("cover_url_small")) {
                        ((XmlyNewAlbumListHotItem) item).cover_url_small = tmpjsb.getString("cover_url_small");
                    }
                    if (tmpjsb.has("cover_url_middle")) {
                        ((XmlyNewAlbumListHotItem) item).cover_url_middle = tmpjsb.getString("cover_url_middle");
                    }
                    if (tmpjsb.has("cover_url_large")) {
                        ((XmlyNewAlbumListHotItem) item).cover_url_large = tmpjsb.getString("cover_url_large");
                    }

                    // Fallback for the large cover. When StringUtils.isEmpty reports it empty and
                    // an announcer object exists, the announcer's avatar_url is used instead.
                    // Example: an album with cover_url_large "" and announcer avatar_url a.jpg
                    // ends with a.jpg. An album with its own large cover keeps it even when an
                    // announcer is present. The small and middle covers get no such fallback.
                    if (StringUtils.isEmpty(((XmlyNewAlbumListHotItem) item).cover_url_large) && tmpjsb.has("announcer")) {
                        // getJSONObject throws if announcer is not an object, and that drops the
                        // whole album from the result.
                        JSONObject jsonObject=tmpjsb.getJSONObject("announcer");
                        if (jsonObject.has("avatar_url")) {
                            ((XmlyNewAlbumListHotItem) item).cover_url_large = jsonObject.getString("avatar_url");
                        }
                    }
                    result.add(item);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Builds the signed browse URL for one page of an album's tracks without sending it.
     * getAlbumListBrowseDetails uses it, and because it is public it can also be called on its
     * own. asc is placed in the map and in the URL exactly as given, with no URL encoding.
     */
    public static String getSearchBrowseDetailUrl(int albumId,String asc,int page,int count) {
        String url;
        Map<String,String> map = new TreeMap<String,String>();
        map.put("album_id", "" + albumId);
        map.put("sort", asc);
        map.put("page", "" + page);
        map.put("count", "" + count);
        // The put order above does not matter because of the TreeMap. The format arguments,
        // however, must follow the template: album_id, page, count, then sort.
        url = String.format(URL_AlbumListBrowseDetails, "YOUR_XIMALAYA_APP_KEY",
                XmlynewUtils.client_os_type, XmlynewUtils.getInstance().device_id,
                XmlynewUtils.pack_id, XmlynewUtils.getInstance().access_token,
                albumId,page,count,asc,XmlynewUtils.getInstance().generateSigature(map));

        return url;
    }

    /**
     * Sends the URL from getSearchBrowseDetailUrl and returns paging data plus tracks parsed by
     * parseAlbumListBrowseDetail. The reply must be a JSON object with a tracks key; anything else
     * reaches the callback's onFailure. Unlike getAlbumList, tag_name is not read here.
     */
    public static void getAlbumListBrowseDetails(int albumId,String asc,int page,int count,final IXmlyNewAlbumListDetailCallback callback)
    {
        String url = getSearchBrowseDetailUrl(albumId,asc,page,count);
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(arg0);
                        XmlyNewAlbumListItem list_item = new XmlyNewAlbumListItem();
                        if (jsonObject.has("category_id")) {
                            list_item.category_id = jsonObject.getInt("category_id");
                        }
                        if (jsonObject.has("total_page")) {
                            list_item.total_page = jsonObject.getInt("total_page");
                        }
                        if (jsonObject.has("total_count")) {
                            list_item.total_count = jsonObject.getInt("total_count");
                        }
                        if (jsonObject.has("current_page")) {
                            list_item.current_page = jsonObject.getInt("current_page");
                        }
                        // An empty tracks array still counts as success and yields an empty list.
                        if (jsonObject.has("tracks")) {
                            List<XmlyNewBaseItem> list = parseAlbumListBrowseDetail(jsonObject.getJSONArray("tracks"));
                            callback.onSuccess(list_item, list);
                        } else {
                            onFailure(new Throwable("requese faild"));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                arg0.printStackTrace();
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Converts a tracks array into XmlyNewAlbumListDetailItem objects and also serves
     * searchTracks. Besides the track's own fields, it flattens the nested announcer object into
     * announcer_id, announcer_kind and announcer_nickname. duration is read with getInt, so a
     * fractional value in the reply is truncated toward zero.
     */
    private static List<XmlyNewBaseItem> parseAlbumListBrowseDetail(JSONArray jsonArray)
    {
        List<XmlyNewBaseItem> result=new ArrayList<XmlyNewBaseItem>();
        if (jsonArray != null && jsonArray.length() != 0) {
            JSONObject tmpjsb;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                XmlyNewBaseItem item = new XmlyNewAlbumListDetailItem();
                try {
                    tmpjsb = jsonArray.getJSONObject(i);
                    if (tmpjsb.has("id")) {
                        ((XmlyNewAlbumListDetailItem) item).id = tmpjsb.getInt("id");
                    }
                    if (tmpjsb.has("kind")) {
                        ((XmlyNewAlbumListDetailItem) item).kind = tmpjsb.getString("kind");
                    }
                    if (tmpjsb.has("category_id")) {
                        ((XmlyNewAlbumListDetailItem) item).category_id = tmpjsb.getInt("category_id");
                    }
                    if (tmpjsb.has("track_title")) {
                        ((XmlyNewAlbumListDetailItem) item).track_title = tmpjsb.getString("track_title");
                    }
                    if (tmpjsb.has("track_tags")) {
                        ((XmlyNewAlbumListDetailItem) item).track_tags = tmpjsb.getString("track_tags");
                    }
                    if (tmpjsb.has("track_intro")) {
                        ((XmlyNewAlbumListDetailItem) item).track_intro = tmpjsb.getString("track_intro");
                    }
                    if (tmpjsb.has("play_count")) {
                        ((XmlyNewAlbumListDetailItem) item).play_count = tmpjsb.getInt("play_count");
                    }
                    if (tmpjsb.has("favorite_count")) {
                        ((XmlyNewAlbumListDetailItem) item).favorite_count = tmpjsb.getInt("favorite_count");
                    }
                    if (tmpjsb.has("cover_url_small")) {
                        ((XmlyNewAlbumListDetailItem) item).cover_url_small = tmpjsb.getString("cover_url_small");
                    }
                    if (tmpjsb.has("cover_url_middle")) {
                        ((XmlyNewAlbumListDetailItem) item).cover_url_middle = tmpjsb.getString("cover_url_middle");
                    }
                    if (tmpjsb.has("cover_url_large")) {
                        ((XmlyNewAlbumListDetailItem) item).cover_url_large = tmpjsb.getString("cover_url_large");
                    }
                    // A non-object announcer value throws and drops the track. An announcer
                    // missing some keys only leaves those fields at their defaults.
                    if (tmpjsb.has("announcer")) {
                        JSONObject innerJsb = tmpjsb.getJSONObject("announcer");
                        if (innerJsb.has("id")) {
                            ((XmlyNewAlbumListDetailItem) item).announcer_id = innerJsb.getInt("id");
                        }
                        if (innerJsb.has("kind")) {
                            ((XmlyNewAlbumListDetailItem) item).announcer_kind = innerJsb.getString("kind");
                        }
                        if (innerJsb.has("nickname")) {
                            ((XmlyNewAlbumListDetailItem) item).announcer_nickname = innerJsb.getString("nickname");
                        }
                    }
                    if (tmpjsb.has("updated_at")) {
                        ((XmlyNewAlbumListDetailItem) item).updated_at = tmpjsb.getLong("updated_at");
                    }
                    if (tmpjsb.has("created_at")) {
                        ((XmlyNewAlbumListDetailItem) item).created_at = tmpjsb.getLong("created_at");
                    }
                    if (tmpjsb.has("duration")) {
                        ((XmlyNewAlbumListDetailItem) item).duration = tmpjsb.getInt("duration");
                    }
                    if (tmpjsb.has("comment_count")) {
                        ((XmlyNewAlbumListDetailItem) item).comment_count = tmpjsb.getInt("comment_count");
                    }
                    if (tmpjsb.has("play_url_32")) {
                        ((XmlyNewAlbumListDetailItem) item).play_url_32 = tmpjsb.getString("play_url_32");
                    }
                    if (tmpjsb.has("play_url_64")) {
                        ((XmlyNewAlbumListDetailItem) item).play_url_64 = tmpjsb.getString("play_url_64");
                    }
                    if (tmpjsb.has("play_url_64_m4a")) {
                        ((XmlyNewAlbumListDetailItem) item).play_url_64_m4a = tmpjsb.getString("play_url_64_m4a");
                    }
                    if (tmpjsb.has("play_url_24_m4a")) {
                        ((XmlyNewAlbumListDetailItem) item).play_url_24_m4a = tmpjsb.getString("play_url_24_m4a");
                    }
                    if (tmpjsb.has("order_num")) {
                        ((XmlyNewAlbumListDetailItem) item).order_num = tmpjsb.getInt("order_num");
                    }
                    result.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Fetches one page of live radios filtered by radio_type and province_code. The reply's radios
     * array is parsed with parseStations and sent with paging data to an
     * IXmlyNewAlbumListDetailCallback. category_id is not read from this reply, so
     * list_item.category_id keeps its default.
     */
    public static void getStationListByCity(int radio_type,int province_code,int page,int count,final IXmlyNewAlbumListDetailCallback callback)
    {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("radio_type", "" + radio_type);
        map.put("province_code", "" + province_code);
        map.put("page", "" + page);
        map.put("count", "" + count);
        String url = String.format(URL_ZhiboLiveRadios, "YOUR_XIMALAYA_APP_KEY",
                XmlynewUtils.client_os_type, XmlynewUtils.getInstance().device_id,
                XmlynewUtils.pack_id, XmlynewUtils.getInstance().access_token,
                radio_type,province_code,page,count,XmlynewUtils.getInstance().generateSigature(map));
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(arg0);
                        XmlyNewAlbumListItem list_item = new XmlyNewAlbumListItem();
                        if (jsonObject.has("total_page")) {
                            list_item.total_page = jsonObject.getInt("total_page");
                        }
                        if (jsonObject.has("total_count")) {
                            list_item.total_count = jsonObject.getInt("total_count");
                        }
                        if (jsonObject.has("current_page")) {
                            list_item.current_page = jsonObject.getInt("current_page");
                        }
                        // A radios key, even with an empty array, means success. Its absence means
                        // failure even when the paging fields were present.
                        if (jsonObject.has("radios")) {
                            List<XmlyNewBaseItem> list = parseStations(jsonObject.getJSONArray("radios"));
                            callback.onSuccess(list_item, list);
                        } else {
                            onFailure(new Throwable("requese faild"));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                arg0.printStackTrace();
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Builds XmlyNewZhiboStationItemInfo objects from a radios array for both getStationListByCity
     * and searchRadios. It copies four stream URLs, the 24 and 64 rates in aac and ts form, and a
     * small and a large cover, but no middle one. A failing element is dropped, and null or empty
     * input yields an empty list.
     */
    private static List<XmlyNewBaseItem> parseStations(JSONArray jsonArray)
    {
        List<XmlyNewBaseItem> result=new ArrayList<XmlyNewBaseItem>();
        if (jsonArray != null && jsonArray.length() != 0) {
            JSONObject tmpjsb;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                XmlyNewBaseItem item = new XmlyNewZhiboStationItemInfo();
                try {
                    tmpjsb = jsonArray.getJSONObject(i);
                    if (tmpjsb.has("id")) {
                        ((XmlyNewZhiboStationItemInfo) item).id = tmpjsb.getInt("id");
                    }
                    if (tmpjsb.has("kind")) {
                        ((XmlyNewZhiboStationItemInfo) item).kind = tmpjsb.getString("kind");
                    }
                    if (tmpjsb.has("program_name")) {
                        ((XmlyNewZhiboStationItemInfo) item).program_name = tmpjsb.getString("program_name");
                    }
                    if (tmpjsb.has("radio_name")) {
                        ((XmlyNewZhiboStationItemInfo) item).radio_name = tmpjsb.getString("radio_name");
                    }
                    if (tmpjsb.has("radio_desc")) {
                        ((XmlyNewZhiboStationItemInfo) item).radio_desc = tmpjsb.getString("radio_desc");
                    }
                    if (tmpjsb.has("schedule_id")) {
                        ((XmlyNewZhiboStationItemInfo) item).schedule_id = tmpjsb.getInt("schedule_id");
                    }
                    if (tmpjsb.has("rate24_aac_url")) {
                        ((XmlyNewZhiboStationItemInfo) item).rate24_aac_url = tmpjsb.getString("rate24_aac_url");
                    }
                    if (tmpjsb.has("rate64_aac_url")) {
                        ((XmlyNewZhiboStationItemInfo) item).rate64_aac_url = tmpjsb.getString("rate64_aac_url");
                    }
                    if (tmpjsb.has("rate24_ts_url")) {
                        ((XmlyNewZhiboStationItemInfo) item).rate24_ts_url = tmpjsb.getString("rate24_ts_url");
                    }
                    if (tmpjsb.has("rate64_ts_url")) {
                        ((XmlyNewZhiboStationItemInfo) item).rate64_ts_url = tmpjsb.getString("rate64_ts_url");
                    }
                    if (tmpjsb.has("radio_play_count")) {
                        ((XmlyNewZhiboStationItemInfo) item).radio_play_count = tmpjsb.getInt("radio_play_count");
                    }
                    if (tmpjsb.has("cover_url_small")) {
                        ((XmlyNewZhiboStationItemInfo) item).cover_url_small = tmpjsb.getString("cover_url_small");
                    }
                    if (tmpjsb.has("cover_url_large")) {
                        ((XmlyNewZhiboStationItemInfo) item).cover_url_large = tmpjsb.getString("cover_url_large");
                    }
                    if (tmpjsb.has("updated_at")) {
                        ((XmlyNewZhiboStationItemInfo) item).updated_at = tmpjsb.getLong("updated_at");
                    }
                    if (tmpjsb.has("created_at")) {
                        ((XmlyNewZhiboStationItemInfo) item).created_at = tmpjsb.getLong("created_at");
                    }
                    result.add(item);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the sorted signature map for the announcer list request. The parameters arrive in
     * the order vcategory_id, page, count, calc_dimension, and every value becomes its decimal
     * string. Example: (5, 1, 20, 0) gives {calc_dimension=0, count=20, page=1, vcategory_id=5} in
     * iteration order.
     */
    public static Map<String, String> getZhuboDetailParams(int vcategory_id,int page,int count,int calc_dimension) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("vcategory_id", "" + vcategory_id);
        map.put("calc_dimension", "" + calc_dimension);
        map.put("page", "" + page);
        map.put("count", "" + count);
        return map;
    }

    /**
     * Fetches one page of announcers in a vcategory and returns paging data plus
     * parseZhuboAnnouncers items. The reply's vcategory_id is stored in list_item.category_id, the
     * same field the album methods use for category_id.
     */
    public static void getZhuboDetail(int vcategory_id,int page,int count,int calc_dimension,final IXmlyNewAlbumListCallback callback)
    {
        Map<String, String> map = getZhuboDetailParams(vcategory_id,page,count,calc_dimension);
        // Format arguments follow URL_ZhuboCategoriedList: vcategory_id, page, calc_dimension,
        // count. Passing them in the method's own parameter order would swap count and
        // calc_dimension in the URL.
        String url = String.format(URL_ZhuboCategoriedList, "YOUR_XIMALAYA_APP_KEY",
                XmlynewUtils.client_os_type, XmlynewUtils.getInstance().device_id,
                XmlynewUtils.pack_id, XmlynewUtils.getInstance().access_token,
                vcategory_id,page,calc_dimension,count,XmlynewUtils.getInstance().generateSigature(map));
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(arg0);
                        XmlyNewAlbumListItem list_item = new XmlyNewAlbumListItem();
                        if (jsonObject.has("total_page")) {
                            list_item.total_page = jsonObject.getInt("total_page");
                        }
                        if (jsonObject.has("total_count")) {
                            list_item.total_count = jsonObject.getInt("total_count");
                        }
                        if (jsonObject.has("current_page")) {
                            list_item.current_page = jsonObject.getInt("current_page");
                        }
                        // The reply names this field vcategory_id, but it goes into the page
                        // header's generic category_id slot.
                        if (jsonObject.has("vcategory_id")) {
                            list_item.category_id = jsonObject.getInt("vcategory_id");
                        }
                        if (jsonObject.has("announcers")) {
                            List<XmlyNewBaseItem> list = parseZhuboAnnouncers(jsonObject.getJSONArray("announcers"));
                            callback.onSuccess(list_item, list);
                        } else {
                            onFailure(new Throwable("requese faild"));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                arg0.printStackTrace();
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Maps each announcer element to an XmlyNewZhuboAnnouncersItemInfo. is_verified is read with
     * getBoolean, which accepts a JSON boolean or the strings true and false in any case. Any
     * other value, such as 1, throws and drops that announcer. Null or empty input yields an empty
     * list.
     */
    private static List<XmlyNewBaseItem> parseZhuboAnnouncers(JSONArray jsonArray) {
        List<XmlyNewBaseItem> result=new ArrayList<XmlyNewBaseItem>();
        if (jsonArray != null && jsonArray.length() != 0) {
            JSONObject tmpjsb;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                XmlyNewBaseItem item = new XmlyNewZhuboAnnouncersItemInfo();
                try {
                    tmpjsb = jsonArray.getJSONObject(i);
                    if (tmpjsb.has("id")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).id = tmpjsb.getInt("id");
                    }
                    if (tmpjsb.has("kind")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).kind = tmpjsb.getString("kind");
                    }
                    if (tmpjsb.has("vcategory_id")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).vcategory_id = tmpjsb.getInt("vcategory_id");
                    }
                    if (tmpjsb.has("nickname")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).nickname = tmpjsb.getString("nickname");
                    }
                    if (tmpjsb.has("vdesc")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).vdesc = tmpjsb.getString("vdesc");
                    }
                    if (tmpjsb.has("vsignature")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).vsignature = tmpjsb.getString("vsignature");
                    }
                    if (tmpjsb.has("avatar_url")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).avatar_url = tmpjsb.getString("avatar_url");
                    }
                    if (tmpjsb.has("announcer_position")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).announcer_position = tmpjsb.getString("announcer_position");
                    }
                    if (tmpjsb.has("follower_count")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).follower_count = tmpjsb.getInt("follower_count");
                    }
                    if (tmpjsb.has("following_count")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).following_count = tmpjsb.getInt("following_count");
                    }
                    if (tmpjsb.has("released_album_count")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).released_album_count = tmpjsb.getInt("released_album_count");
                    }
                    if (tmpjsb.has("released_track_count")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).released_track_count = tmpjsb.getInt("released_track_count");
                    }
                    if (tmpjsb.has("is_verified")) {
                        ((XmlyNewZhuboAnnouncersItemInfo) item).is_verified = tmpjsb.getBoolean("is_verified");
                    }
                    result.add(item);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Fetches one page of albums for the announcer aid and reuses parseAlbums. Those items
     * therefore get the same albumId mapping and large-cover fallback as category albums. Paging
     * fields are read, but category_id is not.
     */
    public static void getZhuboDetailInfoByAnnouncer(int aid,int page,int count,final IXmlyNewAlbumListCallback callback)
    {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("aid", "" + aid);
        map.put("page", "" + page);
        map.put("count", "" + count);
        String url = String.format(URL_ZhuboAlbumsByAnnouncer, "YOUR_XIMALAYA_APP_KEY",
                XmlynewUtils.client_os_type, XmlynewUtils.getInstance().device_id,
                XmlynewUtils.pack_id, XmlynewUtils.getInstance().access_token,
                aid,page,count,XmlynewUtils.getInstance().generateSigature(map));
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(arg0);
                        XmlyNewAlbumListItem list_item = new XmlyNewAlbumListItem();
                        if (jsonObject.has("total_page")) {
                            list_item.total_page = jsonObject.getInt("total_page");
                        }
                        if (jsonObject.has("total_count")) {
                            list_item.total_count = jsonObject.getInt("total_count");
                        }
                        if (jsonObject.has("current_page")) {
                            list_item.current_page = jsonObject.getInt("current_page");
                        }
                        // The reply counts as an album page only when it has an albums key. An
                        // empty array there is passed on as a successful empty list.
                        if (jsonObject.has("albums")) {
                            List<XmlyNewBaseItem> list = parseAlbums(jsonObject.getJSONArray("albums"));
                            callback.onSuccess(list_item, list);
                        } else {
                            onFailure(new Throwable("requese faild"));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                arg0.printStackTrace();
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Searches albums by keyword within a category, with q URL-encoded in the URL but raw in the
     * signature map. Paging and the albums array are handled as in getAlbumList, except that
     * neither tag_name nor category_id is read back.
     */
    public static void getSearchAlbums(String q,int category_id,int page,int count,final IXmlyNewAlbumListCallback callback)
    {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("q", q);
        map.put("category_id", ""+category_id);
        map.put("page", "" + page);
        map.put("count", "" + count);
        String url=null;
        try {
            // Argument order follows URL_SearchAlbums, where device_id precedes client_os_type,
            // unlike the list and browse templates.
            url = String.format(URL_SearchAlbums, "YOUR_XIMALAYA_APP_KEY",
                    XmlynewUtils.getInstance().device_id, XmlynewUtils.client_os_type,
                    XmlynewUtils.pack_id, XmlynewUtils.getInstance().access_token,
                    URLEncoder.encode(q,"UTF-8"),category_id,page,count,XmlynewUtils.getInstance().generateSigature(map));
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(arg0);
                        XmlyNewAlbumListItem list_item = new XmlyNewAlbumListItem();
                        if (jsonObject.has("total_page")) {
                            list_item.total_page = jsonObject.getInt("total_page");
                        }
                        if (jsonObject.has("total_count")) {
                            list_item.total_count = jsonObject.getInt("total_count");
                        }
                        if (jsonObject.has("current_page")) {
                            list_item.current_page = jsonObject.getInt("current_page");
                        }
                        if (jsonObject.has("albums")) {
                            List<XmlyNewBaseItem> list = parseAlbums(jsonObject.getJSONArray("albums"));
                            callback.onSuccess(list_item, list);
                        } else {
                            onFailure(new Throwable("requese faild"));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                arg0.printStackTrace();
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Searches live radios by keyword. There is no category filter, so only q, page and count are
     * signed. The radios array is parsed by parseStations, and the result goes to an
     * IXmlyNewAlbumListCallback rather than the detail callback that getStationListByCity takes.
     */
    public static void searchRadios(String q,int page,int count,final IXmlyNewAlbumListCallback callback)
    {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("q", q);
        map.put("page", "" + page);
        map.put("count", "" + count);
        String url=null;
        try {
            url = String.format(URL_SearchRadios, "YOUR_XIMALAYA_APP_KEY",
                    XmlynewUtils.getInstance().device_id, XmlynewUtils.client_os_type,
                    XmlynewUtils.pack_id, XmlynewUtils.getInstance().access_token,
                    URLEncoder.encode(q,"UTF-8"),page,count,XmlynewUtils.getInstance().generateSigature(map));
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(arg0);
                        XmlyNewAlbumListItem list_item = new XmlyNewAlbumListItem();
                        if (jsonObject.has("total_page")) {
                            list_item.total_page = jsonObject.getInt("total_page");
                        }
                        if (jsonObject.has("total_count")) {
                            list_item.total_count = jsonObject.getInt("total_count");
                        }
                        if (jsonObject.has("current_page")) {
                            list_item.current_page = jsonObject.getInt("current_page");
                        }
                        // This shares the radios key and parser with getStationListByCity, so both
                        // produce XmlyNewZhiboStationItemInfo items.
                        if (jsonObject.has("radios")) {
                            List<XmlyNewBaseItem> list = parseStations(jsonObject.getJSONArray("radios"));
                            callback.onSuccess(list_item, list);
                        } else {
                            onFailure(new Throwable("requese faild"));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                arg0.printStackTrace();
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

    /**
     * Searches tracks by keyword within a category and parses the tracks array with
     * parseAlbumListBrowseDetail. Results therefore have the same shape as an album's track list,
     * including the flattened announcer fields.
     */
    public static void searchTracks(String q,int category_id,int page,int count,final IXmlyNewAlbumListCallback callback)
    {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("q", q);
        map.put("category_id", ""+category_id);
        map.put("page", "" + page);
        map.put("count", "" + count);
        String url=null;
        try {
            url = String.format(URL_SearchTracks, "YOUR_XIMALAYA_APP_KEY",
                    XmlynewUtils.getInstance().device_id, XmlynewUtils.client_os_type,
                    XmlynewUtils.pack_id, XmlynewUtils.getInstance().access_token,
                    URLEncoder.encode(q,"UTF-8"),category_id,page,count,XmlynewUtils.getInstance().generateSigature(map));
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        WANetAsyncRequest.get(url,new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(arg0);
                        XmlyNewAlbumListItem list_item = new XmlyNewAlbumListItem();
                        if (jsonObject.has("total_page")) {
                            list_item.total_page = jsonObject.getInt("total_page");
                        }
                        if (jsonObject.has("total_count")) {
                            list_item.total_count = jsonObject.getInt("total_count");
                        }
                        if (jsonObject.has("current_page")) {
                            list_item.current_page = jsonObject.getInt("current_page");
                        }
                        // Search hits go through the same tracks parser as album browsing; an
                        // empty array is still success.
                        if (jsonObject.has("tracks")) {
                            List<XmlyNewBaseItem> list = parseAlbumListBrowseDetail(jsonObject.getJSONArray("tracks"));
                            callback.onSuccess(list_item, list);
                        } else {
                            onFailure(new Throwable("requese faild"));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new Throwable("requese faild"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                arg0.printStackTrace();
                if (callback != null) {
                    callback.onFailure(arg0);
                }
            }
        });
    }

     /*
     *将毫秒数转换成yyyy-MM-dd HH:mm:ss格式
     */
    public static String mills2DateTime(long mills) {
        // A new formatter is built on each call, so callers share no SimpleDateFormat instance.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The zone is fixed at UTC+8 whatever the device's own zone. For example, mills 0 gives
        // 1970-01-01 08:00:00 and 1000 gives 1970-01-01 08:00:01.
        TimeZone tz=TimeZone.getTimeZone("GMT+08:00");
        sdf.setTimeZone(tz);
        // java.sql.Date extends java.util.Date, so format reads its millisecond value like any
        // other Date.
        return sdf.format(new Date(mills));
    }

    /**
     * Formats a duration given in seconds, possibly fractional, as mm:ss. It converts to
     * milliseconds through getXmlyNewDurationMillis, then back to whole seconds with integer
     * division, dropping the fraction. Example: 125.5 gives 125500 ms, then 125 s, then 2 minutes
     * and 5 seconds, so 02:05. Minutes are not wrapped into hours, so 3725 gives 62:05. Unparsable
     * input gives 00:00.
     */
    public static String getXmlyNewDuration(String duration)
    {
        int millis = getXmlyNewDurationMillis(duration);

        // remains is the seconds left after full minutes, equal to second % 60 for non-negative
        // input.
        int second=millis/1000;
        int minutes=second/60;
        int remains=second-minutes * 60;
        // Values up to 9 get a leading zero so each part shows at least two digits. Minutes of 100
        // or more print in full, for example 100:00.
        return (minutes <= 9 ? "0"+minutes: ""+minutes) + ":" + (remains <= 9 ? "0"+remains : ""+remains);
    }

    /**
     * Parses the string as a float number of seconds and scales it to milliseconds, and the int
     * cast truncates toward zero: 2.5 gives 2500. Any exception yields 0, including
     * NumberFormatException for text such as abc and NullPointerException for null. A product too
     * large for int saturates at Integer.MAX_VALUE under Java's narrowing rules rather than
     * wrapping, and NaN becomes 0.
     */
    public static int getXmlyNewDurationMillis(String duration)
    {
        int ret=0;
        try {
            ret = (int)(Float.parseFloat(duration) * 1000);
        }catch (Exception e) {
        }
        return ret;
    }
}

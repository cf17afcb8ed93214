/*
 * Builds GET requests against a remote catalog HTTP API, parses the JSON replies into lists of
 * XmlyItemInfo or XmlyAlbumItemInfo, and reports them through the two nested listener interfaces.
 * Each public Search_ method fills a URL template with its ids, the fixed User_Account and any
 * paging values, then sends it through WANetAsyncRequest.get with an anonymous
 * WAAysncRequestHandler. That handler's onSuccess parses the body, checks for the expected
 * top-level key and calls a private parse method. A missing key or a thrown exception is routed
 * into the handler's own onFailure, which calls super and then the listener's onFailed. The parse
 * methods share one pattern: a list is created only for a non-empty array, missing fields get 0 or
 * empty defaults, and an element that fails to parse is skipped.
 */
package com.galsaza.action.ximalaya;

import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;


public class XmlyHTTPRequestAction {
    public final static String User_Account = "YOUR_XMLY_ACCOUNT";

    /**
     * Every slot is %s and is filled in order. For the paged templates that order is id, account,
     * per_page, then page, so the methods pass size before page even though their parameters list
     * page first.
     */
    public final static String Search_XMLY_Main_URL = "http://3rd.ximalaya.com/categories?i_am=%s&uni=xxx";
    public final static String Search_XMLY_Genre_URL = "http://3rd.ximalaya.com/categories/%s/tags?i_am=%s&uni=xxx";
    public final static String Search_XMLY_Anchor_URL = "http://3rd.ximalaya.com/zhubo_categories/%s/hot_zhubos?i_am=%s&per_page=%s&page=%s&uni=xxx";
    public final static String Search_XMLY_Anchor_Album_URL = "http://3rd.ximalaya.com/zhubo/%s/albums?i_am=%s&per_page=%s&page=%s&uni=xxx";
    /**
     * The two track templates differ only in is_asc; Search_XMLY_Anchor_Album_Details picks the
     * is_asc=false one when descending is true.
     */
    public final static String Search_XMLY_Anchor_Album_Details_URL = "http://3rd.ximalaya.com/albums/%s/tracks?i_am=%s&per_page=%s&is_asc=false&page=%s&uni=xxx";
    public final static String Search_XMLY_Anchor_Album_Details_URL_ASCEND = "http://3rd.ximalaya.com/albums/%s/tracks?i_am=%s&per_page=%s&is_asc=true&page=%s&uni=xxx";

    /**
     * The tag variant adds a tag slot between the account and per_page, so it takes five arguments
     * instead of four.
     */
    public final static String Search_XMLY_Genre_Album_ALL_URL = "http://3rd.ximalaya.com/categories/%s/hot_albums?i_am=%s&per_page=%s&page=%s&uni=xxx";
    public final static String Search_XMLY_Genre_Album_Other_URL = "http://3rd.ximalaya.com/categories/%s/hot_albums?i_am=%s&tag=%s&per_page=%s&page=%s&uni=xxx";

    /**
     * Fetches the top-level category list with no paging; the listener receives the parsed
     * categories array, which is null rather than an empty list when the array has no elements.
     */
    public static void Search_XMLY_Main(final ISearchXMLYMainListener listener) {
        String requestUrl = String.format(Search_XMLY_Main_URL, User_Account);
        WANetAsyncRequest.get(requestUrl, new WAAysncRequestHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                try {
                    JSONObject obj = new JSONObject(response);
                    // With a null listener the body is still parsed but no callback runs, and the
                    // onFailure path below also reaches no listener.
                    if (listener != null) {
                        if (obj.has("categories")) {
                            // The cast throws ClassCastException if categories is not an array,
                            // and the catch turns that into a failure callback. An exception
                            // thrown by the listener's own onSuccess lands in the same catch, so
                            // onFailed can follow onSuccess.
                            listener.onSuccess(parseRecvData((JSONArray) obj.get("categories")));
                        } else {
                            onFailure(new Throwable("ivalidate result"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Calling this handler's onFailure, not the listener, sends parse errors down
                    // the same path as other failures.
                    onFailure(e);
                }

            }

            @Override
            public void onFailure(Throwable e) {
                // Every failure path in this handler funnels here: super runs first, then the
                // listener's onFailed if a listener was given.
                super.onFailure(e);

                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        });
    }

    /**
     * Fetches the tags of category id; the id is turned into text with id + "" because every
     * template slot is %s.
     */
    public static void Search_XMLY_Genre(long id, final ISearchXMLYMainListener listener) {
        String requestURL = String.format(Search_XMLY_Genre_URL, id + "", User_Account);
        WANetAsyncRequest.get(requestURL, new WAAysncRequestHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (listener != null) {
                        if (obj.has("tags")) {
                            // parseGenreData fills only title and cover_url, so these items carry
                            // no id taken from the reply.
                            listener.onSuccess(parseGenreData((JSONArray) obj.get("tags")));
                        } else {
                            onFailure(new Throwable("ivalidate result"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }

            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);

                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        });
    }

    /**
     * Example: id 7, page 2 and size 20 put 7 in the path and give per_page=20 and page=2 in the
     * query.
     */
    public static void Search_XMLY_Anchor(long id, int page, int size, final ISearchXMLYMainListener listener) {
        String requestURL = String.format(Search_XMLY_Anchor_URL, id + "", User_Account, size + "", page + "");
        WANetAsyncRequest.get(requestURL, new WAAysncRequestHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (listener != null) {
                        if (obj.has("zhubos")) {
                            // Anchor entries map uid, nickname and avatar_url_large onto the
                            // XmlyItemInfo id, title and cover_url.
                            listener.onSuccess(parseCurrentAnchorData((JSONArray) obj.get("zhubos")));
                        } else {
                            onFailure(new Throwable("ivalidate result"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }

            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);

                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        });
    }

    /**
     * Lists the albums for zhuboID one page at a time and reports them together with the reply's
     * total_count.
     */
    public static void Search_XMLY_Anchor_Album(long zhuboID, int page, int size, final ISearchXMLYAlbumListener listener) {
        String requestURL = String.format(Search_XMLY_Anchor_Album_URL, zhuboID + "", User_Account, size + "", page + "");
        WANetAsyncRequest.get(requestURL, new WAAysncRequestHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (listener != null) {
                        // total_count stays 0 when the reply omits it; getInt throws if it is
                        // present but not numeric, and that lands in the catch.
                        int total_count = 0;
                        if (obj.has("total_count")) {
                            total_count = obj.getInt("total_count");
                        }
                        if (obj.has("albums")) {
                            listener.onSuccess(parseAnchorAlbumData((JSONArray) obj.get("albums")), total_count);
                        } else {
                            onFailure(new Throwable("ivalidate result"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }

            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);

                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        });
    }

    /**
     * The id fills the albums path segment. The tracks are read from album.tracks, not from a
     * top-level array.
     */
    public static void Search_XMLY_Anchor_Album_Details(long zhuboID, int page, int size, boolean descending, final ISearchXMLYAlbumListener listener) {
        String requestURL = String.format(
                descending ? Search_XMLY_Anchor_Album_Details_URL : Search_XMLY_Anchor_Album_Details_URL_ASCEND, zhuboID + "", User_Account, size + "", page + "");
        WANetAsyncRequest.get(requestURL, new WAAysncRequestHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (listener != null) {
                        int total_Count = 0;
                        if (obj.has("total_count")) {
                            total_Count = obj.getInt("total_count");
                        }
                        // Both album and album.tracks must exist; if either is missing the same
                        // invalid-result failure is reported.
                        if (obj.has("album")) {
                            if (obj.getJSONObject("album").has("tracks")) {
                                listener.onSuccess(parseAnchorAlbumDetails(obj.getJSONObject("album").getJSONArray("tracks")), total_Count);
                            } else {
                                onFailure(new Throwable("ivalidate result"));
                            }
                        } else {
                            onFailure(new Throwable("ivalidate result"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }

            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);

                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        });
    }

    /**
     * Hot albums of category id across all tags, parsed by the same routine as an anchor's albums,
     * so each item carries id, title, cover, update time and play count.
     */
    public static void Search_XMLY_Genre_Album_All(long id, int page, int size, final ISearchXMLYAlbumListener listener) {
        String requestURL = String.format(Search_XMLY_Genre_Album_ALL_URL, id + "", User_Account, size + "", page + "");
        WANetAsyncRequest.get(requestURL, new WAAysncRequestHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (listener != null) {
                        int total_Count = 0;
                        if (obj.has("total_count")) {
                            total_Count = obj.getInt("total_count");
                        }
                        if (obj.has("albums")) {
                            // getJSONArray throws JSONException on a non-array value instead of a
                            // ClassCastException; either way the catch sends it to onFailure.
                            listener.onSuccess(parseAnchorAlbumData(obj.getJSONArray("albums")), total_Count);
                        } else {
                            onFailure(new Throwable("ivalidate result"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);

                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        });
    }

    /**
     * Same reply handling as Search_XMLY_Genre_Album_All, but the request is narrowed to one tag.
     */
    public static void Search_XMLY_Genre_Album_Other(long id, String tag, int page, int size, final ISearchXMLYAlbumListener listener) {
        String requestURL = "";
        try {
            // tag is URL-decoded before formatting, so callers pass it percent-encoded; the
            // decoded text is encoded again as UTF-8 before it goes into the query.
            requestURL = String.format(Search_XMLY_Genre_Album_Other_URL, id + "", User_Account, URLEncoder.encode(URLDecoder.decode(tag, "UTF-8"), "UTF-8"), size + "", page + "");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        WANetAsyncRequest.get(requestURL, new WAAysncRequestHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (listener != null) {
                        int total_Count = 0;
                        if (obj.has("total_count")) {
                            total_Count = obj.getInt("total_count");
                        }
                        if (obj.has("albums")) {
                            listener.onSuccess(parseAnchorAlbumData(obj.getJSONArray("albums")), total_Count);
                        } else {
                            onFailure(new Throwable("ivalidate result"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }

            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);

                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        });
    }

    /**
     * Returns null, not an empty list, when the array has no elements, and the callers pass that
     * null to the listener unchanged.
     */
    private static List<XmlyItemInfo> parseCurrentAnchorData(JSONArray arrData) {
        List<XmlyItemInfo> mDataList = null;

        int arrLen = arrData.length();

        if (arrLen > 0) {
            mDataList = new ArrayList<XmlyItemInfo>();
        }

        for (int i = 0; i < arrLen; i++) {
            try {
                JSONObject job = arrData.getJSONObject(i);

                XmlyItemInfo item = new XmlyItemInfo();
                if (job.has("uid")) {
                    // getLong throws if uid is present but not a number; the catch then drops this
                    // element and the loop goes on with the next one.
                    item.id = job.getLong("uid");
                } else {
                    item.id = 0;
                }

                if (job.has("nickname")) {
                    item.title = job.getString("nickname");
                } else {
                    item.title = "";
                }

                if (job.has("avatar_url_large")) {
                    item.cover_url = job.getString("avatar_url_large");
                } else {
                    item.cover_url = "";
                }

                mDataList.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mDataList;
    }

    /**
     * Used for both anchor albums and genre hot albums; the update time comes from last_uptrack_at
     * after getLastUpdateTime reformats it.
     */
    private static List<XmlyAlbumItemInfo> parseAnchorAlbumData(JSONArray arrData) {
        List<XmlyAlbumItemInfo> mDataList = null;

        int arrLen = arrData.length();

        if (arrLen > 0) {
            mDataList = new ArrayList<XmlyAlbumItemInfo>();
        }

        for (int i = 0; i < arrLen; i++) {
            try {
                JSONObject job = arrData.getJSONObject(i);

                XmlyAlbumItemInfo item = new XmlyAlbumItemInfo();

                if (job.has("id")) {
                    item.id = job.getLong("id");
                } else {
                    item.id = 0;
                }

                if (job.has("title")) {
                    item.title = job.getString("title");
                } else {
                    item.title = "";
                }

                if (job.has("cover_url_large")) {
                    item.cover_url = job.getString("cover_url_large");
                } else {
                    item.cover_url = "";
                }

                // timer is set only when the key exists; otherwise it keeps whatever value a new
                // XmlyAlbumItemInfo holds.
                if (job.has("last_uptrack_at")) {
                    item.timer = getLastUpdateTime(job.getString("last_uptrack_at"));
                }

                if (job.has("plays_count")) {
                    item.play_count = job.getLong("plays_count");
                } else {
                    item.play_count = 0;
                }

                mDataList.add(item);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mDataList;
    }

    /**
     * Track items reuse XmlyAlbumItemInfo and add play_url from play_url_64 and creator from
     * nickname; timer comes from created_at instead of last_uptrack_at.
     */
    private static List<XmlyAlbumItemInfo> parseAnchorAlbumDetails(JSONArray arrData) {
        List<XmlyAlbumItemInfo> mDataList = null;

        int arrLen = arrData.length();

        if (arrLen > 0) {
            mDataList = new ArrayList<XmlyAlbumItemInfo>();
        }

        for (int i = 0; i < arrLen; i++) {
            try {
                JSONObject job = arrData.getJSONObject(i);
                XmlyAlbumItemInfo item = new XmlyAlbumItemInfo();

                if (job.has("id")) {
                    item.id = job.getLong("id");
                } else {
                    item.id = 0;
                }

                if (job.has("title")) {
                    item.title = job.getString("title");
                } else {
                    item.title = "";
                }

                if (job.has("cover_url_large")) {
                    item.cover_url = job.getString("cover_url_large");
                } else {
                    item.cover_url = "";
                }

                if (job.has("play_url_64")) {
                    item.play_url = job.getString("play_url_64");
                } else {
                    item.play_url = "";
                }

                if (job.has("nickname")) {
                    item.creator = job.getString("nickname");
                } else {
                    item.creator = "";
                }

                if (job.has("created_at")) {
                    item.timer = getLastUpdateTime(job.getString("created_at"));
                }

                if (job.has("plays_count")) {
                    item.play_count = job.getLong("plays_count");
                } else {
                    item.play_count = 0;
                }

                mDataList.add(item);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mDataList;
    }

    /**
     * Takes the first timestamp made of a four-digit year and a month, day, hour, minute and
     * second of one or two digits each, then turns T and each colon into dashes. Input shaped as
     * YYYY-MM-DDThh:mm:ss followed by a zone suffix loses the suffix and gives
     * YYYY-MM-DD-hh-mm-ss.
     */
    private static String getLastUpdateTime(String time) {
        String ret_time = time;
        String patternStr = "[0-9]{4,4}-[0-9]{1,2}-[0-9]{1,2}T[0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}";
        Pattern p = Pattern.compile(patternStr);
        Matcher m = p.matcher(ret_time);
        // Without a match the whole input is kept, but the replacements below still run on it, so
        // any T elsewhere in the text also becomes a dash.
        if (m.find()) {
            ret_time = m.group(0);
        }

        // String.replace changes every occurrence, not just the first; replaceAll reads ":" as a
        // regex, which matches only a literal colon.
        return ret_time.replace("T", "-").replaceAll(":", "-");
    }

    /**
     * Returns the first year-month-day run found, or the input unchanged when none matches; unlike
     * getLastUpdateTime it replaces no characters.
     */
    public static String getLastUpdateWithYMD(String create_at) {
        String ret_time = create_at;
        String patternStr = "[0-9]{4,4}-[0-9]{1,2}-[0-9]{1,2}";
        Pattern p = Pattern.compile(patternStr);
        Matcher m = p.matcher(ret_time);
        if (m.find()) {
            ret_time = m.group(0);
        }

        return ret_time;
    }

    /**
     * The only parser that checks for a null array; it returns null for null or empty input and
     * sets bAll to false on every item.
     */
    private static List<XmlyItemInfo> parseGenreData(JSONArray arrData) {
        List<XmlyItemInfo> mDataList = null;

        if (arrData != null) {
            int arrLen = arrData.length();

            if (arrLen > 0) {
                mDataList = new ArrayList<XmlyItemInfo>();
            }

            for (int i = 0; i < arrLen; i++) {
                try {
                    JSONObject job = arrData.getJSONObject(i);
                    XmlyItemInfo item = new XmlyItemInfo();

                    if (job.has("name")) {
                        item.title = job.getString("name");
                    } else {
                        item.title = "";
                    }

                    if (job.has("cover_url_large")) {
                        item.cover_url = job.getString("cover_url_large");
                    } else {
                        item.cover_url = "";
                    }

                    item.bAll = false;
                    mDataList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return mDataList;
    }

    /**
     * Parses top-level categories into id, title and cover_url, reading the plain cover_url key
     * rather than a _large key as the other parsers do.
     */
    private static List<XmlyItemInfo> parseRecvData(JSONArray arrData) {

        List<XmlyItemInfo> mDataList = null;

        int arrLen = arrData.length();

        if (arrLen > 0) {
            mDataList = new ArrayList<XmlyItemInfo>();
        }

        for (int i = 0; i < arrLen; i++) {
            try {
                JSONObject job = arrData.getJSONObject(i);

                XmlyItemInfo item = new XmlyItemInfo();

                if (job.has("id")) {
                    item.id = job.getLong("id");
                } else {
                    item.id = 0;
                }

                if (job.has("title")) {
                    item.title = job.getString("title");
                } else {
                    item.title = "";
                }

                if (job.has("cover_url")) {
                    item.cover_url = job.getString("cover_url");
                } else {
                    item.cover_url = "";
                }

                mDataList.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mDataList;
    }

    /**
     * Receives category, tag or anchor lists; onSuccess may get null when the reply's array is
     * empty.
     */
    public static interface ISearchXMLYMainListener {
        public void onSuccess(List<XmlyItemInfo> mXmlyList);

        public void onFailed(Throwable e);
    }

    /**
     * Receives album or track pages plus the reply's total_count, which is 0 when the reply has
     * none.
     */
    public static interface ISearchXMLYAlbumListener {
        public void onSuccess(List<XmlyAlbumItemInfo> albums, int totalCount);

        public void onFailed(Throwable e);
    }

}

/*
 * Turns a JSON understanding result into a map holding at most an artist and a song name.
 * parseUnderstandResult reads semantic.slots through parseJsonObjectArtist, then falls back to
 * putting the whole recognized text under ARTIST when neither key was filled. A parse failure is
 * printed, and whatever was collected up to that point is returned, so callers get a possibly
 * empty map rather than an exception.
 */
package com.galsaza.view.dlg.voicesearch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnderstanderJsonParser {

    public final static String ARTIST = "artist";
    public final static String SONGNAME = "songname";

    public static Map<String, String> parseUnderstandResult(String json) {
        Map<String, String> rst = new HashMap<String, String>();

        try {
            // 解析语义结果json数据
            JSONObject resultJson = new JSONObject(json);
            // 语义结果
            if (resultJson.has("semantic")) {
                JSONObject smtcJson = resultJson.getJSONObject("semantic");
                // 语义slots内容集
                if (smtcJson.has("slots")) {
                    JSONObject slotsJson = smtcJson.getJSONObject("slots");
                    parseJsonObjectArtist(slotsJson, rst);
                }
            }
            if (resultJson.has("text")) {
                // Example: {"text":"hello"} with no semantic part gives {artist=hello}, while a
                // slots song alone blocks this fallback and leaves the text unused.
                if (rst.get(ARTIST) == null && rst.get(SONGNAME) == null) {
                    rst.put(ARTIST, resultJson.getString("text"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * 从slots中获取artist和song，结果集
     * @param jsonObject Json格式的语义结果json数据
     */
    private static void parseJsonObjectArtist(JSONObject jsonObject,
                                              Map<String, String> rst) throws JSONException {
        // A key is filled only when it is absent or blank, so an earlier value wins; on a fresh
        // map both checks pass.
        String existingArtist = rst.get(ARTIST);
        if (existingArtist == null || existingArtist.trim().length() == 0) {
            if (jsonObject.has("artist")) { // 歌手名称
                rst.put(ARTIST, jsonObject.getString("artist"));
            }
        }
        String existingSongName = rst.get(SONGNAME);
        if (existingSongName == null || existingSongName.trim().length() == 0) {
            if (jsonObject.has("song")) { // 歌曲名称
                rst.put(SONGNAME, jsonObject.getString("song"));
            }
        }
    }

    /**
     * Follows the same fill-if-blank rule as parseJsonObjectArtist, but reads the singer and name
     * slots instead.
     */
    private static void parseJsonObjectSinger(JSONObject jsonObject, Map<String, String> rst) throws JSONException {
        String existingArtist = rst.get(ARTIST);
        if (existingArtist == null || existingArtist.trim().length() == 0) {
            if (jsonObject.has("singer")) { // 歌手名称
                rst.put(ARTIST, jsonObject.getString("singer"));
            }
        }
        String existingSongName = rst.get(SONGNAME);
        if (existingSongName == null || existingSongName.trim().length() == 0) {
            if (jsonObject.has("name")) { // 歌曲名称
                rst.put(SONGNAME, jsonObject.getString("name"));
            }
        }
    }

}

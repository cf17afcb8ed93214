/*
 * Resolves a cover image URL for an album through two HTTP lookups: first by album id, then, if
 * that gives nothing, by singer id. Each lookup fills a URL template with a field from AlbumInfo
 * and passes it to ImageUrlUtils.getImageUrl. It parses the returned string as JSON and takes
 * "picUrl" from the "data" object only when the id or name in the response matches the request.
 * Any parse or missing-field error is swallowed, and that lookup yields null.
 */
package com.galsaza.action.downimage.cover;

import com.galsaza.model.AlbumInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DownloadTTPOD implements IDownloadImageUrl {

    /**
     * Each template has one %s filled by String.format: the album template takes album_id, the
     * singer template takes Singer_ID, and the artist template takes a URL-encoded artist name.
     */
    static String albumIdUrl = "http://api.dongting.com/song/album/%s";
    static String singerIdUrl = "http://api.dongting.com/song/singer/%s?detail=false";
    static String singerNameUrl = "http://lp.music.ttpod.com/pic/down?artist=%s";

    public DownloadTTPOD() {
    }

    @Override
    public String getImageUrl(AlbumInfo albumInfo) {
        String imageUrl = getAlbumIdUrl(albumInfo);
        // Both a real null and the literal text "null" count as no result, and either one triggers
        // the singer-id lookup.
        if (isImageUrlNull(imageUrl)) {
            imageUrl = getSingerIdUrl(albumInfo);
        }
        return imageUrl;
    }

    private static String getAlbumIdUrl(AlbumInfo albumInfo) {
        String albumIdImageUrl;
        String url = String.format(albumIdUrl, albumInfo.album_id);
        String imageUrlData = ImageUrlUtils.getImageUrl(url);
        albumIdImageUrl = null;
        // A null or empty response skips parsing, so the method returns null without building a
        // JSONObject.
        if (imageUrlData != null && imageUrlData.length() > 0) {
            // Any JSON error, such as a missing "picUrl", falls into the empty catch and leaves
            // the result null.
            try {
                JSONObject jsobj = new JSONObject(imageUrlData);
                if (jsobj != null && jsobj.has("data")) {
                    JSONObject o = jsobj.getJSONObject("data");
                    if (o.has("albumId")) {
                        long albumId = o.getLong("albumId");
                        // The returned album id must equal the requested one, so an answer for a
                        // different album yields null rather than a wrong cover.
                        if (albumId == albumInfo.album_id) {
                            albumIdImageUrl = o.getString("picUrl");
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return albumIdImageUrl;
    }

    private static String getSingerIdUrl(AlbumInfo albumInfo) {
        String singerIdImageUrl;
        String url = String.format(singerIdUrl, albumInfo.Singer_ID);
        String imageUrlData = ImageUrlUtils.getImageUrl(url);
        singerIdImageUrl = null;
        // This lookup has no empty-response check; an empty string makes the JSONObject
        // constructor throw, and the catch turns that into null.
        try {
            JSONObject jsobj = new JSONObject(imageUrlData);
            if (jsobj != null && jsobj.has("data")) {
                JSONObject o = jsobj.getJSONObject("data");
                if (o.has("name")) {
                    String name = o.getString("name");
                    // The comparison is exact and case-sensitive, so "Adele" does not match
                    // "adele"; a null artist never matches.
                    if (name.equals(albumInfo.artist)) {
                        singerIdImageUrl = o.getString("picUrl");
                    }
                }
            }
        } catch (Exception e) {
        }
        return singerIdImageUrl;
    }

    /**
     * Looks up by artist name and returns "singerPic" with no check that the response belongs to
     * that artist.
     */
    private static String getSingerNameUrl(AlbumInfo albumInfo) {
        String singerNameImageUrl;
        String url = String.format(singerNameUrl, URLEncoder.encode(albumInfo.artist));
        String imageUrlData = ImageUrlUtils.getImageUrl(url);
        singerNameImageUrl = null;
        try {
            JSONObject jsobj = new JSONObject(imageUrlData);
            if (jsobj != null && jsobj.has("data")) {
                JSONObject o = jsobj.getJSONObject("data");
                if (o.has("singerPic")) {
                    singerNameImageUrl = o.getString("singerPic");
                }
            }
        } catch (Exception e) {
        }
        return singerNameImageUrl;
    }

    private boolean isImageUrlNull(String imageUrl) {
        return imageUrl == null || imageUrl.equals("null");
    }
}

/*
 * Shows an album's cover in an ImageView in two steps: it resolves the image URL, then hands that
 * URL to ImageLoader for display. Resolved URLs are kept in an access-ordered map whose key comes
 * from the title, artist and album. A repeated request for the same album therefore skips the
 * ImageURITask lookup. checkSize trims the map after every insert, so it never stays above its
 * limit between calls.
 */
package com.galsaza.action.downimage.baidu;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.galsaza.action.ImageURITask;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.model.AlbumInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// 缓存从baidu下载到的地址
public class ImageBaiduLoader {
    Context context = null;
    ImageLoader imageLoader = null;

    public ImageBaiduLoader(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    private final int MAX_CACHE_SIZE = 500;
    /**
     * Passing true as the third argument orders entries by access, so iteration starts at the
     * entry read or written longest ago; that is the entry checkSize removes first.
     */
    Map<String, String> cacheUrl = Collections.synchronizedMap(new LinkedHashMap<String, String>(50, 0.5f, true)); // Last argument true for LRU ordering

    private String generateKey(AlbumInfo albumInfo) {
        // The key is the decimal hashCode of "title,artist,album". A null field appears as the
        // text null, so the key never fails on missing fields.
        String ai = albumInfo.title + "," + albumInfo.artist + "," + albumInfo.album;
        return String.valueOf(ai.hashCode());
    }

    private String getImageUrl(AlbumInfo albumInfo) {
        return cacheUrl.get(generateKey(albumInfo));
    }

    private void putImageUrl(AlbumInfo albumInfo, String imageUrl) {
        cacheUrl.put(generateKey(albumInfo), imageUrl);
        checkSize();
    }

    private void checkSize() {
        synchronized (this) {
            int size = cacheUrl.size();
            Log.i("ImageBaiduLoader", "cache size=" + size + " length=" + cacheUrl.size());
            // Entries are removed from the front of the iterator until the count is back at the
            // limit; for example, 501 entries lose exactly one, the least recently used.
            if (size > MAX_CACHE_SIZE) {
                Iterator<Map.Entry<String, String>> iter = cacheUrl.entrySet().iterator();
                while (iter.hasNext()) {
                    iter.next();
                    size--;
                    iter.remove();
                    if (size <= MAX_CACHE_SIZE) break;
                }
                Log.i("ImageBaiduLoader", "Clean cache. New size " + cacheUrl.size());
            }
        }
    }

    public void DisplayImage(final AlbumInfo albumInfo, final ImageView imageView, final int stub_id) {
        String imageUrl = getImageUrl(albumInfo);
        // On a miss the lookup runs asynchronously and this method returns at once. The view is
        // only updated later, from the callback.
        if (imageUrl == null) {
            ImageURITask urltask = new ImageURITask(albumInfo);
            urltask.setCallback(new ImageURITask.IImageUrlCallback() {
                @Override
                public void onLoadedImageURI(String imageURI) {
                    // Only a non-null URI is cached, so a failed lookup is retried on the next
                    // call. The URI is still passed on to ImageLoader even when it is null.
                    if (imageURI != null) {
                        putImageUrl(albumInfo, imageURI);
                    }
                    imageLoader.DisplayImage(imageURI, imageView, stub_id, null);
                }
            });
            urltask.execute();

        } else {
            imageLoader.DisplayImage(imageUrl, imageView, stub_id, null);
        }

    }
}

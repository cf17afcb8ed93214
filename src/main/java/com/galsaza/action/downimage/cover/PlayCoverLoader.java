/*
 * Single shared cover loader whose one-argument DisplayImage delegates to the inherited
 * two-argument overload. It passes a fixed callback, so every bitmap it loads goes to
 * AlbumMetadataUpdater.notifyUpdateCover.
 */
package com.galsaza.action.downimage.cover;

import android.graphics.Bitmap;

import com.galsaza.model.albuminfo.AlbumMetadataUpdater;

public class PlayCoverLoader extends CoverImageLoader {

    /**
     * Holder class: the instance is created when me() first touches CoverBinder, and JVM class
     * initialization makes that creation happen once.
     */
    private static class CoverBinder {
        public static PlayCoverLoader binder = new PlayCoverLoader();
    }

    private PlayCoverLoader() {

    }

    public static PlayCoverLoader me() {
        return CoverBinder.binder;
    }

    private final ICoverCallback coverCallback = new ICoverCallback() {
        @Override
        public void callback(Bitmap bm) {
            AlbumMetadataUpdater.me().notifyUpdateCover(bm);
        }
    };

    public void DisplayImage(CoverInfoItem coverInfoItem) {
        DisplayImage(coverInfoItem, coverCallback);
    }
}

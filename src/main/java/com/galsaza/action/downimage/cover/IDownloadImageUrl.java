/*
 * Resolves an album's cover image URL; DownloadTTPOD implements it with HTTP lookups.
 */
package com.galsaza.action.downimage.cover;

import com.galsaza.model.AlbumInfo;

public interface IDownloadImageUrl {
    public String getImageUrl(AlbumInfo albumInfo);
}

/*
 * Callback for an album-list result: onSuccess gets the album item and its item list, onFailure
 * the error.
 */
package com.galsaza.action.ximalaya_new;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

public interface IXmlyNewAlbumListCallback {
	public void onSuccess(XmlyNewAlbumListItem data, List<XmlyNewBaseItem> arrData);
    public void onFailure(Throwable error);
}

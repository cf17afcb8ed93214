/*
 * Reuses the album-track page, with its title bar, back button and search on request start, but
 * queries TYPE_ZHUBO_TRACKS instead.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.details;

import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchPageType;

/**
 * 主播的所有声音
 */
public class FragTabXmlySearchZhuboTracksDetails extends FragTabXmlySearchAlbumTracksDetails {

    @Override
    protected XmlySearchPageType getSearchPageType() {
        return XmlySearchPageType.TYPE_ZHUBO_TRACKS;
    }

}

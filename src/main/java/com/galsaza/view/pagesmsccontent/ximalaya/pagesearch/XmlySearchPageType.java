package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

/**
 * What a search page lists; each page subclass names its own type.
 */
public enum XmlySearchPageType {
	TYPE_ALBUM, TYPE_VOICE, TYPE_ZHUBO, TYPE_ALBUM_TRACKS, TYPE_ZHUBO_TRACKS, TYPE_ZHUBO_ALUBMS
}

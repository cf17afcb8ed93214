/*
 * Process-wide java.util.Observable that broadcasts album and playback updates. Each notify method
 * tags its content with a MessageAlbumType and passes it to notifyInner. notifyInner wraps the
 * pair in a MessageAlbumObject, marks the observable changed and calls notifyObservers
 * synchronously on the caller's thread. Observers tell updates apart by getType() and cast
 * getMessage() themselves.
 */
package com.galsaza.model.albuminfo;

import java.util.Map;
import java.util.Observable;

public class AlbumMetadataUpdater extends Observable {
	private static final class UpdaterBinder {
		public static final AlbumMetadataUpdater binder = new AlbumMetadataUpdater();
	}
	
	private AlbumMetadataUpdater() {
	}
	
	public static AlbumMetadataUpdater me() {
		return UpdaterBinder.binder;
	}
	
	public void notifyUpdateCover(Object content) {
		notifyInner(MessageAlbumType.TYPE_UPDATE_COVER, content);
	}
	
	public void notifyUpdateAlbumInfo(Object content) {
		notifyInner(MessageAlbumType.TYPE_UPDATE_ALBUMINFO, content);
	}
	
	public void notifyUpdateVolume(Object content) {
		notifyInner(MessageAlbumType.TYPE_UPDATE_VOLUME, content);
	}
	
	public void notifyUpdateSeektime(Object content) {
		notifyInner(MessageAlbumType.TYPE_UPDATE_SEEKTIME, content);
	}
	
	public void notifyUpdatePlaystatus(Object content) {
		notifyInner(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS, content);
	}
	
	public void notifyUpdatePlaymode(Object content) {
		notifyInner(MessageAlbumType.TYPE_UPDATE_PLAYMODE, content);
	}
	
	public void notifyUpdateChannel(Object content) {
		notifyInner(MessageAlbumType.TYPE_UPDATE_CHANNEL, content);
	}
	
	public void notifyUpdateCommonBlurBg(Object content) {
		notifyInner(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG, content);
	}
	
	/**
	 * setChanged must come first, because notifyObservers does nothing unless the changed flag is
	 * set and clears it afterwards, so each broadcast needs its own setChanged.
	 */
	private void notifyInner(MessageAlbumType type, Object content) {
		this.setChanged();
		MessageAlbumObject msg = new MessageAlbumObject(type, content);
		this.notifyObservers(msg);
	}

	/**
	 * Observers receive this same map object as the message.
	 */
	public void notifySearchDossTingbaBooks(Map<String,String> searchResults) {
		notifyInner(MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_BOOKS, searchResults);
	}
	
	public void notifySearchDossTingbaMusics(Map<String,String> searchResults) {
		notifyInner(MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_MUSICS, searchResults);
	}
}

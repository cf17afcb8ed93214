/*
 * Pairs a MessageAlbumType with an untyped payload; AlbumMetadataUpdater builds these, and
 * observers read them back through the two getters.
 */
package com.galsaza.model.albuminfo;

public class MessageAlbumObject {
	private MessageAlbumType type;
	private Object message;
	
	public MessageAlbumObject(MessageAlbumType type, Object message) {
		super();
		this.type = type;
		this.message = message;
	}
	
	public MessageAlbumType getType() {
		return type;
	}
	
	public Object getMessage() {
		return message;
	}
}

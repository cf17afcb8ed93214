/*
 * Message about a play queue that carries a uuid, a kind and a string payload; the fields are set
 * in the constructor and read through getters.
 */
package com.galsaza.model;

public class PlayQueueMessage {
	/**
	 * The kind tells how to read the message text: as a playlist name, a loop mode or a current
	 * index.
	 */
	public enum PlayQueueMessageType {
		CurretPlayListName, LoopMode, CurrentIndex
	}
	PlayQueueMessageType type;
	String message;
	String uuid;
	
	public PlayQueueMessage(String uuid, PlayQueueMessageType type,
			String message) {
		super();
		this.uuid = uuid;
		this.type = type;
		this.message = message;
	}
	public String getUuid() {
		return uuid;
	}
	public PlayQueueMessageType getType() {
		return type;
	}
	public String getMessage() {
		return message;
	}
	
	@Override
	public String toString() {
		return "PlayQueueMessage [type=" + type + ", message=" + message
				+ ", uuid=" + uuid + "]";
	}
}

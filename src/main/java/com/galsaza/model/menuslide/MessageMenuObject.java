package com.galsaza.model.menuslide;

/**
 * What MenuSlideInstaller tells its observers: a type and, for some types, a payload.
 */
public class MessageMenuObject {
	private MessageMenuType type;
	private Object message;

	public MessageMenuObject(MessageMenuType type) {
		this.type = type;
	}

	public MessageMenuType getType() {
		return type;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}
}

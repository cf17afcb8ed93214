package com.bravevan.library.smartlinkver2.udp;

import java.util.Map;
import java.util.Observable;

/**
 * Hands what the listener threads hear to the running EasylinkBroadcastReceiver: a map when the
 * speaker reports itself online, null when the speaker asks this phone to stop sending.
 */
public class SmartLinkController extends Observable {
	private static final SmartLinkController instance = new SmartLinkController();

	private SmartLinkController() {}

	public static SmartLinkController getInstance() {
		return instance;
	}

	public void notifyStop() {
		setChanged();
		notifyObservers(null);
	}

	public void onMessage(Map<String, Object> map) {
		setChanged();
		notifyObservers(map);
	}
}

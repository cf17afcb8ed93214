package com.bravevan.library.smartlinkver2;

/**
 * Called periodically while credentials are being sent, so the app can look for the speaker.
 */
public interface IEasylinkSearchExecutor {
	public void executeEasylinkSearch();
}

/*
 * Callbacks that EasyLinkController fires on start, each successful send, send failure, stop and
 * timeout.
 */
package com.galsaza.utils.easylink;

public interface OnLinkingListener {
	public void onStart();
	public void onSending(int currentDuration, int maxDuration);
	public void onSendFailure(Exception e);
	public void onStop();
	public void onTimeout();
}

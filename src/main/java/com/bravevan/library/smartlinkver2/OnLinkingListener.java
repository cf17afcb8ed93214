package com.bravevan.library.smartlinkver2;

/**
 * Progress of one easylink run. EasylinkBroadcastReceiver calls these on the main thread.
 */
public interface OnLinkingListener {
	public void onStart();

	public void onSending(int currentDuration, int maxDuration);

	public void onSendFailure(Exception e);

	public void onStop();

	public void onTimeout();

	public void onLinkCompleted(String IP, String uuid);
}

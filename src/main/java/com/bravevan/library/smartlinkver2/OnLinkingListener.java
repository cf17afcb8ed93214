package com.bravevan.library.smartlinkver2;

/**
 * Progress of one easylink run, plus the speaker that answered. EasylinkBroadcastReceiver calls
 * these on the main thread.
 */
public interface OnLinkingListener extends com.galsaza.utils.easylink.OnLinkingListener {
	public void onLinkCompleted(String IP, String uuid);
}

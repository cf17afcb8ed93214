package com.galsaza.action.backupmode;

public interface IBackupmodeListener {
	/**
	 * True when the speaker reports that it reaches the internet.
	 */
	void onInternetStatus(boolean isInternetAccessed);
}

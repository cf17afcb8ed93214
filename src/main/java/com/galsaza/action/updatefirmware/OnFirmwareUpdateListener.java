package com.galsaza.action.updatefirmware;

/**
 * Progress of a firmware upgrade run by FirmwareNewUpdater.
 */
public interface OnFirmwareUpdateListener {
	void onStart();

	void onStartFailed();

	void onUpdate(FirmwareStatus status, String progressStatus);

	void onUpdateFailed(FirmwareStatus status, String progressStatus);

	/**
	 * The speaker does not know the download-status command.
	 */
	void onUpdateNocmd();

	void onCompleted();

	void onTimout();
}

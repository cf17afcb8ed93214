package com.galsaza.action.backupmode;

import android.app.Activity;
import android.content.Context;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

/**
 * A speaker in backup (recovery) firmware can only be upgraded while it is online. After the user
 * has been warned, this asks the speaker for its status (getStatusEx) and reports whether it
 * reaches the internet; a failed request counts as offline. A loading dialog shows meanwhile.
 */
public class BackupmodeController {

	public static void showWarning(Context context, DeviceItem item, final IBackupmodeListener listener) {
		final Activity activity = context instanceof Activity ? (Activity) context : null;
		if (item == null) {
			if (listener != null) {
				listener.onInternetStatus(false);
			}
			return;
		}
		WAApplication.me.showProgDlg(activity, true, null);
		DeviceSettingAction.requestDeviceProperty(item, new DeviceSettingAction.IDevicePropertyRequest() {
			@Override
			public void onSuccess(String text, DeviceProperty prop) {
				WAApplication.me.showProgDlg(activity, false, null);
				if (listener != null) {
					listener.onInternetStatus(prop != null && prop.isInternetAccessed());
				}
			}

			@Override
			public void onFailed(Throwable error) {
				WAApplication.me.showProgDlg(activity, false, null);
				if (listener != null) {
					listener.onInternetStatus(false);
				}
			}
		});
	}
}

/*
 * Builds long-duration toasts, either from the dlg_toast_view layout with an optional icon and
 * title or around a view the caller supplies. Both factories build on WAApplication.me and ignore
 * their context argument, and neither shows the toast, so the caller must call show().
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;

public class DlgToast {

	static private View makeToastView(Context context) {
		View toastView = LayoutInflater.from(context).inflate(
				R.layout.dlg_toast_view, null);
		return toastView;
	}

	public static Toast makeToast(Context activity, int toastIconID,
			String toastTitle) {
		View toastView = makeToastView(WAApplication.me);
		TextView vtitle = (TextView) toastView.findViewById(R.id.vtitle);
		ImageView vicon = (ImageView) toastView.findViewById(R.id.vicon);

		Toast toast = new Toast(WAApplication.me);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastView);

		// An icon id of 0 hides the icon; any other id is applied as the icon's background, not
		// its image source.
		if (toastIconID == 0)
			vicon.setVisibility(View.GONE);
		else
			vicon.setBackgroundResource(toastIconID);

		// A null title keeps whatever text the layout defines.
		if (toastTitle != null) {
			vtitle.setText(toastTitle);
		}
		return toast;
	}

	public static Toast makeToast(Activity activity, View cview) {
		Toast tt = new Toast(WAApplication.me);
		tt.setDuration(Toast.LENGTH_LONG);
		tt.setView(cview);
		return tt;
	}

}

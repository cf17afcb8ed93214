/*
 * A centered, untitled dialog with three rows. The router-setup row and the direct-device row are
 * forwarded to an IOnClickItemCallback, and the cancel row closes the dialog. Back presses and
 * outside taps do nothing, so the cancel row is the dialog's own way out. The callback is read at
 * click time, so it may be set after construction.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.utils.FontManager;

public class DlgAddDevicePopUp extends Dialog
{
	TextView vtitle;
	private LinearLayout vRouterLayout;
	private LinearLayout vAddDeviceLayout;
	private LinearLayout vCancelLayout = null;

	private Context context;

	private IOnClickItemCallback callback;

	public DlgAddDevicePopUp(Context context)
	{
		super(context);
		this.context = context;
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		// requestFeature has to run before setContentView below, or the platform throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background, so only the inflated layout is drawn.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		this.setContentView(createContentView());
	}

	private View createContentView()
	{
		View cview = LayoutInflater.from(context).inflate(R.layout.dlg_add_device_popup, null);
		FontManager.changeFonts((ViewGroup)cview);

		vtitle = (TextView)cview.findViewById(R.id.vtitle);
		vRouterLayout = (LinearLayout)cview.findViewById(R.id.vrounterlayout);
		vAddDeviceLayout = (LinearLayout)cview.findViewById(R.id.vadddevice_layout);
		vCancelLayout = (LinearLayout)cview.findViewById(R.id.vcancel_layout);

		// 路由配置
		vRouterLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Without a callback these two rows do nothing, and neither of them dismisses the
				// dialog.
				if (callback != null)
					callback.doClickRounter();

			}
		});

		// 直接配置本设备
		vAddDeviceLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				if (callback != null)
					callback.doClickAddDevice();
			}
		});

		// 取消
		vCancelLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				dismissDlg();
			}
		});
		return cview;
	}

	/**
	 * showDlg and dismissDlg both check isShowing first, so repeated calls have no further effect.
	 */
	public void showDlg()
	{
		if (!this.isShowing())
		{
			this.show();
		}
	}

	public void dismissDlg()
	{
		if (this.isShowing())
		{
			this.dismiss();
		}
	}

	public void setOnClickItemCallback(IOnClickItemCallback callback)
	{
		this.callback = callback;
	}

	public interface IOnClickItemCallback
	{
		void doClickRounter();

		void doClickAddDevice();
	}
}

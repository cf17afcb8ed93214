/*
 * A full-screen popup that shows a fixed configuration image, with a close button that dismisses
 * it. Each call to show sets the image and then places the popup at the bottom of the anchor
 * view's window with no offset. Outside touches and focus are enabled, and a style from resources
 * animates the popup.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dosstingba.R;

public class DlgDeviceDragHolder extends PopupWindow
{

	Context context;
	ImageView vimgHolder;

	public DlgDeviceDragHolder(Context context)
	{
		super(context);
		this.context = context;
		View cview = LayoutInflater.from(context).inflate(R.layout.dlg_device_dragholder, null);
		this.setContentView(cview);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable());

		// 动画效果
		this.setAnimationStyle(R.style.dlg_favorite_anim_style);

		vimgHolder = (ImageView)cview.findViewById(R.id.vdev_drag_holder);
		Button vclose = (Button)cview.findViewById(R.id.vdev_drag_close);
		vclose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				DlgDeviceDragHolder.this.dismiss();
			}
		});
	}

	public void show(View archorView)
	{
		int imageID = R.drawable.icon_drag_dev_cfg;
		vimgHolder.setImageResource(imageID);
		// The anchor only supplies the window; the popup is placed at that window's bottom edge
		// with zero x and y offset.
		this.showAtLocation(archorView, Gravity.BOTTOM, 0, 0);
	}
}

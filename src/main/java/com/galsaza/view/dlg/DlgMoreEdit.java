/*
 * Shows a small menu dialog at an offset from the top-right corner, with a music management entry
 * and a preset management entry, each reported through IOnClickItemCallback. Taps call the
 * callback without closing the dialog, so the callback or a dismissDlg call has to close it.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dosstingba.R;

public class DlgMoreEdit extends Dialog {

	private Context context;
	private LinearLayout vMusicLayout;
	private LinearLayout vPresetLayout;
	
	private IOnClickItemCallback callback;

	public DlgMoreEdit(Context context, int x, int y) {
		super(context);
		this.context = context;
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With TOP|RIGHT gravity, x is measured leftward from the right edge and y downward from
        // the top. For example, x 20 and y 100 place the dialog 20 px in from the right edge and
        // 100 px down.
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.x = x;
        lp.y = y;
        
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// Unlike the other dialogs in this package, this one closes on the back key and on outside
		// taps.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		setContentView(createView());
        
	}

	private View createView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dlg_thridpoint_more, null);
		
		vMusicLayout = (LinearLayout) view
				.findViewById(R.id.vmusiclayout);
		vPresetLayout = (LinearLayout) view.findViewById(R.id.vpresetlayout);
		
		vMusicLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.doClickMusicMgt();
				}
			}
		});
		vPresetLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.doClickPresetMgt();
				}
			}
		});

		return view;
	}

	/**
	 * The isShowing checks make repeated show or dismiss calls do nothing after the first.
	 */
	public void showDlg() {
		if (isShowing() == false) {
			show();
		}
	}

	public void dismissDlg() {
	    if (isShowing() == true) {
	    	dismiss();
	    }   
	}
	
	public interface IOnClickItemCallback {
		public void doClickMusicMgt();
		public void doClickPresetMgt();
	}
	
	public void setOnClickItemCallback(IOnClickItemCallback callback) {
		this.callback = callback;
	}
}

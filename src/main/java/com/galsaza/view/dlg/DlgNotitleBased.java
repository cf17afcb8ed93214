/*
 * Provides a base Dialog that is untitled, transparent, centered and closable only from code,
 * whichever of the three constructors is used.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

public class DlgNotitleBased extends Dialog {

	public DlgNotitleBased(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public DlgNotitleBased(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public DlgNotitleBased(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Called from every constructor right after super and before any content is set, which is the
	 * only point where requestFeature is still accepted.
	 */
	private void init(Context context){
		// 去掉Dialog的标题
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 背景透明
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// 返回键不会取消
		setCancelable(false);
		// 触摸外面不会取消
		setCanceledOnTouchOutside(false);
		// 默认居中显示
		getWindow().setGravity(Gravity.CENTER);
	}

}

/*
 * Receives a click in a popup, along with the popup and its content view.
 */
package com.galsaza.view.dlg;

import android.view.View;
import android.widget.PopupWindow;

public interface IDlgViewClickListener {
	/**
	 * 点击某项
	 */
	void onClick(PopupWindow popupWindow, View cview);

}

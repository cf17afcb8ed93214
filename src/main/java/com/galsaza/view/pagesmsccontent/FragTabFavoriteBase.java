/*
 * Favorite-tab base fragment whose onCreate runs loadPresetDlg, which returns at once unless
 * hasDlgPreset, overridable by subclasses, allows it.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;

import com.galsaza.view.dlg.DlgPresetKey;

public class FragTabFavoriteBase extends FragTabBackBase {
	
	public boolean hasDlgPreset() { return true; }
	
	private DlgPresetKey dlgPreset;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadPresetDlg();
	}
	
	private void loadPresetDlg() {
		if (!hasDlgPreset())
			return;
	}
	
}

/*
 * Callback that receives the clicked view and an int value supplied by the caller.
 */
package com.galsaza.adapter.iheartradio;

import android.view.View;

public interface NIHRMoreClickListener {
	public void onItemClickListener(View v, int value);
}

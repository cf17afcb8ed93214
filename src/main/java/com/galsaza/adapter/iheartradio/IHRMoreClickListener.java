/*
 * Callback for a row's "more" button, given the clicked view and the row position.
 */
package com.galsaza.adapter.iheartradio;

import android.view.View;

public interface IHRMoreClickListener {
	public void onItemClickListener(View v, int position);
}

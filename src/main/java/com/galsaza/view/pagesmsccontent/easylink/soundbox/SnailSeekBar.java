package com.galsaza.view.pagesmsccontent.easylink.soundbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Progress bar of the easylink sending page; only the code moves it.
 */
public class SnailSeekBar extends SeekBar {

	public SnailSeekBar(Context context) {
		super(context);
	}

	public SnailSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

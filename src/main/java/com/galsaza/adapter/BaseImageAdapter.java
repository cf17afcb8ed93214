/*
 * Gives image-showing adapters a shared default drawable, global_images, through getDefaultIconID.
 */
package com.galsaza.adapter;

import android.widget.BaseAdapter;

import com.dosstingba.R;

public abstract class BaseImageAdapter extends BaseAdapter {
	
	protected int getDefaultIconID() {
		return R.drawable.global_images;
	}
}

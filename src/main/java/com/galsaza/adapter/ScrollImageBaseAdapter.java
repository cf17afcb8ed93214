/*
 * Base adapter that holds an ImageLoader and an init-show flag for subclasses to read and set. Its
 * own list methods describe an empty list (count 0, null item, null view), so a subclass must
 * override them to show rows. getDefaultCoverId gives the placeholder drawable for covers.
 */
package com.galsaza.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;

/**
 * 可显示网络图片基础适配类
 * 
 * 
 */
public class ScrollImageBaseAdapter extends BaseAdapter {

	protected ImageLoader mImageLoader;

	/**
	 * Only stored and returned here; what it controls is decided by the code that reads it.
	 */
	private boolean isInitShow = false;

	public boolean isInitShow() {
		return isInitShow;
	}

	public void setInitShow(boolean isInitShow) {
		this.isInitShow = isInitShow;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public int getDefaultCoverId() {
		return R.drawable.global_images;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return null;
	}

}

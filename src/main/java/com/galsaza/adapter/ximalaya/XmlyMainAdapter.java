/*
 * Shows XmlyItemInfo entries as rows with a title and a cover image, one row per list item. This
 * adapter owns its own ImageLoader, exposed through getImageLoader, and loads each cover on every
 * bind without checking isInitShow(). It sets no click listener of its own.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.ScrollImageBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 音频专辑主界面列表
 * 
 *
 */
public class XmlyMainAdapter extends ScrollImageBaseAdapter {
	List<XmlyItemInfo> mList = new ArrayList<XmlyItemInfo>();
	Context context;
	ImageLoader imageLoader;

	public XmlyMainAdapter(Context c) {
		context = c;
		// The loader is created per adapter, and its image size is set to 120 by 120 before any
		// row is bound.
		imageLoader = new ImageLoader(c);
		imageLoader.setImageRect(120, 120);
	}

	@Override
	public ImageLoader getImageLoader() {
		return this.imageLoader;
	}

	public void setList(List<XmlyItemInfo> mlist) {
		mList = mlist;
	}

	public List<XmlyItemInfo> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		HolderView hv;
		if (v == null) {
			hv = new HolderView();
			v = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_folder, null);
			hv.vimg = (ImageView) v.findViewById(R.id.vicon);
			hv.vtitle = (TextView) v.findViewById(R.id.vtitle);

			v.setTag(hv);
		}
		hv = (HolderView) v.getTag();

		XmlyItemInfo item = mList.get(position);
		hv.vtitle.setText(item.title);
		// Loads the cover each time the row is bound, passing global_images as the default image.
		imageLoader.DisplayImage(item.cover_url, hv.vimg, R.drawable.global_images, null);
		return v;
	}

	static class HolderView {
		ImageView vimg = null;
		TextView vtitle = null;
	}

}

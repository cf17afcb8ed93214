/*
 * Shows the tags of a category as rows with a cover image and the tag name, each element cast to
 * XmlyNewTagListItem. The list is swapped in with setList, and rows are reused through a
 * HolderView kept in each view's tag. Covers load through the base class's mImageLoader with a
 * fixed placeholder drawable.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewFenleiTagListAdapter extends ScrollImageBaseAdapter {
	/**
	 * Stored as given by setList with no copy; null makes getCount return zero.
	 */
	List<XmlyNewBaseItem> mList = new ArrayList<XmlyNewBaseItem>(); 
	Context context;

	public XmlyNewFenleiTagListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<XmlyNewBaseItem> mlist) {
		this.mList = mlist;
	}

	public List<XmlyNewBaseItem> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return (null == mList) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the tag item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class HolderView {
		ImageView vimg = null;
		TextView vtitle = null;
		
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView hv;

		// Inflates and caches views only for a new row; recycled rows take the holder from their
		// tag.
		if (view == null) {
			hv = new HolderView();

			view = (LayoutInflater.from(context)).inflate(R.layout.item_ximalaya_new_taglist, null);
			hv.vimg = (ImageView) view.findViewById(R.id.vicon);
			hv.vtitle = (TextView) view.findViewById(R.id.vtitle);

			view.setTag(hv);

		} else {
			hv = (HolderView) view.getTag();
		}

		// Every element must be an XmlyNewTagListItem, or this cast throws.
		XmlyNewTagListItem info = (XmlyNewTagListItem) mList.get(position);
		
		hv.vtitle.setText(info.tag_name);
		// Unlike the album adapters, there is no isInitShow() or null check here. mImageLoader
		// must be set before the first row binds, and covers load on every bind.
		mImageLoader.DisplayImage(info.cover_url_large, hv.vimg, R.drawable.global_images, null);

		return view;
	}
}

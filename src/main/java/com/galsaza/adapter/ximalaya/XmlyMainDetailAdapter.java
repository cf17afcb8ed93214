/*
 * Shows XmlyItemInfo entries as rows with a title and a cover, where the stored tab type chooses
 * how each row is filled. The caller sets rows with setCurrList and the type with setCurrTabType,
 * and the list then binds rows in getView. A tap on any row reports its position and the current
 * list to OnAdapterItemClickListener.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.ScrollImageBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 音频专辑主界面子列表
 * 
 *
 */
public class XmlyMainDetailAdapter extends ScrollImageBaseAdapter {
	private List<XmlyItemInfo> mList = new ArrayList<XmlyItemInfo>();
	private Context context = null;
	/**
	 * getView reads this tab type: 0 and 1 select the two fill modes, and any other value sets
	 * neither title nor image.
	 */
	private int type = 0;

	public void setCurrList(List<XmlyItemInfo> mlist) {
		this.mList = mlist;
	}

	public List<XmlyItemInfo> getCurrList() {
		return this.mList;
	}

	public void setCurrTabType(int index) {
		this.type = index;
	}

	public int getCurrType() {
		return this.type;
	}

	public XmlyMainDetailAdapter(Context c) {
		context = c;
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
	public View getView(final int position, View v, ViewGroup arg2) {
		HolderView hv = null;
		if (v == null) {
			hv = new HolderView();
			v = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_folder, null);
			hv.vimg = (ImageView) v.findViewById(R.id.vicon);
			hv.vtitle = (TextView) v.findViewById(R.id.vtitle);
			hv.vcontainer = v;
			v.setTag(hv);
		}
		hv = (HolderView) v.getTag();
		XmlyItemInfo item = mList.get(position);
		hv.vtitle.setTag(Integer.valueOf(position));
		
		int img_ID = getDefaultCoverId();
		if (type == 0) {
			hv.vtitle.setText(item.title);
			// An entry flagged bAll shows the default cover directly, without going through the
			// image loader.
			if (item.bAll) {
				hv.vimg.setImageResource(img_ID);	
			} else {
				if (!isInitShow() && mImageLoader != null)
					mImageLoader.DisplayImage(item.cover_url, hv.vimg, img_ID, null);
			}
		} else if (type == 1) {		
			hv.vtitle.setText(item.title);
			if (!isInitShow() && mImageLoader != null)
				mImageLoader.DisplayImage(item.cover_url, hv.vimg, img_ID, null);
		}
		// The listener is reattached on each bind, so the click reports this row's current
		// position, not the one the recycled view was built for.
		hv.vcontainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onAdapterItemClickListener != null) {
					onAdapterItemClickListener.onAdapterItemClick(position, getCurrList());
				}
			}
		});
		return v;
	}

	static class HolderView {
		View vcontainer = null;
		ImageView vimg = null;
		TextView vtitle = null;
	}

	public interface OnAdapterItemClickListener {
		public void onAdapterItemClick(int position, List<XmlyItemInfo> currList);
	}

	OnAdapterItemClickListener onAdapterItemClickListener;

	public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
		this.onAdapterItemClickListener = listener;
	}
}

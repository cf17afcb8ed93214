/*
 * Shows XmlyNewAlbumListHotItem entries as rows with an album title, a play count, an update time
 * and a cover image. It follows the same flow as the other list adapters: setCurrList supplies the
 * data, and getView binds recycled or newly inflated rows through a cached holder. Clicks are sent
 * to OnAdapterItemClickListener with the position and the current list.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewZhuboDetailInfoAdapter extends ScrollImageBaseAdapter {
	
	OnAdapterItemClickListener onAdapterItemClickListener;
	private Context context = null;
	private List<XmlyNewBaseItem> mList = new ArrayList<XmlyNewBaseItem>();
	int type = 0;
		
	private String mPlayCountPrefix = "";
	private String mUpdateAtPrefix = "";
	
	public XmlyNewZhuboDetailInfoAdapter(Context context) {
		super();
		this.context = context;		
		mPlayCountPrefix = context.getResources().getString(R.string.txt_xmly_play_count);
		mUpdateAtPrefix = context.getResources().getString(R.string.Last_update);
        
	}
	
	/**
	 * Holds the caller's list directly, so edits made to it later show up when rows are rebound;
	 * null gives getCount 0.
	 */
	public void setCurrList(List<XmlyNewBaseItem> data) {
		mList = data;
	}
	
	public List<XmlyNewBaseItem> getCurrList() {
		return mList;
	}
	
	public void setCurrTabType(int t) {
		type = t;
	}
	
	public int getCurrType() {
		return type;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView hv;
		if (convertView == null) {
			hv = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);
			hv.vicon = (ImageView) convertView.findViewById(R.id.vicon);
			hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
			hv.vnum = (TextView) convertView.findViewById(R.id.vnum);
			hv.vupdtime = (TextView) convertView.findViewById(R.id.vupdtime);
			hv.vmore = (Button) convertView.findViewById(R.id.vmore);
			hv.vcontainer = convertView;
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		// Requires every element to be a XmlyNewAlbumListHotItem; any other subtype throws
		// ClassCastException here.
		XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem) mList.get(position);
		
		if (hv.vmore != null) {
			hv.vmore.setVisibility(View.GONE);
		}
		
		// Tags the title with the row position, which is refreshed on every bind.
		hv.vtitle.setTag(position);
		hv.vtitle.setText(item.album_title);

		hv.vnum.setText(mPlayCountPrefix + " " + item.play_count);
		// The update line is filled for every item, including one whose updated_at is 0. Its
		// visibility is never changed in this method.
		hv.vupdtime.setText(mUpdateAtPrefix + " " + XmlyNewHttpRequestAction.mills2DateTime(item.updated_at));

		// icon
		if (!isInitShow() && mImageLoader != null) {
			mImageLoader.DisplayImage(item.cover_url_large, hv.vicon, getDefaultCoverId(), null);
		}
		
		// A fresh listener per bind ties the click to this position even after the view is
		// recycled.
		hv.vcontainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onAdapterItemClickListener != null) {
					onAdapterItemClickListener.onAdapterItemClick(position, getCurrList());
				}
			}
		});
		
		return convertView;
	}
	
	public void setOnAdapterItemClickListener(OnAdapterItemClickListener li) {
		onAdapterItemClickListener = li;
	}
	
	/**
	 * Per-row cache of child views, stored in the row view's tag.
	 */
	static class HolderView {
		public View vcontainer = null;
		public Button vmore = null;
		public ImageView vicon = null;
		public TextView vtitle = null;
		public TextView vnum = null;
		public TextView vupdtime = null;
	}
	
	public interface OnAdapterItemClickListener {
		void onAdapterItemClick(int position, List<XmlyNewBaseItem> list);
	}
}

/*
 * Lists the albums of a category as rows showing a title, play count, last update date and cover,
 * using the item_xmly_anchor_detail layout with its more button hidden. The caller supplies rows
 * with setCurrList and may record a tab index with setCurrTabType, which getCurrType reads back.
 * getView does not branch on that index. Text prefixes are read from resources once, in the
 * constructor, so each bind only concatenates. A tap on the vbox child reports the position and
 * the current list to OnAdapterItemClickListener.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.ximalaya.XmlyAlbumItemInfo;
import com.galsaza.action.ximalaya.XmlyHTTPRequestAction;
import com.galsaza.adapter.ScrollImageBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 音频专辑分类列表
 * 
 *
 */
public class XmlyGenreAlbumAdapter extends ScrollImageBaseAdapter {
	private Context context = null;
	private List<XmlyAlbumItemInfo> mList = new ArrayList<XmlyAlbumItemInfo>();
	/**
	 * Holds the tab index stored by setCurrTabType and returned by getCurrType. It starts at 0.
	 */
	int type = 0;		
	private String mPlayCountPrefix = "";
	private String mUpdateAtPrefix = "";
	
	public void setCurrList(List<XmlyAlbumItemInfo> mlist) {
		this.mList = mlist;
	}
	
	public List<XmlyAlbumItemInfo> getCurrList() {
		return this.mList;
	}
	
	public void setCurrTabType(int index) {
		this.type = index;
	}
	
	public int getCurrType() {
		return this.type;
	}
	
	public XmlyGenreAlbumAdapter(Context c) {
		context = c;
		
		// No separator is added after these prefixes, so a play_count of 1200 displays as the
		// prefix followed directly by 1200.
		mPlayCountPrefix = c.getString(R.string.txt_xmly_play_count);
		mUpdateAtPrefix = c.getString(R.string.txt_xmly_update_time);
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
			v = LayoutInflater.from(context).inflate(R.layout.item_xmly_anchor_detail, null);
			hv.vicon = (ImageView) v.findViewById(R.id.vicon);
			hv.vtitle = (TextView) v.findViewById(R.id.vtitle);
			hv.vnum = (TextView) v.findViewById(R.id.vnum);
			hv.vupdtime = (TextView) v.findViewById(R.id.vupdtime);
			hv.vmore = (Button) v.findViewById(R.id.vmore);
			// Clicks are taken by the vbox child, not by the whole row view as in the other album
			// lists.
			hv.vcontainer = v.findViewById(R.id.vbox);
			v.setTag(hv);
		}
		hv = (HolderView) v.getTag();
		XmlyAlbumItemInfo item = mList.get(position);
		// The more button is null-checked, so a row whose layout lacks vmore still binds.
		if (hv.vmore != null)
			hv.vmore.setVisibility(View.GONE);
		hv.vtitle.setTag(Integer.valueOf(position));
		hv.vtitle.setText(item.title);
		hv.vnum.setText(mPlayCountPrefix + item.play_count);
		hv.vupdtime.setText(mUpdateAtPrefix + XmlyHTTPRequestAction.getLastUpdateWithYMD(item.timer));
		if (!isInitShow() && mImageLoader != null)
			mImageLoader.DisplayImage(item.cover_url, hv.vicon, getDefaultCoverId(), null);
				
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
		public View vcontainer = null;
		public Button vmore = null;
		public ImageView vicon = null;
		public TextView vtitle = null;
		public TextView vnum = null;
		public TextView vupdtime = null;
	}

	public interface OnAdapterItemClickListener {
		public void onAdapterItemClick(int position, List<XmlyAlbumItemInfo> currList);
	}
	
	OnAdapterItemClickListener onAdapterItemClickListener;
	public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) { this.onAdapterItemClickListener = listener; }
}

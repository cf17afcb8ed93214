/*
 * Shows the albums of one category as rows with a title, play count, creation date, cover and a
 * visible more button. The title colour marks the album that matches the current device's album
 * info. The list given to setCurrList must hold XmlyAlbumInfo instances, since each row casts its
 * item. The more button reports to IOnMoreBtnClickListener and a tap on the row reports to
 * OnAdapterItemClickListener, both with the row position and the list.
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
import com.galsaza.action.ximalaya.XmlyHTTPRequestAction;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.XmlyAlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 音频专辑分类子详情列表
 * 
 *
 */
public class XmlyGenreAlbumDetailAdapter extends ScrollImageBaseAdapter {
	private Context context = null;
	private List<AlbumInfo> mList = new ArrayList<AlbumInfo>();

	public void setCurrList(List<AlbumInfo> mlist) {
		this.mList = mlist;
	}

	public List<AlbumInfo> getCurrList() {
		return this.mList;
	}

	public XmlyGenreAlbumDetailAdapter(Context c) {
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
		// Only a new row is inflated and wired to its children. A recycled row reuses the
		// HolderView stored in its tag.
		if (v == null) {
			hv = new HolderView();
			v = LayoutInflater.from(context).inflate(R.layout.item_xmly_anchor_detail, null);
			hv.vicon = (ImageView) v.findViewById(R.id.vicon);
			hv.vtitle = (TextView) v.findViewById(R.id.vtitle);
			hv.vnum = (TextView) v.findViewById(R.id.vnum);
			hv.vupdtime = (TextView) v.findViewById(R.id.vupdtime);
			hv.vmore = (Button) v.findViewById(R.id.vmore);
			hv.vcontainer = v;
			v.setTag(hv);
		}
		hv = (HolderView) v.getTag();
		// If an entry is a plain AlbumInfo rather than an XmlyAlbumInfo, this cast throws
		// ClassCastException.
		XmlyAlbumInfo item = (XmlyAlbumInfo) mList.get(position);	
		hv.vmore.setVisibility(View.VISIBLE);	
		hv.vtitle.setTag(Integer.valueOf(position));
		hv.vtitle.setText(item.title);
		hv.vnum.setText(context.getString(R.string.txt_xmly_play_count) + " " + item.plays_count);
		hv.vupdtime.setText(context.getString(R.string.txt_xmly_update_time) + " " + XmlyHTTPRequestAction.getLastUpdateWithYMD(item.create_at));		
		if (!isInitShow() && mImageLoader != null)
			mImageLoader.DisplayImage(item.albumArtURI, hv.vicon, getDefaultCoverId(), null);
				
		// Both listeners are reattached on each bind, so the captured position matches the row
		// being shown after recycling. The more button reads the mList field at click time.
		hv.vmore.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position, mList);	
				}
			}			
		});
		
		hv.vcontainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onAdapterItemClickListener != null) {
					onAdapterItemClickListener.onAdapterItemClick(position, getCurrList());
				}
			}
		});
		
		// Every branch sets a colour, so a recycled row never keeps a highlight from an earlier
		// item. The highlight requires title, album and artist all to equal the device's album
		// info; any mismatch, or no current device, gives white.
		if (WAApplication.me.CurrentDevice != null) {
			DeviceInfoExt devExt = WAApplication.me.CurrentDevice.devInfoExt;
			if (devExt.albumInfo.title.equals(item.title) 
					&& devExt.albumInfo.album.equals(item.album) 
					&& devExt.albumInfo.artist.equals(item.artist)) {				
				hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.song_title_fg));
			} else {				
				hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.white));
			}
		} else {
			hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.white));
		}
				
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
		public void onAdapterItemClick(int position, List<AlbumInfo> currList);
	}

	public interface IOnMoreBtnClickListener {
		public void onItemClick(int position, List<AlbumInfo> mList);
	}

	OnAdapterItemClickListener onAdapterItemClickListener;

	public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
		this.onAdapterItemClickListener = listener;
	}

	IOnMoreBtnClickListener listener;

	public void setOnMoreBtnClickListener(IOnMoreBtnClickListener listener) {
		this.listener = listener;
	}

}

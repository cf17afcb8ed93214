/*
 * Fills album-list-style rows from XmlyNewZhuboAnnouncersItemInfo entries, showing a nickname, a
 * fan count line and a released track count line. The list set through setCurrList drives both
 * getCount and getView. The fan and track prefixes are loaded from resources once, in the
 * constructor. A tap on a row calls the registered OnAdapterItemClickListener with that row's
 * position and the list.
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
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewZhuboDetailAdapter extends ScrollImageBaseAdapter {
	
	OnAdapterItemClickListener onAdapterItemClickListener;
	private Context context = null;
	private List<XmlyNewBaseItem> mList = new ArrayList<XmlyNewBaseItem>();
	int type = 0;
		
	private String mFansPrefix = "";
	private String mTrackCountPrefix = "";
	public XmlyNewZhuboDetailAdapter(Context context) {
		super();
		this.context = context;		
		mFansPrefix = context.getResources().getString(R.string.zhubo_fans);
		mTrackCountPrefix = context.getResources().getString(R.string.zhubo_public_songs_account);
        
	}
	
	/**
	 * Stores the given reference without copying it; a null list yields a count of 0.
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
		// A view is inflated only when there is none to reuse; a reused row gets its holder back
		// from the tag set here.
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
		
		// Any element of another XmlyNewBaseItem subtype makes this cast fail with
		// ClassCastException.
		XmlyNewZhuboAnnouncersItemInfo item = (XmlyNewZhuboAnnouncersItemInfo) mList.get(position);
		
		// The layout may lack the more button, so this checks for null before hiding it on every
		// bind.
		if (hv.vmore != null) {
			hv.vmore.setVisibility(View.GONE);
		}
		hv.vtitle.setTag(position);
		hv.vtitle.setText(item.nickname);

		// A follower_count of 35 shows as the fan prefix, a space, then 35.
		hv.vnum.setText(mFansPrefix + " " + item.follower_count);
		// A track count of zero hides this line. A nonzero count restores visibility, because the
		// reused row may still be hidden from an earlier item.
		if (item.released_track_count == 0) {
			hv.vupdtime.setVisibility(View.GONE);
		} else {
			hv.vupdtime.setVisibility(View.VISIBLE);
			hv.vupdtime.setText(mTrackCountPrefix + " " + item.released_track_count);
		}

		// icon
		if (!isInitShow() && mImageLoader != null) {
			mImageLoader.DisplayImage(item.avatar_url, hv.vicon, getDefaultCoverId(), null);
		}
		
		// Replaced on each bind so that the position captured in the listener matches the row's
		// current item.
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

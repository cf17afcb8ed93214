/*
 * Binds a list of XmlyNewZhiboStationItemInfo entries into rows inflated from the album list
 * layout. Each row shows the radio name, a play count line and an update time line that is shown
 * only when there is a time to show. Callers supply the list with setCurrList, and the list view
 * pulls rows through getCount and getView. A row tap is passed to the registered
 * OnAdapterItemClickListener together with the row position and the current list.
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
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewZhiboStationAdapter extends ScrollImageBaseAdapter {
	
	/**
	 * Read when the tap happens, so a listener set after the rows were built still gets clicks.
	 */
	OnAdapterItemClickListener onAdapterItemClickListener;
	private Context context = null;
	private List<XmlyNewBaseItem> mList = new ArrayList<XmlyNewBaseItem>();
	/**
	 * Only stored and read back through setCurrTabType and getCurrType; nothing in getView uses
	 * it.
	 */
	int type = 0;
		
	private String mPlayCountPrefix = "";
	private String mUpdateAtPrefix = "";
	
	
	public XmlyNewZhiboStationAdapter(Context context) {
		super();
		this.context = context;		
		mPlayCountPrefix = context.getResources().getString(R.string.txt_xmly_play_count);
		mUpdateAtPrefix = context.getResources().getString(R.string.Last_update);
        
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes to it appear on the next getView;
	 * passing null makes getCount report 0.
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
		
		// Every element must be a XmlyNewZhiboStationItemInfo or this cast throws
		// ClassCastException.
		XmlyNewZhiboStationItemInfo item = (XmlyNewZhiboStationItemInfo) mList.get(position);
		
		if (hv.vmore != null) {
			hv.vmore.setVisibility(View.GONE);
		}
		
		hv.vtitle.setTag(position);
		hv.vtitle.setText(item.radio_name);

		// For example, a count of 1200 gives the play count prefix, a space, then 1200.
		hv.vnum.setText(mPlayCountPrefix + " " + item.radio_play_count);
		// Zero means there is no update time. The other branch sets VISIBLE explicitly because a
		// recycled row may have been hidden by an earlier item.
		if (item.updated_at == 0) {
			hv.vupdtime.setVisibility(View.GONE);
		} else {
			hv.vupdtime.setVisibility(View.VISIBLE);
			hv.vupdtime.setText(mUpdateAtPrefix + " " + XmlyNewHttpRequestAction.mills2DateTime(item.updated_at));
		}

		// icon
		if (!isInitShow() && mImageLoader != null) {
			mImageLoader.DisplayImage(item.cover_url_large, hv.vicon, getDefaultCoverId(), null);
		}
		
		// Set again on every bind so that a recycled row reports its current position, not the one
		// it was first built for.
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
	 * Cached in the row view's tag so that a recycled row skips the findViewById lookups.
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

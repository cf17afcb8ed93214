/*
 * Lists setting entries, each drawn as an icon and a text from a SettingSoundBoxItemInfo. Rows are
 * inflated once and then reused through a holder stored in the view's tag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.model.SettingSoundBoxItemInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingSoundBoxAdapter extends BaseAdapter {

	private Context context = null;

	private List<SettingSoundBoxItemInfo> mList = new ArrayList<SettingSoundBoxItemInfo>();

	public SettingSoundBoxAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Unlike setList in the search adapter, this does not call notifyDataSetChanged, so the caller
	 * must refresh the view after replacing the list.
	 */
	public void setCurrList(List<SettingSoundBoxItemInfo> list) {
		mList = list;
	}

	public List<SettingSoundBoxItemInfo> getCurrList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands for the item; callers look the entry up with
		// getCurrList().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView hv = null;
		if (view == null) {
			hv = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.item_setting_soundbox, null);
			hv.vIcon = (ImageView) view.findViewById(R.id.vicon);
			hv.vTxt = (TextView) view.findViewById(R.id.vtxt);
			view.setTag(hv);
		} else {
			hv = (HolderView) view.getTag();
		}

		// getCount reports 0 for a null list, so this check only matters if getView is reached
		// with a null list; the recycled row is then returned unchanged.
		if (mList != null) {
			SettingSoundBoxItemInfo item = mList.get(position);
			// icon_Id goes to setImageResource, so it must be a drawable resource id.
			hv.vIcon.setImageResource(item.icon_Id);
			hv.vTxt.setText(item.name_Id);
		}

		return view;
	}

	static class HolderView {
		private ImageView vIcon;
		private TextView vTxt;
	}
}

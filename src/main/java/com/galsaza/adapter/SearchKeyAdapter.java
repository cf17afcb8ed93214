/*
 * Shows a list of search keyword strings with one TextView per row, reusing inflated rows through
 * a holder kept in the view's tag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dosstingba.R;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyAdapter extends BaseAdapter {
	
	List<String> searchKeyList = new ArrayList<String>();
	
	Context context;
	
	public SearchKeyAdapter(Context context) {
		this.context = context;
	}
	
	public List<String> getSearchKeyList() {
		return searchKeyList;
	}

	/**
	 * Stores the caller's list reference and refreshes the view at once; a null list is allowed
	 * because getCount then reports 0.
	 */
	public void setSearchKeyList(List<String> searchKeyList) {
		this.searchKeyList = searchKeyList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return searchKeyList == null ? 0 : searchKeyList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position, not the keyword; callers read the text through
		// getSearchKeyList().get(pos).
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		HolderView hv = null;
		// Inflate only when no recycled row is offered; the holder cached in the tag lets later
		// calls skip the findViewById lookup.
		if(v == null) {
			hv = new HolderView();
			v = LayoutInflater.from(context).inflate(R.layout.item_search_key, null);
			hv.vtitle = (TextView) v.findViewById(R.id.vtitle);
			v.setTag(hv);
		} else {
			hv = (HolderView) v.getTag();
		}
		hv.vtitle.setText(searchKeyList.get(pos));
		return v;
	}
	
	final class HolderView {
		TextView vtitle;
	}

}

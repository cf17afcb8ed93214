/*
 * Shows a fixed array of drawable ids as cover tabs, one image per cell, and reports which tab was
 * clicked by its position. Rows are reused through a holder kept in the view's tag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dosstingba.R;
import com.views.view.images.StateImageView;

public class TTPodCoverTabAdapter extends BaseAdapter {
	
	/**
	 * Held by reference; the count is its length, and a null array gives an empty list.
	 */
	int[] coverIDs;
	
	Context context;
	
	OnTTPodCoverTabItemClickListener tabItemClickListener;
	
	public TTPodCoverTabAdapter(Context context, int[] coverIDs) {
		this.context = context;
		this.coverIDs = coverIDs;
	}

	@Override
	public int getCount() {
		return coverIDs == null ? 0 : coverIDs.length;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		HolderView hv = null;
		if(v == null) {
			hv = new HolderView();
			v = LayoutInflater.from(context).inflate(R.layout.item_ttpod_cover_tab, null);
			hv.vcover = (ImageView) v.findViewById(R.id.vcover);
			v.setTag(hv);
		} else {
			hv = (HolderView) v.getTag();
		}
		hv.vcover.setImageResource(coverIDs[pos]);
		// The layout's vcover must be a StateImageView, or this cast throws ClassCastException.
		StateImageView siv = (StateImageView) hv.vcover;
		// Clicks go through StateImageView's own listener, not setOnClickListener; it is set again
		// on every bind so a recycled cell reports its current position.
		siv.setOnClickStateImageViewListener(new StateImageView.OnClickStateImageViewListener() {

			@Override
			public void onClick(View v) {
				if (tabItemClickListener != null) {
					// Nothing happens if no listener has been set through setTabItemClickListener.
					tabItemClickListener.onItemClick(pos);
				}
			}
		});
		return v;
	}
	
	
	public void setTabItemClickListener(OnTTPodCoverTabItemClickListener tabItemClickListener) {
		this.tabItemClickListener = tabItemClickListener;
	}
	
	final class HolderView{
		ImageView vcover;
	}
	
	public interface OnTTPodCoverTabItemClickListener{
		void onItemClick(int pos);
	}

}

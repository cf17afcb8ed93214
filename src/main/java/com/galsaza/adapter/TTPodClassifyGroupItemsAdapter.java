/*
 * Shows classify items as grid cells, each sized to half the screen width by a quarter of it, with
 * the item's name, its quantity and a cover loaded from large_pic_url. Clicking the cover reports
 * the position and the whole list to the listener. setImageLoader must be called before the first
 * getView, because getView uses the loader without a null check; it also sets the loader's decode
 * size.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.TTPod.TTClassify.TTSongClassifyItem;
import com.galsaza.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class TTPodClassifyGroupItemsAdapter extends BaseImageAdapter {

	private Context context = null;

	private List<TTSongClassifyItem> classifyItems = new ArrayList<TTSongClassifyItem>();
	
	public IGridViewOnItemClickListener ItemClickListener;
	
	ImageLoader imageLoader;

	public TTPodClassifyGroupItemsAdapter(Context context) {
		this.context = context;
	}
	
	
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader =  imageLoader;
		// The image width is half the screen less two paddings; if dip2px(10) returned 30 on a
		// 1080 px wide screen, the width would be 540 - 60 = 480, with the height fixed at
		// dip2px(90).
		int p = ScreenUtil.dip2px(10);
		int w = WAApplication.me.PhoneScreenWidth/2 - p*2;
		int h = ScreenUtil.dip2px(90);
		this.imageLoader.setImageRect(w, h);
	}

	public List<TTSongClassifyItem> getList() {
		return classifyItems;
	}

	/**
	 * Stores the caller's list reference and refreshes the view; it must not be null, since
	 * getCount calls size() on it without a check.
	 */
	public void setList(List<TTSongClassifyItem> classifyItems) {
		this.classifyItems = classifyItems;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classifyItems.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView hv = null;
		if (view == null) {
			hv = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.item_ttpod_classify_groupitems, null);
			// On a 1080 px wide screen the cell is 530 by 270 px; the params are set on both paths
			// so every cell, new or recycled, gets the same size.
			view.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth/2-10, WAApplication.me.PhoneScreenWidth/4));
			hv.vtitle = (TextView) view.findViewById(R.id.vtitle);
			hv.vquantity = (TextView) view.findViewById(R.id.vquantity);
			hv.vcover = (ImageView) view.findViewById(R.id.vcover);
			view.setTag(hv);
		} else {
			hv = (HolderView) view.getTag();
			view.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth/2-10, WAApplication.me.PhoneScreenWidth/4));
		}
		TTSongClassifyItem item = classifyItems.get(position);
		hv.vtitle.setText(item.songlist_name);
		// Concatenating with an empty string turns the value into text, so setText receives a
		// CharSequence and never a resource id.
		String quantity = item.quantity +"";
		hv.vquantity.setText(quantity);
		
		// While the cover loads, the cell shows icon_ttpod_classify_groupitem_bg as a placeholder.
		imageLoader.DisplayImage(item.large_pic_url, hv.vcover, R.drawable.icon_ttpod_classify_groupitem_bg, null);
		
		// Only the cover is clickable, not the whole cell; the listener is set again on each bind
		// so the captured position stays current.
		hv.vcover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ItemClickListener != null) {
					ItemClickListener.onClick(position, classifyItems);
				}
			}
		});

		return view;
	}
	
	class HolderView {
		TextView vtitle;
		TextView vquantity;
		ImageView vcover;
	}
	
	public void setGridViewOnClickListener(IGridViewOnItemClickListener ItemClickListener) {
        this.ItemClickListener = ItemClickListener;
    }
	
	public interface IGridViewOnItemClickListener{
		void onClick(int pos, List<TTSongClassifyItem> classifyItems);
	}

}

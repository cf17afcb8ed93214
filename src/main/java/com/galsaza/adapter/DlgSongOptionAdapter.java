/*
 * Draws song option rows with an icon and a title, and shows disabled options dimmed and grey. The
 * option list is replaced by reference, and a null list counts as zero rows.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.model.SongOptionItem;

import java.util.ArrayList;
import java.util.List;

public class DlgSongOptionAdapter extends BaseAdapter {	
	private Context context = null;
	private List<SongOptionItem> mList = new ArrayList<SongOptionItem>();
	public DlgSongOptionAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list after replacing it.
	 */
	public void setOptionList(List<SongOptionItem> list){
		mList = list;
	}
	
	public List<SongOptionItem> getOptionList(){
		return mList;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 :mList.size();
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
		if(view == null)
		{
			hv = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.item_song_option, null);
			hv.vicon = (ImageView)view.findViewById(R.id.vicon);
			hv.vtitle = (TextView)view.findViewById(R.id.vtitle);
			view.setTag(hv);
		}
	    else
		{
			hv = (HolderView)view.getTag();
		}
		
		SongOptionItem item = mList.get(position);

		// Setting the resource again on each bind gives getDrawable a fresh drawable for this row.
		hv.vicon.setImageResource(item.icon_ID);
		hv.vtitle.setText(item.strTitle);
		
		if(item.bEnable == true)
		{
			// mutate gives this view its own drawable state, so changing the alpha here does not
			// dim other views that share the same resource. 255 is fully opaque.
			hv.vicon.getDrawable().mutate().setAlpha(255);
			hv.vtitle.setTextColor(Color.WHITE);
		}else{
			// An alpha of 125 makes the icon about half transparent. Both branches set alpha and
			// colour because recycled rows keep earlier values.
			hv.vicon.getDrawable().mutate().setAlpha(125);
			hv.vtitle.setTextColor(Color.GRAY);
		}
		
		return view;
	}
	

	static class HolderView
	{
		private ImageView vicon;
		private TextView vtitle;
	}
}

/*
 * Shows recently played songs with a check image, song title and artist in each row, the check
 * image drawn from each RecentlyMgtInfo's checked flag. The adapter never changes that flag
 * itself: a tap on the check image reports the row position and the image to the registered
 * ICheckBoxClickListener. The list arrives through setRecentlyList and has to be set before the
 * list first asks for a count, since getCount reads it directly.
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
import com.galsaza.model.RecentlyMgtInfo;

import java.util.List;

public class RecentlyMgtAdapter extends BaseAdapter{
	private Context context = null;
	List<RecentlyMgtInfo> mList = null;
	private ICheckBoxClickListener checkListener;
	
	public interface ICheckBoxClickListener{
		public void onCheckBoxClicked(int pos, ImageView iv);
	}
	
	public RecentlyMgtAdapter(Context cnt){
		context = cnt;
	}

	/**
	 * Only stores the reference; the owner must call notifyDataSetChanged for the list to redraw.
	 */
	public void setRecentlyList(List<RecentlyMgtInfo> list){
		mList = list;
	}
	
	public List<RecentlyMgtInfo> getRecentlyList(){
		return mList;
	}
	
	@Override
	public int getCount() {
		return mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView hv;
		if(convertView == null){
			hv = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recently_mgt, null);
			hv.checkImg = (ImageView) convertView.findViewById(R.id.item_checkedImg);
			hv.tvSongName = (TextView) convertView.findViewById(R.id.vsongname);
			hv.tvSinger = (TextView) convertView.findViewById(R.id.vsinger);
			convertView.setTag(hv);
		}else{
			hv = (HolderView) convertView.getTag();
		}
		RecentlyMgtInfo item = mList.get(position);
		// The icon is set from the stored flag on every bind, so a recycled row never keeps the
		// previous song's check state.
		if (item.getChecked()) {
			hv.checkImg.setImageResource(R.drawable.icon_music_checked_pressed);
		} else {
			hv.checkImg.setImageResource(R.drawable.icon_music_checked);
		}
	
		// Passing the image view lets the listener change the icon directly without waiting for a
		// redraw; with no listener set, taps do nothing.
		final ImageView iv = hv.checkImg;
		hv.checkImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkListener!=null) {
					checkListener.onCheckBoxClicked(position, iv);
				}
			}
		});
		
		// getAlbumInfo() must return a value for every item, since its title and artist are read
		// here.
		hv.tvSongName.setText(item.getAlbumInfo().title);
		hv.tvSinger.setText(item.getAlbumInfo().artist);
		
		return convertView;
	}
	
	public void setCheckBoxClickListener(ICheckBoxClickListener listener){
		checkListener = listener;
	}
	
	class HolderView{
		public ImageView checkImg;
		public TextView tvSongName;
		public TextView tvSinger;
	}

}

/*
 * Backs a list of device-setting rows, each with a name, a content value and an optional trailing
 * icon. SetAboutDeviceInfo swaps in a new row list and asks the list to redraw. getView inflates a
 * new row or reuses a recycled one, then fills in the text. It picks the icon from the item's
 * iMoreStatus and, for status 2, from the global current device status.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceSettingItem;

import java.util.ArrayList;
import java.util.List;

public class AboutDeviceAdapter extends BaseAdapter {

	class HolderView {
		public ImageView vMore;
		/**
		 * The drawable the layout gives vMore, saved when the row is inflated so that a recycled
		 * row that showed a status-2 icon can be reset to it.
		 */
		public Drawable vMoreDefault;
		public TextView vName;
		public TextView vContent;
		
	}
	
	List<DeviceSettingItem> mList = new ArrayList<DeviceSettingItem>();
	private Context context;
	public AboutDeviceAdapter(Context context){
		this.context = context;
	}
	
	public void SetAboutDeviceInfo(List<DeviceSettingItem> list)
	{
		// Keeps the caller's list object itself, so later changes to that list appear after the
		// next redraw.
		mList = list;
		notifyDataSetChanged();
	}

	public List<DeviceSettingItem> GetAboutDeviceInfo()
	{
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
	public View getView(int position, View view, ViewGroup parent) {

		HolderView hv = null;
		
		if ( view == null )
		{
			hv = new HolderView();
			view = LayoutInflater.from(context).inflate( R.layout.item_about_device, null);

			hv.vName = (TextView)view.findViewById( R.id.vName );
			hv.vContent = (TextView)view.findViewById( R.id.vContent );
			hv.vMore = (ImageView)view.findViewById( R.id.vMore );
			hv.vMoreDefault = hv.vMore.getDrawable();
			
			view.setTag(hv);
		}
		else {
			hv = (HolderView)view.getTag();
		}
		
		DeviceSettingItem item = mList.get(position);
		hv.vName.setText(item.strName);
		hv.vContent.setText(item.strContent);
		
		// Status 0 hides the icon completely; any other value shows it, and status 2 gets the
		// device-state icons below.
		if (item.iMoreStatus==0){
			hv.vMore.setVisibility(View.GONE);
		}else{
			hv.vMore.setVisibility(View.VISIBLE);
			if(item.iMoreStatus!=2){
				hv.vMore.setImageDrawable(hv.vMoreDefault);
			}
			// A build-backup state takes priority over updates. Otherwise the update icon shows
			// only when a new version is known or the update flag is 1, and INVISIBLE keeps the
			// icon's space in the row.
			if(item.iMoreStatus==2){
				if(WAApplication.me.deviceItem.devStatus.isBuildBackup()){
					hv.vMore.setImageResource(R.drawable.icon_build_backup_error);
					hv.vMore.setVisibility(View.VISIBLE);
				}else{
					hv.vMore.setImageResource(R.drawable.icon_dev_update_new);
					if (WAApplication.me.deviceItem.devStatus.hasNewVersion() || WAApplication.me.deviceItem.devInfoExt.getVerUpdateFlag()==1) {
						hv.vMore.setVisibility(View.VISIBLE);
					} else {
						hv.vMore.setVisibility(View.INVISIBLE);
					}
				}
					
				
			}
				
		}
		return view;
	}
	
	

}

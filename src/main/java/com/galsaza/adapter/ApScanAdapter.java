/*
 * Shows scanned Wi-Fi access points from dataset as rows of item_wifi_config_new. Each row has a
 * signal icon chosen by encryption and RSSI and a label decoded from SSID, and a check mark
 * appears on the row whose SSID matches apEssid.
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.ByteIntConverter;

import java.util.ArrayList;
import java.util.List;

public class ApScanAdapter extends BaseAdapter {
	List<ApScanItem> dataset = new ArrayList<ApScanItem>();
	Context context;
	//SSID of the access point shown as checked
	String apEssid = null;
	
	public ApScanAdapter(Context ctx)
    {
    	super();
        this.context=ctx;
    }
	
	public final class ViewHolder{
		public ImageView level;
		public TextView title;
		public ImageView check;
		
	}
	
	@Override
	public int getCount() {
		return dataset.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the ApScanItem itself.
		return dataset.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_config_new, null);
			
			holder.level = (ImageView) convertView.findViewById(R.id.wifi_level);
			holder.title = (TextView) convertView.findViewById(R.id.wifi_name);
			holder.check = (ImageView) convertView.findViewById(R.id.wifi_checked);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ApScanItem apdata = dataset.get(position);
		
		// An Encry of exactly "NONE" picks the open icons and any other value picks the lock
		// icons. RSSI then picks one of four levels: below 25, 25 to 59, 60 to 89, and 90 and up,
		// e.g. 70 gives level 3.
		if (apdata.Encry.equals("NONE")) {
			if (apdata.RSSI < 25) {
				holder.level.setBackgroundResource(R.drawable.icon_wifi_open_1);
			} else if (apdata.RSSI < 60) {
				holder.level.setBackgroundResource(R.drawable.icon_wifi_open_2);
			} else if (apdata.RSSI < 90) {
				holder.level.setBackgroundResource(R.drawable.icon_wifi_open_3);
			} else {
				holder.level.setBackgroundResource(R.drawable.icon_wifi_open_4);
			}
		} else {
			if (apdata.RSSI < 25) {
				holder.level.setBackgroundResource(R.drawable.icon_wifi_lock_1);
			} else if (apdata.RSSI < 60) {
				holder.level.setBackgroundResource(R.drawable.icon_wifi_lock_2);
			} else if (apdata.RSSI < 90) {
				holder.level.setBackgroundResource(R.drawable.icon_wifi_lock_3);
			} else {
				holder.level.setBackgroundResource(R.drawable.icon_wifi_lock_4);
			}
		}
		
		// The label is ByteIntConverter.convertHex2GBK applied to SSID, while the match below
		// compares SSID itself after makeSSIDNoneQuoted.
		holder.title.setText(ByteIntConverter.convertHex2GBK(apdata.SSID));
		holder.level.setVisibility(View.VISIBLE);
		
		// The check is hidden first on every bind because a recycled row may still show it. It is
		// shown only when apEssid is set and both SSIDs match once makeSSIDNoneQuoted has been
		// applied to each.
		holder.check.setVisibility(View.INVISIBLE);
		if(apEssid != null && WAApplication.makeSSIDNoneQuoted(apdata.SSID).equals(WAApplication.makeSSIDNoneQuoted(apEssid)))
			holder.check.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	public List<ApScanItem> getDataset() {
		return dataset;
	}

	public void setDataset(List<ApScanItem> dataset) {
		// Stored by reference; call notifyDataSetChanged afterwards so the list redraws from it.
		this.dataset = dataset;
	}


	public String getapEssid() {
		return apEssid;
	}


	public void setapEssid(String apEssid) {
		this.apEssid = apEssid;
	}
}

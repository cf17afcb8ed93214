/*
 * Shows the device's key presets as rows, each with a slot label from a string array, a display
 * name and an icon. getView gives an empty slot a default icon. Otherwise LoadNormalName sets the
 * name, and LoadIconBitmap picks a built-in icon for known queue names or fetches a picture. The
 * picture comes first from DownPresetIconAsyncTask's bitmap cache and otherwise from a new
 * download task. Row taps go to OnItemKeyClickListener with the position and the item list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.DownPresetIconAsyncTask;
import com.galsaza.view.dlg.DlgPresetKey;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class KeyPresetAdapter extends BaseAdapter {
	List<KeyItem> items = new ArrayList<KeyItem>();

	public List<KeyItem> getItems() {
		return items;
	}

	public void setItems(List<KeyItem> items) {
		this.items = items;
		// Replacing the list also redraws the rows.
		this.notifyDataSetChanged();
	}

	Context context;

	public KeyPresetAdapter(Context c) {
		context = c;
		// Slot labels are read once, and getView indexes them by position, so the array needs an
		// entry for every row.
		indexes = c.getResources().getStringArray(R.array.preset_indexes);
	}

	final String[] indexes;

	@Override
	public int getCount() {
		return items== null?0:items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Fallback icons for each slot, indexed by position; with four entries, only positions 0 to 3
	 * have a default.
	 */
	private int[] defaultIconID={
			R.drawable.global_sourcemnange_preset_001,
			R.drawable.global_sourcemnange_preset_002,
			R.drawable.global_sourcemnange_preset_003,
			R.drawable.global_sourcemnange_preset_004
	};

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		
		HolderView hv;
		if (v == null) {
			hv = new HolderView();
			v = LayoutInflater.from(context).inflate(R.layout.item_key_preset_view, null);

			hv.vpreset_Img = (ImageView) v.findViewById(R.id.vpreset_img);
			hv.vindex = (TextView) v.findViewById(R.id.vpreset_index);
			hv.vname = (TextView) v.findViewById(R.id.vpreset_name);
			
			hv.vcontainer = v;
			v.setTag(hv);
		} else {
			hv = (HolderView) v.getTag();
		}
		KeyItem item = items.get(pos);
		hv.vindex.setText(indexes[pos]);
		
		// A slot counts as empty when its name is blank and it has no picture URL. item.Name must
		// not be null because it is trimmed.
		if ((item.Name.trim().length() == 0)&&((item.PicUrl==null) || (item.PicUrl.trim().length() == 0))){
			hv.vname.setText("");
			hv.vpreset_Img.setImageResource(defaultIconID[pos]);
		}
		else {
			// Order matters: LoadIconBitmap reads the name text that LoadNormalName has just put
			// into the view.
			LoadNormalName(item.Name ,hv);
			LoadIconBitmap(item ,hv ,pos);
		}
		
		hv.vcontainer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if (onItemKeyClickListener != null) {
					onItemKeyClickListener.onItemClick(pos, getItems());
				}
			}
		});
		
		return v;
	}
	
	private void LoadNormalName(String strName ,HolderView hv) {
		// The stored name goes through DlgPresetKey.getKeyItemName before it is displayed.
		String tmpName = DlgPresetKey.getKeyItemName(strName);	
		hv.vname.setText(tmpName);
	}
	
	private void LoadIconBitmap(KeyItem item ,HolderView hv ,final int pos) {
		String picUrl = "";
		boolean bNameUrl = false;		
		// With no picture URL, a search URL is built from the shown name, URL-encoded as UTF-8,
		// and bNameUrl tells the download task that the URL came from the name.
		if ((item.PicUrl==null) || (item.PicUrl.trim().length() == 0)){
			bNameUrl = true;			
			try {
				picUrl = String.format(DownPresetIconAsyncTask.SearchImgBy_ArtistName , URLEncoder.encode(hv.vname.getText().toString().trim(), "utf-8"));
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			}
		}
		else {
			picUrl = item.PicUrl;
		}
		
		// The slot's default icon is shown first, so the row is not blank while a download runs.
		hv.vpreset_Img.setImageResource(defaultIconID[pos]);
		
		// Names containing these markers get fixed icons and no download. The Spotify check
		// ignores case; the other three do not.
		if (true == item.Name.contains("RecentlyQueue")) {
			hv.vpreset_Img.setImageResource(R.drawable.icon_preset_recently);
		} else if (item.Name.contains("WiimuCustomList")) {
			hv.vpreset_Img.setImageResource(R.drawable.icon_preset_custom);
		} else if (item.Name.contains("MyFavouriteQueue")) {
			hv.vpreset_Img.setImageResource(R.drawable.icon_preset_favourite);
		} else if (item.Name.toUpperCase().contains("SPOTIFY".toUpperCase())) {
			hv.vpreset_Img.setImageResource(R.drawable.icon_preset_spotify);
		} else {
			// The tag records which URL this recycled image view is now bound to.
			hv.vpreset_Img.setTag(picUrl);
			
			Bitmap bm = DownPresetIconAsyncTask.gridviewBitmapCaches.get(picUrl);
			
			if (bm != null && hv.vpreset_Img.getTag().equals(picUrl)) {
				hv.vpreset_Img
						.setImageBitmap(bm);
			}			
			else {				
				DownPresetIconAsyncTask task = new DownPresetIconAsyncTask(context ,hv.vpreset_Img, picUrl ,hv.vname.getText().toString().trim() ,bNameUrl);
				// The task receives the row position and 1 as its execution parameters.
				task.execute(new Integer[]{pos,1});
			}
		}
	}

	class HolderView {
		View vcontainer;
		
		ImageView vpreset_Img;
		TextView vindex;
		TextView vname;
	}

	OnItemKeyClickListener onItemKeyClickListener;

	public void setOnItemKeyClickListener(OnItemKeyClickListener l) {
		this.onItemKeyClickListener = l;
	}

	public interface OnItemKeyClickListener {

		void onItemClick(int pos, List<KeyItem> items);

		void onCliear();

	}

}

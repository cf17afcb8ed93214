/*
 * Binds a list of KeyItem presets to rows that show a title and an icon, reusing each row's
 * HolderView through the view tag. A preset with a blank name and no picture URL is shown as an
 * empty slot, using the "empty" string and a default drawable for that position. Any other preset
 * gets its display name from DlgPresetKey.getKeyItemName. Its icon comes from a fixed drawable, a
 * cached bitmap in DownPresetIconAsyncTask.contentBitmapCaches, or a new download task.
 * SetDeviceContentList must be called before the list is shown, because getCount reads vList
 * without a null check.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.DownPresetIconAsyncTask;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.DlgPresetKey;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class DeviceContentAdapter extends BaseImageAdapter{
	private Context context = null;
	private List<KeyItem> vList;
	
	public DeviceContentAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Empties the previously held list, which may be the caller's own object, and then keeps a
	 * reference to the new list.
	 */
	public void SetDeviceContentList(List<KeyItem> list){
		if(vList != null && vList.size() > 0)
			vList.clear();
		
		vList = list;
	}
	
	public List<KeyItem> GetDeviceContentList(){
		return vList ;
	}
	
	@Override
	public int getCount() {
		return vList.size();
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
			view = LayoutInflater.from(context).inflate(R.layout.item_dev_content, null);
			hv.vIcon = (ImageView)view.findViewById(R.id.vpreset_icon);
			hv.vTitle = (TextView)view.findViewById(R.id.vpreset_title);
			
			view.setTag(hv);
		}
	    else
		{
			hv = (HolderView)view.getTag();
		}
		
		KeyItem item = vList.get(position);
		
		// The tag is set on every bind so that a recycled view carries the current item's URL and
		// not the previous row's.
		hv.vIcon.setTag(item.PicUrl);
		
		// Name is trimmed without a null check, so every KeyItem is expected to have a non-null
		// Name.
		if(item.Name.trim().length() == 0 &&
		   (item.PicUrl == null || item.PicUrl.trim().length() == 0)){
			hv.vTitle.setText(WAApplication.me.getString(R.string.dev_content_empty));
			// Indexes defaultIconID by row, which has four entries, so only positions 0 to 3 can
			// reach this line without an exception.
			hv.vIcon.setImageResource(defaultIconID[position]);
		}
		else{
			// Must run before LoadIconBitmap, which builds a search URL from the title text set
			// here.
			LoadNormalName(item.Name, hv);
			
			LoadIconBitmap(item, hv, position);
		}
		
		return view;
	}
 
	private int [] defaultIconID = {R.drawable.devicemanage_devicecontents_001_default,
			                        R.drawable.devicemanage_devicecontents_002_default,
			                        R.drawable.devicemanage_devicecontents_003_default,
			                        R.drawable.devicemanage_devicecontents_004_default};

	private void LoadNormalName(String strName, HolderView hv)
	{
		String tmpName = DlgPresetKey.getKeyItemName(strName);
		hv.vTitle.setText(tmpName);
	}
	
	private void LoadIconBitmap(KeyItem item, HolderView hv, int pos)
	{
		// Stays empty if URL encoding fails, and is then used as the cache key and the download
		// URL.
		String picUrl = "";
		boolean bNameUrl = false;
		if(item.PicUrl != null && item.PicUrl.trim().length() != 0){
			bNameUrl = false;
			picUrl = item.PicUrl;
		}
		else{
			bNameUrl = true;
			//图片URL
			try {
				// Without a picture URL, the title shown on screen is URL-encoded and inserted
				// into the search format, and bNameUrl records that the image comes from a name
				// search.
				picUrl = String.format(DownPresetIconAsyncTask.SearchImgBy_ArtistName, URLEncoder.encode(hv.vTitle.getText().toString().trim(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		//为了加载图片时美观，设置默认图片
		hv.vIcon.setImageResource(defaultIconID[pos]);
		
		// Items whose name contains one of these markers always get a fixed drawable and never
		// start a download. The Spotify check ignores case.
		if(true == item.Name.contains("RecentlyQueue"))
		{
			hv.vIcon.setImageResource(R.drawable.icon_preset_recently);
		}
		else if(item.Name.contains("WiimuCustomList"))
		{
			hv.vIcon.setImageResource(R.drawable.icon_preset_custom);
		}
		else if(item.Name.contains("MyFavouriteQueue"))
		{
			hv.vIcon.setImageResource(R.drawable.icon_preset_favourite);
		}
		// If is Spotify ,set default icon
		else if(item.Name.toUpperCase().contains("SPOTIFY".toUpperCase())){
			hv.vIcon.setImageResource(R.drawable.icon_preset_spotify);
		}
		//开始在网络加载bitmap图片
		else
		{
			hv.vIcon.setTag(picUrl);
			// The bitmap cache is keyed by the same picUrl, whether it is a direct URL or a
			// name-search URL.
			Bitmap bm = DownPresetIconAsyncTask.contentBitmapCaches.get(picUrl);
			//若hash表中存在该图标资源
			if(bm != null && hv.vIcon.getTag().equals(picUrl))
			{
				hv.vIcon.setImageBitmap(bm);
			}
			//若hash表中未保存该图标，则进行解析
			else
			{
				// The task receives the ImageView, the URL, the trimmed title and the name-search
				// flag. execute passes the row position and 0 as its arguments.
				DownPresetIconAsyncTask task = new DownPresetIconAsyncTask(context, hv.vIcon, picUrl, hv.vTitle.getText().toString().trim(), bNameUrl);
				task.execute(pos,0);
			}
		}
	}
	
	public class HolderView
	{
		//保存item图标图像
		public ImageView vIcon;
		//保存item标题
		public TextView vTitle;
	}
}

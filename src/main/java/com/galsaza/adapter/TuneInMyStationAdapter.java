/*
 * Lists saved radio stations, each row with cover art, a title and a preset button. Rows are bound
 * from radioList, and the title is coloured to mark the station the current device is playing.
 * Preset button taps are passed to an outside listener along with the row position and the whole
 * list. The placeholder icon comes from getDefaultIconID of the parent class.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;

import java.util.List;

public class TuneInMyStationAdapter extends BaseImageAdapter
{
	List<AlbumInfo> radioList;

	private Context context = null;
	ImageLoader mImageLoader;

	public TuneInMyStationAdapter(Context context)
	{
		this.context = context;
		mImageLoader = new ImageLoader(context);
	}

	public void setRadioList(List<AlbumInfo> list)
	{
		radioList = list;
	}

	public List<AlbumInfo> getRadioList()
	{
		return radioList;
	}

	/**
	 * radioList has no default, so setRadioList must be called before the list asks for its count.
	 */
	@Override
	public int getCount()
	{
		return radioList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	class HolderView
	{
		ImageView vimg;
		TextView vtitle;
		ImageView vmore;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		View view = convertView;
		HolderView hv = null;
		if (view == null)
		{
			hv = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
			hv.vimg = (ImageView) view.findViewById(R.id.bar_cover);
			hv.vtitle = (TextView) view.findViewById(R.id.bar_title);
			hv.vmore = (ImageView) view.findViewById(R.id.vmore);

			view.setTag(hv);
		}
		else
		{
			hv = (HolderView) view.getTag();
		}
		AlbumInfo item = radioList.get(pos);
		hv.vtitle.setText(item.title);
		hv.vmore.setImageResource(R.drawable.select_icon_msc_preset);
		hv.vmore.setVisibility(View.VISIBLE);
		// A new listener is attached on every bind so that the captured pos matches the row
		// currently shown, not the one the recycled view held before.
		hv.vmore.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (onPresetBtnClickListener != null)
				{
					onPresetBtnClickListener.onItemPresetBtnClick(pos, radioList);
				}
			}
		});

		// Both URIs are trimmed before the comparison, so surrounding whitespace does not stop the
		// playing station from being highlighted; with no current device, the colour is left as it
		// was.
		DeviceInfoExt deviceInfoExt = null;
		if (null != WAApplication.me.CurrentDevice) {
			deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
			String curUri = deviceInfoExt.getDlnaTrackURI().trim();
			String selectUri = item.playUri.trim();
			if (curUri.equals(selectUri))
			{
				hv.vtitle.setTextColor(context.getResources().getColor(R.color.song_title_fg));
			}
			else
			{
				hv.vtitle.setTextColor(context.getResources().getColor(R.color.white));
			}
		}
		if(mImageLoader != null){
			mImageLoader.DisplayImage(item.albumArtURI, hv.vimg, getDefaultIconID(), null);
		}

		return view;
	}

	/**
	 * Optional; when it is null, preset taps do nothing.
	 */
	OnPresetBtnClickListener onPresetBtnClickListener;
	
	public void setOnPresetBtnClickListener(OnPresetBtnClickListener onPresetBtnClickListener)
	{
		this.onPresetBtnClickListener = onPresetBtnClickListener;
	}


	public interface OnPresetBtnClickListener
	{
		void onItemPresetBtnClick(int position, List<AlbumInfo> radioList);
	};
}

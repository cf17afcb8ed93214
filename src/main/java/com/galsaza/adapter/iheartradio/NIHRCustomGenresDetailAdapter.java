/*
 * Builds grid cells for live-radio genre detail items. Each cell is sized from the screen width
 * and shows the item's name, description and logo. When a device is current, the title is colored
 * to mark the item that matches that device's album info. The ImageLoader must be set before the
 * first getView, because the logo call has no null check.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;

import java.util.ArrayList;
import java.util.List;

public class NIHRCustomGenresDetailAdapter extends BaseImageAdapter {

	private Context mContext = null;
	private ImageLoader mImageLoader = null;
	private List<NLiveRadioGenreDetailItem> mCurrList = new ArrayList<NLiveRadioGenreDetailItem>();

	public NIHRCustomGenresDetailAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Needed before binding: getView calls DisplayImage on this field unconditionally.
	 */
	public void setImageLoader(ImageLoader imageloader) {
		this.mImageLoader = imageloader;
	}

	public void setCurrList(List<NLiveRadioGenreDetailItem> list) {
		this.mCurrList = list;
	}

	public List<NLiveRadioGenreDetailItem> getCurrList() {
		return this.mCurrList;
	}

	@Override
	public int getCount() {
		return mCurrList == null ? 0 : mCurrList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCurrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView hv;

		if (convertView == null) {
			hv = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.iheartradio_n_item_radiodetails, null);
			// Size comes from the screen width with integer division. For example, a width of 1080
			// gives 1080 / 2 - 10 = 530 wide and 1080 * 3 / 4 = 810 tall.
			convertView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth / 2 - 10,
					WAApplication.me.PhoneScreenWidth * 3 / 4));

			hv.vicon = (ImageView) convertView.findViewById(R.id.vicon);
			hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
			hv.vdesc = (TextView) convertView.findViewById(R.id.vdesc);

			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
			// The size is reapplied on recycled cells, so it follows the current PhoneScreenWidth.
			convertView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth / 2 - 10,
					WAApplication.me.PhoneScreenWidth * 3 / 4));
		}

		NLiveRadioGenreDetailItem item = mCurrList.get(position);

		hv.vtitle.setText(item.name);
		hv.vdesc.setText(item.description);

		// The default art is set first so a recycled cell does not show the previous logo while
		// the new one loads.
		hv.vicon.setImageResource(R.drawable.global_album_default);
		mImageLoader.DisplayImage(item.logo, hv.vicon, R.drawable.global_album_default, null);

		// With no current device, the title color is left as it was.
		if (WAApplication.me.CurrentDevice != null) {
			DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
			String tmpArtist = deviceInfoExt.albumInfo.artist;
			String tmpAlbum = deviceInfoExt.albumInfo.album;
			String tmpTitle = deviceInfoExt.albumInfo.title;
			// Any field containing "<UNKNOWN>", in any letter case, becomes empty. For example,
			// "<Unknown> Artist" uppercases to contain the marker and becomes "", so it can match
			// an item whose field is empty.
			if (tmpArtist.toUpperCase().contains("<UNKNOWN>"))
				tmpArtist = "";
			if (tmpAlbum.toUpperCase().contains("<UNKNOWN>"))
				tmpAlbum = "";
			if (tmpTitle.toUpperCase().contains("<UNKNOWN>"))
				tmpTitle = "";

			// All three fields must match for the highlight color; otherwise the title is reset to
			// white, so a recycled cell loses an earlier highlight.
			if (tmpTitle.equals(item.name) && tmpAlbum.equals(item.album) && tmpArtist.equals(item.artist))
				hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.song_title_fg));
			else
				hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.white));
		}

		return convertView;
	}

	/**
	 * A static holder for the cell's child views, stored as the view tag.
	 */
	public static class HolderView {
		ImageView vicon;
		TextView vtitle;
		TextView vdesc;
	}
}

/*
 * Turns a list of live-radio genre detail items into grid cells that show a title, a description
 * and a cover image. Each cell is sized to half the screen width minus 10 pixels wide and three
 * quarters of the screen width tall. The title is colored when the item's name, album and artist
 * match what the current device reports as playing. The loader and the list must both be set
 * before the grid asks for views, because getView indexes the list and calls DisplayImage without
 * checks.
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

public class NIHRFavoriteGenersDetailAdapter extends BaseImageAdapter {
	private Context mContext = null;

	private ImageLoader mImageLoader = null;
	/**
	 * setCurrList swaps this reference without notifyDataSetChanged, so a refresh has to be
	 * triggered separately after a new list is set.
	 */
	private List<NLiveRadioGenreDetailItem> mCurrList = new ArrayList<NLiveRadioGenreDetailItem>();

	public NIHRFavoriteGenersDetailAdapter(Context c) {
		mContext = c;
	}

	/*
	 * Step 1.2: init ImageLoader
	 */
	public void setImageLoader(ImageLoader imageloader) {
		this.mImageLoader = imageloader;
	}

	/*
	 * Step 1.3: update data source
	 */
	public void setCurrList(List<NLiveRadioGenreDetailItem> list) {
		this.mCurrList = list;
	}

	public List<NLiveRadioGenreDetailItem> getCurrList() {
		return mCurrList;
	}

	/*
	 * Step 2: BaseAdapter method
	 */
	@Override
	public int getCount() {
		// A null list, which setCurrList accepts, counts as zero cells.
		return mCurrList == null ? 0 : mCurrList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCurrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the order of the current list rather than
		// the items themselves.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		HolderView hv = null;
		if (v == null) {
			hv = new HolderView();
			v = LayoutInflater.from(mContext).inflate(
					R.layout.iheartradio_n_item_radiodetails, null);
			// Layout params are set again on recycled views so every cell uses the current screen
			// width; for a width of 1080 the cell is 1080/2 - 10 = 530 wide and 1080*3/4 = 810
			// tall.
			v.setLayoutParams(new AbsListView.LayoutParams(
					WAApplication.me.PhoneScreenWidth / 2 - 10,
					(WAApplication.me.PhoneScreenWidth * 3) / 4));
			hv.vicon = (ImageView) v.findViewById(R.id.vicon);

			hv.vtitle = (TextView) v.findViewById(R.id.vtitle);
			hv.vdesc = (TextView) v.findViewById(R.id.vdesc);
			v.setTag(hv);
		} else {
			hv = (HolderView) v.getTag();
			v.setLayoutParams(new AbsListView.LayoutParams(
					WAApplication.me.PhoneScreenWidth / 2 - 10,
					(WAApplication.me.PhoneScreenWidth * 3) / 4));
		}
		final NLiveRadioGenreDetailItem item = mCurrList.get(position);
		hv.vtitle.setText(item.name);
		hv.vdesc.setText(item.description);
		// The default cover is set first so a recycled view does not keep showing the previous
		// item's image while the new one loads.
		hv.vicon.setImageResource(R.drawable.global_album_default);

		/*
		 * Step 3: use ImageLoader to download cover image
		 */
		mImageLoader.DisplayImage(item.logo, hv.vicon,
				R.drawable.global_album_default, null);
		// highlight the item that is currently playing
		if (WAApplication.me.CurrentDevice != null) {

			DeviceInfoExt devInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
			String tmpArtist = devInfoExt.albumInfo.artist;
			String tmpAlbum = devInfoExt.albumInfo.album;
			String tmpTitle = devInfoExt.albumInfo.title;
			// A "<UNKNOWN>" placeholder in any letter case becomes "", so that field can then only
			// match an empty item field.
			if (tmpArtist.toUpperCase().contains("<UNKNOWN>")) {
				tmpArtist = "";
			}
			if (tmpAlbum.toUpperCase().contains("<UNKNOWN>")) {
				tmpAlbum = "";
			}
			if (tmpTitle.toUpperCase().contains("<UNKNOWN>")) {
				tmpTitle = "";
			}
			// All three fields must match; calling equals on the device strings means a null item
			// field simply fails the match.
			if (tmpTitle.equals(item.name)
					&& tmpAlbum.equals(item.album)
					&& tmpArtist.equals(item.artist)) {
				hv.vtitle.setTextColor(WAApplication.me.getResources()
						.getColor(R.color.song_title_fg));
			} else {
				// The title is reset to white on a mismatch because recycled views would otherwise
				// keep the highlight; with no current device the color is left untouched.
				hv.vtitle.setTextColor(WAApplication.me.getResources()
						.getColor(R.color.white));
			}
		}
		return v;
	}

	public static class HolderView {
		ImageView vicon;
		TextView vtitle, vdesc;
	}
}

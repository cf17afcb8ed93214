/*
 * Binds live-radio genre detail items to grid cells in the same way as the favorites detail grid.
 * Each cell shows the name, the description and a cover loaded through the ImageLoader, inside a
 * cell half the screen wide and three quarters of the screen width tall. The title turns the
 * highlight color when the device's current title, album and artist equal the item's name, album
 * and artist. setImageLoader and setCurrList have to be called before the first getView, and
 * replacing the list does not notify the grid.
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

public class NIHRLiveRadioDetailsAdapter extends BaseImageAdapter {
	private Context mContext = null;

	/**
	 * Starts empty; setCurrList may replace it with any list, including null.
	 */
	private List<NLiveRadioGenreDetailItem> mCurrList = new ArrayList<NLiveRadioGenreDetailItem>();
	private ImageLoader mImageLoader = null;

	public NIHRLiveRadioDetailsAdapter(Context c) {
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
		// Null is treated as an empty list here only; the other methods index the list directly.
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
	public View getView(int position, View v, ViewGroup parent) {
		HolderView hv = null;
		if (v == null) {
			hv = new HolderView();
			v = LayoutInflater.from(mContext).inflate(
					R.layout.iheartradio_n_item_radiodetails, null);
			// Reapplied in both branches so a reused view is sized like a new one; with a
			// 720-pixel screen a cell is 350 by 540.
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
		// The placeholder is shown until DisplayImage delivers the cover for this item.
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
			// Uppercasing lets "<unknown>" and "<Unknown>" be caught too; the field is blanked
			// rather than compared as text.
			if (tmpArtist.toUpperCase().contains("<UNKNOWN>")) {
				tmpArtist = "";
			}

			if (tmpAlbum.toUpperCase().contains("<UNKNOWN>")) {
				tmpAlbum = "";
			}

			if (tmpTitle.toUpperCase().contains("<UNKNOWN>")) {
				tmpTitle = "";
			}
			// Example: the device reports title "Rock FM" with unknown album and artist, which
			// become "", so only an item named "Rock FM" with empty album and artist is
			// highlighted.
			if (tmpTitle.equals(item.name)
					&& tmpAlbum.equals(item.album)
					&& tmpArtist.equals(item.artist)) {
				hv.vtitle.setTextColor(WAApplication.me.getResources()
						.getColor(R.color.song_title_fg));
			} else {
				// Explicit white on no match clears a highlight left on a recycled view.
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

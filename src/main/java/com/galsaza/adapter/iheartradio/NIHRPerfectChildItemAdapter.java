/*
 * Fills the inner grid of a perfect-for group with child stations. Each cell shows a name, a
 * description and a cover, and its title is highlighted when it matches the current device's
 * title, album and artist. The list is typed as NLiveRadioGenreDetailItem, but getView casts each
 * element to NPerfectForChildStationsItem. Every element must therefore be of that type.
 * setCurrList notifies the grid at once, and icon taps go to the IOnChildItemClickListener, which
 * the group adapter sets on every bind.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.perfectfor.NPerfectForChildStationsItem;

import java.util.ArrayList;
import java.util.List;

public class NIHRPerfectChildItemAdapter extends BaseImageAdapter {
	private Context mContext = null;

	private List<NLiveRadioGenreDetailItem> mCurrList = new ArrayList<NLiveRadioGenreDetailItem>();
	private ImageLoader mImageLoader = null;

	public NIHRPerfectChildItemAdapter(Context c) {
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
		// Notifying here makes the embedded grid re-bind as soon as the group adapter hands over a
		// group's children.
		notifyDataSetChanged();
	}

	public List<NLiveRadioGenreDetailItem> getCurrList() {
		return mCurrList;
	}

	/*
	 * Step 2: BaseAdapter method
	 */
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
	public View getView(final int position, View v, ViewGroup parent) {
		HolderView hv = null;
		if (v == null) {
			hv = new HolderView();
			// With a null root the layout's own root layout_* values are dropped, and unlike the
			// other detail adapters no cell size is set here.
			v = LayoutInflater.from(mContext).inflate(
					R.layout.iheartradio_n_item_radiodetails, null);
			hv.vicon = (ImageView) v.findViewById(R.id.vicon);
			hv.vtitle = (TextView) v.findViewById(R.id.vtitle);
			hv.vdesc = (TextView) v.findViewById(R.id.vdesc);
			v.setTag(hv);
		} else
			hv = (HolderView) v.getTag();

		// A ClassCastException is thrown if an element is only the base detail item.
		NPerfectForChildStationsItem item = (NPerfectForChildStationsItem) mCurrList
				.get(position);
		hv.vtitle.setText(item.name);
		hv.vdesc.setText(item.description);
		// Resetting to the default image keeps a recycled cell from showing another station's
		// cover during the load.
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
			if (tmpArtist.toUpperCase().contains("<UNKNOWN>")) {
				tmpArtist = "";
			}

			if (tmpAlbum.toUpperCase().contains("<UNKNOWN>")) {
				tmpAlbum = "";
			}

			if (tmpTitle.toUpperCase().contains("<UNKNOWN>")) {
				tmpTitle = "";
			}
			// Highlighted only when title, album and artist all match after "<UNKNOWN>" values are
			// blanked; otherwise the title is set back to white.
			if (tmpTitle.equals(item.name)
					&& tmpAlbum.equals(item.album)
					&& tmpArtist.equals(item.artist)) {
				hv.vtitle.setTextColor(WAApplication.me.getResources()
						.getColor(R.color.song_title_fg));
			} else {
				hv.vtitle.setTextColor(WAApplication.me.getResources()
						.getColor(R.color.white));
			}
			// This sits inside the current-device check, so the icon only gets a new click handler
			// while a current device exists.
			if (hv.vicon != null) {
				hv.vicon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							// The list is read at click time, so if the list was replaced after
							// binding, the element now at that position is reported.
							listener.onItemClicked(position,
									mCurrList.get(position));
						}
					}
				});
			}
		}
		return v;
	}

	public static class HolderView {
		ImageView vicon;
		TextView vtitle, vdesc;
	}

	public interface IOnChildItemClickListener {
		public void onItemClicked(int position, NLiveRadioGenreDetailItem item);
	}

	/**
	 * Public and null until set; clicks are ignored while it is null.
	 */
	public IOnChildItemClickListener listener;

	public void setIOnChildItemListener(IOnChildItemClickListener l) {
		this.listener = l;
	}
}

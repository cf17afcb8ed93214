/*
 * Lists city station entries. Each row shows a name, a description, a logo fetched through the
 * optional ImageLoader, and a "more" button. Clicks on that button go to an IHRMoreClickListener
 * together with the row position. setCityDetailItems only swaps the list reference, so callers
 * must refresh the view afterwards.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.model.iheartradio.CityDetailItem;

import java.util.ArrayList;
import java.util.List;

public class IHRMainCityDetailAdapter extends BaseAdapter {

	Context context;
	ImageLoader mImageLoader;
	/**
	 * Null until setOnHRMoreClickListener is called; until then, clicks on "more" do nothing.
	 */
	IHRMoreClickListener onHRMoreClickListener;

	List<CityDetailItem> cityDetailItems = new ArrayList<CityDetailItem>();

	public IHRMainCityDetailAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setImageLoader(ImageLoader loader) {
		this.mImageLoader = loader;
	}

	public void setCityDetailItems(List<CityDetailItem> items) {
		// The list is kept by reference. A null list gives zero rows through getCount.
		this.cityDetailItems = items;
	}

	@Override
	public int getCount() {
		return cityDetailItems == null ? 0 : cityDetailItems.size();
	}

	@Override
	public Object getItem(int position) {
		return cityDetailItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final IHRMainHolder hv;
		if (convertView == null) {
			hv = new IHRMainHolder();
			// The holder caches all four child views, so recycled rows skip the lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.iheartradio_item_radiodetails, parent, false);
			hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
			hv.vicon = (ImageView) convertView.findViewById(R.id.vicon);
			hv.vdesc = (TextView) convertView.findViewById(R.id.vdesc);
			hv.vmore = (ImageView) convertView.findViewById(R.id.vmore);
			convertView.setTag(hv);
		} else {
			hv = (IHRMainHolder) convertView.getTag();
		}

		final CityDetailItem item = (CityDetailItem) getItem(position);

		hv.vtitle.setText(item.name);
		hv.vdesc.setText(item.description);
		// The preset icon is reapplied on every bind.
		hv.vmore.setImageResource(R.drawable.select_icon_msc_preset);
		// The logo is fetched only when a loader has been set, with R.drawable.global_images
		// passed as the placeholder.
		if (mImageLoader != null)
			mImageLoader.DisplayImage(item.logo, hv.vicon, R.drawable.global_images, null);

		// A fresh listener captures this bind's final position. The registered listener is read
		// when the click happens, so one set later still receives it.
		hv.vmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onHRMoreClickListener != null) {
					onHRMoreClickListener.onItemClickListener(v, position);
				}
			}
		});

		return convertView;
	}

	public void setOnHRMoreClickListener(IHRMoreClickListener onHRMoreClickListener) {
		this.onHRMoreClickListener = onHRMoreClickListener;
	}

	private final class IHRMainHolder {
		TextView vtitle;
		TextView vdesc;
		ImageView vicon;
		ImageView vmore;
	}
}

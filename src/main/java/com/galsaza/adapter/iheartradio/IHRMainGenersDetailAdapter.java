/*
 * Lists genre station entries. Each row shows a name, a description, a logo fetched through the
 * optional ImageLoader, and a "more" button. The "more" button's clicks go through a
 * MoreClickListener built per bind, which passes the clicked view and row position to the
 * registered IHRMoreClickListener. setGenerDetailItems only swaps the reference, so callers must
 * refresh the view afterwards.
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
import com.galsaza.model.iheartradio.GenerDetailItem;

import java.util.ArrayList;
import java.util.List;

public class IHRMainGenersDetailAdapter extends BaseAdapter {

	Context context;
	ImageLoader mImageLoader;
	IHRMoreClickListener onHRMoreClickListener;
	/**
	 * A null list is accepted and gives zero rows.
	 */
	List<GenerDetailItem> generDetailItems = new ArrayList<GenerDetailItem>();

	public IHRMainGenersDetailAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setImageLoader(ImageLoader loader) {
		this.mImageLoader = loader;
	}

	public void setGenerDetailItems(List<GenerDetailItem> items) {
		this.generDetailItems = items;
	}

	@Override
	public int getCount() {
		return generDetailItems == null ? 0 : generDetailItems.size();
	}

	@Override
	public Object getItem(int position) {
		return generDetailItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IHRMainHolder hv;
		if (convertView == null) {
			hv = new IHRMainHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.iheartradio_item_radiodetails, parent, false);
			hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
			hv.vicon = (ImageView) convertView.findViewById(R.id.vicon);
			hv.vdesc = (TextView) convertView.findViewById(R.id.vdesc);
			hv.vmore = (ImageView) convertView.findViewById(R.id.vmore);
			convertView.setTag(hv);
		} else {
			hv = (IHRMainHolder) convertView.getTag();
		}

		final GenerDetailItem item = (GenerDetailItem) getItem(position);
		hv.vtitle.setText(item.name);
		hv.vdesc.setText(item.description);
		// The preset icon is reapplied on every bind.
		hv.vmore.setImageResource(R.drawable.select_icon_msc_preset);
		// The logo is fetched only when a loader exists, with R.drawable.global_images passed as
		// the placeholder.
		if (mImageLoader != null) {
			mImageLoader.DisplayImage(item.logo, hv.vicon, R.drawable.global_images, null);
		}

		// A new listener per bind keeps the stored position in step with the row a recycled view
		// now shows.
		hv.vmore.setOnClickListener(new MoreClickListener(position));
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

	/**
	 * An inner class, so onClick reads the adapter's current onHRMoreClickListener when the click
	 * happens; a listener set after binding still gets the click.
	 */
	private class MoreClickListener implements View.OnClickListener {
		public MoreClickListener(int position) {
			this.position = position;
		}

		/**
		 * Fixed at construction to the position of the bind that created this listener.
		 */
		int position;

		@Override
		public void onClick(View v) {
			if (onHRMoreClickListener != null) {
				onHRMoreClickListener.onItemClickListener(v, position);
			}
		}
	}
}

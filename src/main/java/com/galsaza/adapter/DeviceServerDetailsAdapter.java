/*
 * Shows a media server's browse results as either folder rows or track rows. It picks the layout
 * from ContentItem.isContainer and reuses views per type. Track rows show title and creator, and
 * also album art when an ImageLoader has been set.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.model.ContentItem;

import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class DeviceServerDetailsAdapter extends ArrayAdapter<ContentItem> {
	ImageLoader imageLoader;

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	 * Ordinals of these constants are the view type ids, so getViewTypeCount reports 2.
	 */
	private enum ViewType {
		TYPE_CONTAINER, TYPE_CONTENT
	}

	@Override
	public int getViewTypeCount() {
		return ViewType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		ContentItem d = getItem(position);
		// Two view types make the ListView hand back only a convertView of the same kind. This
		// keeps each generate method's cast of the tag to a holder with the right fields.
		return d.isContainer() ? ViewType.TYPE_CONTAINER.ordinal()
				: ViewType.TYPE_CONTENT.ordinal();
	}

	public DeviceServerDetailsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItem ds = getItem(position);
		// Converts the ordinal back to the enum, which keeps the type ids and the switch in step.
		ViewType viewType = ViewType.values()[getItemViewType(position)];
		switch (viewType) {
		case TYPE_CONTAINER:
			return generateContainerView(ds, position, convertView, parent);
		default:
			return generateContentView(ds, position, convertView, parent);
		}
	}

	public View generateContainerView(final ContentItem item, int position,
			View v, ViewGroup parent) {
		ServerDetailsHolder hv = null;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(
					R.layout.item_media_server_detail_container, null);
			// Container holders fill only vtitle, which is fine because updateView reads nothing
			// else for containers.
			hv = new ServerDetailsHolder();
			hv.vtitle = (TextView) v.findViewById(R.id.vsong_name);
			v.setTag(hv);
		} else {
			hv = (ServerDetailsHolder) v.getTag();
		}
		updateView(item, hv);
		return v;
	}

	public View generateContentView(final ContentItem item, int position,
			View v, ViewGroup parent) {
		ServerDetailsHolder hv = null;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(
					R.layout.item_media_server_detail_cxt, null);
			hv = new ServerDetailsHolder();
			hv.vimg = (ImageView) v.findViewById(R.id.vsong_img);
			hv.vtitle = (TextView) v.findViewById(R.id.vsong_name);
			hv.vsinger = (TextView) v.findViewById(R.id.vsong_singername);
			v.setTag(hv);
		} else {
			hv = (ServerDetailsHolder) v.getTag();
		}

		updateView(item, hv);

		return v;
	}

	private void updateView(ContentItem item, ServerDetailsHolder hv) {
		if (item.isContainer()) {
			hv.vtitle.setText(item.getContainer().getTitle());
		} else {
			hv.vtitle.setText(item.getItem().getTitle());
			hv.vsinger.setText(item.getItem().getCreator());

			// Album art is loaded only after setImageLoader has been called. Otherwise the image
			// view keeps whatever a recycled row showed. The loader gets global_images as the
			// placeholder drawable.
			if (imageLoader != null) {
				imageLoader.DisplayImage(DIDLContentScanner.getAlbumArtURI(item.getItem()),
						hv.vimg, R.drawable.global_images, null);
			}
		}
	}

	private class ServerDetailsHolder {
		ImageView vimg;
		TextView vtitle;
		TextView vsinger;
	}

}

/*
 * List adapter that shows one row per entry of a source item list, each row with a cover image, a
 * title and a "more" button. Items are cast to the browse-item subtype when a row is built, so the
 * list given to setRadioList must hold only that subtype. Rows reuse their child views through a
 * holder stored as the view tag. Covers go through an ImageLoader whose size is set once in the
 * constructor. A tap on the "more" button passes the row position and the current list to the
 * registered click listener.
 */
package com.galsaza.action.pandora;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.utils.ScreenUtil;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

@SuppressLint("InflateParams")
public class PandoraBrowseAdapter extends BaseImageAdapter {

	/**
	 * Receives the tapped row position and the whole list, so the receiver can index into it.
	 */
	public interface OnPandoraItemClickListener {
		public void onItemClick(int pos, List<SourceItemBase> list);
	}

	OnPandoraItemClickListener onPandoraItemClickListener;

	public void setOnPandoraItemClickListener(OnPandoraItemClickListener l) {
		onPandoraItemClickListener = l;
	}

	Context context;

	ImageLoader imageLoader;

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public PandoraBrowseAdapter(Context c) {
		context = c;
		imageLoader = new ImageLoader(c);
		// One size is used for both the width and the height of the loaded covers.
		int wh = ScreenUtil.dip2px(context.getResources().getDimension(R.dimen.bottom_image_size));
		imageLoader.setImageRect(wh, wh);
	}

	List<SourceItemBase> radioList;

	public List<SourceItemBase> getRadioList() {
		return radioList;
	}

	/**
	 * The list is kept by reference, so later changes made by the caller show only after another
	 * notifyDataSetChanged.
	 */
	public void setRadioList(List<SourceItemBase> list) {
		radioList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (radioList == null) {
			return 0;
		}
		return radioList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list element; callers read rows through
		// getRadioList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		HolderView hv;
		if (convertView == null) {
			hv = new HolderView();
			// Inflated with no parent, so the layout params of the row root are not resolved
			// against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pandora_browse, null);
			hv.vimg = (ImageView) convertView.findViewById(R.id.bar_cover);
			hv.vtitle = (TextView) convertView.findViewById(R.id.bar_title);
			hv.vmore = (ImageView) convertView.findViewById(R.id.vmore);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		// Throws ClassCastException if the list holds another SourceItemBase subtype.
		SourceItemPandora item = (SourceItemPandora) radioList.get(pos);
		hv.vtitle.setText(item.Name);
		hv.vmore.setVisibility(View.VISIBLE);
		// A new listener is set on each bind, so a recycled row reports its current position, not
		// the one it was first built for.
		hv.vmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getRadioList is read at click time, so the listener gets the list current at
				// that moment.
				if (onPandoraItemClickListener != null) {
					onPandoraItemClickListener.onItemClick(pos, getRadioList());
				}
			}
		});
		imageLoader.DisplayImage(item.PicUrl, hv.vimg, R.drawable.global_images, null);
		return convertView;
	}

	class HolderView {
		ImageView vimg;
		TextView vtitle;
		ImageView vmore;
	}
}

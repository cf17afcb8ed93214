/*
 * setGroupChls flattens the groups into rows, one header and then one row per channel, and
 * getCount, getItemViewType and getView all read that row table. getView picks the layout by row
 * type. Channel rows load their cover through the shared ImageLoader, and the two click listeners
 * pass the group and channel back out. The table is built only in setGroupChls, so a caller that
 * changes the list afterwards must call setGroupChls again; notifyDataChanged alone leaves the
 * rows stale.
 */
package com.galsaza.action.doubanradio;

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

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;

/**
 * Douban channels by group: each group shows a header row with its Group_name, followed by one row
 * per channel with a preset button.
 */
public class DoubanAppChlsGroupAdapter extends BaseImageAdapter {

	public interface IGroupItemAdapterOnClickListener {
		void onClick(int groupIndex, int songPos, List<TotalQueueItem> groupChls);
	}

	public interface IPresetAdapterOnClickListener {
		void onClick(SourceItemDouban doubanItem);
	}

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CHANNEL = 1;

	private Context context;
	private ImageLoader imageLoader;
	private List<TotalQueueItem> groupChls = new ArrayList<TotalQueueItem>();
	/** One entry per row: {group, -1} for a header, {group, pos} for a channel. */
	private List<int[]> rows = new ArrayList<int[]>();
	private IGroupItemAdapterOnClickListener groupItemListener;
	private IPresetAdapterOnClickListener presetListener;

	public DoubanAppChlsGroupAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context);
		// Covers are decoded at the size of the bottom image dimension, the same for width and
		// height.
		int wh = context.getResources().getDimensionPixelSize(R.dimen.bottom_image_size);
		imageLoader.setImageRect(wh, wh);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setGroupChls(List<TotalQueueItem> groupChls) {
		// The list is stored as given, and null becomes an empty list, so the adapter then shows
		// no rows.
		this.groupChls = groupChls == null ? new ArrayList<TotalQueueItem>() : groupChls;
		rows = new ArrayList<int[]>();
		// Example: groups with 2 and 1 channels give the rows {0,-1}, {0,0}, {0,1}, {1,-1}, {1,0},
		// which makes getCount 5. A group with no channels still gets its header row.
		for (int i = 0; i < this.groupChls.size(); i++) {
			rows.add(new int[] { i, -1 });
			for (int j = 0; j < this.groupChls.get(i).QueueList.size(); j++)
				rows.add(new int[] { i, j });
		}
	}

	public void notifyDataChanged() {
		notifyDataSetChanged();
	}

	public void setGroupItemAdapterOnClickListener(IGroupItemAdapterOnClickListener l) {
		groupItemListener = l;
	}

	public void setPresetAdapterOnClickListener(IPresetAdapterOnClickListener l) {
		presetListener = l;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as the item, since a row is only meaningful through the rows
		// table.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list recycle header and channel views separately, so getView never
		// gets a header view for a channel row and the HolderView cast on the tag holds.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position)[1] < 0 ? TYPE_HEADER : TYPE_CHANNEL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int group = rows.get(position)[0];
		final int pos = rows.get(position)[1];

		if (pos < 0) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.item_douban_chls_header, null);
			TextView vtitle = (TextView) convertView.findViewById(R.id.vtitle);
			List<?> chls = groupChls.get(group).QueueList;
			// The header title is the group name of the first channel; an empty group shows a
			// blank header.
			vtitle.setText(chls.size() > 0 ? ((SourceItemDouban) chls.get(0)).Group_name : "");
			return convertView;
		}

		HolderView hv;
		if (convertView == null) {
			hv = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_douban_chls, null);
			hv.vimg = (ImageView) convertView.findViewById(R.id.bar_cover);
			hv.vtitle = (TextView) convertView.findViewById(R.id.bar_title);
			hv.vmore = (ImageView) convertView.findViewById(R.id.vmore);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}

		final SourceItemDouban item = (SourceItemDouban) groupChls.get(group).QueueList.get(pos);
		hv.vtitle.setText(item.Name);
		imageLoader.DisplayImage(item.PicUrl, hv.vimg, getDefaultIconID(), null);

		// Listeners are set again on every bind because a recycled view still carries the previous
		// row's group, pos and item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole group list is passed, so the receiver can resolve the group and
				// channel indexes itself.
				if (groupItemListener != null)
					groupItemListener.onClick(group, pos, groupChls);
			}
		});
		hv.vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (presetListener != null)
					presetListener.onClick(item);
			}
		});
		return convertView;
	}

	class HolderView {
		ImageView vimg;
		TextView vtitle;
		ImageView vmore;
	}
}

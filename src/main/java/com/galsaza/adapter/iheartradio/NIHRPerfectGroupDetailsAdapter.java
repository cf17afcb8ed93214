/*
 * Lists perfect-for groups, each row showing a group name above an ExpendGridView of that group's
 * child stations. A NIHRPerfectChildItemAdapter is created the first time a row's grid is seen and
 * is reused when the row is recycled. Each bind gives it the group's children and a relay
 * listener. Child clicks reach IOnGroupItemClickListener with the group's position and the clicked
 * station. The loader must be set before rows are first created, because it is passed to a child
 * adapter only when that adapter is made.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.perfectfor.NPerfectForGroupItem;
import com.galsaza.view.ExpendGridView;

import java.util.ArrayList;
import java.util.List;

public class NIHRPerfectGroupDetailsAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<NBaseGenreItem> mCurrList = new ArrayList<NBaseGenreItem>();
	private ImageLoader mImageLoader = null;

	public NIHRPerfectGroupDetailsAdapter(Context c) {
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
	public void setCurrList(List<NBaseGenreItem> list) {
		this.mCurrList = list;
		notifyDataSetChanged();
	}

	public List<NBaseGenreItem> getCurrList() {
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
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView hv = null;
		if (view == null) {
			hv = new HolderView();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.iheartradio_n_item_perfectfor, null);
			hv.vtitle = (TextView) view.findViewById(R.id.vtitle);
			hv.vgridExt = (ExpendGridView) view.findViewById(R.id.vgrid);
			view.setTag(hv);
		} else
			hv = (HolderView) view.getTag();

		// Elements must be NPerfectForGroupItem, or this cast throws.
		NPerfectForGroupItem item = (NPerfectForGroupItem) mCurrList
				.get(position);

		hv.vtitle.setText(item.groupName);

		/*
		 * Step 3: Set Adapter et al
		 */
		NIHRPerfectChildItemAdapter childAdapter = null;
		// Only a grid without an adapter gets a new one; a recycled row keeps its child adapter
		// and the loader it was created with.
		if (hv.vgridExt.getAdapter() == null) {
			childAdapter = new NIHRPerfectChildItemAdapter(mContext);
			childAdapter.setImageLoader(mImageLoader);
			hv.vgridExt.setAdapter(childAdapter);
		} else {
			childAdapter = (NIHRPerfectChildItemAdapter) hv.vgridExt
					.getAdapter();
		}
		// Replaced on every bind so the captured position is this row's group; the child's own
		// position is dropped and only the station is passed on.
		childAdapter
				.setIOnChildItemListener(new NIHRPerfectChildItemAdapter.IOnChildItemClickListener() {

					@Override
					public void onItemClicked(int pos,
							NLiveRadioGenreDetailItem source) {
						if (listener != null) {
							listener.onItemClicked(position, source);
						}
					}
				});
		// The child adapter notifies on this call, so the grid redraws with this group's stations
		// even when the row was recycled from another group.
		childAdapter.setCurrList(item.mChildDetails);

		return view;
	}

	public static interface IOnGroupItemClickListener {
		public void onItemClicked(int groupPosition, NLiveRadioGenreDetailItem item);
	}

	/**
	 * Public and null until setIOnGroupItemListener is called; relayed clicks are ignored while it
	 * is null.
	 */
	public IOnGroupItemClickListener listener;

	public void setIOnGroupItemListener(IOnGroupItemClickListener l) {
		this.listener = l;
	}

	class HolderView {
		TextView vtitle;
		ExpendGridView vgridExt;
	}
}

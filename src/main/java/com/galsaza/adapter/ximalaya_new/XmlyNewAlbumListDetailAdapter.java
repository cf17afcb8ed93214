/*
 * Binds a list of AlbumInfo entries, each cast to XmlyNewAlbumInfo, to the same row layout as the
 * hot-album list, with the "more" button shown. Each row shows title, play count, creation time
 * and cover, and the title is colored by whether the entry matches the album info of
 * WAApplication.me.CurrentDevice. Two callbacks run independently: a row click goes to
 * OnAdapterItemClickListener, and a "more" click goes to IOnMoreBtnClickListener. Both receive the
 * position and the current list.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewAlbumListDetailAdapter extends ScrollImageBaseAdapter {
	private Context context = null;
	/**
	 * Declared as AlbumInfo, but getView requires each element to be an XmlyNewAlbumInfo.
	 */
	private List<AlbumInfo> mList = new ArrayList<AlbumInfo>();

	public XmlyNewAlbumListDetailAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the caller's list without copying; null makes getCount return zero.
	 */
	public void setCurrList(List<AlbumInfo> mList) {
		this.mList = mList;
	}

	public List<AlbumInfo> getCurrList() {
		return mList;
	}


	@Override
	public int getCount() {
		return (null == mList) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AlbumInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class HolderView {
		public View vcontainer = null;
		public Button vmore = null;
		public ImageView vicon = null;
		public TextView vtitle = null;
		public TextView vnum = null;
		public TextView vupdtime = null;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		HolderView hv;
		final XmlyNewAlbumListDetailAdapter currentAdapter = this;

		if (view == null) {
			hv = new HolderView();
			view = (LayoutInflater.from(context)).inflate(
					R.layout.item_ximalaya_new_albumlist, null);
			hv.vicon = (ImageView) view.findViewById(R.id.vicon);
			hv.vtitle = (TextView) view.findViewById(R.id.vtitle);
			hv.vnum = (TextView) view.findViewById(R.id.vnum);
			hv.vupdtime = (TextView) view.findViewById(R.id.vupdtime);
			hv.vmore = (Button) view.findViewById(R.id.vmore);
			hv.vcontainer = view;

			view.setTag(hv);

		} else {
			hv = (HolderView) view.getTag();

		}

		// A list element that is an AlbumInfo but not an XmlyNewAlbumInfo throws
		// ClassCastException at this cast.
		XmlyNewAlbumInfo xa = (XmlyNewAlbumInfo) mList.get(position);
		// The layout is shared with the hot-album adapter, which hides this button, so it is made
		// visible on every bind. The button must exist in the layout here, because nothing checks
		// it for null.
		hv.vmore.setVisibility(View.VISIBLE);

		// Rebound per row so the captured position matches the item now shown. The listener field
		// is read at click time.
		hv.vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position,currentAdapter.getCurrList());
				}
			}
		});

		hv.vtitle.setTag(position);
		hv.vtitle.setText(xa.title);
		// Unlike the hot-album adapter, both prefix strings are looked up from resources on every
		// bind.
		hv.vnum.setText(context.getResources().getString(R.string.txt_xmly_play_count) + " " + xa.plays_count);
		// create_at is appended as is, without the date conversion the hot-album rows apply to
		// updated_at.
		hv.vupdtime.setText(context.getResources().getString(R.string.Last_update) + " " + xa.create_at);

		if (!currentAdapter.isInitShow() && mImageLoader != null) {
			mImageLoader.DisplayImage(xa.albumArtURI, hv.vicon,
					getDefaultCoverId(), null);
		}

		hv.vcontainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onAdapterItemClickListener != null)
					onAdapterItemClickListener.onAdapterItemClick(position,
							currentAdapter.getCurrList());
			}

		});
		
		// A title shows as highlighted only when title, album and artist all equal the device's
		// current album info; one differing field makes it white. The comparisons need devInfoExt,
		// its albumInfo and those three fields to be non-null. With no current device the color is
		// not set at all, so a recycled row keeps its previous color.
		if(WAApplication.me.CurrentDevice != null){
			DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
			if(deviceInfoExt.albumInfo.title.equals(xa.title) && deviceInfoExt.albumInfo.album.equals(xa.album) && deviceInfoExt.albumInfo.artist.equals(xa.artist)){
				hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.song_title_fg));
			}else{
				hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.white));
			}
		}		
		return view;
	}

	OnAdapterItemClickListener onAdapterItemClickListener;

	public void setOnAdapterItemClickListener(
			OnAdapterItemClickListener onAdapterItemClickListener) {
		this.onAdapterItemClickListener = onAdapterItemClickListener;
	}
	
	/**
	 * Called only from the "more" button, separately from the row click listener.
	 */
	IOnMoreBtnClickListener listener;
	public void setOnMoreBtnClickListener(IOnMoreBtnClickListener listener){
		this.listener=listener;
	}

	public interface OnAdapterItemClickListener {
		public void onAdapterItemClick(int index,
				 List<AlbumInfo> cuBaseItemList);
	}
	
	/**
	 * Like the row callback, it receives the position together with the adapter's full current
	 * list.
	 */
	public static interface IOnMoreBtnClickListener{
        /**
         * item 里更多按钮被点击
         *
         * @param position 位置
         */
        void onItemClick(int position, List<AlbumInfo> cuBaseItemList);
	}
	
	
}

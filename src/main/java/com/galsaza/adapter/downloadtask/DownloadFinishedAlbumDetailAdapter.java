/*
 * Binds a list of AlbumInfo entries to rows that show title, artist and artwork, with an optional
 * delete button on each row. The caller supplies the list with setCurrList, toggles the button
 * with setDelBtnVisible and registers the two listener interfaces. getView then wires each row's
 * clicks to those listeners by position. The title is tinted when the row matches the album info
 * of WAApplication.me.CurrentDevice.
 */
package com.galsaza.adapter.downloadtask;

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

import java.util.ArrayList;
import java.util.List;

public class DownloadFinishedAlbumDetailAdapter extends ScrollImageBaseAdapter {

	private Context context = null;
	private List<AlbumInfo> mCurrList = new ArrayList<AlbumInfo>();
	private boolean bVisible = false;

	public DownloadFinishedAlbumDetailAdapter(Context context) {
		this.context = context;
	}
	
	public void setDelBtnVisible(boolean bVisible) {
		this.bVisible = bVisible;
	}
	
	public void setCurrList(List<AlbumInfo> list) {
		// Keeps the caller's list reference without copying it and without refreshing, so changes
		// to that list appear when rows are next rebound.
		mCurrList = list;
	}
	
	public List<AlbumInfo> getCurrList() {
		return mCurrList;
	}

	@Override
	public int getCount() {
		return mCurrList == null ? 0
				: mCurrList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the AlbumInfo; callers that need the entry
		// read it from getCurrList().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;

		// Child views are looked up only when a row is first inflated; a recycled row gets its
		// HolderView back from the tag set here.
		if (convertView == null) {
			holder = new HolderView();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dowload_finished_albumdetails,
					null);

			holder.tvtitle = (TextView) convertView.findViewById(R.id.vitem21);
			holder.tvartist = (TextView) convertView
					.findViewById(R.id.vitem22);
			holder.vbtndel = (Button) convertView.findViewById(R.id.vbtndel);
			holder.vicon = (ImageView) convertView.findViewById(R.id.vicon);
			holder.vcontainer = convertView;

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		
		final AlbumInfo item = mCurrList.get(position);
		holder.tvtitle.setText(item.title);
		holder.tvartist.setText(item.artist);
		
		// Artwork is requested only when the inherited isInitShow() is false and a loader exists,
		// with global_images as the fallback drawable.
		if (!isInitShow()) {
			if (mImageLoader != null) {
				mImageLoader.DisplayImage(item.albumArtURI, holder.vicon, R.drawable.global_images, null);
			}
		}
		
		if (bVisible) {
			holder.vbtndel.setVisibility(View.VISIBLE);
			holder.vbtndel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (listener != null) {
						// The entry is read from mCurrList when the click happens, so it reflects
						// the list at that moment rather than at bind time.
						listener.onBtnClick(position, mCurrList.get(position));
					}
				}
			});
		} else {
			// INVISIBLE keeps the button's space, so the row layout does not shift when the button
			// is toggled.
			holder.vbtndel.setVisibility(View.INVISIBLE);
		}
		
		holder.vcontainer.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
			}
		});
		
		/*
		 If the current device's album info matches this song, highlight the song title.
		 */
		if (WAApplication.me.CurrentDevice != null) {
			final DeviceInfoExt devInfo = WAApplication.me.CurrentDevice.devInfoExt;
			// Only a match on all three of title, album and artist gives the highlight colour. For
			// example, the same title and artist on another album stays white.
			if (!devInfo.albumInfo.title.equals(item.title) || !devInfo.albumInfo.album.equals(item.album) || !devInfo.albumInfo.artist.equals(item.artist)) {
				holder.tvtitle.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				holder.tvtitle.setTextColor(context.getResources().getColor(R.color.song_title_fg));
			}
		} else {
			holder.tvtitle.setTextColor(context.getResources().getColor(R.color.white));
		}
		
		return convertView;
	}

	public static class HolderView {
		public View vcontainer = null;
		public TextView tvtitle = null;
		public TextView tvartist = null;
		public Button vbtndel = null;
		public ImageView vicon = null;
	}

	private IDelButtonClickListener listener = null;
	public void setIDelButtonClickLister(IDelButtonClickListener listener) {
		this.listener = listener;
	}
	public interface IDelButtonClickListener {
		public void onBtnClick(int position, AlbumInfo finishitem);
	}
	
	private IOnItemClickListener itemClickListener = null;
	public void setItemClickLister(IOnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	public interface IOnItemClickListener {
		public void onItemClick(int position);
	}
 
}

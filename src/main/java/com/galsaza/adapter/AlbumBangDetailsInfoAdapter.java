/*
 * Shows a song list where each row has a title, an artist-album line and a duration, and it marks
 * the song the current device is playing. setSongList supplies the list. getView binds each row
 * and installs two click handlers that pass the row position and the whole list to whichever
 * listener is set at click time. A click on the row body goes to OnAdapterItemClickListener, and a
 * click on the more button goes to OnAlbumItemClickListener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.ModelUtil;

public class AlbumBangDetailsInfoAdapter extends
		BaseImageAdapter {

	Context context;
	List<AlbumInfo> songList = new ArrayList<AlbumInfo>();

	public AlbumBangDetailsInfoAdapter(Context context) {
		this.context = context;

	}

	/**
	 * Sets the song list.
	 * 
	 * @param songList
	 *            the new song list
	 */
	public void setSongList(List<AlbumInfo> songList) {
		// Replaces the list without notifying the view; callers call notifyDataSetChanged to
		// redraw it.
		this.songList = songList;
	}

	/**
	 * Gets the song list.
	 * 
	 * @return the song list
	 */
	public List<AlbumInfo> getSongList() {
		return songList;
	}

	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HolderView {
		View vcontainer;
		Button vmore;
		ImageView vimgAlbum;
		TextView vsongname;
		TextView vduration;
		TextView vsingername;
	}

	OnAdapterItemClickListener onAdapterItemClickListener;


	@Override
	public View getView( final int position, View view, ViewGroup vGroup) {
		HolderView hv = null;

		if (view == null) {
			hv = new HolderView();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_msc_search_ttpod, null);

			hv.vmore = (Button) view.findViewById(R.id.vmore);
			hv.vsingername = (TextView) view.findViewById(R.id.vsong_singername);
			hv.vsongname = (TextView) view.findViewById(R.id.vsong_name);
			hv.vduration = (TextView) view.findViewById(R.id.vsong_duration);
			// The whole row is the click target for the row-level listener.
			hv.vcontainer = view;
			view.setTag(hv);

			// Applies the app font to every view in the row once, at inflate time; recycled rows
			// keep that font.
			FontManager.changeFonts((ViewGroup)view);
		} else {
			hv = (HolderView) view.getTag();
		}

		final AlbumInfo item = songList.get(position);

		hv.vmore.setVisibility(View.VISIBLE);
		hv.vsongname.setText(item.title);
		// At 128 or more the HQ badge is drawn to the right of the title, so 320 shows it and 96
		// clears it. Clearing is needed because a recycled row may still carry the badge.
		if ((hv.vsongname != null) && (item.bitrate >= 128)) {
			Drawable drawHQ = context.getResources().getDrawable(R.drawable.icon_music_hq);
			// Compound drawables are only drawn once they have bounds, so these use the drawable's
			// own minimum size.
			drawHQ.setBounds(0, 0, drawHQ.getMinimumWidth(), drawHQ.getMinimumHeight());
			hv.vsongname.setCompoundDrawables(null, null, drawHQ, null);
		}else {
			hv.vsongname.setCompoundDrawables(null, null, null, null);
		}
		
		hv.vsingername.setText(item.artist + "-" + item.album);
		// The duration is in milliseconds, so dividing by 1000 gives seconds: 215000 becomes 215
		// seconds for the time string.
		hv.vduration.setText(ModelUtil.toTimeString(item.duration / 1000L));
		if (WAApplication.me.CurrentDevice != null) {
			DeviceInfoExt devExt = WAApplication.me.CurrentDevice.devInfoExt;
			// A row counts as playing only when its title, album and artist all match the device's
			// current album info. With no current device the text color is left as it was.
			if (devExt.albumInfo.title.equals(item.title) && devExt.albumInfo.album.equals(item.album) && devExt.albumInfo.artist.equals(item.artist)) {
				hv.vsongname.setTextColor(context.getResources().getColor(R.color.song_title_fg));
			} else {
				hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
			}
		}

		hv.vcontainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The listener is read at click time, so one set after the row was bound still
				// gets the click; if none is set, nothing happens.
				if (onAdapterItemClickListener != null) {
					onAdapterItemClickListener.onAdapterItemClick(position, getSongList());
				}
			}
		});

		hv.vmore.setEnabled(true);
		hv.vmore.setBackgroundResource(R.drawable.select_icon_search_more);
		// Every bind installs a new handler that captures this position, replacing the one from
		// the row's previous item.
		hv.vmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onAlbumItemClickListener != null) {
					onAlbumItemClickListener.onItemClick(position, getSongList());
				}
			}
		});
		
		return view;
	}

	public void setOnAdapterItemClickListener(
			OnAdapterItemClickListener onAdapterItemClickListener) {
		this.onAdapterItemClickListener = onAdapterItemClickListener;
	}

	OnAlbumItemClickListener onAlbumItemClickListener;

	public void setOnAlbumItemClickListener(
			OnAlbumItemClickListener onAlbumItemClickListener) {
		this.onAlbumItemClickListener = onAlbumItemClickListener;
	}

	public interface OnAlbumItemClickListener {
		public void onItemClick(int position, List<AlbumInfo> info);
	}

	public interface OnAdapterItemClickListener {

		public void onAdapterItemClick(int position, List<AlbumInfo> infos);
	}
}

/*
 * Binds podcast episode entries to rows that show the episode title, the show name and a duration,
 * with the album image and the more button hidden. getView inflates or reuses a row and fills it
 * from the entry. It then attaches click handlers that pass the row position and the adapter's
 * list to the listeners registered through the two setters. Last, it colors the title when the
 * entry matches the device's current track.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGetShowsDetailItem;
import com.galsaza.utils.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.ModelUtil;

public class NIHRPodcastsRadiogetShowsDetailAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Every element must be an NPodcastsGetShowsDetailItem, because getView casts to that subtype;
	 * a null list makes getCount report zero.
	 */
	private List<NLiveRadioGenreDetailItem> currList = new ArrayList<NLiveRadioGenreDetailItem>();

	public List<NLiveRadioGenreDetailItem> getCurrList() {
		return currList;
	}

	public void setCurrList(List<NLiveRadioGenreDetailItem> currList) {
		this.currList = currList;
	}

	public NIHRPodcastsRadiogetShowsDetailAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return currList == null ? 0 : currList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		HolderView hv;

		if (view == null) {
			hv = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.item_msc_search_ttpod, null);
			hv.vimgAlbum = (ImageView) view.findViewById(R.id.vsong_img);
			hv.vduration = (TextView) view.findViewById(R.id.vsong_duration);
			hv.vmore = (Button) view.findViewById(R.id.vmore);
			hv.vsingername = (TextView) view.findViewById(R.id.vsong_singername);

			hv.vsongname = (TextView) view.findViewById(R.id.vsong_name);
			hv.vcontainer = view;

			view.setTag(hv);

			// Fonts are changed only when a row is first inflated; a reused row already carries
			// them.
			FontManager.changeFonts((ViewGroup) view);
		} else {
			hv = (HolderView) view.getTag();
		}

		NPodcastsGetShowsDetailItem tmpItem =(NPodcastsGetShowsDetailItem) currList.get(position);
		// Both views are hidden on every bind, so a reused row cannot bring back an image or
		// button from earlier use.
		hv.vimgAlbum.setVisibility(View.GONE);
		hv.vsongname.setText(tmpItem.title);
		hv.vsingername.setText(tmpItem.showName);
		hv.vmore.setVisibility(View.GONE);
		// findViewById returns null when the layout lacks vsong_duration, so the duration is set
		// only if the view exists. The duration is held in milliseconds.
		if(hv.vduration != null){
			// For example, a duration of 185000 becomes 185 before formatting.
			hv.vduration.setText(ModelUtil.toTimeString(tmpItem.duration / 1000));
		}
		hv.vmore.setEnabled(true);
		hv.vmore.setBackgroundResource(R.drawable.select_icon_search_more);
		// A new handler replaces the old one on each bind, so a reused row reports its current
		// position. The listener field is read at click time, so a listener set after binding
		// still takes effect, and while it is null the click does nothing.
		hv.vmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onAlbumItemClickListener != null) {
					onAlbumItemClickListener.onItemClick(position, getCurrList());
				}
			}
		});
		
		// The whole row is clickable and receives the same list object the adapter holds, not a
		// copy.
		hv.vcontainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onAdapterItemClickListener != null){
					onAdapterItemClickListener.onAdapterItemClick(position, getCurrList());
				}
			}
		});
		
		// 播放状态下，需要识别当前播放的歌曲，并区别显示该item;
        if(WAApplication.me.CurrentDevice != null){
            // With no current device this block is skipped and the title keeps the color the
            // reused row last had.
            DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
            String tmpArtist = deviceInfoExt.albumInfo.artist;
            String tmpAlbum = deviceInfoExt.albumInfo.album;
            String tmpTitle = deviceInfoExt.albumInfo.title;
            
            // Fields containing <UNKNOWN> in any case are blanked so they match empty entry
            // fields; the device fields must not be null, since toUpperCase is called on them.
            if(tmpArtist.toUpperCase().contains("<UNKNOWN>"))
            	tmpArtist = "";
            
            if(tmpAlbum.toUpperCase().contains("<UNKNOWN>"))
            	tmpAlbum = "";
            
            if(tmpTitle.toUpperCase().contains("<UNKNOWN>"))
            	tmpTitle = "";
            
            // A match needs title, album and artist all equal and colors the title with
            // song_title_fg; any other result resets it to white.
            if (tmpTitle.equals(tmpItem.title) && tmpAlbum.equals(tmpItem.album) && tmpArtist.equals(tmpItem.artist)) {
            	hv.vsongname.setTextColor(WAApplication.me.getResources().getColor(R.color.song_title_fg));
            } else {
            	hv.vsongname.setTextColor(WAApplication.me.getResources().getColor(R.color.white));
            }
        }
		

		return view;
	}

	/**
	 * Holds the child views found at inflation and is stored as the row's tag, so reuse skips
	 * findViewById.
	 */
	static class HolderView {
		ImageView vimgAlbum;
		TextView vsingername;
		TextView vduration;
		TextView vsongname;
		Button vmore;
		View vcontainer;
	}

	public static interface OnAlbumItemClickListener {
		public void onItemClick(int position, List<NLiveRadioGenreDetailItem> itemList);
	}

	OnAlbumItemClickListener onAlbumItemClickListener;

	public void setOnAlbumItemClickListener(OnAlbumItemClickListener listener) {
		onAlbumItemClickListener = listener;
	}

	OnAdapterItemClickListener onAdapterItemClickListener;

	public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
		onAdapterItemClickListener = listener;
	}

	public static interface OnAdapterItemClickListener {
		public void onAdapterItemClick(int position, List<NLiveRadioGenreDetailItem> itemList);
	}

}

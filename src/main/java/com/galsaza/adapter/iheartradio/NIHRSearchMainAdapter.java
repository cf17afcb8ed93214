/*
 * Binds iHeartRadio search results to rows, with the layout of each row chosen by a tab type code.
 * getView inflates or reuses a row, then shows or hides the image, subtitle, duration and more
 * button and fills them from the entry. For some tabs it tints the name of the entry that matches
 * the device's current track. Every row also gets a click handler that passes its position and the
 * adapter's list to the registered item listener.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.search.NPodcasts;
import com.galsaza.model.iheartradio.model.search.NSongTracks;
import com.galsaza.utils.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.ModelUtil;

public class NIHRSearchMainAdapter extends BaseImageAdapter {
	private Context context;

	private List<NLiveRadioGenreDetailItem> currList = new ArrayList<NLiveRadioGenreDetailItem>();
	/**
	 * Tab codes 0 to 3 select the layouts in getView, with 2 for song tracks and 3 for podcasts;
	 * other codes bind nothing but the click handler.
	 */
	private int currType = 0;
	private ImageLoader imageLoader;
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public List<NLiveRadioGenreDetailItem> getCurrList() {
		return currList;
	}

	public void setCurrList(List<NLiveRadioGenreDetailItem> currList) {
		this.currList = currList;
	}

	public void setCurrTabType(int type) {
		this.currType = type;
	}

	public int getCurrTabType() {
		return this.currType;
	}

	public NIHRSearchMainAdapter(Context context) {
		this.context = context;

		// The adapter builds its own loader, and getImageLoader exposes it.
		imageLoader = new ImageLoader(context);
		// The loader is square, with both sides taken from the bottom_image_size dimension.
		int wh = (int) context.getResources().getDimension(
				R.dimen.bottom_image_size);
		imageLoader.setImageRect(wh, wh);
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
			view = LayoutInflater.from(context).inflate(
					R.layout.item_niheartradio_search_main, null);
			hv.vimgAlbum = (ImageView) view.findViewById(R.id.vsong_img);
			hv.vduration = (TextView) view.findViewById(R.id.vsong_duration);
			hv.vmore = (Button) view.findViewById(R.id.vmore);
			hv.vsingername = (TextView) view
					.findViewById(R.id.vsong_singername);

			hv.vsongname = (TextView) view.findViewById(R.id.vsong_name);
			hv.vcontainer = view;
			view.setTag(hv);

			// Fonts are replaced only on fresh inflation; reused rows already have them.
			FontManager.changeFonts((ViewGroup) view);
		} else {
			hv = (HolderView) view.getTag();
		}

		
		
		NLiveRadioGenreDetailItem item = currList.get(position);
		// Tab 0 shows name and description with the logo. It hides duration and the more button
		// and clears any drawables set on the name view.
		if (currType == 0) {
			hv.vsongname.setText(item.name);
			hv.vsingername.setVisibility(View.VISIBLE);
			hv.vsingername.setText(item.description);

			hv.vsongname.setCompoundDrawables(null, null, null, null);
			hv.vduration.setVisibility(View.GONE);
			hv.vimgAlbum.setVisibility(View.VISIBLE);
			hv.vmore.setVisibility(View.GONE);
			hv.vimgAlbum.setImageResource(R.drawable.global_images);
			imageLoader.DisplayImage(item.logo, hv.vimgAlbum, R.drawable.global_images, null);
			
			if(WAApplication.me.CurrentDevice != null){
				DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
				// The comparison uses the raw device fields without blanking <UNKNOWN>, and the
				// device fields must not be null; when there is no current device the color is
				// left as the reused row had it.
				if(deviceInfoExt.albumInfo.title.equals(item.name) && deviceInfoExt.albumInfo.album.equals(item.album) && deviceInfoExt.albumInfo.artist.equals(item.artist)){
					hv.vsongname.setTextColor(context.getResources().getColor(R.color.song_title_fg));
				}else{
					hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
				}
			}
			
		} else if (currType == 1) {
			// Tab 1 shows only the artist with the logo, always in white.
			hv.vimgAlbum.setVisibility(View.VISIBLE);
			hv.vsingername.setVisibility(View.GONE);
			hv.vduration.setVisibility(View.GONE);
			hv.vmore.setVisibility(View.GONE);
			hv.vsongname.setText(item.artist);
			hv.vsongname.setCompoundDrawables(null, null, null, null);
			hv.vsongname.setTextColor(context.getResources().getColor(
					R.color.white));
			hv.vimgAlbum.setImageResource(R.drawable.global_images);
			imageLoader.DisplayImage(item.logo, hv.vimgAlbum, R.drawable.global_images, null);
			
		} else if (currType == 2) {
			// Tab 2 requires NSongTracks elements.
			NSongTracks tmpItem = (NSongTracks) item;
			hv.vsingername.setVisibility(View.VISIBLE);
			// Tab 2 hides the image, so no logo load is started.
			hv.vimgAlbum.setVisibility(View.GONE);
			hv.vmore.setVisibility(View.GONE);
			hv.vsongname.setText(item.name);
			hv.vsongname.setCompoundDrawables(null, null, null, null);
			hv.vsongname.setTextColor(context.getResources().getColor(
					R.color.white));
			// For example, artist A and album B show as A-B; a null field shows as the text null
			// through string concatenation.
			hv.vsingername.setText(item.artist + "-" + item.album);

			if (hv.vduration != null) {
				hv.vduration.setVisibility(View.VISIBLE);
				// trackDuration is passed to ModelUtil.toTimeString without scaling.
				hv.vduration.setText(ModelUtil.toTimeString(tmpItem.trackDuration));
			}
		}else if(currType == 3){ //podcasts
			// Tab 3 requires NPodcasts elements; it shows the podcast subtitle and otherwise binds
			// like tab 0, including the highlight.
			NPodcasts tmpItem = (NPodcasts) item;
			hv.vsongname.setText(item.name);
			hv.vsingername.setVisibility(View.VISIBLE);
			hv.vsingername.setText(tmpItem.subtitle);

			hv.vsongname.setCompoundDrawables(null, null, null, null);
			hv.vduration.setVisibility(View.GONE);
			hv.vimgAlbum.setVisibility(View.VISIBLE);
			hv.vmore.setVisibility(View.GONE);
			hv.vimgAlbum.setImageResource(R.drawable.global_images);
			imageLoader.DisplayImage(item.logo, hv.vimgAlbum, R.drawable.global_images, null);
			
			if(WAApplication.me.CurrentDevice != null){
				DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
				if(deviceInfoExt.albumInfo.title.equals(item.name) && deviceInfoExt.albumInfo.album.equals(item.album) && deviceInfoExt.albumInfo.artist.equals(item.artist)){
					hv.vsongname.setTextColor(context.getResources().getColor(R.color.song_title_fg));
				}else{
					hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
				}
			}
			
		}

		
		// Set on every bind whatever the tab, so a reused row reports its current position; the
		// listener is read at click time and a null listener ignores the click.
		hv.vcontainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onAdapterItemClickListener != null) {
					onAdapterItemClickListener.onAdapterItemClick(position,
							getCurrList());
				}
			}
		});

		return view;
	}

	/**
	 * Holds the row's child views and is stored as its tag so reuse skips findViewById.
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
		public void onItemClick(int position,
				List<NLiveRadioGenreDetailItem> itemList);
	}

	OnAlbumItemClickListener onAlbumItemClickListener;

	public void setOnAlbumItemClickListener(OnAlbumItemClickListener listener) {
		onAlbumItemClickListener = listener;
	}

	OnAdapterItemClickListener onAdapterItemClickListener;

	public void setOnAdapterItemClickListener(
			OnAdapterItemClickListener listener) {
		onAdapterItemClickListener = listener;
	}

	public static interface OnAdapterItemClickListener {
		public void onAdapterItemClick(int position,
				List<NLiveRadioGenreDetailItem> itemList);
	}

}

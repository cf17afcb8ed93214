/*
 * Binds podcast genre entries to grid cells that show a logo, a title and a subtitle. It also
 * tints the title of the entry that matches the device's current track. Callers supply the list
 * through setCurrList and the loader through setImageLoader. getView then sizes the cell from the
 * screen width, fills it, starts the image load and compares the entry with the device's album
 * info.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGenreDetailItem;

import java.util.ArrayList;
import java.util.List;

public class NIHRPodcastsRadioDetailsAdapter extends BaseImageAdapter {

	private Context mContext = null;
	/**
	 * Typed as the live radio base class, but getView casts every element to
	 * NPodcastsGenreDetailItem, so only that subtype may be stored; a null list makes getCount
	 * report zero.
	 */
	private List<NLiveRadioGenreDetailItem> mCurrList = new ArrayList<NLiveRadioGenreDetailItem>();
	private ImageLoader mImageLoader = null;
	
	public NIHRPodcastsRadioDetailsAdapter(Context context) {
		mContext = context;
    }
	
	
	public void setImageLoader(ImageLoader imageLoader){
		mImageLoader = imageLoader;
	}
	
	public void setCurrList(List<NLiveRadioGenreDetailItem> list){
		mCurrList = list;
	}
	
	public  List<NLiveRadioGenreDetailItem> getCurrList(){
		return mCurrList;
	}

	@Override
	public int getCount() {
		return mCurrList == null ? 0: mCurrList.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		HolderView hv;

		if (view == null) {
			hv = new HolderView();
			view = LayoutInflater.from(mContext).inflate(R.layout.iheartradio_n_item_radiodetails, null);
			// Cells are half the screen width less 10 pixels wide and three quarters of the screen
			// width tall; with PhoneScreenWidth 1080 that gives 530 by 810.
			view.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth / 2 - 10, WAApplication.me.PhoneScreenWidth * 3 / 4));
			hv.vicon = (ImageView) view.findViewById(R.id.vicon);
			hv.vtitle = (TextView) view.findViewById(R.id.vtitle);
			hv.vdesc = (TextView) view.findViewById(R.id.vdesc);
			view.setTag(hv);
		} else {
			hv = (HolderView) view.getTag();
			// Reused cells get the same size again, so a cell's size does not depend on which path
			// produced it.
			view.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth / 2 - 10, WAApplication.me.PhoneScreenWidth * 3 / 4));
		}

		NPodcastsGenreDetailItem item = (NPodcastsGenreDetailItem) mCurrList.get(position);
		hv.vtitle.setText(item.title);
		hv.vdesc.setText(item.subtitle);
		
		
		// The default art goes in first so a reused cell does not show the previous entry's image
		// while this logo loads.
		hv.vicon.setImageResource(R.drawable.global_album_default);
		// mImageLoader must be set before the first getView, since it is dereferenced here without
		// a check.
		mImageLoader.DisplayImage(item.logo, hv.vicon, R.drawable.global_album_default, null);
		
		
		// 播放状态下，需要识别当前播放的歌曲，并区别显示该item;
        if(WAApplication.me.CurrentDevice != null){
            // With no current device this block is skipped and the title keeps whatever color the
            // reused cell last had.
            DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
            String tmpArtist = deviceInfoExt.albumInfo.artist;
            String tmpAlbum = deviceInfoExt.albumInfo.album;
            String tmpTitle = deviceInfoExt.albumInfo.title;
            
            // Device fields containing <UNKNOWN> in any letter case become empty strings, so they
            // can match empty entry fields.
            if(tmpArtist.toUpperCase().contains("<UNKNOWN>"))
            	tmpArtist = "";
            
            if(tmpAlbum.toUpperCase().contains("<UNKNOWN>"))
            	tmpAlbum = "";
            
            if(tmpTitle.toUpperCase().contains("<UNKNOWN>"))
            	tmpTitle = "";
            
            // The match compares item.name rather than the shown title, and all three fields must
            // be equal; otherwise the color resets to white.
            if (tmpTitle.equals(item.name) && tmpAlbum.equals(item.album) && tmpArtist.equals(item.artist)) {
            	hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.song_title_fg));
            } else {
            	hv.vtitle.setTextColor(WAApplication.me.getResources().getColor(R.color.white));
            }
        }
		
		return view;
	}

	public static class HolderView {
		ImageView vicon;
		TextView vtitle;
		TextView vdesc;
	}
}

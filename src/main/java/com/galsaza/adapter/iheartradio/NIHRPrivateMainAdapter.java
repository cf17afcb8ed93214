/*
 * Binds one of several station lists to cells with a logo, a title and a description. The caller
 * sets the list, the image loader and a type code. The type code decides which subtype each
 * element is cast to and which fields fill the text. After filling, getView loads the logo and
 * colors the title when the entry matches the device's current track.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.iheartradio.model.foryou.NForYouGenreDetailItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.mystation.NMyStationGenreDetailItem;
import com.galsaza.model.iheartradio.model.perfectfor.NPerfectForChildStationsItem;

import java.util.ArrayList;
import java.util.List;

public class NIHRPrivateMainAdapter extends BaseImageAdapter {

	private Context mContext = null;
	private ImageLoader mImageLoader = null;
	private List<NLiveRadioGenreDetailItem> mCurrList = new ArrayList<NLiveRadioGenreDetailItem>();
	/**
	 * Type codes 0, 1 and 2 select the for-you, my-station and perfect-for subtypes; the default
	 * -1 matches none of them.
	 */
	private int mCurrType = -1;
	
	
	public NIHRPrivateMainAdapter(Context context) {
		mContext = context;
    }
	
	
	public void setImageLoader(ImageLoader imageLoader){
		mImageLoader = imageLoader;
	}
	
	public void setCurrList(List<NLiveRadioGenreDetailItem> list){
		mCurrList = list;
	}
	
	/**
	 * Must agree with the element types of the current list before the next getView, or the casts
	 * below fail.
	 */
	public void setCurrCheckedType(int type){
		mCurrType = type;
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
			hv.vicon = (ImageView) view.findViewById(R.id.vicon);
			hv.vtitle = (TextView) view.findViewById(R.id.vtitle);
			hv.vdesc = (TextView) view.findViewById(R.id.vdesc);
			view.setTag(hv);
		} else {
			hv = (HolderView) view.getTag();
		}

		String tmpItemTitle = "";
		String tmpItemArtist = "";
		String tmpItemAlbum = "";
		
		// Album and artist come from the base class for all types, while the title source depends
		// on the type code.
		NLiveRadioGenreDetailItem item = mCurrList.get(position);
		hv.vicon.setImageResource(R.drawable.global_album_default);
		tmpItemAlbum = item.album;
		tmpItemArtist = item.artist;
		
		// Types 0 and 1 both show label and subLabel and force the description visible, since a
		// reused cell may have hidden it under type 2.
		if(mCurrType == 0){
			hv.vdesc.setVisibility(View.VISIBLE);
			NForYouGenreDetailItem tmpItem = (NForYouGenreDetailItem) item;
			hv.vtitle.setText(tmpItem.label);
			hv.vdesc.setText(tmpItem.subLabel);
			tmpItemTitle = tmpItem.label;
		}else if(mCurrType == 1){
			hv.vdesc.setVisibility(View.VISIBLE);
			NMyStationGenreDetailItem tmpItem = (NMyStationGenreDetailItem) item;
			hv.vtitle.setText(tmpItem.label);
			hv.vdesc.setText(tmpItem.subLabel);
			tmpItemTitle = tmpItem.label;
		}else if(mCurrType == 2){
			NPerfectForChildStationsItem tmpItem = (NPerfectForChildStationsItem) item;
			hv.vtitle.setText(tmpItem.name);
			// A description that is empty after trimming hides the description view; description
			// must not be null here.
			if(tmpItem.description.trim().length() == 0){
				hv.vdesc.setVisibility(View.GONE);
			}else{
				hv.vdesc.setVisibility(View.VISIBLE);
				hv.vdesc.setText(tmpItem.description);
			}
			tmpItemTitle = tmpItem.name;
		}
		
		
		// For a type code other than 0, 1 or 2, no text is set, so the reused cell keeps its old
		// text and tmpItemTitle stays empty.
		mImageLoader.DisplayImage(item.logo, hv.vicon, R.drawable.global_album_default, null);
		
		
		// 播放状态下，需要识别当前播放的歌曲，并区别显示该item;
        if(WAApplication.me.CurrentDevice != null){
            // No current device leaves the title color as the reused cell had it.
            DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
            String tmpArtist = deviceInfoExt.albumInfo.artist;
            String tmpAlbum = deviceInfoExt.albumInfo.album;
            String tmpTitle = deviceInfoExt.albumInfo.title;
            
            // Values containing <UNKNOWN> in any letter case are blanked so they compare equal to
            // empty fields.
            if(tmpArtist.toUpperCase().contains("<UNKNOWN>"))
            	tmpArtist = "";
            
            if(tmpAlbum.toUpperCase().contains("<UNKNOWN>"))
            	tmpAlbum = "";
            
            if(tmpTitle.toUpperCase().contains("<UNKNOWN>"))
            	tmpTitle = "";
            
            // For example, under type code -1 the title is the empty string, so this matches only
            // when the device title is empty or unknown and album and artist also match.
            if (tmpTitle.equals(tmpItemTitle) && tmpAlbum.equals(tmpItemAlbum) && tmpArtist.equals(tmpItemArtist)) {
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

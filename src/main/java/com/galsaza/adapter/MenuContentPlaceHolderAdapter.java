/*
 * Shows the current play queue as rows of title, "artist-album" and duration, and highlights the
 * track that the selected device reports as playing. getView uses the InnerHolder tag pattern and
 * sends row taps to OnAdapterItemClickListener with the position and the queue. getItemIndex finds
 * a track's row by its play URI.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.UserPhoneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jupnp.model.ModelUtil;

public class MenuContentPlaceHolderAdapter extends BaseImageAdapter {

	List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();

	Handler uihd = new Handler();

	Context context;

	public MenuContentPlaceHolderAdapter(Context c) {
		context = c;
	}

	String[] imgTitles;
	
	Map<String, String> searchCovers;
	
	AlbumInfoAdapter.DisPlayLocalType type;
	
	public void setImageLoader(ImageLoader imageLoader){
		this.imageLoader = imageLoader;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	ImageLoader imageLoader;

	/**
	 * Compares trimmed playUri values and returns the first match. It returns 0 both for a match
	 * at the first row and when nothing matches. Both the stored URIs and playingUri must be
	 * non-null.
	 */
	public int getItemIndex(String playingUri) {
		for (int i = 0; i < playingList.size(); i++) {

			if (playingList.get(i).playUri.trim().equals(playingUri.trim())) {
				return i;
			}

		}
		return 0;
	}

	public List<AlbumInfo> getPlayingList() {
		return playingList;
	}

	/**
	 * The reference is kept as given, and no redraw is triggered here.
	 */
	public void setPlayingList(List<AlbumInfo> playingList) {
		this.playingList = playingList;
	}

	@Override
	public int getCount() {
		return playingList == null ? 0 : playingList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup p) {
		InnerHolder hv;
		if (view == null) {
			hv = new InnerHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_current_playing_queue, null);

			hv.vsongname = (TextView) view.findViewById(R.id.vsong_name);
			hv.vsingername = (TextView) view.findViewById(R.id.vsinger_name);
			hv.vduration=(TextView)view.findViewById(R.id.vduration);
			
			FontManager.changeFonts((ViewGroup)view);
			hv.vcontainer=view;
			view.setTag(hv);
		} else {
			hv = (InnerHolder) view.getTag();
		}

		AlbumInfo item = playingList.get(pos);
		hv.vsongname.setText(item.title);
		String itemArtist = item.artist;
		// For a "tunein" artist, in any case, on a Chinese-language phone, the localized TuneIn
		// title is shown instead. The highlight check below still compares the original artist.
		if(itemArtist.equalsIgnoreCase("tunein")&&UserPhoneInfo.isLanguageZH()){
			itemArtist = context.getString(R.string.title_tune);
		}
		hv.vsingername.setText(itemArtist+"-"+item.album);
		
		// Durations of 0 or 1 are treated as unknown and leave the field blank. Any other value is
		// in milliseconds and is shown as seconds, e.g. 180000 becomes 180.
		if(item.duration==0||item.duration==1){
			hv.vduration.setText("");
		}else{
			hv.vduration.setText(ModelUtil.toTimeString(item.duration / 1000));
		}
		
		// The title is highlighted only when title, album and artist all match the device's
		// current album info; with no device, the color is left unchanged.
		if(WAApplication.me.CurrentDevice!=null){
        	DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
        	if (deviceInfoExt.albumInfo.title.equals(item.title)
                    && deviceInfoExt.albumInfo.album.equals(item.album)
                    && deviceInfoExt.albumInfo.artist.equals(item.artist)) {
                hv.vsongname.setTextColor(context.getResources().getColor(R.color.song_title_fg));
            } else {
            	hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
            }
        } 

		// Set on each bind so that the captured pos follows the recycled view.
		hv.vcontainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onAdapterItemClickListener!=null){
					onAdapterItemClickListener.onAdapterItemClick(pos, getPlayingList());
				}
			}
		});

		return view;
	}

	class InnerHolder {
		View vcontainer;
		TextView vsongname; // 歌名
		TextView vsingername; // 歌手
		TextView vduration;
	}

	OnAdapterItemClickListener onAdapterItemClickListener;
	public void setOnAdapterItemClickListener(OnAdapterItemClickListener l){
		onAdapterItemClickListener = l;
	}
	
	public static interface OnAdapterItemClickListener{
		void onAdapterItemClick(int position,List<AlbumInfo> albumList);
	}
	

}

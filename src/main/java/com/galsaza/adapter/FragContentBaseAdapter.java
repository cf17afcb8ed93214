/*
 * Renders a list of AlbumInfo tracks as search result rows, each showing title, "artist-album",
 * duration and a high-quality badge, and highlights the row that matches the track on the
 * currently selected device. getView inflates a row once, caches its child views in a HolderView
 * tag, and rebinds them for each position. Taps go to two optional callbacks: the more button goes
 * to OnAlbumItemClickListener and the whole row goes to OnAdapterItemClickListener, and both
 * receive the position and the current list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class FragContentBaseAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty; setCurrList replaces the reference as given, and getCount treats null as zero
	 * rows.
	 */
	private List<AlbumInfo>currList = new ArrayList<AlbumInfo>();

	
	
	public List<AlbumInfo> getCurrList() {
		return currList;
	}

	public void setCurrList(List<AlbumInfo> currList) {
		this.currList = currList;
	}

	public FragContentBaseAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return currList==null?0:currList.size();
	}

	/**
	 * Returns the position itself, not the AlbumInfo, so callers read the track from getCurrList.
	 */
	public Object getItem(int item) {
		return item;
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(final int pos, View view, ViewGroup p) {
		HolderView hv ;
		if (view == null) {
			hv = new HolderView();
			view = LayoutInflater.from(context).inflate(R.layout.item_msc_search_ttpod, null);
			hv.vimgAlbum=(ImageView)view.findViewById(R.id.vsong_img);
			hv.vduration=(TextView)view.findViewById(R.id.vsong_duration);
			hv.vmore=(Button)view.findViewById(R.id.vmore);
			hv.vsingername=(TextView)view.findViewById(R.id.vsong_singername);
			hv.vsongname=(TextView)view.findViewById(R.id.vsong_name);
			hv.vcontainer=view;
			view.setTag(hv);
			
			// Fonts are applied only when a row is first inflated; recycled rows keep them and are
			// found again through the tag.
			FontManager.changeFonts((ViewGroup)view);
		}else {
			hv = (HolderView) view.getTag();
		}
	
		AlbumInfo item = currList.get(pos);
		// The album image view is hidden on every bind, so rows never show artwork.
		hv.vimgAlbum.setVisibility(View.GONE);
		hv.vsongname.setText(item.title);
		hv.vsingername.setText(item.artist+"-"+item.album);
		
		/**
		 * 是否高品质音质标识
		 */
		if(hv.vsongname!=null){
			// A bitrate of 128 or more puts the HQ icon to the right of the title.
			// setCompoundDrawables draws with the drawable's own bounds, so setBounds must come
			// first. The else branch clears the icon because a recycled row may still carry it.
			if(item.bitrate>=128){
				Drawable drawHQ=context.getResources().getDrawable(R.drawable.icon_music_hq);
				drawHQ.setBounds(0, 0, drawHQ.getMinimumWidth(), drawHQ.getMinimumHeight());
				hv.vsongname.setCompoundDrawables(null, null, drawHQ, null);
			}else{
				hv.vsongname.setCompoundDrawables(null, null, null, null);
			}
		}
		if(hv.vduration!=null){
			// Duration is stored in milliseconds and is cut to whole seconds before formatting,
			// e.g. 215500 becomes 215.
			hv.vduration.setText(ModelUtil.toTimeString(item.duration / 1000));
		}
		
		hv.vmore.setEnabled(true);
		hv.vmore.setBackgroundResource(R.drawable.select_icon_search_more);
		// Listeners are set on every bind so that the captured pos matches the row this recycled
		// view now shows.
		hv.vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onAlbumItemClickListener!=null){
					onAlbumItemClickListener.onItemClick(pos, getCurrList());
				}
			}
		});
		
		// The title is highlighted only when title, album and artist all equal the device's
		// current album info; with no device, the text color is left as it was.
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

		hv.vcontainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onAdapterItemClickListener!=null){
					onAdapterItemClickListener.onAdapterItemClick(pos, getCurrList());
				}
			}
		});
		return view;
	}
	
	static class HolderView {
		View vcontainer;
		ImageView vimgAlbum; // 图片
		TextView vsongname; // 歌名
		TextView vsingername; // 歌手
		Button vmore; //more 
		TextView vduration;
	}
	
	OnAlbumItemClickListener onAlbumItemClickListener;
	public void setOnAlbumItemClickListener(OnAlbumItemClickListener l){
		onAlbumItemClickListener = l;
	}
	
	public static interface OnAlbumItemClickListener{
		void onItemClick(int position,List<AlbumInfo> list);
	}
	

	OnAdapterItemClickListener onAdapterItemClickListener;
	public void setOnAdapterItemClickListener(OnAdapterItemClickListener l){
		onAdapterItemClickListener = l;
	}
	
	public static interface OnAdapterItemClickListener{
		void onAdapterItemClick(int position,List<AlbumInfo> list);
	}

}

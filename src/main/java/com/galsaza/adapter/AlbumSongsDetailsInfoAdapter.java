/*
 * Binds a list of AlbumInfo records to rows of the item_msc_search_ttpod layout in one of two
 * modes chosen by currType. Mode 0 shows a song row with title, artist-album, HQ badge, duration
 * and an active more button. Mode 1 shows an album row with cover art from the ImageLoader and a
 * disabled more button. Callers set the list with setCurrList and the mode with setCurrTabType,
 * then refresh the list view, because getView reads both on every bind. Row taps and more-button
 * taps go to the two optional listeners with the position and the whole current list.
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
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.ModelUtil;

public class AlbumSongsDetailsInfoAdapter extends BaseImageAdapter {
	/**
	 * Held by reference, not copied; getCount and getView read it directly, so it must be non-null
	 * and match what the list view shows.
	 */
	List<AlbumInfo> currList = new ArrayList<AlbumInfo>();
	Context context;
	int currType = 0;
	OnAdapterItemClickListener onAdapterItemClickListener;
	OnAlbumItemClickListener onAlbumItemClickListener;
	private ImageLoader imageLoader;
	
	public AlbumSongsDetailsInfoAdapter(Context ctx)
    {
    	super();
        this.context=ctx;
        imageLoader = new ImageLoader(ctx);
        // The loader decodes cover art into a square whose side is the bottom_image_size dimension
        // passed through ScreenUtil.dip2px.
        int radiusDimens = ScreenUtil.dip2px(ctx.getResources().getDimension(R.dimen.bottom_image_size));
        imageLoader.setImageRect(radiusDimens, radiusDimens);
        
    }
	
	
	public void setCurrList(List<AlbumInfo> songList)
	{
		this.currList=songList;
	}
	public List<AlbumInfo> getCurrList()
	{
		return this.currList;
	}
	
	public void setCurrTabType(int type)
	{
		this.currType = type;
	}
	public int getCurrTabType()
	{
		return this.currType;
	}
	
	@Override
	public int getCount() {
		return currList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the AlbumInfo, so callers fetch the record
		// through getCurrList().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView hv;
		// Inflation and view lookups happen only for a new row; a recycled row brings its cached
		// HolderView in its tag, so each field set below keeps the previous row's value unless
		// this bind sets it again.
		if (convertView == null) {
			hv = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msc_search_ttpod, null);					
			hv.vimgAlbum = (ImageView) convertView.findViewById(R.id.vsong_img);
			hv.vmore = (Button) convertView.findViewById(R.id.vmore);
			hv.vsingername = (TextView) convertView.findViewById(R.id.vsong_singername);
			hv.vsongname = (TextView) convertView.findViewById(R.id.vsong_name);
			hv.vduration = (TextView) convertView.findViewById(R.id.vsong_duration);
			hv.vcontainer = convertView;
			convertView.setTag(hv);
			FontManager.changeFonts((ViewGroup)convertView);
		}
		else
		{
			hv = (HolderView) convertView.getTag();
		}		
		
		AlbumInfo item = currList.get(position);
		if(currType ==0){

			hv.vimgAlbum.setVisibility(View.GONE);
			hv.vsongname.setText(item.title);
							
			hv.vsingername.setText(item.artist+"-"+item.album);
            // A bitrate of 128 or more puts the HQ badge at the title's right, e.g. 320 shows it
            // and 96 clears it; the explicit clear matters when the row is recycled from a badged
            // one.
            if(hv.vsongname != null && item.bitrate >=128){
            	Drawable drawHQ = context.getResources().getDrawable(R.drawable.icon_music_hq);
    			drawHQ.setBounds(0, 0, drawHQ.getMinimumWidth(), drawHQ.getMinimumHeight());
    			hv.vsongname.setCompoundDrawables(null, null, drawHQ, null);
            }else{
            	hv.vsongname.setCompoundDrawables(null, null, null, null);
            }
			
			if(hv.vduration != null){
				// Integer division by 1000 truncates before toTimeString, e.g. 215999 becomes 215.
				long duration = item.duration/1000;
				hv.vduration.setText(ModelUtil.toTimeString(duration));
			}
			
			hv.vmore.setEnabled(true);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_search_more);
			// Listeners are rebuilt on every bind because they capture the final position; keeping
			// the old one would report the position the recycled row first held.
			hv.vmore.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(onAlbumItemClickListener!= null)
						onAlbumItemClickListener.onItemClick(position,getCurrList());					
				}
			});
			
			///////标记正在播放的歌曲
			if(WAApplication.me.CurrentDevice != null)
			{
				// The now-playing song is matched on title, album and artist all being equal. When
				// no device is current, the text colour is reset to white.
				DeviceInfoExt deviceInfoExt= WAApplication.me.CurrentDevice.devInfoExt;
				// equals is called on the device's albumInfo fields, so albumInfo and its title,
				// album and artist must be non-null whenever a device is current.
				if(deviceInfoExt.albumInfo.title.equals(item.title) 
						&& deviceInfoExt.albumInfo.album.equals(item.album) 
						&& deviceInfoExt.albumInfo.artist.equals(item.artist))
				{
					hv.vsongname.setTextColor(context.getResources().getColor(R.color.song_title_fg));
				}
				else
				{
					hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
				}
			}
			else
			{
				hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
			}
			
					
 		}else
 		if(currType ==1){

 			hv.vimgAlbum.setVisibility(View.VISIBLE);
 			hv.vsongname.setText(item.album);
 			hv.vsongname.setCompoundDrawables(null, null, null, null);
 			hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
 			hv.vsingername.setText(item.artist+" "+item.publish_time);
 			
 			if(hv.vduration != null){
				hv.vduration.setText("");
			}
			
 			// Song rows hide vimgAlbum, so album rows make it visible again before DisplayImage
 			// targets it with albumArtURI and the global_images resource.
 			imageLoader.DisplayImage(item.albumArtURI, hv.vimgAlbum, R.drawable.global_images, null);

			hv.vmore.setEnabled(false);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
 		}
		
		hv.vcontainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(onAdapterItemClickListener != null)
				{
					onAdapterItemClickListener.onAdapterItemClick(position,getCurrList());
				}
				
			}});
		
		return convertView;
	}
	class HolderView
	{
		TextView vsongname;
		TextView vduration;
		TextView vsingername;
		ImageView vimgAlbum;
		Button vmore;
		View vcontainer;
	}
	
	public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener){
		this.onAdapterItemClickListener = onAdapterItemClickListener;
	}
	
	public interface OnAdapterItemClickListener {
		public void onAdapterItemClick(int position,List<AlbumInfo> data);
	}

	public void setOnAlbumItemClickListener(
			OnAlbumItemClickListener onAlbumItemClickListener) {
		this.onAlbumItemClickListener = onAlbumItemClickListener;
	}
	public interface OnAlbumItemClickListener {
		public void onItemClick(int index,List<AlbumInfo> data);
	}
	
}

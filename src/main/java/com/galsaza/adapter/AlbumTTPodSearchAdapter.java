/*
 * Binds AlbumInfo records to item_msc_search_ttpod rows in three modes selected by currType. Mode
 * 0 shows songs with title, artist-album, HQ badge, duration and an active more button. Mode 1
 * shows albums with cover art and publish time. Mode 2 shows collections whose subtitle counts the
 * comma-separated song_ids. The list and mode are set from outside and read on each getView, and
 * getItemIndex maps a play URI back to a row. Row taps and more-button taps go to the optional
 * listeners with the position and the whole list.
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

public class AlbumTTPodSearchAdapter extends BaseImageAdapter {
	private List<AlbumInfo> currList = new ArrayList<AlbumInfo>();
	private Context context;
	private int currType = 0;
	private ImageLoader imageLoader;
	OnAlbumItemClickListener onAlbumItemClickListener;
	OnAdapterItemClickListener onAdapterItemClickListener;
	public AlbumTTPodSearchAdapter(Context ctx)
    {
    	super();
        this.context=ctx;
        imageLoader = new ImageLoader(ctx);
        // Cover art is decoded into a square sized from bottom_image_size through
        // ScreenUtil.dip2px; getImageLoader hands out this same loader instance.
        int radiusDimens = ScreenUtil.dip2px(ctx.getResources().getDimension(R.dimen.bottom_image_size));
        imageLoader.setImageRect(radiusDimens, radiusDimens);
        
    }
	
	public ImageLoader getImageLoader()
	{
		return this.imageLoader;
	}
	public List<AlbumInfo> getCurrList()
	{
		return this.currList;
	}
	public void setCurrList(List<AlbumInfo> songList)
	{
		this.currList=songList;
	}
	
	public void setCurrTabType(int type)
	{
		this.currType = type;
	}
	public int getCurrTabType()
	{
		return this.currType;
	}
	
	/**
	 * Finds the first item whose trimmed playUri equals the trimmed argument, e.g. " x " matches
	 * "x". It returns 0 when nothing matches, the same value as a match on the first row. The
	 * argument and each scanned playUri must be non-null.
	 */
	public int getItemIndex(String playingUri)
	{
		int index=0;
		for (int i = 0; i < currList.size(); i++) {
			if(currList.get(i).playUri.trim().equals(playingUri.trim())){
				index = i;
				break;
			}
		}
		return index;
	}
	
	@Override
	public int getCount() {
		// This count is null-safe, but getView still calls currList.get, so rows only exist while
		// the list is non-null.
		return currList==null?0:currList.size();
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView hv;
		// Views are inflated once and their children cached in a HolderView stored as the tag.
		// Recycled rows reuse it, so each mode resets the visibility, badge, colour and button
		// state it depends on.
		if (convertView == null) {
			hv = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msc_search_ttpod, null);					
			hv.vimgAlbum = (ImageView) convertView.findViewById(R.id.vsong_img);
			hv.vduration = (TextView) convertView.findViewById(R.id.vsong_duration);
			hv.vmore = (Button) convertView.findViewById(R.id.vmore);
			hv.vsingername = (TextView) convertView.findViewById(R.id.vsong_singername);
			hv.vsongname = (TextView) convertView.findViewById(R.id.vsong_name);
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
            // A bitrate of 128 or above adds the HQ badge at the title's right, e.g. 192 shows it
            // and 64 clears it for a recycled row.
            if(hv.vsongname != null && item.bitrate >=128){
            	Drawable drawHQ = context.getResources().getDrawable(R.drawable.icon_music_hq);
    			drawHQ.setBounds(0, 0, drawHQ.getMinimumWidth(), drawHQ.getMinimumHeight());
    			hv.vsongname.setCompoundDrawables(null, null, drawHQ, null);
            }else{
            	hv.vsongname.setCompoundDrawables(null, null, null, null);
            }
			
			if(hv.vduration != null){
				// Integer division by 1000 truncates before toTimeString formats the value, e.g.
				// 215999 becomes 215.
				long duration = item.duration/1000;
				hv.vduration.setText(ModelUtil.toTimeString(duration));
			}
			
			hv.vmore.setEnabled(true);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_search_more);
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
				DeviceInfoExt deviceInfoExt= WAApplication.me.CurrentDevice.devInfoExt;
				// Title, album and artist must all equal the current device's albumInfo for the
				// highlight colour; those device fields must be non-null since equals is called on
				// them.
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
			
 			imageLoader.DisplayImage(item.albumArtURI, hv.vimgAlbum, R.drawable.global_images, null);

			hv.vmore.setEnabled(false);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
 		}else
 		if(currType ==2){

 			hv.vimgAlbum.setVisibility(View.VISIBLE);
 			hv.vsongname.setText(item.title);
 			hv.vsongname.setCompoundDrawables(null, null, null, null);
 			hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
 			
 			// An empty song_ids gives null, so the count shown is 0. Otherwise the count is the
 			// split length, e.g. "a,b,c" gives 3 and uses the plural string, while "a" gives 1 and
 			// uses the singular one.
 			String strSongArry[]= item.song_ids.length()==0 ? null : item.song_ids.split(",");
 			if(strSongArry!=null)
 			{
 			   if(strSongArry.length <=1)
 			   {
 				  hv.vsingername.setText(String.format(context.getResources().getString(R.string.my_music_account_shou),strSongArry.length));
 			   }
 			   else
 			   {
 				   hv.vsingername.setText(String.format(context.getResources().getString(R.string.my_music_account_shous),strSongArry.length));
 			   }
 			}
 			else
 			{ 
 				hv.vsingername.setText(String.format(context.getResources().getString(R.string.my_music_account_shou),0));
 			}
 			
 			if(hv.vduration != null){
				hv.vduration.setText("");
			}
			
 			imageLoader.DisplayImage(item.albumArtURI, hv.vimgAlbum, R.drawable.global_images, null);

			hv.vmore.setEnabled(false);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
 		}
 		
 		
		// Rebuilt on each bind so the captured position matches the row currently shown.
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
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class HolderView
	{
		ImageView vimgAlbum;
		TextView vduration;
		TextView vsongname;
		TextView vsingername;
		Button vmore;
		View vcontainer;
	}
	public void setOnAlbumItemClickListener(OnAlbumItemClickListener onAlbumItemClickListener){
		this.onAlbumItemClickListener = onAlbumItemClickListener;
	}
	public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener){
		this.onAdapterItemClickListener = onAdapterItemClickListener;
	}
	
	public interface OnAlbumItemClickListener {
		public void onItemClick(int index,List<AlbumInfo> data);
	}
	
	public interface OnAdapterItemClickListener {
		public void onAdapterItemClick(int position,List<AlbumInfo> data);
	}

}

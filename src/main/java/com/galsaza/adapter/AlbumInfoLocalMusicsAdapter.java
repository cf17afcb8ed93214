/*
 * Binds locally stored AlbumInfo records to list rows that always use the cover-image layout, with
 * modes for songs, singers and albums and a search mode. getView reuses rows through an
 * InnerHolder tag and shows a locally cached cover or asks the inherited mImageLoader.
 * DisPlayLocalType and searchKey then decide the row text and whether the more button is active.
 * loadLocalCovers sets albumArtURI from cover keys for the phone's Wi-Fi IPv4 address.
 * getItemIndex fills the stored IP placeholder before it matches a playing URI.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.cover.CoverImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItemData;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.WifiIPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jupnp.model.ModelUtil;
import org.lanvalia.mediaserver.ImageSaveTask;

public class AlbumInfoLocalMusicsAdapter extends ScrollImageBaseAdapter {
	Context context;
	List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();
	OnAlbumItemMoreClickListener onAlbumItemMoreClickListener;
	OnAdapterItemClickListener onAdapterItemClickListener;
	/**
	 * Non-null marks a search result list: singer and album modes then keep the song text and an
	 * active more button.
	 */
	String searchKey = null;
	Handler uihd = new Handler();
	
	Map<String, String> searchCovers;
	String[] imgTitles;
	Handler hd = new Handler();
	DisPlayLocalType type;
	
	public AlbumInfoLocalMusicsAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
	
	public int getItemIndex(String playingUri) {
		String curIP = WifiIPUtil.makeIPV4IP(WAApplication.me);
		
		for(int i=0; i<playingList.size(); i++) {
			String tPlayUri = playingList.get(i).playUri.trim().replace("##", curIP);
			
			if(tPlayUri.equals(playingUri.trim())) {
				return i;
			}
		}
		
		return 0;
	}
	
	@Override
	public int getCount() {
		return playingList == null ? 0 : playingList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the AlbumInfo record; a position out of range throws from List.get.
		return playingList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	ViewMoreType viewMoreType = ViewMoreType.TYPE_VISIBLE;
	
	@Override
	public View getView(final int pos, View v, ViewGroup arg2) {
		
		InnerHolder hv;
		if(v==null){
			hv = new InnerHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Only item_msc_search is inflated, so every row has a cover view.
			v = inflater.inflate(R.layout.item_msc_search, null);
			hv.vimgAlbum = (ImageView)v.findViewById(R.id.vsong_img);
			hv.vmore = (Button)v.findViewById(R.id.vmore);
			hv.vsingername = (TextView)v.findViewById(R.id.vsong_singername);
			hv.vsongname = (TextView)v.findViewById(R.id.vsong_name);
			hv.vcontainer = v;
			v.setTag(hv);
			FontManager.changeFonts((ViewGroup)v);
		}else{
			hv = (InnerHolder)(v.getTag());
		}
		
		final AlbumInfo item = playingList.get(pos);
		hv.vsongname.setText(item.title);
		// The current position is stored on the more button's tag at every bind.
		hv.vmore.setTag(pos);
		
		String itemArtist = item.artist;
		hv.vsingername.setText(itemArtist);
		
		if(viewMoreType == ViewMoreType.TYPE_VISIBLE) {
			hv.vmore.setVisibility(View.VISIBLE);
		} else {
			hv.vmore.setVisibility(View.INVISIBLE);
		}
		
		// Without the inherited mImageLoader the cover is not touched, so a recycled row keeps the
		// previous image. Otherwise a locally cached bitmap wins, and a miss goes to the loader
		// with getDefaultCoverId() as the placeholder.
		if(mImageLoader!=null){
			
		Bitmap bmap = CoverImageLoader.getImageFromLocal(item);
		if(bmap != null) {
			hv.vimgAlbum.setImageBitmap(bmap);
		} else {
			mImageLoader.DisplayImage(item, hv.vimgAlbum, getDefaultCoverId(), null);
		}
		
		}
		
		if(hv.vduration != null) {
			hv.vduration.setText(ModelUtil.toTimeString(item.duration/1000L));
		}

		// In singer and album modes the text override and the disabled button apply only while
		// searchKey is null; with a key the row keeps the song title and artist.
		if(type == DisPlayLocalType.TYPE_SINGER) {
			if(searchKey == null) {
				hv.vsongname.setText(playingList.get(pos).artist);
				hv.vsingername.setText(""+playingList.get(pos).songCount);
				hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
				hv.vmore.setEnabled(false);
			}
		} else if(type == DisPlayLocalType.TYPE_SPECIAL){
			if(searchKey == null) {
				hv.vsongname.setText(playingList.get(pos).album);
				hv.vsingername.setText(playingList.get(pos).artist);
				hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
				hv.vmore.setEnabled(false);
			}
		}  else {
			hv.vmore.setEnabled(true);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_search_more);
			hv.vmore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(onAlbumItemMoreClickListener != null) {
						onAlbumItemMoreClickListener.onItemMoreClick(pos, getPlayingList());
					}
				}
			});
		}
		
		// Runs after the mode branch, so search results always end with an enabled more button and
		// a fresh listener, whatever the display type.
		if(searchKey != null) {
			hv.vmore.setEnabled(true);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_search_more);
			hv.vmore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(onAlbumItemMoreClickListener != null) {
						onAlbumItemMoreClickListener.onItemMoreClick(pos, getPlayingList());
					}
				}
			});
		}

		// The title turns song_title_fg only when title, album and artist all equal the device's
		// albumInfo; with no device the colour is left as it was.
		if(WAApplication.me.CurrentDevice != null) {
			DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
			if(deviceInfoExt.albumInfo.title.equals(item.title) && deviceInfoExt.albumInfo.album.equals(item.album) && deviceInfoExt.albumInfo.artist.equals(item.artist)) {
				hv.vsongname.setTextColor(context.getResources().getColor(R.color.song_title_fg));
			} else {
				hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
			}
		}
		
		// Recreated each bind so the captured pos matches the row now shown.
		hv.vcontainer.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				if(onAdapterItemClickListener != null) {
					onAdapterItemClickListener.onAdapterItemClick(pos, getPlayingList());
				}
			}
		});
		
		return v;
	}
	
	public List<AlbumInfo> getPlayingList() {
		return playingList;
	}

	public void setPlayingList(List<AlbumInfo> playingList) {
		this.playingList = playingList;
	}

	
	/**
	 * 加载本地频道的封面
	 */
	public void loadLocalCovers() {
		// Keys are tried in the order keySet gives. The first key containing the text after
		// playUri's last '/' sets albumArtURI, and unmatched items keep theirs. searchCovers and
		// imgTitles stay null until this runs.
		searchCovers = ContentItemData.me().queryImgUrlByIP(WifiIPUtil.makeIPV4IP(context));
		imgTitles = searchCovers.keySet().toArray(new String[0]);
		
		int count = getCount();
		for(int i=0; i<count; i++) {
			AlbumInfo item = playingList.get(i);
			String playurl = item.playUri; 
			playurl = playurl.substring(playurl.lastIndexOf("/") + 1);
			String tmp = "";
			boolean has = false;
			for(int n=0; n<imgTitles.length; n++) {
				tmp = imgTitles[n];
				if(tmp.contains(playurl)) {
					has = true;
					break;
				}
			}
			
			if(has) {
				String albumArtURI = searchCovers.get(tmp);
				item.albumArtURI = albumArtURI;
			}
		}	
	}
				
	/**
	 * Child views cached in the row's tag; vduration is part of the holder too.
	 */
	class InnerHolder{
		ImageView vimgAlbum;
		TextView vsongname;
		TextView vsingername;
		TextView vduration;
		Button vmore;
		
		View vcontainer;
	}

	public void setDisplayType(DisPlayLocalType type) {
		this.type = type;
	}

	public DisPlayLocalType getDisplayType() {
		return type;
	}
	
	public void setOnAlbumItemMoreClickListener(OnAlbumItemMoreClickListener onAlbumItemMoreClickListener) {
		this.onAlbumItemMoreClickListener = onAlbumItemMoreClickListener;
	}
	
	public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
		this.onAdapterItemClickListener = onAdapterItemClickListener;
	}
	
	public void setViewMoreType(ViewMoreType viewMoreType) {
		this.viewMoreType = viewMoreType;
	}

	/**
	 * Needs imgTitles from loadLocalCovers, and fetches "<key>.jpeg" through ImageSaveTask for the
	 * first key containing the play-URI file name.
	 */
	@Deprecated
	class TaskLoadLocalAlbum extends AsyncTask<AlbumInfo, String, String> {
		InnerHolder hv;
		
		public TaskLoadLocalAlbum(InnerHolder hv) {
			this.hv = hv;
		}
		
		@Override
		protected String doInBackground(AlbumInfo... arg0) {			
			AlbumInfo item = arg0[0];
			
			String playurl = item.playUri;
			final String url = playurl.substring(playurl.lastIndexOf("/") + 1);
			String tmp = "";
			boolean has = false;
			for(int i=0; i<imgTitles.length; i++) {
				tmp = imgTitles[i];
				if(tmp.contains(url)) {
					has = true;
					break;
				}
			}
			
			if(has) {
				String fname = tmp;
				final Bitmap bm = ImageSaveTask.getImage(fname+".jpeg");
				
				hd.post(new Runnable() {
					
					@Override
					public void run() {
						if(bm != null) {
						}
					
					}
				});
			}

			return null;
		}
		
	}
		
	/**
	 * Fired by an enabled more button with the row position and the adapter's live list.
	 */
	public interface OnAlbumItemMoreClickListener {
		void onItemMoreClick(int position, List<AlbumInfo> listData);
	}
	
	/**
	 * Fired by a tap anywhere on the row.
	 */
	public interface OnAdapterItemClickListener {
		public void onAdapterItemClick(int position, List<AlbumInfo> listData);
	}
	
	public enum DisPlayLocalType {
		TYPE_MUSIC,
		TYPE_SINGER,
		TYPE_SPECIAL,
		TYPE_UNKNOWN;
	};
	
	public enum ViewMoreType {
		TYPE_VISIBLE,
		TYPE_INVISIBLE
	};
}

/*
 * Binds a list of AlbumInfo records to list rows, choosing one of three row layouts and filling
 * title, artist, cover, duration and a "more" button for each row. getView reuses rows through an
 * InnerHolder stored in the row's tag. It picks the layout from viewDisplayType only when a row is
 * first inflated, then rewrites the text and controls from the row's AlbumInfo and the
 * DisPlayLocalType mode. Covers come from ImageURILoader, a locally cached bitmap, or the
 * ImageLoader passed to setImageLoader. loadLocalCovers fills albumArtURI on the listed items from
 * cover keys fetched for the phone's Wi-Fi IPv4 address.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.views.view.images.downloader.AsyncImageLoader;
import com.galsaza.action.ImageURILoader;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.downimage.cover.CoverImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItemData;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.WifiIPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jupnp.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.lanvalia.mediaserver.ImageSaveTask;

public class AlbumInfoAdapter extends BaseImageAdapter {
	Context context;
	/**
	 * Held by reference: setPlayingList stores the caller's list, and getPlayingList and both
	 * click callbacks hand back that same list, so changes made on either side show at the next
	 * getView.
	 */
	List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();
	OnAlbumItemClickListener onAlbumItemClickListener;
	OnAdapterItemClickListener onAdapterItemClickListener;
	/**
	 * Handler bound to the Looper of the thread that builds the adapter; ImageCallbackImpl posts
	 * its view updates through it.
	 */
	Handler uihd = new Handler();
	
	/**
	 * Cover keys mapped to image URIs for the current IP, set by loadLocalCovers; imgTitles holds
	 * the same keys as an array for substring search, and both stay null until that method runs.
	 */
	Map<String, String> searchCovers;
	String[] imgTitles;
	Handler hd = new Handler();
	/**
	 * TYPE_SINGER and TYPE_SPECIAL override the row text and disable the more button; null or any
	 * other value keeps plain song rows.
	 */
	DisPlayLocalType type;
	ImageLoader imageLoader;
	
	public AlbumInfoAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public void setImageLoader(ImageLoader loader) {
		this.imageLoader = loader;
	}
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	/**
	 * Linear search on trimmed playUri values; returns 0 when nothing matches, so a miss looks the
	 * same as a match on the first row. A null playingUri or item playUri throws
	 * NullPointerException.
	 */
	public int getItemIndex(String playingUri) {
		for(int i=0; i<playingList.size(); i++) {
			if(playingList.get(i).playUri.trim().equals(playingUri.trim())) {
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
		// Returns the position itself, not the AlbumInfo; read the record through
		// getPlayingList().get(pos).
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Selects the item layout used for each row.
	 */
	ViewDisplayType viewDisplayType = ViewDisplayType.TYPE_LOCAL_PHONE;
	/**
	 * Only sets the more button's visibility; INVISIBLE still keeps the button's space in the
	 * layout.
	 */
	ViewMoreType viewMoreType = ViewMoreType.TYPE_VISIBLE;
	
	@Override
	public View getView(final int pos, View v, ViewGroup arg2) {
		
		InnerHolder hv;
		// The layout is chosen only at inflation, so rows recycled after a viewDisplayType change
		// keep their old layout. Views absent from a layout (vimgAlbum outside TYPE_LOCAL_PHONE,
		// vduration outside TYPE_TTPOD) stay null, and later steps skip them by null checks.
		if(v==null){
			hv = new InnerHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			if(viewDisplayType == ViewDisplayType.TYPE_LOCAL_PHONE) {
				v = inflater.inflate(R.layout.item_msc_search, null);
				hv.vimgAlbum = (ImageView)v.findViewById(R.id.vsong_img);
			} else if (viewDisplayType == ViewDisplayType.TYPE_TTPOD) {
				v = inflater.inflate(R.layout.item_msc_search_ttpod, null);
				hv.vduration = (TextView)v.findViewById(R.id.vsong_duration);
			} else {
				v = inflater.inflate(R.layout.item_msc_search_third, null);
			}
			
			hv.vmore = (Button)v.findViewById(R.id.vmore);
			hv.vsingername = (TextView)v.findViewById(R.id.vsong_singername);
			hv.vsongname = (TextView)v.findViewById(R.id.vsong_name);
			hv.vcontainer = v;
			v.setTag(hv);
			// Fonts are applied once per new row; recycled rows keep them.
			FontManager.changeFonts((ViewGroup)v);
		}else{
			hv = (InnerHolder)(v.getTag());
		}
		
		final AlbumInfo item = playingList.get(pos);
		hv.vsongname.setText(item.title);
		
		String itemArtist = item.artist;
		// Only the artist "tunein", in any case, on a Chinese-language phone is replaced by
		// R.string.title_tune; a null artist throws here.
		if(itemArtist.equalsIgnoreCase("tunein") && UserPhoneInfo.isLanguageZH()) {
			itemArtist = context.getString(R.string.title_tune);
		}
		hv.vsingername.setText(itemArtist);
		
		if(viewMoreType == ViewMoreType.TYPE_VISIBLE) {
			hv.vmore.setVisibility(View.VISIBLE);
		} else {
			hv.vmore.setVisibility(View.INVISIBLE);
		}
		
		if(viewDisplayType == ViewDisplayType.TYPE_TTPOD) {
			// A bitrate of 128 or more puts an HQ icon to the right of the title. setBounds is
			// needed because setCompoundDrawables uses the drawable's own bounds. The else branch
			// clears an icon left by a recycled row.
			if(hv.vsongname != null && item.bitrate >= 128) {			
				Drawable drawHQ = context.getResources().getDrawable(R.drawable.icon_music_hq);		
				drawHQ.setBounds( 0, 0, drawHQ.getMinimumWidth(), drawHQ.getMinimumHeight() );
	            hv.vsongname.setCompoundDrawables(null, null, drawHQ, null);		           
			} else {
				hv.vsongname.setCompoundDrawables(null, null, null, null);
			}
		}
		
		if(hv.vimgAlbum != null) {
			String sourceType = item.sourceType;
			Object hvTag = hv.vimgAlbum.getTag();
			// Sources accepted by IPlayQueueTypeImpl.isExtTianTianMusic tag the view with their
			// source type and load through ImageURILoader. Any other source shows a locally cached
			// cover at once, and only a cache miss goes to imageLoader with global_images as the
			// placeholder.
			if(IPlayQueueTypeImpl.isExtTianTianMusic(sourceType)) {
				hv.vimgAlbum.setTag(sourceType);
				ImageURILoader.getInstance().loadDrawable(item, hv.vimgAlbum, null);
			} else {
				if(imageLoader!=null){
					Bitmap bmap = CoverImageLoader.getImageFromLocal(item);
					if(bmap != null) {
						hv.vimgAlbum.setImageBitmap(bmap);
					} else {
						imageLoader.DisplayImage(item, hv.vimgAlbum, R.drawable.global_images, null);
					}
					
				} else { 
					hv.vimgAlbum.setImageResource(R.drawable.global_images);
				}
			}
		}
		
		if(hv.vduration != null) {
			// duration is in milliseconds, and dividing by 1000 gives seconds for toTimeString,
			// e.g. 215000 becomes 215.
			hv.vduration.setText(ModelUtil.toTimeString(item.duration/1000L));
		}

		// Runs after the generic binding, so these modes overwrite it: singer rows show the artist
		// and song count, and album rows show the album and artist. Both modes disable the more
		// button. Only the song branch installs the more-button listener.
		if(type == DisPlayLocalType.TYPE_SINGER) {
			hv.vsongname.setText(playingList.get(pos).artist);
			hv.vsingername.setText(""+playingList.get(pos).songCount);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
			hv.vmore.setEnabled(false);
		} else if(type == DisPlayLocalType.TYPE_SPECIAL){
			hv.vsongname.setText(playingList.get(pos).album);
			hv.vsingername.setText(playingList.get(pos).artist);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_menu_local_more);
			hv.vmore.setEnabled(false);
		}  else {
			hv.vmore.setEnabled(true);
			hv.vmore.setBackgroundResource(R.drawable.select_icon_search_more);	
			hv.vmore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(onAlbumItemClickListener != null) {
						onAlbumItemClickListener.onItemClick(pos, getPlayingList());
					}
				}
			});
		}
		
		// Highlights the playing entry when title, album and artist all equal the device's
		// albumInfo exactly, case included. With no current device the colour is left alone, so a
		// recycled row keeps its previous colour.
		if(WAApplication.me.CurrentDevice != null) {
			DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
			if(deviceInfoExt.albumInfo.title.equals(item.title) && deviceInfoExt.albumInfo.album.equals(item.album) && deviceInfoExt.albumInfo.artist.equals(item.artist)) {
				hv.vsongname.setTextColor(context.getResources().getColor(R.color.song_title_fg));
			} else {
				hv.vsongname.setTextColor(context.getResources().getColor(R.color.white));
			}
		}
		
		// The listener is recreated at each bind, so the captured pos follows the row's current
		// position.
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
		// The text after the last '/' of each playUri is searched inside every cover key. The
		// first key that contains it supplies the new albumArtURI; unmatched items keep theirs.
		// E.g. playUri ".../music/song.mp3" gives "song.mp3", which matches a key ".../song.mp3".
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
	 * Caches a row's child views so a reused row skips findViewById; views missing from the
	 * inflated layout stay null.
	 */
	class InnerHolder{
		ImageView vimgAlbum;
		TextView vsongname;
		TextView vsingername;
		TextView vduration;
		Button vmore;
		
		View vcontainer;
	}
	
	/**
	 * Shows a loaded bitmap only if the ImageView's tag still equals the tag captured at
	 * construction, so a recycled row does not show another item's cover; a null bitmap shows
	 * audioplay_playhome_001.
	 */
	class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {
		String tag;
		ImageView imageView;
		
		public ImageCallbackImpl(String tag, ImageView imageView) {
			this.tag = tag;
			this.imageView = imageView;
		}
		
		@Override
		public void imageLoaded(String imageUrl, Bitmap bitmap) {
			if(uihd == null) {
				return ;
			}
			
			// Posting through uihd runs the view update on the thread that owns that Handler.
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					
					if(imageView != null) {
						if(!imageView.getTag().equals(tag)) {
							Log.e("AsyncImageLoader", "unshowCover==>"+tag);
						} else {
							if(bitmap == null) {
					    		imageView.setImageResource(R.drawable.audioplay_playhome_001);
					    	} else {
					    		imageView.setImageBitmap(bitmap);
					    	}
						}
					}
					
				}
			});
		}
	}

	public void setDisplayType(DisPlayLocalType type) {
		this.type = type;
	}

	public DisPlayLocalType getDisplayType() {
		return type;
	}
	
	public void setOnAlbumItemClickListener(OnAlbumItemClickListener onAlbumItemClickListener) {
		this.onAlbumItemClickListener = onAlbumItemClickListener;
	}
	
	public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
		this.onAdapterItemClickListener = onAdapterItemClickListener;
	}
	
	public void setViewDisplayType(ViewDisplayType viewDisplayType) {
		this.viewDisplayType = viewDisplayType;
	}

	public void setViewMoreType(ViewMoreType viewMoreType) {
		this.viewMoreType = viewMoreType;
	}

	/**
	 * Reads imgTitles, so loadLocalCovers must have run first. Loads "<key>.jpeg" through
	 * ImageSaveTask for the first key containing the play-URI file name, then posts the bitmap to
	 * the holder's cover view through hd.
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
							hv.vimgAlbum.setImageBitmap(bm);
						}
					
					}
				});
			}

			return null;
		}
		
	}
		
	/**
	 * Fired by the more button with the row position and the adapter's live list.
	 */
	public interface OnAlbumItemClickListener {
		void onItemClick(int position, List<AlbumInfo> listData);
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
	
	/**
	 * Picks the row layout at inflation: TYPE_LOCAL_PHONE rows have a cover view, TYPE_TTPOD rows
	 * a duration and HQ icon, and TYPE_THIRD rows neither.
	 */
	public enum ViewDisplayType {
		TYPE_LOCAL_PHONE, //本地手机
		TYPE_TTPOD,
		TYPE_THIRD //三方
	};
	
	public enum ViewMoreType {
		TYPE_VISIBLE,
		TYPE_INVISIBLE
	};
}

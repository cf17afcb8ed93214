/*
 * Base fragment for a bottom play bar with a cover image, play button, title and singer line,
 * which initBottomPlay looks up in a given layout. The bar is kept current from three sources: a
 * broadcast receiver for play status, album info and placeholder reloads; an Observer on
 * AlbumMetadataUpdater that delivers cover and blur bitmaps; and cover and image callbacks. Those
 * sources may run off the main thread, so they post view changes to uihd. Clicks go through the
 * abstract ViewOnClickListener, which toggles play and pause on the current device itself and then
 * calls the subclass hooks. Subclasses must call initBottomPlay before setViewOnClickListener, and
 * should pair registMusicPlayBroadcast with unregistMusicPlayBroadcast.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.views.view.images.FastBlur;
import com.views.view.images.downloader.AsyncImageLoader;
import com.galsaza.action.downimage.cover.CoverImageLoader;
import com.galsaza.action.downimage.cover.ICoverCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicFolderList;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public abstract class FragMenuContentCTBottom extends RUDY_BaseFragment implements Observer {
	/**
	 * Bound to the Looper of the thread that constructs the fragment. Callbacks from other threads
	 * post their view updates through it.
	 */
	protected Handler uihd = new Handler();
	
	// 左 底部
	protected RelativeLayout vfooter;
	protected ImageView vcover;
	protected ImageView vsongplay;
	protected TextView vsongTitle;
	protected TextView vsongSinger;
	//左 底部End
	protected com.sytetix.menuviewpager.MenuNoneTouchView vmenuNoneTouch;
		
	CoverImageLoader mCoverImageLoader = new CoverImageLoader();
	private int getDefaultIconId() {
		return R.drawable.global_images;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed in onDestroy, so the updater stops calling this fragment once it
		// is destroyed.
		AlbumMetadataUpdater.me().addObserver(this);
	}
	
	@Override
	public void onDestroy() {
		AlbumMetadataUpdater.me().deleteObserver(this);
		super.onDestroy();
	}
		
	protected void initBottomPlay(View cview) {
		vcover = (ImageView) cview.findViewById(R.id.vsong_album);
		vsongplay = (ImageView) cview.findViewById(R.id.vsong_play);
		vsongTitle = (TextView) cview.findViewById(R.id.vsong_title);
		vsongSinger = (TextView) cview.findViewById(R.id.vsong_singer);
		vfooter = (RelativeLayout) cview.findViewById(R.id.vfooter);
	}
	
	
	ViewOnClickListener viewOnClickListener;
	/**
	 * Serves as both the click listener and the holder of the hooks. onClick handles play and
	 * pause itself, then calls the hooks on the viewOnClickListener field. All clicks are ignored
	 * while there is no current device.
	 */
	abstract class ViewOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			DeviceItem curdev = WAApplication.me.CurrentDevice;
			if (curdev == null) {
				return;
			}
			
			DeviceInfoExt deviceInfoExt = curdev.devInfoExt;
			if(v == vsongplay){
				DeviceItem curdev1 = WAApplication.me.CurrentDevice;
				if (curdev1 != null) {
					// PlayPause Delayed
					if (curdev1.devInfoExt.mPausePlayDelayedTimer.isValidate() == false) {
						return;
					}
					
					curdev1.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
				}
				
				// Send Play/Pause
			    String playStatus = deviceInfoExt.getDlnaPlayStatus();
			    if (playStatus.equals("STOPPED")) {
			    	WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
			    	playStatus = "PLAYING";
				} else if(playStatus.equals("PLAYING")) {
					WAApplication.me.GetCurrentServerProvider().makeDlnaPause();
					playStatus = "PAUSED_PLAYBACK";
				} else if (playStatus.equals("PAUSED_PLAYBACK")) {
					WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
					playStatus = "PLAYING";
				}
				
				deviceInfoExt.setDlnaPlayStatusByLocal(playStatus);
				updateViewPlayStatus(playStatus);
				
				if(viewOnClickListener != null){
					viewOnClickListener.onClickSongPlay(v);
				}
			}else if(v == vcover){
				if(viewOnClickListener != null){
					// After the hook runs, the footer click is replayed. This re-enters onClick
					// with the footer and so reaches onClickFooter.
					viewOnClickListener.onClickSongAlbum(v);
					// 打开下层播放
					vfooter.performClick();
				}
			}else if(v == vfooter){
				if(viewOnClickListener != null){
					viewOnClickListener.onClickFooter(v);
				}
			}
			
		}
		
		public abstract void onClickSongPlay(View view);
		public abstract void onClickSongAlbum(View view);
		public abstract void onClickFooter(View view);
	}
	
	/**
	 * vsongplay and vfooter must already be looked up. The cover view gets no listener here.
	 */
	public void setViewOnClickListener(ViewOnClickListener viewOnClickListener){
		this.viewOnClickListener = viewOnClickListener;
		vsongplay.setOnClickListener(viewOnClickListener);
		vfooter.setOnClickListener(viewOnClickListener);
	}
	
	protected void registMusicPlayBroadcast() {
		// The flag lets repeated registration calls, for example from onActivityCreated and then
		// onResume, register the receiver only once.
		if (isMusicPlayRetisted == false) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("play status update");
			filter.addAction("album info update ");
			filter.addAction("album cover update ");
			filter.addAction("update load place holder");
			getActivity().registerReceiver(musicPlayCast, filter);
			isMusicPlayRetisted = true;
		}
	}

	boolean isMusicPlayRetisted = false;
	protected void unregistMusicPlayBroadcast() {
		if (isMusicPlayRetisted) {
			getActivity().unregisterReceiver(musicPlayCast);
			isMusicPlayRetisted = false;
		}
	}

	BroadcastReceiver musicPlayCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			DeviceItem curitem = WAApplication.me.CurrentDevice;
			if (curitem == null) {
				return;
			}
			
			DeviceInfoExt deviceInfoExt = curitem.devInfoExt;
			String action = intent.getAction();
			if (action.equals("album info update ")) {
				// The title falls back from Name to ssidName. If both are blank, it is empty.
				String devName = "";
				DeviceItem curDevItem = WAApplication.me.CurrentDevice;
				if (curDevItem != null) {
					devName = curDevItem.Name;
					if (devName.trim().length() == 0) {
						devName = curDevItem.ssidName;
						if (devName.trim().length() == 0) {
							devName = "";
						}
					}
				}
				
				vsongTitle.setText(devName);
				
				// A title of "Song" and an artist of "Band" give "Song - Band". If both are empty,
				// the line is " - ", which trims to "-" and is cleared.
				String songLine = deviceInfoExt.albumInfo.title + " - ";
				String trackSource = deviceInfoExt.getDlnaTrackSource();
				String artistText = deviceInfoExt.albumInfo.artist;
				if (IPlayQueueTypeImpl.isExtTuneRadio(trackSource) 
						&& UserPhoneInfo.isLanguageZH()) {
					artistText = getString(R.string.title_tune);
				}
				
				songLine += artistText;
				if(songLine.trim().equals("-")){
					songLine = "";
				}
				vsongSinger.setText(songLine);
				MenuSlideInstaller.me().notifyFragmentHide(); 		
			} else if (action.equals("album cover update ")) {
				updateSongCover();
			} else if (action.equals("play status update")) {
				updateViewPlayStatus(deviceInfoExt.getDlnaPlayStatus());
				
				// If the fragment in vfrag is the favourites tab or the music folder list, its
				// header's play status is refreshed too.
				Fragment rightFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.vfrag);
				if(rightFragment != null){
					if(rightFragment instanceof FragTabFavorite){
						FragTabFavorite favorite = (FragTabFavorite)rightFragment;
						favorite.setHeaderLayoutPlayStatus();
					}else if(rightFragment instanceof FragTabMusicFolderList)
					{
						FragTabMusicFolderList musicList = (FragTabMusicFolderList)rightFragment;
						musicList.setHeaderLayoutPlayStatus();
					}
				}
			}else if(action.equals("update load place holder")){
				try {
						((MusicContentPagersActivity)getActivity()).clearFragmentStack();
						FragMenuContentPlaceHolder fragM = new FragMenuContentPlaceHolder();
						if(fragM != null)
						{
							View v = getActivity().findViewById(R.id.vfrag);
							if(v!= null)
							{
								FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, fragM, false);
							}
						}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				
			}
			

		}
	};

	
	final AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
		@Override
		public void imageLoaded(String imageUrl, final Bitmap bitmap) {
			// A null bitmap shows the default icon. The view change always runs through the
			// handler.
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						if (vcover != null) {
							if (bitmap == null) {
								vcover.setImageResource(getDefaultIconId());
							} else {
								vcover.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		}
	};

	/**
	 * STOPPED and PAUSED_PLAYBACK both show the pause drawable, and PLAYING shows the play
	 * drawable. Any other value leaves the background unchanged.
	 */
	private void updateViewPlayStatus(String playStatus) {
		if (playStatus.equals("STOPPED")) {
			vsongplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		} else if (playStatus.equals("PLAYING")) {
			vsongplay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
		} else if (playStatus.equals("PAUSED_PLAYBACK")) {
			vsongplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);	
		} 
	}

	final ICoverCallback mCoverCallback = new ICoverCallback() {
		@Override
		public void callback(final Bitmap bitmap) {
			// The footer background is the bitmap scaled to the footer's measured size and blurred
			// with radius 65, while the cover gets the original. If scaling throws, bm is still
			// null and the defaults are shown. If only the blur throws, the scaled but unblurred
			// bitmap becomes the background.
			Bitmap bm = null;
			try{
				bm = Bitmap.createScaledBitmap(bitmap, vfooter.getMeasuredWidth(), vfooter.getMeasuredHeight(), true);
				bm = FastBlur.doBlur(bm, 65, false);
			}catch(Throwable e){
				if (uihd != null) {
					final Bitmap destBitmap = bm;
					uihd.post(new Runnable() {
						@Override
						public void run() {
							if (destBitmap == null) {
								vcover.setImageResource(R.drawable.global_images);
								vfooter.setBackgroundResource(R.drawable.icon_btm_common_bg);
							} else {
								vcover.setImageBitmap(bitmap);
								vfooter.setBackgroundDrawable(new BitmapDrawable(destBitmap));
							}
						}
					});
				}
				return;
			}
			
			if (uihd != null) {
				final Bitmap destBitmap = bm;
				uihd.post(new Runnable() {
					@Override
					public void run() {
						
						if (destBitmap == null) {
							vcover.setImageResource(R.drawable.global_images);
							vfooter.setBackgroundResource(R.drawable.icon_btm_common_bg);
						} else {
							vcover.setImageBitmap(bitmap);
							vfooter.setBackgroundDrawable(new BitmapDrawable(destBitmap));
						}
					}
				});
			}
		}
	};

	private void updateSongCover() {
	}

	private boolean isTTPODTrackSource(DeviceInfoExt deviceInfoExt) {
		return IPlayQueueTypeImpl.isExtTianTianMusic(deviceInfoExt.getDlnaTrackSource());
	}

	public void enableTouchContent() {
		// The overlay is made invisible here and visible in disableTouchContent. Nothing happens
		// while it is null.
		if (vmenuNoneTouch != null) {
			vmenuNoneTouch.setVisibility(View.INVISIBLE);
		}
	}
	
	public void disableTouchContent() {
		if (vmenuNoneTouch != null) {
			vmenuNoneTouch.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public synchronized void update(Observable observable, Object data) {
		if (data instanceof MessageAlbumObject) {
			MessageAlbumObject msg = (MessageAlbumObject) data;
			if (msg.getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG
					&& vcover != null && vfooter != null && uihd != null) {
				
				Object[] bitmaps = (Object[])msg.getMessage();
				final Bitmap bm = (Bitmap)bitmaps[0];
				final Bitmap bmblur = (Bitmap)bitmaps[1];
				Bitmap scaledbm = null;
				try{
					// Before layout, the measured size is 0, and createScaledBitmap throws for a
					// zero width or height. scaledbm then stays null, and the unscaled blur source
					// is used as the background.
					scaledbm = Bitmap.createScaledBitmap(bmblur, vfooter.getMeasuredWidth(), vfooter.getMeasuredHeight(), false);
					scaledbm = FastBlur.doBlur(scaledbm, 65, false);
				}catch(Throwable e){
					e.printStackTrace();
				}
				
				final Bitmap btm_common = scaledbm;
				uihd.post(new Runnable() {
					@Override
					public void run() {
						// A null blur source resets both views to the default images, even if a
						// cover bitmap was given.
						if (bmblur == null) {
							vcover.setImageResource(R.drawable.global_images);
							vfooter.setBackgroundResource(R.drawable.icon_btm_common_bg);
						}else {
							vcover.setImageBitmap(bm);
							if (btm_common == null) {
								vfooter.setBackgroundDrawable(new BitmapDrawable(bmblur));
							} else {
								vfooter.setBackgroundDrawable(new BitmapDrawable(btm_common));
							}
						}
					}
				});
			}
		}
	}

}

/*
 * An abstract sliding-menu activity base that drives a bottom "now playing" bar made of a cover
 * image, a play button, title and singer text, and a clickable footer. onCreate configures the
 * sliding menu, and subclasses must call initBottomPlay after setting their layout so the view
 * fields and the cover loader exist before setViewOnClickListener or updateSongCover run. Play
 * state is read from the DLNA status of WAApplication.me.CurrentDevice. ViewOnClickListener uses
 * that status to send play or pause and records the new state locally. Cover bitmaps come from
 * CacheBitmapLoaderController through imageCallback, which posts every result onto the uihd
 * handler before touching vcover.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.sytetix.slidemenu.library.SlidingMenu;
import com.sytetix.slidemenu.library.app.SlidingFragmentActivity;
import com.views.view.CacheBitmapLoader;
import com.views.view.CacheBitmapLoaderController;
import com.views.view.CircleRotateImageView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;

public abstract class FragPlayBottomSlideActivity extends SlidingFragmentActivity {
	/**
	 * Both actions are added to the receiver's IntentFilter, and Action_Update_Cover is also what
	 * registMusicPlayBroadcast sends after registering.
	 */
	public static final String Action_Update_Cover = "update cover";
	public static final String Action_MusicPlay_ChangeSong = "action_musicplay_change_song";

	// cubic ease-out
	private static Interpolator interp = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			// Shifting t from the range 0..1 to -1..0 before cubing gives 1+(t-1)^3; for example
			// t=0.5 gives -0.125+1 = 0.875, so most of the movement happens early.
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
	};

	protected SlidingMenu vSlidingMenu;
	protected CircleRotateImageView vcover;//封面
	protected ImageView vsongplay;//播放按钮图片
	protected TextView vsongTitle;//歌曲名字
	protected TextView vsongSinger;//歌手
	protected RelativeLayout vfooter;

	/**
	 * Holds the subclass's listener; its onClick is defined in the abstract class below and
	 * dispatches to the abstract hooks on this same field.
	 */
	ViewOnClickListener viewOnClickListener;

	/**
	 * Requires initBottomPlay to have run first, because vsongplay and vfooter are only found
	 * there. The cover view is not wired here, so the cover branch of onClick needs a listener set
	 * on vcover elsewhere.
	 */
	public void setViewOnClickListener(ViewOnClickListener l) {
		viewOnClickListener = l;

		vsongplay.setOnClickListener(viewOnClickListener);
		vfooter.setOnClickListener(viewOnClickListener);
	}

	CacheBitmapLoaderController cacheBitmapLoaderController;//用于加载封面
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the thread
	 * building the activity, so posted runnables run there.
	 */
	Handler uihd = new Handler();
	/**
	 * Android throws IllegalArgumentException when an unregistered receiver is unregistered, so
	 * this flag keeps register and unregister strictly paired.
	 */
	boolean isMusicPlayRetisted = false;//musicPlayCast 是否已注册
	
	BroadcastReceiver musicPlayCast = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	};

	/**
	 * Both callbacks post to uihd instead of touching vcover directly, so the view is only changed
	 * on the handler's thread.
	 */
	final CacheBitmapLoader.ImageCallback imageCallback = new CacheBitmapLoader.ImageCallback() {

		@Override
		public void onFailure(Throwable error) {
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						// On a failed load the bundled drawable is decoded and shown as a
						// placeholder cover.
						Bitmap fd = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.global_images);
						vcover.setImageBitmap(fd);
					}
				});
			}

		}

		@Override
		public void imageLoaded(final String imagelUrl, final Bitmap bm,
				final Bitmap bmBlur) {
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						vcover.setImageBitmap(bm);
					}
				});
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// customize the SlidingMenu
		vSlidingMenu = getSlidingMenu();

		// The behind offset comes from a dimension resource so it can differ per screen
		// configuration.
		vSlidingMenu.setBehindOffsetRes(R.dimen.menu_margin);
		vSlidingMenu.setTouchModeAbove(1);

		vSlidingMenu.setMode(2);
		vSlidingMenu.setSecondaryMenuOffset(0);
		vSlidingMenu.setTouchModeBehind(0);
		vSlidingMenu.setFadeDegree(0);
		vSlidingMenu.setShadowWidth(0);
		
		vSlidingMenu.setBackgroundColor(this.getResources().getColor(R.color.content_bg));
	}

	protected void initBottomPlay()
	{
		// Uses findViewById, so the content view containing these ids must already be set.
		vcover = (CircleRotateImageView)findViewById(R.id.vsong_album);
		vsongplay  = (ImageView)findViewById(R.id.vsong_play);
		vsongTitle = (TextView)findViewById(R.id.vsong_title);
		vsongSinger = (TextView)findViewById(R.id.vsong_singer);
		vfooter = (RelativeLayout)findViewById(R.id.vfooter);
		vcover.setClockWiseFlag(true);
		
  		// updateSongCover uses this controller, so cover loading only works after this method has
  		// run.
  		cacheBitmapLoaderController = new CacheBitmapLoaderController(new CacheBitmapLoader(this));
	}

	protected void registMusicPlayBroadcast()
	{
		// Registers only on the first call after construction or after an unregister; later calls
		// skip straight to the broadcast.
		if(!isMusicPlayRetisted)
		{
			IntentFilter intentFilter=new IntentFilter();
/** 注册歌曲改变时，需要注册到底部滑动页面的广播 */
			intentFilter.addAction(Action_MusicPlay_ChangeSong);
			
			intentFilter.addAction(Action_Update_Cover);
			registerReceiver(musicPlayCast, intentFilter);
			isMusicPlayRetisted = true;
		}
		// Sent on every call, even when already registered, so each call asks receivers to refresh
		// the cover.
		sendBroadcast(new Intent(Action_Update_Cover));
	}
	
	protected void unregistMusicPlayBroadcast()
	{
		if(isMusicPlayRetisted)
		{
			unregisterReceiver(musicPlayCast);
			isMusicPlayRetisted = false;
		}
	}
	
	private void updateViewPlayStatus(String playStatus)
	{
		// STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows the play
		// drawable; any other status leaves the background as it was. playStatus must not be null.
		if(playStatus.equals("STOPPED"))
		{
			vsongplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}else if(playStatus.equals("PLAYING"))
		{
			vsongplay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
		}else if(playStatus.equals("PAUSED_PLAYBACK"))
		{
			vsongplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
	}
	
	private boolean isPlaying()
	{
		// Returns true only when a current device exists and its DLNA status equals "PLAYING";
		// with no device the result is false.
		boolean isPlaying = false;
		DeviceItem dev = WAApplication.me.CurrentDevice;
		if(dev != null)
		{
			DeviceInfoExt info = dev.devInfoExt;
			if(info.getDlnaPlayStatus().equals("PLAYING"))
				isPlaying = true;
			else
				isPlaying = false;
		}
		return isPlaying;
	}
	
	private void updateRotate()
	{
		
		if(isPlaying())
		{
			vcover.enableAnimation(false);
		}else
		{
			vcover.enableAnimation(false);
		}
	}
	
	private void updateSongCover()
	{
		DeviceItem dev = WAApplication.me.CurrentDevice;
		// With no current device nothing is loaded and vcover keeps its image.
		if(dev != null)
		{
			DeviceInfoExt info = dev.devInfoExt;
			
			String albumURI = info.getDlnaAlbumArtURI();
			if(isPlaying())
			{
				vcover.enableAnimation(false);
			}else
			{
				vcover.enableAnimation(false);
			}
			// Loading waits until vcover has been laid out with a non-zero width; the controller's
			// stored url is cleared first, then the album art URI is requested with imageCallback.
			if(vcover != null && vcover.getWidth() > 0)
			{
				cacheBitmapLoaderController.clearImageUrl();
				cacheBitmapLoaderController.loadBitmap(albumURI, imageCallback);
			}
		}
	}
	
	/**
	 * The shared onClick runs the fixed behaviour for each bar view, then calls the subclass hooks
	 * on the viewOnClickListener field.
	 */
	abstract class ViewOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			DeviceItem dev = WAApplication.me.CurrentDevice;
			// Without a current device every click on the bar is ignored, including the footer.
			if(dev != null)
			{
				DeviceInfoExt info = dev.devInfoExt;
				
				if(v == vsongplay)
				{
					String playStatus = info.getDlnaPlayStatus();
					
					String newState = playStatus;
					
					// STOPPED and PAUSED_PLAYBACK send play, and PLAYING sends pause. For example,
					// from PLAYING the device gets makeDlnaPause, newState becomes PAUSED_PLAYBACK
					// and the button shows the pause drawable. Any other status sends nothing and
					// keeps its value.
					if(playStatus.equals("STOPPED"))
					{
						WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
						newState = "PLAYING";
					}else if(playStatus.equals("PLAYING"))
					{
						newState = "PAUSED_PLAYBACK";
						WAApplication.me.GetCurrentServerProvider().makeDlnaPause();
					}else if(playStatus.equals("PAUSED_PLAYBACK"))
					{
						WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
						newState = "PLAYING";
					}
					// The new state is stored locally and shown right away, without waiting for
					// the device to report it.
					info.setDlnaPlayStatusByLocal(newState);
					updateViewPlayStatus(newState);
					if(viewOnClickListener != null)
						viewOnClickListener.onClickSongPlay(v);
				}else if(v == vcover)
				{
					if(viewOnClickListener != null)
					{
						viewOnClickListener.onClickSongAlbum(v);
						
						// Clicking the footer re-enters onClick through the listener set in
						// setViewOnClickListener, so a cover click also reaches onClickFooter.
						vfooter.performClick();
					}
						
				}else if(v == vfooter)
				{
					if(viewOnClickListener != null)
					{
						viewOnClickListener.onClickFooter(v);
					}
				}
			}
		}

		public abstract void onClickSongAlbum(View view);
		public abstract void onClickFooter(View view);
		public abstract void onClickSongPlay(View view);
	}
}

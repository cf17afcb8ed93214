/*
 * Base activity for screens with a bottom now-playing bar showing a cover, song title, singer and
 * play button, closed by swiping down from the top edge. Subclasses call initBottomPlay first to
 * bind the views and create the cover loader, then setViewOnClickListener and
 * registMusicPlayBroadcast. The receiver refreshes title, singer and play icon on a song-change
 * broadcast and reloads the cover on a cover broadcast. Clicks go through ViewOnClickListener,
 * which toggles DLNA play and pause on the current server provider before calling the subclass
 * hooks.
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
import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.swipebackcontroller.app.SwipeBackActivity;
import com.views.view.CacheBitmapLoader;
import com.views.view.CacheBitmapLoaderController;
import com.views.view.CircleRotateImageView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;

public abstract class FragPlayBottomActivity extends SwipeBackActivity {
	protected CircleRotateImageView vcover;
	protected TextView vsongTitle;
	protected ImageView vsongplay;
	protected TextView vsongSinger;
	protected RelativeLayout vfooter;
	Handler uihd = new Handler();
	ViewOnClickListener viewOnClickListener;
	public static final String Action_MusicPlay_ChangeSong = "action_musicplay_change_song";
	public static final String Action_Update_Cover = "update cover";

	// cubic ease-out
	private static Interpolator interp = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			float f = t - 1.0F;
			return f * f * f + 1.0F;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a drag starting at the top edge is tracked for the swipe-back gesture.
		getSwipeBackLayout().setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP);
	}

	@Override
	public void scrollToFinishActivity() {
		super.scrollToFinishActivity();
	}

	/**
	 * <B>方法名称：</B>initBottomPlay<BR>
	 * <B>概要说明：</B>底部歌曲播放部分初始化<BR>
	 */
	protected void initBottomPlay() {
		vcover = (CircleRotateImageView) findViewById(R.id.vsong_album);
		vsongplay = (ImageView) findViewById(R.id.vsong_play);
		vsongTitle = (TextView) findViewById(R.id.vsong_title);
		vsongSinger = (TextView) findViewById(R.id.vsong_singer);
		vfooter = (RelativeLayout) findViewById(R.id.vfooter);
		vcover.setClockWiseFlag(true);
		// The loader is created here, so updateSongCover needs initBottomPlay to have run first.
		cacheBitmapLoaderController = new CacheBitmapLoaderController(new CacheBitmapLoader(this));

	}

	public void setViewOnClickListener(ViewOnClickListener viewOnClickListener) {
		this.viewOnClickListener = viewOnClickListener;
		// Only the play button and the footer get the listener here; the cover branch in onClick
		// runs only if the cover is given a listener elsewhere.
		vsongplay.setOnClickListener(viewOnClickListener);
		vfooter.setOnClickListener(viewOnClickListener);
	}

	boolean isMusicPlayRetisted = false;

	/**
	 * <B>方法名称：</B>registMusicPlayBroadcast<BR>
	 * <B>概要说明：</B>注册歌曲播放广播<BR>
	 */
	protected void registMusicPlayBroadcast() {
		// The flag prevents registering the receiver twice. The cover broadcast below is sent on
		// every call, so the cover refreshes even when the receiver is already registered.
		if (!isMusicPlayRetisted) {
			IntentFilter ift = new IntentFilter();
			ift.addAction(Action_MusicPlay_ChangeSong);
			ift.addAction(Action_Update_Cover);
			registerReceiver(musicPlayCast, ift);
			isMusicPlayRetisted = true;
		}
		this.sendBroadcast(new Intent(Action_Update_Cover));
	}

	protected void unregistMusicPlayBroadcast() {
		// Unregistering only while registered avoids the IllegalArgumentException that
		// unregisterReceiver throws for an unknown receiver.
		if (isMusicPlayRetisted) {
			unregisterReceiver(musicPlayCast);
			isMusicPlayRetisted = false;
		}
	}

	/**
	 * <B>广播名称：</B>musicPlayCast<BR>
	 * <B>概要说明：</B>歌曲播放广播用于歌曲的切换<BR>
	 */
	BroadcastReceiver musicPlayCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DeviceItem curDev = WAApplication.me.CurrentDevice;
			// Broadcasts arriving while no device is selected are ignored.
			if (curDev != null) {
				DeviceInfoExt devInfoExt = curDev.devInfoExt;
				String action = intent.getAction();
				if (action.equals(Action_MusicPlay_ChangeSong)) {
					vsongTitle.setText(devInfoExt.albumInfo.title);
					vsongSinger.setText(devInfoExt.albumInfo.artist);
					String playStatus = devInfoExt.getDlnaPlayStatus();
					updateViewPlayStatus(playStatus);
					updateRotate();
				} else if (action.equals(Action_Update_Cover)) {
					updateSongCover();
				}
			}
		}
	};

	/** 专辑图片 */
	CacheBitmapLoaderController cacheBitmapLoaderController;
	/**
	 * 为了更高效的利用Bitmap ，这里给大家一个listener ，在图片更新以后用监听到的信息去更新bitmap
	 */
	final CacheBitmapLoader.ImageCallback imageCallback = new CacheBitmapLoader.ImageCallback() {
		// On failure the cover falls back to a bundled drawable. Both callbacks post to uihd,
		// which was created with the activity, so the ImageView is set on that thread.
		public void onFailure(Throwable e) {
			if (uihd != null) {
				uihd.post(new Runnable() {

					@Override
					public void run() {
						vcover.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.global_images));
					}
				});
			}
		}

		public void imageLoaded(final String imageUrl, final Bitmap bm, Bitmap bmBlur) {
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

	/**
	 * 底邹布局点击事件接口
	 */
	abstract class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			DeviceItem curDev = WAApplication.me.CurrentDevice;
			if (curDev != null) {
				DeviceInfoExt devInfoExt = curDev.devInfoExt;
				if (v == vsongplay) {
					String playStatus = devInfoExt.getDlnaPlayStatus();
					// Transitions: STOPPED → PLAYING sends makeDlnaPlay, PLAYING → PAUSED_PLAYBACK
					// sends makeDlnaPause, and PAUSED_PLAYBACK → PLAYING sends makeDlnaPlay. Any
					// other status is kept and no command is sent. The stored status is updated at
					// once so the icon changes without waiting for the device.
					if (playStatus.equals("STOPPED")) {
						playStatus = "PLAYING";
						WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
					} else if (playStatus.equals("PLAYING")) {
						playStatus = "PAUSED_PLAYBACK";
						WAApplication.me.GetCurrentServerProvider().makeDlnaPause();
					} else if (playStatus.equals("PAUSED_PLAYBACK")) {
						playStatus = "PLAYING";
						WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
					}
					devInfoExt.setDlnaPlayStatus(playStatus);
					updateViewPlayStatus(playStatus);
					// The hooks are called on the registered viewOnClickListener field, which need
					// not be the instance handling this click.
					if (viewOnClickListener != null) {
						viewOnClickListener.onClickSongPlay(v);
					}
				} else if (v == vcover) {
					if (viewOnClickListener != null) {
						viewOnClickListener.onClickSongAlbum(v);
						// A cover click also fires the footer click, so onClickFooter follows
						// onClickSongAlbum.
						vfooter.performClick();
					}
				} else if (v == vfooter) {
					if (viewOnClickListener != null) {
						viewOnClickListener.onClickFooter(v);
					}
				}
			}
		}

		public abstract void onClickFooter(View v);

		public abstract void onClickSongAlbum(View v);

		public abstract void onClickSongPlay(View v);

	}

	/**
	 * <B>方法名称：</B>updateViewPlayStatus<BR>
	 * <B>概要说明：</B>更新播放状态<BR>
	 * 
	 * @param playStatus
	 */
	private void updateViewPlayStatus(String playStatus) {
		// STOPPED and PAUSED_PLAYBACK both show the pause icon, PLAYING shows the play icon, and
		// an unknown status leaves the icon unchanged.
		if (playStatus.equals("STOPPED")) {
			vsongplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		} else if (playStatus.equals("PLAYING")) {
			vsongplay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
		} else if (playStatus.equals("PAUSED_PLAYBACK")) {
			vsongplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
	}

	/**
	 * <B>方法名称：</B>isPlaying<BR>
	 * <B>概要说明：</B>判断音乐播放状态<BR>
	 */
	private boolean isPlaying() {
		boolean playFlag = false;
		DeviceItem curDev = WAApplication.me.CurrentDevice;
		if (curDev != null) {
			DeviceInfoExt devInfoExt = curDev.devInfoExt;
			// Returns false when there is no current device.
			if (devInfoExt.getDlnaPlayStatus().equals("PLAYING")) {
				playFlag = true;
			} else {
				playFlag = false;
			}
		}
		return playFlag;
	}

	/**
	 * <B>方法名称：</B>updateRotate<BR>
	 * <B>概要说明：</B>根据播放状态更新顶部按钮，歌曲图片状态<BR>
	 */
	private void updateRotate() {
		if (isPlaying()) {
			vcover.enableAnimation(false);
		} else {
			vcover.enableAnimation(false);
		}
	}

	/**
	 * <B>方法名称：</B>updateSongCover<BR>
	 * <B>概要说明：</B>更新歌曲图片<BR>
	 */
	private void updateSongCover() {
		WAApplication.me.GetCurrentServerProvider();
		DeviceItem curDev = WAApplication.me.CurrentDevice;
		if (curDev != null) {
			DeviceInfoExt devInfoExt = curDev.devInfoExt;
			String albumURI = devInfoExt.getDlnaAlbumArtURI();
			if (isPlaying()) {
				vcover.enableAnimation(false);
			} else {
				vcover.enableAnimation(false);
			}
			// The cover is loaded only after it has been laid out with a nonzero width; the stored
			// URL is cleared before each load.
			if (vcover != null && vcover.getWidth() > 0) {

				cacheBitmapLoaderController.clearImageUrl();
				cacheBitmapLoaderController.loadBitmap(albumURI, imageCallback);
			}
		}
	}
}

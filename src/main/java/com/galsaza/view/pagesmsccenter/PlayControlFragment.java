/*
 * Drives the now-playing screen for the selected speaker. It reads playback state from the
 * device's DeviceInfoExt and draws the title, artist, times, volume, play mode, source badge and
 * favourite state. Button taps and seek-bar releases become DLNA commands sent through the current
 * service provider. Updates arrive as string-action broadcasts, registered in onResume and dropped
 * in onPause, and as AlbumMetadataUpdater observer messages that carry cover bitmaps, registered
 * in onCreate and removed in onDestroy. Cover blurring runs on a worker thread, and its view
 * changes are posted back through the uihd handler.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dosstingba.R;
import com.views.view.images.CoverImageView;
import com.views.view.images.FastBlur;
import com.views.view.images.downloader.AsyncImageLoader;
import com.views.view.images.roundimage.RotateFrameLayout;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.doubanradio.DoubanSetSongsRecordProxy;
import com.galsaza.action.downimage.cover.CoverInfoItem;
import com.galsaza.action.downimage.cover.PlayCoverLoader;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragAudioPlayTFCardMode;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Implements Observer so AlbumMetadataUpdater can push cover messages into update(). IInitView
 * supplies the initView, bindSlots and initUtils sequence that onCreateView runs in that order.
 */
public class PlayControlFragment extends Fragment implements IInitView,
		Observer {

	/**
	 * Root view, inflated once and kept for the fragment's lifetime, so every view field found in
	 * initView points into this same tree.
	 */
	View cview;

	AlbumInfoAction albumAction;
	Button vbtn_OnOff = null;
	Button vbtn_PlayMode = null;
	ImageView vimg_Arrow = null;

	/**
	 * Handler bound to the looper of the thread that constructs the fragment. It carries view
	 * changes from worker and network callbacks and the delayed dialog dismissals.
	 * removeCallbacksAndMessages(null) on it clears every pending task at once, not a single one.
	 */
	Handler uihd = new Handler();
	/**
	 * Keeps songcast from being registered twice or unregistered when it is not registered;
	 * onResume sets it and onPause clears it.
	 */
	boolean isRegsited = false;
	TextView vsongname;
	TextView vsongalbum;
	TextView vsongsingername;
	TextView vtitle;
	TextView vtimetick;
	TextView vtimetotal;
	ImageView vsource;
	ImageView vchannelvol;
	ImageView vchannel;
	ImageView vkeep;
	ImageView vsonglist;
	ImageView vsongmode;
	ImageView vsongmore;
	ImageView vsongprev;
	ImageView vsongplay;
	ImageView vsongnext;
	ImageView vshadow;
	CoverImageView mCoverImageView;
	RoundImageView playRoundView;
	RotateFrameLayout vrotate_frame;

	LinearLayout vvolbox;

	LinearLayout vmorebar;
	RelativeLayout vheader;

	RelativeLayout playRotateViewBox;

	SeekBar vtimeseeker;
	SeekBar vvolseeker;
	SeekBar vvol_invalid_seekbar;

	public PlayControlFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with deleteObserver in onDestroy. Because registration happens before any view
		// exists, update() can run while playRoundView and the other views are still null, and
		// refreshCoverImage checks for that.
		AlbumMetadataUpdater.me().addObserver(this);
		Log.e("vfrag", " oncreate " + getClass().getSimpleName());
		// Store of favourites and collected stations, used by the collect methods and by
		// updateCollectedIcon.
		albumAction = new AlbumInfoAction();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so a cached tree still attached from an earlier
		// creation is detached before it is returned again. initView then finds the same children
		// again and bindSlots sets the same listeners again.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_play_control, null);
		} else if (cview.getParent() != null) {
			((ViewGroup) cview.getParent()).removeView(cview);
		}
		initView();
		bindSlots();
		initUtils();

		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("vfrag", " onResume " + getClass().getSimpleName());
		// The arrow's background must be an AnimationDrawable or the cast throws;
		// setOneShot(false) makes it loop for as long as the page is resumed.
		vimg_Arrow.setVisibility(View.VISIBLE);
		AnimationDrawable ad = (AnimationDrawable) vimg_Arrow.getBackground();
		ad.setOneShot(false);
		ad.start();

		// Registration is on the host activity, so getActivity() must be non-null here; the flag
		// stops a second resume from registering twice.
		if (!isRegsited) {
			IntentFilter iF = new IntentFilter();
			// onReceive compares actions with equals, so each string must match the sender's
			// exactly, including trailing and repeated spaces.
			iF.addAction("play medium update ");
			iF.addAction("volume update ");
			iF.addAction("album info update ");
			iF.addAction("album cover update ");
			iF.addAction("tracksource update ");
			iF.addAction("total time update ");
			iF.addAction("tick time update ");
			iF.addAction("play status update");
			iF.addAction("play mode update ");
			iF.addAction("alias   update");
			iF.addAction("all status   update");
			iF.addAction("mute update ");
			iF.addAction("play controller volume bar hide");
			getActivity().registerReceiver(songcast, iF);
			isRegsited = true;
		}

		// Full redraw, because no broadcasts were received while paused and the cached device
		// state may have moved on.
		updateUIAll();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("vfrag", " onPause " + getClass().getSimpleName());
		if (isRegsited) {
			getActivity().unregisterReceiver(songcast);
			isRegsited = false;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes visible, the full redraw runs 200 ms later through uihd. Hiding
		// the page only stops cover rotation. In both cases the volume panel is collapsed
		// afterwards.
		if (isVisibleToUser) {
			uihd.postDelayed(new Runnable() {

				@Override
				public void run() {
					updateUIAll();
				}
			}, 200);
		} else {
			// Can run before onCreateView has found the views, hence the null check.
			if (vrotate_frame != null) {
				vrotate_frame.setEnableRotate(false);
			}
		}
		changeCoverPositionByCoverClick();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("vfrag", " onDestroy " + getClass().getSimpleName());
		AlbumMetadataUpdater.me().deleteObserver(this);
	}

	/**
	 * Full redraw from the cached device state; nothing happens when no device is selected.
	 * toggleEnableViews must run before updateViewPlayStatus and updateCollectedIcon, because both
	 * pick enabled or disabled artwork from isEnabled.
	 */
	private void updateUIAll() {
		// 强制更新
		DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
		if (deviceInfoExt != null) {
			updateAliasTitle();
			updateAlbumInfo(deviceInfoExt, "onResume");
			updateSeektime(deviceInfoExt);
			updateCurrentVolume(deviceInfoExt);
			toggleEnableViews(deviceInfoExt);
			updateTrackSource(deviceInfoExt);
			updateViewPlayStatus(deviceInfoExt.getDlnaPlayStatus());
			updatePlayMode(deviceInfoExt);
			updateCollectedIcon(deviceInfoExt);
			updateSongCover(deviceInfoExt);
		}
	}

	/**
	 * Looks up every child of cview and sets the start-up visuals: channel selector hidden, volume
	 * icon shown, rotation off, default disc and cover images. It must run after cview is inflated
	 * and before bindSlots, which dereferences these fields.
	 */
	@Override
	public void initView() {
		mCoverImageView = (CoverImageView) cview
				.findViewById(R.id.vrotate_cover);
		vsource = (ImageView) cview.findViewById(R.id.vsource);
		vshadow = (ImageView) cview.findViewById(R.id.vshadow);
		vmorebar = (LinearLayout) cview.findViewById(R.id.vmorebar);
		vbtn_OnOff = (Button) cview.findViewById(R.id.vbtn_onoff);
		vbtn_PlayMode = (Button) cview.findViewById(R.id.vbtnplaymode);
		vimg_Arrow = (ImageView) cview.findViewById(R.id.vimg_arrow);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		// The title shows the device Name at creation; updateAliasTitle later adds the SSID and
		// UNKNOWN fallbacks.
		if (WAApplication.me.CurrentDevice != null) {
			vtitle.setText(WAApplication.me.CurrentDevice.Name);
		} else {
			vtitle.setText("");
		}

		vtimetick = (TextView) cview.findViewById(R.id.vsong_timetick);
		vtimetotal = (TextView) cview.findViewById(R.id.vsong_timetotal);
		vtimeseeker = (SeekBar) cview.findViewById(R.id.vseek_time);
		vsongmode = (ImageView) cview.findViewById(R.id.vsong_mode);
		vsongprev = (ImageView) cview.findViewById(R.id.vsong_prev);
		vsongplay = (ImageView) cview.findViewById(R.id.vsong_play);
		vsongnext = (ImageView) cview.findViewById(R.id.vsong_next);
		vsongmore = (ImageView) cview.findViewById(R.id.vsong_more);

		vheader = (RelativeLayout) cview.findViewById(R.id.vheader);

		vsongsingername = (TextView) cview.findViewById(R.id.vsinger_name);
		vsongname = (TextView) cview.findViewById(R.id.vsong_name);
		vvolbox = (LinearLayout) cview.findViewById(R.id.vvolbox);
		vvolseeker = (SeekBar) cview.findViewById(R.id.vseek_vol);
		vvol_invalid_seekbar = (SeekBar) cview
				.findViewById(R.id.vinvalid_seek_vol);
		vsongalbum = (TextView) cview.findViewById(R.id.vsong_album);
		vchannelvol = (ImageView) cview.findViewById(R.id.vvolume_bar);
		vchannel = (ImageView) cview.findViewById(R.id.vchannel_bar);

		vkeep = (ImageView) cview.findViewById(R.id.vkeep);
		vsonglist = (ImageView) cview.findViewById(R.id.vsong_list);

		vchannel.setVisibility(View.GONE);

		vchannelvol.setVisibility(View.VISIBLE);

		playRotateViewBox = (RelativeLayout) cview
				.findViewById(R.id.vsong_cover_box);
		vrotate_frame = (RotateFrameLayout) cview
				.findViewById(R.id.vrotate_frame);
		// The round view comes from the rotate frame rather than from the layout, so it is valid
		// only after vrotate_frame has been found.
		playRoundView = vrotate_frame.getRoundImageView();
		vrotate_frame.setEnableRotate(false);

		playRoundView.setImageResource(R.drawable.audioplay_playhome_001);

		mCoverImageView.setCoverFrontResId(R.drawable.icon_cover_circle_bg);
		mCoverImageView
				.setCoverDefaultFrontResId(R.drawable.audioplay_playhome_001);
	}

	/**
	 * Every button shares vsongCtrlListener, which tells taps apart by comparing the clicked
	 * view's identity with the fields.
	 */
	@Override
	public void bindSlots() {
		vsongmore.setOnClickListener(vsongCtrlListener);
		vsongmode.setOnClickListener(vsongCtrlListener);
		vsongnext.setOnClickListener(vsongCtrlListener);
		vsongplay.setOnClickListener(vsongCtrlListener);
		vsongprev.setOnClickListener(vsongCtrlListener);
		vbtn_OnOff.setOnClickListener(vsongCtrlListener);

		vbtn_PlayMode.setOnClickListener(vsongCtrlListener);
		vimg_Arrow.setOnClickListener(vsongCtrlListener);
		vmorebar.setOnClickListener(vsongCtrlListener);
		vheader.setOnClickListener(vsongCtrlListener);
		vchannel.setOnClickListener(vsongCtrlListener);
		vsonglist.setOnClickListener(vsongCtrlListener);
		vkeep.setOnClickListener(vsongCtrlListener);
		vtimeseeker.setOnSeekBarChangeListener(timeSeekListener);
		vvolseeker.setOnSeekBarChangeListener(volSeekListener);
		// Any touch whose raw screen Y falls above or below the volume box collapses the raised
		// cover. Returning false lets normal handling continue. Example: with the box top at 800
		// px and a height of 120 px, touches at Y 790 or 925 collapse it and Y 850 does not.
		cview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getRawY();
				int[] boxLoc = new int[2];
				vvolbox.getLocationOnScreen(boxLoc);
				if (y < boxLoc[1] || y > boxLoc[1] + vvolbox.getHeight()) {
					changeCoverPositionByCoverClick();
				}
				System.out.println("click==>" + y);
				return false;
			}
		});
		// Returning true consumes touches that reach the volume box, so they are not passed on to
		// the page-level listener above.
		vvolbox.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Both seek bars ask their ancestors not to intercept, so a horizontal drag moves the bar
		// instead of being taken by a scrolling parent.
		vtimeseeker.setOnTouchListener(viewTouchListener);
		vvolseeker.setOnTouchListener(viewTouchListener);
	}

	// 拖动进度条时不让父控件拦截触摸事件
	View.OnTouchListener viewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Asks the parent chain not to intercept the rest of this gesture. Returning false
			// leaves the bar's own touch handling and change listener working.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

	/**
	 * False while the user drags the time bar, so updateSeektime does not move the thumb under the
	 * finger.
	 */
	private boolean shouldUpdateTickTime = true;

	private void enableUpdateTickTime(boolean enabled) {
		shouldUpdateTickTime = enabled;
	}

	/**
	 * Time in ms of the last drag start or release. updateSeektime waits more than 6 s after it
	 * before it moves the thumb again.
	 */
	private long timeSeekStart = 0;
	/**
	 * Seeks only on release; onProgressChanged does nothing, so dragging sends no commands and the
	 * elapsed-time label changes only when the bar is released.
	 */
	SeekBar.OnSeekBarChangeListener timeSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks the device to the released position. The progress uses the device's tick-time
			// unit because updateSeektime sets the bar's max to the total time. The local cache is
			// updated so redraws show the new time, and the provider is asked to ignore refreshed
			// status and position, so older reports do not snap the bar back.
			if (WAApplication.me.CurrentDevice != null) {
				SkipSeekTime = 12;

				long progress = vtimeseeker.getProgress();

				vtimetick.setText(DlnaPlayerStatus.getTimeTick(progress));
				WAApplication.me.GetCurrentServerProvider().makeDlnaSeek(
						(int) progress);
				WAApplication.me.CurrentDevice.devInfoExt
						.setDlnaTickTimeByLocal(progress);
				SkipSeekTime = 12;
				enableUpdateTickTime(true);
				// 屏蔽设备返回播放状态
				WAApplication.me.GetCurrentServerProvider()
						.ignoreRefreshPlayStatus();
				// 屏蔽设备返回播放时间
				WAApplication.me.GetCurrentServerProvider()
						.ignoreRefreshGetPosition();

				timeSeekStart = System.currentTimeMillis();
			}
		}

		// Freezes thumb updates as soon as the finger goes down and starts the same skip counter
		// and timestamp, so no position report moves the bar during the drag.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (WAApplication.me.CurrentDevice != null) {
				SkipSeekTime = 12;
				enableUpdateTickTime(false);
				// 屏蔽设备返回播放状态
				WAApplication.me.GetCurrentServerProvider()
						.ignoreRefreshPlayStatus();
				// 屏蔽设备返回播放时间
				WAApplication.me.GetCurrentServerProvider()
						.ignoreRefreshGetPosition();

				timeSeekStart = System.currentTimeMillis();

			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * 音量拖动
	 */
	SeekBar.OnSeekBarChangeListener volSeekListener = new SeekBar.OnSeekBarChangeListener() {

		private int startProg = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Volume is applied only on release. On a master, the value is sent to each slave
			// found for its uuid and to the master itself, and each device's local cache is
			// updated. On any other device it is applied only when isWifiConnectAP is false, and
			// otherwise the release changes nothing.
			int pos = vvolseeker.getProgress();
			DeviceItem currentDevice = WAApplication.me.CurrentDevice;
			if (currentDevice != null) {
				DlnaServiceProvider provider = WAApplication.me
						.GetCurrentServerProvider();
				if (currentDevice.pendSlave.equals("master")) {// 主音箱
					// Slaves are looked up by the master's uuid on every release, so the list
					// follows the current grouping.
					List<DeviceItem> slaveDevices = WASlaveListDeviceManager
							.me().findSlaveDeviceByRouter(currentDevice.uuid);
					// 同步出去
					for (DeviceItem d : slaveDevices) {
						SlaveDeviceAction.setSlaveVolume(currentDevice, d, pos);
						DeviceInfoExt slaveDevInfoExt = d.devInfoExt;
						slaveDevInfoExt.setDlnaCurrentVolumeByLocal(pos);
					}

					if (provider != null)
						provider.makeDlnaSetVolume(pos);
					currentDevice.devInfoExt.setDlnaCurrentVolumeByLocal(pos);
				} else {
					if (!WAApplication.me.isWifiConnectAP) {// 单台
						if (provider != null)
							provider.makeDlnaSetVolume(pos);
						currentDevice.devInfoExt.setDlnaCurrentVolumeByLocal(pos);
					}
				}
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			startProg = seekBar.getProgress();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * Time in ms of the last accepted opening of the play list, used as a one-second debounce.
	 */
	long lastClickTime = 0;
	View.OnClickListener vsongCtrlListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every branch needs a selected device; with none, taps do nothing.
			DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
			if (currentDeviceItem != null) {
				final DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
				// The mode cycle, icon and throttle are handled in changePlayMode.
				if (v == vsongmode) {
					{
						changePlayMode();
					}
				} else if (v == vsongprev) {
					Log.i("changesong", "vsongprev");
					DeviceItem curdev = WAApplication.me.CurrentDevice;
					// Previous is sent only while the per-device timer's isValidate holds.
					// updateStartTime is called first, so later taps are measured from this one;
					// the next and play-pause branches follow the same rule with their own timers.
					if (curdev != null
							&& curdev.devInfoExt.mPreviousDelayedTimer
									.isValidate()) {
						curdev.devInfoExt.mPreviousDelayedTimer
								.updateStartTime();
						WAApplication.me.GetCurrentServerProvider()
								.makeDlnaPrevious();// 切换到上一首
					}

				} else if (v == vsongnext) {
					Log.i("changesong", "vsongnext");
					DeviceItem curdev = WAApplication.me.CurrentDevice;
					if (curdev != null
							&& curdev.devInfoExt.mNextDelayedTimer
									.isValidate()) {
						curdev.devInfoExt.mNextDelayedTimer.updateStartTime();
						WAApplication.me.GetCurrentServerProvider()
								.makeDlnaNext();// 切换到下一首
					}

				} else if (v == vsongmore) {
					changeCoverPosition();
				} else if (v == vheader) {
					changeCoverPositionByCoverClick();
				} else if (v == vsongplay) {
					// With the play timer valid, the tap flips the state locally at once and sends
					// the matching command, without waiting for the device to confirm.
					DeviceItem curdev = WAApplication.me.CurrentDevice;
					if (curdev != null
							&& curdev.devInfoExt.mPausePlayDelayedTimer
									.isValidate()) {
						curdev.devInfoExt.mPausePlayDelayedTimer
								.updateStartTime();

						// STOPPED and PAUSED_PLAYBACK send play and become PLAYING; PLAYING sends
						// pause and becomes PAUSED_PLAYBACK. Any other status sends nothing and is
						// written back unchanged before the button is redrawn.
						String playStatus = devInfoExt.getDlnaPlayStatus();
						if (playStatus.equals("STOPPED")) {
							WAApplication.me.GetCurrentServerProvider()
									.makeDlnaPlay();
							playStatus = "PLAYING";

						} else if (playStatus.equals("PLAYING")) {
							WAApplication.me.GetCurrentServerProvider()
									.makeDlnaPause();
							playStatus = "PAUSED_PLAYBACK";
						} else if (playStatus
								.equals("PAUSED_PLAYBACK")) {
							WAApplication.me.GetCurrentServerProvider()
									.makeDlnaPlay();
							playStatus = "PLAYING";
						}

						devInfoExt.setDlnaPlayStatusByLocal(playStatus);
						updateViewPlayStatus(playStatus);
					}
				} else if (v == vbtn_OnOff) {
					// Opens the timer on/off page of FragGlobalActivity. CLEAR_TOP removes any
					// activities above an existing instance of it in the task.
					Intent goTomMainpage = new Intent(getActivity(),
							FragGlobalActivity.class);
					goTomMainpage.putExtra(FragGlobalActivity.FRAG_KEY_TAG, FragGlobalActivity.STEP_FRAG.TIME_ON_OFF);
					goTomMainpage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(goTomMainpage);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, 0);

				} else if (v == vbtn_PlayMode) {
					// Request code 0 ties this launch to the check in onActivityResult, which
					// reacts when the TF-card mode page was used.
					Intent goTomMainpage = new Intent(getActivity(),
							FragGlobalActivity.class);
					goTomMainpage.putExtra(FragGlobalActivity.FRAG_KEY_TAG, FragGlobalActivity.STEP_FRAG.AUDIOPLAY_MODE_HOME);
					startActivityForResult(goTomMainpage, 0);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, 0);

				} else if (v == vimg_Arrow) {

				} else if (v == vmorebar) {
					((MusicContentPagersActivity) getActivity())
							.openRTMenu(true);
					Log.d("backhome", "back home");

				} else if (v == vchannel) {
					// Cycles the channel 0 → 1 → 2 → 0, and a value outside those three is sent
					// unchanged. The command and the local cache are updated together.
					int currentChannel = devInfoExt.getDlnaChannel();
					if (currentChannel == 0) {
						currentChannel = 1;
					} else if (currentChannel == 1) {
						currentChannel = 2;
					} else if (currentChannel == 2) {
						currentChannel = 0;
					}
					WAApplication.me.GetCurrentServerProvider()
							.makeDlnaSetChannel(currentChannel);
					devInfoExt.setDlnaChannel(currentChannel);
					updateChannelBg(currentChannel);

				} else if (v == vsonglist) {
					// Example: a tap at 5000 ms opens the list, a tap at 5600 ms is ignored
					// because only 600 ms passed, and a tap at 6100 ms opens it again.
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastClickTime > 1000) {
						lastClickTime = currentTime;
						Intent goTomMainpage = new Intent(getActivity(),
								CurrPlayListActivity.class);
						startActivity(goTomMainpage);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, 0);
					}
				} else if (v == vkeep) {
					AlbumInfo albumInfo;
					// albumInfo refers to the same object as devInfoExt.albumInfo, so setting
					// playUri writes the current track URI into the device's cached album info
					// that the favourites checks use.
					String playuri = devInfoExt.getDlnaTrackURI();
					String trackSource = devInfoExt.getDlnaTrackSource();
					if (IPlayQueueTypeImpl
							.isExtRemoteLocalQueue(trackSource)) {
						albumInfo = devInfoExt.albumInfo;
						albumInfo.playUri = playuri;
					} else if (IPlayQueueTypeImpl
							.isExtDoubanRadio(trackSource)) {
						albumInfo = devInfoExt.albumInfo;
						albumInfo.playUri = playuri;
					} else if (IPlayQueueTypeImpl.isExtTuneRadio(trackSource)) {
						albumInfo = devInfoExt.albumInfo;
						albumInfo.playUri = playuri;
					} else {
						albumInfo = devInfoExt.albumInfo;
						albumInfo.playUri = playuri;
					}

					// A remote-local queue can be collected only if its source is also a local
					// queue; otherwise a disabled message is shown. A Douban source toggles like
					// or unlike from Songlike, and only while vkeep is enabled. TuneIn marks
					// sourceType before saving to the station list, and any other source goes to
					// the general favourites.
					if (IPlayQueueTypeImpl
							.isExtRemoteLocalQueue(trackSource)) {
						boolean b = IPlayQueueTypeImpl
								.isExtLocalQueue(trackSource);
						if (b == false) {
							WAApplication.me.toastMessage(getActivity(), true,
									getString(R.string.collect_msc_disable));
						} else {
							doCollectAlbum(albumInfo);
						}

					} else if (IPlayQueueTypeImpl
							.isExtDoubanRadio(trackSource)) {
						// The Douban branch requires albumInfo to be a DoubanAlbumInfo; any other
						// type makes the cast throw ClassCastException.
						DoubanAlbumInfo doubanItemInfo = (DoubanAlbumInfo) devInfoExt.albumInfo;
						String likeStatus = doubanItemInfo.Songlike;
						if (vkeep.isEnabled()) {
							if (likeStatus.trim().equals("1")) {
								doDisCollectDouba(doubanItemInfo);
							} else if (likeStatus.trim().equals("0")) {
								doCollectDouba(doubanItemInfo);
							}
						}
					} else if (IPlayQueueTypeImpl.isExtTuneRadio(trackSource)) {
						// The sourceType is set on the shared album info before saving, so the
						// stored station record is tagged as TuneIn.
						albumInfo.sourceType = "TuneIn";
						doCollectTuneInStation(albumInfo);
					} else {
						doCollectAlbum(albumInfo);
					}

				}
			}
		}
	};

	/**
	 * Sends a like for the song through DoubanSetSongsRecordProxy while a wait dialog is shown.
	 * The task delayed by 30 s closes the dialog if no callback arrives. Both callbacks close the
	 * dialog themselves and clear uihd's queue, which also drops that timeout and any other
	 * pending uihd task. Success posts the filled icon and a confirmation; failure sets the
	 * outline icon and shows the disabled message.
	 */
	private void doCollectDouba(DoubanAlbumInfo doubanAlbumInfo) {
		DoubanSetSongsRecordProxy SetSongsRecordProxy = new DoubanSetSongsRecordProxy();
		WAApplication.me.showProgDlg(getActivity(), true,
				getActivity().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 30000);
		// The song is identified by SongID; the string argument selects like_song here and
		// unlike_song in doDisCollectDouba.
		SetSongsRecordProxy.SetSongsRecord(doubanAlbumInfo.SongID, "like_song",
				new DoubanSetSongsRecordProxy.IDoubanSetSongsRecordListener() {

					@Override
					public void onSuccess() {
						WAApplication.me.showProgDlg(getActivity(), false,
								null);

						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
						}
						if (uihd != null) {
							uihd.post(new Runnable() {
								public void run() {
									vkeep.setImageResource(R.drawable.icon_favorite_p);
									WAApplication.me
											.toastMessage(
													getActivity(),
													true,
													getString(R.string.collect_msc_ok));
								}
							});
						}

					}

					@Override
					public void onFailure(Throwable arg0) {
						WAApplication.me.showProgDlg(getActivity(), false,
								null);
						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
						}
						vkeep.setImageResource(R.drawable.icon_favorite_f);
						WAApplication.me.toastMessage(getActivity(), true,
								getString(R.string.collect_msc_disable));
					}
				});
	}

	/**
	 * Mirror of doCollectDouba using unlike_song. Success posts the outline icon and the removed
	 * message; failure restores the filled icon.
	 */
	private void doDisCollectDouba(DoubanAlbumInfo doubanAlbumInfo) {
		DoubanSetSongsRecordProxy SetSongsRecordProxy = new DoubanSetSongsRecordProxy();
		WAApplication.me.showProgDlg(getActivity(), true,
				getActivity().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 30000);
		SetSongsRecordProxy.SetSongsRecord(doubanAlbumInfo.SongID,
				"unlike_song",
				new DoubanSetSongsRecordProxy.IDoubanSetSongsRecordListener() {

					@Override
					public void onSuccess() {
						WAApplication.me.showProgDlg(getActivity(), false,
								null);

						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
						}

						if (uihd != null) {
							uihd.post(new Runnable() {
								public void run() {
									vkeep.setImageResource(R.drawable.icon_favorite_f);
									WAApplication.me
											.toastMessage(
													getActivity(),
													true,
													getString(R.string.collect_msc_none));
								}
							});
						}

					}

					@Override
					public void onFailure(Throwable arg0) {
						WAApplication.me.showProgDlg(getActivity(), false,
								null);
						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
						}
						vkeep.setImageResource(R.drawable.icon_favorite_p);
						WAApplication.me.toastMessage(getActivity(), true,
								getString(R.string.collect_msc_disable));
					}
				});
	}

	/**
	 * Toggles the station in the TuneIn collection. When it is not yet collected, a collect is
	 * tried and the filled icon is set only if it succeeds. When it is collected, it is
	 * uncollected and the outline icon is shown without checking a result.
	 */
	private void doCollectTuneInStation(AlbumInfo albumInfo) {
		boolean isCollected = albumAction.isCollectedToTuneInStation(albumInfo);
		if (isCollected == false) {
			if (albumAction.collectToTuneInStation(albumInfo)) {
				WAApplication.me.toastMessage(getActivity(), true,
						getString(R.string.collect_msc_ok));
				vkeep.setImageResource(R.drawable.icon_favorite_p);
			} else {
				WAApplication.me.toastMessage(getActivity(), true,
						getString(R.string.collect_msc_disable));
			}
		} else {
			albumAction.uncollectToTuneInStation(albumInfo);
			WAApplication.me.toastMessage(getActivity(), true,
					getString(R.string.collect_msc_none));
			vkeep.setImageResource(R.drawable.icon_favorite_f);
		}
	}

	/**
	 * Same toggle as doCollectTuneInStation but against the general favourites; a failed collect
	 * leaves the icon untouched and shows the disabled message.
	 */
	private void doCollectAlbum(AlbumInfo albumInfo) {
		boolean isCollected = albumAction.isCollectedToFavorite(albumInfo);
		if (isCollected == false) {
			if (albumAction.collectToFavorite(albumInfo)) {
				WAApplication.me.toastMessage(getActivity(), true,
						getString(R.string.collect_msc_ok));
				vkeep.setImageResource(R.drawable.icon_favorite_p);
			} else {
				WAApplication.me.toastMessage(getActivity(), true,
						getString(R.string.collect_msc_disable));
			}
		} else {
			albumAction.uncollectToFavorite(albumInfo);
			WAApplication.me.toastMessage(getActivity(), true,
					getString(R.string.collect_msc_none));
			vkeep.setImageResource(R.drawable.icon_favorite_f);
		}
	}

	@Override
	public void initUtils() {
	}

	/**
	 * True while the header is shifted up to show the volume box. changeCoverPosition toggles it;
	 * changeCoverPositionByCoverClick only clears it.
	 */
	boolean isCoverUp = false;

	@Deprecated
	private void updateChannelBg(int currentChannel) {
		boolean need = false;
		if (need) {
			int volbgID = 0;
			int channelbgID = 0;
			if (currentChannel == 0) {
				volbgID = R.drawable.icon_channel_vol0;
				channelbgID = R.drawable.icon_channel0;
			} else if (currentChannel == 1) {
				volbgID = R.drawable.icon_channel_vol1;
				channelbgID = R.drawable.icon_channel1;
			} else if (currentChannel == 2) {
				volbgID = R.drawable.icon_channel_vol2;
				channelbgID = R.drawable.icon_channel2;
			}
			if (vchannel != null) {
				vchannel.setImageResource(channelbgID);
			}
			if (vchannelvol != null) {
				vchannelvol.setImageResource(volbgID);
			}
		}

	}

	/**
	 * Toggles the header between its resting place and a position raised by the volume box's
	 * height, showing or hiding the box to match.
	 */
	private void changeCoverPosition() {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vheader
				.getLayoutParams();
		if (isCoverUp) {// 封面已上移，复位并隐藏音量设置
			params.topMargin = 0;
			params.bottomMargin = -params.topMargin;
			vvolbox.setVisibility(View.INVISIBLE);
		} else {// 封面上移，显示音量设置
			// Example: with a 120 px volume box, topMargin becomes -120 and bottomMargin 120,
			// which lifts the header by the box height while keeping its size. If the box has not
			// been laid out its height is 0, and the header does not move although the box is
			// shown.
			params.topMargin = -vvolbox.getHeight();
			params.bottomMargin = -params.topMargin;
			vvolbox.setVisibility(View.VISIBLE);
		}
		vheader.setLayoutParams(params);
		isCoverUp = isCoverUp ? false : true;
	}

	/**
	 * Collapse only. When the cover is already down nothing changes, so repeated calls from
	 * touches, visibility changes and broadcasts leave the layout alone.
	 */
	private void changeCoverPositionByCoverClick() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vheader
				.getLayoutParams();
		if (isCoverUp) {// 封面显示声音条，关闭显示封面
			params.topMargin = 0;
			params.bottomMargin = -params.topMargin;
			vheader.setLayoutParams(params);
			isCoverUp = false;
			vvolbox.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Cycles the mode 0 → 2 → 1 → 0 and sets the matching icon at once. The mode is sent and the
	 * cache updated only while mLoopModeDelayedTimer's isValidate holds; a value outside 0 to 2
	 * keeps its value. synchronized serialises calls on this fragment.
	 */
	synchronized void changePlayMode() {
		DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
		if (currentDeviceItem != null) {
			DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
			int playMode = devInfoExt.getDlnaPlayMode();
			switch (playMode) {
			case 0:// 下一次变为随机
				playMode = 2;
				vsongmode.setBackgroundResource(R.drawable.icon_playtrl_cvtshuffle);
				break;

			case 1:// 下一次变为顺序
				playMode = 0;
				vsongmode.setBackgroundResource(R.drawable.icon_playtrl_cvtlooplist);
				break;

			case 2:// 下一次变为单曲循环
				playMode = 1;
				vsongmode.setBackgroundResource(R.drawable.icon_playtrl_cvtloopsingle);
				break;
			}

			DeviceItem curdev = WAApplication.me.CurrentDevice;
			if (curdev != null
					&& curdev.devInfoExt.mLoopModeDelayedTimer.isValidate()) {
				curdev.devInfoExt.mLoopModeDelayedTimer.updateStartTime();
				WAApplication.me.GetCurrentServerProvider()
						.makeDlnaSetQueueLoopMode(playMode);
				devInfoExt.setDlnaPlayModeByLocal(playMode);
			}

		}
	}

	/**
	 * Enables controls in two passes: first by play medium, then with overrides from substrings of
	 * the track source. Example: SONGLIST-LOCAL with a source containing Pandora first enables
	 * mode, previous, next and play, then the second pass turns previous, mode and favourite off.
	 * The previous, next and mode icons are redrawn at the end because their artwork depends on
	 * the new enable state.
	 */
	private void toggleEnableViews(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt != null) {
			String playMedium = deviceInfoExt.getDlnaPlayMedium();

			// The live volume bar is the default; only BLUETOOTH swaps in the disabled copy
			// further down.
			vvolseeker.setVisibility(View.VISIBLE);
			vvol_invalid_seekbar.setVisibility(View.GONE);

			if (playMedium.equals("AIRPLAY")) {
				vsongmode.setEnabled(false);
				vsongprev.setEnabled(true);
				vsongnext.setEnabled(true);
				vsongplay.setEnabled(true);
				vkeep.setEnabled(false);
			} else if (playMedium.equals("SONGLIST-LOCAL")) {
				vsongmode.setEnabled(true);
				vsongprev.setEnabled(true);
				vsongnext.setEnabled(true);
				vsongplay.setEnabled(true);
				String trackSource = deviceInfoExt.getDlnaTrackSource();
				// For a local song list the favourite is off only for a USB-disk queue; every
				// other local source can be collected.
				if (IPlayQueueTypeImpl.isExtUSBDiskQueue(trackSource)) {
					vkeep.setEnabled(false);
				} else {
					vkeep.setEnabled(true);
				}
			} else if (playMedium.equals("SONGLIST-NETWORK")
					|| playMedium.equals("STATION-NETWORK")) {
				String trackSource = deviceInfoExt.getDlnaTrackSource();
				if (IPlayQueueTypeImpl.isExtTuneRadio(trackSource)) {
					vsongmode.setEnabled(false);
					vsongprev.setEnabled(false);
					vsongnext.setEnabled(false);
					vsongplay.setEnabled(true);
					vkeep.setEnabled(true);
				} else if (playMedium.equals("STATION-NETWORK")) {
					vsongmode.setEnabled(false);
					vsongprev.setEnabled(false);
					vsongnext.setEnabled(false);
					vsongplay.setEnabled(true);
					vkeep.setEnabled(true);
				} else if (trackSource.contains("Ximalaya")) {
					vsongmode.setEnabled(true);
					vsongprev.setEnabled(true);
					vsongnext.setEnabled(true);
					vsongplay.setEnabled(true);
					vkeep.setEnabled(true);
				} else if (trackSource.contains("USBDiskQueue")) {
					vsongmode.setEnabled(true);
					vsongprev.setEnabled(true);
					vsongnext.setEnabled(true);
					vsongplay.setEnabled(true);
					vkeep.setEnabled(false);
				} else {
					vsongmode.setEnabled(true);
					vsongprev.setEnabled(true);
					vsongnext.setEnabled(true);
					vsongplay.setEnabled(true);
					vkeep.setEnabled(true);

					if (!IPlayQueueTypeImpl
							.isExtRemoteLocalQueue(trackSource)
							&& !IPlayQueueTypeImpl
									.isExtLocalQueue(trackSource)
							&& IPlayQueueTypeImpl
									.isExtTianTianMusic(trackSource)) {
					}
				}
			} else if (playMedium.equals("THIRD-DLNA")) {
				vsongmode.setEnabled(false);
				vsongprev.setEnabled(false);
				vsongnext.setEnabled(false);
				vsongplay.setEnabled(true);
				vkeep.setEnabled(false);
			} else if (playMedium.equals("LINE-IN")
					|| playMedium.equals("BLUETOOTH")
					|| playMedium.equals("OPTICAL")) {
				vsongmode.setEnabled(false);
				vsongprev.setEnabled(false);
				vsongnext.setEnabled(false);
				vsongplay.setEnabled(false);
				vkeep.setEnabled(false);
				// For BLUETOOTH the live bar is hidden and a disabled copy shows the same
				// progress, so the volume stays visible but cannot be dragged.
				if (playMedium.equals("BLUETOOTH")) {
					vvolseeker.setVisibility(View.GONE);
					vvol_invalid_seekbar.setVisibility(View.VISIBLE);

					vvol_invalid_seekbar.setEnabled(false);
					vvol_invalid_seekbar.setProgress(vvolseeker.getProgress());
				}
			} else if (playMedium.trim().toUpperCase().equals("SPOTIFY")) {
				vsongmode.setEnabled(false);
				vsongprev.setEnabled(true);
				vsongnext.setEnabled(true);
				vsongplay.setEnabled(true);
				vkeep.setEnabled(false);

			}

			// 当前正在播放豆瓣电台时，禁用重复及上一首。
			String sourceType = deviceInfoExt.getDlnaTrackSource();
			// The source pass runs only when vsource exists and the source is non-null, and it
			// overrides the medium pass. At most one substring branch applies, checked in the
			// order Douban, Pandora, TuneIn, iHeartRadio.
			if (vsource != null) {
				if (sourceType != null) {
					if (sourceType.contains("Douban")) {
						vsongprev.setEnabled(false);
						vsongmode.setEnabled(false);
						vsongnext.setEnabled(true);
						vkeep.setEnabled(true);
					}
					// 当前播放电台是Pandora Internet Radio,禁止"上一首"
					else if (sourceType.contains("Pandora")) {
						vsongprev.setEnabled(false);
						vsongnext.setEnabled(true);
						vsongmode.setEnabled(false);
						vkeep.setEnabled(false);
					}
					// TuneIn电台模式下，控制栏禁用”播放/暂停“与”喜欢“之外的控制键。
					else if (sourceType.contains("TuneIn")) {
						vsongmode.setEnabled(false);
						vsongprev.setEnabled(false);
						vsongnext.setEnabled(false);
						vsongplay.setEnabled(true);
						vkeep.setEnabled(true);
					}

					// iheart:当前正在播放iHeartRadio电台时，播放控制区仅选中“播放/暂停”按钮。
					// 已禁用”循环模式“及”喜欢“
					else if (sourceType.contains("iHeartRadio")) {
						vsongmode.setEnabled(false);
						vsongprev.setEnabled(false);
						vsongnext.setEnabled(false);
						vsongplay.setEnabled(true);
						vkeep.setEnabled(false);
					}

				}
			}

			// These icons read isEnabled, so they must be redrawn after both passes have settled
			// the enable states.
			updatePlayPrevView();
			updatePlayNextView();

			updatePlayMode(deviceInfoExt);
		}
	}

	/**
	 * Draws the total and elapsed times and decides whether the seek bar may follow the device. A
	 * tick equal to or past the total, such as 0 of 0 or 250 of 240, shows both as zero. The max
	 * is updated on every call; the progress moves only after SkipSeekTime reaches zero, with tick
	 * updates enabled and more than 6 s since the last drag.
	 */
	private void updateSeektime(DeviceInfoExt deviceInfoExt) {
		System.out.println("----------------------------,"
				+ deviceInfoExt.getDlnaTickTime() + ","
				+ deviceInfoExt.getDlnaTotalTime());
		if (vtimetotal != null && vtimetick != null && vtimeseeker != null) {
			long time = deviceInfoExt.getDlnaTickTime();
			long toltime = deviceInfoExt.getDlnaTotalTime();
			if (time == toltime) {
				time = 0;
				toltime = 0;
			}
			if (time > toltime) {
				time = 0;
				toltime = 0;
			}
			vtimetotal.setText(DlnaPlayerStatus.getTimeTotal(toltime));
			vtimeseeker.setMax((int) toltime);
			vtimetick.setText(DlnaPlayerStatus.getTimeTick(time));
			// Each call spends one of the skips set by a drag, so after a release the next 12
			// calls leave the thumb where the user put it.
			if (SkipSeekTime > 0) {
				SkipSeekTime--;
			} else {

				long timeSeekEnd = System.currentTimeMillis() - timeSeekStart;
				if (shouldUpdateTickTime && timeSeekEnd > 1000 * 6) {
					int curtime = vtimeseeker.getProgress();
					// The thumb is kept when it is 1 or 2 units ahead of the device, and reset
					// otherwise. Example: with the thumb at 100, a device time of 99 or 98 leaves
					// it; 100, 96 or 105 set it to the device time.
					int distTime = (int) (curtime - time);
					if (distTime <= 0 || distTime > 2) {
						vtimeseeker.setProgress((int) time);
					}

				}
			}
		}

	}

	/**
	 * PLAYING shows the play artwork, and STOPPED or PAUSED_PLAYBACK show the paused artwork.
	 * Enabled buttons get selector drawables and disabled ones the fixed pressed images. Rotation
	 * is turned off in all three states, and a null or unknown status changes nothing.
	 */
	private void updateViewPlayStatus(String playStatus) {
		if (vsongplay != null) {
			if (playStatus != null) {
				if (playStatus.equals("STOPPED")) {
					if (vsongplay.isEnabled()) {
						vsongplay.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
					} else {
						vsongplay.setBackgroundResource(R.drawable.icon_playtrl_cvtpaused_pressed);
					}
					if (vrotate_frame != null) {
						vrotate_frame.setEnableRotate(false);
					}
				} else if (playStatus.equals("PLAYING")) {
					if (vsongplay.isEnabled()) {
						vsongplay.setBackgroundResource(R.drawable.select_icon_playtrl_cvtplay);
					} else {
						vsongplay.setBackgroundResource(R.drawable.icon_playtrl_cvtplay_pressed);
					}
					if (vrotate_frame != null) {
						vrotate_frame.setEnableRotate(false);
					}
				} else if (playStatus.equals("PAUSED_PLAYBACK")) {
					if (vsongplay.isEnabled()) {
						vsongplay.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
					} else {
						vsongplay.setBackgroundResource(R.drawable.icon_playtrl_cvtpaused_pressed);
					}
					if (vrotate_frame != null) {
						vrotate_frame.setEnableRotate(false);
					}
				}
			}
		}
	}

	/**
	 * Chooses the source badge from the first matching substring of the track source, in the order
	 * tested. When nothing matches and the source is blank, the play medium decides instead,
	 * covering AIRPLAY, BLUETOOTH, LINE-IN, EXTERNAL_USB, OPTICAL, UDISK and SPOTIFY. The DLNA
	 * badge is returned when vsource or the source is null, or when no rule matches.
	 */
	private int getViewSourceIcon(DeviceInfoExt deviceInfoExt) {
		String sourceType = deviceInfoExt.getDlnaTrackSource();
		int sourceResID = R.drawable.icon_source_type_dlna;

		if (vsource != null) {
			if (sourceType != null) {
				if (sourceType.contains(IPlayQueueType.ExtLocalQueue)) {
					sourceResID = R.drawable.icon_source_type_dlna;
				} else if (sourceType.contains("USBDiskQueue")) {
					sourceResID = R.drawable.icon_source_type_usb;
				} else if (sourceType
						.contains("MyFavouriteQueue")) {
					sourceResID = R.drawable.icon_source_type_dlna;
				} else if (sourceType.contains(IPlayQueueType.ExtTianTianMusic)) {
					sourceResID = R.drawable.icon_source_type_ttpod;
				} else if (sourceType.contains(IPlayQueueType.ExtTTPodSearch)) {
					sourceResID = R.drawable.icon_source_type_ttpod;
				} else if (sourceType.contains("TuneIn")) {
					sourceResID = R.drawable.icon_source_type_itune;
				} else if (sourceType.contains("Douban")) {
					sourceResID = R.drawable.icon_source_type_douban;
				} else if (sourceType.contains("Pandora")) {
					sourceResID = R.drawable.icon_source_type_pandora;
				} else if (sourceType.contains("Ximalaya")) {
					sourceResID = R.drawable.icon_source_type_ximalaya;
				} else if (sourceType.toUpperCase().contains("SPOTIFY")) {
					sourceResID = R.drawable.icon_source_type_spotify;
				} else if (sourceType.contains("iHeartRadio")) {
					sourceResID = R.drawable.icon_source_type_iheartradio;
				} else if (IPlayQueueTypeImpl.isExtQPlay(sourceType)) {
					sourceResID = R.drawable.icon_source_type_qplay;
				} else {
					sourceResID = R.drawable.icon_source_type_dlna;
					/* 当平台没返回tracksource时用playMedium判断类型 */
					if (sourceType.trim().length() == 0) {
						if (deviceInfoExt.getDlnaPlayMedium().equals(
								"AIRPLAY")) {
							sourceResID = R.drawable.icon_source_type_airplay;
						} else if (deviceInfoExt.getDlnaPlayMedium().equals(
								"BLUETOOTH")) {
							sourceResID = R.drawable.icon_source_type_bt;
						} else if (deviceInfoExt.getDlnaPlayMedium().equals(
								"LINE-IN")) {
							sourceResID = R.drawable.icon_source_type_line_in;
						} else if (deviceInfoExt.getDlnaPlayMedium().equals(
								"EXTERNAL_USB")) {
							sourceResID = R.drawable.icon_source_type_usb;
						}else if (deviceInfoExt.getDlnaPlayMedium().equals(
								"OPTICAL")) {
							sourceResID = R.drawable.icon_source_type_optical;
						} else if (deviceInfoExt.getDlnaPlayMedium()
								.toUpperCase().equals("UDISK")) {
							sourceResID = R.drawable.icon_source_type_usb;
						} else if (deviceInfoExt.getDlnaPlayMedium()
								.toUpperCase().equals("SPOTIFY")) {
							sourceResID = R.drawable.icon_source_type_spotify;
						}
					}
				}

			}
			System.out.println("tracksource:"
					+ deviceInfoExt.getDlnaPlayMedium());
		}
		return sourceResID;
	}

	/**
	 * Posts through uihd, so it can be called from any thread; the rotation flag is changed only
	 * on the handler's thread.
	 */
	public void pauseRotateView() {
		if (uihd != null) {
			uihd.post(new Runnable() {

				@Override
				public void run() {
					if (vrotate_frame != null) {
						if (vrotate_frame.isEnableRotate())
							vrotate_frame.setEnableRotate(false);
					}
				}
			});

		}
	}

	public void updateRotate() {

	}

	/**
	 * Hands the current album info to PlayCoverLoader as a CoverInfoItem.
	 */
	private void updateSongCover(DeviceInfoExt deviceInfoExt) {
		PlayCoverLoader.me().DisplayImage(
				new CoverInfoItem(deviceInfoExt.albumInfo));
	}

	/**
	 * For a TuneIn source on a Chinese-language phone, the artist line shows the fixed title_tune
	 * string instead of the track's artist.
	 */
	private void updateAlbumInfo(DeviceInfoExt deviceInfoExt, String from) {
		if (vsongname != null) {
			vsongname.setText(deviceInfoExt.albumInfo.title);
		}
		String trackSource = deviceInfoExt.getDlnaTrackSource();
		String singerTitle = deviceInfoExt.albumInfo.artist;
		if (IPlayQueueTypeImpl.isExtTuneRadio(trackSource)
				&& UserPhoneInfo.isLanguageZH()) {
			singerTitle = getString(R.string.title_tune);
		}

		if (vsongsingername != null) {
			vsongsingername.setText(singerTitle);
		}
		if (vsongalbum != null) {
			vsongalbum.setText(deviceInfoExt.albumInfo.album);
		}
	}

	/**
	 * Selector artwork when enabled and the fixed pressed image when disabled; updatePlayNextView
	 * follows the same rule.
	 */
	private void updatePlayPrevView() {
		if (vsongprev.isEnabled()) {
			vsongprev.setImageResource(R.drawable.select_icon_playtrl_cvtprev);
		} else {
			vsongprev.setImageResource(R.drawable.icon_playtrl_cvtprev_pressed);
		}
	}

	private void updatePlayNextView() {
		if (vsongnext.isEnabled()) {
			vsongnext.setImageResource(R.drawable.select_icon_playtrl_cvtnext);
		} else {
			vsongnext
					.setImageResource(R.drawable.icon_playtrl_cvtnext_pressed);
		}
	}

	/**
	 * Modes 0, 1 and 2 use the looplist, loopsingle and shuffle artwork, in selector or pressed
	 * form according to isEnabled.
	 */
	private void updatePlayMode(DeviceInfoExt deviceInfoExt) {
		if (vsongmode != null) {
			int playMode = deviceInfoExt.getDlnaPlayMode();
			switch (playMode) {
			case 0:
				if (vsongmode.isEnabled()) {
					vsongmode
							.setBackgroundResource(R.drawable.select_icon_playtrl_cvtlooplist);
				} else {
					vsongmode
							.setBackgroundResource(R.drawable.icon_playtrl_cvtlooplist_pressed);
				}
				break;

			case 1:
				if (vsongmode.isEnabled()) {
					vsongmode
							.setBackgroundResource(R.drawable.select_icon_playtrl_cvtloopsingle);
				} else {
					vsongmode
							.setBackgroundResource(R.drawable.icon_playtrl_cvtloopsingle_pressed);
				}
				break;

			case 2:
				if (vsongmode.isEnabled()) {
					vsongmode.setBackgroundResource(R.drawable.select_icon_playtrl_cvtshuffle);
				} else {
					vsongmode
							.setBackgroundResource(R.drawable.icon_playtrl_cvtshuffle_pressed);
				}
				break;

			// An unknown mode is reset to 0 in the local cache without changing the icon, so the
			// next redraw shows mode 0.
			default:
				deviceInfoExt
						.setDlnaPlayModeByLocal(0);
				break;
			}
		}
	}

	/**
	 * Progress is set directly from the cached device volume; the seek listener does not react to
	 * this because its onProgressChanged is empty.
	 */
	private void updateCurrentVolume(DeviceInfoExt deviceInfoExt) {
		if (vvolseeker != null) {
			vvolseeker.setProgress(deviceInfoExt.getDlnaCurrentVolume());
		}
	}

	private void updateTrackSource(DeviceInfoExt deviceInfoExt) {
		if (vsource != null) {
			vsource.setImageResource(getViewSourceIcon(deviceInfoExt));
		}
	}

	/**
	 * For Douban the state comes from the Songlike flag. Other sources first copy the current
	 * track URI into albumInfo and then ask albumAction, using the TuneIn station list for TuneIn
	 * and the favourites otherwise. A disabled button always shows the none icon, and a Songlike
	 * other than 1 or 0 leaves the icon as it is.
	 */
	private void updateCollectedIcon(DeviceInfoExt deviceInfoExt) {
		AlbumInfo albumInfo = null;

		// 查询是否已经收藏
		// 收藏按钮
		String trackSource = deviceInfoExt.getDlnaTrackSource();

		if (IPlayQueueTypeImpl.isExtDoubanRadio(trackSource)) {

			DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) deviceInfoExt.albumInfo;
			if (vkeep.isEnabled()) {
				String likeStatus = doubanAlbumInfo.Songlike;
				if (likeStatus.trim().equals("1")) {
					vkeep.setImageResource(R.drawable.icon_favorite_p);
				} else if (likeStatus.trim().equals("0")) {
					vkeep.setImageResource(R.drawable.icon_favorite_f);
				}
			} else {
				vkeep.setImageResource(R.drawable.icon_favorite_none);
			}
		} else {
			String playuri = deviceInfoExt.getDlnaTrackURI();
			albumInfo = deviceInfoExt.albumInfo;
			albumInfo.playUri = playuri;
			boolean isCollected = false;
			if (IPlayQueueTypeImpl.isExtTuneRadio(trackSource)) {
				isCollected = albumAction.isCollectedToTuneInStation(albumInfo);
			} else {
				isCollected = albumAction.isCollectedToFavorite(albumInfo);
			}

			if (vkeep.isEnabled()) {
				if (isCollected == true) {
					vkeep.setImageResource(R.drawable.icon_favorite_p);
				} else {
					vkeep.setImageResource(R.drawable.icon_favorite_f);
				}
			} else {
				vkeep.setImageResource(R.drawable.icon_favorite_none);
			}
		}

	}

	/**
	 * Falls back from the device Name to its SSID and then to the text UNKNOWN when both are
	 * blank; with no device the title is cleared.
	 */
	private void updateAliasTitle() {
		if (vtitle != null) {
			if (WAApplication.me.CurrentDevice != null) {
				String name = WAApplication.me.CurrentDevice.Name;
				if (name.trim().length() == 0) {
					String ssidName = WAApplication.me.CurrentDevice.ssidName;
					if (ssidName.trim().length() == 0) {
						vtitle.setText("UNKNOWN");
					} else {
						vtitle.setText(ssidName);
					}
				} else {
					vtitle.setText(name);
				}
			} else {
				vtitle.setText("");
			}
		}
	}

	/**
	 * Returns null when no device is selected; callers skip their redraws in that case.
	 */
	private DeviceInfoExt getDeviceInfoExt() {
		DeviceInfoExt ext = null;
		DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
		if (currentDeviceItem != null) {
			ext = currentDeviceItem.devInfoExt;
		}
		return ext;
	}

	/**
	 * Drops every broadcast while FragMenuContentCT.isSliding is set. The volume-bar-hide action
	 * is handled even without a device. Every other action first re-runs toggleEnableViews and
	 * then the one redraw tied to it; the total and tick time actions both go to updateSeektime,
	 * and album info also refreshes the favourite icon and the history.
	 */
	BroadcastReceiver songcast = new BroadcastReceiver() {
		public void onReceive(Context context, android.content.Intent intent) {
			String action = intent.getAction();

			if (FragMenuContentCT.isSliding) {
				return;
			}
			if (action.equals("play controller volume bar hide")) {
				changeCoverPositionByCoverClick();
			} else {
				DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
				if (deviceInfoExt == null) {
					Log.e("vfrag", "deviceInfoExt==>null ");
				} else {
					toggleEnableViews(deviceInfoExt);
					if (action.equals("alias   update")) {
						updateAliasTitle();
					} else if (action
							.equals("all status   update")) {
						updateUIAll();

					} else if (action
							.equals("volume update ")) {
						updateCurrentVolume(deviceInfoExt);
					} else if (action
							.equals("tracksource update ")) {
						updateTrackSource(deviceInfoExt);
					} else if (action
							.equals("total time update ")) {
						updateSeektime(deviceInfoExt);
					} else if (action
							.equals("tick time update ")) {
						updateSeektime(deviceInfoExt);
					} else if (action
							.equals("play status update")) {
						updateViewPlayStatus(deviceInfoExt.getDlnaPlayStatus());
					} else if (action
							.equals("play mode update ")) {
						updatePlayMode(deviceInfoExt);
					} else if (action
							.equals("album info update ")) {
						updateAlbumInfo(deviceInfoExt, "Action_Update");
						updateCollectedIcon(deviceInfoExt);
						addHistory(deviceInfoExt);
					} else if (action
							.equals("album cover update ")) {
						updateSongCover(deviceInfoExt);
					}
				}
			}
		}
	};

	/**
	 * Number of updateSeektime calls that must still pass before the bar may follow the device
	 * again; volatile, so a write becomes visible to any thread that reads it.
	 */
	private volatile int SkipSeekTime = 0;

	private void updatePlayMedium(DeviceInfoExt deviceInfoExt) {
		boolean isDebug = false;
		if (isDebug) {
			String playMedium = deviceInfoExt.getDlnaPlayMedium();
			Log.v("playctrl", "updateSongStatusView：" + playMedium);
			if (playMedium.equals("AIRPLAY")) {
				vtimeseeker.setEnabled(false);
			} else {
				vtimeseeker.setEnabled(true);
			}

			if (playMedium.equals("AIRPLAY")
					|| playMedium.equals("SONGLIST-LOCAL")
					|| playMedium.equals("SONGLIST-NETWORK")) {
				vsongnext.setEnabled(true);
				vsongprev.setEnabled(true);
			} else {
				vsongnext.setEnabled(false);
				vsongprev.setEnabled(false);
			}

			if (playMedium.equals("SONGLIST-LOCAL")
					|| playMedium.equals("SONGLIST-NETWORK")) {
				vsongmode.setEnabled(true);
			} else {
				vsongmode.setEnabled(false);
			}
		}
	}

	/***
	 * 添加播放列表历史，(亲加新的）
	 * 
	 * @param deviceInfoExt
	 */
	private void addHistory(DeviceInfoExt deviceInfoExt) {
		// Records the track in player history only when it has a non-blank play URI and a source
		// type equal to ExtLocalQueue, ExtTTPodSearch, ExtTianTianMusic or Ximalaya.
		if (deviceInfoExt.albumInfo.playUri.trim().length() > 0) {
			String tmpSourceType = deviceInfoExt.albumInfo.getSourceType();
			if (tmpSourceType != null
					&& (tmpSourceType
							.equals(IPlayQueueType.ExtLocalQueue)
							|| tmpSourceType
									.equals(IPlayQueueType.ExtTTPodSearch)
							|| tmpSourceType
									.equals(IPlayQueueType.ExtTianTianMusic)
							|| tmpSourceType.equals("Ximalaya"))) {
				MusicUpdateHelper.addPlayerHistory(deviceInfoExt.albumInfo);
			}
		}
	}

	/**
	 * Only TYPE_UPDATE_COVER messages are acted on.
	 */
	@Override
	public void update(Observable observable, final Object data) {
		if (data instanceof MessageAlbumObject) {
			final MessageAlbumObject msg = (MessageAlbumObject) data;
			MessageAlbumType type = msg.getType();
			if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
				// A new thread is used because refreshCoverImage scales and blurs the bitmap,
				// which keeps that work off the thread that sent the notification.
				new Thread() {
					public void run() {
						refreshCoverImage(msg.getMessage());
					}
				}.start();
			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {

			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {

			}
		}
	}

	/**
	 * The payload must be a Bitmap or null, or the cast throws. The foreground cover is posted
	 * first, so it appears before the blur is ready, and null shows the default cover. The blur is
	 * then computed on this thread from a square of side wh with radius 7. wh is the round view's
	 * inner radius or, when that is 0, half the cover view's width, so a 600 px view gives 300.
	 */
	private void refreshCoverImage(final Object cover) {
		final Bitmap coverBitmap = (Bitmap) cover;
		Bitmap bmblur = null;
		// 更新前景图标
		uihd.post(new Runnable() {

			@Override
			public void run() {
				if (playRoundView == null) {
					return;
				}
				if (coverBitmap == null) {
					mCoverImageView.loadCoverBitmapDefault();
				} else {
					mCoverImageView.setCoverBitmap(coverBitmap);
				}
			}
		});

		// 更新背景图标

		try {
			if (coverBitmap != null) {
				if (playRoundView != null) {
					int wh = playRoundView.getInnerCircleRadius();
					if (wh == 0) {
						wh = mCoverImageView.getWidth() / 2;
					}
					Bitmap bmpTemp = Bitmap.createScaledBitmap(coverBitmap,
							wh, wh, true);
					bmblur = FastBlur.doBlur(bmpTemp, 7, false);
					bmpTemp = null;
				}
			}
		} catch (Throwable e) {
			// Any failure while scaling or blurring leaves bmblur null, so the default background
			// is used. This includes a side of 0, which createScaledBitmap rejects, and running
			// out of memory.
			refreshCoverImage(coverBitmap, bmblur);
			return;
		}

		refreshCoverImage(coverBitmap, bmblur);
	}

	/**
	 * Posts the blurred image to vshadow, or loads the default background when it is null. The
	 * original and blurred bitmaps are then passed on as a two-element array through
	 * notifyUpdateCommonBlurBg.
	 */
	private void refreshCoverImage(final Bitmap bm, final Bitmap bmblur) {
		if (uihd != null) {
			uihd.post(new Runnable() {

				@Override
				public void run() {
					if (playRoundView == null || vshadow == null) {
						return;
					}
					if (bmblur == null) {
						BigPictureLoader.loadImage(vshadow, getActivity(),
								R.drawable.global_backgound);
					} else {
						vshadow.setImageBitmap(bmblur);
					}
				}
			});

			AlbumMetadataUpdater.me().notifyUpdateCommonBlurBg(
					new Object[] { bm, bmblur });
		}
	}

	/**
	 * Same sizing and blur as refreshCoverImage. It returns null when the bitmap or playRoundView
	 * is null, or when any step throws.
	 */
	Bitmap getBlurBitmap(Bitmap bitmap) {
		try {
			Bitmap bmblur = null;
			if (bitmap != null) {
				if (playRoundView != null) {
					int wh = playRoundView.getInnerCircleRadius();
					if (wh == 0) {
						wh = mCoverImageView.getWidth() / 2;
					}
					Bitmap bmpTemp = Bitmap.createScaledBitmap(bitmap, wh, wh,
							true);

					bmblur = FastBlur.doBlur(bmpTemp, 7, false);
					bmpTemp = null;
				}
			}
			return bmblur;
		} catch (Throwable e) {
			return null;
		}

	}

	/**
	 * Load callback that carries the tag it was created with. A loaded image is shown only if the
	 * round view still has an equal tag, so a result arriving after the tag has changed is logged
	 * and dropped.
	 */
	class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {
		String tag;

		public ImageCallbackImpl(String tag) {
			this.tag = tag;
		}

		@Override
		public void imageLoaded(String imageUrl, final Bitmap bitmap) {
			if (playRoundView == null
					|| (playRoundView.getTag() != null && tag != null && playRoundView
							.getTag().equals(tag))) {
				// The blur is computed on the callback's own thread before anything is posted, so
				// the handler only assigns finished bitmaps.
				final Bitmap blurBitmap = getBlurBitmap(bitmap);
				if (uihd != null) {
					uihd.post(new Runnable() {

						@Override
						public void run() {
							// If setting either image throws, the default disc and background are
							// loaded instead.
							try {
								playRoundView.setImageBitmap(bitmap);
								vshadow.setImageBitmap(blurBitmap);
							} catch (Throwable e) {
								BigPictureLoader.loadImage(playRoundView,
										getActivity(),
										R.drawable.audioplay_playhome_001);
								BigPictureLoader.loadImage(vshadow,
										getActivity(),
										R.drawable.global_backgound);
							}
						}
					});
				}
			} else {
				Log.e("AsyncImageLoader", "unshowCover==>" + tag);
			}
		}
	}

	/**
	 * Handles only the play-mode page launched with request code 0, and only when it returns
	 * RESULT_CANCELED with data. If its fromFragment extra names FragAudioPlayTFCardMode, the menu
	 * installer is told that TF-card playback changed. The extra must be present whenever data is,
	 * or the equals call throws.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_CANCELED) {
			if (data != null) {
				String fromFragment = data.getStringExtra("fromFragment");
				if (fromFragment.equals(FragAudioPlayTFCardMode.class
						.getSimpleName())) {
					MenuSlideInstaller.me().notifyTFAudioPlayChanged();
				}
			}

		}
	}
}

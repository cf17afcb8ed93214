/*
 * Keeps one networked audio renderer's playback state in step with the app and sends it commands
 * over UPnP. Each make... method looks up the renderer again by the device item's uuid. It then
 * invokes an action, either through a controller helper or a typed jUPnP ActionCallback, and
 * either writes the reply into deviceItem.devInfoExt or hands it to a caller-supplied listener.
 * execute() starts two timers: one polls extended playback info every ten seconds, and one
 * advances the shown play position once a second until stop() cancels them. GENA subscriptions on
 * the AVTransport, RenderingControl, PlayQueue and MediaManager services parse each LastChange
 * document with regular expressions and update the same shared device state. Skip counters let
 * callers discard a set number of upcoming status or position updates.
 */
package com.galsaza.service;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.avtransport.AVTransportController;
import com.galsaza.service.dlna.playqueue.KeyMappingController;
import com.galsaza.service.dlna.playqueue.MediaManagerController;
import com.galsaza.service.dlna.playqueue.PlayQueueController;
import com.galsaza.service.dlna.renderctrl.AlarmController;
import com.galsaza.service.dlna.renderctrl.RenderingController;
import com.galsaza.utils.MusicListProvider;
import com.galsaza.utils.MusicTrackUtil;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.download.MediaManageIDEnum;
import com.galsaza.utils.download.MediaManageNotifyStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.model.types.ServiceId;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.teleal.cling.support.playqueue.callback.CreateQueue;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.backupqueue.BackupQueueConstants;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueueCurrent;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueueDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueuePandora;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueueTotal;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.CurrentQueueController;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.DouBanGetQueueOnline;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.DoubanQueueController;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.DoubanSearchQueueOnline;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.DoubanSetQueueRecord;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.DoubanSetSongsRecord;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.DoubanUserRegister;
import org.teleal.cling.support.playqueue.callback.browsequeue.pandora.PandoraQueueController;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueController;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.mediamanager.BrowseDownloadTask;
import org.teleal.cling.support.playqueue.callback.mediamanager.BrowseMedia;
import org.teleal.cling.support.playqueue.callback.mediamanager.DeleteDownloadTask;
import org.teleal.cling.support.playqueue.callback.mediamanager.DeleteMedia;
import org.teleal.cling.support.playqueue.callback.mediamanager.DownloadTaskXmlCreator;
import org.teleal.cling.support.playqueue.callback.mediamanager.GetMediaDiskInfo;
import org.teleal.cling.support.playqueue.callback.mediamanager.PauseDownloadTask;
import org.teleal.cling.support.playqueue.callback.mediamanager.ResumeDownloadTask;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

/**
 * Each instance is bound to one DeviceItem passed to the constructor, and every command targets
 * that device's renderer. Requests are asynchronous: the methods return at once, and results
 * arrive later on library or timer threads through the listeners or through writes to devInfoExt.
 */
public class DlnaServiceProvider {

	/**
	 * Every listener interface pairs one success method with one failure method, but the failure
	 * method is onFailed in some interfaces and onFailure in others, so an implementer must match
	 * the exact interface it implements.
	 */
	public static interface IQueryQueueListener {
		public void onSuccess(ActionInvocation invocation);

		public void onFailed(Throwable t);
	};

	/**
	 * Unlike the neighbouring listeners, this one receives a raw Map of argument values on success
	 * rather than an ActionInvocation.
	 */
	public static interface IPresetQueueListener {
		public void onSuccess(Map mapArgs);

		public void onFailed(Throwable t);
	};

	/**
	 * Declared in the same shape as IQueryQueueListener; the control-device-info methods below use
	 * IDlnaQueryListener rather than this type.
	 */
	public static interface IQueryControlDeviceInfo {
		public void onSuccess(ActionInvocation invocation);

		public void onFailed(Throwable t);
	};

	public static interface IBrowseQueueDoubanListener {
		public void onSuccess(ActionInvocation invocation);

		public void onFailure(Throwable t);
	};

	public static interface IUserRegisterListener {
		public void onSuccess(ActionInvocation invocation);

		public void onFailure(Throwable t);
	};

	public static interface ISetQueueRecordListener {
		public void onSuccess(ActionInvocation invocation);

		public void onFailure(Throwable t);
	};

	public static interface ISetSongsRecordListener {
		public void onSuccess(ActionInvocation invocation);

		public void onFailure(Throwable t);
	};

	public static interface IGetQueueOnlineListener {
		public void onSuccess(ActionInvocation invocation);

		public void onFailure(Throwable t);
	};

	/**
	 * The browse listeners below receive an item that has already been parsed, because the browse
	 * methods convert the returned XML text before they call onSuccess.
	 */
	public static interface IQueryDoubanQueue {
		public void onSuccess(SourceItemDouban item);

		public void onFailure(Throwable t);
	};

	public static interface IQueryPandoraQueue {
		public void onSuccess(SourceItemPandora item);

		public void onFailure(Throwable t);
	};

	/**
	 * The total-queue browse and the online queue search both report through this type, since both
	 * turn their reply into a TotalQueueItem.
	 */
	public static interface IQueryTotalQueue {
		public void onSuccess(TotalQueueItem item);

		public void onFailure(Throwable t);
	};

	public static interface IQueryCurrentQueue {
		public void onSuccess(SourceCurrentQueueItem item);

		public void onFailure(Throwable t);
	};

	/**
	 * Integer codes for queue loop modes. The device's LoopMode value is parsed to an int and
	 * stored through setDlnaPlayMode, so it can be compared against these constants; Continue is
	 * the only negative code.
	 */
	public static interface IQueueLoopMode {
		public static final int Continue = -1;
		public static final int List = 0;
		public static final int Single = 1;
		public static final int Shuffle = 2;

	};

	/**
	 * Used by the media-manager methods. Most of them report early setup failures as a Throwable
	 * that carries a fixed message.
	 */
	public static interface IDownloadTaskListener {
		public void onSuccess(ActionInvocation invocation);

		public void onFailed(Throwable t);
	};

	/**
	 * Set only by stop() and tested at the start of each timer run, so a run that is already
	 * queued returns without doing any work. Nothing sets it back to false, so an execute() after
	 * stop() schedules tasks that return at once.
	 */
	private boolean isStop = false;

	/**
	 * The device whose devInfoExt and devStatus every callback in this class updates. Other parts
	 * of the app read the same objects, so these writes are how results reach the UI.
	 */
	private DeviceItem deviceItem;
	/**
	 * Created lazily by execute() and cancelled and set to null by stop(). They are public, so
	 * code outside this class can see whether polling has been started.
	 */
	public Timer dlnatimer, viewtimer;
	/**
	 * Holds the Device returned by the last reloadMediaRender() call. Many methods reload and then
	 * read this field straight away, so it changes with every command and is null when the
	 * renderer is not currently known.
	 */
	Device mediaRender;
	/**
	 * Local album list; makeDlnaPlay(int) reads the entry at the given position to get its play
	 * URI and metadata.
	 */
	public MusicListProvider musicProvider = new MusicListProvider();

	/**
	 * The last position passed to makeDlnaPlay(int), or -1 before any call. In this class it is
	 * only written and logged.
	 */
	private int CurrentPlayingIndex = -1;

	/**
	 * Stores the device and does no network work; nothing polls until execute() is called.
	 */
	public DlnaServiceProvider(DeviceItem _deviceItem) {
		super();
		this.deviceItem = _deviceItem;
	}

	public DeviceItem getDeviceItem() {
		return deviceItem;
	}

	/**
	 * The flag is set before the timers are cancelled. Timer.cancel does not interrupt a run
	 * already in progress, so that run still returns early when it next checks the flag.
	 */
	public void stop() {
		isStop = true;

		// Setting the fields to null lets a later execute() create fresh Timer objects, because a
		// cancelled Timer rejects new tasks.
		if (dlnatimer != null) {
			dlnatimer.cancel();
			dlnatimer = null;
		}

		if (viewtimer != null) {
			viewtimer.cancel();
			viewtimer = null;
		}

	}

	/**
	 * The null checks only avoid creating a second Timer. Each call still schedules a new pair of
	 * tasks, so calling execute() twice without stop() polls twice as often and advances the tick
	 * counter twice per second.
	 */
	public void execute() {
		if (dlnatimer == null)
			dlnatimer = new Timer();
		// Runs at once and then every 10,000 ms, sending a GetInfoEx request without a listener,
		// so results only land in devInfoExt.
		dlnatimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (isStop)
					return;

				if (null != deviceItem) {
					// Polling happens only while the UI tab index is 1 or 2. A "master" device
					// always polls. A "slave" device polls only when its pendMask is "mask" and
					// WAApplication.me.isWifiConnectAP is false.
					if (WAApplication.iCurrentTabIndex == 2 || WAApplication.iCurrentTabIndex == 1) {
						if (deviceItem.pendSlave.equals("master")) {
							makeDlnaGetInfoEx(null);
						} else if (deviceItem.pendSlave.equals("slave")) {
							if (WAApplication.me.isWifiConnectAP)
								return;
							if (deviceItem.pendMask.equals("mask"))
								makeDlnaGetInfoEx(null);
						}
					}
				}

			}
		}, 0, 10 * 1000);

		// The second timer keeps a local play clock, so the progress display moves between the
		// ten-second polls without any network traffic.
		if (viewtimer == null)
			viewtimer = new Timer();

		// Fires every 1000 ms, and only acts while tab 1 is showing and this device's uuid is the
		// selected one.
		viewtimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (isStop)
					return;
				if (WAApplication.iCurrentTabIndex == 1) {
					if (deviceItem.uuid.equals(WAApplication.me.selectedUUID)) {
						DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
						long total = devInfoExt.getDlnaTotalTime();
						// Tick only grows while it is below the total and the stored state equals
						// PLAYING. For example, tick 30 with a total of 240 rises to 31, 32 and so
						// on, and stops at 240. A total of 0, meaning unknown, keeps the clock
						// from moving at all.
						if (devInfoExt.getDlnaTickTime() < total) {
							if (devInfoExt.getDlnaPlayStatus().equals(TransportState.PLAYING.getValue())) { // 当正在播放时
								long tmpDlnaTickTime = devInfoExt.getDlnaTickTime() + 1;
								devInfoExt.setDlnaTickTime(tmpDlnaTickTime);
							}
						}
					}
				}
			}
		}, 0, 1 * 1000);
	}

	/**
	 * If the UPnP service is not bound yet, the callback is dropped without any error, so a
	 * caller's listener is never told about the request.
	 */
	private void executeUpnpAction(ActionCallback callback) {
		if (WAApplication.me.upnpservice != null && callback != null)
			WAApplication.me.upnpservice.getControlPoint().execute(callback);

	}

	/**
	 * Looks the renderer up by uuid on every call, so a device that has been rediscovered is
	 * picked up; as a side effect it also refreshes the mediaRender field.
	 */
	private Device reloadMediaRender() {
		mediaRender = DlnaPlayerData.me().getMediaRenderByuuid(deviceItem.uuid);
		return mediaRender;
	}

	/**
	 * Plays the local album at the given position by setting its URI on the renderer. The Play
	 * request itself is sent from the success callback of that step.
	 */
	public void makeDlnaPlay(int pos) {
		CurrentPlayingIndex = pos;
		// The position must be one that musicProvider can resolve to an AlbumInfo, because its
		// playUri and metadata are used straight away.
		AlbumInfo mAlbumInfo = musicProvider.getAlbumInfo(pos);
		makeDlnaSetPlayURI(mAlbumInfo.playUri, mAlbumInfo);
		Log.e("updatePlayList 1", CurrentPlayingIndex + " ;devname:" + deviceItem.Name + " ;makeDlnaPlay");
	}

	public void makeDlnaSetPlayURI(String albumUrl, AlbumInfo mAlbumInfo) {
		try {
			// This placeholder is sent as the metadata when marshalling the track fails, so the
			// URI is still set even without proper metadata.
			String meta = "metaData";
			try {
				meta = MusicTrackUtil.marshall(MusicTrackUtil.create(mAlbumInfo));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Play is chained inside onSuccess so the renderer only starts after it has accepted
			// the new URI. A failure of the URI step ends the sequence without any notice.
			AVTransportController.SetAVTransportURI(albumUrl, meta, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					// Calls the no-argument overload, which sends a plain Play to the renderer
					// that was just reloaded.
					makeDlnaPlay();
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Sends Play with no listener on the result; errors, both thrown and reported, are discarded.
	 */
	public void makeDlnaPlay() {
		try {
			AVTransportController.Play(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Fire-and-forget Stop; local state is not changed here and is left for the next poll or
	 * AVTransport event to update.
	 */
	public void makeDlnaStop() {
		try {
			AVTransportController.Stop(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Fire-and-forget Pause; the stored play status changes only when a later poll or event
	 * reports it.
	 */
	public void makeDlnaPause() {
		try {
			AVTransportController.Pause(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Fetches most playback fields in one request and copies them into devInfoExt. The caller's
	 * listener is called before those fields are written, so a listener that reads devInfoExt
	 * inside onSuccess still sees the previous values.
	 */
	public void makeDlnaGetInfoEx(final IDlnaQueryListener queryListener) {
		try {

			AVTransportController.GetInfoEx(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					// Passing null, as the polling timer does, still updates the shared state,
					// which is all the timer needs.
					if (queryListener != null) {
						queryListener.onSuccess(datamap);
					}

					try {
						// These keys are required. If any one is missing, get returns null and
						// toString throws; the catch at the end then skips every update below,
						// including the optional fields.
						String CurrentTransportState = datamap.get("CurrentTransportState").toString();// 播放状态
						String TrackDuration = datamap.get("TrackDuration").toString();// 总时间
						String TrackMetaData = datamap.get("TrackMetaData").toString(); // TrackMetaData
						String TrackURI = datamap.get("TrackURI").toString();// 当前播放地址
						String RelTime = datamap.get("RelTime").toString();// 当前播放位置
						String LoopMode = datamap.get("LoopMode").toString();// 播放模式
						String CurrentVolume = datamap.get("CurrentVolume").toString();// 当前音量
						String CurrentChannel = datamap.get("CurrentChannel").toString();// 当前声道
						String SlaveList = datamap.get("SlaveList").toString();// 从列表的信息
						String TrackSource = datamap.get("TrackSource").toString();
						// 另加入 PlayMedium: SPOTIFY/AIRPLAY
						String PlayMedium = "";
						if (datamap.containsKey("PlayMedium"))
							PlayMedium = datamap.get("PlayMedium").toString();

						// InternetAccess defaults to "1" when absent, so a device that does not
						// report it is treated as online.
						String InternetAccess = "1";
						if (datamap.containsKey("InternetAccess")) {
							InternetAccess = datamap.get("InternetAccess").toString();
						}

						String batteryFlag = "0";
						if (datamap.containsKey("BatteryFlag")) {
							batteryFlag = datamap.get("BatteryFlag").toString();
						}
						String batteryPercent = "0";
						if (datamap.containsKey("BatteryPercent")) {
							batteryPercent = datamap.get("BatteryPercent").toString();
						}
						String verUpdateFlag = "0";
						if (datamap.containsKey("VerUpdateFlag")) {
							verUpdateFlag = datamap.get("VerUpdateFlag").toString();
						}

						// A flag of 1 starts a second, asynchronous request whose Status JSON
						// replaces devStatus. If that request fails, the flag is reset to 0.
						// Because the failure arrives after the setVerUpdateFlag(1) below, the
						// later reset wins.
						if (Integer.parseInt(verUpdateFlag) == 1) {
							makeDlnaGetControlDeviceInfo(new IDlnaQueryListener() {
								@Override
								public void onSuccess(Map datamap) {
									if (datamap.containsKey("Status")) {
										String status = datamap.get("Status").toString();
										DeviceProperty devStatus = DeviceProperty.withJsonConvert(status);
										deviceItem.devStatus = devStatus;
									}
								}

								@Override
								public void onFailure(Throwable t) {
									// Undoes the flag of 1 stored further down once the follow-up
									// request has failed.
									deviceItem.devInfoExt.setVerUpdateFlag(Integer.parseInt("0"));
								}
							});
						}

						if (deviceItem != null) {
							DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

							// The numeric parses run in order. A non-numeric value, say in
							// CurrentVolume, throws after the earlier setters have already run, so
							// the update can be partial: here track source, medium, URI and status
							// would already be stored.
							int internet = Integer.parseInt(InternetAccess);
							deviceItem.devStatus.setInternet(internet);

							devInfoExt.setDlnaTrackSource(TrackSource);
							devInfoExt.setDlnaPlayMedium(PlayMedium);
							devInfoExt.setDlnaTrackURI(TrackURI);
							devInfoExt.setDlnaPlayStatus(CurrentTransportState);
							// Volume, loop mode and channel are stored as ints and must be decimal
							// strings, or the catch ends the update at that point.
							devInfoExt.setDlnaCurrentVolume(Integer.parseInt(CurrentVolume));
							devInfoExt.setDlnaPlayMode(Integer.parseInt(LoopMode));
							// jUPnP's ModelUtil.fromTimeString turns "H:MM:SS" into seconds; for
							// example "0:03:25" becomes 205, which the one-second ticker then
							// counts up from.
							devInfoExt.setDlnaTickTime(ModelUtil.fromTimeString(RelTime));
							devInfoExt.setDlnaTotalTime(ModelUtil.fromTimeString(TrackDuration));
							devInfoExt.setDlnaSlaveList(SlaveList);
							devInfoExt.setDlnaTrackMetaData(TrackMetaData);
							devInfoExt.setDlnaChannel(Integer.parseInt(CurrentChannel));

							deviceItem.devStatus.setInternet(internet);

							// The battery flag and percent are stored together through one setter,
							// with both defaulting to 0 when the device omits them.
							devInfoExt.setBatteryPercent(Integer.parseInt(batteryFlag),
									Integer.parseInt(batteryPercent));
							// Stored after the nested request has been sent; see the failure path
							// above for how it can later be reset to 0.
							devInfoExt.setVerUpdateFlag(Integer.parseInt(verUpdateFlag));

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t) {
					if (queryListener != null) {
						queryListener.onFailure(t);
					}
				}
			});
		} catch (Exception e) {
			if (queryListener != null) {
				queryListener.onFailure(e);
			}
		}

	}

	public void makeDlnaGetPositionInfo() {
		try {
			AVTransportController.GetPositionInfo(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					// The counter starts at 0 and the test is "> 0". So only responses counted
					// by ignoreRefreshGetPosition() are dropped, and the counter settles at 0.
					if (SkipGetPosition > 0) {
						SkipGetPosition--;
						return;
					}

					// PositionInfo reads the elapsed and duration strings from the map and returns
					// both values in seconds.
					PositionInfo posInfo = new PositionInfo(datamap);
					long reltime = posInfo.getTrackElapsedSeconds();
					long duration = posInfo.getTrackDurationSeconds();
					if (deviceItem != null) {
						DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

						// When elapsed equals duration, both are stored as 0. This covers a
						// finished track, such as 240 of 240, and the no-track case of 0 and 0,
						// and a zero total stops the one-second ticker.
						if (reltime == duration) {
							reltime = 0;
							duration = 0;
						}
						devInfoExt.setDlnaTickTime(reltime);
						devInfoExt.setDlnaTotalTime(duration);
					}

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Copies only the keys the reply contains, so a missing key leaves the earlier value in
	 * devInfoExt in place.
	 */
	public void makeDlnaMediaInfo() {
		try {
			AVTransportController.GetMediaInfo(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (deviceItem != null) {
						DeviceInfoExt devInfoExt = deviceItem.devInfoExt;


						// The medium's CurrentURI is stored as the track URI, which is the same
						// field that GetInfoEx and AVTransport events write.
						if (datamap.containsKey("TrackSource")) {
							String trackSource = datamap.get("TrackSource").toString();
							devInfoExt.setDlnaTrackSource(trackSource);
						}

						if (datamap.containsKey("CurrentURI")) {
							String mtrackURI = datamap.get("CurrentURI").toString();
							devInfoExt.setDlnaTrackURI(mtrackURI);
							Log.v("CurrentTrackURI", "CurrentTrackURI:" + mtrackURI);
						}

						if (datamap.containsKey("CurrentURIMetaData")) {
							String xmlMetaData = datamap.get("CurrentURIMetaData").toString();
							devInfoExt.setDlnaTrackMetaData(xmlMetaData);
						}

						if (datamap.containsKey("PlayMedium")) {
							String playMedium = datamap.get("PlayMedium").toString();
							devInfoExt.setDlnaPlayMedium(playMedium);
						}
					}
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Asks the renderer to skip back a track. On success the position is zeroed and a short burst
	 * of re-polling starts, so the new track's details are picked up once the renderer has
	 * switched.
	 */
	public void makeDlnaPrevious() {
		try {
			AVTransportController.Previous(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					// Zeroing the tick at once makes the progress display restart without waiting
					// for the first position reply.
					if (deviceItem != null)
						deviceItem.devInfoExt.setDlnaTickTime(0);

					// The renderer may still report the old track right after the command, so
					// getPlayStatusDelayed re-queries for a few seconds instead of just once.
					getPlayStatusDelayed();
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Same sequence as Previous: tick reset to 0, then delayed re-polling until the new track's
	 * status settles.
	 */
	public void makeDlnaNext() {
		try {
			AVTransportController.Next(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (deviceItem != null)
						deviceItem.devInfoExt.setDlnaTickTime(0);

					getPlayStatusDelayed();
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Converts a position in whole seconds into the "HH:MM:SS" target that Seek expects. For
	 * example, 3725 gives hour 1, min (3725 - 3600) / 60 = 2 and sec 5, so "01:02:05".
	 */
	public void makeDlnaSeek(int newpos) {
		try {
			int hour = newpos / 3600;
			int min = (newpos - hour * 3600) / 60;
			int sec = (newpos - hour * 3600 - min * 60);
			// The %02d fields pad to two digits; an hour value of 100 or more simply prints with
			// more digits.
			String t = String.format("%02d:%02d:%02d", hour, min, sec);
			AVTransportController.Seek(t, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the volume into devInfoExt; a missing or non-numeric CurrentVolume is ignored without
	 * any notice.
	 */
	public void makeDlnaGetVolume() {
		try {
			RenderingController.GetVolume(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					// The parse and the store share one try block, so a bad reply leaves the
					// stored volume unchanged.
					try {
						String currentVolume = datamap.get("CurrentVolume").toString();
						int vol = Integer.parseInt(currentVolume);

						if (deviceItem != null) {
							deviceItem.devInfoExt.setDlnaCurrentVolume(vol);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Does not update the stored volume; that happens through a later GetVolume, GetInfoEx or
	 * RenderingControl Volume event.
	 */
	public void makeDlnaSetVolume(int newVolume) {
		try {
			RenderingController.SetVolume(newVolume, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Stores the mute state as the Boolean's text, "true" or "false". The key handler below stores
	 * "1" or "0", and RenderingControl events store the raw val, so the desire-mute field can hold
	 * any of these forms.
	 */
	public void makeDlnaGetMute() {
		try {
			RenderingController.GetMute(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					// The reply value is wrapped in an ActionArgumentValue, and its getValue
					// yields the Boolean that is cast here.
					Boolean mute = (Boolean) ((ActionArgumentValue) datamap.get("CurrentMute")).getValue();
					String CurrentMute = mute.toString();

					if (deviceItem != null) {
						deviceItem.devInfoExt.setDlnaDesireMute(CurrentMute);
					}
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Sends SetMute without touching local state; the caller or a later Mute event keeps
	 * devInfoExt in step.
	 */
	public void makeDlnaSetMute(boolean desireMute) {
		try {
			RenderingController.SetMute(desireMute, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * GetPlayMode
	 */
	@Deprecated
	public void makeDlnaGetMode() {
		try {
			AVTransportController.GetTransportSettings(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					datamap.get("PlayMode");

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * GetTransportInfo
	 */
	public void makeDlnaGetTransportInfo() {
		// Reads only the transport state, which is lighter than GetInfoEx; getPlayStatusDelayed
		// uses it together with the position and media queries.
		try {
			AVTransportController.GetTransportInfo(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					// TransportInfo parses CurrentTransportState from the reply, and its string
					// value (for example "PLAYING" or "STOPPED") becomes the stored play status.
					TransportInfo transInfo = new TransportInfo(datamap);
					TransportState ts = transInfo.getCurrentTransportState();

					Log.e("transportInfo", deviceItem.Name + "transportState:" + ts.getValue());

					if (deviceItem != null) {
						deviceItem.devInfoExt.setDlnaPlayStatus(ts.getValue());
					}

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Creates a queue on the renderer from the context text; the result is not reported, so a
	 * caller that needs confirmation must use another method.
	 */
	public void makeDlnaCreateQueue(String QueueContext) {
		try {
			PlayQueueController.CreateQueue(QueueContext, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Starts the named queue at an index. On success both times are cleared, so the one-second
	 * ticker stays idle until fresh values arrive from the delayed polling.
	 */
	public void makeDlnaPlayQueueWithIndex(String QueueName, int ui4_Index) {
		try {
			PlayQueueController.PlayQueueWithIndex(QueueName, ui4_Index, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (deviceItem != null) {
						// Both are set to 0 because the ticker only advances while tick is below
						// total; with a total of 0 it cannot count on past the previous track's
						// length.
						deviceItem.devInfoExt.setDlnaTotalTime(0);
						deviceItem.devInfoExt.setDlnaTickTime(0);
					}
					// Re-polls for a few seconds so the new track's duration, URI and state are
					// filled in.
					getPlayStatusDelayed();

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Starts a one-shot Timer whose single run loops five times, one second apart. Each pass in
	 * which the state still looks unsettled re-queries position, media info and transport state.
	 * Every call creates its own Timer thread, and the final cancel ends it.
	 */
	private void getPlayStatusDelayed() {
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			// With five passes and a 1000 ms sleep after each, the burst lasts about five seconds.
			final int Max = 5;
			int Step = 0;

			@Override
			public void run() {
				// The queries are asynchronous, so each pass tests whatever replies have arrived
				// by then. For example, once a position reply gives a tick above 0 and a total
				// above 10 while not stopped, later passes send nothing.
				while (Step < Max) {
					if (deviceItem != null) {
						final DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
						// State counts as unsettled when it is STOPPED, when the tick is exactly
						// 0, or when the known total is 10 seconds or less.
						if (devInfoExt.getDlnaPlayStatus().equals(TransportState.STOPPED.getValue())
								|| devInfoExt.getDlnaTickTime() == 0
								|| devInfoExt.getDlnaTotalTime() <= 10) {
							makeDlnaGetPositionInfo();
							makeDlnaMediaInfo();
							makeDlnaGetTransportInfo();

						}

					}
					try {
						// Sleeping inside the task spaces the passes out; an interrupt only skips
						// one wait, and the loop still counts the step.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Step++;
				}
				// Cancelling the one-shot Timer after the last pass lets its thread end.
				timer.cancel();
			}
		};
		// Delay 0 makes the first pass run at once on the new timer thread.
		timer.schedule(task, 0);
	}

	/**
	 * Creates the queue and then plays it from the given index.
	 */
	public void makeDlnaCreateContextAndPlayIndex(String QueueContext,
			final String QueueName, final int ui4_Index) {
		try {
			// Play is requested only from the CreateQueue success callback, so the named queue
			// exists before playback is asked for; a create failure ends the sequence without any
			// notice.
			PlayQueueController.CreateQueue(QueueContext, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					// Chains into the method that clears the times and starts the delayed
					// re-polling.
					makeDlnaPlayQueueWithIndex(QueueName, ui4_Index);
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});

		} catch (Exception e) {

		}
	}

	/**
	 * Stores the loop mode as an int; a missing or non-numeric value leaves the old mode in place.
	 */
	public void makeDlnaGetQueueLoopMode() {
		try {
			PlayQueueController.GetQueueLoopMode(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					try {
						String lm = datamap.get("LoopMode").toString();
						int LoopMode = Integer.parseInt(lm);

						if (deviceItem != null) {
							deviceItem.devInfoExt.setDlnaPlayMode(LoopMode);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Fire-and-forget; the stored play mode changes only on the next loop-mode query or GetInfoEx
	 * poll.
	 */
	public void makeDlnaSetQueueLoopMode(int LoopMode) {
		try {
			PlayQueueController.SetQueueLoopMode(LoopMode, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Passes both outcomes to the caller, including any exception thrown while the request is
	 * being set up.
	 */
	public void makeDlnaReplaceQueue(String queueContext, final IDlnaQueryListener query) {
		try {
			PlayQueueController.ReplaceQueue(queueContext, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (query != null)
						query.onSuccess(datamap);
				}

				@Override
				public void onFailure(Throwable t) {
					if (query != null)
						query.onFailure(t);
				}
			});
		} catch (Exception e) {
			// An exception thrown before the request is sent, such as while the renderer is being
			// resolved, is reported through the same failure path as an error from the renderer.
			if (query != null)
				query.onFailure(e);
		}
	}

	/**
	 * BrowseQueue for the Pandora queue.
	 */
	public void makeDlnaBrowsePandoraQueue(final IQueryPandoraQueue query) {
		// Resolves the renderer, then finds the PlayQueue service by its vendor service id, then
		// checks that the action exists. Each step that comes up empty fails through the listener
		// at once. The looked-up Action object is only tested for presence.
		reloadMediaRender();
		if (mediaRender == null) {
			query.onFailure(new Exception("BrowseQueue mediaRender Failed."));
			return;
		}

		// Built from the class's PlayQueueServiceID string; ServiceScanner.findPlayQueueService
		// builds the same id from a prefix and "PlayQueue".
		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null) {
			query.onFailure(new Exception("BrowseQueue findService Failed."));
			return;
		}

		// The queue-browse methods all probe for "BrowseQueue"; only the callback class and the
		// parser applied to its result differ between them.
		Action action = service.getAction("BrowseQueue");
		if (action == null) {
			query.onFailure(new Exception("BrowseQueue getAction Failed."));
			return;
		}
		// received delivers the queue name and the reply as an Object, whose text is XML for the
		// parser.
		ActionCallback callback = new BrowseQueuePandora(service) {
			@Override
			public void received(String QueueName, Object obj) {
				// The reply text is converted into a SourceItemPandora before the listener sees
				// it, so listeners never handle raw XML.
				String rootQueueString = obj.toString();
				SourceItemPandora itemPandora = PandoraQueueController.withXmlConvert(rootQueueString);
				if (query != null) {
					query.onSuccess(itemPandora);
				}
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (query != null) {
					query.onFailure(new Exception(defaultMsg));
				}
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * BrowseQueueDouban ：Player 使用此Action获取豆瓣列表信息
	 */
	public void makeDlnaBrowseDoubanQueue(final IQueryDoubanQueue query) {
		// Same resolve-and-probe sequence as the browse method above, with a different callback
		// class and parser.
		reloadMediaRender();
		if (mediaRender == null) {
			query.onFailure(new Exception("BrowseDoubanQueue mediaRender Failed."));
			return;
		}

		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null) {
			query.onFailure(new Exception("BrowseDoubanQueue findService Failed."));
			return;
		}

		Action action = service.getAction("BrowseQueue");
		if (action == null) {
			query.onFailure(new Exception("BrowseDoubanQueue getAction Failed."));
			return;
		}
		// The reply is converted by DoubanQueueController into a SourceItemDouban before it is
		// handed on.
		ActionCallback callback = new BrowseQueueDouban(service) {
			@Override
			public void received(String QueueName, Object obj) {
				String rootQueueString = obj.toString();
				SourceItemDouban itemDouban = DoubanQueueController.withXmlConvert(rootQueueString);
				if (query != null) {
					query.onSuccess(itemDouban);
				}
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (query != null) {
					query.onFailure(new Exception(defaultMsg));
				}
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * DoubanUserRegister：
	 */
	public void makeDlnaDoubanUserRegister(String UserName, String PassWord, final IUserRegisterListener listener) {
		// Same probe sequence, checking for the "UserRegister" action before the credentials are
		// passed to the callback.
		reloadMediaRender();
		if (mediaRender == null) {
			listener.onFailure(new Exception("UserRegister mediaRender Failed."));
			return;
		}

		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null) {
			listener.onFailure(new Exception("UserRegister findService Failed."));
			return;
		}

		Action action = service.getAction("UserRegister");
		if (action == null) {
			listener.onFailure(new Exception("UserRegister getAction Failed."));
			return;
		}
		// The user name and password go straight into the callback; on success the listener
		// receives the raw ActionInvocation, which the caller must read output arguments from.
		ActionCallback callback = new DoubanUserRegister(service, UserName, PassWord) {
			@Override
			public void success(ActionInvocation invocation) {
				listener.onSuccess(invocation);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) {
					listener.onFailure(new Exception(defaultMsg));
				}
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * SetQueueRecord：
	 */
	public void makeDlnaDoubanSetQueueRecord(String QueueID, String Action, final ISetQueueRecordListener listener) {
		// Probes for "SetQueueRecord", then records the given action string for the queue id.
		reloadMediaRender();
		if (mediaRender == null) {
			listener.onFailure(new Exception("SetQueueRecord mediaRender Failed."));
			return;
		}

		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null) {
			listener.onFailure(new Exception("SetQueueRecord findService Failed."));
			return;
		}

		// The String parameter named Action does not clash with the Action type used here, because
		// Java reads a name in a type position as a type.
		Action action = service.getAction("SetQueueRecord");
		if (action == null) {
			listener.onFailure(new Exception("SetQueueRecord getAction Failed."));
			return;
		}
		ActionCallback callback = new DoubanSetQueueRecord(service, QueueID, Action) {
			@Override
			public void success(ActionInvocation invocation) {
				listener.onSuccess(invocation);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) {
					listener.onFailure(new Exception(defaultMsg));
				}
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * SetSongsRecord：
	 */
	public void makeDlnaDoubanSetSongsRecord(String SongID, String Action, final ISetSongsRecordListener listener) {
		// Same sequence for "SetSongsRecord", keyed by a song id instead of a queue id.
		reloadMediaRender();
		if (mediaRender == null) {
			listener.onFailure(new Exception("SetSongsRecord mediaRender Failed."));
			return;
		}

		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null) {
			listener.onFailure(new Exception("SetSongsRecord findService Failed."));
			return;
		}

		Action action = service.getAction("SetSongsRecord");
		if (action == null) {
			listener.onFailure(new Exception("SetSongsRecord getAction Failed."));
			return;
		}
		ActionCallback callback = new DoubanSetSongsRecord(service, SongID, Action) {
			@Override
			public void success(ActionInvocation invocation) {
				listener.onSuccess(invocation);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (listener != null) {
					listener.onFailure(new Exception(defaultMsg));
				}
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * GetQueueOnline：
	 */
	public void makeDlnaDouBanGetQueueOnline(final IGetQueueOnlineListener queue) {
		// Probes for "GetQueueOnline"; the callback takes no arguments beyond the service.
		reloadMediaRender();
		if (mediaRender == null) {
			queue.onFailure(new Exception("GetQueueOnline mediaRender Failed."));
			return;
		}

		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null) {
			queue.onFailure(new Exception("GetQueueOnline findService Failed."));
			return;
		}

		Action action = service.getAction("GetQueueOnline");
		if (action == null) {
			queue.onFailure(new Exception("GetQueueOnline getAction Failed."));
			return;
		}
		ActionCallback callback = new DouBanGetQueueOnline(service) {
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (queue != null) {
					queue.onFailure(new Exception(defaultMsg));
				}
			}

			@Override
			public void success(ActionInvocation invocation) {
				queue.onSuccess(invocation);
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * BrowseTotalQueue ：Player 使用此Action获取所有列表信息
	 */
	public void makeDlnaBrowseTotalQueue(final IQueryTotalQueue query) {
		// Browses every queue on the renderer and reports one TotalQueueItem built from the
		// returned XML.
		reloadMediaRender();
		if (mediaRender == null) {
			query.onFailure(new Exception("BrowseQueue mediaRender Failed."));
			return;
		}

		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null) {
			query.onFailure(new Exception("BrowseQueue findService Failed."));
			return;
		}

		Action action = service.getAction("BrowseQueue");
		if (action == null) {
			query.onFailure(new Exception("BrowseQueue getAction Failed."));
			return;
		}
		// Uses the total-queue callback class, whose reply TotalQueueController turns into the
		// item passed to the listener.
		ActionCallback callback = new BrowseQueueTotal(service) {
			@Override
			public void received(String QueueName, Object obj) {
				String source = obj.toString();
				TotalQueueItem item = TotalQueueController.convert2TotalQueueItem(source);
				if (query != null) {
					query.onSuccess(item);
				}
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (query != null) {
					query.onFailure(new Exception(defaultMsg));
				}
			}

		};
		executeUpnpAction(callback);
	}

	/**
	 * SearchQueueOnline: searches queues online by key.
	 */
	public void makeDlnaSearchQueueOnline(String SearchKey, int Queuelimit, final IQueryTotalQueue query) {
		// Searches by key with a limit on the result count; the reply is parsed as a
		// TotalQueueItem, the same shape as the total browse.
		reloadMediaRender();
		if (mediaRender == null) {
			query.onFailure(new Exception("SearchQueueOnline mediaRender Failed."));
			return;
		}

		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null) {
			query.onFailure(new Exception("SearchQueueOnline findService Failed."));
			return;
		}

		Action action = service.getAction("SearchQueueOnline");
		if (action == null) {
			query.onFailure(new Exception("SearchQueueOnline getAction Failed."));
			return;
		}
		// SearchKey and Queuelimit are handed to the callback, which sends them as the action
		// arguments.
		ActionCallback callback = new DoubanSearchQueueOnline(service, SearchKey, Queuelimit) {
			@Override
			public void received(String QueueName, Object obj) {
				String source = obj.toString();
				TotalQueueItem item = TotalQueueController.convert2TotalQueueItem(source);
				if (query != null) {
					query.onSuccess(item);
				}
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (query != null) {
					query.onFailure(new Exception(defaultMsg));
				}
			}

		};
		executeUpnpAction(callback);
	}

	/**
	 * BrowseQueue: browses the queue with the given name.
	 */
	public void makeDlnaBrowseAnyQueueByQueuName(String QueueName, final IQueryCurrentQueue query) {
		// Browses a queue chosen by name rather than the current one; the result is parsed as a
		// current-queue item.
		reloadMediaRender();
		if (mediaRender == null) {
			query.onFailure(new Exception("BrowseQueue mediaRender Failed."));
			return;
		}

		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null) {
			query.onFailure(new Exception("BrowseQueue findService Failed."));
			return;
		}

		Action action = service.getAction("BrowseQueue");
		if (action == null) {
			query.onFailure(new Exception("BrowseQueue getAction Failed."));
			return;
		}
		// This callback form takes a queue name; the current-queue method below uses the form
		// without one.
		ActionCallback callback = new BrowseQueueCurrent(service, QueueName) {
			@Override
			public void received(String QueueName, Object obj) {
				if (query != null) {
					query.onSuccess(CurrentQueueController.convert2CurrentQueueItem(obj.toString()));
				}
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (query != null) {
					query.onFailure(new Exception(defaultMsg));
				}
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * BrowseCurrentQueue ：Player 使用此Action获取当前播放中的列表信息
	 */
	public void makeDlnaBrowseCurrentQueue(final IQueryCurrentQueue query) {
		// Browses whatever queue is playing now and parses it with the same converter as the named
		// browse.
		reloadMediaRender();
		if (mediaRender == null) {
			query.onFailure(new Exception("BrowseQueue mediaRender Failed."));
			return;
		}

		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null) {
			query.onFailure(new Exception("BrowseQueue findService Failed."));
			return;
		}

		Action action = service.getAction("BrowseQueue");
		if (action == null) {
			query.onFailure(new Exception("BrowseQueue getAction Failed."));
			return;
		}
		// Constructed without a queue name, which is what makes it browse the current queue.
		ActionCallback callback = new BrowseQueueCurrent(service) {
			@Override
			public void received(String QueueName, Object obj) {
				if (query != null) {
					query.onSuccess(CurrentQueueController.convert2CurrentQueueItem(obj.toString()));
				}
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (query != null) {
					query.onFailure(new Exception(defaultMsg));
				}
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * BrowseQueueUSBDisk: browses the USB disk queue.
	 */
	public void makeDlnaBrowseUSBDiskQueue(final IQueryCurrentQueue query) {
		try {
			// Unlike the browse methods above, this one goes through PlayQueueController and reads
			// the reply from its "QueueContext" entry.
			PlayQueueController.BrowseQueueUSBDisk(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (query != null) {
						// The QueueContext text is parsed with the same converter that is used for
						// the current queue.
						String QueueContext = datamap.get("QueueContext").toString();
						query.onSuccess(CurrentQueueController.convert2CurrentQueueItem(QueueContext));
					}
				}

				@Override
				public void onFailure(Throwable t) {
					if (query != null) {
						query.onFailure(t);
					}
				}
			});
		} catch (Exception e) {
			if (query != null) {
				query.onFailure(e);
			}
		}
	}

	/**
	 * KeyDown
	 */
	@Deprecated
	public void makeDlnaKeyDown(int keyCode, KeyEvent keyEvent) {

		// Turns hardware volume keys into renderer volume and mute commands, and writes the new
		// values into devInfoExt at once without waiting for a reply.
		SysVolumeHelper.onKeyDown(WAApplication.me, keyCode, keyEvent,
				new SysVolumeHelper.IOnSysVolumeChanged() {
					@Override
					public void onVolumeDown(int sysCurVolume, int sysMaxVolume) {
						// Maps the phone's volume scale onto 0 to 100. For example, a current
						// volume of 9 on a maximum of 15 gives 9 × (100 / 15) = 60. A value at or
						// above the maximum gives 100.
						int newVolume = 100;
						if (sysCurVolume < sysMaxVolume)
							newVolume = (int) (sysCurVolume * (100.0f / sysMaxVolume));
						makeDlnaSetVolume(newVolume);
						if (deviceItem != null)
							deviceItem.devInfoExt.setDlnaCurrentVolume(newVolume);
					}

					@Override
					public void onVolumeUp(int sysCurVolume, int sysMaxVolume) {
						// Volume up uses the same mapping, because the new level is worked out
						// from the phone's current volume whichever way it moved.
						onVolumeDown(sysCurVolume, sysMaxVolume);
					}

					@Override
					public void onVolumeMute(int sysCurVolume, int sysMaxVolume) {
						// mute操作
						if (sysCurVolume == 0) {
							// Mute is chosen when the phone's volume is 0, and the stored
							// desire-mute is written as "1" or "0" to match.
							makeDlnaSetMute(true);

							if (deviceItem != null) {
								deviceItem.devInfoExt.setDlnaDesireMute("1");
							}
						} else {
							makeDlnaSetMute(false);

							if (deviceItem != null) {
								deviceItem.devInfoExt.setDlnaDesireMute("0");
							}
						}
					}
				});
	}

	/**
	 * 追加歌曲到队列末尾
	 */
	public void makeDlnaAppendTracksInQueue(String QueueContext) {
		try {
			// Appends tracks to the end of the current queue; the result is not reported.
			PlayQueueController.AppendTracksInQueue(QueueContext, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * query the queueindex
	 * 
	 * @param listener
	 */
	public void makeDlnaGetQueueIndex(final IDlnaQueryListener listener) {
		try {
			// The queue name is fixed to "CurrentQueue", so this always asks for the index in the
			// playing queue.
			PlayQueueController.GetQueueIndex("CurrentQueue", reloadMediaRender(),
					new IDlnaQueryListener() {
						@Override
						public void onSuccess(Map datamap) {
							if (listener != null) {
								listener.onSuccess(datamap);
							}
						}

						@Override
						public void onFailure(Throwable t) {
							if (listener != null) {
								listener.onFailure(t);
							}
						}
					});
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure(e);
		}
	}

	public void makeDlnaAppendTracksInQueueEx(String QueueContext, int startIndex, int direction,
			final IDlnaQueryListener listener) {
		try {
			// The start index and direction are passed through unchanged to the append request;
			// both outcomes are handed on to the listener.
			PlayQueueController.AppendTracksInQueueEx(QueueContext, startIndex, direction, reloadMediaRender(),
					new IDlnaQueryListener() {
						@Override
						public void onSuccess(Map datamap) {
							if (listener != null) {
								listener.onSuccess(datamap);
							}
						}

						@Override
						public void onFailure(Throwable t) {
							if (listener != null) {
								listener.onFailure(t);
							}
						}
					});
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure(e);
		}
	}

	/**
	 * RemoveTracksInQueue ：使用此Action删除当前队列内的歌曲
	 */
	public void makeDlnaRemoveTracksInQueue(int startIndex, int endIndex, final IDlnaQueryListener listener) {
		try {
			// Removes a range of tracks from "CurrentQueue"; the indices go to the renderer
			// unchanged, and its reply is handed on.
			PlayQueueController.RemoveTracksInQueue("CurrentQueue", startIndex, endIndex,
					reloadMediaRender(), new IDlnaQueryListener() {
						@Override
						public void onSuccess(Map datamap) {
							if (listener != null) {
								listener.onSuccess(datamap);
							}
						}

						@Override
						public void onFailure(Throwable t) {
							if (listener != null) {
								listener.onFailure(t);
							}

						}
					});
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure(e);
		}
	}

	public void makeDlnaPlaySegement(String QueueContext, final String QueueContextAppended, final String QueueName,
			final int ui4_Index) {
		try {
			// Only after the queue is created are the play and append requests sent.
			PlayQueueController.CreateQueue(QueueContext, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					// The two requests are sent one after another without waiting on each other,
					// so nothing here fixes whether the renderer starts playing before or after
					// the append.
					makeDlnaPlayQueueWithIndex(QueueName, ui4_Index);
					makeDlnaAppendTracksInQueue(QueueContextAppended);
				}

				@Override
				public void onFailure(Throwable t) {
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Creates the queue through a typed CreateQueue callback and then plays from the index. A
	 * missing renderer, service or action ends it without any notice, since there is no listener.
	 */
	public void makeDlnaPlayTFCardSegement(String QueueContext, final String QueueName, final int ui4_Index) {
		reloadMediaRender();
		if (mediaRender == null)
			return;
		Service service = mediaRender.findService(ServiceId.valueOf(PlayQueueServiceID));
		if (service == null)
			return;
		Action createQueueAction = service.getAction("CreateQueue");
		if (createQueueAction == null)
			return;
		// success calls the base implementation first and only then requests playback of the new
		// queue.
		ActionCallback callback = new CreateQueue(service, QueueContext) {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				super.failure(invocation, operation, defaultMsg);
			}

			public void success(ActionInvocation invocation) {
				super.success(invocation);
				makeDlnaPlayQueueWithIndex(QueueName, ui4_Index);
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * Stores the queue context on the renderer as a backup queue and hands the outcome to the
	 * listener; the preset methods below chain from its success.
	 */
	public void makeDlnaBackUpQueue(String QueueContext, final IDlnaQueryListener listener) {
		try {
			PlayQueueController.BackUpQueue(QueueContext, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (listener != null) {
						listener.onSuccess(datamap);
					}
				}

				@Override
				public void onFailure(Throwable t) {
					if (listener != null) {
						listener.onFailure(t);
					}

				}
			});
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure(e);
		}
	}

	/**
	 * DeleteQueue
	 * 
	 * @param QueueName
	 */
	public void makeDlnaDeleteQueue(String QueueName, final IDlnaQueryListener listener) {
		// Deletes a queue by name; the preset methods call this before writing a replacement
		// backup.
		try {
			PlayQueueController.DeleteQueue(QueueName, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (listener != null) {
						listener.onSuccess(datamap);
					}
				}

				@Override
				public void onFailure(Throwable t) {
					if (listener != null) {
						listener.onFailure(t);
					}
				}
			});
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure(e);
		}
	}

	public void makeDlnaPresetQueueWithMusics(ListInfoItem item, final List<KeyItem> keyItems, final int key,
			final IDlnaQueryListener listener) {
		// Backs up the queue built from the item, then writes the key mapping; a backup failure is
		// reported and the mapping is skipped.
		final String queueContext = BackupQueueConstants.getBackupQueueContext(item);
		makeDlnaBackUpQueue(queueContext, new IDlnaQueryListener() {
			@Override
			public void onSuccess(Map datamap) {
				makeDlnaSetKeyMapping(keyItems, listener);
			}

			@Override
			public void onFailure(Throwable t) {
				if (listener != null) {
					listener.onFailure(t);
				}
			}
		});
	}

	public void makeDlnaPresetQueueWithTFCardMusics(final ListInfoItem item, final List<AlbumInfo> albumInfos,
			final List<KeyItem> keyItems, final int key, final IDlnaQueryListener listener) {
		// A null item, or a null deletion name, returns without calling the listener, so the
		// caller gets no outcome.
		if (item == null)
			return;
		final String delName = item.getDelQueueName();
		if (delName == null)
			return;
		// A blank deletion name means there is no old queue to remove, so the chain is backup
		// followed by key mapping. Otherwise the chain is delete, then backup, then mapping, and
		// it stops at the first failure, which is passed to the listener.
		if (delName.trim().length() <= 0) {
			final String queueContext = BackupQueueConstants.getTFCardBackupQueueContext(item, albumInfos);
			makeDlnaBackUpQueue(queueContext, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					makeDlnaSetKeyMapping(keyItems, listener);
				}

				@Override
				public void onFailure(Throwable t) {
					t.printStackTrace();
					if (listener != null) {
						listener.onFailure(t);
					}
				}
			});
		} else {
			// The backup context is built only after the delete succeeds, so an old queue is
			// removed before its replacement is written.
			makeDlnaDeleteQueue(delName, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					final String queueContext = BackupQueueConstants.getTFCardBackupQueueContext(item, albumInfos);
					makeDlnaBackUpQueue(queueContext, new IDlnaQueryListener() {
						@Override
						public void onSuccess(Map datamap) {
							makeDlnaSetKeyMapping(keyItems, listener);
						}

						@Override
						public void onFailure(Throwable t) {
							t.printStackTrace();
							if (listener != null) {
								listener.onFailure(t);
							}
						}
					});
				}

				@Override
				public void onFailure(Throwable t) {
					t.printStackTrace();
					if (listener != null) {
						listener.onFailure(t);
					}
				}
			});
		}
	}

	public void makeDlnaPresetQueueWithMusics(final ListInfoItem item, final List<AlbumInfo> albumInfos,
			final List<KeyItem> keyItems, final int key, final IDlnaQueryListener listener) {
		// Same delete-backup-mapping chain as the card variant above, with the queue context built
		// by a different BackupQueueConstants method.
		if (item == null)
			return;
		final String delName = item.getDelQueueName();
		if (delName == null)
			return;
		if (delName.trim().length() <= 0) {
			// Only the context builder differs from the card variant; the listener sees the same
			// three-step order.
			final String queueContext = BackupQueueConstants.getTTPODBackupQueueContext(item, albumInfos);
			makeDlnaBackUpQueue(queueContext, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					makeDlnaSetKeyMapping(keyItems, listener);
				}

				@Override
				public void onFailure(Throwable t) {
					t.printStackTrace();
					if (listener != null) {
						listener.onFailure(t);
					}
				}
			});
		} else {
			makeDlnaDeleteQueue(delName, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					final String queueContext = BackupQueueConstants.getTTPODBackupQueueContext(item, albumInfos);
					makeDlnaBackUpQueue(queueContext, new IDlnaQueryListener() {
						@Override
						public void onSuccess(Map datamap) {
							makeDlnaSetKeyMapping(keyItems, listener);
						}

						@Override
						public void onFailure(Throwable t) {
							t.printStackTrace();
							if (listener != null) {
								listener.onFailure(t);
							}
						}
					});
				}

				@Override
				public void onFailure(Throwable t) {
					t.printStackTrace();
					if (listener != null) {
						listener.onFailure(t);
					}
				}
			});
		}
	}

	public void makeDlnaOtherCustomPresetQueueWithMusics(final ListInfoItem item, final List<AlbumInfo> albumInfos,
			final List<KeyItem> keyItems, final int key, final IDlnaQueryListener listener) {
		// Same chain again, with the queue context built by getOtherCustomBackupQueueContext.
		if (item == null)
			return;
		final String delName = item.getDelQueueName();
		if (delName == null)
			return;
		if (delName.trim().length() <= 0) {
			// With a blank deletion name, the backup step runs at once.
			final String queueContext = BackupQueueConstants.getOtherCustomBackupQueueContext(item, albumInfos);
			makeDlnaBackUpQueue(queueContext, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					makeDlnaSetKeyMapping(keyItems, listener);
				}

				@Override
				public void onFailure(Throwable t) {
					t.printStackTrace();
					if (listener != null) {
						listener.onFailure(t);
					}
				}
			});
		} else {
			makeDlnaDeleteQueue(delName, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					final String queueContext = BackupQueueConstants.getOtherCustomBackupQueueContext(item, albumInfos);
					makeDlnaBackUpQueue(queueContext, new IDlnaQueryListener() {
						@Override
						public void onSuccess(Map datamap) {
							makeDlnaSetKeyMapping(keyItems, listener);
						}

						@Override
						public void onFailure(Throwable t) {
							t.printStackTrace();
							if (listener != null) {
								listener.onFailure(t);
							}
						}
					});
				}

				@Override
				public void onFailure(Throwable t) {
					t.printStackTrace();
					if (listener != null) {
						listener.onFailure(t);
					}
				}
			});
		}
	}

	public void makeSetSpotifyPreset(final List<KeyItem> keyItems, final int keyIndex,
			final IDlnaQueryListener listener) {
		try {
			// Sets the preset slot given by keyIndex, then writes the key mapping only if the
			// reply's Result text is non-empty.
			KeyMappingController.setSpotifyPreset(reloadMediaRender(), keyIndex, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					String strResult = datamap.get("Result").toString();
					// An empty or whitespace-only Result is treated as failure, and the key
					// mapping is not written.
					if (strResult == null || strResult.trim().length() <= 0) {
						listener.onFailure(new Exception("Set Spotify Preset Failed."));
						return;
					}
					makeDlnaSetKeyMapping(keyItems, listener);
				}

				@Override
				public void onFailure(Throwable t) {
					listener.onFailure(t);
				}
			});
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure(e);
		}
	}

	public void makeDlnaPresetQueueWithRadios(ListInfoItem infoItem, final List<KeyItem> keyItems, final int key,
			final IDlnaQueryListener listener) {
		// Radio presets have no backup step: only the optional delete of the old queue runs before
		// the key mapping.
		if (infoItem == null)
			return;
		final String delName = infoItem.getDelQueueName();
		if (delName == null)
			return;
		// A blank deletion name goes straight to writing the mapping.
		if (delName.trim().length() <= 0) {
			makeDlnaSetKeyMapping(keyItems, listener);
		} else {
			makeDlnaDeleteQueue(delName, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					makeDlnaSetKeyMapping(keyItems, listener);
				}

				@Override
				public void onFailure(Throwable t) {
					t.printStackTrace();
					if (listener != null) {
						listener.onFailure(t);
					}
				}
			});
		}
	}

	public void makeDlnaGetKeyMapping(final IDlnaQueryListener listener) {
		try {
			// Reads the renderer's current key mapping and hands the raw reply map to the
			// listener.
			KeyMappingController.GetKeyMapping(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (listener != null) {
						listener.onSuccess(datamap);
					}
				}

				@Override
				public void onFailure(Throwable t) {
					if (listener != null) {
						listener.onFailure(t);
					}

				}
			});
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure(e);
		}
	}

	public void makeDlnaSetKeyMapping(final List<KeyItem> keyItems, final IDlnaQueryListener listener) {
		try {
			// The mapping text is built from keyItems before any request is made, so an exception
			// from the builder reaches the listener as a failure.
			String setKeyContext = KeyMappingQueueConstants.getSetKeyMappingQueueContext(keyItems);
			KeyMappingController.SetKeyMapping(setKeyContext, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (listener != null)
						listener.onSuccess(datamap);
				}

				@Override
				public void onFailure(Throwable t) {
					if (listener != null)
						listener.onFailure(t);
				}
			});
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure(e);
		}
	}

	public void makeDlnaGetChannel() {
		try {
			// Stores the channel as an int; a missing or non-numeric value is ignored without any
			// notice.
			RenderingController.GetChannel(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					try {
						String chan = datamap.get("CurrentChannel").toString();
						int currentChannel = Integer.parseInt(chan);

						if (deviceItem != null) {
							deviceItem.devInfoExt.setDlnaChannel(currentChannel);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	public void makeDlnaSetChannel(int desiredChannel) {
		try {
			// Fire-and-forget; the stored channel follows from GetChannel, GetInfoEx or a
			// RenderingControl Channel event.
			RenderingController.SetChannel(desiredChannel, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {

				}

				@Override
				public void onFailure(Throwable t) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Static form for callers that already hold a Device; the listener goes to the controller as
	 * it is, and only an exception thrown here is caught and reported.
	 */
	public static void makeDlnaGetControlDeviceInfo(Device mediaRender, final IDlnaQueryListener query) {
		try {
			RenderingController.GetControlDeviceInfo(mediaRender, query);
		} catch (Exception e) {
			if (query != null) {
				query.onFailure(e);
			}
		}
	}

	/**
	 * Instance form, used by GetInfoEx when the update flag is 1. It resolves this provider's
	 * renderer and passes both outcomes to the listener.
	 */
	public void makeDlnaGetControlDeviceInfo(final IDlnaQueryListener query) {
		try {
			RenderingController.GetControlDeviceInfo(reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (query != null) {
						query.onSuccess(datamap);
					}
				}

				@Override
				public void onFailure(Throwable t) {
					if (query != null) {
						query.onFailure(t);
					}
				}
			});
		} catch (Exception e) {
			if (query != null) {
				query.onFailure(e);
			}
		}
	}

	/**
	 * Sends the slave mask flag with no report of the result; the SlaveMask event handler in the
	 * RenderingControl subscription is what updates pendMask.
	 */
	public void makeDlnaMultiPlaySlaveMask(int ui4_maskFlag) {
		try {
			RenderingController.MultiPlaySlaveMask(ui4_maskFlag, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
				}

				@Override
				public void onFailure(Throwable t) {
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Starts the four subscriptions one after another. Each runs on its own; failed subscriptions
	 * for the AVTransport, RenderingControl and MediaManager services retry themselves, while the
	 * PlayQueue subscription does not.
	 */
	public void makeDlnaSubscriptionAll() {
		makeDlnaSubscriptionAVTransport();
		makeDlnaSubscriptionRenderingControl();
		makeDlnaSubscriptionPlayQueue();
		makeDlnaSubscriptionMeidaManager();
	}

	public void makeDlnaSubscriptionMeidaManager() {
		// Each failure adds 1 to the counter and calls this method again at once. Counters 0 to 4
		// make five attempts, and the call that sees 5 resets the counter and gives up. The reset
		// lets a later call start again from 0.
		if (mediaManagerSubscriptTime > MaxSubscriptRetries) {
			mediaManagerSubscriptTime = 0;
			return;
		}

		// With no renderer or no MediaManager service, nothing is subscribed and the counter stays
		// as it is.
		reloadMediaRender();
		if (mediaRender == null)
			return;

		Service service = mediaRender.findService(ServiceId
				.valueOf(ServiceScanner.MediaManagerServiceID));
		if (service == null)
			return;
		SubscriptionCallback callback = new SubscriptionCallback(service) {

			@Override
			protected void failed(GENASubscription subscription,
					UpnpResponse responseStatus, Exception exception,
					String defaultMsg) {
				// Like AVTransport and RenderingControl, this path uses a retry counter.
				mediaManagerSubscriptTime++;
				makeDlnaSubscriptionMeidaManager();
			}

			@Override
			protected void established(GENASubscription subscription) {

			}

			@Override
			protected void ended(GENASubscription subscription,
					CancelReason reason, UpnpResponse responseStatus) {

			}

			@Override
			protected void eventReceived(GENASubscription subscription) {
				// Any event received shows the subscription is working, so the failure count
				// starts over.
				mediaManagerSubscriptTime = 0;
				Map<String, StateVariableValue> stateVariables = subscription.getCurrentValues();

				String lastChange = stateVariables.get("LastChange").getValue().toString();
				// Puts a line break between adjacent self-closing elements, so each element sits
				// on its own line before the pattern runs.
				lastChange = lastChange.replaceAll("/><", "/>\r\n<");

				// Captures each element's name and its val attribute. For example, <Action
				// val="add"/> gives ("Action", "add"). The value cannot contain '/' or '>'. The
				// case-insensitive flag widens what matches, but the map keys keep the case as
				// received, so lookups such as rst.get("Action") find only exact-case names.
				String strAction = "<(Action|Artist|Album|FileID|Path|AlbumURL|Title|FreeSpace)\\s*val=\"([^/>]*)\"\\s*/>";
				Pattern pattern = Pattern.compile(strAction, Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE
						| Pattern.MULTILINE | Pattern.DOTALL);
				Matcher matcher = pattern.matcher(lastChange);
				Map<String, String> rst = new HashMap<String, String>();
				// A name that appears twice keeps only its last value, because later puts
				// overwrite earlier ones.
				while (matcher.find()) {
					rst.put(matcher.group(1), matcher.group(2));
				}
				// An event with no Action element is ignored.
				String actionVal = rst.get("Action");
				if (actionVal == null) {
					return;
				}

				// For an add, each missing field gets a default: FileID -1, FreeSpace 0, and text
				// fields empty. Non-numeric FileID or FreeSpace values make the parse calls throw.
				if (actionVal.equals("add")) {// add create
					MediaManageNotifyStatus notifyStatus = MediaManageNotifyStatus.getInstance();

					// The FileID defaults to "-1" here, the same value the delete branch below
					// uses to mean a whole album.
					String fileIDVal = rst.get("FileID");
					if (fileIDVal == null) {
						fileIDVal = "-1";
					}
					int fileID = Integer.parseInt(fileIDVal);
					String albumVal = rst.get("Album");
					if (albumVal == null) {
						albumVal = "";
					}

					String pathVal = rst.get("Path");
					if (pathVal == null) {
						pathVal = "";
					}

					String albumURLVal = rst.get("AlbumURL");
					if (albumURLVal == null) {
						albumURLVal = "";
					}
					String titleVal = rst.get("Title");
					if (titleVal == null) {
						titleVal = "";
					}
					String artistVal = rst.get("Artist");
					if (artistVal == null) {
						artistVal = "";
					}

					String freeSpaceVal = rst.get("FreeSpace");
					if (freeSpaceVal == null) {
						freeSpaceVal = "0";
					}
					long freeSpace = Long.parseLong(freeSpaceVal);

					// All fields of the status object from getInstance are overwritten before it
					// is passed to notifyMediaManageChanged.
					notifyStatus.mmEnum = MediaManageIDEnum.TYPE_ADD;
					notifyStatus.album = albumVal;
					notifyStatus.fileID = fileID;
					notifyStatus.albumURL = albumURLVal;
					notifyStatus.path = pathVal;
					notifyStatus.artist = artistVal;
					notifyStatus.title = titleVal;
					notifyStatus.freeSpace = freeSpace;
					MenuSlideInstaller.me().notifyMediaManageChanged(
							notifyStatus);
				} else if (actionVal.equals("del")){
					//del_deldir
					String fileIDVal = rst.get("FileID");
					// A delete needs both FileID and Album; if either is missing, the event is
					// dropped without notifying anyone.
					if (fileIDVal == null) {
						return;
					}
					int fileID = Integer.parseInt(fileIDVal);
					String albumVal = rst.get("Album");
					if (albumVal == null) {
						return;
					}

					MediaManageNotifyStatus notifyStatus = MediaManageNotifyStatus
							.getInstance();
					String freeSpaceVal = rst.get("FreeSpace");
					if (freeSpaceVal == null) {
						freeSpaceVal = "0";
					}

					long freeSpace = Long.parseLong(freeSpaceVal);
					// A FileID of -1 marks the removal of a whole album directory, reported as
					// TYPE_ALBUM_DEL. Any other id is a single song, reported as TYPE_SONG_DEL.
					if (fileID == -1) { // del_dir
						notifyStatus.mmEnum = MediaManageIDEnum.TYPE_ALBUM_DEL;
						notifyStatus.album = albumVal;
						notifyStatus.fileID = fileID;
						notifyStatus.freeSpace = freeSpace;

					} else { // del_song
						notifyStatus.mmEnum = MediaManageIDEnum.TYPE_SONG_DEL;
						notifyStatus.album = albumVal;
						notifyStatus.fileID = fileID;
						notifyStatus.freeSpace = freeSpace;
					}
					MenuSlideInstaller.me().notifyMediaManageChanged(
							notifyStatus);
				}
			}

			@Override
			protected void eventsMissed(GENASubscription subscription,
					int numberOfMissedEvents) {
			}
		};

		// Executes the subscription directly, behind the same service-bound check that
		// executeUpnpAction applies to actions.
		if (WAApplication.me.upnpservice != null && callback != null)
			WAApplication.me.upnpservice.getControlPoint().execute(callback);
	}

	/**
	 * Per-subscription failure counters; each is reset to 0 by a received event or when its
	 * retries run out.
	 */
	int avtransportSubscriptTime = 0;
	int renderingControlSubscriptTime = 0;
	int mediaManagerSubscriptTime = 0;
	/**
	 * Vendor service id shared by every PlayQueue lookup in this class.
	 */
	final String PlayQueueServiceID = "urn:wiimu-com:serviceId:PlayQueue";
	/**
	 * Retries continue while a counter is at most this value, which allows five attempts in all,
	 * including the first.
	 */
	final int MaxSubscriptRetries = 4;
	/**
	 * Amount used by both ignoreRefresh methods, so each of them causes up to two upcoming updates
	 * to be dropped.
	 */
	private final int MinSkipPlayStatus = 2;

	/**
	 * Subscribes to AVTransport events with the same immediate-retry scheme as the MediaManager
	 * subscription, and keeps play status, times, URI, medium and track metadata up to date.
	 */
	public void makeDlnaSubscriptionAVTransport() {
		if (avtransportSubscriptTime > MaxSubscriptRetries) {
			avtransportSubscriptTime = 0;
			return;
		}

		reloadMediaRender();
		if (mediaRender == null)
			return;

		// Looks the service up by its UDA service id; ServiceScanner.findAVTranportService looks
		// it up by service type instead.
		Service service = mediaRender.findService(new UDAServiceId("AVTransport"));
		if (service == null)
			return;
		SubscriptionCallback callback = new SubscriptionCallback(service) {
			@Override
			protected void failed(GENASubscription subscription, UpnpResponse responseStatus,
					Exception exception, String defaultMsg) {
				Log.e("subscription", "AVTransport:Subscription:failed +" + deviceItem);

				avtransportSubscriptTime++;
				makeDlnaSubscriptionAVTransport();
			}

			@Override
			protected void ended(GENASubscription subscription, CancelReason reason,
					UpnpResponse responseStatus) {
				Log.e("subscription", "AVTransport:Subscription:ended:" + subscription.getSubscriptionId());
			}

			// Synchronized on this callback object, so the events of this one subscription are
			// parsed one at a time.
			@Override
			protected synchronized void eventReceived(GENASubscription subscription) {
				avtransportSubscriptTime = 0;
				Map<String, StateVariableValue> stateVariables = subscription.getCurrentValues();

				String lastChange = stateVariables.get("LastChange").getValue().toString();
				// Same line splitting as the MediaManager handler, which the line-bound pattern
				// below depends on.
				lastChange = lastChange.replaceAll("/><", "/>\r\n<");

				Log.v("pattern", "lastChange=>" + lastChange);
				System.out.println(lastChange.length() + "==>lastChange==>" + lastChange);

				// Matches one element per line and needs whitespace after the name. Without DOTALL
				// the greedy (.*) stops at the line end, so each value ends at its own closing
				// quote. For example, <TransportState val="PLAYING"/> gives ("TransportState",
				// "PLAYING").
				String reg = "\\s*<(CurrentTrackDuration|NumberOfTracks|CurrentTrackMetaData|CurrentTrackURI|NextAVTransportURI|NextAVTransportURIMetaData|PlaybackStorageMedium|TransportState|A_ARG_TYPE_SeekTarget|PlayMedium)\\s+val=\"(.*)\"/>";
				Pattern p = Pattern.compile(reg);
				Matcher m = p.matcher(lastChange);
				while (m.find()) {
					m.group();
					Log.v("pattern", ";val$1=" + m.group(1) + ";val$2=" + m.group(2));
					String label = m.group(1);
					String val = m.group(2);

					if (label.equals("CurrentTrackDuration")) {
						// The skip counter is shared with TransportState. The return leaves the
						// whole event, so any later elements in the same LastChange are not
						// applied. For example, with the counter at 2, an event holding both
						// labels drops to 1 at the first of them and stops there.
						if (SkipPlayStatus > 0) {
							SkipPlayStatus--;
							Log.v("uiRefreshPlayctrl", "uiRefreshPlayctrl:SkipPlayStatus:" + SkipPlayStatus);
							return;
						}
						long curDuration = ModelUtil.fromTimeString(val);
						String curDuration_str = ModelUtil.toTimeString(curDuration);
						System.out.println("AVTransport:" + curDuration + " ; " + curDuration_str);
						if (deviceItem != null) {
							DeviceInfoExt devInfoExt = deviceItem.devInfoExt;

							// For the one medium value tested here, a zero duration is ignored, so
							// the last known total is kept. For every other medium the duration is
							// stored as it is.
							String playMedium = devInfoExt.getDlnaPlayMedium();
							if (playMedium.equals("AIRPLAY")) {
								if (curDuration != 0) {
									devInfoExt.setDlnaTotalTime(curDuration);
								}
							} else {
								devInfoExt.setDlnaTotalTime(curDuration);
								// When the same event also carries track metadata, a new track is
								// starting, so the tick restarts at 0. Otherwise UIRefreshPlayctrl
								// may set a zero tick to 1.
								if (lastChange.contains("CurrentTrackMetaData")) {
									devInfoExt.setDlnaTickTime(0);
								} else {
									UIRefreshPlayctrl();
								}
							}
						}
					}

					else if (label.equals("NumberOfTracks")) {
						try {
							Integer.parseInt(val);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					else if (label.equals("CurrentTrackMetaData")) {
						// Empty metadata is skipped, so the stored album art stays as it was.
						if (deviceItem != null && val.length() > 0) {
							AlbumInfo albumInfo = null;
							try {
								// The marker string tested here selects a separate metadata
								// parser; any other value is escaped XML that is decoded first and
								// then converted into an AlbumInfo.
								if (lastChange.contains("val=\"qplay")) {
									albumInfo = CurrentQueueController.parseQplayMetaData(val
											.trim());
								} else {
									String decodeStr = PlayQueueXmlCreator.XMLUtil.Decode(val);
									albumInfo = XmlAlbumInfo
											.convert2AlbumInfo(decodeStr);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Only metadata that parses to an AlbumInfo updates the album art URI
							// and broadcasts the change-song intent.
							if (albumInfo != null) {
								albumInfo.parse(albumInfo);
								deviceItem.devInfoExt
										.setDlnaAlbumArtURI(albumInfo.albumArtURI);
								Log.v("pattern", "metadata:"
										+ albumInfo.toString());
								updateMusicContentMenu();
							}
						}
					}

					else if (label.equals("CurrentTrackURI")) {
						if (deviceItem != null) {
							deviceItem.devInfoExt.setDlnaTrackURI(val);

						}
					}

					else if (label.equals("NextAVTransportURI")) {

					}

					else if (label.equals("NextAVTransportURIMetaData")) {
						// The upcoming track's metadata is decoded and converted only to be
						// logged; no device state changes.
						if (val.length() > 0) {
							try {
								String decodeData = PlayQueueXmlCreator.XMLUtil.Decode(val);
								AlbumInfo info = XmlAlbumInfo.convert2AlbumInfo(decodeData);
								Log.v("pattern", "NextAVTransportURIMetaData==>"  + info);
								Log.v("pattern", "next_metadata:" + info.toString());
							} catch (Exception e) {
							}
						}
					}
					else if (label.equals("PlaybackStorageMedium")) {
						// Writes the same play-medium field as the PlayMedium element, so when an
						// event carries both, the one that comes later wins.
						if (deviceItem != null) {
							deviceItem.devInfoExt.setDlnaPlayMedium(val);

							Log.v("storageMedium",
									"PlaybackStorageMedium=" + val);
						}
					}

					else if (label.equals("TransportState")) {
						// Shares SkipPlayStatus with the duration branch, so the first of these
						// two labels in an event uses up one skip and ends the parse.
						if (SkipPlayStatus > 0) {
							SkipPlayStatus--;
							Log.v("uiRefreshPlayctrl", "uiRefreshPlayctrl:SkipPlayStatus:" + SkipPlayStatus);
							return;
						}
						if (deviceItem != null) {
							deviceItem.devInfoExt.setDlnaPlayStatus(val);
							// On STOPPED both times are cleared, so the one-second ticker stops
							// and the progress display resets.
							if (deviceItem.devInfoExt.getDlnaPlayStatus().equals(TransportState.STOPPED.getValue())){
								deviceItem.devInfoExt.setDlnaTickTime(0);
								deviceItem.devInfoExt.setDlnaTotalTime(0);	
							}
							// A state change also starts a full GetInfoEx poll, so the other
							// fields catch up with the new state.
							makeDlnaGetInfoEx(null);
							UIRefreshPlayctrl();
						}
					}

					else if (label.equals("A_ARG_TYPE_SeekTarget")) {
						// The seek target arrives as "H:MM:SS" and is stored as the tick in
						// seconds; for example "0:01:30" becomes 90.
						long curDuration = ModelUtil.fromTimeString(val);
						ModelUtil.toTimeString(curDuration / 1000);

						if (deviceItem != null) {
							deviceItem.devInfoExt.setDlnaTickTime(curDuration);
						}
						System.out.println("A_ARG_TYPE_SeekTarget:" + curDuration);
					}

					else if (label.equals("PlayMedium")) {
						// Trimmed before storing, unlike the PlaybackStorageMedium value above.
						if (deviceItem != null) {
							deviceItem.devInfoExt.setDlnaPlayMedium(val.trim());
						}
					}

					Log.v("pattern", "parse ok:label=" + label + "==>value=" + val);

				}
				Log.e("subscription", "\nAVTransport:Subscription:received---- parse end---");
			}

			@Override
			protected void established(GENASubscription subscription) {
				Log.e("subscription", "AVTransport:Subscription:established:" + subscription.getSubscriptionId());
			}

			@Override
			protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
				Log.e("subscription", "AVTransport:Subscription:missed:" + subscription.getSubscriptionId());
			}

		};

		if (WAApplication.me.upnpservice != null && callback != null)
			WAApplication.me.upnpservice.getControlPoint().execute(callback);
	}

	/**
	 * Counts upcoming AVTransport duration or state updates to drop. Each event with either label
	 * uses up one skip, so the value is in effect a count of events.
	 */
	private volatile int SkipPlayStatus = 0;
	/**
	 * Read and decremented by the position-reply callback, and set by ignoreRefreshGetPosition.
	 */
	private volatile int SkipGetPosition = 0;

	/**
	 * This sets the counter outright to 2 rather than adding to it. Together with the "> 0" test
	 * in makeDlnaGetPositionInfo, the next two position responses are dropped (2, 1, then 0).
	 */
	public void ignoreRefreshGetPosition() {
		SkipGetPosition = MinSkipPlayStatus;
	}

	/**
	 * Adds two only while fewer than two skips are pending: 0 becomes 2 and 1 becomes 3, while 2
	 * or more stays as it is, so repeated calls do not pile up.
	 */
	public void ignoreRefreshPlayStatus() {
		if (SkipPlayStatus < MinSkipPlayStatus)
			SkipPlayStatus += MinSkipPlayStatus;
	}

	/**
	 * True once every pending skip has been used up by incoming AVTransport events.
	 */
	public boolean shouldRefreshPlayStatus() {
		if (SkipPlayStatus <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Acts only when this provider's device is the one GetCurrentServerProvider returns.
	 */
	private void UIRefreshPlayctrl() {
		Log.v("uiRefreshPlayctrl", "uiRefreshPlayctrl");
		if (WAApplication.me.GetCurrentServerProvider() != null
				&& WAApplication.me.GetCurrentServerProvider().deviceItem.uuid
						.equals(deviceItem.uuid)) {
			DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
			if (devInfoExt.getDlnaPlayStatus().equals(
					TransportState.PLAYING.getValue())
					|| devInfoExt.getDlnaTickTime() == 0
					|| devInfoExt.getDlnaTickTime() > 0) {
				// A tick of exactly 0 is set to 1, and any other value is left alone, so the
				// one-second ticker goes on from 1.
				if (devInfoExt.getDlnaTickTime() == 0) {
					int tmpDlnaTickTime = 0;
					tmpDlnaTickTime++;
					devInfoExt.setDlnaTickTime(tmpDlnaTickTime);
				}
			}
		}
	}

	/**
	 * Same immediate-retry scheme as the AVTransport subscription, up to five attempts, and it
	 * updates mute, channel, volume, slave membership and slave mask.
	 */
	private void makeDlnaSubscriptionRenderingControl() {
		if (renderingControlSubscriptTime > MaxSubscriptRetries) {
			renderingControlSubscriptTime = 0;
			return;
		}

		reloadMediaRender();
		if (mediaRender == null)
			return;

		// Uses the UDA service id "RenderingControl"; without that service nothing is subscribed
		// and the counter is left as it is.
		Service service = mediaRender.findService(new UDAServiceId("RenderingControl"));
		if (service == null)
			return;

		SubscriptionCallback callback = new SubscriptionCallback(service) {
			@Override
			protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
				Log.e("subscription", "RenderingControl Subscription failed  :" + deviceItem.ssidName);
				renderingControlSubscriptTime++;
				makeDlnaSubscriptionRenderingControl();
			}

			@Override
			protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
				Log.e("subscription", "RenderingControl:Subscription:missed:" + subscription.getSubscriptionId());
			}

			@Override
			protected void eventReceived(GENASubscription subscription) {
				renderingControlSubscriptTime = 0;
				try {
					// Reads LastChange through its StateVariableValue; a null value ends the
					// handler before any parsing.
					StateVariableValue stateVar = (StateVariableValue) subscription.getCurrentValues().get("LastChange");
					String lastChange = stateVar.getValue().toString();
					if (lastChange == null) {
						return;
					}
					// Splits adjacent elements onto separate lines, so the per-line pattern sees
					// one element at a time.
					lastChange = lastChange.replaceAll("/><", "/>\r\n<");

					// Element name, then an optional channel="Master" or action="..." attribute,
					// then val. Group 3 holds the action and group 4 the value. For example,
					// <Volume channel="Master" val="35"/> gives Volume and 35, with group 3 null.
					String reg_all = "<(Mute|Channel|Equaluzer|Volume|PresetNameList|Slave|network|SlaveMask)\\s+(channel=\"Master\"\\s+|action=\"(.*)\"\\s+)?val=\"(.*)\"/>";

					Pattern pp = Pattern.compile(reg_all);
					Matcher m = pp.matcher(lastChange);
					while (m.find()) {
						String lable = m.group(1);
						String val = m.group(4);

						if (lable.equals("Mute")) {
							deviceItem.devInfoExt.setDlnaDesireMute(val);
						} else if (lable.equals("Channel")) {
							// "0" maps to 0, "1" maps to 1, and any other value maps to 2.
							deviceItem.devInfoExt.setDlnaChannel(val.equals("0") ? 0
									: (val.equals("1") ? 1 : 2));
						} else if (lable.equals("Volume")) {
							// A non-numeric volume throws to the catch below, which ends the parse
							// of this event.
							deviceItem.devInfoExt.setDlnaCurrentVolume(
									Integer.parseInt(val));
						} else if (lable.equals("Equaluzer")) {
						} else if (lable.equals("PresetNameList")) {
						} else if (lable.equals("Slave")) {
							String action = m.group(3);
							// For a Slave element without an action attribute, action is null
							// here and the element is skipped.
							if ("rm".equals(action)) {
								Log.w("slave_rm", "slave_rm:" + val);
								WAApplication.me.upnpBrowseListener
										.deviceRemove(val);
							} else if ("add".equals(action)) {
								// For add, val is passed to deviceRemove as it is for rm. If this
								// provider's device is the app's current device, the "device
								// added" broadcast is also sent.
								WAApplication.me.upnpBrowseListener
										.deviceRemove(val);
								if (WAApplication.me.deviceItem != null
										&& WAApplication.me.deviceItem.uuid
												.equals(deviceItem.uuid)) {
									WAApplication.me
											.sendBroadcast(new Intent(
													"device added"));
								}
							}
						} else if (lable.equals("network")) {
							String action = m.group(3);
							if ("disconnect".equals(action)) {

							} else if ("connect".equals(action)) {

							}
						} else if (lable.equals("SlaveMask")) {
							// Only a device marked "slave" reacts. The mask is set on the entry
							// held by WASlaveListDeviceManager: "0" means unmask and any other
							// value means mask. The ten-second poll reads pendMask on deviceItem,
							// so this change affects polling only when the manager returns that
							// same object.
							if (deviceItem.pendSlave.equals("slave")) {
								DeviceItem dev = WASlaveListDeviceManager
										.me().getDeviceItemByuuid(deviceItem.uuid);
								if (dev != null) {
									dev.pendMask = (val.equals("0") ? "unmask"
											: "mask");
								}
							}
						}

						Log.v("pattern", "parse ok:label=" + lable + "==>value=" + val);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("subscription", "\nRenderingControl:Subscription:received---- parse end---");
			}

			@Override
			protected void established(GENASubscription subscription) {
				Log.e("subscription", "AVTransport:Subscription:established:" + subscription.getSubscriptionId());
			}

			@Override
			protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
				Log.e("subscription", "AVTransport:Subscription:ended:" + subscription.getSubscriptionId());
			}

		};

		if (WAApplication.me.upnpservice != null && callback != null)
			WAApplication.me.upnpservice.getControlPoint().execute(callback);
	}

	/**
	 * Subscribes to PlayQueue events and turns the current list name and index into
	 * PlayQueueMessage notifications. This subscription has no retry counter, and its failures are
	 * ignored.
	 */
	public void makeDlnaSubscriptionPlayQueue() {
		try {
			Device device = reloadMediaRender();
			if (device == null) {
				return;
			}
			Service service = device.findService(ServiceId.valueOf(PlayQueueServiceID));
			if (service == null) {
				return;
			}
			// Without a renderer or the PlayQueue service, the method returns without subscribing.
			SubscriptionCallback callback = new SubscriptionCallback(service) {
				@Override
				protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
				}

				@Override
				protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
				}

				@Override
				protected void eventReceived(GENASubscription subscription) {
					// Reads the LastChange entry by calling toString on the map value instead of
					// getValue as the other handlers do; its text is then split onto separate
					// lines.
					Map data = subscription.getCurrentValues();
					if (data.containsKey("LastChange")) {
						String lastChange = data.get("LastChange").toString();
						lastChange = lastChange.replaceAll("/><", "/>\r\n<");
						Log.v("pattern", "lastChange=>" + lastChange);
						System.out.println(lastChange.length()	+ "==>lastChange==>" + lastChange);

						// The element names are matched exactly as the device spells them, so
						// correcting their spelling here would stop the matches.
						String reg = "\\s*<(CurretPlayListName|LoopMpde|CurrentIndex)\\s+val=\"(.*)\"/>";
						Pattern p = Pattern.compile(reg);
						Matcher m = p.matcher(lastChange);
						PlayQueueMessage msg = null;
						// Each match replaces msg, so an event that carries both the list name and
						// the index notifies only whichever comes later.
						while (m.find()) {
							String lable = m.group(1);
							String value = m.group(2);
							if (deviceItem != null) {
								String uuid = deviceItem.uuid;
								if (lable.equals("CurretPlayListName")) { // CurretPlayListName
																			// 当前播放列表名
									msg = new PlayQueueMessage(
											uuid,
											PlayQueueMessage.PlayQueueMessageType.CurretPlayListName,
											value);
								} else if (lable.equals("LoopMpde")) {
								} else if (lable.equals("CurrentIndex")) {
									// CurrentIndex 当前播放的列表内的index
									msg = new PlayQueueMessage(uuid,
											PlayQueueMessage.PlayQueueMessageType.CurrentIndex,
											value);
								}
							}
						}

						// Sends the notification only when a name or index element was found;
						// LoopMpde elements never produce one.
						if (msg != null) {
							MenuSlideInstaller.me().notifyPlayQueueChanged(msg);
						}
						Log.e("subscription", "\nAVTransport:Subscription:received makeDlnaSubscriptionPlayQueue---- parse end---" + msg);
					}

				}

				@Override
				protected void established(GENASubscription subscription) {
					Log.e("subscription", "AVTransport:Subscription:established:" + subscription.getSubscriptionId());
				}

				@Override
				protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
					Log.e("subscription", "AVTransport:Subscription:ended:" + subscription.getSubscriptionId());
				}
			};
			if (WAApplication.me.upnpservice != null && callback != null) {
				WAApplication.me.upnpservice.getControlPoint().execute(callback);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Static timestamp set once, when the class is loaded.
	 */
	public static Date g_LastDate = new Date(System.currentTimeMillis());

	/**
	 * Static helpers that find a renderer's services. The standard services are found by UDA
	 * service type and the vendor ones by full service id.
	 */
	public static class ServiceScanner {
		public static final String AVTransport = "AVTransport";
		public static final String PlayQueue = "PlayQueue";
		public static final String RenderingControl = "RenderingControl";
		public static final String MediaManagerServiceID = "urn:wiimu-com:serviceId:MediaManager";
		public static final String MediaManager = "MediaManager";

		/**
		 * Looks the service up by type; the subscription code looks AVTransport up by UDA service
		 * id instead.
		 */
		public static Service findAVTranportService(Device rendererDevice) throws Exception {
			return rendererDevice.findService(new UDAServiceType(AVTransport));
		}

		public static Service findRenderingControlService(Device rendererDevice) throws Exception {
			return rendererDevice.findService(new UDAServiceType(RenderingControl));

		}

		/**
		 * Builds the same service id as PlayQueueServiceID from a prefix and the PlayQueue name.
		 */
		public static Service findPlayQueueService(Device rendererDevice)
				throws Exception {
			return rendererDevice.findService(ServiceId.valueOf("urn:wiimu-com:serviceId:" + PlayQueue));
		}

		public static Service findMediaManagerService(Device rendererDevice)
				throws Exception {
			return rendererDevice.findService(ServiceId.valueOf(MediaManagerServiceID));
		}
	}

	/**
	 * Serializes the album list into a download-task XML context and sends it to the MediaManager
	 * service; both outcomes go to the listener.
	 */
	public void makeCreateDownloadTask(List<AlbumInfo> list, final IDlnaQueryListener listener) {
		try {
			// Building the XML is inside the try, so a serializer exception reaches the listener
			// as a failure.
			String downloadTaskContext = DownloadTaskXmlCreator.creatorContext2Xml(list);
			MediaManagerController.CreateDownloadTask(downloadTaskContext, reloadMediaRender(), new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					if (listener != null) {
						listener.onSuccess(datamap);
					}
				}

				@Override
				public void onFailure(Throwable t) {
					if (listener != null) {
						listener.onFailure(t);
					}

				}
			});
		} catch (Exception e) {
			if (listener != null)
				listener.onFailure(e);
		}
	}

	/**
	 * Probes for the renderer, then the MediaManager service, then the "DeleteDownloadTask"
	 * action, reporting each missing one through onFailed. On failure the renderer's message is
	 * replaced by fixed text.
	 */
	public void makeDeleteDownloadTask(String task_ID_in, int deleteFile_in, String taskContext_in, final IDownloadTaskListener listener) {
		reloadMediaRender();
		if (mediaRender == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("deletedownload task mediarender is null"));
			}
			return;
		}
		Service service = mediaRender.findService(ServiceId.valueOf(ServiceScanner.MediaManagerServiceID));
		if (service == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("deletedownload task service is null"));
			}
			return;
		}
		Action serviceAction = service.getAction("DeleteDownloadTask");
		if (serviceAction == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("deletedownload task create queue action is null"));
			}
			return;
		}
		// Each override calls the base implementation first and then the listener.
		ActionCallback callback = new DeleteDownloadTask(service, task_ID_in, deleteFile_in, taskContext_in) {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				super.failure(invocation, operation, defaultMsg);
				Log.i("DeleteDownloadTask", "DeleteDownloadTask Action Failed");
				listener.onFailed(new Throwable("DeleteDownloadTask Failed."));
			}

			public void success(ActionInvocation invocation) {
				super.success(invocation);
				Log.i("DeleteDownloadTask", "DeleteDownloadTask Action Success");
				listener.onSuccess(invocation);
			}
		};
		executeUpnpAction(callback);
	}

	public void makeDeleteMedia(String objectID_in, String mediaType_in, String filter_in, String fileID_in, final IDownloadTaskListener listener) {
		reloadMediaRender();
		if (mediaRender == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("delete media mediarender is null"));
			}
			return;
		}
		Service service = mediaRender.findService(ServiceId.valueOf(ServiceScanner.MediaManagerServiceID));
		if (service == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("delete media service is null"));
			}
			return;
		}
		Action serviceAction = service.getAction("DeleteMedia");
		if (serviceAction == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("delete media createqueueaction is null"));
			}
			return;
		}
		ActionCallback callback = new DeleteMedia(service, objectID_in, mediaType_in, filter_in, fileID_in) {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				super.failure(invocation, operation, defaultMsg);
				Log.i("DeleteMedia", "DeleteMedia Action Failed");
				listener.onFailed(new Throwable("DeleteMedia Failed."));
			}

			public void success(ActionInvocation invocation) {
				super.success(invocation);
				Log.i("DeleteMedia", "DeleteMedia Action Success");
				listener.onSuccess(invocation);
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * Pauses a download task with no listener; the outcome is only logged, and a missing renderer,
	 * service or action returns without any notice.
	 */
	public void makePauseDownloadTask(String task_ID_in, String taskContext_in) {
		reloadMediaRender();
		if (mediaRender == null)
			return;
		Service service = mediaRender.findService(ServiceId.valueOf(ServiceScanner.MediaManagerServiceID));
		if (service == null)
			return;
		Action serviceAction = service.getAction("PauseDownloadTask");
		if (serviceAction == null)
			return;
		ActionCallback callback = new PauseDownloadTask(service,task_ID_in, taskContext_in) {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				super.failure(invocation, operation, defaultMsg);
				Log.i("PauseDownloadTask", "PauseDownloadTask Action Failed");
			}

			public void success(ActionInvocation invocation) {
				super.success(invocation);
				Log.i("PauseDownloadTask", "PauseDownloadTask Action Success");

			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * Mirror of the pause method for resuming a task; its result is also only logged.
	 */
	public void makeResumeDownloadTask(String task_ID_in, String taskContext_in) {
		reloadMediaRender();
		if (mediaRender == null)
			return;
		Service service = mediaRender.findService(ServiceId.valueOf(ServiceScanner.MediaManagerServiceID));
		if (service == null)
			return;
		Action serviceAction = service.getAction("ResumeDownloadTask");
		if (serviceAction == null)
			return;
		ActionCallback callback = new ResumeDownloadTask(service,task_ID_in, taskContext_in) {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				super.failure(invocation, operation, defaultMsg);
				Log.i("ResumeDownloadTask", "ResumeDownloadTask Action Failed");
			}

			public void success(ActionInvocation invocation) {
				super.success(invocation);
				Log.i("ResumeDownloadTask", "ResumeDownloadTask Action Success");

			}
		};
		executeUpnpAction(callback);
	}

	// BrowseDownloadTask，此接口用于查看下载任务
	public void makeBrowseDownloadTask(String taskName_in, int perPage_in, int page_in, final IDownloadTaskListener listener) {
		// Pages through download tasks by task name, page size and page number. Unlike the delete
		// methods, its failure passes on the renderer's own message.
		reloadMediaRender();
		if (mediaRender == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("browse browse download task is null"));
			}
			return;
		}
		Service service = mediaRender.findService(ServiceId.valueOf(ServiceScanner.MediaManagerServiceID));
		if (service == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("browse browse service is null"));
			}
			return;
		}
		Action serviceAction = service.getAction("BrowseDownloadTask");
		if (serviceAction == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("browse browse createQueueAction is null"));
			}
			return;
		}
		// The paging arguments are handed to the callback as they are, so page numbering follows
		// whatever convention the renderer uses.
		ActionCallback callback = new BrowseDownloadTask(service, taskName_in, perPage_in, page_in) {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				super.failure(invocation, operation, defaultMsg);
				Log.i("BrowseDownloadTask", "BrowseDownloadTask Failed");
				listener.onFailed(new Exception(defaultMsg));
			}

			public void success(ActionInvocation invocation) {
				super.success(invocation);
				Log.i("BrowseDownloadTask", "BrowseDownloadTask Success");
				listener.onSuccess(invocation);
			}
		};
		executeUpnpAction(callback);
	}

	public void makeBrowseMedia(String objectID_in, String browseFlag_in, String mediaType_in, String filter_in, int perPage_in, int page_in, final IDownloadTaskListener listener) {
		// Browses media on the renderer by object id, browse flag, media type, filter and paging.
		// Failures are reported with fixed text.
		reloadMediaRender();
		if (mediaRender == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("browse media mediaRender is null"));
			}
			return;
		}
		Service service = mediaRender.findService(ServiceId.valueOf(ServiceScanner.MediaManagerServiceID));
		if (service == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("browse media service is null"));
			}
			return;
		}
		Action serviceAction = service.getAction("BrowseMedia");
		if (serviceAction == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("browse media createQueueAction is null"));
			}
			return;
		}
		// On success the raw ActionInvocation goes to the listener, which reads the browse results
		// from its output arguments.
		ActionCallback callback = new BrowseMedia(service, objectID_in,browseFlag_in, mediaType_in, filter_in, perPage_in, page_in) {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				super.failure(invocation, operation, defaultMsg);
				Log.i("BrowseMedia", "BrowseMedia Action Failed");
				listener.onFailed(new Throwable("BrowseMedia failed."));
			}

			public void success(ActionInvocation invocation) {
				super.success(invocation);
				Log.i("BrowseMedia", "BrowseMedia Action Success");
				listener.onSuccess(invocation);
			}
		};
		executeUpnpAction(callback);
	}

	public void makeGetMediaDiskInfo(final IDownloadTaskListener listener) {
		// Queries disk information on the renderer; the reply is passed on as the raw invocation.
		reloadMediaRender();
		if (mediaRender == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("get media disk info mediarender is null"));
			}
			return;
		}
		Service service = mediaRender.findService(ServiceId.valueOf(ServiceScanner.MediaManagerServiceID));
		if (service == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("get media disk info service is null"));
			}
			return;
		}
		Action serviceAction = service.getAction("GetMediaDiskInfo");
		if (serviceAction == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("get media disk info create queue action is null"));
			}
			return;
		}
		// This callback needs only the service, since the action takes no input.
		ActionCallback callback = new GetMediaDiskInfo(service) {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				super.failure(invocation, operation, defaultMsg);
				Log.i("GetMediaDiskInfo", "GetMediaDiskInfo Action Failed");
				listener.onFailed(new Throwable("GetMediaDiskInfo failed."));
			}

			public void success(ActionInvocation invocation) {
				super.success(invocation);
				Log.i("GetMediaDiskInfo", "GetMediaDiskInfo Action Success");
				listener.onSuccess(invocation);
			}
		};
		executeUpnpAction(callback);
	}

	/**
	 * Broadcast sent whenever new track metadata parses successfully in an AVTransport event, so
	 * screens showing the current song can refresh.
	 */
	private void updateMusicContentMenu() {
		WAApplication.me.sendBroadcast(new Intent("action_musicplay_change_song"));
	}

	/**
	 * The alarm methods pass the renderer and listener straight to AlarmController. There is no
	 * try block here, so an exception thrown at once reaches the caller rather than the listener.
	 */
	public void makeDlnaDeleteAlarmQueue(String AlarmName, final IDlnaQueryListener queryListener) {
		AlarmController.DeleteAlarmQueue(reloadMediaRender(), AlarmName, queryListener);
	}

	/**
	 * Reads the named alarm queue; the outcome arrives only through the listener given to
	 * AlarmController.
	 */
	public void makeDlnaGetAlarmQueue(String AlarmName, final IDlnaQueryListener queryListener) {
		AlarmController.GetAlarmQueue(reloadMediaRender(), AlarmName, queryListener);
	}

	public void makeDlnaSetAlarmQueue(AlarmInfo AlarmContext, final IDlnaQueryListener queryListener) {
		AlarmController.SetAlarmQueue(reloadMediaRender(), AlarmContext, queryListener);
	}
}

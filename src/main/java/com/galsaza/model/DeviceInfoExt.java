/*
 * Holds the last reported playback, volume, group and battery state of one networked speaker and
 * turns changes into app-wide broadcast intents. Each setter compares the new value with the
 * stored one and, only on a change, stores it and broadcasts; updateUI reaches only the currently
 * selected device, while the drag broadcasts go out for any device with a non-empty UUID. Remote
 * setters for volume, progress, play status and loop mode are gated by a DelayedTimer that the
 * matching ByLocal setter restarts, so a local change can hold off remote reports.
 * setDlnaSlaveList reconciles reported slaves against WASlaveListDeviceManager while holding its
 * slave-list lock.
 */
package com.galsaza.model;

import android.content.Intent;
import android.util.Log;

import com.galsaza.action.ttpod.TTPodAlbumInfoConverter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.service.delayvolume.DelayedTimer;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.XmlDoubanAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

public class DeviceInfoExt implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty until setDeviceUUID is called; while empty, updateDragUI and updateMaskDragUI send
	 * nothing and isSelectedUUID returns false.
	 */
	private String deviceUUID = "";
	/**
	 * The raw JSON string is kept only so an identical report can be skipped without parsing it
	 * again.
	 */
	private String dlnaSlaveList = ""; // slave list
	private String dlnaTrackMetaData = "";
	private int dlnaPlayMode = 0;
	private int dlnaCurrentVolume = 1;
	private String dlnaTrackURI = "";
	private String dlnaDesireMute = "0";
	private String dlnaAlbumArtURI = "";
	private int dlnaChannel = 0;
	private long dlnaTotalTime;
	private long dlnaTickTime;
	private String dlnaPlayStatus = "STOPPED";
	/**
	 * setDlnaTrackMetaData may replace this with a DoubanAlbumInfo instance, so callers should not
	 * keep the reference across metadata updates.
	 */
	public AlbumInfo albumInfo = new AlbumInfo();  	
	public AlbumInfo nextAlbumInfo = new AlbumInfo(); 
	private String dlnaPlayMedium = "SONGLIST-LOCAL"; 

	private String dlnaTrackSource = "";
	
	private int verUpdateFlag = 0;
	private int batteryFlag = 0;
	private int batteryPercent = 0;
	/**
	 * Restarted by the local volume methods; setDlnaCurrentVolume applies remote values only when
	 * this timer's isValidate returns true.
	 */
	DelayedTimer mVolumeDelayedTimer = new DelayedTimer(6000);
	public DelayedTimer mPreviousDelayedTimer = new DelayedTimer(2000);
	public DelayedTimer mNextDelayedTimer = new DelayedTimer(2000);
	public DelayedTimer mPausePlayDelayedTimer = new DelayedTimer(2000);
	public DelayedTimer mLoopModeDelayedTimer = new DelayedTimer(2000);
	public DelayedTimer mProgressDelayedTimer = new DelayedTimer(2000);

	/**
	 * Set to 1 by setDlnaPlayMediumByLocal; the next differing remote medium report is dropped and
	 * resets it to 0.
	 */
	private AtomicInteger atomicPlayMedium = new AtomicInteger();

	public void setDeviceUUID(String devicdeUUID) {

		this.deviceUUID = devicdeUUID;

	}

	public void setDlnaTrackMetaData(String trackMetaData) {
		String tm = dlnaTrackMetaData;
		if("uuid:70b44fc2-1dd2-11b2-bf50-a7723e00427e".equals(deviceUUID))
			System.err.println("===can update entry?" + !tm.equals(trackMetaData) + "," + albumInfo.title);
		Log.v("UpdateUI 1", "update metadata " + !tm.equals(trackMetaData));
		// Nothing is parsed or broadcast when the metadata string is unchanged.
		if (!tm.equals(trackMetaData)) {
			dlnaTrackMetaData = trackMetaData;

			AlbumInfo tmpAlbumInfo = null;
			// The parser is chosen from the stored track source, so setDlnaTrackSource must run
			// before this for the right format to be used; parse exceptions leave tmpAlbumInfo
			// null.
			if (getDlnaTrackSource().equals("Douban")) {
				try {
					tmpAlbumInfo = XmlDoubanAlbumInfo.convert2AlbumInfo(trackMetaData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (IPlayQueueTypeImpl.isExtTianTianMusic(getDlnaTrackSource()))
				tmpAlbumInfo = TTPodAlbumInfoConverter.convertTTPODAlbumInfo(trackMetaData);
			else if (IPlayQueueTypeImpl.isExtQPlay(getDlnaTrackSource()))
				tmpAlbumInfo = XmlAlbumInfo.convertQplayMeta2AlbumInfo(trackMetaData);

			else {
				try {
					tmpAlbumInfo = XmlAlbumInfo.convert2AlbumInfo(trackMetaData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (tmpAlbumInfo != null) {
				Log.v("UpdateUI 2", "update metadata parse  albumInfo ok ");
				// Title plus artist is used as the song identity, for example "Song" + "Band"
				// gives "SongBand"; a change in it triggers the extra cover broadcasts below.
				String oldKey = albumInfo.title + albumInfo.artist;
				String newKey = tmpAlbumInfo.title + tmpAlbumInfo.artist;
				if (albumInfo != null) {
					// A Douban result replaces the object so its station, song and like fields
					// survive; any other result is copied into the existing instance with parse.
					if (tmpAlbumInfo instanceof DoubanAlbumInfo) {
						if (!(albumInfo instanceof DoubanAlbumInfo)) {
							DoubanAlbumInfo doubanInfo = new DoubanAlbumInfo();
							doubanInfo.parse(tmpAlbumInfo);
							doubanInfo.StationID = ((DoubanAlbumInfo) (tmpAlbumInfo)).StationID;
							doubanInfo.SongID = ((DoubanAlbumInfo) (tmpAlbumInfo)).SongID;
							doubanInfo.Songlike = ((DoubanAlbumInfo) (tmpAlbumInfo)).Songlike;
							albumInfo = doubanInfo;
							albumInfo.sourceType = getDlnaTrackSource();
						} else { 
							albumInfo = tmpAlbumInfo;
							albumInfo.sourceType = getDlnaTrackSource();
						}
					} else { 
						albumInfo.parse(tmpAlbumInfo);
						albumInfo.sourceType = getDlnaTrackSource();
					}
				}
				setDlnaAlbumArtURI(tmpAlbumInfo.albumArtURI);
				if (oldKey.equals(newKey) == false) {
					updateDragUI(" update drag cover");  
					updateUI("album cover update ");
				}
			}
			Log.v("UpdateUI 3", "update metadata parse over ");
			// These run after every metadata change, even when no parser produced a result.
			updateDragUI(" update drag albumInfo");
			updateUI("album info update ");
		}
	}
	 
	/**
	 * Stored silently; no broadcast is sent for a new track URI.
	 */
	public void setDlnaTrackURI(String trackURI) {
		String uri = dlnaTrackURI;
		if (!uri.equals(trackURI)) {
			dlnaTrackURI = trackURI;
		}
	}

	public void setDlnaPlayMode(int loopMode) {
		// A remote loop-mode report is applied only when mLoopModeDelayedTimer validates;
		// setDlnaPlayModeByLocal skips that check.
		if (mLoopModeDelayedTimer.isValidate() == true) {
			if (dlnaPlayMode != loopMode) {
				dlnaPlayMode = loopMode;
				updateUI("play mode update ");
			} 
		} 
	}

	public void setDlnaPlayModeByLocal(int loopMode) {
		if (dlnaPlayMode != loopMode) {
			dlnaPlayMode = loopMode;
			updateUI("play mode update ");
		} 
	}	

	/**
	 * Sets the refresh flag and restarts the volume timer; synchronized with the volume setters on
	 * the same instance.
	 */
	public synchronized void prepareRefreshVolumeByLocal() {
		mVolumeDelayedTimer.setRefreshTime(true);
		mVolumeDelayedTimer.updateStartTime();
	}

	public synchronized void stopRefreshVolumeByLocal() {
		mVolumeDelayedTimer.setRefreshTime(false);
		mVolumeDelayedTimer.updateStartTime();
	}

	public synchronized void setDlnaCurrentVolume(int currentVolume) { 
		if (mVolumeDelayedTimer.isValidate() == true) {
			int vol = dlnaCurrentVolume;
			if (vol != currentVolume) {
				dlnaCurrentVolume = currentVolume;
				updateUI("volume update ");
				updateDragUI(" update drag volume");
			}
		} 
	}

	/**
	 * Restarts the volume timer before storing, so the following remote setDlnaCurrentVolume calls
	 * are checked against that restart.
	 */
	public synchronized void setDlnaCurrentVolumeByLocal(int currentVolume) {
		prepareRefreshVolumeByLocal();
		int vol = dlnaCurrentVolume;
		if (vol != currentVolume) {
			dlnaCurrentVolume = currentVolume;
			updateUI("volume update ");
			updateDragUI(" update drag volume");
		} 
	}	

	/**
	 * @param slaveList
	 *            json format {"slaves": num, "slave_list": [{"name", "uuid",
	 *            "ip", "mask", "version", "ssid", "volume", "mute",
	 *            "channel"}, ...]}
	 */
	public void  setDlnaSlaveList(String slaveList) {
		// The string is stored before parsing, so a malformed report is caught below and the same
		// string will not be parsed again on its next arrival.
		String slave = dlnaSlaveList;
		if (!slave.equals(slaveList)) {
			dlnaSlaveList = slaveList; 
			try { 
				JSONObject ja = new JSONObject(slaveList);         
				int slaves = ja.getInt("slaves");
				List< DeviceItem> slaveListjson = new ArrayList< DeviceItem>();
				List< DeviceItem> addItemList = new ArrayList< DeviceItem>();
				//将slave list添加到集合中
				if (slaves >= 1) {
					JSONArray jarr = ja.getJSONArray("slave_list");
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jc = jarr.getJSONObject(i);        
						 DeviceItem tmp = DeviceItem.withJsonConvert(jc);
						tmp.Router = this.deviceUUID;
	    				slaveListjson.add(tmp);
	    			} 
	    		}        
				// 获取本地的集合
				boolean needUpdateMask = false;  
				// The lock covers mark, match, add and remove; the finally block releases it even
				// when one of those steps throws.
				WASlaveListDeviceManager.me().lockSlaveList();
				try {
				List< DeviceItem> tmpSlaveList = WASlaveListDeviceManager.me().findSlaveDeviceByRouter(deviceUUID); 
				// Every known slave of this router is first marked for removal; matching a
				// reported UUID clears the mark. Example: known A and B, reported B and C gives B
				// updated, C added and A removed.
				for (int i = 0; i < tmpSlaveList.size(); i++) 
					tmpSlaveList.get(i).needremoved = 1;
				// 判断各中，是否存在原来的；2 不存在的添加到集合中
				for (int j = 0; j < slaveListjson.size(); j++) {
					boolean match = false;
					 DeviceItem reportedSlave = slaveListjson.get(j);
					for (int i = 0; i < tmpSlaveList.size(); i++) {
						 DeviceItem devitem = tmpSlaveList.get(i);   
						if (devitem.uuid.equals(reportedSlave.uuid)) {
							match = true; 
							devitem.pendMask = reportedSlave.pendMask;
							
							// Outside AP mode the mask is also copied to the UPnP device list, and
							// a differing mask schedules one mask broadcast after the lock is
							// released.
							if(WAApplication.me.isWifiConnectAP==false){   
								 DeviceItem upnpSlave = WAUpnpDeviceManager.me().getDeviceItemByuuid(devitem.uuid);
								if(upnpSlave!=null){
									String pendMask = upnpSlave.pendMask;
									if(pendMask.equals(devitem.pendMask)==false){
										upnpSlave.pendMask = devitem.pendMask;
										needUpdateMask = true;
									}
									upnpSlave.Router = devitem.Router;  	
								}
							}
							devitem.devInfoExt.setDlnaChannel(reportedSlave.devInfoExt.getDlnaChannel());
							// This goes through the slave's own volume timer, so a slave volume
							// changed locally can keep its value over the reported one.
							devitem.devInfoExt.setDlnaCurrentVolume(reportedSlave.devInfoExt.getDlnaCurrentVolume());
							devitem.devInfoExt.setDlnaDesireMute(reportedSlave.devInfoExt.getDlnaDesireMute());
							devitem.needremoved = 0;  
							updateSlaveDragUI(devitem.uuid);
							break;
						}									
					}
					if (match == false) { 
						WASlaveListDeviceManager.me().addDeviceItemByuuid(reportedSlave.uuid, reportedSlave);
						addItemList.add(reportedSlave);
						AddSlaveDragUI(reportedSlave.uuid);    
					} 
				}

				// Slaves still marked with 1 were absent from the report and are removed from the
				// manager, each with a removal broadcast.
				for (int i = 0; i < tmpSlaveList.size(); i++) {
					 DeviceItem devitem = tmpSlaveList.get(i);   
					if (devitem.needremoved == 1) {
						Log.d("slaveConfig", " isChecking ...devinfoExt remove #1" + devitem.ssidName+",uuid==>"+devitem.uuid); 
						WASlaveListDeviceManager.me().removeDeviceItemByuuid(devitem.uuid);                   
						RemoveSlaveDragUI(devitem.uuid);
					}
				}
				} finally {
				WASlaveListDeviceManager.me().UnlockSlaveList();
				}
				// Sent after unlocking so the broadcast is not made while the slave list is
				// locked.
				if(needUpdateMask){
					this.updateMaskDragUI();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stored without a broadcast; listeners pick it up with the next tick update.
	 */
	public void setDlnaTotalTime(long totalTime) {
		long tot = dlnaTotalTime;
		if (tot != totalTime) {
			dlnaTotalTime = totalTime;
		}
	}

	public synchronized void setDlnaTickTime(long tickTime) {
		// Remote progress is ignored unless the progress timer validates, and the UI broadcast is
		// skipped while the sliding panel is collapsed.
		if (mProgressDelayedTimer.isValidate() == true) {
			long tick = dlnaTickTime;
			if (tick != tickTime) {
				dlnaTickTime = tickTime;
				if(!FragMenuContentCT.isSlidingUpPanelCollapsed)
					updateUI("tick time update ");
			}
		} 
	}

	/**
	 * Restarts the progress timer and always broadcasts on a change, whatever the panel state.
	 */
	public synchronized void setDlnaTickTimeByLocal(long tickTime) {
		mProgressDelayedTimer.updateStartTime();
		long tick = dlnaTickTime;
		if (tick != tickTime) {
			dlnaTickTime = tickTime;
			updateUI("tick time update ");
		}
	}	

	// playstatus
	public void setDlnaPlayStatus(String playStatus) {
		// A remote play status is applied only when the pause/play timer validates; on a change
		// the menu slide fragment is also told to hide.
		if (mPausePlayDelayedTimer.isValidate() == true) {
			String pstatus = dlnaPlayStatus;
			if (!pstatus.equals(playStatus)) {
				dlnaPlayStatus = playStatus;
				updateUI("play status update");
				updateDragUI("play status update");
				MenuSlideInstaller.me().notifyFragmentHide();
			}
		} 
	}

	/**
	 * Restarts the pause/play timer before applying, the same order the other ByLocal setters use.
	 */
	public void setDlnaPlayStatusByLocal(String playStatus) {
		mPausePlayDelayedTimer.updateStartTime();
		String pstatus = dlnaPlayStatus;
		if (!pstatus.equals(playStatus)) {
			dlnaPlayStatus = playStatus;
			updateUI("play status update");
			updateDragUI("play status update");
			MenuSlideInstaller.me().notifyFragmentHide();
		}
	}

	public void setDlnaDesireMute(int desireMute) {
	}

	public void setDlnaDesireMute(String desireMute) {
		String mute = dlnaDesireMute;
		// A null value is ignored and leaves the stored mute string unchanged.
		if (desireMute != null && !mute.equals(desireMute)) {
			dlnaDesireMute = desireMute;
			updateUI("mute update ");
		}
	}

	/** 电池相关 **/
	public void setBatteryPercent(int flag, int percent) {
		// Values of 100 or more are stored as 100, so 120 gives 100; the flag is only updated for
		// a non-zero percent, and every call ends with a drag broadcast.
		if (percent != 0) {
			batteryFlag = flag;
			if (this.batteryFlag == 1) { 

			}
			if (percent >= 100) { 
				batteryPercent = 100;
			} else
				batteryPercent = percent;
		} else if (percent == 0) {
			batteryPercent = percent;
		}
		updateDragUI(" update drag  all");
	}

	public int getBatteryPercent() {
		return batteryPercent; 
	}

	public int getBatteryFlag() {
		return batteryFlag;
	}

	/**
	 * Always broadcasts, even when the flag is unchanged.
	 */
	public void setVerUpdateFlag(int flag) {
		verUpdateFlag = flag;
		updateDragUI(" update drag  all");
	} 

	public int getVerUpdateFlag() {
		return verUpdateFlag;
	}

	public void setDlnaPlayMedium(String playMedium) {
		String pm = dlnaPlayMedium;
		System.out.println("playMedium：" + playMedium);

		// When a local switch is pending the first differing report is dropped, for example local
		// X then remote Y resets the flag and keeps X; a later remote X takes the else branch.
		if (!pm.equals(playMedium)) {
			// 切换直接返回
			if (atomicPlayMedium.get() == 1) {
				atomicPlayMedium.set(0);
			} else {
				dlnaPlayMedium = playMedium;
				updateUI("tracksource update ");
				/*** 更新menubar配置  ****/
				DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
				// The menu bar is reconfigured only when this object belongs to the currently
				// selected device.
				if (currentDeviceItem != null && getDeviceUUID().length() != 0 && getDeviceUUID().equals(currentDeviceItem.uuid)) {
					int plm = MenuBarConstantsImpl.convertMediaType2PLM(playMedium);
					// 设置显示 
					MenuSlideInstaller.me().getMenuBarConfigure().setPLMByTimer(plm);
					MenuSlideInstaller.me().notifySupportMenu();
				}
			} 
		} else {

			// Same medium reported: with no local switch pending, the menu bar is resynced only if
			// its cached PLM differs; a pending flag stays at 1 here.
			int val = atomicPlayMedium.get();
			if (val == 0 && isSelectedUUID()) {
				/***** 更新menubar配置 帅选相同设备  ****/
				int plm = MenuBarConstantsImpl.convertMediaType2PLM(playMedium);
				int cachePlm = MenuSlideInstaller.me().getMenuBarConfigure().getPLM();
				if (plm != cachePlm) {
					// 设置显示 
					MenuSlideInstaller.me().getMenuBarConfigure().setPLMByTimer(plm);
					MenuSlideInstaller.me().notifySupportMenu();
				}
			}
		}

	}

	/**
	 * Sets the PLM immediately with setPLM rather than setPLMByTimer and does not call
	 * notifySupportMenu.
	 */
	public void setDlnaPlayMediumByLocal(String playMedium) {
		atomicPlayMedium.set(1);
		dlnaPlayMedium = playMedium;
		// 设置显示 
		int plm = MenuBarConstantsImpl.convertMediaType2PLM(playMedium);
		MenuSlideInstaller.me().getMenuBarConfigure().setPLM(plm);
		updateUI("tracksource update ");
	}

	public void setDlnaChannel(int channel) {
		int chan = dlnaChannel;
		if (chan != channel) {
			dlnaChannel = channel;
			updateUI("channel update ");
			updateDragUI(" update drag channel ");
		}
	}

	public void setDlnaTrackSource(String trackSource) {
		String tsrc = dlnaTrackSource;
		// sourceType on the current album info is refreshed on every call, even when the source is
		// unchanged.
		albumInfo.sourceType = trackSource;
		if (!tsrc.equals(trackSource)) {
			dlnaTrackSource = trackSource;
			updateUI("tracksource update ");
		}
	}

	public void setDlnaAlbumArtURI(String albumArtURI) {
		String albumUri = dlnaAlbumArtURI;
		// Also called from setDlnaTrackMetaData, so a new cover URI broadcasts both drag and
		// detail updates.
		if (!albumUri.equals(albumArtURI)) {
			dlnaAlbumArtURI = albumArtURI;	
			Log.v("UpdateUI 4","updateDragUI , setDlnaAlbumArtURI ="+getDeviceUUID());
			updateDragUI(" update drag cover");
			updateUI("album cover update ");
		}
	}

	/**
	 * True only when a current device exists, this UUID is non-empty and equal to the current
	 * device's UUID.
	 */
	boolean isSelectedUUID() {
		DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
		boolean isSelected = false;
		if (currentDeviceItem != null) {
			if(getDeviceUUID().length() == 0)
			{
				Log.v("vfrag","getDeviceUUID.length is 0="+getDeviceUUID());
			} else if (getDeviceUUID().equals(currentDeviceItem.uuid)) {
				isSelected = true;		  
			}
		}
		return isSelected;
	}

	/**
	 * 更新详细界面数据
	 */
	private void updateUI(String updateAction) {
		// The given action string becomes the intent action, so receivers filter by it; devices
		// other than the selected one send nothing.
		if (isSelectedUUID()) { 
			Intent in = new Intent();
			in.setAction(updateAction);
			in.putExtra("DeviceUUID", getDeviceUUID());
			WAApplication.me.sendBroadcast(in);
		}
	}

	/**
	 * 更新拖拽界面数据
	 */
	private void updateDragUI(String updateAction) {
		// Whatever updateAction is passed, the intent goes out with the fixed drag-all action and
		// this device's UUID.
		if (getDeviceUUID().length() != 0 ) {
			Intent in = new Intent();
			in.setAction(" update drag  all");
			Log.v("UpdateUI 5","updateDragUI="+getDeviceUUID());
			in.putExtra("DeviceUUID", getDeviceUUID());
			WAApplication.me.sendBroadcast(in);
		}
	}

	private void updateMaskDragUI() {
		// Reuses the "slave_add" action but carries the master's UUID rather than a slave's.
		if (getDeviceUUID().length() != 0 ) {
			Intent in = new Intent();
			in.setAction("slave_add");
			Log.v("vfrag","updateDragUI="+getDeviceUUID());
			in.putExtra("DeviceUUID", getDeviceUUID());
			WAApplication.me.sendBroadcast(in);
		}
	}	

	/**
	 * 发送从设备的更新广播
	 */
	private void updateSlaveDragUI(String slaveDeviceUUID) {
		// Sent per matched slave during reconciliation with the slave's UUID, so receivers refresh
		// that slave only.
		if (slaveDeviceUUID != null && slaveDeviceUUID.length() != 0 ) {
			Intent in = new Intent();
			in.setAction(" update drag  all");
			Log.v("vfrag","updateSlaveDragUI="+slaveDeviceUUID);
			in.putExtra("DeviceUUID", slaveDeviceUUID);
			WAApplication.me.sendBroadcast(in);
		}
	}

	/**
	 * 发送删除从设备的广播
	 */
	private void RemoveSlaveDragUI(String slaveDeviceUUID) {
		// Paired with removeDeviceItemByuuid during reconciliation.
		if (slaveDeviceUUID != null && slaveDeviceUUID.length() != 0 ) {
			Intent in = new Intent();
			in.setAction("slave_rm");
			Log.v("vfrag","updateSlaveDragUI="+slaveDeviceUUID);
			in.putExtra("DeviceUUID", slaveDeviceUUID);
			WAApplication.me.sendBroadcast(in);
		}
	}
	
	/**
	 * 发送添加从设备的广播
	 */
	private void AddSlaveDragUI(String slaveDeviceUUID) {
		// Paired with addDeviceItemByuuid for slaves reported for the first time.
		if (slaveDeviceUUID != null && slaveDeviceUUID.length() != 0 ) {
			Intent in = new Intent();
			in.setAction("slave_add");
			Log.v("vfrag","updateSlaveDragUI="+slaveDeviceUUID);
			in.putExtra("DeviceUUID", slaveDeviceUUID);
			WAApplication.me.sendBroadcast(in);
		}
	}	

	// get , set

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public String getDlnaSlaveList() {
		return dlnaSlaveList;
	}

	public String getDlnaTrackMetaData() {
		return dlnaTrackMetaData;
	}

	public long getDlnaTotalTime() {
		return dlnaTotalTime;
	}

	public long getDlnaTickTime() {
		return dlnaTickTime;
	}

	public int getDlnaPlayMode() {
		return dlnaPlayMode;
	}

	public int getDlnaCurrentVolume() {
		return dlnaCurrentVolume;
	}

	public String getDlnaTrackURI() {
		return dlnaTrackURI;
	}

	public String getDlnaDesireMute() {
		return dlnaDesireMute;
	}

	public String getDlnaAlbumArtURI() {
		return dlnaAlbumArtURI;
	}

	public int getDlnaChannel() {
		return dlnaChannel;
	}

	public String getDlnaPlayStatus() {
		return dlnaPlayStatus;
	}

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}	

	public AlbumInfo getNextAlbumInfo() {
		return nextAlbumInfo; 
	}

	public String getDlnaPlayMedium() {
		return dlnaPlayMedium;
	}

	public String getDlnaTrackSource() {
		return dlnaTrackSource;
	}	

	
	public boolean isStatusPlaying() {
		// Null-safe comparison against the exact status string; any other status, including the
		// initial "STOPPED", gives false.
		return dlnaPlayStatus != null && dlnaPlayStatus.equals("PLAYING");
	}

	public boolean isStatusPlayingOrPaused() {
		// True for "PLAYING" or "PAUSED_PLAYBACK"; a null status gives false.
		return dlnaPlayStatus != null
				&& (dlnaPlayStatus.equals("PLAYING") || dlnaPlayStatus
						.equals("PAUSED_PLAYBACK"));
	}	
}

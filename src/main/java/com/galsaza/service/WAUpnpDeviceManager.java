/*
 * Keeps the UPnP devices in a single registry, keyed by uuid and kept in insertion order, with a
 * ReentrantLock around most map access. Building the singleton also starts PlayingDeviceFinder on
 * the same map. Every 8 seconds it copies the values under the manager's lock and checks whether
 * any device reports the DLNA play status "PLAYING". It then sets the menu bar and sends the
 * matching all-device notification through PlayingStatusController. getUpnpDeviceMasterList picks
 * out the devices whose pendSlave is "master".
 */
package com.galsaza.service;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.menubar.MenuBarConfigure;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.playstatus.PlayingStatusController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 设备列表管理
 *
 */
public class WAUpnpDeviceManager {

	/**
	 * Creating this instance also starts the finder thread, so it begins running the first time
	 * the class is used.
	 */
	private static WAUpnpDeviceManager me = new WAUpnpDeviceManager();
	private LinkedHashMap<String, DeviceItem> upnpDevices = new LinkedHashMap<String, DeviceItem>();
	private ReentrantLock lock = new ReentrantLock();

	private WAUpnpDeviceManager() {


		// The thread gets this same map object, so it sees later additions and removals; it locks
		// through me(), not through a field of its own.
		new PlayingDeviceFinder(upnpDevices).start();
	}

	public static WAUpnpDeviceManager me() {
		return me;
	}

	/**
	 * lock() and unlock() hand out the registry lock; doFind uses them to take its snapshot.
	 */
	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	public void addDeviceItemByuuid(String devuuid, DeviceItem item) {
		lock.lock();

		try {
			upnpDevices.put(devuuid, item);
		} finally {
			lock.unlock();
		}
	}

	public void removeDeviceItemByuuid(String devuuid) {
		lock.lock();
		try {
			upnpDevices.remove(devuuid);
		} finally {
			lock.unlock();
		}
	}

	public List<DeviceItem> getUpnpDeviceMasterList(){
		List<DeviceItem> masterList = new ArrayList<DeviceItem>();
		lock.lock();
		Collection<DeviceItem> tmpVal = upnpDevices.values();
		for (DeviceItem dev : tmpVal) {
			// Only the exact value "master" is selected; the result is a new list in insertion
			// order.
			if(dev.pendSlave.equals("master")){
				masterList.add(dev);
			}
		}
		lock.unlock();
		return masterList;
	}
	
	public boolean hasDeviceItem(DeviceItem deviceItem) {
		lock.lock();
		try {
			return upnpDevices.containsKey(deviceItem.uuid);
		} finally {
			lock.unlock();
		}
	}

	public DeviceItem getDeviceItemByuuid(String devuuid) {
		return upnpDevices.get(devuuid);
	}

	/**
	 * 获取所有的设备
	 * 
	 * @return List
	 */
	public List<DeviceItem> getAllDevices() {
		lock.lock();
		// A copy, so the caller can iterate it after the lock is released.
		List<DeviceItem> devices = new ArrayList<DeviceItem>();
		Collection<DeviceItem> tmpVal = upnpDevices.values();
		devices.addAll(tmpVal);
		lock.unlock();
		return devices;
	}

	public int getCount() {
		lock.lock();
		try {
			return upnpDevices.size();
		} finally {
			lock.unlock();
		}
	}

	public boolean hasDevices() {
		return upnpDevices.size() > 0;
	}

	public void clear() {
		lock.lock();

		try {
			upnpDevices.clear();
		} finally {
			lock.unlock();
		}
	}
	
	
	/**
	 * 每隔8秒search 一次设备，来搜索当前有没有PLAYING的设备
	 * 如果有则通过MenuBar控制播放暂停
	 *
	 */
	private static class PlayingDeviceFinder extends Thread{
		private boolean isRunning = true;
		private LinkedHashMap<String, DeviceItem> upnpDevices = null;
		public PlayingDeviceFinder(LinkedHashMap<String, DeviceItem> upnpDevices){
			this.upnpDevices = upnpDevices;
		}
		
		
		public void run() {
			super.run();
			// The thread sleeps before each search, so the first doFind runs about 8 seconds after
			// start. An interrupt only prints a stack trace, and the search still runs.
			while(isRunning){
				try {
					Thread.sleep(8000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				doFind();
			}
		}
		
		private void doFind() {
			DeviceItem[] deviceItems;
			WAUpnpDeviceManager.me().lock();
			try {
				// Copying under the lock lets the scan and the notifications below run without
				// holding it.
				deviceItems = upnpDevices.values().toArray(new DeviceItem[0]);
			} finally {
				WAUpnpDeviceManager.me().unlock();
			}
			boolean hasPlaying = false;
			for(DeviceItem d : deviceItems){
				// Null entries are skipped, and the scan stops at the first device reporting
				// "PLAYING".
				if(d != null
						&& d.devInfoExt.getDlnaPlayStatus().equals("PLAYING")){
					hasPlaying = true;
					break;
				}
			}
			
			MenuBarConfigure mbc = MenuSlideInstaller.me().getMenuBarConfigure();
			mbc.setPlayingOrPauseAllByTimer(hasPlaying);
			// When a device is playing, notifyPauseAllDevice is sent; otherwise
			// notifyPlayingAllDevice is sent.
			if(hasPlaying){
				PlayingStatusController.me().notifyPauseAllDevice();
			} else {
				PlayingStatusController.me().notifyPlayingAllDevice();
			}
		}
	}
}

/*
 * Keeps the slave devices in a single shared registry, keyed by device uuid and kept in insertion
 * order. Each method takes the same ReentrantLock around its access to the map. Lookups by Router
 * scan the stored values and return matches in insertion order. lockSlaveList and UnlockSlaveList
 * expose that lock, so a caller can hold it across several calls; because it is reentrant, the
 * inner methods can lock again on the same thread.
 */
package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Slave list manager 
 * 
 *
 */
public class WASlaveListDeviceManager {

	/**
	 * Created eagerly when the class loads; with the constructor private, me() is the only way to
	 * reach it.
	 */
	private static WASlaveListDeviceManager me = new WASlaveListDeviceManager();
	/**
	 * Putting an existing uuid again replaces its item but keeps the position that uuid first had
	 * in the iteration order.
	 */
	private LinkedHashMap<String, DeviceItem> SlaveDevices = new LinkedHashMap<String, DeviceItem>();
	private ReentrantLock lock = new ReentrantLock();

	private WASlaveListDeviceManager() {
	}

	public static WASlaveListDeviceManager me() {
		return me;
	}

	/**
	 * Every lockSlaveList must be matched by UnlockSlaveList on the same thread; unlocking from a
	 * thread that does not hold the lock throws IllegalMonitorStateException.
	 */
	public void lockSlaveList() {
		lock.lock();
	}

	public void UnlockSlaveList() {
		lock.unlock();
	}

	public void addDeviceItemByuuid(String devuuid, DeviceItem item) {
		lock.lock();

		try {
			SlaveDevices.put(devuuid, item);
		} finally {
			lock.unlock();
		}
	}

	public void removeDeviceItemByuuid(String devuuid) {
		lock.lock();
		try {
			SlaveDevices.remove(devuuid);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Matching is by the item's uuid key only, so a different DeviceItem object with the same uuid
	 * counts as present.
	 */
	public boolean hasDeviceItem(DeviceItem deviceItem) {
		lock.lock();
		boolean ret = SlaveDevices.containsKey(deviceItem.uuid);
		lock.unlock();
		return ret;
	}

	public DeviceItem getDeviceItemByuuid(String devuuid) {
		lock.lock();
		DeviceItem item = SlaveDevices.get(devuuid);
		lock.unlock();
		return item;
	}

	/**
	 * 查找主设备下所有从设备
	 * @param Router
	 * @return List<DeviceItem>
	 */
	public List<DeviceItem> findSlaveDeviceByRouter(String Router){
		// Built fresh on each call, so it is empty rather than null when no slave has this Router.
		List<DeviceItem> slaveRouter = new ArrayList<DeviceItem>();
		lock.lock();
		Collection<DeviceItem> tmpVal = SlaveDevices.values();
		for (DeviceItem dev : tmpVal) {
			if (dev.Router.equals(Router)) {
				slaveRouter.add(dev);
			}
		}
		lock.unlock();
		return slaveRouter;
	}
	
	/**
	 * Returns the first match in insertion order, or null when none matches.
	 */
	public DeviceItem getDeviceItemByRouter(String Router) {
		lock.lock();
		DeviceItem[] devItems = SlaveDevices.values().toArray(new DeviceItem[0]);
		DeviceItem item = null;
		for (int i = 0; i < devItems.length; i++) {
			if (devItems[i].Router.equals(Router)) {
				item = devItems[i];
				break;
			}
		}
		lock.unlock();
		return  item;
	}
	

	public void clear() {
		lock.lock();
		try {
			SlaveDevices.clear();
		} finally {
			lock.unlock();
		}
	}

	public Collection<DeviceItem> getSlavesAll() {
		lock.lock();
		try {
			// This is the map's values view, not a copy, so later changes made through this
			// manager show through it.
			return SlaveDevices.values();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 查找主设备下所有从设备，同时设备分组中屏蔽设备的排在下面的
	 * @param Router
	 * @return
	 */
	public List<DeviceItem> findSortSlaveDeviceByRouter(String Router){
		List<DeviceItem> slaveRouter = new ArrayList<DeviceItem>();
		try {
			lock.lock();
			Collection<DeviceItem> tmpVal = SlaveDevices.values();
			List<DeviceItem> maskSlaves = new ArrayList<DeviceItem>();
		
			for (DeviceItem dev : tmpVal) {
				if (dev.Router.equals(Router)) {
					// Only the exact string "mask" sends a device to the tail list. For A
					// (unmasked), B ("mask") and C (unmasked) on one router, the result is A, C,
					// B.
					if(dev.pendMask.equals("mask")) {
						maskSlaves.add(dev);
					} else {
						slaveRouter.add(dev);
					}
				}
			}
			slaveRouter.addAll(maskSlaves);
		} finally {
			lock.unlock();
		}
		
		return slaveRouter;
	}

	/**
	 * 获取所有从设备个数
	 * @return
	 */
	public int getCount(){
		lock.lock();
		try {
			// Counts slaves under every router, not just one.
			return SlaveDevices.size();
		} finally {
			lock.unlock();
		}
	}
	
}

/*
 * Holds a single process-wide current network sound item and a play-status string, reached through
 * me(). getData, setData and setSoundStatus all take the shared ReentrantLock. isPlaying reads the
 * volatile status without the lock and returns true only when it equals the first entry of
 * playSoundStatusSet.
 */
package com.galsaza.model;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NetSoundData {

	public final static String[] playSoundStatusSet = {"play","nonplay"};
	private volatile NetSoundItem data = null;
	private volatile String playSoundStatus = null;
	
	Lock lock = new ReentrantLock();
	private NetSoundData() {
		
	}
	
	public NetSoundItem getData() {
		lock.lock();
		try {
			return this.data;
		} finally {
			lock.unlock();
		}
		
	}

	public void setData(NetSoundItem data) {
		lock.lock();
		try {
			this.data = data;
		} finally {
			lock.unlock();
		}
	}
	
	static class InstanceBinder {
		public static final NetSoundData pd = new NetSoundData();
	}
	
	/**
	 * The holder class is loaded, and the instance built, on the first call here.
	 */
	public static NetSoundData me() {
		return InstanceBinder.pd;
	}
	
	public void setSoundStatus(String playStatus){
		lock.lock();
		try {
			this.playSoundStatus= playStatus;
		} finally {
			lock.unlock();
		}
	}
	
	public boolean isPlaying()
	{
		if(this.playSoundStatus!=null && this.playSoundStatus.equals(playSoundStatusSet[0]))
		{
			return true;
		}
		return false;
	}
}

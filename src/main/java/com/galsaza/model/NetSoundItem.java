/*
 * Serializable record of one network sound: its name, URL and device name, plus two int flags;
 * toString prints all five fields.
 */
package com.galsaza.model;

import java.io.Serializable;

public class NetSoundItem implements Serializable  {
	private static final long serialVersionUID = 1L;
	public int		isKept;
	public int		isPlaying;
	public String 	soundName;
	public String 	soundUrl;
	public String  	deviceName;
	
	@Override
	public String toString() {
		return "NetSoundItem_t [isKept=" + isKept + ", isPlaying="
				+ isPlaying + ", soundName=" + soundName + ", soundUrl=" + soundUrl
				+ "deviceName:"+ deviceName +"]";
	}
}

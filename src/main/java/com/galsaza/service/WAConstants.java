/*
 * Shared constants: numeric codes for where a song comes from, and the string names of playback
 * sources such as line-in, network song lists, USB, AirPlay, Bluetooth and Spotify.
 */
package com.galsaza.service;

public class WAConstants {
	public interface ISongSrcType{
		int Type0_Local = 0;
		int Type1_UDisk = 1;
		int Type2_Radio = 2;
		int Type3_TTMusic = 3;
	}
	
	public interface IStorageMediumType{
		String NONE = "NONE";
		String LINE_IN = "LINE-IN";
		String OPTICAL = "OPTICAL";
		String SONGLIST_LOCAL = "SONGLIST-LOCAL";
		String SONGLIST_NETWORK = "SONGLIST-NETWORK";
		String STATION_NETWORK = "STATION-NETWORK";
		String EXTERNAL_USB = "EXTERNAL_USB";
		String THIRD_DLNA = "THIRD-DLNA";
		String AIRPLAY = "AIRPLAY";
		String UDISK = "UDISK";
		String BLUETOOTH = "BLUETOOTH";
		String SPOTIFY = "SPOTIFY";
		String UNKNOWN = "UNKNOWN";
	}

}

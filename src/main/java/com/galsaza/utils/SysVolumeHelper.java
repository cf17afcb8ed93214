/*
 * Routes hardware volume key presses to a caller-supplied listener, moves the music stream volume
 * one step at a time, and provides a short vibration helper. onKeyDown reads the current and
 * maximum volume of the stream and reports both to the listener method that matches the key.
 * updateSystemVolume raises or lowers the same stream by one step within its bounds.
 * setVolumeStreamTypeInActivity binds an activity's volume keys to that stream, so every value
 * reported, adjusted or bound refers to one stream.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

public class SysVolumeHelper {

	/**
	 * The only stream that is read, adjusted or bound anywhere in this class, so changing it
	 * changes all three together.
	 */
	static final int AudioStreamType = AudioManager.STREAM_MUSIC;
	
	public interface IOnSysVolumeChanged
	{
		void onVolumeUp(int curVolume, int MaxVolumne);
		void onVolumeDown(int curVolume, int MaxVolumne);	
		void onVolumeMute(int curVolume, int MaxVolumne);
	}
	
	/**
	 * Does nothing when onVol is null. The listener receives the levels as read when the key
	 * arrives. Keys other than up, down and mute still log but call no listener method.
	 */
	public static void onKeyDown(Application app, int keyCode, KeyEvent keyEvent, IOnSysVolumeChanged onVol)
	{
		if (onVol != null)
		{
			AudioManager audioManager = (AudioManager) app
					.getSystemService(Context.AUDIO_SERVICE);
			
			int currentVolume 	= audioManager.getStreamVolume(AudioStreamType);
			int maxVolume 		= audioManager.getStreamMaxVolume(AudioStreamType);
			
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				onVol.onVolumeUp(currentVolume, maxVolume);	
			}
			else  if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				onVol.onVolumeDown(currentVolume, maxVolume);	
			}
			else  if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
			{
				onVol.onVolumeMute(currentVolume, maxVolume);	
			}
			
			Log.v("curvol", "current system's volume is " + currentVolume + " ,max volume is " + maxVolume);
		}
	}
	
	/**
	 * Moves the stream one step and never goes past 0 or the maximum; at 15 of 15, for example, an
	 * increase is skipped. value is not read, and the flag 0 asks for no volume UI or sound.
	 */
	public static void updateSystemVolume(Application app, int value, boolean isIncreasing)
	{
		AudioManager audioManager = (AudioManager) app
				.getSystemService(Context.AUDIO_SERVICE);
		
		int currentVolume 	= audioManager.getStreamVolume(AudioStreamType);
		int maxVolume 		= audioManager.getStreamMaxVolume(AudioStreamType);
		
		if (isIncreasing)
		{
			if (currentVolume + 1 <= maxVolume)
			{
				audioManager.adjustStreamVolume(AudioStreamType,
						AudioManager.ADJUST_RAISE, 0);
			}
		}
		else
		{
			if (currentVolume- 1  >= 0)
			{
				audioManager.adjustStreamVolume(AudioStreamType,
						AudioManager.ADJUST_LOWER, 0);
			}
		}
		
		Log.v("curvol", " current system's volume adjusted is " + currentVolume + " ,max volume is " + maxVolume);
	}
	
	public static void setVolumeStreamTypeInActivity(Activity activity)
	{
		activity.setVolumeControlStream(AudioStreamType);
	}
	
	/**
	 * 简单震动
	 */
	public static void Vibrate(final Context context) { 
	    Vibrator vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for 200 ms.
		vibrator.vibrate(200L);
    }

}

/*
 * Broadcasts play-all and pause-all events to registered observers through one shared instance,
 * created on the first call to me() by the holder class.
 */
package com.galsaza.model.playstatus;

import java.util.Observable;

public class PlayingStatusController extends Observable
{
	private static class ControllerCreator
	{
		static PlayingStatusController mCtrlInstance = new PlayingStatusController();
	}

	private PlayingStatusController()
	{
	}

	public static PlayingStatusController me()
	{
		return ControllerCreator.mCtrlInstance;
	}
	public void notifyPlayingAllDevice(){
		// setChanged must come first, or notifyObservers delivers nothing.
		setChanged();
		PlayingStatusItem msg = new PlayingStatusItem(PlayingStatusItem.TYPE_PLAYING_ALL);
		notifyObservers(msg);
	}
	public void notifyPauseAllDevice(){
		setChanged();
		PlayingStatusItem msg = new PlayingStatusItem(PlayingStatusItem.TYPE_PAUSE_ALL);
		notifyObservers(msg);
	}
}

package com.galsaza.service.delayvolume;

/**
 * Receives the volume chosen on a seek bar, rate-limited by VolumeSeekListenerImpl.
 */
public interface ISendVolumeListener {

	public void sendVolume(int volume);

	public void onSeekChanged();

	public void onSeekStart();

	public void onSeekStop();
}

/*
 * Turns volume SeekBar drags into rate-limited volume sends. Touch-down starts a SampleTask thread
 * that, every 150 ms, passes the latest mProgress to sendVolume. sendVolume drops changes smaller
 * than 2, records the new value in mVolume and runs sendVolumeTask on a cached pool, which hands
 * mVolume to ISendVolumeListener. A first move of more than 10 after touch-down is reverted and
 * marks the whole drag as wrong. Release stops the sampler and sends the final position unless the
 * drag was marked wrong.
 */
package com.galsaza.service.delayvolume;

import android.util.Log;
import android.widget.SeekBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VolumeSeekListenerImpl implements SeekBar.OnSeekBarChangeListener {
	private final long MAX_DEST_TIME = 150;
	/**
	 * With mVolume 40, progress 41 is skipped and 42 is sent.
	 */
	private final int MAX_VOLUME_DEVISION = 2;
	private int mVolume = 0;
	/**
	 * Volatile because the UI thread writes it and SampleTask reads it.
	 */
	private volatile int mProgress = 0;

	private int MAX_VOLUME = 100;
	private int MIN_VOLUME = 0;
	ExecutorService exec = Executors.newCachedThreadPool();
	ISendVolumeListener sendVolumeListener;
	private int iSeekBarStart = 0;
	private int iSeekBarProcess = 0;
	private boolean bStartDrag = false;
	private boolean bProcessDrag = false;
	private boolean bDragWrong = false;


	public VolumeSeekListenerImpl() {
	}

	public VolumeSeekListenerImpl(ISendVolumeListener sendVolumeListener) {
		this.sendVolumeListener = sendVolumeListener;
	}

	public int getVolume() {
		return mVolume;
	}

	Runnable sendVolumeTask = new Runnable() {
		public void run() {
			int volume = getVolume();

			// This reads mVolume when the task runs, so it may send a newer value than the one
			// that queued it.
			if (sendVolumeListener != null)
				sendVolumeListener.sendVolume(volume);

		}
	};

	protected void finalize() throws Throwable {
		try {
			if (sampleTask != null)
				sampleTask.interrupt();
		} catch (Exception e) {

		}
		super.finalize();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress set by code arrives with fromUser false, so the setProgress resets below do not
		// run this logic again.
		if (fromUser) {
			iSeekBarProcess = seekBar.getProgress();
			// a first jump of more than 10 right after touching down is undone
			if (bStartDrag && (!bProcessDrag)) {
				// Example: the drag starts at 30 and the first report is 45, so the bar goes back
				// to 30 and bDragWrong is set.
				if (Math.abs(iSeekBarProcess - iSeekBarStart) > 10) {
					seekBar.setProgress(iSeekBarStart);
					bDragWrong = true;
					bProcessDrag = true;
					return;
				} else {
					bProcessDrag = true;
				}
			} else {
				bProcessDrag = true;
			}

			// Once a drag is marked wrong, every later move snaps back, so mProgress stays at the
			// start value.
			if (bDragWrong) {
				seekBar.setProgress(iSeekBarStart);
			}
			mProgress = seekBar.getProgress();

			if (sendVolumeListener != null)
				sendVolumeListener.onSeekChanged();

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		iSeekBarStart = seekBar.getProgress();
		bStartDrag = true;
		if (sendVolumeListener != null)
			sendVolumeListener.onSeekStart();
		// Any previous sampler is stopped first, so each touch has its own sampling thread.
		if (sampleTask != null && sampleTask.isRunning()) {
			sampleTask.interrupt();
		}
		sampleTask = null;

		if (sampleTask == null) {
			sampleTask = new SampleTask();
			sampleTask.start();
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (sampleTask != null && sampleTask.isRunning()) {
			sampleTask.interrupt();
		}
		sampleTask = null;
		bStartDrag = false;
		bProcessDrag = false;

		// A wrong drag restores the start position and skips both the final sendVolume and
		// onSeekStop.
		if (bDragWrong) {
			seekBar.setProgress(iSeekBarStart);
			bDragWrong = false;
		} else {
			bDragWrong = false;
			mProgress = seekBar.getProgress();
			sendVolume(mProgress);
			if (sendVolumeListener != null)
				sendVolumeListener.onSeekStop();
		}
	}

	SampleTask sampleTask = null;

	class SampleTask extends Thread {
		private boolean isRunning = true;

		boolean isRunning() {
			return isRunning;
		}

		/**
		 * The flag is cleared before interrupting, so the loop ends its sleep, does one more
		 * sendVolume, then exits.
		 */
		public void interrupt() {
			isRunning = false;
			super.interrupt();
		}

		public void run() {
			while (isRunning) {
				try {
					sleep(MAX_DEST_TIME);
				} catch (InterruptedException e) {
					Log.v("VolumeSeek", "---interrupted--- , "+ isRunning());
					e.printStackTrace();
				}
				sendVolume(mProgress);
			}
		}
	}

	/**
	 * Synchronized because both the UI thread and SampleTask call it; it compares against the last
	 * value sent, not the last value seen.
	 */
	private synchronized void sendVolume(int currentValue) {
		if (mVolume == currentValue
				|| (Math.abs(mVolume - currentValue) < MAX_VOLUME_DEVISION))
			return;
		mVolume = currentValue;
		exec.execute(sendVolumeTask);
	}

	public void setSendVolumeListener(ISendVolumeListener sendVolumeListener) {
		this.sendVolumeListener = sendVolumeListener;
	}
}

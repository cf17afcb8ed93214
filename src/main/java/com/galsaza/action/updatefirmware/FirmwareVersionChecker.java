/*
 * Drives a remote firmware update on a device reached by IP over HTTP, using background threads
 * that poll the device. onUpdate sends the start command, and on success a thread polls the status
 * command about every half second. Polling ends on a terminal status, at a 900-second limit, on
 * the eleventh request failure in a row, or on an abort. Status "32" hands off to a second thread
 * that polls the burn-percent command for up to 300 seconds and reports progress until it reads
 * 100. Outcomes are forwarded to the caller's OnUpdateStatusListener, which may be null, and
 * several arrive on the polling threads.
 */
package com.galsaza.action.updatefirmware;

import android.util.Log;

import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

import org.json.JSONObject;

public class FirmwareVersionChecker {
	static final String TAG = "VERSION_CHECKER";
	static final boolean DEBUG = true;

	static final String UrlUpdateStart = "http://%s/httpapi.asp?command=getMvRemoteUpdateStart";
	static final String UrlUpdateStatus = "http://%s/httpapi.asp?command=getMvRemoteUpdateStatus";
	static final String UrlUpdatePercent = "http://%s/httpapi.asp?command=getMvRomBurnPrecent";

	/**
	 * Volatile because the caller's thread writes it while polling threads read it. It is static,
	 * so one abort stops every checker in this class, and onUpdate clears it for all of them.
	 */
	private static volatile boolean isAborted = false;

	private static void Logv(String msg) {
		Log.v(TAG, msg);
	}

	public static void abortUpgrade() {
		isAborted = true;
	}

	private static void onUpdateStart(String IP,
			WAAysncRequestHandler responseHandler) {
		String url = String.format(UrlUpdateStart, IP);
		Logv("onUpdteStart  entry url==>" + url);
		WANetAsyncRequest.get(url, responseHandler);
	}

	private static void onUpdateStatusChecking(String IP,
			WAAysncRequestHandler responseHandler) {
		String url = String.format(UrlUpdateStatus, IP);
		Logv("onUpdateStatusChecking  entry url==>" + url);
		WANetAsyncRequest.get(url, responseHandler);
	}

	private static void onUpdatePercentChecking(String IP,
			WAAysncRequestHandler responseHandler) {
		String url = String.format(UrlUpdatePercent, IP);
		Logv("onUpdatePercentChecking  entry url==>" + url);
		WANetAsyncRequest.get(url, responseHandler);
	}

	public static void onUpdate(final String IP,
			final OnUpdateStatusListener statusListener) {
		// Cleared before starting so an abort left over from an earlier run does not end this one
		// at once.
		isAborted = false;
		if (statusListener != null) {
			statusListener.onStart();
		}

		onUpdateStart(IP, new WAAysncRequestHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logv("onUpdteStart sucess==>" + content);
				// Status polling gets its own thread because run() blocks in a loop until polling
				// ends.
				new Thread(new CheckingUpdateStatusTask(IP, statusListener))
						.start();
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Logv("onUpdteStart failed");
				if (statusListener != null) {
					statusListener.onStartFailed();
				}
			}
		});
	}

	/**
	 * Callbacks named after the status codes the device returns (on10 for "10" and so on), plus
	 * events for start, timeout, percent polling and abort.
	 */
	public static interface OnUpdateStatusListener {
		void on10();

		void on20();

		void on25();

		void on22();

		void on31();

		void on32();

		void on40();

		void onTimeout();

		void onStart();

		void onStartFailed();

		void onPercentStart();

		void onPercent(int percent);

		void onPercentFailed();

		void onAbortUpgrade();

	}

	/**
	 * Implements the listener itself so each status code can first update isRunning here and then
	 * forward to the caller's listener.
	 */
	static class CheckingUpdateStatusTask implements Runnable,
			OnUpdateStatusListener {
		/**
		 * Overall limit of 900000 ms (15 minutes), measured from ST to the latest ET.
		 */
		private int MAX_DURATION = 900 * 1000;
		private long ST = 0;
		private long ET = 0;
		/**
		 * Set to 1 while a status request is outstanding, so at most one request is in flight; the
		 * response handlers reset it to 0.
		 */
		private volatile int isChecking = 0;
		private volatile boolean isRunning = true;
		private static final int SLEEP_STEP = 500;
		private OnUpdateStatusListener statusListener;
		private String IP;
		/**
		 * Consecutive request failures; any successful response resets it.
		 */
		private int statusFailedCount = 0;
		private int MAX_STATUS_FAILED_COUNT = 10;
		/**
		 * Counts "22" responses since the last "25", "40" or "32"; "10", "20", "31" and unknown
		 * strings leave it unchanged.
		 */
		private int faildTimeCount = 0;
		private static final int FAILED_TIMECOUNT = 5;

		public CheckingUpdateStatusTask(String IP,
				OnUpdateStatusListener statusListener) {
			isChecking = 0;
			isRunning = true;
			this.IP = IP;
			this.statusListener = statusListener;
		}

		private boolean isTimeout() {
			return ET - ST >= MAX_DURATION;
		}

		/**
		 * ET only advances here and in run()'s waiting branch; isTimeout never reads the clock
		 * itself.
		 */
		private void refreshET() {
			ET = System.currentTimeMillis();
			if (isTimeout()) {
				isRunning = false;
			}
		}

		@Override
		public void run() {
			ST = System.currentTimeMillis();

			while (!isTimeout() && isRunning && !isAborted) {

				// While a request is outstanding, the loop spins without sleeping and keeps
				// updating ET so the 900 s limit is still checked.
				if (isChecking == 1) {
					ET = System.currentTimeMillis();
					continue;
				}

				isChecking = 1;

				// The request is sent asynchronously and the thread then sleeps 500 ms. The next
				// request waits until a handler resets isChecking, so the real period is 500 ms or
				// the response time, whichever is longer.
				onUpdateStatusChecking(IP, listener);

				try {
					Thread.sleep(SLEEP_STEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Abort takes priority over timeout. If a handler ended the loop by clearing
			// isRunning, that handler already reported the outcome, so nothing is sent here.
			if (isAborted) {
				onAbortUpgrade();
			} else if (isTimeout()) {
				Logv("onUpdateStatus timeout...... ");
				onTimeout();
			}

		}

		final WAAysncRequestHandler listener = new WAAysncRequestHandler() {

			@Override
			public void onSuccess(String content) {
				// refreshET runs first so that a response arriving after the 900 s limit is logged
				// and dropped rather than dispatched.
				refreshET();
				if (!isAborted) {
					if (!isTimeout()) {
						Logv("onUpdateStatus continue ==>" + content);
						statusFailedCount = 0;
						if (content.equals("10")) {
							on10();
						} else if (content.equals("20")) {
							on20();
						} else if (content.equals("25")) {
							faildTimeCount = 0;
							on25();
						} else if (content.equals("40")) {
							faildTimeCount = 0;
							on40();
						} else if (content.equals("22")) {
							faildTimeCount++;
							// Example: five "22" replies with no "25", "40" or "32" between them
							// raise the count to 5 and end polling through on22.
							if (faildTimeCount >= FAILED_TIMECOUNT) {
								on22();
							}

						} else if (content.equals("31")) {
							on31();
						} else if (content.equals("32")) {
							faildTimeCount = 0;
							on32();
						}

					} else {
						Logv("onUpdateStatus timeout...... ");
					}

					// Cleared only when not aborted; after an abort the flag stays 1 and the loop
					// exits on isAborted instead.
					isChecking = 0;
				}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				isChecking = 0;
				// Example: after ten straight failures the count is 10, so the eleventh failure
				// sees 10 >= 10, stops the loop and reports onTimeout straight to the caller.
				if (statusFailedCount >= MAX_STATUS_FAILED_COUNT) {
					isRunning = false;

					if (statusListener != null) {
						statusListener.onTimeout();
					}
				} else {
					statusFailedCount++;
					refreshET();
				}

			}
		};

		@Override
		public void on10() {

			if (statusListener != null) {
				statusListener.on10();
			}
		}

		/**
		 * "20", "22" (at the count limit), "31" and "32" are terminal because each clears
		 * isRunning; "10", "25" and "40" only forward and polling continues.
		 */
		@Override
		public void on20() {
			isRunning = false;

			if (statusListener != null) {
				statusListener.on20();
			}

		}

		@Override
		public void on25() {
			if (statusListener != null) {
				statusListener.on25();
			}
		}

		@Override
		public void on40() {
			if (statusListener != null) {
				statusListener.on40();
			}
		}

		@Override
		public void on22() {
			isRunning = false;
			if (statusListener != null) {
				statusListener.on22();
			}
		}

		@Override
		public void on31() {
			isRunning = false;
			if (statusListener != null) {
				statusListener.on31();
			}
		}

		@Override
		public void on32() {
			isRunning = false;
			if (statusListener != null) {

				statusListener.on32();

				// Percent polling starts only when a caller listener exists; with a null listener,
				// "32" simply ends status polling.
				new Thread(new CheckingUpdatePercentTask(IP, statusListener))
						.start();
			}
		}

		@Override
		public void onTimeout() {
			isRunning = false;
			if (statusListener != null) {
				statusListener.onTimeout();
			}

		}

		@Override
		public void onStart() {

			if (statusListener != null) {
				statusListener.onStart();
			}
		}

		@Override
		public void onStartFailed() {
			if (statusListener != null)
				statusListener.onStartFailed();

		}

		@Override
		public void onPercentStart() {

			if (statusListener != null)
				statusListener.onPercentStart();
		}

		@Override
		public void onPercent(int percent) {
			if (statusListener != null)
				statusListener.onPercent(percent);

		}

		@Override
		public void onPercentFailed() {

			if (statusListener != null)
				statusListener.onPercentFailed();
		}

		@Override
		public void onAbortUpgrade() {
			isRunning = false;

			if (statusListener != null) {
				statusListener.onAbortUpgrade();
			}
		}

	}

	/**
	 * Polls the burn percentage after status "32", keeping one request in flight as the status
	 * task does. Unlike that task, its isTimeout reads the clock on every call.
	 */
	private static class CheckingUpdatePercentTask implements Runnable {

		private static final int SLEEP_STEP = 500;
		private volatile int isCheckingPercent = 0;
		private volatile boolean isRunning = true;
		private OnUpdateStatusListener statusListener;
		private String IP;
		private long ST = 0;
		private long ET = 0;

		private long MAX_PERCENT_DURATION = 300 * 1000;
		/**
		 * Two latest progress readings, -1 before any arrive; either one reaching 100 ends
		 * polling.
		 */
		private int lastProgress = -1;
		private int curProgress = -1;
		private int percentTimeoutCount = 0;
		private int MAX_PERCENT_TIMEOUT_COUNT = 5;

		public CheckingUpdatePercentTask(String IP,
				OnUpdateStatusListener statusListener) {
			isRunning = true;
			isCheckingPercent = 0;
			this.IP = IP;
			this.statusListener = statusListener;
		}

		private boolean isTimeout() {
			ET = System.currentTimeMillis();
			return (ET - ST) > MAX_PERCENT_DURATION;

		}

		@Override
		public void run() {
			// Abort is checked before onPercentStart, so an aborted run reports only
			// onAbortUpgrade.
			if (isAborted) {

				if (statusListener != null) {
					statusListener.onAbortUpgrade();
				}
			} else {

				if (statusListener != null) {
					statusListener.onPercentStart();
				}

				ST = System.currentTimeMillis();

				while (!isTimeout() && isRunning && !isAborted) {
					// Empty branch: the loop spins until the in-flight request is answered.
					if (isCheckingPercent == 1) {

					} else {
						isCheckingPercent = 1;

						onUpdatePercentChecking(IP, percentListener);

						try {
							Thread.sleep(SLEEP_STEP);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				if (isAborted) {
					if (statusListener != null) {
						statusListener.onAbortUpgrade();
					}
				} else if (isTimeout()) {
					isRunning = false;

					if (statusListener != null) {
						statusListener.onPercentFailed();
					}
				}

			}

		}

		// refresh percent timeout
		private void refreshPercentTimeout() {
			// Strict >: with a limit of 5 the count climbs from 0 to 6 over six failures, and the
			// seventh in a row sees 6 > 5, stops polling and reports onPercentFailed.
			if (percentTimeoutCount > MAX_PERCENT_TIMEOUT_COUNT) {
				isRunning = false;
				Logv("onUpdatePercent failed...... ");
				if (statusListener != null) {
					statusListener.onPercentFailed();
				}
			} else {
				percentTimeoutCount += 1;
			}
		}

		final WAAysncRequestHandler percentListener = new WAAysncRequestHandler() {

			@Override
			public void onSuccess(String content) {
				isCheckingPercent = 0;
				Logv("onUpdatePercent ok...... " + content);
				// Reset before parsing, so an unparsable body raises the count only from 0 to 1;
				// only request failures in a row can reach the limit.
				percentTimeoutCount = 0;
				if (!isAborted) {
					try {
						JSONObject jsobj = new JSONObject(content);
						if (jsobj.has("progress")) {
							int progress = jsobj.getInt("progress");
							lastProgress = curProgress;
							curProgress = progress;
							// Example: readings 97 then 100 stop polling and report 100. A body
							// without "progress" reports nothing, and polling continues.
							if (lastProgress == 100 || curProgress == 100) {
								isRunning = false;

								if (statusListener != null) {
									statusListener.onPercent(100);
								}
							} else {
								if (statusListener != null) {
									statusListener.onPercent(progress);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();

						Logv("onUpdatePercent failed by parse progress...... ");

						refreshPercentTimeout();
					}

				}

			}

			@Override
			public void onFailure(Throwable error) {
				isCheckingPercent = 0;
				refreshPercentTimeout();
				error.printStackTrace();

			}
		};

	}
}

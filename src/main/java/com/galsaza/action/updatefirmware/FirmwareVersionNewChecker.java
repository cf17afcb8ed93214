/*
 * Runs the same remote firmware update flow as a callback chain instead of polling threads.
 * onUpdate sends the start command, and execute() sleeps 500 ms before sending each status or
 * percent request. Each response handler then calls execute() again until it reaches a terminal
 * result. There is no overall time limit: a chain ends on a terminal status, on 100 percent, after
 * four request failures in a row, or when the static isAborted flag is set. Status "32" starts the
 * percent chain, and results go to the caller's OnUpdateStatusListener, which may be null.
 */
package com.galsaza.action.updatefirmware;

import android.util.Log;

import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

import org.json.JSONObject;

public class FirmwareVersionNewChecker {
	static final String TAG = "VERSION_CHECKER";
	static final boolean DEBUG = true;

	static final String UrlUpdateStart = "http://%s/httpapi.asp?command=getMvRemoteUpdateStart";
	static final String UrlUpdateStatus = "http://%s/httpapi.asp?command=getMvRemoteUpdateStatus";
	static final String UrlUpdatePercent = "http://%s/httpapi.asp?command=getMvRomBurnPrecent";

	/**
	 * Static and volatile: abortUpgrade may run on another thread, and each chain checks this flag
	 * before every request and in every success handler.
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
		isAborted = false;
		if (statusListener != null) {
			statusListener.onStart();
		}

		onUpdateStart(IP, new WAAysncRequestHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logv("onUpdteStart sucess==>" + content);
				// No thread is created; execute() sleeps 500 ms on whichever thread delivers this
				// callback, then sends the first status request.
				new CheckingUpdateStatusTask(IP, statusListener).execute();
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
	 * Its on* methods only forward. Whether the chain ends or continues is decided in the response
	 * handler, by returning or by calling execute() again.
	 */
	static class CheckingUpdateStatusTask implements OnUpdateStatusListener {
		private static final int SLEEP_STEP = 500;
		private OnUpdateStatusListener statusListener;
		private String IP;
		private int statusFailedCount = 0;
		/**
		 * A successful response resets statusFailedCount, so only four failed status requests in a
		 * row end the chain.
		 */
		private static final int MAX_STATUS_FAILED_COUNT = 4;
		private int faildTimeCount = 0;
		/**
		 * "22" must arrive four times without an intervening "25", "40" or "32" before on22 ends
		 * the chain.
		 */
		private static final int FAILED_TIMECOUNT = 4;

		public CheckingUpdateStatusTask(String IP,
				OnUpdateStatusListener statusListener) {
			this.IP = IP;
			this.statusListener = statusListener;
		}

		/**
		 * Does nothing once aborted, so the chain stops silently. If the abort comes during the
		 * sleep, the request is still sent, onAbortUpgrade is reported, and the reply is later
		 * ignored.
		 */
		public synchronized void execute() {
			if (!isAborted) {

				try {
					Thread.sleep(SLEEP_STEP);
				} catch (Exception e) {
				}

				onUpdateStatusChecking(IP, listener);

				if (isAborted == true) {
					onAbortUpgrade();
				}
			}
		}

		final WAAysncRequestHandler listener = new WAAysncRequestHandler() {

			@Override
			public void onSuccess(String content) {
				// An aborted run drops the response without calling execute(), which ends the
				// chain.
				if (!isAborted) {
					Logv("onUpdateStatus continue ==>" + content);
					statusFailedCount = 0;
					// "20", "31", "32" and the fourth "22" return below. "10", "25", "40", an
					// earlier "22" or an unknown string fall through to execute() for the next
					// poll.
					if (content.equals("10")) {
						on10();
					} else if (content.equals("20")) {
						on20();
						return;
					} else if (content.equals("25")) {
						faildTimeCount = 0;
						on25();
					} else if (content.equals("40")) {
						faildTimeCount = 0;
						on40();
					} else if (content.equals("22")) {
						faildTimeCount++;
						if (faildTimeCount >= FAILED_TIMECOUNT) {
							on22();
							return;
						}
					} else if (content.equals("31")) {
						on31();
						return;
					} else if (content.equals("32")) {
						faildTimeCount = 0;
						on32();
						return;
					}
					execute();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				statusFailedCount += 1;
				// Example: failures one to three each retry; the fourth raises the count to 4 and
				// reports on22 to the caller, the same callback as a repeated "22" status.
				if (statusFailedCount >= MAX_STATUS_FAILED_COUNT) {
					if (statusListener != null) {
						statusListener.on22();
					}
				} else {
					execute();
				}
			}
		};

		@Override
		public void on10() {

			if (statusListener != null) {
				statusListener.on10();
			}
		}

		@Override
		public void on20() {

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
			if (statusListener != null) {
				statusListener.on22();
			}
		}

		@Override
		public void on31() {
			if (statusListener != null) {
				statusListener.on31();
			}
		}

		@Override
		public void on32() {
			// Percent polling starts only when a listener exists; otherwise the chain ends at
			// "32".
			if (statusListener != null) {

				statusListener.on32();

				// Start Checking Process
				new CheckingUpdatePercentTask(IP, statusListener).execute();
			}
		}

		@Override
		public void onTimeout() {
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

			if (statusListener != null) {
				statusListener.onAbortUpgrade();
			}
		}

	}

	/**
	 * Runs the burn-percentage chain. The constructor itself reports onPercentStart, so that
	 * callback fires before the first percent request.
	 */
	private static class CheckingUpdatePercentTask {

		private static final int SLEEP_STEP = 500;

		private OnUpdateStatusListener statusListener;
		private String IP;

		private int lastProgress = -1;
		private int curProgress = -1;
		private int percentTimeoutCount = 0;
		private static final int MAX_PERCENT_TIMEOUT_COUNT = 4;

		public CheckingUpdatePercentTask(String IP,
				OnUpdateStatusListener statusListener) {
			this.IP = IP;
			this.statusListener = statusListener;

			if (statusListener != null) {
				statusListener.onPercentStart();
			}

		}

		public synchronized void execute() {

			if (!isAborted) {

				try {
					Thread.sleep(SLEEP_STEP);
				} catch (Exception e) {

				}

				onUpdatePercentChecking(IP, percentListener);
				if (isAborted == true) {
					if (statusListener != null) {
						statusListener.onAbortUpgrade();
					}
				}

			}

		}

		final WAAysncRequestHandler percentListener = new WAAysncRequestHandler() {

			@Override
			public void onSuccess(String content) {

				Logv("onUpdatePercent ok...... " + content);
				// Reset before parsing, so the catch below only ever raises the count to 1 and an
				// unparsable body is always retried; only request failures in a row reach the
				// limit.
				percentTimeoutCount = 0;
				if (!isAborted) {
					try {
						JSONObject jsobj = new JSONObject(content);
						if (jsobj.has("progress")) {
							int progress = jsobj.getInt("progress");
							lastProgress = curProgress;
							curProgress = progress;
							// Example: readings 98 then 100 report 100 and return without
							// execute(), ending the chain. A body lacking "progress" reports
							// nothing and polls again.
							if (lastProgress == 100 || curProgress == 100) {

								if (statusListener != null) {
									statusListener.onPercent(100);
								}
								return;
							} else {
								if (statusListener != null) {
									statusListener.onPercent(progress);
								}
							}
						}
						execute();
					} catch (Exception e) {
						e.printStackTrace();
						percentTimeoutCount += 1;
						if (percentTimeoutCount >= MAX_PERCENT_TIMEOUT_COUNT) {
							{
								Logv("onUpdatePercent failed...... ");
								if (statusListener != null) {
									statusListener.onPercentFailed();
								}
							}
						} else {
							// retry after an unparsable response
							execute();
						}
					}

				}

			}

			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				percentTimeoutCount += 1;
				// Example: three failures in a row each retry; the fourth makes the count 4,
				// reports onPercentFailed and ends the chain.
				if (percentTimeoutCount >= MAX_PERCENT_TIMEOUT_COUNT) {
					if (statusListener != null)
						statusListener.onPercentFailed();
				} else {
					execute();
				}

			}
		};

	}
}

/*
 * Drives an account login through the current DLNA server provider and reports the outcome through
 * a listener. onLogin builds an XML playlist carrying the escaped proxy, user name and password
 * and sends it as a backup-queue request. Only when that request succeeds does it start a polling
 * thread. The thread browses the account queue every two seconds until its MarkSearch field holds
 * something other than empty or "0", a browse fails, the provider is gone or 60 seconds pass. A
 * guard lets the listener hear a single outcome. queryLogin runs one such browse directly, without
 * polling.
 */
package com.galsaza.action.pandora;

import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraLoginProxy {
	final String PandoraTag = "Pandora";

	/**
	 * onSuccess receives the browse item whose MarkSearch value signalled the login.
	 */
	public interface IPandoraLoginListener {

		void onSuccess(Object data);

		void onFailure(Throwable error);
	}

	/**
	 * Returns at once and reports through the callbacks. Only a missing provider is reported
	 * synchronously, on the caller's thread.
	 */
	public void onLogin(String name, final String pwd, String proxyname, final IPandoraLoginListener listener) {
		DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
		if (provider == null) {
			if (listener != null) {
				listener.onFailure(new Exception("dlna service is null"));
			}
			return;
		}

		String queueXml = getPandoraXml(name, pwd, proxyname);
		provider.makeDlnaBackUpQueue(queueXml, new IDlnaQueryListener() {

			@Override
			public void onSuccess(Map datamap) {
				Log.w(PandoraTag, "Backup queue onsuccess");

				// A new polling thread is started for each successful backup request.
				new BrowTotalQueueThread(listener).start();
			}

			@Override
			public void onFailure(Throwable e) {
				Log.w(PandoraTag, "Backup queue failed");
				if (listener != null) {
					listener.onFailure(e);
				}
			}
		});

	}

	/**
	 * Only the three user values vary, and each is escaped first. A null value is concatenated as
	 * the text null, since escapeXml passes null through.
	 */
	private String getPandoraXml(String name, String pwd, String proxyname) {
		String xml = "";
		xml += "<?xml version=\"1.0\"?>";
		xml += "<PlayList>";
		xml += "<ListName>Pandora</ListName>";
		xml += "<ListInfo>";
		xml += "<TrackNumber>0</TrackNumber>";
		xml += "<SearchUrl>tuner.pandora.com</SearchUrl>";
		xml += "<Quality>0</Quality>";
		xml += "<UpdateTime>0</UpdateTime>";
		xml += "<Http_proxy>" + escapeXml(proxyname) + "</Http_proxy>";
		xml += "<Login_username>" + escapeXml(name) + "</Login_username>";
		xml += "<Login_password>" + escapeXml(pwd) + "</Login_password>";
		xml += "</ListInfo>";
		xml += "</PlayList>";
		return xml;

	}

	// Escapes user-supplied text so it cannot alter the XML structure
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the ampersands added by the later replacements are
		// not escaped twice.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	// Polls the Pandora queue until the login is confirmed, fails or times out
	private class BrowTotalQueueThread extends Thread {

		IPandoraLoginListener listener;

		public BrowTotalQueueThread(IPandoraLoginListener listener) {
			this.listener = listener;
		}

		/**
		 * Cleared by onStopBrowse or markDone. run checks it only after each sleep, so a stop
		 * takes effect at the next two-second boundary.
		 */
		private boolean isRunning = true;
		private long startCheckTime = 0;
		/**
		 * Timeout of 60 000 ms, measured from the start of run.
		 */
		private long MAX_CHECK_TIME = 60 * 1000;
		private long endCheckTime = 0;

		public void onStopBrowse() {
			isRunning = false;
		}

		private boolean isDone = false;

		// Returns true only for the first caller, so the listener is told the outcome once
		private synchronized boolean markDone() {
			if (isDone) {
				return false;
			}
			isDone = true;
			isRunning = false;
			return true;
		}

		@Override
		public void run() {
			super.run();
			startCheckTime = System.currentTimeMillis();
			// Each pass checks the timeout, fires one browse, sleeps 2 s and then exits if a
			// callback cleared isRunning. Browses go out at about 0 s, 2 s, 4 s and so on, and the
			// first pass that starts after 60 s reports a time-out instead.
			while (true) {
				endCheckTime = System.currentTimeMillis();
				if (endCheckTime - startCheckTime > MAX_CHECK_TIME) {
					onStopBrowse();
					if (markDone() && listener != null) {
						listener.onFailure(new Exception("time out"));
					}
					return;
				}
				// execute does not wait for the reply. The callbacks settle the outcome through
				// markDone, so only the first result reaches the listener.
				execute();
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                if(!isRunning){
                    break;
				}
			}
		}

		private void execute() {

			DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
			if (provider == null) {
				if (markDone() && listener != null) {
					listener.onFailure(new Exception("dlna service is null"));
				}
				onStopBrowse();
				return;
			}
			provider.makeDlnaBrowsePandoraQueue(new DlnaServiceProvider.IQueryPandoraQueue() {

				@Override
				public void onSuccess(SourceItemPandora totalQueueItem) {
					final String markSearch = totalQueueItem.MarkSearch;
					// An empty or "0" value means the login has not finished: the callback returns
					// and the next pass browses again.
					if (markSearch.trim().equals("0") || markSearch.trim().length() <= 0) {
						return;
					}
					onStopBrowse();
					Log.w(PandoraTag, "browse total queue isLoginOK ");
					if (markDone() && listener != null) {
						listener.onSuccess(totalQueueItem);
					}
				}

				@Override
				public void onFailure(Throwable e) {
					Log.w(PandoraTag, "browse total queue onfailed ");
					onStopBrowse();
					if (markDone() && listener != null) {
						listener.onFailure(new Exception("browseTotalExpired"));
					}
				}
			});
		}

	}

	/**
	 * One browse with no polling or timeout. The caller's listener gets the provider's result
	 * directly, or an IllegalArgumentException when there is no provider.
	 */
	public void queryLogin(final DlnaServiceProvider.IQueryPandoraQueue listener) {
		DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
		if (provider == null) {
			if (listener != null) {
				listener.onFailure(new IllegalArgumentException(" dlna service provider is null"));
			}
			return ;
		}
		provider.makeDlnaBrowsePandoraQueue(listener);
	}

}

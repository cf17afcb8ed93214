/*
 * Fetches the whole play queue from the current DLNA server provider and hands it to the listener
 * with an empty name. A missing provider is reported at once, and a failed browse is reported with
 * a fixed message instead of the provider's error.
 */
package com.galsaza.action.pandora;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;

public class PandoraNetProxy {

	public interface IPandoraListener {
		void onSuccess(String name, TotalQueueItem totalQueueItem);

		void onFailure(Throwable error);
	}

	public void getPandoraQueueOnline(final IPandoraListener listener) {
		DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
		if (provider == null) {
			if (listener != null) {
				listener.onFailure(new Exception("dlna service is null"));
			}
			return;
		}

		provider.makeDlnaBrowseTotalQueue(new DlnaServiceProvider.IQueryTotalQueue() {

			@Override
			public void onSuccess(TotalQueueItem totalQueueItem) {
				if (listener != null) {
					listener.onSuccess("", totalQueueItem);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (listener != null) {
					listener.onFailure(new Exception("getQueueOnlineExpired"));
				}
			}
		});
	}
}

/*
 * Keeps one process-wide map of DlnaServiceProvider objects keyed by device UUID. A provider is
 * started when it is first added, and stopped when it is removed or when the pool is cleared.
 * Every method synchronizes on the singleton, so adds, look-ups and removals from different
 * threads see one consistent map.
 */
package com.galsaza.service;

import java.util.Collection;
import java.util.LinkedHashMap;

public class DlnaServiceProviderPool {

	private static DlnaServiceProviderPool me = new DlnaServiceProviderPool();
	// Each UUID binds a helper
	LinkedHashMap<String, DlnaServiceProvider> servicePool = new LinkedHashMap<String, DlnaServiceProvider>();

	private DlnaServiceProviderPool() {

	}

	public static DlnaServiceProviderPool me() {
		return me;
	}

	public synchronized void addDlnaHelper(String deviceUuid,
			DlnaServiceProvider dlnahelper) {
		// A second add for a UUID that is already present is ignored, so the given provider is
		// neither stored nor executed.
		if (servicePool.containsKey(deviceUuid) == false) {
			servicePool.put(deviceUuid, dlnahelper);

			dlnahelper.execute();
		}
	}

	public synchronized void removeDlnaHelper(String deviceUuid) {
		if (servicePool.containsKey(deviceUuid)) {
			DlnaServiceProvider dlnahelper = servicePool.remove(deviceUuid);
			if (dlnahelper != null) {
				dlnahelper.stop();
			}
		}
	}

	public synchronized DlnaServiceProvider getDlnaHelper(String deviceUuid) {
		return servicePool.get(deviceUuid);
	}

	public synchronized void initPool() {

	}

	public synchronized void clearPool() {
		Collection<DlnaServiceProvider> helpers = servicePool.values();

		for (DlnaServiceProvider dlnahelper : helpers) {
			dlnahelper.stop();
		}
		servicePool.clear();
	}

}

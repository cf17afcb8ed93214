package com.galsaza.service.dlna;

import java.util.Map;

/**
 * Result of one UPnP action: its output map (argument name to value) or the failure.
 */
public interface IDlnaQueryListener {

	public void onSuccess(Map datamap);

	public void onFailure(Throwable t);
}

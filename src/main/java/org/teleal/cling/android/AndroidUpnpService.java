package org.teleal.cling.android;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * What the binder of AndroidUpnpServiceImpl hands to bound clients.
 */
public interface AndroidUpnpService {

	public ControlPoint getControlPoint();

	public Registry getRegistry();
}

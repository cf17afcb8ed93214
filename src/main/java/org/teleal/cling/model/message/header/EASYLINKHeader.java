package org.teleal.cling.model.message.header;

import org.jupnp.model.message.header.DeviceTypeHeader;
import org.jupnp.model.types.UDADeviceType;

/**
 * Search target used while a speaker is being linked to the Wi-Fi network: asks only for media
 * renderers, so the newly linked speaker answers at once.
 */
public class EASYLINKHeader extends DeviceTypeHeader {

	public EASYLINKHeader() {
		super(new UDADeviceType("MediaRenderer", 1));
	}
}

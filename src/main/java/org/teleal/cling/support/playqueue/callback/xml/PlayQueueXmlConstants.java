package org.teleal.cling.support.playqueue.callback.xml;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

public class PlayQueueXmlConstants {

	/**
	 * Quality asked for in every created queue and when picking a song's stream.
	 */
	public static EQuality mEQuality = EQuality.HIGH_DEFINITION;
}

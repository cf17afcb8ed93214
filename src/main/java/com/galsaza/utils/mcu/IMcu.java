package com.galsaza.utils.mcu;

/**
 * A connection to a speaker's MCU: gets each received frame body and is told when listening
 * starts.
 */
public interface IMcu {
	void dispatchMCUReadBuffer(String buffer);

	void onStartMCUListener();
}

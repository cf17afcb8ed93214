/*
 * Names the MCU values; MCUCommandStatus.cmdID starts at CMD_UNKNOWN.
 */
package com.galsaza.utils.mcu.loogwood;

public enum MCUCommandIDEnum {
	CMD_UNKNOWN,
	CMD_KEY,
	CMD_MST,
	CMD_LTG,
	CMD_CH1,
	CMD_CH2,
	CMD_CH3,
	CMD_RGB
}

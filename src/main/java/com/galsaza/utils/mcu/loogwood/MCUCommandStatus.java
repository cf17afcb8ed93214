package com.galsaza.utils.mcu.loogwood;

/**
 * The last values the MCU reported, and which one changed last.
 */
public class MCUCommandStatus {
	public String key = "";
	public String mst = "";
	public String ltg = "";
	public String ch1 = "";
	public String ch2 = "";
	public String ch3 = "";
	public String rgb = "";
	public MCUCommandIDEnum cmdID = MCUCommandIDEnum.CMD_UNKNOWN;
}

package com.bravevan.library.smartlinkver2.udp;

/**
 * Formats an IPv4 address as WifiInfo.getIpAddress gives it (lowest byte first).
 */
public class IpFormatter {
	public static String format(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}

/*
 * Normalizes a firmware version by lowercasing it, removing every "wiimu", dropping one leading
 * dot or dash unless it is the whole string, and turning null into "10.10.10"; for example
 * "WiiMu-4.2" becomes "4.2".
 */
package com.galsaza.action.updatefirmware;

public class FirmwareNameUtils {

	public static String getFwname(String fm_ver) {
		String fm;
		if (fm_ver == null)
			fm = "10.10.10";
		else {
			fm = fm_ver.toLowerCase();
			if (fm.contains("wiimu"))
				fm = fm.replace("wiimu", "");
			if (fm.length() > 1 && (fm.startsWith(".") || fm.startsWith("-"))) {
				fm = fm.substring(1);
			}
		}
		return fm;
	}

}

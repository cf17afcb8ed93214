/*
 * Rates a scan result's security from its capability text, then builds a WifiConfiguration to
 * match, adds it through WifiManager, enables it and reconnects. getScanResultSecurity returns the
 * code as a string, while connectToNewNetwork takes an int, so the string has to be parsed between
 * the two calls.
 */
package com.galsaza.utils.wificonfig;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins the phone to a scanned Wi-Fi network. Security is given as numeric text:
 * "0" open, "1" WEP, "2" WPA/WPA2 personal, "3" enterprise.
 */
public class Wifi {
	private static final int SECURITY_OPEN = 0;
	private static final int SECURITY_WEP = 1;
	private static final int SECURITY_PSK = 2;
	private static final int SECURITY_EAP = 3;

	public static class ConfigSec {
		public static String getScanResultSecurity(ScanResult scanResult) {
			// Null capabilities are read as empty and so rate as open.
			final String cap = scanResult.capabilities != null ? scanResult.capabilities : "";
			// EAP is tested first, so text holding both EAP and PSK rates as enterprise;
			// "[WPA2-PSK-CCMP][ESS]" gives "2".
			if (cap.contains("EAP")) {
				return String.valueOf(SECURITY_EAP);
			} else if (cap.contains("PSK") || cap.contains("SAE")) {
				return String.valueOf(SECURITY_PSK);
			} else if (cap.contains("WEP")) {
				return String.valueOf(SECURITY_WEP);
			}
			return String.valueOf(SECURITY_OPEN);
		}
	}

	/**
	 * Adds the network with the password, enables it and asks the phone to connect. Returns false
	 * when the system refuses the network.
	 */
	public static boolean connectToNewNetwork(Context context, WifiManager wifiMgr, ScanResult scanResult,
			String password, int security) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration reads an SSID in double quotes as text, not as hex digits.
		config.SSID = "\"" + scanResult.SSID + "\"";
		config.BSSID = scanResult.BSSID;
		// An empty string keeps the length and matches calls below from failing on null.
		if (password == null) {
			password = "";
		}
		switch (security) {
		case SECURITY_WEP:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			// A hex key of a WEP length is passed raw; any other key is quoted so it is read as
			// ASCII.
			config.wepKeys[0] = isHexWepKey(password) ? password : "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			break;
		case SECURITY_PSK:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			// Exactly 64 hex digits is a raw key; anything else is quoted as a passphrase, so
			// "abc12345" becomes "\"abc12345\"".
			config.preSharedKey = password.matches("[0-9A-Fa-f]{64}") ? password : "\"" + password + "\"";
			break;
		case SECURITY_EAP:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
			config.enterpriseConfig.setPassword(password);
			break;
		// Open networks and any unknown code get no key management.
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		// addNetwork gives -1 when the system rejects the configuration.
		int networkId = wifiMgr.addNetwork(config);
		if (networkId == -1) {
			return false;
		}
		// Passing true disables the other saved networks, so the phone joins this one.
		if (!wifiMgr.enableNetwork(networkId, true)) {
			return false;
		}
		wifiMgr.saveConfiguration();
		wifiMgr.reconnect();
		return true;
	}

	/**
	 * Accepts only the hex WEP key lengths of 10, 26 or 58 digits.
	 */
	private static boolean isHexWepKey(String key) {
		int len = key.length();
		return (len == 10 || len == 26 || len == 58) && key.matches("[0-9A-Fa-f]*");
	}
}

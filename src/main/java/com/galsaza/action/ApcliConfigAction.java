/*
 * Builds device commands that tell a speaker at a given IP to join a Wi-Fi network, and sends them
 * as asynchronous GET requests to the device's /httpapi.asp. connectAp uses a scanned access point
 * and a user-typed password. The two connect overloads copy the SSID, channel and key from another
 * device's status: one sends the command straight to the source device, the other sends it to the
 * source device and names a slave IP inside the command. Passwords are hex-encoded before they go
 * into the command, and each logged URL has that hex password masked. Only connectAp passes the
 * outcome on to a caller's handler.
 */
package com.galsaza.action;

import android.util.Log;

import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;
import com.galsaza.utils.ByteIntConverter;

public class ApcliConfigAction {

	/**
	 * For an access point whose Encry is "NONE", auth is OPEN, encry is NONE and pwd is empty, and
	 * apitemPwd is ignored. Otherwise the AP's own auth and encry values are sent with the
	 * password. The SSID is used as received, unlike the connect methods, which hex-encode it.
	 */
	public static void connectAp(String devIP, ApScanItem apitem, String apitemPwd, final WAAysncRequestHandler requestHandler) {
		String ssid = apitem.SSID;
		String channel = apitem.Channel + "";
		String extch = "1";

		String encry = "NONE";
		String pwd = "";
		String auth = "OPEN";
		if (!apitem.Encry.equals("NONE")) {
			pwd = apitemPwd;
			// getBytes uses the platform default charset, and the hex text of those bytes is what
			// goes into the command.
			pwd = ByteIntConverter.bytesToHexString(pwd.getBytes());
			encry = apitem.Encry;
			auth = apitem.Auth;
		}

		// Fields are joined with ':' separators and appended to the URL as they are.
		String cmd = "wlanConnectApEx:ssid=" + ssid + ":ch=" + channel + ":auth=" + auth + ":encry=" + encry + ":pwd=" + pwd + ":chext=" + extch;

		String url = "http://" + devIP + "/httpapi.asp?command=" + cmd;
		// the password is masked in the log
		Log.v("wlanConnectAp", "wlanConnectAp:" + url.replace(":pwd=" + pwd, ":pwd=***") + "   but ssid=" + ssid + " , hex=" + apitem.SSID);

		// A null requestHandler is allowed: the wrapper always logs, and forwards the failure or
		// result only when a handler was given.
		WANetAsyncRequest.get(8, url, new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.v("wlanConnectAp", "wlanConnectAp fail" + error.getCause());

				if (requestHandler != null) {
					requestHandler.onFailure(error);
				}

			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.v("wlanConnectAp", "wlanConnectAp success " + result);

				if (requestHandler != null) {
					requestHandler.onSuccess(result);
				}

			}
		});

	}

	/**
	 * Takes its values from destDevice.devStatus and sends the command to sourceDevice.IP. An
	 * empty psk selects OPEN/NONE and any other psk selects WPA2PSK/AES. For example, psk "" gives
	 * auth=OPEN:encry=NONE with an empty hex pwd.
	 */
	public static void connect(final DeviceItem sourceDevice, final DeviceItem destDevice) {
		DeviceProperty destStatus = destDevice.devStatus;
		final String devIP = sourceDevice.IP;
		String ssid = destStatus.ssid;
		String channel = destStatus.WifiChannel;
		String extch = "1";

		// Unlike connectAp, the SSID is hex-encoded here as well as the password.
		ssid = ByteIntConverter.bytesToHexString(ssid.getBytes());
		String pwd = destStatus.psk;
		String auth = (pwd.length() == 0) ? "OPEN" : "WPA2PSK";
		String encry = (pwd.length() == 0) ? "NONE" : "AES";
		pwd = ByteIntConverter.bytesToHexString(pwd.getBytes());

		String cmd = "ConnectMasterAp:ssid=" + ssid + ":ch=" + channel + ":auth=" + auth + ":encry=" + encry + ":pwd=" + pwd + ":chext=" + extch;

		String url = "http://" + devIP + "/httpapi.asp?command=" + cmd;
		// The mask works because pwd now holds the same hex text that was put into the URL.
		Log.v("wlanConnectAp", "wlanConnectAp m2mstart " + url.replace(":pwd=" + pwd, ":pwd=***"));
		// No caller handler is involved, so success or failure is only logged.
		WANetAsyncRequest.get(15, url, new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.v("wlanConnectAp", "wlanConnectAp fail" + error.getCause());

			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.v("wlanConnectAp", "wlanConnectAp success " + result);

			}
		});
	}

	/**
	 * Builds the same key values as the two-device connect. The request goes to sourceDevice, and
	 * sourceSlaveDevice.IP is placed after the "multiroom:ConnnectAP:" prefix, ahead of the
	 * ConnectMasterAp part.
	 */
	public static void connect(DeviceItem sourceSlaveDevice, final DeviceItem sourceDevice, final DeviceItem destDevice) {
		final String devIP = sourceDevice.IP;
		String devSlaveIP = sourceSlaveDevice.IP;

		DeviceProperty destStatus = destDevice.devStatus;
		String ssid = destStatus.ssid;
		String channel = destStatus.WifiChannel;
		String extch = "1";

		ssid = ByteIntConverter.bytesToHexString(ssid.getBytes());
		String pwd = destStatus.psk;
		String auth = (pwd.length() == 0) ? "OPEN" : "WPA2PSK";
		String encry = (pwd.length() == 0) ? "NONE" : "AES";
		pwd = ByteIntConverter.bytesToHexString(pwd.getBytes());

		String cmd = "multiroom:ConnnectAP:" + devSlaveIP + ":ConnectMasterAp:ssid=" + ssid + ":ch=" + channel + ":auth=" + auth + ":encry=" + encry + ":pwd=" + pwd
				+ ":chext=" + extch;

		String url = "http://" + devIP + "/httpapi.asp?command=" + cmd;
		Log.v("wlanConnectAp", "wlanConnectAp m_s2mstart " + url.replace(":pwd=" + pwd, ":pwd=***"));
		WANetAsyncRequest.get(15, url, new WAAysncRequestHandler() {

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.v("wlanConnectAp", "wlanConnectAp fail" + error.getCause());

			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.v("wlanConnectAp", "wlanConnectAp success " + result);

			}
		});
	}

}

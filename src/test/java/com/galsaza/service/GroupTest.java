/*
 * Puts the phone on a speaker's Wi-Fi (OnSpeakerWifi) and, once for the whole class, groups two
 * StandIn speakers by asking Bed over its HTTP API to join Living's access point. The test waits
 * until the app lists Living as a device and Bed both in the slave list and in the device list. It
 * then checks that Bed's Router names Living's uuid while Living's Router does not. ungroup()
 * stops both speakers after all tests.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteIntConverter;

import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = GroupTest.OnSpeakerWifi.class)
public class GroupTest {

	/** The phone is on the Wi-Fi of a speaker (its BSSID has the speakers' prefix), not a router's. */
	public static class OnSpeakerWifi extends PhoneHost.Phone {
		@Override
		protected String[] network() {
			// SSID, BSSID and address as network() reports them; the address is Living's.
			return new String[] { "SPK_Living", "00:22:6c:00:00:06", "127.0.0.6" };
		}
	}

	private static StandIn living, bed;

	/** Two speakers that an earlier session grouped: Bed joined Living's network. */
	@BeforeClass
	public static void group() throws Exception {
		living = new StandIn("127.0.0.6", "Living", "SPK_Living", "--peers", "127.0.0.6,127.0.0.7");
		bed = new StandIn("127.0.0.7", "Bed", "SPK_Bed", "--peers", "127.0.0.6,127.0.0.7");
		// The SSID goes into the command hex-encoded, as bytesToHexString makes it.
		String ssid = ByteIntConverter.bytesToHexString("SPK_Living".getBytes());
		// Open network on channel 6 with an empty password.
		InputStream in = new URL("http://127.0.0.7/httpapi.asp?command=ConnectMasterAp:ssid=" + ssid
				+ ":ch=6:auth=OPEN:encry=NONE:pwd=:chext=1").openStream();
		// The whole reply is read, so the command has been answered before any test starts.
		in.readAllBytes();
		in.close();
	}

	@AfterClass
	public static void ungroup() throws Exception {
		bed.stop();
		living.stop();
	}

	@Test
	public void slaveIsListedUnderItsMaster() throws Exception {
		// Each test makes its own host and shuts it down in finally, even when an assertion fails.
		PhoneHost host = new PhoneHost();
		try {
			StandIn.await(host, "the group", () -> WAUpnpDeviceManager.me().getDeviceItemByuuid(living.uuid) != null
					&& WASlaveListDeviceManager.me().getDeviceItemByuuid(bed.uuid) != null
					&& WAUpnpDeviceManager.me().getDeviceItemByuuid(bed.uuid) != null);
			DeviceItem master = WAUpnpDeviceManager.me().getDeviceItemByuuid(living.uuid);
			// The phone counts as not connected to a speaker's access point, although its SSID is
			// a speaker's.
			assertEquals(false, WAApplication.me.isWifiConnectAP);
			assertEquals("master", master.pendSlave);
			assertNotEquals(living.uuid, master.Router);
			DeviceItem slave = WASlaveListDeviceManager.me().getDeviceItemByuuid(bed.uuid);
			assertEquals(living.uuid, slave.Router);
			assertEquals("Living", slave.RouterAlias);
			assertEquals(living.uuid, WAUpnpDeviceManager.me().getDeviceItemByuuid(bed.uuid).Router);
		} finally {
			host.shutdown();
		}
	}
}

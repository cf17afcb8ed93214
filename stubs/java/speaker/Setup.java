/*
 * Stand-in for the Wi-Fi setup side of a speaker (StandInSpeaker --router SSID:PASSWORD, with
 * --unprovisioned for one not set up yet): the router in its reach and whether it has joined it.
 * Not set up, it is only on its own access point: its UPnP device is seen by a phone on that
 * access point and by nobody else (the stand-in phone tells the gateway of each network it joins
 * and leaves, "join" or "leave" on UDP 67, as association with an access point would), and it
 * listens for Easylink (EasylinkListener). It joins the router when given the router's password,
 * by Easylink or by wlanConnectApEx (Group.connectAp), and is then a UPnP speaker on the router.
 */
package speaker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.jupnp.model.meta.LocalDevice;
import org.jupnp.registry.Registry;

final class Setup {

	static final int STATION_PORT = 67;
	/** The speaker's setup side; null for a speaker started without --router. */
	static Setup me;

	final Speaker speaker;
	final String routerSsid;
	private final String routerPwd;
	private final Registry registry;
	private final LocalDevice device;
	private boolean joined;
	private boolean station;

	Setup(Speaker speaker, String router, boolean joined, Registry registry, LocalDevice device) {
		int colon = router.indexOf(':');
		this.speaker = speaker;
		this.routerSsid = colon < 0 ? router : router.substring(0, colon);
		this.routerPwd = colon < 0 ? "" : router.substring(colon + 1);
		this.registry = registry;
		this.device = device;
		if (joined)
			join(routerSsid, routerPwd);
	}

	void start() throws java.io.IOException {
		show();
		if (!joined)
			daemon("easylink", new EasylinkListener(this));
		daemon("stations", new Runnable() {
			@Override
			public void run() {
				stations();
			}
		});
	}

	/** Joins the router when ssid and pwd are its own; false (and nothing changes) otherwise. */
	synchronized boolean join(String ssid, String pwd) {
		if (!routerSsid.equals(ssid) || !routerPwd.equals(pwd))
			return false;
		synchronized (speaker) {
			speaker.essid = Text.hex(ssid);
		}
		joined = true;
		show();
		return true;
	}

	/** The router as the speaker's scan finds it (a wlanGetApListEx entry). */
	String apJson() {
		return new Text.Obj().s("ssid", Text.hex(routerSsid)).s("bssid", "02:00:00:00:00:01").s("channel", "6").s("rssi", "80")
				.s("auth", routerPwd.isEmpty() ? "OPEN" : "WPA2PSK").s("encry", routerPwd.isEmpty() ? "NONE" : "AES").s("extch", "0")
				.toString();
	}

	/** The UPnP device is there while the speaker is on the router or a phone is on its access point. */
	private synchronized void show() {
		boolean shown = registry.getLocalDevice(device.getIdentity().getUdn(), true) != null;
		if ((joined || station) && !shown)
			registry.addDevice(device);
		else if (!joined && !station && shown)
			registry.removeDevice(device);
		System.err.println("setup: " + (joined ? "on " + routerSsid : "not set up") + (station ? ", a phone on its access point" : ""));
	}

	private void stations() {
		try {
			DatagramSocket sock = new DatagramSocket(new InetSocketAddress(speaker.address, STATION_PORT));
			byte[] b = new byte[64];
			while (true) {
				DatagramPacket p = new DatagramPacket(b, b.length);
				sock.receive(p);
				String what = new String(b, 0, p.getLength(), StandardCharsets.UTF_8).trim();
				synchronized (this) {
					station = what.startsWith("join");
					show();
				}
			}
		} catch (Exception e) {
			System.err.println("stations: " + e);
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}

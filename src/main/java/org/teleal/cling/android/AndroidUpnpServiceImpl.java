package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;

/**
 * Bound service that runs the jUPnP stack (Jetty stream client and servlet server) for the
 * app. It starts in onCreate and shuts down in onDestroy.
 */
public class AndroidUpnpServiceImpl extends Service {

	/**
	 * HTTP port of the control point's stream server (GENA callbacks). It must be fixed: with 0
	 * the advertised callback URLs would carry port 0.
	 */
	private static final int STREAM_PORT = 49152;

	/**
	 * Network interface to use, e.g. "wlan0" on a phone or "lo" in a closed test network.
	 */
	private static final String INTERFACE_PROPERTY = "upnp.interface";

	private static Integer maxAgeSeconds = null;

	private UpnpService upnpService;
	private LocalBinder binder = new LocalBinder();
	private WifiManager.MulticastLock multicastLock;

	/**
	 * Remote devices not seen again within this many seconds are dropped from the registry.
	 * Takes effect for services created afterwards.
	 */
	public static void setMaxAgeSecons(int seconds) {
		maxAgeSeconds = seconds;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Without the lock the Wi-Fi driver filters the SSDP multicast packets.
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			multicastLock = wifiManager.createMulticastLock("UpnpService");
			multicastLock.setReferenceCounted(false);
			multicastLock.acquire();
		}
		upnpService = new UpnpServiceImpl(new Configuration());
		upnpService.startup();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (upnpService != null) {
			upnpService.shutdown();
			upnpService = null;
		}
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}
		super.onDestroy();
	}

	private class LocalBinder extends Binder implements AndroidUpnpService {

		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}

		public Registry getRegistry() {
			return upnpService.getRegistry();
		}
	}

	static class Configuration extends DefaultUpnpServiceConfiguration {

		Configuration() {
			// false: jUPnP refuses its plain configuration on Android unless told not to check;
			// its own Android module is not used here.
			super(STREAM_PORT, 0, false);
		}

		@Override
		protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
			return new InterfaceAddressFactory(streamListenPort, multicastResponsePort);
		}

		@Override
		public Integer getRemoteDeviceMaxAgeSeconds() {
			return maxAgeSeconds;
		}
	}

	/**
	 * Binds to the interface named by the upnp.interface property only. Unlike jUPnP's factory
	 * it also accepts the loopback interface when that one is named.
	 */
	static class InterfaceAddressFactory extends NetworkAddressFactoryImpl {

		InterfaceAddressFactory(int streamListenPort, int multicastResponsePort) throws InitializationException {
			super(streamListenPort, multicastResponsePort, System.getProperty(INTERFACE_PROPERTY, "wlan0"));
		}

		@Override
		protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
			if (iface.isLoopback() && useInterfaces.contains(iface.getName()))
				return iface.isUp();
			return super.isUsableNetworkInterface(iface);
		}

		@Override
		protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
			if (address.isLoopbackAddress() && useInterfaces.contains(iface.getName()))
				return address instanceof Inet4Address;
			return super.isUsableAddress(iface, address);
		}
	}
}

/*
 * Stand-in for a Wi-Fi speaker (a device that can't be had): one JVM per speaker, on its own
 * loopback address. It is a UPnP MediaRenderer (jUPnP) with AVTransport, RenderingControl,
 * PlayQueue and MediaManager, and serves the speaker's HTTP API (GET /httpapi.asp?command=...) on
 * the same address, both computed from one in-memory state: what it plays, its volume, its stored
 * queues, preset keys, alarms, downloads and its group. No sound is played.
 *
 * java -cp CLASSPATH speaker.StandInSpeaker --address 127.0.0.2 --name NAME --ssid SSID
 *      [--uuid UUID] [--http-port 80] [--peers 127.0.0.3,127.0.0.4:8080] [--usb CATALOGUE]
 *      [--router SSID:PASSWORD [--unprovisioned]] [--backup] [--account Douban|Pandora:USER:PASSWORD ...]
 *      [--new-firmware VERSION]
 *
 * --router: the router in its reach (Setup); with --unprovisioned it is not set up yet and joins
 * that router only when the app gives it the router's password. --backup: it runs its backup
 * firmware and has no internet. --usb: a USB disk holding the songs of a catalogue file.
 * --new-firmware: a newer firmware is on offer, which the app can have it upgrade to (Firmware).
 *
 * Prints READY once the UPnP device and the HTTP API are up, and runs until killed; on exit it
 * says byebye. Run it only inside a private network namespace (SSDP is multicast).
 */
package speaker;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;

import com.sun.net.httpserver.HttpServer;

public class StandInSpeaker {

	/** HTTP port of the UPnP stream server (descriptors, SOAP, GENA); each speaker has its own address. */
	static final int STREAM_PORT = 49152;

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		String address = null, name = null, ssid = null, uuid = null, router = null;
		List<String> flags = new ArrayList<String>(java.util.Arrays.asList(args));
		boolean unprovisioned = flags.remove("--unprovisioned");
		if (flags.remove("--backup")) {
			Speaker.BUILD = "backup";
			Speaker.INTERNET = 0;
		}
		args = flags.toArray(new String[0]);
		int httpPort = 80;
		String usb = null;
		String newFirmware = null;
		List<String> peers = new ArrayList<String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			String v = args[i + 1];
			if (args[i].equals("--address"))
				address = v;
			else if (args[i].equals("--name"))
				name = v;
			else if (args[i].equals("--ssid"))
				ssid = v;
			else if (args[i].equals("--uuid"))
				uuid = v;
			else if (args[i].equals("--router"))
				router = v;
			else if (args[i].equals("--usb"))
				usb = v;
			else if (args[i].equals("--account"))
				OnlineAccounts.add(v);
			else if (args[i].equals("--new-firmware"))
				newFirmware = v;
			else if (args[i].equals("--http-port"))
				httpPort = Integer.parseInt(v);
			else if (args[i].equals("--peers")) {
				for (String p : v.split(","))
					if (p.trim().length() > 0)
						peers.add(p.trim());
			} else
				usage();
		}
		if (address == null || name == null || ssid == null || args.length % 2 != 0)
			usage();
		if (uuid == null)
			uuid = UUID.nameUUIDFromBytes(("stand-in speaker " + address).getBytes(StandardCharsets.UTF_8)).toString();
		if (uuid.startsWith("uuid:"))
			uuid = uuid.substring(5);
		InetAddress inet = InetAddress.getByName(address);
		notOnAndroid();
		UDN udn = new UDN(uuid);

		Speaker speaker = new Speaker(address, udn.toString(), name, ssid);
		Group group = new Group(speaker, httpPort, peers);
		final MediaStore store = new MediaStore();
		if (usb != null)
			store.attachUsb(Paths.get(usb));

		AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
		LocalService<AVTransportService> avt = binder.read(AVTransportService.class);
		LastChange.Manager<AVTransportService> avtEvents = new LastChange.Manager<AVTransportService>(avt,
				new AVTransportService(speaker, group));
		avt.setManager(avtEvents);
		LocalService<RenderingControlService> rc = binder.read(RenderingControlService.class);
		LastChange.Manager<RenderingControlService> rcEvents = new LastChange.Manager<RenderingControlService>(rc,
				new RenderingControlService(speaker, group));
		rc.setManager(rcEvents);
		LocalService<PlayQueueService> pq = binder.read(PlayQueueService.class);
		LastChange.Manager<PlayQueueService> pqEvents = new LastChange.Manager<PlayQueueService>(pq,
				new PlayQueueService(speaker));
		pq.setManager(pqEvents);
		LocalService<MediaManagerService> mm = binder.read(MediaManagerService.class);
		LastChange.Manager<MediaManagerService> mmEvents = new LastChange.Manager<MediaManagerService>(mm,
				new MediaManagerService(store));
		mm.setManager(mmEvents);
		speaker.avtEvents = avtEvents;
		speaker.rcEvents = rcEvents;
		speaker.pqEvents = pqEvents;
		store.events = mmEvents;
		speaker.store = store;

		LocalDevice device = new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaRenderer", 1),
				new DeviceDetails(name, new ManufacturerDetails("Stand-in"),
						new ModelDetails(Speaker.HARDWARE, "Stand-in speaker", Speaker.FIRMWARE)),
				new LocalService[] { avt, rc, pq, mm });

		LoopbackAddressFactory.address = inet;
		final UpnpService upnp = new UpnpServiceImpl(new Configuration());
		upnp.startup();
		if (router != null) {
			Setup.me = new Setup(speaker, router, !unprovisioned, upnp.getRegistry(), device);
			Setup.me.start();
		} else
			upnp.getRegistry().addDevice(device);
		if (newFirmware != null)
			speaker.firmware.offer(newFirmware);
		speaker.firmware.leave = () -> upnp.getRegistry().removeDevice(device);
		speaker.firmware.back = () -> {
			speaker.reboot();
			upnp.getRegistry().addDevice(device);
		};
		new LightPort().listen(inet);

		final HttpServer http = HttpServer.create(new InetSocketAddress(inet, httpPort), 0);
		http.createContext("/httpapi.asp", new HttpApi(speaker, group, store));
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		daemon("downloads", new Runnable() {
			@Override
			public void run() {
				store.run();
			}
		});
		daemon("clock", new Runnable() {
			@Override
			public void run() {
				while (true) {
					speaker.tick();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});

		Runtime.getRuntime().addShutdownHook(new Thread("byebye") {
			@Override
			public void run() {
				http.stop(0);
				upnp.shutdown();
			}
		});
		System.out.println("READY");
		System.out.flush();
		Thread.currentThread().join();
	}

	/**
	 * jUPnP's ModelUtil tells Android by reading android.os.Build; with the app's class path (Android
	 * classes that only work inside Robolectric) that read fails. It is made here, once, with the
	 * Android classes hidden: this is a plain JVM.
	 */
	private static void notOnAndroid() throws ClassNotFoundException {
		Thread self = Thread.currentThread();
		ClassLoader loader = self.getContextClassLoader();
		self.setContextClassLoader(new ClassLoader(loader) {
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				if (className.startsWith("android."))
					throw new ClassNotFoundException(className);
				return super.loadClass(className, resolve);
			}
		});
		try {
			Class.forName("org.jupnp.model.ModelUtil", true, StandInSpeaker.class.getClassLoader());
		} finally {
			self.setContextClassLoader(loader);
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void usage() {
		System.err.println("usage: speaker.StandInSpeaker --address 127.0.0.x --name NAME --ssid SSID"
				+ " [--uuid UUID] [--http-port 80] [--peers 127.0.0.y,...] [--router SSID:PASSWORD [--unprovisioned]] [--backup]"
				+ " [--usb CATALOGUE] [--account Douban|Pandora:USER:PASSWORD]"
				+ " [--new-firmware VERSION]");
		System.exit(2);
	}

	/** jUPnP on this speaker's address only, with a fixed stream port. */
	static class Configuration extends DefaultUpnpServiceConfiguration {

		Configuration() {
			// false: no runtime check, as Android classes may be on the class path.
			super(STREAM_PORT, 0, false);
		}

		@Override
		protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
			return new LoopbackAddressFactory(streamListenPort, multicastResponsePort);
		}
	}

	/**
	 * The loopback interface with this speaker's address as its one address (jUPnP's own factory
	 * skips loopback), so that SSDP LOCATION and descriptor URLs carry that address.
	 */
	static class LoopbackAddressFactory extends NetworkAddressFactoryImpl {

		/** Set before construction: the superclass constructor already asks for it. */
		static InetAddress address;

		LoopbackAddressFactory(int streamListenPort, int multicastResponsePort) throws InitializationException {
			super(streamListenPort, multicastResponsePort);
		}

		@Override
		protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
			return iface.isLoopback() && iface.isUp();
		}

		@Override
		protected List<InetAddress> getInetAddresses(NetworkInterface iface) {
			try {
				return iface.isLoopback() ? Collections.singletonList(address) : super.getInetAddresses(iface);
			} catch (SocketException e) {
				return Collections.emptyList();
			}
		}

		@Override
		protected boolean isUsableAddress(NetworkInterface iface, InetAddress a) {
			return a instanceof Inet4Address && a.equals(address);
		}
	}
}

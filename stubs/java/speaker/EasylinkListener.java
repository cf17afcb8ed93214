/*
 * Stand-in for the Easylink receiver of a speaker that is not set up yet (the device side of the
 * app's EasylinkBroadcastReceiver). The app sends no payload: each message byte is the last octet
 * of an empty datagram's destination group 239.<position>.<0xaa even | 0x55 odd>.<byte> on UDP
 * 22349, each round led by one to 239.0.0.0; the message is [length, password length, password,
 * checksum high, checksum low]. A datagram does not tell its group to a Java socket, and a socket
 * only gets the groups it joined itself (the JDK turns IP_MULTICAST_ALL off), so there is one
 * socket for the lead and one for each byte value, position parity and half of the positions
 * (at most 17 groups a socket, under Linux's igmp_max_memberships of 20); the position comes
 * from the order after the lead. Groups are joined on the loopback interface only.
 * The message names no SSID: the speaker joins its router (Setup) when the password is that
 * router's, and stays silent otherwise. Once on the router it hears the app's search (its SSDP
 * M-SEARCH for a MediaRenderer), which gives the phone's address, and answers it there as the
 * app's listeners read it: "STOP_EZLINK:<phone ip>" on UDP 5789, then {"IP":..,"UUID":..} on UDP
 * 5790, each second until the app sends EasyLinkResponseStop.
 */
package speaker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class EasylinkListener implements Runnable {

	static final int PORT = 22349;
	static final int STOP_PORT = 5789;
	static final int ONLINE_PORT = 5790;
	/** A WPA password has at most 63 bytes: 67 message bytes. */
	static final int POSITIONS = 67;
	private static final int HALF = 34;
	private static final int LEAD = -1;

	private final Setup setup;
	private final Selector selector = Selector.open();
	private final List<DatagramChannel> channels = new ArrayList<DatagramChannel>();
	static volatile boolean responseStopped;

	/** Joins the groups (on loopback only). */
	EasylinkListener(Setup setup) throws IOException {
		this.setup = setup;
		NetworkInterface lo = loopback();
		channels.add(channel(selector, lo, LEAD, "239.0.0.0"));
		for (int v = 0; v < 256; v++)
			for (int parity = 0; parity < 2; parity++)
				for (int half = 0; half < 2; half++) {
					List<String> groups = new ArrayList<String>();
					for (int p = half * HALF + parity; p < Math.min(POSITIONS, (half + 1) * HALF); p += 2)
						groups.add("239." + p + "." + (parity == 0 ? 0xaa : 0x55) + "." + v);
					channels.add(channel(selector, lo, v | parity << 8 | half << 9, groups.toArray(new String[0])));
				}
		System.err.println("easylink: listening on " + lo.getName());
	}

	static NetworkInterface loopback() throws IOException {
		for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces()))
			if (i.isLoopback() && i.isUp())
				return i;
		throw new IOException("no loopback interface");
	}

	@Override
	public void run() {
		try {
			String pwd = listen();
			if (pwd == null)
				return;
			answer(findPhone());
		} catch (Exception e) {
			System.err.println("easylink: " + e);
		}
	}

	/** Listens until a password of the router arrives; that password. */
	private String listen() throws IOException {
		try {
			int[] msg = new int[POSITIONS];
			int pos = -1;
			String wrong = null;
			ByteBuffer buf = ByteBuffer.allocate(64);
			while (true) {
				selector.select();
				for (SelectionKey k : selector.selectedKeys()) {
					DatagramChannel ch = (DatagramChannel) k.channel();
					buf.clear();
					InetSocketAddress from;
					while ((from = (InetSocketAddress) ch.receive(buf)) != null) {
						buf.clear();
						// Looped-back multicast comes from 0.0.0.0 or a loopback address.
						if (!from.getAddress().isAnyLocalAddress() && !from.getAddress().isLoopbackAddress())
							continue;
						int code = (Integer) k.attachment();
						if (code == LEAD) {
							pos = 0;
							continue;
						}
						if (pos < 0 || pos >= POSITIONS || (code >> 8 & 1) != pos % 2 || (code >> 9) != pos / HALF) {
							pos = -1;
							continue;
						}
						msg[pos++] = code & 0xff;
						String pwd = pos == msg[0] ? password(msg, pos) : null;
						if (pwd == null)
							continue;
						if (setup.join(setup.routerSsid, pwd)) {
							System.err.println("easylink: password of " + setup.routerSsid + " received, joined it");
							return pwd;
						}
						if (!pwd.equals(wrong))
							System.err.println("easylink: a password that is not " + setup.routerSsid + "'s, staying silent");
						wrong = pwd;
						pos = -1;
					}
				}
				selector.selectedKeys().clear();
			}
		} finally {
			for (DatagramChannel ch : channels)
				ch.close();
			selector.close();
		}
	}

	private static DatagramChannel channel(Selector selector, NetworkInterface lo, int code, String... groups) throws IOException {
		DatagramChannel ch = DatagramChannel.open(StandardProtocolFamily.INET);
		ch.setOption(StandardSocketOptions.SO_REUSEADDR, true);
		ch.bind(new InetSocketAddress(PORT));
		for (String g : groups)
			ch.join(InetAddress.getByName(g), lo);
		ch.configureBlocking(false);
		ch.register(selector, SelectionKey.OP_READ, code);
		return ch;
	}

	/**
	 * The password of a whole message [length, password length, password, checksum high, low], or
	 * null when its lengths or checksum do not hold. The checksum is the app's: the complement of
	 * the 16-bit folded sum of the bytes before it, each added as a signed byte.
	 */
	static String password(int[] msg, int n) {
		int len = msg[0];
		if (n != len || len < 4 || msg[1] != len - 4)
			return null;
		long sum = 0;
		for (int i = 0; i < len - 2; i++)
			sum += (byte) msg[i];
		while ((sum >> 16) > 0)
			sum = (sum & 0xffff) + (sum >> 16);
		if (((~(int) sum) & 0xffff) != (msg[len - 2] << 8 | msg[len - 1]))
			return null;
		byte[] p = new byte[msg[1]];
		for (int i = 0; i < p.length; i++)
			p[i] = (byte) msg[2 + i];
		return new String(p, StandardCharsets.UTF_8);
	}

	/** The address of the phone, from its next search for a MediaRenderer on the router. */
	private InetAddress findPhone() throws IOException {
		MulticastSocket ssdp = new MulticastSocket(1900);
		try {
			ssdp.joinGroup(new InetSocketAddress("239.255.255.250", 1900), loopback());
			byte[] b = new byte[2048];
			while (true) {
				DatagramPacket p = new DatagramPacket(b, b.length);
				ssdp.receive(p);
				String text = new String(b, 0, p.getLength(), StandardCharsets.UTF_8);
				if (text.startsWith("M-SEARCH") && text.contains("MediaRenderer") && !p.getAddress().isAnyLocalAddress()
						&& !p.getAddress().getHostAddress().equals(setup.speaker.address))
					return p.getAddress();
			}
		} finally {
			ssdp.close();
		}
	}

	private void answer(InetAddress phone) throws Exception {
		String online = new Text.Obj().s("IP", setup.speaker.address).s("UUID", setup.speaker.udn).toString();
		System.err.println("easylink: answering " + phone.getHostAddress() + " with " + online);
		DatagramSocket sock = new DatagramSocket(new InetSocketAddress(setup.speaker.address, 0));
		try {
			for (int i = 0; i < 30 && !responseStopped; i++) {
				send(sock, "STOP_EZLINK:" + phone.getHostAddress(), phone, STOP_PORT);
				send(sock, online, phone, ONLINE_PORT);
				Thread.sleep(1000);
			}
		} finally {
			sock.close();
		}
	}

	private static void send(DatagramSocket sock, String text, InetAddress to, int port) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		sock.send(new DatagramPacket(b, b.length, to, port));
	}
}

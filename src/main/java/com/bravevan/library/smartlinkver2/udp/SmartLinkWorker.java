/*
 * init must run before run. It binds a reusable socket to the given address, or to every address
 * when that is null. On a bind failure it closes the socket and rethrows, so run then returns at
 * once. stop closes the socket, which makes the blocked receive throw and ends the loop.
 */
package com.bravevan.library.smartlinkver2.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Receives the speaker's "STOP_EZLINK:<ip>" datagrams on UDP port 5789 and hands each one to the
 * listener thread.
 */
public class SmartLinkWorker implements Runnable {
	static final int PORT = 5789;
	private DatagramSocket socket;
	private UdpListenerThread listener;
	private volatile boolean running = true;

	public void init(InetAddress addr, UdpListenerThread listener) throws Exception {
		this.listener = listener;
		DatagramSocket sock = new DatagramSocket(null);
		try {
			sock.setReuseAddress(true);
			sock.bind(addr == null ? new InetSocketAddress(PORT) : new InetSocketAddress(addr, PORT));
		} catch (Exception e) {
			sock.close();
			throw e;
		}
		socket = sock;
	}

	public void stop() {
		running = false;
		if (socket != null)
			socket.close();
	}

	@Override
	public void run() {
		while (running && socket != null) {
			// A new buffer for each packet, since the listener may hold the packet; datagrams over
			// 512 bytes are truncated.
			DatagramPacket packet = new DatagramPacket(new byte[512], 512);
			try {
				socket.receive(packet);
			} catch (Exception e) {
				break;
			}
			listener.dispatchPacket(packet);
		}
	}
}

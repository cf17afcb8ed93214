/*
 * init must run before run. It binds the socket for reuse and broadcast, to the given address, or
 * to every local address when that is null. If binding fails, the socket is closed, the error is
 * rethrown and the field stays null, so run returns at once. stop closes the socket, which makes a
 * blocked receive throw and ends the loop.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.broadcast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Receives the datagrams a speaker broadcasts on UDP port 5790 once it is on the network, and
 * hands each one to the listener thread.
 */
public class BroadcastWorker implements Runnable {
	static final int PORT = 5790;
	private DatagramSocket socket;
	private BroadcastListenerThread listener;
	private volatile boolean running = true;

	public void init(InetAddress addr, BroadcastListenerThread listener) throws Exception {
		this.listener = listener;
		DatagramSocket sock = new DatagramSocket(null);
		try {
			sock.setReuseAddress(true);
			sock.setBroadcast(true);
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
			// A fresh buffer for each packet, because the listener may keep the packet past the
			// next receive; datagrams longer than 1024 bytes are cut to 1024.
			DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
			try {
				socket.receive(packet);
			} catch (Exception e) {
				break;
			}
			listener.dispatchPacket(packet);
		}
	}
}

/*
 * Pool task that turns one datagram into text and passes it to UdpListenerThread.handleMessage.
 */
package com.bravevan.library.smartlinkver2.udp;

import java.net.DatagramPacket;

final class PacketTask implements Runnable
{

    private final DatagramPacket packet;

    private UdpListenerThread listener;

    PacketTask(UdpListenerThread listener, DatagramPacket packet) {
        this.listener = listener;
        this.packet = packet;
    }

    @Override
    public final void run() {
        // The entire buffer is decoded; handleMessage trims the padding.
        String message = new String(this.packet.getData());
        this.listener.handleMessage(message);
    }
}

/*
 * Pool task that decodes one datagram into text and hands it to
 * BroadcastListenerThread.handleMessage.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.broadcast;

import java.net.DatagramPacket;

final class BroadcastPacketTask implements Runnable {

    private final DatagramPacket packet;

    private BroadcastListenerThread listener;

    BroadcastPacketTask(BroadcastListenerThread listener, DatagramPacket packet) {
        this.listener = listener;
        this.packet = packet;
    }

    @Override
    public final void run() {
        // The whole backing buffer is decoded with the default charset, not only the received
        // length.
        String message = new String(this.packet.getData());
        this.listener.handleMessage(message);
    }
}

/*
 * Turns bulb requests into text commands of the form MCU+PAS+light-…& and hands each one to the
 * inherited sendCommand. Listener start and buffer dispatch simply defer to the superclass.
 */
package com.galsaza.utils.mcu.doss;

import com.galsaza.utils.mcu.MCUDispatchThread;

public class MCUThreadDoss extends MCUDispatchThread implements IMcuDoss {
    private final String mcuTag = "MCU";

    public MCUThreadDoss(String uuid, String ip, int port) {
        super(uuid, ip, port);
    }

    @Override
    public void sendDossBulbOn() {
        String cmd = "MCU+PAS+light-on&";
        sendCommand(cmd);
    }

    @Override
    public void sendDossBulbOff() {
        String cmd = "MCU+PAS+light-off&";
        sendCommand(cmd);
    }

    @Override
    public void sendDossBulbAt(int value) {
        // Negative levels become 0, and the value is zero-padded to at least three digits: 5 gives
        // light-005&, -3 gives light-000&, and 1234 stays light-1234&.
        String intValue = String.format("%03d", (value < 0) ? 0 : value);
        String cmd = "MCU+PAS+light-" + intValue + "&";
        sendCommand(cmd);
    }

    @Override
    public void onStartMCUListener() {
        super.onStartMCUListener();
    }

    @Override
    public void dispatchMCUReadBuffer(String buffer) {
        super.dispatchMCUReadBuffer(buffer);
    }

    @Override
    public void sendDossBulbGet() {
        String cmd = "MCU+PAS+light-get&";
        sendCommand(cmd);
    }
}

/*
 * Builds MCU+PAS+LWD+<type>+<value>& commands with the caller's string inserted as given, and
 * passes each to the inherited sendCommand. Starting the listener also schedules a delayed DAF 000
 * command on the shared dispatch pool.
 */
package com.galsaza.utils.mcu.loogwood;

import com.galsaza.utils.mcu.MCUDispatchThread;
import com.galsaza.utils.mcu.MCUDispatchThreadPool;

public class MCUThreadLoogwood extends MCUDispatchThread implements IMcuLoogwood {
    public MCUThreadLoogwood(String uuid, String ip, int port) {
        super(uuid, ip, port);
    }

    public void sendCommandTesting() {
        sendCommandLWDDAF("000");
    }

    @Override
    public void sendCommandLWDKey(String optID) {
        String cmd = "MCU+PAS+LWD+KEY+" + optID + "&";
        sendCommand(cmd);
    }

    @Override
    public void sendCommandLWDMST(String value) {
        String cmd = "MCU+PAS+LWD+MST+" + value + "&";
        sendCommand(cmd);
    }

    @Override
    public void sendCommandLWDTIM(String value) {
        String cmd = "MCU+PAS+LWD+TIM+" + value + "&";
        sendCommand(cmd);
    }

    @Override
    public void sendCommandLWDDAF(String value) {
        String cmd = "MCU+PAS+LWD+DAF+" + value + "&";
        sendCommand(cmd);
    }

    @Override
    public void onStartMCUListener() {
        super.onStartMCUListener();
        // The anonymous Thread is only used as a Runnable: the pool calls its run method, so sleep
        // holds a pool thread for two seconds after the superclass start has returned.
        MCUDispatchThreadPool.getExecutorService().execute(new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the trace is printed and the test command is
                    // still sent right away.
                    e.printStackTrace();
                }
                sendCommandTesting();
            }
        });
    }

    @Override
    public void dispatchMCUReadBuffer(String buffer) {
        super.dispatchMCUReadBuffer(buffer);
    }
}

/*
 * Listens for "STOP_EZLINK:<ip>" messages received by a SmartLinkWorker, whose datagrams are
 * decoded on a cached pool by PacketTask. When the IP in a message equals this phone's Wi-Fi IP,
 * handleMessage stops listening, stops the worker and calls SmartLinkController.notifyStop. The
 * constructor's context supplies the WifiManager for that comparison. startWorker must run before
 * halt.
 */
package com.bravevan.library.smartlinkver2.udp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bravevan.library.smartlinkver2.EzlinkLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UdpListenerThread extends Thread
{

    private ExecutorService executor;

    private SmartLinkWorker worker;

    private boolean listening = true;

    private Context context;

    public UdpListenerThread(Context context) {
        this.executor = Executors.newCachedThreadPool();
        this.context = context;
    }

    private void execute(Runnable command) {
        this.executor.execute(command);
    }

    synchronized void handleMessage(String message) {
        if (this.listening) {
            // Removes the zero padding left by decoding the whole packet buffer, so the prefix
            // test and the split see clean text.
            message = message.trim();
            EzlinkLog.log("received----for5789---" + message);
            if (message.startsWith("STOP_EZLINK")) {
                try {
                    String[] split = message.split(":");
                    String ip = split[1].trim();

                    String phoneIp = null;

//You must have ACCESS_WIFI_STATE permission
                    Context tt = this.context;
                    if (tt == null) {
                        //do nothing
                    } else {

                        WifiManager wm = (WifiManager) tt.getSystemService(
                                Context.WIFI_SERVICE);
                        if (wm != null) {
                            WifiInfo wifiInfo = null;
                            if (wm.isWifiEnabled()) {
                                wifiInfo = wm.getConnectionInfo();
                                if (null != wifiInfo) {
                                    // phoneIp stays null if there is no context or WifiManager, or
                                    // Wi-Fi is off. Then the compare fails and nothing stops.
                                    phoneIp = IpFormatter.format(
                                            wifiInfo.getIpAddress());
                                }
                            }
                        }
                    }

                    EzlinkLog.log("received-- to compare ip " + ip + "," + phoneIp);
                    // equals returns false for a null phoneIp, so a message is acted on only when
                    // the phone's own IP is known.
                    if (ip.equals(phoneIp)) {
                        // Listening is turned off first so packets already queued are dropped,
                        // then the worker is stopped and the controller notified.
                        this.setListening(false);
                        this.halt();
                        SmartLinkController.getInstance().notifyStop();
                        EzlinkLog.log("received--" + ip + "," + message);
                    }
                }
                catch (Exception e) {
                    // Any failure drops this packet silently and leaves listening on for the next
                    // one.
                    return;
                }
            }
        }
    }

    private synchronized void setListening(boolean listening) {
        this.listening = listening;
    }

    private SmartLinkWorker getWorker() {
        return this.worker;
    }

    private void enableListening() {
        this.setListening(true);
    }

    private boolean isListening() {
        return this.listening;
    }

    private ExecutorService getExecutor() {
        return this.executor;
    }

    public final void halt() {
        this.worker.stop();
    }

    public final void dispatchPacket(DatagramPacket packet) {
        this.executor.execute(new PacketTask(this, packet));
    }

    public final void startWorker(InetAddress myip) {
        this.worker = new SmartLinkWorker();
        try {
            this.worker.init(null, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The worker is submitted even if init threw.
        this.executor.execute(this.worker);
    }

    @Override
    public final void run() {
        // The thread has no Runnable target, so starting it only re-enables listening.
        super.run();
        this.setListening(true);
    }
}

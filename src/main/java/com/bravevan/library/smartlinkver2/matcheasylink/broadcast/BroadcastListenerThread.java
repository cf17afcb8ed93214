/*
 * Listens for broadcast replies through a BroadcastWorker and decodes each received datagram on a
 * cached thread pool via BroadcastPacketTask. startWorker creates and submits the worker and must
 * come before halt. handleMessage reacts only to the first message that MessageParser turns into a
 * map. It then turns listening off, asks the device at the map's IP to stop with an HTTP GET
 * (retried once), and passes the map to SmartLinkController. Later packets are ignored until
 * enableListening is called.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.broadcast;

import android.content.Context;

import com.bravevan.library.smartlinkver2.EzlinkLog;
import com.bravevan.library.smartlinkver2.udp.SmartLinkController;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BroadcastListenerThread extends Thread {

    private ExecutorService executor;

    private BroadcastWorker worker;

    private boolean listening = true;

    private Context context;

    public BroadcastListenerThread(Context context) {
        this.executor = Executors.newCachedThreadPool();
    }

    private void execute(Runnable command) {
        this.executor.execute(command);
    }

    /**
     * The whole stop exchange, including the 3-second retry pause, runs under this lock, so other
     * queued packet tasks wait and then see listening false.
     */
    synchronized void handleMessage(String message) {
        if (this.listening) {
            EzlinkLog.log("received--" + message);
            Map<String, Object> map = MessageParser.parse(message);

            if (map != null) {
                // Cleared before the HTTP work so that the map reaches SmartLinkController only
                // once even if more packets are already queued.
                this.setListening(false);

                // send stop to device
                Object ipObj = map.get("IP");
                // Without an IP entry no stop request is sent, but the map is still forwarded
                // below.
                if (null == ipObj) {
                    //do nothing
                } else {
                    String ip = ipObj.toString();

                    String url = "http://" + ip +
                            "/httpapi.asp?command=" +
                            "EasyLinkResponseStop";

                    HttpURLConnection conn = null;
                    try {
                        URL httpurl = new URL(url);
                        conn = (HttpURLConnection) httpurl.openConnection();
                        conn.setRequestMethod("GET");
                        // Only the connect phase is limited to 3000 ms.
                        conn.setConnectTimeout(3000);
                        conn.connect();
                        InputStream inStream = conn.getInputStream();
                        // A single read of at most 100 bytes is taken. trim strips the unused zero
                        // bytes, because String.trim removes characters up to U+0020, NUL
                        // included.
                        byte[] b = new byte[100];
                        inStream.read(b);
                        inStream.close();

                        String replyText = new String(b);
                        replyText = replyText.trim();
                        EzlinkLog.log(
                                "--------from ---stophttp---" + replyText);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        EzlinkLog.log(
                                ip + "--------from ---stophttp--- failure:" +
                                        e.getMessage());
                        // The failed connection is released before the retry opens a new one.
                        try {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        } catch (Exception e2) {
                        }

                        try {

                            // The request is retried once after a 3-second pause, and a failed
                            // retry is only logged.
                            Thread.sleep(3000);
                        }
                        catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }

                        //try again
                        HttpURLConnection retryConn = null;
                        try {
                            URL httpurl = new URL(url);
                            retryConn = (HttpURLConnection) httpurl.openConnection();
                            retryConn.setRequestMethod("GET");
                            retryConn.setConnectTimeout(3000);
                            retryConn.connect();
                            InputStream inStream = retryConn.getInputStream();
                            byte[] b = new byte[100];
                            inStream.read(b);
                            inStream.close();

                            String replyText = new String(b);
                            replyText = replyText.trim();
                            EzlinkLog.log("--------from ---stophttp---#3" + replyText);
                        }
                        catch (Exception e2) {
                            EzlinkLog.log(
                                    ip + "--------from ---stophttp--- failure #3:" +
                                            e2.getMessage());
                        }
                        try {
                            if (retryConn != null) {
                                retryConn.disconnect();
                            }
                        } catch (Exception e3) {
                        }

                    }
                    finally {
                        // Releases the first connection on both the success path and the failure
                        // path.
                        try {
                            if (conn != null) {
                                conn.disconnect();
                                conn = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // The map is forwarded whether or not the stop request succeeded.
                SmartLinkController.getInstance().onMessage(map);
            }
        }
    }

    private synchronized void setListening(boolean listening) {
        this.listening = listening;
    }

    private BroadcastWorker getWorker() {
        return this.worker;
    }

    public final void enableListening() {
        this.setListening(true);
    }

    private boolean isListening() {
        return this.listening;
    }

    private ExecutorService getExecutor() {
        return this.executor;
    }

    public final void halt() {
        // worker is set only by startWorker, so this must not be called earlier.
        this.worker.stop();
    }

    public final void dispatchPacket(DatagramPacket packet) {
        // Each datagram gets its own task on the cached pool.
        this.executor.execute(new BroadcastPacketTask(this, packet));
    }

    public final void startWorker(InetAddress myip) {
        this.worker = new BroadcastWorker();
        try {
            // An init failure is only printed, and the worker is submitted to the pool anyway.
            this.worker.init(null, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.executor.execute(this.worker);
    }

    @Override
    public final void run() {
        // The thread has no Runnable target, so starting it only re-enables listening.
        super.run();
        this.setListening(true);
    }
}

package com.galsaza.utils.easylink;

import android.net.wifi.WifiInfo;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiResultsUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.model.message.header.EASYLINKHeader;

public class EasyLinkController {

    // @formatter:off
    static final String TAG = "UDP_LINK_HANDLER";
    /**
     * Local port bound by the new socket opened for every packet; if it is already in use, socket
     * creation fails and onSendFailure fires.
     */
    static final int MCAST_PORT = 22349;
    static final String EASY_LINK_MULTI_CAST_IP = "224.0.0.251";
    static final int EASY_LINK_PORT = 5353;
    static final int IP_ARR_LEN = 4;
    /**
     * 0xef is 239, so every destination lies in 239.x.x.x.
     */
    static final int MCAST_ADDR0 = 0xef;// first of multi cast ip
    /**
     * Third-octet tags alternate by sequence parity: even positions get 0xaa (170) and odd ones
     * 0x55 (85), e.g. byte 0 is tagged 170 and byte 1 is tagged 85.
     */
    static final int oddSeqTag = 0x55;
    static final int evenSeqTag = 0xaa;
    static final int EASYLINKDUR = 120;
    static final boolean DEBUG = false;
    
    /**
     * Limit in milliseconds on summed cycle pauses; at 400 ms per cycle this allows 125 cycles
     * before the timeout path runs.
     */
    public static final int MAX_DURATION = 1000 * 50;
    /**
     * Counts only the 400 ms cycle pauses, not the time spent sending, so it runs behind
     * wall-clock time.
     */
    private int duration;
    private static final int OneCycle_Sleep_Time = 400;
    private static final int Sending_Sleep_Time = 20;
    /**
     * Loop flag read by beginSearch and send_with_mcast; stopSearch clears it, typically from
     * another thread, to end the run.
     */
    private boolean isSearching = true;

    private static String getIP(int[] IP) {
        String IPStr = "";
        for (int i = 0; i < IP_ARR_LEN; i++) {
            if (i < IP_ARR_LEN - 1) {
                IPStr += IP[i] + ".";
            } else {
                IPStr += IP[i];
            }
        }
        return IPStr;
    }

    /**
     * Frame layout for "12345678": pass_len 8 and msg_len 12, so byte 0 is 12, byte 1 is 8, bytes
     * 2 to 9 hold the characters and bytes 10 and 11 the checksum. Each char is cast to byte and
     * keeps only its low 8 bits. The password must be at most 46 characters to fit the 50-byte
     * array.
     */
    public void beginSearch(String password, String currSSID, int ipAsInt) {
        byte[] message = new byte[50];
        int pass_len = password.length();
        int offset = 1;
        int msg_len = 0;
        message[offset++] = (byte) pass_len;
        // Starts at index 2 because offset was already advanced past the length byte; each slot
        // reads char i - 2.
        for (int i = offset; i < pass_len + 2; i++) {
            message[i] = (byte) password.charAt(i - 2);
        }

        offset += pass_len;
        // Total length counts the password, its length byte, the leading total byte and the two
        // checksum bytes: 8 + 1 + 3 = 12 for the example.
        msg_len += pass_len + 1 + 3;
        message[0] = (byte) msg_len;

        // The checksum covers every byte before its own two (msg_len - 2, which is 10 in the
        // example) and is stored high byte first.
        int chk_sum = check_sum(message, msg_len - 2);
        message[offset] = (byte) ((chk_sum & 0xff00) >> 8);
        message[offset + 1] = (byte) (chk_sum & 0x00ff);

        isSearching = true;
        duration = 0;
        // Reports progress at 0 immediately, so a display starts before the first packet goes out.
        if (null != onLinkingListener) {
        	onLinkingListener.onStart();
        	onLinkingListener.onSending(duration, MAX_DURATION);
        }
        
        while (isSearching) {
            // The timeout path calls stopSearch first, so listeners get onStop before onTimeout.
            if(duration >= MAX_DURATION){
            	stopSearch();
                onTimeout();
            	break;
            }
            send_with_mcast(message, msg_len);
            
            try {
                // An interrupt here is only printed; the loop keeps running until the flag or the
                // limit stops it.
                Thread.sleep(OneCycle_Sleep_Time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            duration += OneCycle_Sleep_Time;
        }
    }

    private void send_with_mcast(byte[] message, int msg_len) {
        // UDP.Send magic broadcast, fixed
        int[] IP = new int[4];
        for (int i = 0; i < IP_ARR_LEN; i++) {
            if (i == 0) {
                IP[i] = MCAST_ADDR0;
            } else {
                IP[i] = 0;
            }

        }
        String IPStr = getIP(IP); // 239.0.0.0
        send(IPStr, message, 0);

        // send magic information, one byte encoded per destination address
        int seq = 0;
        int msg_ptr = 0;
        int IP2 = 0;
        // Checking isSearching per byte lets stopSearch cut a cycle short partway through the
        // frame.
        while (msg_ptr < msg_len && isSearching) {
            if (seq % 2 > 0) {
                IP2 = oddSeqTag;
            } else {
                IP2 = evenSeqTag;
            }
            IP[1] = Math.abs(seq & 127);
            IP[2] = Math.abs(IP2);
            // Bytes from 0x80 up are negative in Java and are mapped to 128..255 so the octet is
            // valid, e.g. (byte)0xFE becomes 254.
            if (message[msg_ptr] < (byte) 0) {
                IP[3] = UnsignedUtils.getUnsignedByte(message[msg_ptr]);
            } else {
                IP[3] = message[msg_ptr];
            }
            msg_ptr++;
            seq++;
            IPStr = getIP(IP);
            send(IPStr, message, 0);
            try {
                // A 20 ms gap per byte means a 12-byte frame takes about 240 ms, plus the 400 ms
                // pause in beginSearch.
                Thread.sleep(Sending_Sleep_Time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a socket per packet and closes it after a send, whether the send succeeds or fails.
     * Callers pass msg_len 0, so the packet payload is empty.
     */
    private void send(String destIP, byte[] message, int msg_len) {
        try {
            Inet4Address.getLocalHost();
            DatagramSocket sock = new DatagramSocket(MCAST_PORT);
            sock.setReuseAddress(true);
            DatagramPacket packet = new DatagramPacket(message, msg_len);
            packet.setAddress(InetAddress.getByName(destIP));
            try {
                sock.send(packet);
                // Progress is reported only after a successful send and only while still
                // searching, so no progress events follow a stop.
                if (null != onLinkingListener && isSearching) {
                	onLinkingListener.onSending(duration, MAX_DURATION);
                }
                sock.close();
            } catch (Exception e) {
                Log.e(TAG, "search err: " + e.getMessage());
                e.printStackTrace();
                sock.close();
                if (null != onLinkingListener) {
                	onLinkingListener.onSendFailure(e);
                }
            }
        } catch (Exception e) {
            // Failures before sending (local host lookup, socket bind, address lookup) are
            // reported here; beginSearch keeps looping regardless of failures.
            e.printStackTrace();
            if (null != onLinkingListener) {
            	onLinkingListener.onSendFailure(e);
            }
            return;
        }
    }

    /**
     * Clearing the flag ends beginSearch's loop at its next check, and duration is reset to 0.
     */
    public void stopSearch() {
    	isSearching = false;
        duration = 0;
        if (null != onLinkingListener) {
        	onLinkingListener.onStop();
        }
    }
    
    private void onTimeout() {
    	if (null != onLinkingListener) {
    		onLinkingListener.onTimeout();
    	}
    }
    
    public boolean isSearching() {
		return isSearching;
	}

	public int getDuration() {
		return duration;
	}

	// one's complement sum of the bytes, folded to 16 bits
	private static int check_sum(byte[] buf, int size) {
        // Bytes are added as signed values, so 0x80 to 0xFF count as negative, and the inverted
        // result is cut to 16 bits. For the "12345678" frame: 12 + 8 + 420 = 440 (0x1B8), so no
        // fold is needed and the result is 0xFE47.
        long sum = UnsignedUtils.getUnsignedLong(0);
        for (int i = 0; i < size; i++) {
            sum += buf[i];
        }
        // Each fold adds the carry above bit 15 back in, e.g. 0x1FFFF becomes 0xFFFF + 1 =
        // 0x10000, which becomes 0 + 1 = 0x0001.
        while ((sum >> 16) > 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return UnsignedUtils.getUnsignedShort((short) ~sum);
    }

    
    /**
     * Spawns a thread that runs a UPnP search with EASYLINKHeader every second, replaces the
     * listener with one that ignores every event, and, if current Wi-Fi info exists, calls
     * beginSearch with a fixed password, blocking that thread until stop or timeout.
     */
    public void test() {
        new Thread() {
            @Override
            public void run() {
                Timer linkTimer = new Timer();
                linkTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        WAApplication.me.upnptempl.getControlPoint().search(new EASYLINKHeader());
                    }
                }, 0, 1000);

                setOnLinkingListener(new OnLinkingListener() {

                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSending(int currentDuration, int maxDuration) {

                    }

                    @Override
                    public void onSendFailure(Exception e) {

                    }
                });

                WifiInfo wi = WifiResultsUtil.getCurrentWifiInfo();
                if (wi != null) {
                    String currSSID = wi.getBSSID();
                    int ipAsInt = wi.getIpAddress();
                    beginSearch("12345678", currSSID, ipAsInt);
                }
            }
        }.start();
    }
    
    /**
     * Optional listener; every callback site checks it for null, so leaving it unset is allowed.
     */
    OnLinkingListener onLinkingListener;

	public void setOnLinkingListener(OnLinkingListener onLinkingListener) {
		this.onLinkingListener = onLinkingListener;
	}
    
	// @formatter:on
}

package com.bravevan.library.smartlinkver2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravevan.library.smartlinkver2.matcheasylink.broadcast.BroadcastListenerThread;
import com.bravevan.library.smartlinkver2.udp.SmartLinkController;
import com.bravevan.library.smartlinkver2.udp.UdpListenerThread;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Sends the router password to a speaker in easylink mode and waits for it to come online.
 * Each byte of [length, password length, password..., checksum high, checksum low] goes out as an
 * empty datagram to 239.(position & 127).(0xaa for even positions, 0x55 for odd).(byte), after a
 * 239.0.0.0 lead packet. The speaker answers through the listener threads: "STOP_EZLINK:<ip>" on
 * UDP 5789 ends the sending, its online message on UDP 5790 ends the run with onLinkCompleted.
 * Listener callbacks run on the main thread.
 */
public class EasylinkBroadcastReceiver implements Observer {
	private static final String TAG = "EasylinkBroadcastReceiver";
	private static final int MCAST_PORT = 22349;
	private static final int MCAST_ADDR0 = 239;
	private static final int EVEN_TAG = 0xaa;
	private static final int ODD_TAG = 0x55;
	private static final int PACKET_SLEEP = 20;
	private static final int CYCLE_SLEEP = 400;
	private static final int SEARCH_PERIOD = 1000;

	private final Handler uihd = new Handler(Looper.getMainLooper());
	private IEasylinkSearchExecutor searchExecutor;
	private OnLinkingListener listener;
	private UdpListenerThread udpListener;
	private BroadcastListenerThread broadcastListener;
	private volatile boolean linking = false;
	private volatile boolean sending = false;
	private int runId = 0;

	public void onCreate(Application app) {
		SmartLinkController.getInstance().addObserver(this);
	}

	public void onDestroy(Application app) {
		synchronized (this) {
			stopRun();
			runId++;
			listener = null;
		}
		SmartLinkController.getInstance().deleteObserver(this);
	}

	public void setEasylinkSearchExecutor(IEasylinkSearchExecutor executor) {
		this.searchExecutor = executor;
	}

	/**
	 * Starts sending pwd and listening; gives up after timeoutSeconds with onTimeout.
	 */
	public synchronized void onStartEasylink(Activity activity, String pwd, int timeoutSeconds,
			OnLinkingListener listener) {
		stopRun();
		this.listener = listener;
		final int id = ++runId;
		linking = true;
		sending = true;

		Context ctx = activity.getApplicationContext();
		udpListener = new UdpListenerThread(ctx);
		udpListener.start();
		udpListener.startWorker(null);
		broadcastListener = new BroadcastListenerThread(ctx);
		broadcastListener.start();
		broadcastListener.startWorker(null);

		post(id, new Callback() {
			public void run(OnLinkingListener l) {
				l.onStart();
			}
		});

		final byte[] message = encode(pwd == null ? "" : pwd);
		final int maxDuration = timeoutSeconds * 1000;
		new Thread(TAG) {
			@Override
			public void run() {
				sendLoop(id, message, maxDuration);
			}
		}.start();
	}

	public synchronized void onStopEasylink() {
		if (!linking)
			return;
		stopRun();
		post(++runId, new Callback() {
			public void run(OnLinkingListener l) {
				l.onStop();
			}
		});
	}

	@Override
	public void update(Observable o, Object arg) {
		final int id;
		synchronized (this) {
			if (!linking)
				return;
			id = runId;
			if (arg instanceof Map) {
				Map<?, ?> map = (Map<?, ?>) arg;
				final String ip = map.get("IP") == null ? null : map.get("IP").toString();
				final String uuid = map.get("UUID") == null ? null : map.get("UUID").toString();
				EzlinkLog.log("device online " + ip + "," + uuid);
				stopRun();
				post(++runId, new Callback() {
					public void run(OnLinkingListener l) {
						l.onLinkCompleted(ip, uuid);
					}
				});
				return;
			}
			sending = false;
		}
		// The speaker got the password; keep searching and waiting for it to come online.
		post(id, new Callback() {
			public void run(OnLinkingListener l) {
				l.onStop();
			}
		});
	}

	/**
	 * Stops sending and both listener threads. Callers that end a run also move runId on, so
	 * callbacks of the ended run still queued are dropped.
	 */
	private synchronized void stopRun() {
		linking = false;
		sending = false;
		if (udpListener != null) {
			udpListener.halt();
			udpListener = null;
		}
		if (broadcastListener != null) {
			broadcastListener.halt();
			broadcastListener = null;
		}
	}

	private synchronized boolean isRunning(int id) {
		return linking && id == runId;
	}

	private void sendLoop(final int id, byte[] message, final int maxDuration) {
		DatagramSocket sock = null;
		long start = System.currentTimeMillis();
		long nextSearch = 0;
		boolean failed = false;
		try {
			sock = new DatagramSocket(null);
			sock.setReuseAddress(true);
			sock.bind(new InetSocketAddress(MCAST_PORT));
		} catch (Exception e) {
			EzlinkLog.log("socket failed: " + e.getMessage());
			sock = null;
		}

		while (isRunning(id)) {
			final int elapsed = (int) (System.currentTimeMillis() - start);
			if (elapsed >= maxDuration) {
				int endId;
				synchronized (this) {
					if (!isRunning(id))
						break;
					stopRun();
					endId = ++runId;
				}
				post(endId, new Callback() {
					public void run(OnLinkingListener l) {
						l.onStop();
						l.onTimeout();
					}
				});
				break;
			}
			post(id, new Callback() {
				public void run(OnLinkingListener l) {
					l.onSending(elapsed, maxDuration);
				}
			});

			if (elapsed >= nextSearch) {
				nextSearch = elapsed + SEARCH_PERIOD;
				IEasylinkSearchExecutor executor = searchExecutor;
				if (executor != null) {
					try {
						executor.executeEasylinkSearch();
					} catch (Exception e) {
						EzlinkLog.log("search failed: " + e.getMessage());
					}
				}
			}

			if (sending) {
				try {
					if (sock == null)
						throw new java.io.IOException("no socket on port " + MCAST_PORT);
					sendCycle(id, sock, message);
				} catch (final Exception e) {
					if (!failed) {
						failed = true;
						post(id, new Callback() {
							public void run(OnLinkingListener l) {
								l.onSendFailure(e);
							}
						});
					}
				}
			}
			sleep(CYCLE_SLEEP);
		}
		if (sock != null)
			sock.close();
	}

	private void sendCycle(int id, DatagramSocket sock, byte[] message) throws Exception {
		send(sock, MCAST_ADDR0 + ".0.0.0");
		for (int seq = 0; seq < message.length && sending && isRunning(id); seq++) {
			int tag = (seq % 2 > 0) ? ODD_TAG : EVEN_TAG;
			send(sock, MCAST_ADDR0 + "." + (seq & 127) + "." + tag + "." + (message[seq] & 0xff));
			sleep(PACKET_SLEEP);
		}
	}

	private void send(DatagramSocket sock, String destIP) throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[0], 0, InetAddress.getByName(destIP), MCAST_PORT);
		sock.send(packet);
	}

	/**
	 * [total length, password length, password bytes, checksum high, checksum low]; the checksum
	 * is the complement of the 16-bit folded sum of all bytes before it.
	 */
	private static byte[] encode(String pwd) {
		byte[] p = pwd.getBytes(Charset.forName("UTF-8"));
		int len = p.length + 4;
		byte[] msg = new byte[len];
		msg[0] = (byte) len;
		msg[1] = (byte) p.length;
		System.arraycopy(p, 0, msg, 2, p.length);
		long sum = 0;
		for (int i = 0; i < len - 2; i++) {
			sum += msg[i];
		}
		while ((sum >> 16) > 0) {
			sum = (sum & 0xffff) + (sum >> 16);
		}
		int chk = (~(int) sum) & 0xffff;
		msg[len - 2] = (byte) (chk >> 8);
		msg[len - 1] = (byte) chk;
		return msg;
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private interface Callback {
		void run(OnLinkingListener l);
	}

	/**
	 * Delivers on the main thread, unless a newer run has started by then.
	 */
	private void post(final int id, final Callback cb) {
		uihd.post(new Runnable() {
			@Override
			public void run() {
				OnLinkingListener l;
				synchronized (EasylinkBroadcastReceiver.this) {
					if (id != runId)
						return;
					l = listener;
				}
				if (l != null)
					cb.run(l);
			}
		});
	}
}

package host;

/*
 * Stand-in for the phone (the host program; not the app). It boots the app in Robolectric from its
 * launcher activity, does what Android does around it (binds AndroidUpnpServiceImpl when the app asks,
 * launches each activity the app starts, returns results, grants the permissions a user would allow,
 * creates the services the app starts, keeps the phone on Wi-Fi and holds a few songs in its media
 * provider, PhoneMedia) and drives the screens from a script of typed commands in place of the screen,
 * keys and touch, printing what the screen shows after each:
 *   click ID [TEXT] | clicktext TEXT | item LISTID N | type ID TEXT | back | key NAME | seek ID VALUE
 *   | drag LISTID FROM TO | hold ID MS | pull ID up|down | wifi SSID [BSSID GATEWAY] | wait MS | screen
 * Settings (system properties): phone.ssid, phone.bssid, phone.gateway (the router the phone is on),
 * phone.aps (SSID@GATEWAY,... access points of speakers), phone.apps (installed packages).
 * Run: java ... host.PhoneHost SCRIPT   (a file, or - for standard input)
 */


import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import com.galsaza.app.WAApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class, qualifiers = "w360dp-h740dp")
public class PhoneHost {

	/** The screen: what the app itself prints goes to standard error. */
	private static PrintStream screenOut = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

	public static void main(String[] args) {
		System.setProperty("start.script", args.length > 0 ? args[0] : "-");
		System.setOut(System.err);
		Result r = JUnitCore.runClasses(PhoneHost.class);
		if (!r.wasSuccessful())
			r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String script = System.getProperty("start.script", "-");
		BufferedReader in = new BufferedReader("-".equals(script) ? new InputStreamReader(System.in) : new FileReader(script));
		boot();
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			screenOut.println("> " + line);
			try {
				command(line);
			} catch (RuntimeException e) {
				screenOut.println("! " + e);
			}
			screenOut.print(screen());
			screenOut.flush();
		}
		shutdown();
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int toasts;
	private Pair<Integer, Boolean> enabledNetwork;

	/**
	 * The app's process as Android runs it on a phone that is on Wi-Fi: when the app binds
	 * AndroidUpnpServiceImpl, Android creates the service and hands its binder over. Robolectric
	 * takes the binder when bindService is called, so it is made ready before the app's own onCreate.
	 * The phone's songs, Wi-Fi and installed apps are in place before that too.
	 */
	public static class Phone extends WAApplication {
		public static ServiceController<AndroidUpnpServiceImpl> upnp;

		@Override
		public void onCreate() {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			try {
				Robolectric.setupContentProvider(PhoneMedia.class, "media").songs();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			List<ScanResult> scan = new ArrayList<>();
			for (String[] n : networks())
				scan.add(ShadowScanResult.newInstance(n[0], n[1], n[0].equals(prop("phone.ssid", "HomeWiFi")) ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]", -50, 2412));
			shadowOf((WifiManager) getSystemService(WIFI_SERVICE)).setScanResults(scan);
			joinWifi(this, network());
			associate("join");
			PackageManager pm = getPackageManager();
			for (String pkg : prop("phone.apps", "").split(",")) {
				if (pkg.isEmpty())
					continue;
				PackageInfo pi = new PackageInfo();
				pi.packageName = pkg;
				shadowOf(pm).installPackage(pi);
				ResolveInfo ri = new ResolveInfo();
				ri.activityInfo = new ActivityInfo();
				ri.activityInfo.packageName = pkg;
				ri.activityInfo.name = pkg + ".Main";
				shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
			}
			Intent si = new Intent(this, AndroidUpnpServiceImpl.class);
			upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class, si);
			UpnpBinder.binds = 0;
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(si, new ComponentName(this, AndroidUpnpServiceImpl.class), new UpnpBinder());
			super.onCreate();
			// Created when the app binds it, as on the phone: started before, it could register the
			// speakers before the app's listener is there, and the app would never hear of them.
			upnp.create();
		}

		/**
		 * What Android hands the app when it binds the UPnP service: the service running now. When
		 * the app unbinds and binds it again (a Wi-Fi change does), Android destroys it and creates
		 * it anew, with an empty registry. Robolectric records each bind as a started service; the
		 * first use of the binder after such a rebind (onServiceConnected) makes the new service.
		 */
		static class UpnpBinder extends Binder implements AndroidUpnpService {
			static int binds;

			static boolean isBind(Intent i) {
				return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(AndroidUpnpServiceImpl.class.getName());
			}

			synchronized AndroidUpnpService service() {
				Application app = RuntimeEnvironment.getApplication();
				if (Looper.myLooper() == Looper.getMainLooper() && isBind(shadowOf(app).peekNextStartedService())) {
					shadowOf(app).getNextStartedService();
					if (binds++ > 0) {
						// Directly: Robolectric's controller would run the app's queued work in between.
						upnp.get().onDestroy();
						upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class);
						upnp.create();
					}
				}
				return (AndroidUpnpService) upnp.get().onBind(null);
			}

			public ControlPoint getControlPoint() {
				return service().getControlPoint();
			}

			public Registry getRegistry() {
				return service().getRegistry();
			}
		}

		/** The network {SSID, BSSID, gateway} that the phone is on when the app starts: the router. */
		protected String[] network() {
			return networks().get(0);
		}
	}

	/**
	 * Delivers a broadcast to a receiver only while it is registered: as on a phone, one still queued
	 * for a receiver that has been unregistered since is dropped. Set in robolectric.properties.
	 */
	@Implements(BroadcastReceiver.class)
	public static class Receiver extends ShadowBroadcastReceiver {
		@RealObject
		private BroadcastReceiver receiver;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
				if (w.getBroadcastReceiver() == receiver) {
					super.onReceive(context, intent, abort);
					return;
				}
		}
	}

	static String prop(String name, String def) {
		return System.getProperty(name, def);
	}

	/** The networks in reach, each {SSID, BSSID, gateway}: the router first, then the speakers' access points. */
	static List<String[]> networks() {
		List<String[]> list = new ArrayList<>();
		list.add(new String[] { prop("phone.ssid", "HomeWiFi"), prop("phone.bssid", "02:00:00:00:00:01"), prop("phone.gateway", "127.0.0.1") });
		int i = 0;
		for (String ap : prop("phone.aps", "").split(","))
			if (ap.contains("@"))
				list.add(new String[] { ap.split("@")[0], String.format("00:22:6c:00:00:%02x", ++i), ap.split("@")[1] });
		return list;
	}

	private static int ipv4(String address) {
		try {
			byte[] b = InetAddress.getByName(address).getAddress();
			return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
		} catch (java.net.UnknownHostException e) {
			throw new IllegalArgumentException(address);
		}
	}

	/** The gateway of the network the phone is on. */
	static String gateway;

	/** Tells a network's gateway that the phone joins or leaves it, as associating with an access point does (speaker.Setup). */
	static void associate(String what) {
		try (java.net.DatagramSocket s = new java.net.DatagramSocket()) {
			s.send(new java.net.DatagramPacket(what.getBytes(), what.length(), InetAddress.getByName(gateway), 67));
		} catch (java.io.IOException e) {
			// nobody there: a router that is the phone's own stand-in
		}
	}

	/** Moves the phone onto the network {SSID, BSSID, gateway}; the phone itself is 127.0.0.1. */
	static void joinWifi(Application app, String[] net) {
		gateway = net[2];
		WifiManager wm = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(net[0]);
		shadowOf(info).setBSSID(net[1]);
		shadowOf(info).setMacAddress("02:00:00:00:00:99");
		try {
			shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		} catch (java.net.UnknownHostException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = ipv4("127.0.0.1");
		dhcp.gateway = ipv4(net[2]);
		dhcp.netmask = ipv4("255.0.0.0");
		dhcp.dns1 = dhcp.gateway;
		shadowOf(wm).setDhcpInfo(dhcp);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** The phone leaves its network and joins another, with the broadcasts Android sends. */
	void moveWifi(String[] net) {
		Application app = RuntimeEnvironment.getApplication();
		// The app rebinds its UPnP service on a Wi-Fi change: Android tells a connection of its
		// loss only, never of the app's own unbind (a late call would drop the new connection).
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
		shadowOf(cm).setActiveNetworkInfo(off);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, off));
		associate("leave");
		settle();
		joinWifi(app, net);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
		// The app has its new connection before the access point's devices answer it.
		settle();
		associate("join");
		screenOut.println("(Wi-Fi: " + net[0] + ")");
	}

	/** The user allows what the app asks for, then opens it from the launcher. */
	public void boot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		try { // Android gives a URL's content as its stream, whatever its type (the JVM would decode an image)
			java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
				@Override
				public Object getContent(java.net.URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		} catch (Error setBefore) {
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		settle();
	}

	public void shutdown() {
		try {
			// Broadcasts already sent reach their receivers while the pages are still there, as on a
			// phone (where one still queued for a receiver that a page has let go of is dropped).
			shadowOf(Looper.getMainLooper()).idle();
			while (!stack.isEmpty()) {
				ActivityController<? extends Activity> page = stack.remove(stack.size() - 1);
				page.pause().stop();
				shadowOf(Looper.getMainLooper()).idle();
				page.destroy();
			}
			for (ServiceController<? extends Service> s : services.values())
				s.destroy();
		} finally {
			Phone.upnp.destroy(); // whatever a page did, so that the next boot can take the port again
		}
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack)
			list.add(c.get());
		return list;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public void command(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		switch (w[0]) {
		case "click":
			(w.length > 2 ? near(w[1], w[2]) : find(w[1])).performClick();
			break;
		case "clicktext":
			View v = findText(line.substring(line.indexOf(' ') + 1));
			if (v == null)
				throw new IllegalArgumentException("no text on screen: " + line);
			while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
				v = (View) v.getParent();
			if (!v.isClickable() && v.getParent() instanceof AdapterView) {
				AdapterView<?> rows = (AdapterView<?>) v.getParent();
				int p = rows.getPositionForView(v);
				rows.performItemClick(v, p, rows.getItemIdAtPosition(p));
			} else
				v.performClick();
			break;
		case "item":
			AdapterView<?> list = (AdapterView<?>) find(w[1]);
			int n = Integer.parseInt(w[2]);
			list.performItemClick(row(list, n), n, list.getItemIdAtPosition(n));
			break;
		case "type":
			((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
			break;
		case "back":
			key(KeyEvent.KEYCODE_BACK);
			break;
		case "key":
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
			if (code == KeyEvent.KEYCODE_UNKNOWN)
				throw new IllegalArgumentException("unknown key: " + w[1]);
			key(code);
			break;
		case "seek":
			seek(find(w[1]), Integer.parseInt(w[2]));
			break;
		case "drag":
			String[] fromTo = w[2].split("\\s+");
			drag((AbsListView) find(w[1]), Integer.parseInt(fromTo[0]), Integer.parseInt(fromTo[1]));
			break;
		case "pull":
			pull(find(w[1]), w[2].equals("up"));
			break;
		case "hold":
			View h = find(w[1]);
			float[] c = centre(h, h);
			long down = SystemClock.uptimeMillis();
			touch(h, down, MotionEvent.ACTION_DOWN, c[0], c[1]);
			waitFor(Long.parseLong(w[2]));
			touch(h, down, MotionEvent.ACTION_UP, c[0], c[1]);
			break;
		case "wifi":
			String[] net = null;
			for (String[] k : networks())
				if (k[0].equals(w[1]))
					net = k;
			if (w.length > 2)
				net = new String[] { w[1], w[2].split("\\s+")[0], w[2].split("\\s+")[1] };
			if (net == null)
				throw new IllegalArgumentException("no such network in reach: " + w[1]);
			moveWifi(net);
			break;
		case "wait":
			waitFor(Long.parseLong(w[1]));
			break;
		case "screen":
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + w[0]);
		}
		settle();
	}

	/** A key pressed and let go, given to the topmost window that takes keys. */
	private void key(int code) {
		View win = null;
		for (View r : roots())
			if ((((WindowManager.LayoutParams) r.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0)
				win = r;
		if (win == null)
			throw new IllegalStateException("no window takes keys");
		long t = SystemClock.uptimeMillis();
		win.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		win.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
	}

	private static void touch(View v, long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The centre of view v in the coordinates of view in (one of its ancestors, or v itself). */
	private static float[] centre(View v, View in) {
		int[] a = new int[2], b = new int[2];
		v.getLocationInWindow(a);
		in.getLocationInWindow(b);
		return new float[] { a[0] - b[0] + v.getWidth() / 2f, a[1] - b[1] + v.getHeight() / 2f };
	}

	/** A finger put on the thumb, moved to the value and lifted (a bar: VALUE in its range; another view: VALUE percent of its width). */
	private void seek(View v, int value) throws InterruptedException {
		float from, to, y = v.getHeight() / 2f;
		int left = v.getPaddingLeft(), width = v.getWidth() - left - v.getPaddingRight();
		if (v instanceof ProgressBar) {
			ProgressBar p = (ProgressBar) v;
			int range = Math.max(1, p.getMax() - p.getMin());
			from = left + width * (float) (p.getProgress() - p.getMin()) / range;
			to = left + width * (float) (value - p.getMin()) / range;
		} else {
			from = left;
			to = left + width * value / 100f;
		}
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, from, y);
		for (int i = 1; i <= 5; i++) {
			waitFor(20);
			touch(v, down, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y);
		}
		touch(v, down, MotionEvent.ACTION_UP, to, y);
	}

	/** A long press on row FROM's drag handle, moved over row TO and let go there. */
	private void drag(AbsListView list, int from, int to) throws InterruptedException {
		View a = row(list, from);
		Application app = RuntimeEnvironment.getApplication();
		View handle = a.findViewById(app.getResources().getIdentifier("drag_handle", "id", app.getPackageName()));
		float[] start = centre(handle != null && handle.isShown() ? handle : a, list);
		long down = SystemClock.uptimeMillis();
		touch(list, down, MotionEvent.ACTION_DOWN, start[0], start[1]);
		waitFor(ViewConfiguration.getLongPressTimeout() + 200);
		float[] end = centre(row(list, to), list);
		for (int i = 1; i <= 10; i++) {
			touch(list, down, MotionEvent.ACTION_MOVE, start[0], start[1] + (end[1] - start[1]) * i / 10);
			waitFor(50);
		}
		touch(list, down, MotionEvent.ACTION_UP, start[0], end[1]);
	}

	/** A finger scrolls the list (or the list in v) fully to its end (up) or top (down) and pulls on past it, by 200 dp. */
	private void pull(View v, boolean up) throws InterruptedException {
		if (v instanceof AbsListView) {
			AbsListView l = (AbsListView) v;
			l.setSelection(up ? l.getCount() - 1 : 0);
			settle();
			// Where the selection does not scroll the list (a list inside a pull-to-refresh box), the finger does.
			for (int i = 0; i < 60 && (up ? l.getLastVisiblePosition() < l.getCount() - 1 : l.getFirstVisiblePosition() > 0); i++)
				stroke(v, (up ? -v.getHeight() : v.getHeight()) / 2f);
		} else if (v.findViewById(android.R.id.list) instanceof AbsListView) {
			// A pull-to-refresh box: its list wholly at its end (past a footer that can't be selected), and a pull of 200 dp.
			AbsListView list = (AbsListView) v.findViewById(android.R.id.list);
			int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
			row(list, up ? list.getCount() - 1 - footers : 0);
			list.scrollListBy(up ? list.getHeight() : -list.getHeight());
			settle();
		}
		View root = v.getRootView();
		float[] c = centre(v, root);
		float dy = (up ? -1 : 1) * (v instanceof AbsListView ? v.getHeight() / 2f : 200 * v.getResources().getDisplayMetrics().density);
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, c[0], c[1]);
		for (int i = 1; i <= 10; i++) {
			waitFor(30);
			touch(root, down, MotionEvent.ACTION_MOVE, c[0], c[1] + dy * i / 10);
		}
		touch(root, down, MotionEvent.ACTION_UP, c[0], c[1] + dy);
	}

	/** A finger put on the middle of v, moved by dy and lifted. */
	private void stroke(View v, float dy) throws InterruptedException {
		View root = v.getRootView();
		float[] c = centre(v, root);
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, c[0], c[1]);
		for (int i = 1; i <= 10; i++) {
			touch(root, down, MotionEvent.ACTION_MOVE, c[0], c[1] + dy * i / 10);
			waitFor(50);
		}
		touch(root, down, MotionEvent.ACTION_UP, c[0], c[1] + dy);
		waitFor(100);
	}

	/**
	 * Row n of a list, scrolled into view first when it is not laid out, and again when the list
	 * was set up anew meanwhile (as the left menu is when a speaker's status changes).
	 */
	private View row(AdapterView<?> list, int n) {
		for (int i = 0; i < 3 && (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()); i++) {
			list.setSelection(n);
			settle();
		}
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null)
			throw new IllegalArgumentException("no row " + n + " in a list of " + list.getCount());
		return row;
	}

	/** Lets time pass: the app's threads run in real time, its main thread catches up with them. */
	public void waitFor(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			draw();
			launchStarted();
		}
	}

	/**
	 * Runs what the main thread has due, with half a second of its clock for what a tap sets moving
	 * (scrolls, animations), and opens or closes the activities that asks for.
	 */
	public void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			draw();
			launchStarted();
		}
	}

	private Canvas canvas;

	/** Draws a frame of each window, as the phone's screen does: scrolls move on when drawn. */
	private void draw() {
		for (View r : roots()) {
			if (r.getWidth() <= 0 || r.getHeight() <= 0)
				continue;
			if (canvas == null || canvas.getWidth() < r.getWidth() || canvas.getHeight() < r.getHeight())
				canvas = new Canvas(Bitmap.createBitmap(r.getWidth(), r.getHeight(), Bitmap.Config.ARGB_8888));
			r.draw(canvas);
		}
	}

	private boolean launchStarted() {
		boolean changed = false;
		Application app = RuntimeEnvironment.getApplication();
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				int code = requestCodes.remove(i);
				c.pause().stop().destroy();
				if (code >= 0 && i > 0)
					shadowOf(stack.get(i - 1).get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				if (i == stack.size() && top() != null)
					stack.get(i - 1).restart().start().resume().topActivityResumed(true);
				changed = true;
			}
		}
		Map<Intent.FilterComparison, Integer> codes = new HashMap<>();
		if (top() != null)
			for (ShadowActivity.IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null;)
				codes.put(new Intent.FilterComparison(r.intent), r.requestCode);
		List<Intent> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			started.add(0, i);
		for (Intent i : started) {
			Integer code = codes.get(new Intent.FilterComparison(i));
			open(i, code == null ? -1 : code);
			changed = true;
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			changed |= startService(i);
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			ServiceController<? extends Service> s = i.getComponent() == null ? null : services.remove(i.getComponent().getClassName());
			if (s != null)
				s.destroy();
		}
		WifiManager wm = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
		Pair<Integer, Boolean> enabled = shadowOf(wm).getLastEnabledNetwork();
		if (enabled != null && !enabled.equals(enabledNetwork)) {
			enabledNetwork = enabled;
			WifiConfiguration conf = shadowOf(wm).getWifiConfiguration(enabled.first);
			for (String[] net : networks())
				if (conf != null && conf.SSID != null && conf.SSID.replace("\"", "").equals(net[0]))
					moveWifi(net);
			changed = true;
		}
		return changed;
	}

	/** A service the app started: created the first time, then given the start command. */
	@SuppressWarnings("unchecked")
	private boolean startService(Intent intent) {
		ComponentName cn = intent.getComponent();
		// Robolectric records a bindService as a start too: the UPnP service is only bound (Phone).
		if (Phone.UpnpBinder.isBind(intent))
			Phone.UpnpBinder.binds++;
		if (cn == null || !cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()) || Phone.UpnpBinder.isBind(intent))
			return false;
		ServiceController<? extends Service> s = services.get(cn.getClassName());
		if (s == null) {
			try {
				s = Robolectric.buildService((Class<? extends Service>) Class.forName(cn.getClassName()), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(cn.getClassName(), s);
		}
		s.withIntent(intent).startCommand(0, services.size());
		return true;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int code) {
		ComponentName cn = intent.getComponent();
		if (cn == null || !cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			screenOut.println("(opens outside the app: " + intent + ")");
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() != cls)
					continue;
				boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
				if (!clear && i != stack.size() - 1)
					break;
				while (stack.size() > i + 1) {
					requestCodes.remove(stack.size() - 1);
					stack.remove(stack.size() - 1).pause().stop().destroy();
				}
				stack.get(i).newIntent(intent);
				return;
			}
		}
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause().stop();
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(code);
	}

	/**
	 * The windows on screen, bottom first: the top activity, then its dialogs, pop-ups and the
	 * views added through WindowManager (the other activities are stopped and hidden).
	 */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Set<View> hidden = new HashSet<>();
		for (ActivityController<? extends Activity> c : stack)
			hidden.add(c.get().getWindow().getDecorView());
		if (top() != null)
			roots.add(top().getWindow().getDecorView());
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Application.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (!hidden.contains(v) && v.isShown())
				roots.add(v);
		return roots;
	}

	/** Shown: visible up to its window and not scrolled or clipped off the screen. */
	private static boolean shown(View v) {
		if (!v.isShown())
			return false;
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			if (p.getWidth() > 0 && p.getHeight() > 0)
				return p.getGlobalVisibleRect(new Rect());
		return true;
	}

	/** The shown view with the id (of the app, or of Android), the topmost where several are. */
	public View find(String idName) {
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		int aid = app.getResources().getIdentifier(idName, "id", "android");
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View f = last(roots.get(i), v -> v.getId() != 0 && (v.getId() == id || v.getId() == aid));
			if (f != null)
				return f;
		}
		throw new IllegalArgumentException("no view on screen: " + idName);
	}

	/** The shown view ID that is nearest to the text TEXT (e.g. in the same list row). */
	private View near(String idName, String text) {
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		for (View t = findText(text); t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
			View f = last(t, v -> v.getId() == id);
			if (f != null)
				return f;
		}
		throw new IllegalArgumentException("no view " + idName + " by " + text);
	}

	private View findText(String text) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View f = last(roots.get(i), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
			if (f != null)
				return f;
		}
		return null;
	}

	/** The last shown view that matches, in drawing order (the one on top). */
	private static View last(View v, java.util.function.Predicate<View> match) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		View found = match.test(v) && shown(v) ? v : null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = last(((ViewGroup) v).getChildAt(i), match);
				if (f != null)
					found = f;
			}
		return found;
	}

	/** What the screen shows: the top activity and the windows over it, views with an id or a text, new toasts. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		out.append("[").append(top() == null ? "no activity" : top().getClass().getSimpleName()).append("]\n");
		List<View> roots = roots();
		for (View r : roots) {
			if (top() == null || r != top().getWindow().getDecorView())
				out.append("  -- window --\n");
			describe(r, 1, out, true);
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			Toast t = shown.get(toasts);
			ShadowToast st = Shadow.extract(t);
			String text = ReflectionHelpers.getField(st, "text");
			View view = ReflectionHelpers.getField(st, "view");
			out.append("  toast: ").append(text == null ? "" : text).append('\n');
			if (view != null)
				describe(view, 2, out, false);
		}
		return out.toString();
	}

	/** Prints v and what it holds; onScreen: only what is shown (a toast's view is not in a window). */
	private static void describe(View v, int depth, StringBuilder out, boolean onScreen) {
		if (v.getVisibility() != View.VISIBLE || onScreen && !shown(v))
			return;
		String id = null;
		if (v.getId() > 0) {
			try {
				id = v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
			}
		}
		String what = null;
		if (v instanceof TextView && (id != null || ((TextView) v).getText().length() > 0))
			what = v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"";
		else if (v instanceof AdapterView)
			what = v.getClass().getSimpleName() + " (" + ((AdapterView<?>) v).getCount() + " items)";
		else if (v instanceof ProgressBar && id != null)
			what = v.getClass().getSimpleName() + " " + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax();
		else if (v instanceof ImageView && id != null)
			what = v.getClass().getSimpleName();
		if (what != null) {
			for (int i = 0; i < depth; i++)
				out.append("  ");
			out.append(id != null ? "#" + id + " " : "").append(what).append(art(v));
			if (v instanceof Checkable && ((Checkable) v).isChecked())
				out.append(" (checked)");
			if (v.isSelected())
				out.append(" (selected)");
			out.append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), what != null ? depth + 1 : depth, out, onScreen);
	}

	/** The art an image or a text's icons show, by resource name, a picture not from a resource by its middle colour: " [name #aarrggbb ...]", or "" when none. */
	private static String art(View v) {
		List<android.graphics.drawable.Drawable> art = new ArrayList<>();
		if (v instanceof ImageView) {
			art.add(v.getBackground());
			art.add(((ImageView) v).getDrawable());
		} else if (v instanceof TextView)
			art.addAll(java.util.Arrays.asList(((TextView) v).getCompoundDrawables()));
		StringBuilder names = new StringBuilder();
		for (android.graphics.drawable.Drawable d : art) {
			int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
			Bitmap b = res <= 0 && d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
			if (res > 0 || b != null)
				names.append(names.length() == 0 ? " [" : " ").append(res > 0 ? v.getResources().getResourceEntryName(res)
						: String.format("#%08x", b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
		}
		return names.length() == 0 ? "" : names.append(']').toString();
	}
}

package host;

/*
 * Stand-in for the phone (the host program; not the app). It boots the app in Robolectric from its
 * launcher activity, does what Android does around it (binds AndroidUpnpServiceImpl when the app asks,
 * launches each activity the app starts, returns results, grants the permissions a user would allow)
 * and drives the screens from a script of typed commands in place of the screen and touch, printing
 * what the screen shows after each:
 *   click ID | clicktext TEXT | item LISTID N | type ID TEXT | back | wait MS | screen
 * Run: java ... host.PhoneHost SCRIPT   (a file, or - for standard input)
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import com.galsaza.app.WAApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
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
	private int toasts;

	/**
	 * The app's process as Android runs it on a phone that is on Wi-Fi: when the app binds
	 * AndroidUpnpServiceImpl, Android creates the service and hands its binder over. Robolectric
	 * takes the binder when bindService is called, so it is made ready before the app's own onCreate.
	 */
	public static class Phone extends WAApplication {
		public static ServiceController<AndroidUpnpServiceImpl> upnp;

		@Override
		public void onCreate() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
					true, NetworkInfo.State.CONNECTED);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			shadowOf(cm).setActiveNetworkInfo(wifi);
			Intent si = new Intent(this, AndroidUpnpServiceImpl.class);
			upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class, si).create();
			IBinder binder = upnp.get().onBind(si);
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(si, new ComponentName(this, AndroidUpnpServiceImpl.class), binder);
			super.onCreate();
		}
	}

	/** The user allows what the app asks for, then opens it from the launcher. */
	public void boot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		settle();
	}

	public void shutdown() {
		while (!stack.isEmpty())
			stack.remove(stack.size() - 1).pause().stop().destroy();
		Phone.upnp.destroy();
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
			find(w[1]).performClick();
			break;
		case "clicktext":
			View v = findText(roots(), line.substring(line.indexOf(' ') + 1));
			if (v == null)
				throw new IllegalArgumentException("no text on screen: " + line);
			while (!v.isClickable() && v.getParent() instanceof View)
				v = (View) v.getParent();
			v.performClick();
			break;
		case "item":
			AdapterView<?> list = (AdapterView<?>) find(w[1]);
			int n = Integer.parseInt(w[2]);
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			list.performItemClick(row, n, list.getItemIdAtPosition(n));
			break;
		case "type":
			((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
			break;
		case "back":
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing())
				d.onBackPressed();
			else if (top() != null)
				top().onBackPressed();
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

	/** Lets time pass: the app's threads run in real time, its main thread catches up with them. */
	public void waitFor(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			launchStarted();
		}
	}

	/** Runs what the main thread has due, and opens or closes the activities that asks for. */
	public void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!launchStarted())
				break;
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
		return changed;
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

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			roots.add(d.getWindow().getDecorView());
		if (top() != null)
			roots.add(top().getWindow().getDecorView());
		return roots;
	}

	public View find(String idName) {
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		for (View r : roots()) {
			View v = r.findViewById(id);
			if (id != 0 && v != null)
				return v;
		}
		throw new IllegalArgumentException("no view on screen: " + idName);
	}

	private static View findText(List<View> roots, String text) {
		for (View r : roots) {
			View v = findText(r, text);
			if (v != null)
				return v;
		}
		return null;
	}

	private static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** What the screen shows: the top activity (and a dialog over it), views with an id or a text. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		out.append("[").append(top() == null ? "no activity" : top().getClass().getSimpleName()).append("]\n");
		for (View r : roots())
			describe(r, 1, out);
		int shown = ShadowToast.shownToastCount();
		if (shown > toasts && ShadowToast.getTextOfLatestToast() != null)
			out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		else if (shown > toasts) {
			out.append("  toast:\n");
			describe(ShadowToast.getLatestToast().getView(), 2, out);
		}
		toasts = shown;
		return out.toString();
	}

	private static void describe(View v, int depth, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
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
		else if (v instanceof ImageView && id != null)
			what = v.getClass().getSimpleName();
		if (what != null) {
			for (int i = 0; i < depth; i++)
				out.append("  ");
			out.append(id != null ? "#" + id + " " : "").append(what).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), what != null ? depth + 1 : depth, out);
	}
}

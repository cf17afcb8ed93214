/*
 * Drives the Easylink setup of a speaker that starts with "--unprovisioned" and knows router
 * "HomeWiFi" with password "sunflower7", sending a wrong password first and then the matching one.
 * The first test calls EasylinkBroadcastReceiver directly, with its searches wired to the app's
 * UPnP control point. The second test walks the app's add-speaker pages by host commands and reads
 * which fragment is shown. Each speaker is made through speaker(), so stop() can shut the host,
 * call StandIn.forget() and stop each one.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bravevan.library.smartlinkver2.EasylinkBroadcastReceiver;
import com.bravevan.library.smartlinkver2.OnLinkingListener;
import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.FragEasyLinkPwd;
import com.galsaza.view.pagesmsccontent.easylink.FragEasyLinkRetry;
import com.galsaza.view.pagesmsccontent.easylink.FragEasyLinkSuccess;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.model.message.header.EASYLINKHeader;

import host.PhoneHost;

/** Setting up a new speaker with Easylink: the router's password reaches a speaker that is not set up yet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
public class EasylinkTest {

	private final PhoneHost host = new PhoneHost();
	/**
	 * Every speaker that speaker() makes, kept so that stop() can stop each after the test.
	 */
	private final List<StandIn> speakers = new ArrayList<StandIn>();

	private StandIn speaker(String address, String name, String... more) throws Exception {
		// The third argument is "SPK_" plus the name, so "Fresh" gets "SPK_Fresh"; any further
		// arguments are passed on unchanged.
		StandIn s = new StandIn(address, name, "SPK_" + name, more);
		speakers.add(s);
		return s;
	}

	@After
	public void stop() throws Exception {
		host.shutdown();
		StandIn.forget();
		for (StandIn s : speakers)
			s.stop();
	}

	@Test
	public void theSpeakerReadsBackTheRoutersPasswordAndAnswersWithItsAddress() throws Exception {
		StandIn fresh = speaker("127.0.0.40", "Fresh", "--unprovisioned", "--router", "HomeWiFi:sunflower7");
		host.boot();
		// The search executor below reaches upnpservice's control point, so the wait makes sure
		// the service exists before Easylink starts.
		StandIn.await(host, "the UPnP service", () -> WAApplication.me.upnpservice != null);
		final List<String> heard = new ArrayList<String>();
		EasylinkBroadcastReceiver easylink = new EasylinkBroadcastReceiver();
		easylink.onCreate(WAApplication.me);
		// Each Easylink search goes out as a UPnP search with an EASYLINKHeader through the app's
		// own control point.
		easylink.setEasylinkSearchExecutor(() -> WAApplication.me.upnpservice.getControlPoint().search(new EASYLINKHeader()));
		// Only onSendFailure, onTimeout and onLinkCompleted add to heard, so its entries record
		// failures, timeouts and completions in the order they arrive.
		OnLinkingListener listener = new OnLinkingListener() {
			public void onStart() {
			}

			public void onSending(int at, int max) {
			}

			public void onSendFailure(Exception e) {
				heard.add("failure " + e);
			}

			public void onStop() {
			}

			public void onTimeout() {
				heard.add("timeout");
			}

			public void onLinkCompleted(String ip, String uuid) {
				heard.add(ip + " " + uuid);
			}
		};
		// "sunflower8" differs from the speaker's password, so this run with the limit 6 is
		// expected to end with "timeout" as the first entry.
		easylink.onStartEasylink(host.top(), "sunflower8", 6, listener);
		StandIn.await(host, "the end of the run", () -> !heard.isEmpty());
		assertEquals("timeout", heard.get(0));

		easylink.onStartEasylink(host.top(), "sunflower7", 20, listener);
		StandIn.await(host, "the speaker's answer", () -> heard.size() > 1);
		assertEquals(fresh.address + " " + fresh.uuid, heard.get(1));
		// Pairs with the onCreate call made before the first run.
		easylink.onDestroy(WAApplication.me);
	}

	/**
	 * The fragment in the vlink_add_frame of the top activity; the tests compare its type to tell
	 * which setup step is on screen.
	 */
	private Fragment page() {
		return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
	}

	/**
	 * Types the password into edit_router_pwd, then clicks veasy_link_next twice.
	 */
	private void sendPassword(String pwd) throws Exception {
		host.command("type edit_router_pwd " + pwd);
		host.command("click veasy_link_next");
		host.command("click veasy_link_next");
	}

	@Test
	public void aWrongPasswordLeadsToRetryAndTheRightOneSetsTheSpeakerUp() throws Exception {
		// Den is a speaker that is already set up, so the speaker list opens and one speaker can
		// be selected before a new one is added.
		StandIn den = speaker("127.0.0.41", "Den");
		StandIn fresh = speaker("127.0.0.42", "Fresh", "--unprovisioned", "--router", "HomeWiFi:sunflower7");
		host.boot();
		host.command("click vsplash_search");
		StandIn.await(host, "the speaker list", () -> WAUpnpDeviceManager.me().getDeviceItemByuuid(den.uuid) != null
				&& host.top() instanceof MusicContentPagersActivity);
		// The vimg_know hint is clicked away only when it is shown.
		if (host.top().findViewById(R.id.vimg_know).isShown())
			host.command("click vimg_know");
		if (WAApplication.me.CurrentDevice == null)
			den.select(host);
		host.command("click vadd");
		sendPassword("sunflower8");
		// The wait lets the wrong-password run go on before the retry page is awaited; afterwards
		// the fresh speaker must still be missing from the device list.
		host.waitFor(40000);
		StandIn.await(host, "the retry page", () -> page() instanceof FragEasyLinkRetry);
		assertTrue(WAUpnpDeviceManager.me().getDeviceItemByuuid(fresh.uuid) == null);

		// Retry should lead back at once to the password page, so it is checked without waiting.
		host.command("click vbtn_retry");
		assertTrue(page() instanceof FragEasyLinkPwd);
		sendPassword("sunflower7");
		StandIn.await(host, "the success page", () -> page() instanceof FragEasyLinkSuccess);
		// After success the device list holds the fresh speaker at its own address, 127.0.0.42.
		assertEquals(fresh.address, WAUpnpDeviceManager.me().getDeviceItemByuuid(fresh.uuid).IP);
	}
}

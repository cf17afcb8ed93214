package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.MenuSlideAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.PhoneHost;

/** The main screen as the user drives it, with two stand-in speakers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
public class MainScreenTest {

	private static int pairs;
	private StandIn den, hall;
	private final PhoneHost host = new PhoneHost();

	/**
	 * New speakers (new addresses, uuids and names) for each test: the app's device lists outlive a
	 * test in this JVM, and a group that one test makes must not reach the next.
	 */
	@Before
	public void speakers() throws Exception {
		String a = "127.0.0." + (20 + 2 * pairs), b = "127.0.0." + (21 + 2 * pairs++);
		den = new StandIn(a, "Den" + pairs, "SPK_Den", "--peers", a + "," + b);
		hall = new StandIn(b, "Hall" + pairs, "SPK_Hall", "--peers", a + "," + b);
	}

	/** Also empties the app's device lists, singletons that a new process of the app would not have. */
	@After
	public void stop() throws Exception {
		host.shutdown();
		StandIn.forget();
		hall.stop();
		den.stop();
	}

	/** Opens the app on the speaker list with both speakers listed (past the first run's hint), and returns that list. */
	private ListView open() throws Exception {
		host.boot();
		host.command("click vsplash_search");
		StandIn.await(host, "both speakers", () -> WAUpnpDeviceManager.me().getDeviceItemByuuid(den.uuid) != null
				&& WAUpnpDeviceManager.me().getDeviceItemByuuid(hall.uuid) != null && host.top() instanceof MusicContentPagersActivity);
		if (host.top().findViewById(R.id.vimg_know).isShown())
			host.command("click vimg_know");
		ListView list = (ListView) host.find("vdslv");
		StandIn.await(host, "both rows", () -> list.getCount() > 2);
		// The app picks the first speaker itself only on its first start in this JVM (its device
		// lists are singletons); later it is picked as the device list does.
		if (WAApplication.me.CurrentDevice == null) {
			den.select(host);
			MenuSlideInstaller.me().setCurrentUUID(den.uuid);
		}
		return list;
	}

	private int row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.drag_handle_title);
			if (title != null && title.isShown() && name.contentEquals(title.getText()))
				return list.getFirstVisiblePosition() + i;
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void menuListsEverySourceAndTheSpeakersSwitchModesAndOpensThem() throws Exception {
		open();
		host.command("click vback");
		ListView menu = (ListView) host.find("vlist");
		StandIn.await(host, "the speaker's switch modes", () -> menu.getCount() == 21);
		List<String> types = new ArrayList<String>();
		for (MenuSlideItem item : ((MenuSlideAdapter) menu.getAdapter()).getMenuItems())
			types.add(item.type);
		assertEquals(Arrays.asList("music", "search", "TTPod", "TuneIn", "IHeartRadio", "NIHeartRadio", "douban", "pandora", "spotify",
				"light_ctrl", "plm_line-in", "plm_bluetooth"), types.subList(9, 21));

		host.command("item vlist " + types.indexOf("TuneIn"));
		assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragTabRadioTuneMain);
	}

	@Test
	public void draggingOneSpeakerOntoAnotherGroupsThem() throws Exception {
		ListView list = open();
		host.command("drag vdslv " + row(list, "Hall" + pairs) + " " + row(list, "Den" + pairs));
		// Until its own check has found the slave, the app's join timer runs on (into later tests).
		StandIn.await(host, "the group", () -> WASlaveListDeviceManager.me().getDeviceItemByuuid(hall.uuid) != null
				&& WAApplication.me.enableAllTimer);
		assertEquals(den.uuid, WASlaveListDeviceManager.me().getDeviceItemByuuid(hall.uuid).Router);
		try (InputStream in = new URL("http://" + den.address + "/httpapi.asp?command=multiroom:getSlaveList").openStream()) {
			assertTrue(new String(in.readAllBytes()).contains("\"slaves\":1"));
		}
	}

	@Test
	public void volumeKeysStepTheSelectedSpeaker() throws Exception {
		open();
		StandIn chosen = WAApplication.me.CurrentDevice.uuid.equals(den.uuid) ? den : hall;
		int before = Integer.parseInt(chosen.ask("RenderingControl", "GetVolume", "InstanceID", "0", "Channel", "Master").get("CurrentVolume"));
		StandIn.await(host, "the app to know the volume", () -> WAApplication.me.CurrentDevice.devInfoExt.getDlnaCurrentVolume() == before);
		host.command("key VOLUME_UP");
		host.command("click vback");
		host.command("key VOLUME_UP");
		StandIn.await(host, "the volume", () -> Integer.parseInt(chosen.ask("RenderingControl", "GetVolume", "InstanceID", "0", "Channel", "Master")
				.get("CurrentVolume")) == before + 20);
	}
}

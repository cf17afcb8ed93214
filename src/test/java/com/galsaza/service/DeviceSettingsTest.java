/*
 * Runs user journeys through the booted app, against a new speaker for each test on its own
 * loopback address. open finds and selects the speaker, settings opens its device home, and
 * playPanel opens the play panel. Each journey clicks and types through host.command. It then
 * waits with StandIn.await until the speaker's own state shows the change, read over its HTTP API
 * (get, status) or its UPnP actions (ask).
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.adapter.MenuSlideAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.view.TurtorsViewActivity;
import com.galsaza.view.pagesdevconfig.DeviceNewUpgradeActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.lightctrl.LightCtrlActivity;
import com.galsaza.view.pagesmsccontent.lightctrl.doss.FragLightDoss;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

import host.PhoneHost;

/** The per-speaker settings and the play panel's timer and source pages, as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
public class DeviceSettingsTest {

	/**
	 * Counts open calls: the nth speaker gets the name Study<n>, address 127.0.0.(10+n) and SSID
	 * SPK_Study<n>, so n 0 gives Study0 at 127.0.0.10.
	 */
	private static int speakers;
	private StandIn speaker;
	private String name;
	private final PhoneHost host = new PhoneHost();

	@After
	public void shutdown() throws Exception {
		host.shutdown();
		stop();
	}

	/** Empties the app's device lists (singletons that a new process of the app would not have) and stops this test's speaker. */
	private void stop() throws Exception {
		StandIn.forget();
		// speaker is null until open has run once, so then there is nothing to stop.
		if (speaker != null)
			speaker.stop();
	}

	/**
	 * A new speaker for each test (the app's device lists outlive a test in this JVM), listed on the
	 * speaker page and picked as the current one.
	 */
	private void open(String... more) throws Exception {
		// Clears anything left over before a new speaker starts, so each test sees only its own
		// speaker.
		stop();
		int n = speakers++;
		name = "Study" + n;
		speaker = new StandIn("127.0.0." + (10 + n), name, "SPK_Study" + n, more);
		host.boot();
		host.command("click vsplash_search");
		StandIn.await(host, "the speaker", () -> WAUpnpDeviceManager.me().getDeviceItemByuuid(speaker.uuid) != null
				&& host.top() instanceof MusicContentPagersActivity);
		if (host.top().findViewById(R.id.vimg_know).isShown())
			host.command("click vimg_know");
		ListView list = (ListView) host.find("vdslv");
		// Waits until the list shows more than one row before picking the speaker.
		StandIn.await(host, "its row", () -> list.getCount() > 1);
		speaker.select(host);
	}

	/** The Settings button of this speaker's row: device home. */
	private void settings() throws Exception {
		// Matching the name together with its quotes means Study1 would not match a row named
		// Study10.
		StandIn.await(host, "its row", () -> host.screen().contains("\"" + name + "\""));
		host.command("click vmenu_setting_device " + name);
		// The tutorial may appear and is closed with its close button; either way, device home is
		// a LinkDeviceAddActivity.
		if (host.top() instanceof TurtorsViewActivity)
			host.command("click dlg_close_handler");
		assertTrue(host.top() instanceof LinkDeviceAddActivity);
	}

	private String status(String key) throws Exception {
		// optString gives "" for a missing key, so a wait that compares against a value keeps
		// polling instead of failing.
		return new JSONObject(get("getStatusEx")).optString(key);
	}

	private String get(String command) throws Exception {
		// Sends command, such as getStatusEx, to the speaker's httpapi.asp. try-with-resources
		// closes the stream, and the body is decoded with the platform charset.
		try (InputStream in = new URL("http://" + speaker.address + "/httpapi.asp?command=" + command).openStream()) {
			return new String(in.readAllBytes());
		}
	}

	private String text(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	private static int art(android.graphics.drawable.Drawable d) {
		// A null drawable gives 0. Otherwise Robolectric's shadow yields the resource ID the
		// drawable was loaded from, so it can be compared with R.drawable values.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void deviceHomeRenamesTheSpeakerAndSetsItsLanguage() throws Exception {
		open();
		settings();
		host.command("clicktext Rename speaker");
		host.command("type vname Patio");
		host.command("click vbtnOK");
		StandIn.await(host, "the new name", () -> call(() -> status("DeviceName")).equals("Patio"));

		host.waitFor(3500);
		host.command("clicktext Prompt language");
		host.command("click vradio_ch");
		// The app's Chinese choice shows on the speaker as the language zh_cn.
		StandIn.await(host, "the language", () -> call(() -> status("language")).equals("zh_cn"));
		host.command("click veasy_link_prev");
		host.command("clicktext Prompt language");
		// Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom),
		// which holds the choice mark after the page is reopened.
		StandIn.await(host, "Chinese marked", () -> art(((TextView) host.find("vradio_ch")).getCompoundDrawables()[2]) == R.drawable.global_choice);
		assertEquals(R.drawable.global_nochoice, art(((TextView) host.find("vradio_en")).getCompoundDrawables()[2]));
	}

	@Test
	public void infoChangesTheSpeakersNetworkNameAndPasswordAndResetsIt() throws Exception {
		open();
		settings();
		host.command("clicktext Speaker information");
		ListView rows = (ListView) host.find("vlist");
		// The information page lists nine properties. Rows 1, 6 and 8 are used below for the SSID,
		// the WPA-PSK password and the factory reset.
		StandIn.await(host, "the speaker's properties", () -> rows.getCount() == 9);
		host.command("item vlist 1");
		host.command("type valias SPK_Patio");
		host.command("click vconfirm");
		StandIn.await(host, "the new SSID", () -> call(() -> status("ssid")).equals("SPK_Patio"));

		host.command("item vlist 6");
		host.command("click pwd_group_wpapsk");
		host.command("type pwd_inputer secret123");
		host.command("click upnp_confirm");
		// The password is checked in getNetwork's JSON as "psk":"secret123".
		StandIn.await(host, "the password", () -> call(() -> get("getNetwork")).contains("\"psk\":\"secret123\""));

		host.waitFor(3500);
		settings();
		host.command("clicktext Speaker information");
		StandIn.await(host, "the speaker's properties", () -> ((ListView) host.find("vlist")).getCount() == 9);
		host.command("item vlist 8");
		host.command("click vconfirm");
		// After the reset, the SSID starts with SPK_Study again and securemode reads "0".
		StandIn.await(host, "the factory SSID", () -> call(() -> status("ssid")).startsWith("SPK_Study"));
		assertEquals("0", status("securemode"));
	}

	@Test
	public void infoUpgradesTheFirmwareAndTheSpeakerComesBackWithIt() throws Exception {
		// The speaker is started with newer firmware to offer, version 1.0.1.2.
		open("--new-firmware", "1.0.1.2");
		settings();
		host.command("clicktext Speaker information");
		StandIn.await(host, "the speaker's properties", () -> ((ListView) host.find("vlist")).getCount() == 9);
		host.command("clicktext Firmware version");
		host.command("clicktext Upgrade");
		assertTrue(host.top() instanceof DeviceNewUpgradeActivity);
		host.command("key BACK");
		// Pressing BACK during the upgrade leaves the upgrade page open.
		assertTrue(host.top() instanceof DeviceNewUpgradeActivity);
		StandIn.await(host, "the burn", () -> text("vupgrade_percent").equals("100%"));
		// Passes when the speaker is listed again and valias reads "Upgrade finished."; shown
		// guards find while the view is absent.
		StandIn.await(host, "the speaker back", () -> WAUpnpDeviceManager.me().getDeviceItemByuuid(speaker.uuid) != null
				&& shown("valias") && text("valias").equals("Upgrade finished."));
		assertEquals("100%", text("vdownload_percent"));
		host.command("click vconfirm");
		StandIn.await(host, "the speaker page", () -> host.top() instanceof MusicContentPagersActivity && shown("vmenu_setting_device"));
		settings();
		host.command("clicktext Speaker information");
		StandIn.await(host, "the new version", () -> hasText(": 1.0.1.2"));
	}

	private boolean shown(String id) {
		// find either returns null or throws IllegalArgumentException for an absent view; both
		// count as not shown.
		try {
			return host.find(id) != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** From a page with the play bar: the play panel. */
	private void playPanel() throws Exception {
		// Goes back to the menu, opens Favorites, then taps the play bar's footer to reach the
		// panel.
		host.command("click vback");
		host.command("clicktext Favorites");
		host.command("click vfooter");
	}

	@Test
	public void sleepTimerIsSetShownAgainAndCancelled() throws Exception {
		open();
		playPanel();
		host.command("click vbtn_onoff");
		// Row 2 sets the timer. getShutdown must exceed 1700 seconds, and the time left later
		// shows as 00:29:, just under half an hour; row 7 then cancels it, and getShutdown reads
		// "0".
		host.command("item vlist 2");
		StandIn.await(host, "the timer", () -> Integer.parseInt(call(() -> get("getShutdown"))) > 1700);
		host.command("click veasy_link_prev");
		host.command("click vbtn_onoff");
		StandIn.await(host, "the time left", () -> hasText("00:29:"));
		host.command("item vlist 7");
		StandIn.await(host, "no timer", () -> call(() -> get("getShutdown")).equals("0"));
	}

	private boolean hasText(String prefix) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		ListView list = (ListView) host.find("vlist");
		// Only rows laid out on screen are searched. findViewsWithText matches text anywhere and
		// ignores case, so each hit is kept only if it is shown and starts with prefix.
		for (int i = 0; i < list.getChildCount(); i++)
			list.getChildAt(i).findViewsWithText(found, prefix, android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View v : found)
			if (v.isShown() && ((TextView) v).getText().toString().startsWith(prefix))
				return true;
		return false;
	}

	@Test
	public void playSourceSwitchesToBluetoothMarksItAndPlaysTheUsbDisk() throws Exception {
		open("--usb", "stubs/speaker/usb-disk.txt");
		playPanel();
		host.command("click vbtnplaymode");
		// The page opens with cloud play marked as selected.
		assertEquals(R.drawable.global_audioplay_cloudplay_selected, art(host.find("vimg_cloudplay").getBackground()));
		host.command("click vimg_blueplay");
		// Both the speaker's PlayMedium and the app's own copy in devInfoExt must read BLUETOOTH.
		StandIn.await(host, "Bluetooth", () -> speaker.ask("AVTransport", "GetInfoEx", "InstanceID", "0").get("PlayMedium").equals("BLUETOOTH")
				&& WAApplication.me.CurrentDevice.devInfoExt.getDlnaPlayMedium().equals("BLUETOOTH"));
		host.command("click vbtn_confirm");
		assertEquals(R.drawable.global_audioplay_bluetoothplay_selected, art(host.find("vimg_blueplay").getBackground()));
		host.command("click vimg_tfcardplay");
		// Choosing the USB disk shows on the speaker as TrackSource USBDiskQueue.
		StandIn.await(host, "the USB disk", () -> speaker.ask("AVTransport", "GetInfoEx", "InstanceID", "0").get("TrackSource").equals("USBDiskQueue"));
	}

	@Test
	public void lightMenuEntryOpensTheLightPage() throws Exception {
		open();
		host.command("click vback");
		ListView menu = (ListView) host.find("vlist");
		StandIn.await(host, "the menu", () -> menu.getCount() > 8);
		List<MenuSlideItem> items = ((MenuSlideAdapter) menu.getAdapter()).getMenuItems();
		int light = 0;
		// Scans the adapter's items for the LightCtrl entry; if there is none, get throws and the
		// test fails.
		while (!items.get(light).type.equals(MenuSlideItem.ISlideMenuItemType.LightCtrl))
			light++;
		host.command("item vlist " + light);
		assertTrue(host.top() instanceof LightCtrlActivity);
		// The light page holds the FragLightDoss fragment in vlightctrl_frag.
		assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.vlightctrl_frag) instanceof FragLightDoss);
	}

	@Test
	public void favouritesPresetToAKeyAreListedInPresetContentsAndATapPlaysThem() throws Exception {
		open();
		// The first of SpeakersTest's three songs is saved through AlbumInfoAction into the
		// Favorite folder.
		AlbumInfo song = SpeakersTest.threeSongs().get(0);
		song.sourceType = IPlayQueueType.ExtTianTianMusic; // an online song: phone songs are left out of presets
		new AlbumInfoAction().addAlbumInfo(song, MusicFolderAction.FavoriteFolder);
		host.command("click vback");
		host.command("clicktext Favorites");
		host.command("click vpreset");
		StandIn.await(host, "the keys", () -> shown("vpreset_index"));
		host.command("clicktext 1");
		// Key 1 counts as stored once the speaker's GetKeyMapping QueueContext holds Key1 named
		// MyFavouriteQueue.
		StandIn.await(host, "key 1", () -> speaker.ask("urn:wiimu-com:serviceId:PlayQueue", "GetKeyMapping").get("QueueContext")
				.contains("<Key1><Name>MyFavouriteQueue</Name>"));
		host.command("back");
		// The list holds keys 1 to 4: button 5 has no key to show and does nothing.
		host.command("click vpreset5");
		host.command("wait 2000");
		host.command("click vfooter");
		host.command("click vmorebar");
		settings();
		host.command("clicktext Preset contents");
		StandIn.await(host, "the preset", () -> hasText("Favourites"));
		host.command("item vlist 0");
		// Tapping the preset row plays it: the speaker's CurrentURI becomes the song's playUri.
		StandIn.await(host, "the favourites to play", () -> speaker.ask("AVTransport", "GetMediaInfo", "InstanceID", "0")
				.get("CurrentURI").equals(song.playUri));
	}

	/**
	 * A Callable-like task whose run may throw any exception.
	 */
	interface Call<T> {
		T run() throws Exception;
	}

	/**
	 * Rethrows any exception as an unchecked RuntimeException, so a lambda can call get or status
	 * without declaring IOException or JSONException.
	 */
	private static <T> T call(Call<T> c) {
		try {
			return c.run();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

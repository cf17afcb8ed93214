/*
 * Drives the app like a user against one speaker started with --backup at 127.0.0.44. The test
 * finds the speaker, opens its settings, and follows the firmware row until the access point page
 * opens. Each step waits through StandIn.await for a condition rather than for a fixed time.
 */
package com.galsaza.service;

import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.dosstingba.R;

import com.galsaza.view.TurtorsViewActivity;

import host.PhoneHost;

/** A speaker on its backup firmware without internet: its information page leads to the access point page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
public class BackupFirmwareTest {

	private final PhoneHost host = new PhoneHost();
	private StandIn attic;

	@After
	public void stop() throws Exception {
		host.shutdown();
		StandIn.forget();
		attic.stop();
	}

	@Test
	public void itsFirmwareRowOffersTheRouterPageWhenItHasNoInternet() throws Exception {
		attic = new StandIn("127.0.0.44", "Attic", "SPK_Attic", "--backup");
		host.boot();
		host.command("click vsplash_search");
		// Passes only when the device manager knows the speaker's uuid and the pagers page is on
		// top.
		StandIn.await(host, "the speaker list", () -> WAUpnpDeviceManager.me().getDeviceItemByuuid(attic.uuid) != null
				&& host.top() instanceof MusicContentPagersActivity);
		// The overlay is clicked only when it is shown, since it may not be.
		if (host.top().findViewById(R.id.vimg_know).isShown())
			host.command("click vimg_know");
		StandIn.await(host, "its row", () -> host.screen().contains("\"Attic\""));
		host.command("click vmenu_setting_device Attic");
		if (host.top() instanceof TurtorsViewActivity)
			host.command("back"); // the tutorial, the first time a speaker's page opens
		host.command("clicktext Speaker information");
		StandIn.await(host, "its information", () -> host.screen().contains("Firmware version"));
		host.command("clicktext Firmware version");
		host.command("click vconfirm");
		StandIn.await(host, "the access point page", () -> host.top() instanceof DeviceConnectAPActivity);
	}
}

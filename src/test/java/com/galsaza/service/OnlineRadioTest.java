/*
 * Each test gets a new StandIn speaker that carries two accounts: Douban with user "fm" and
 * password "right1", and Pandora with user "pd" and password "right2". The test drives the app's
 * sign-in pages by host commands, first with a wrong password, then with the right one. The voice
 * test also runs the Online process and sets the speech.said property, and it clears the property
 * and stops the process in finally. await(what, shown) waits until the given text has appeared on
 * screen.
 */
package com.galsaza.service;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.PhoneHost;

/**
 * The radio accounts that the speaker signs in to itself (Douban, Pandora), driven from the left
 * menu, and the voice search of the floating button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
public class OnlineRadioTest {

	private static int n;
	private StandIn speaker;
	private final PhoneHost host = new PhoneHost();

	@Before
	public void speaker() throws Exception {
		speaker = new StandIn("127.0.0." + (45 + n++), "Porch" + n, "SPK_Porch", "--account", "Douban:fm:right1", "--account",
				"Pandora:pd:right2");
	}

	/** The speaker leaves first, while the app still runs, so that its going reaches no page already gone. */
	@After
	public void stop() throws Exception {
		speaker.stop();
		try {
			// StandIn.forget() sits in finally, so it runs even if the wait or the shutdown
			// throws.
			host.waitFor(1000);
			host.shutdown();
		} finally {
			StandIn.forget();
		}
	}

	private void await(String what, String shown) throws InterruptedException {
		// seen keeps every screen read, so text that showed on any poll counts even if the screen
		// has moved on since.
		StringBuilder seen = new StringBuilder();
		StandIn.await(host, what, () -> seen.append(host.screen()).indexOf(shown) >= 0);
	}

	@Test
	public void doubanRefusesAWrongPasswordAndListsAndPlaysTheChannelsForTheRightOne() throws Exception {
		speaker.open(host, "douban");
		await("the sign-in page", "vdouban_login_edit_name");
		host.command("type vdouban_login_edit_name fm");
		host.command("type vdouban_login_edit_pwd wrong");
		host.command("click vdouban_login_confirm");
		await("the refusal", "Wrong user name or password");
		host.command("type vdouban_login_edit_pwd right1");
		host.command("click vdouban_login_confirm");
		await("the channels", "\"Moods\"");
		host.command("clicktext Jazz");
		// The speaker's total queue is expected to end its current playlist with the name Jazz.
		StandIn.await(host, "the channel playing", () -> speaker.ask("urn:wiimu-com:serviceId:PlayQueue", "BrowseQueue", "QueueName",
				"TotalQueue").get("QueueContext").contains("<Name>Jazz</Name>\n</CurrentPlayList>"));
	}

	@Test
	public void pandoraRefusesAWrongPasswordAndListsTheStationsForTheRightOne() throws Exception {
		speaker.open(host, "pandora");
		await("the sign-in page", "vpandora_name");
		host.command("type vpandora_name pd");
		host.command("type vpandora_pwd wrong");
		host.command("click vpandora_login");
		await("the refusal", "Wrong user name or password");
		host.command("type vpandora_pwd right2");
		host.command("click vpandora_login");
		await("the stations", "\"Smooth Jazz Radio\"");
		// The signed-in user name "pd" is also shown.
		assertTrue(host.screen().contains("\"pd\""));
	}

	@Test
	public void theFloatingVoiceButtonSearchesStoriesForWhatWasSaid() throws Exception {
		Online online = new Online();
		// Set to "Fairy Tales" for this test only, and cleared in finally.
		System.setProperty("speech.said", "Fairy Tales");
		try {
			speaker.open(host, "light_ctrl");
			host.command("back");
			host.command("item vlist 0");
			host.command("hold vfloat_voice 100");
			host.command("hold vcancel 1500");
			await("the stories found", "\"Fairy Tales for Bedtime\"");
		} finally {
			System.clearProperty("speech.said");
			online.stop();
		}
	}
}

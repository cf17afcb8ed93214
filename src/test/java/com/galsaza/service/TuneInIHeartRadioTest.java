package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galsaza.service.StandIn.tap;

import android.widget.ListView;

import com.galsaza.action.iheartradio.NIHeartRadioSharedPreference;
import com.galsaza.action.tune.TuneBrowseProxy;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.PhoneHost;

/** TuneIn and iHeartRadio (old and new) from the left menu, with the online stand-in and one speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
public class TuneInIHeartRadioTest {

	private static int runs;
	private Online online;
	private StandIn radio;
	private final PhoneHost host = new PhoneHost();

	@Before
	public void start() throws Exception {
		online = new Online();
		radio = new StandIn("127.0.0." + (72 + runs++), "Radio" + runs, "SPK_Radio");
	}

	@After
	public void stop() throws Exception {
		host.shutdown();
		StandIn.forget();
		radio.stop();
		online.stop();
	}

	private void awaitPlaying(String uri) throws InterruptedException {
		// Polls GetMediaInfo on the speaker every 100 ms for up to 30 s. The match uses contains,
		// so only the given path has to appear somewhere in CurrentURI.
		StandIn.await(host, "the speaker to play " + uri,
				() -> radio.ask("AVTransport", "GetMediaInfo", "InstanceID", "0").get("CurrentURI").contains(uri));
	}

	@Test
	public void tuneInBrowsesToAStationThatPlaysOnTheSpeaker() throws Exception {
		radio.open(host, "TuneIn");
		tap(host, "Music");
		tap(host, "Jazz");
		tap(host, "Blue Note Jazz 101.4");
		awaitPlaying("/standin/audio/s20002.wav");
	}

	@Test
	public void tuneInStationOffTheAirReachesTheListenersFailure() throws Exception {
		// No UI here: the item is built by hand and handed to the browse call. The test passes
		// only once onFailure stores an error; a call to onSuccess leaves the reference null, and
		// the wait fails after 30 s.
		TuneRadioItem item = new TuneRadioItem();
		item.URL = "http://opml.radiotime.com/Tune.ashx?id=s20008";
		AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
		TuneBrowseProxy.browseRadioItemMMS(item, new TuneBrowseProxy.ITuneBrowseMMSListener() {
			public void onSuccess(String context, AlbumInfo albumInfo) {
			}

			public void onFailure(Throwable error) {
				failed.set(error);
			}
		});
		StandIn.await(host, "the failure", () -> failed.get() != null);
	}

	@Test
	public void oldIHeartRadioGenresAndCitiesLeadToStationsThatPlay() throws Exception {
		radio.open(host, "IHeartRadio");
		tap(host, "Genres");
		tap(host, "Rock");
		tap(host, "Lone Star Rock 98.1");
		awaitPlaying("/standin/audio/live5004.wav");
		// Two back presses return from the Rock stations to the page that offers Genres and
		// Countries.
		host.command("click vback");
		host.command("click vback");
		tap(host, "Countries");
		tap(host, "United States");
		tap(host, "Austin");
		tap(host, "Smooth Jazz Austin");
		awaitPlaying("/standin/audio/live5005.wav");
	}

	@Test
	public void newIHeartRadioRefusesAWrongPasswordPlaysForYouOnceSignedInAndSignsOut() throws Exception {
		radio.open(host, "NIHeartRadio");
		host.command("click vlogin");
		host.command("type iheart_accont_edit listener@example.com");
		host.command("type iheart_password_edit wrong");
		host.command("click iheart_login_relative");
		StandIn.await(host, "the refusal", () -> host.screen().contains(WAApplication.me.getString(com.dosstingba.R.string.iheart_radio_loadfail)));
		assertFalse(NIHeartRadioSharedPreference.hasLogin());
		// Only the password is retyped; the account typed before is still in its field.
		host.command("type iheart_password_edit radio123");
		host.command("click iheart_login_relative");
		tap(host, "Hit Wave 100.3");
		awaitPlaying("/standin/audio/live5001.wav");
		assertTrue(NIHeartRadioSharedPreference.hasLogin());
		assertEquals("listener@example.com", NIHeartRadioSharedPreference.getName());
		host.command("click viv_slidemenu");
		host.command("click vtv_logout");
		host.command("click vconfirm");
		StandIn.await(host, "the sign-out", () -> !NIHeartRadioSharedPreference.hasLogin());
	}

	@Test
	public void newIHeartRadioSearchPagesPastFiftySongsAndTheTappedSongPlays() throws Exception {
		radio.open(host, "NIHeartRadio");
		host.command("click vmore");
		host.command("click vsearch_box");
		host.command("type vsearch_inputer love");
		host.command("click vsearch");
		host.command("click radio_three");
		ListView list = (ListView) host.find("list");
		StandIn.await(host, "a page of songs", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 50);
		host.command("pull vlist up");
		StandIn.await(host, "the next page", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 60);
		// ListView positions count header rows, so count minus footers minus one is the last song
		// row. After the tap, the test waits for Love Song 30 to be shown and taps that.
		host.command("item list " + (list.getCount() - list.getFooterViewsCount() - 1));
		tap(host, "Love Song 30");
		awaitPlaying("/standin/audio/track802030.wav");
	}
}

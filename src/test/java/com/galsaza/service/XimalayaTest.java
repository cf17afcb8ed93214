package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galsaza.service.StandIn.tap;

import com.galsaza.action.ximalaya_new.IXmlyNewCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.action.ximalaya_new.XmlynewUtils;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.PhoneHost;

/** The story sources (old and new catalogue API) as the user browses them, played on a stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
public class XimalayaTest {

	private static int speakers;
	private Online online;
	private StandIn study;
	private final PhoneHost host = new PhoneHost();

	@Before
	public void start() throws Exception {
		online = new Online();
		study = new StandIn("127.0.0." + (36 + speakers++), "Study", "SPK_Study");
	}

	@After
	public void stop() throws Exception {
		host.shutdown();
		StandIn.forget();
		study.stop();
		online.stop();
	}

	/**
	 * Waits until the speaker's TrackURI ends with the track's path and the ?s=30 query, polling
	 * GetPositionInfo for up to 30 s.
	 */
	private void playing(String track) throws InterruptedException {
		StandIn.await(host, track + " on the speaker", () -> study.ask("AVTransport", "GetPositionInfo", "InstanceID", "0")
				.get("TrackURI").endsWith("/standin/audio/" + track + ".wav?s=30"));
	}

	@Test
	public void storiesBrowseToATrackAndPlayTheAlbumFromIt() throws Exception {
		study.menu(host);
		tap(host, "Stories");
		// Tapped twice: tap waits for the text each time, so the second tap hits the Stories entry
		// shown after the first one.
		tap(host, "Stories");
		tap(host, "Fairy tales");
		tap(host, "Fairy Tales for Bedtime");
		tap(host, "Bedtime Tale 2");
		playing("track1001002");
		Map<String, String> queue = study.ask("AVTransport", "GetMediaInfo", "InstanceID", "0");
		// The whole list went to the speaker, not only the tapped track: 50 tracks, tagged as
		// coming from Ximalaya.
		assertEquals("50", queue.get("NrTracks"));
		assertEquals("Ximalaya", queue.get("TrackSource"));
		// The speaker goes on in the order the list shows (ascending until Order is tapped).
		assertTrue(study.ask("urn:wiimu-com:serviceId:PlayQueue", "BrowseQueue", "QueueName", "CurrentQueue").get("QueueContext").contains("is_asc=true"));
		StandIn.await(host, "the bar", () -> host.screen().contains("\"Bedtime Tale 2 - Anna Reader\""));
	}

	@Test
	public void ximalayaBrowseToATrackAndPlayIt() throws Exception {
		study.menu(host);
		tap(host, "Ximalaya");
		tap(host, "Audiobooks");
		tap(host, "Classics");
		tap(host, "Pride and Prejudice");
		tap(host, "Chapter Two");
		playing("track50202");
	}

	@Test
	public void aSearchAfterOneThatFailedStillSearches() throws Exception {
		study.menu(host);
		tap(host, "Ximalaya");
		// The categories come once the app holds its token.
		StandIn.await(host, "the categories", () -> host.screen().contains("\"Audiobooks\""));
		host.command("click vmore");
		// The service refuses the first search, as it does once the token has run out.
		XmlynewUtils.getInstance().access_token = "made-up";
		host.command("click vsearch_box");
		host.command("type vsearch_inputer Pride");
		host.command("click vsearch");
		// The refused search leaves the empty-list hint on screen.
		StandIn.await(host, "the failure", () -> host.screen().contains("#vemptyHint"));
		// Fetches a fresh token before the second search; the reply itself is not checked, only
		// the retried search is.
		ask(XmlyNewHttpRequestAction::getAccessToken);
		host.command("click vsearch_box");
		host.command("type vsearch_inputer Pride");
		host.command("click vsearch");
		StandIn.await(host, "the album found", () -> host.screen().contains("\"Pride and Prejudice\""));
	}

	/** What the app's calls get: the items, or the failure. */
	private Object ask(java.util.function.Consumer<IXmlyNewCallback> call) throws InterruptedException {
		AtomicReference<Object> got = new AtomicReference<Object>();
		call.accept(new IXmlyNewCallback() {
			public void onSuccess(List<XmlyNewBaseItem> list) {
				// A success with a null list is stored as the string "token", so the wait still
				// ends. Callers tell items, token and failure apart by type.
				got.set(list != null ? list : "token");
			}

			public void onFailure(Throwable e) {
				got.set(e);
			}
		});
		StandIn.await(host, "the reply", () -> got.get() != null);
		return got.get();
	}

	@Test
	public void aTokenTheServiceDidNotIssueIsRefused() throws Exception {
		host.boot();
		XmlynewUtils.getInstance().access_token = "made-up";
		// Booted only, with no speaker chosen: the made-up token makes the category call fail, and
		// after a fresh token the same call gives two categories.
		assertTrue(ask(XmlyNewHttpRequestAction::getCategoriesList) instanceof Throwable);
		ask(XmlyNewHttpRequestAction::getAccessToken);
		assertEquals(2, ((List<?>) ask(XmlyNewHttpRequestAction::getCategoriesList)).size());
	}
}

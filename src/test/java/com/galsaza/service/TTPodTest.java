package com.galsaza.service;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dosstingba.R;
import com.galsaza.action.SearchHistoryAction;
import com.galsaza.action.downimage.cover.ImageUrlUtils;
import com.galsaza.model.SearchHistoryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.PhoneHost;

/** TTPod (channels, search with suggestions and history, covers) through the online stand-in, played on a stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class, qualifiers = "w360dp-h740dp")
public class TTPodTest {

	private static int n;
	private Online online;
	private StandIn speaker;
	private final PhoneHost host = new PhoneHost();

	@Before
	public void start() throws Exception {
		online = new Online();
		speaker = new StandIn("127.0.0." + (70 + n++), "Attic" + n, "SPK_Attic");
	}

	@After
	public void stop() throws Exception {
		host.shutdown();
		StandIn.forget();
		speaker.stop();
		online.stop();
	}

	/** The speaker chosen, TTPod opened from the left menu and its channels listed. */
	private void openTTPod() throws Exception {
		speaker.open(host, "TTPod");
		await("the channels", "\"All Songs\"");
	}

	private void await(String what, String shown) throws InterruptedException {
		StandIn.await(host, what, () -> host.screen().contains(shown));
	}

	private String playing() {
		return speaker.ask("AVTransport", "GetPositionInfo", "InstanceID", "0").get("TrackURI");
	}

	@Test
	public void aChannelListsFiftySongsThenMoreAndATapPlaysOneWithItsCover() throws Exception {
		openTTPod();
		host.command("click vcover");
		ListView list = (ListView) host.find("list");
		StandIn.await(host, "the first page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 50);
		host.command("pull list up");
		StandIn.await(host, "the second page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 60);
		// City Rain is on the first page, above the rows the pull scrolled to.
		host.command("pull list down");
		host.command("clicktext City Rain");
		StandIn.await(host, "the song playing", () -> String.valueOf(playing()).contains("/song201104-"));

		// The song's cover is looked up by its album (its albumArtURI is no URL) and shown in the footer.
		awaitCover("http://api.dongting.com/standin/cover/album2011.png");
		// The song's menu offers its singer and its album.
		host.command("click vmore City Rain");
		await("the singer and album options", "\"Singer\"");
		assertTrue(host.screen().contains("\"Album\""));
	}

	/** Waits for the footer to show the stand-in's picture at url (one colour). */
	private void awaitCover(String url) throws InterruptedException {
		int colour = ImageUrlUtils.getBitmap(url).getPixel(0, 0);
		ImageView cover = (ImageView) host.top().findViewById(R.id.vsong_album);
		StandIn.await(host, "the cover " + url, () -> {
			Drawable d = cover.getDrawable();
			Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
			return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == colour;
		});
	}

	@Test
	public void searchSuggestsWhileTypingRecordsTheSearchAndPlaysTheQualityThatIsSet() throws Exception {
		openTTPod();
		host.command("click vsearch");
		host.command("click vsearch_box");
		host.command("type vsearch_inputer Pap");
		await("the suggestion", "\"Paper Moon\"");
		host.command("type vsearch_inputer Paper Moon");
		host.command("click vsearch");
		await("the songs found", "\"Lena Park-Paper Moon\"");
		boolean recorded = false;
		for (SearchHistoryItem item : new SearchHistoryAction().queryAllHistory("ttpod_search"))
			recorded |= item.searchKey.equals("Paper Moon");
		assertTrue(recorded);
		host.command("clicktext Paper Moon");
		// 标准品质 (128k) is the stream the default quality picks from each song's list.
		StandIn.await(host, "the song playing", () -> String.valueOf(playing()).endsWith("/song201101-128.wav?s=30"));

		host.command("click radio_album");
		await("the album", "\"Lena Park 2014-03-01\"");
		// The album's row by its own line: the player panel shows "Paper Moon" too.
		host.command("clicktext Lena Park 2014-03-01");
		// The player panel may show Blue Umbrella playing already: only the album's page shows Summer Letters.
		await("the album's songs", "\"Summer Letters\"");

		// Neither the album nor the singer of this song has a picture on TTPod: the cover is Baidu's.
		// (The back key only offers to exit; the page's own back button leaves it.)
		host.command("click vback");
		host.command("click radio_song");
		host.command("click vsearch_box");
		host.command("type vsearch_inputer Ice Waltz");
		host.command("click vsearch");
		await("the song found", "\"Olav Berg-Winter Bass\"");
		host.command("clicktext Ice Waltz");
		awaitCover("http://tingapi.ting.baidu.com/standin/cover/song880004.png");
	}
}

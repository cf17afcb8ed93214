package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.model.download.FinishDownloadAlbumItemInfo;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.app.WAApplication;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalia.mediaserver.MediaServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
public class MyMusicTest {

	private final PhoneHost host = new PhoneHost();

	@After
	public void stop() {
		host.shutdown();
		StandIn.forget();
	}

	/**
	 * A queue whose Name and Source are both the given name, with an empty SearchUrl.
	 */
	private static SourceItemBase queue(String name) {
		SourceItemBase base = new SourceItemBase();
		base.Name = name;
		base.Source = name;
		base.SearchUrl = "";
		return base;
	}

	/**
	 * Asks instance 0 of the speaker's AVTransport for GetTransportInfo and returns
	 * CurrentTransportState, such as "PLAYING" or "STOPPED".
	 */
	private static String transportState(StandIn speaker) {
		return speaker.ask("AVTransport", "GetTransportInfo", "InstanceID", "0").get("CurrentTransportState");
	}

	@Test
	public void phoneSongIsFetchedFromThePhonesServerAndABrokenOneStopsTheSpeaker() throws Exception {
		StandIn attic = new StandIn("127.0.0.30", "Attic", "SPK_Attic");
		try {
			attic.select(host);
			// The app's current device after select, whose status the test awaits further down.
			final DeviceInfoExt ext = WAApplication.me.CurrentDevice.devInfoExt;
			List<AlbumInfo> songs = SpeakersTest.threeSongs();
			// Starting at index 2 of the three songs, so the speaker is expected to fetch
			// audio-item-3.
			MusicPushHelper.playQueueWithSegment(queue("PhoneQueue"), songs, 2);
			final String url = "http://127.0.0.1:" + MediaServer.port + "/audio-item-3";
			StandIn.await(host, "the speaker to fetch the song", () -> log(attic).contains("fetched " + url));
			assertEquals("PLAYING", transportState(attic));

			// audio-item-99 lies beyond the items 1 to 3 that threeSongs lists, and the speaker is
			// expected to stop on it.
			songs.get(0).playUri = "http://127.0.0.1:" + MediaServer.port + "/audio-item-99";
			MusicPushHelper.playQueueWithSegment(queue("Broken"), songs.subList(0, 1), 0);
			// The app's status is awaited first, then the speaker is asked directly, so both must
			// agree on "STOPPED".
			StandIn.await(host, "the speaker to stop", () -> "STOPPED".equals(ext.getDlnaPlayStatus()));
			assertEquals("STOPPED", transportState(attic));
		} finally {
			attic.stop();
		}
	}

	private static String log(StandIn speaker) {
		try {
			// A missing or unreadable log gives "", so the await keeps waiting instead of failing
			// on the exception.
			return new String(Files.readAllBytes(Paths.get("target/standin-" + speaker.address + ".log")));
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void phoneFolderSongFromTheMyMusicBarPlaysFromThePhonesServer() throws Exception {
		StandIn porch = new StandIn("127.0.0.33", "Porch", "SPK_Porch");
		try {
			porch.open(host, "music");
			// Taps through the phone's music by visible labels down to "River Song", which is
			// expected to play as audio-item-2.
			StandIn.tap(host, "Phone music");
			host.command("click radio_four");
			StandIn.tap(host, "Music");
			StandIn.tap(host, "River Song");
			final String url = "http://127.0.0.1:" + MediaServer.port + "/audio-item-2";
			StandIn.await(host, "the speaker to fetch the song", () -> log(porch).contains("fetched " + url));
		} finally {
			porch.stop();
		}
	}

	@Test
	public void phoneMusicRescanCountsTheSongsAfterThePageIsLeft() throws Exception {
		StandIn cellar = new StandIn("127.0.0.34", "Cellar", "SPK_Cellar");
		try {
			cellar.menu(host);
			StandIn.tap(host, "Phone Music");
			// The phone's songs must be listed before vmore is used; after leaving with vback, the
			// TF Card page is expected to show "3 songs found".
			StandIn.await(host, "the phone's songs", () -> host.screen().contains("\"River Song\""));
			host.command("click vmore PHONE MUSIC");
			host.command("click vback");
			StandIn.tap(host, "TF Card");
			StandIn.await(host, "the count of songs", () -> host.screen().contains("3 songs found"));
		} finally {
			cellar.stop();
		}
	}

	@Test
	public void playlistSongFromAnEarlierLaunchPlaysFromTodaysServer() throws Exception {
		StandIn loft = new StandIn("127.0.0.31", "Loft", "SPK_Loft");
		try {
			loft.select(host);
			AlbumInfo song = SpeakersTest.threeSongs().get(1);
			// Saved while the phone had another address and its server another port.
			song.playUri = "http://10.0.0.9:9999/audio-item-2";
			song.sourceType = IPlayQueueType.ExtLocalQueue;
			MusicFolderAction folders = new MusicFolderAction();
			AlbumInfoAction songs = new AlbumInfoAction();
			folders.addFolder("Road Trip");
			songs.addAlbumInfo(song, "Road Trip");
			// Folder and song are stored and read back before playing.
			assertTrue(folders.hasFolder("Road Trip"));
			assertEquals(1, songs.querySize("Road Trip"));

			// As FragTabMusicFolderList plays a tapped song of the list.
			List<AlbumInfo> list = MusicUpdateHelper.replaceAllLocal(songs.queryAlbumInfo("Road Trip"));
			MusicPushHelper.playQueueWithSegment(queue("Road Trip"), list, 0);
			// Same path audio-item-2 but today's host and port, so the fetch shows that
			// replaceAllLocal rewrote the saved URI.
			final String url = "http://127.0.0.1:" + MediaServer.port + "/audio-item-2";
			StandIn.await(host, "the speaker to fetch the song", () -> log(loft).contains("fetched " + url));
			assertEquals("PLAYING", transportState(loft));
			// The speaker's current queue carries the list's name, "Road Trip".
			assertTrue(loft.ask("urn:wiimu-com:serviceId:PlayQueue", "BrowseQueue", "QueueName", "CurrentQueue")
					.get("QueueContext").contains("<ListName>Road Trip</ListName>"));
		} finally {
			loft.stop();
		}
	}

	@Test
	public void usbDiskListsItsSongsAndAlbums() throws Exception {
		// The --usb file gives the speaker's disk its songs.
		StandIn cellar = new StandIn("127.0.0.32", "Cellar", "SPK_Cellar", "--usb", "stubs/speaker/usb-disk.txt");
		try {
			cellar.select(host);
			// Six songs in all, matching the album counts below: 1 + 3 + 2.
			assertEquals("6 songs", browse("TotalMusic").size() + " songs");
			List<String> albums = new ArrayList<String>();
			for (BaseDownloadTaskItemInfo item : browse("TotalAlbum"))
				albums.add(((FinishDownloadAlbumItemInfo) item).album + " " + ((FinishDownloadAlbumItemInfo) item).totalNum);
			// Sorted, so the check does not depend on the order in which the albums arrive.
			Collections.sort(albums);
			assertEquals("[Four Seasons 1, Night Harbour 3, Open Country 2]", albums.toString());
		} finally {
			cellar.stop();
		}
	}

	/**
	 * Sends BrowseMedia for the media type to USBDISK and waits until onSuccess has stored a list.
	 * The AtomicReference carries that list from the callback to this method. onFailed stores
	 * nothing, so a failure leaves the await waiting.
	 */
	private List<BaseDownloadTaskItemInfo> browse(String mediaType) throws InterruptedException {
		final AtomicReference<List<BaseDownloadTaskItemInfo>> result = new AtomicReference<List<BaseDownloadTaskItemInfo>>();
		MusicPushHelper.browseMedia("USBDISK", "BrowseMedia", mediaType, "", 50, 1, new MusicPushHelper.IOnDownloadTaskListener() {
			public void onSuccess(List<BaseDownloadTaskItemInfo> list, int totalPage) {
				result.set(list);
			}

			public void onFailed(Throwable t) {
			}
		});
		StandIn.await(host, "BrowseMedia " + mediaType, () -> result.get() != null);
		return result.get();
	}
}

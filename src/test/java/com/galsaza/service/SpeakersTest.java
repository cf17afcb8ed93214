/*
 * Drives one StandIn speaker per test through the app's DlnaServiceProvider and MusicPushHelper.
 * Each test checks both the app's DeviceInfoExt and the speaker's own answers to UPnP actions
 * through ask. threeSongs builds songs that the phone's MediaServer serves, favourites names the
 * queue they go into, and currentQueueTitles reads the speaker's current queue back as titles.
 * Each test stops its speaker in finally, and stop() shuts the host after each test.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalia.mediaserver.MediaServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
public class SpeakersTest {

	/**
	 * Service id for the speaker's play-queue actions (loop mode, BrowseQueue).
	 */
	private static final String PLAY_QUEUE = "urn:wiimu-com:serviceId:PlayQueue";
	private final PhoneHost host = new PhoneHost();

	@After
	public void stop() {
		host.shutdown();
	}

	/** The phone's three songs as its own HTTP server serves them (a speaker fetches what it plays). */
	static List<AlbumInfo> threeSongs() throws Exception {
		// Runs before the URLs below read MediaServer.port.
		MediaServer.searchAudios(null);
		List<AlbumInfo> list = new ArrayList<AlbumInfo>();
		for (int i = 1; i <= 3; i++) {
			AlbumInfo a = new AlbumInfo();
			a.title = "Song " + i;
			a.artist = "Band";
			a.album = "Album";
			a.playUri = "http://127.0.0.1:" + MediaServer.port + "/audio-item-" + i;
			a.duration = 600000;
			list.add(a);
		}
		return list;
	}

	/**
	 * The queue MyFavouriteQueue1 of source MyFavouriteQueue; the preset test reads back the same
	 * pair.
	 */
	private static SourceItemBase favourites() {
		SourceItemBase base = new SourceItemBase();
		base.Name = "MyFavouriteQueue1";
		base.Source = "MyFavouriteQueue";
		return base;
	}

	/**
	 * Asks the speaker for its current queue, waits until the callback has stored it, and returns
	 * its track titles in queue order.
	 */
	private List<String> currentQueueTitles() throws InterruptedException {
		final AtomicReference<SourceCurrentQueueItem> queue = new AtomicReference<SourceCurrentQueueItem>();
		MusicPushHelper.browseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {
			public void onSuccess(SourceCurrentQueueItem item) {
				queue.set(item);
			}

			public void onFailure(Throwable t) {
			}
		});
		StandIn.await(host, "CurrentQueue", () -> queue.get() != null);
		List<String> titles = new ArrayList<String>();
		for (AlbumInfo a : queue.get().tracksList)
			titles.add(a.title);
		return titles;
	}

	@Test
	public void speakerIsFoundAsMasterAndDroppedWhenItStops() throws Exception {
		final StandIn kitchen = new StandIn("127.0.0.2", "Kitchen", "SPK_Kitchen");
		DlnaServiceProvider provider;
		try {
			// The provider outlives the finally, so an action can still be tried after the speaker
			// has stopped.
			provider = kitchen.select(host);
			DeviceItem item = WAUpnpDeviceManager.me().getDeviceItemByuuid(kitchen.uuid);
			assertEquals("master", item.pendSlave);
			assertEquals("Kitchen", item.Name);
			assertEquals("SPK_Kitchen", item.ssidName);
			assertEquals("127.0.0.2", item.IP);
		} finally {
			kitchen.stop();
		}
		// The speaker must be dropped from the device list before the action is tried.
		StandIn.await(host, "removal", () -> WAUpnpDeviceManager.me().getDeviceItemByuuid(kitchen.uuid) == null);

		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// An action on a speaker that is gone must end in onFailure.
		provider.makeDlnaGetInfoEx(new IDlnaQueryListener() {
			public void onSuccess(Map map) {
			}

			public void onFailure(Throwable t) {
				failure.set(t);
			}
		});
		StandIn.await(host, "failure of an action on a gone speaker", () -> failure.get() != null);
	}

	@Test
	public void listPlaysFromTheChosenTrackAndCanBeEdited() throws Exception {
		StandIn den = new StandIn("127.0.0.3", "Den", "SPK_Den");
		try {
			den.select(host);
			// Starting at index 1, so Song 2 plays first.
			MusicPushHelper.playQueueWithSegment(favourites(), threeSongs(), 1);
			assertTrue(WAApplication.me.CurrentDevice.devInfoExt.getDlnaTrackURI().endsWith("audio-item-2"));
			StandIn.await(host, "the queue to play", () -> den.ask("AVTransport", "GetMediaInfo", "InstanceID", "0")
					.get("CurrentURI").endsWith("audio-item-2"));
			StandIn.await(host, "the append", () -> "3".equals(den.ask("AVTransport", "GetMediaInfo", "InstanceID", "0").get("NrTracks")));
			// The queue starts at the chosen track, and the tracks before it follow after the
			// append: Song 2, Song 3, Song 1.
			assertEquals("[Song 2, Song 3, Song 1]", currentQueueTitles().toString());

			final AtomicReference<Map> removed = new AtomicReference<Map>();
			// Removing from 2 to 2 drops Song 3, the second entry counted from 1, and leaves [Song
			// 2, Song 1].
			MusicPushHelper.removeTracksInQueue(2, 2, new IDlnaQueryListener() {
				public void onSuccess(Map map) {
					removed.set(map);
				}

				public void onFailure(Throwable t) {
				}
			});
			StandIn.await(host, "RemoveTracksInQueue", () -> removed.get() != null);
			assertEquals("[Song 2, Song 1]", currentQueueTitles().toString());
		} finally {
			den.stop();
		}
	}

	@Test
	public void transportVolumeAndLoopModeReachTheSpeakerAndComeBack() throws Exception {
		StandIn hall = new StandIn("127.0.0.4", "Hall", "SPK_Hall");
		try {
			// On the menu page the app polls no status: what it shows comes from the speaker's events.
			WAApplication.iCurrentTabIndex = 0;
			DlnaServiceProvider provider = hall.select(host);
			final DeviceInfoExt ext = WAApplication.me.CurrentDevice.devInfoExt;
			// Starts at Song 1, so the next action below is expected to reach audio-item-2.
			MusicPushHelper.playQueueWithSegment(favourites(), threeSongs(), 0);
			StandIn.await(host, "playing", () -> "PLAYING".equals(ext.getDlnaPlayStatus()));

			provider.makeDlnaPause();
			StandIn.await(host, "pause", () -> "PAUSED_PLAYBACK".equals(ext.getDlnaPlayStatus()));
			assertEquals("PAUSED_PLAYBACK", hall.ask("AVTransport", "GetTransportInfo", "InstanceID", "0").get("CurrentTransportState"));
			provider.makeDlnaPlay();
			StandIn.await(host, "play", () -> "PLAYING".equals(ext.getDlnaPlayStatus()));

			provider.makeDlnaNext();
			StandIn.await(host, "next", () -> ext.getDlnaTrackURI().endsWith("audio-item-2"));
			assertTrue(hall.ask("AVTransport", "GetPositionInfo", "InstanceID", "0").get("TrackURI").endsWith("audio-item-2"));

			// 95 seconds is 1 min 35 s; the prefix "0:01:3" allows for a few seconds of play after
			// the seek.
			provider.makeDlnaSeek(95);
			StandIn.await(host, "seek", () -> hall.ask("AVTransport", "GetPositionInfo", "InstanceID", "0").get("RelTime").startsWith("0:01:3"));

			provider.makeDlnaSetMute(true);
			StandIn.await(host, "mute event", () -> "1".equals(ext.getDlnaDesireMute()));
			// Setting the volume is expected to clear the mute as well, so both 42 and a desired
			// mute of "0" are awaited.
			provider.makeDlnaSetVolume(42);
			StandIn.await(host, "volume and unmute event", () -> ext.getDlnaCurrentVolume() == 42 && "0".equals(ext.getDlnaDesireMute()));
			assertEquals("42", hall.ask("RenderingControl", "GetVolume", "InstanceID", "0", "Channel", "Master").get("CurrentVolume"));

			provider.makeDlnaSetQueueLoopMode(1);
			StandIn.await(host, "loop mode", () -> "1".equals(hall.ask(PLAY_QUEUE, "GetQueueLoopMode").get("LoopMode")));
			// The loop mode comes back with the status poll (pages 1 and 2 run it every 10 s).
			provider.makeDlnaGetInfoEx(null);
			StandIn.await(host, "loop mode in the status", () -> ext.getDlnaPlayMode() == 1);
		} finally {
			hall.stop();
		}
	}

	@Test
	public void listPresetToKeyTwoIsReadBack() throws Exception {
		StandIn study = new StandIn("127.0.0.5", "Study", "SPK_Study");
		try {
			host.boot();
			study.select(host);
			// The preset is given position 1 and is later looked for at index 2 of the key list.
			DlgPresetKey.presetAt(host.top(), new ListInfoItem("MyFavouriteQueue1", "MyFavouriteQueue", ""), threeSongs(),
					new DlgPresetKey.PresetPositionInfo(1, "", false, false, null));
			final AtomicReference<List<KeyItem>> keys = new AtomicReference<List<KeyItem>>();
			final AtomicBoolean asking = new AtomicBoolean();
			// The condition fails until the key at index 2 names MyFavouriteQueue1, so the speaker
			// is asked again on each poll.
			StandIn.await(host, "key 2", () -> {
				// One question at a time: a new one only once the last was answered.
				if (!asking.getAndSet(true))
					MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
						public void onSuccess(List<KeyItem> list) {
							keys.set(list);
							asking.set(false);
						}

						public void onFailed(Throwable t) {
							asking.set(false);
						}
					});
				return keys.get() != null && keys.get().size() > 2 && "MyFavouriteQueue1".equals(keys.get().get(2).Name);
			});
			assertEquals("MyFavouriteQueue", keys.get().get(2).Source);
			// The speaker's own queue MyFavouriteQueue1 holds audio-item-3, so the songs were
			// stored along with the preset.
			assertTrue(study.ask(PLAY_QUEUE, "BrowseQueue", "QueueName", "MyFavouriteQueue1").get("QueueContext").contains("audio-item-3"));
		} finally {
			study.stop();
		}
	}
}

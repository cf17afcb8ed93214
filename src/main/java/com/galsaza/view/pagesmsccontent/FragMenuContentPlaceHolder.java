/*
 * Shows the selected device's current play queue as a list, or a hint text when there is nothing
 * to show. Each time the fragment becomes visible, setUserVisibleHint picks one of three paths: a
 * Spotify source gets a single header row built from the album title; a song-list or external
 * queue source is fetched through MusicPushHelper and loaded into a fresh adapter; anything else
 * shows the empty hint. The fragment also observes play-queue messages and fetches the queue again
 * when the current device's index or playlist name changes. View changes made from query callbacks
 * are posted through uihd rather than applied on the callback's thread.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.MenuContentPlaceHolderAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;

import java.util.List;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragMenuContentPlaceHolder extends FragTabBackBase implements IInitView {
	Button vback;
	TextView vhint;
	TextView vtitle;
	ListView vlist;

	TextView vSpotify = null;

	MenuContentPlaceHolderAdapter adapter = null;

	/**
	 * Replaced in onCreate by a one-entry array; initView joins its entries into the hint text.
	 */
	String[] placeHolders = new String[] {};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		placeHolders = new String[] { getString(R.string.my_music_current_none) };
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_content_placeholder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The hint starts visible and the list hidden, and the content view stays off until
		// setUserVisibleHint has chosen a path.
		vhint.setVisibility(View.VISIBLE);
		vlist.setVisibility(View.INVISIBLE);
		showContentView(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forcing the hint to true on every resume runs the queue decision again each time the
		// fragment returns.
		setUserVisibleHint(true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// A Spotify source takes priority: when setSpotifyPlayQueue returns true, neither the
		// empty path nor the queue fetch runs.
		if (!setSpotifyPlayQueue()) {
			boolean has = hasCurrentQueue();

			if (!has) {
				// The empty path shows the hint and clears any list the adapter still holds by
				// setting it to null.
				uihd.postDelayed(new Runnable() {
					@Override
					public void run() {
						vhint.setVisibility(View.VISIBLE);

						showEmptyView(true);
						showContentView(true);
						if (adapter != null) {
							adapter.setPlayingList(null);
							adapter.notifyDataSetChanged();
						}
					}
				}, 10);
			} else {
				browseCurrentQueue();
			}
		}
	}

	/**
	 * Shows the Spotify header in the list when the current device plays from Spotify.
	 *
	 * @return true if the current device plays from Spotify
	 */
	private boolean setSpotifyPlayQueue() {
		boolean spot = false;

		// The runnable is posted for any current device, whatever its medium, and checks for
		// Spotify again itself. For other media it only turns the content view on.
		DeviceItem curdev = WAApplication.me.CurrentDevice;
		if (curdev != null) {

			uihd.post(new Runnable() {

				@Override
				public void run() {
					showContentView(true);

					DeviceItem item = WAApplication.me.CurrentDevice;
					if (item != null && item.devInfoExt != null) {
						// The match ignores case because of toUpperCase, so "Spotify" and
						// "SPOTIFY" both count.
						if (item.devInfoExt.getDlnaPlayMedium().toUpperCase()
								.equals("SPOTIFY")) {
							vhint.setVisibility(View.GONE);
							vlist.setVisibility(View.VISIBLE);

							// Removing the old header and detaching the adapter first keeps
							// repeated resumes from stacking several Spotify headers.
							if (vlist.getChildCount() > 0) {
								vlist.removeHeaderView(vSpotify);
								vlist.setAdapter(null);
								adapter.notifyDataSetChanged();
							}

							if (getActivity() != null
									&& WAApplication.me != null
									&& WAApplication.me.getResources() != null) {
								// make sure all needed resources are available
								try {
									// All three resources are probed up front. If any is missing,
									// the runnable returns before building the header, leaving the
									// list visible but empty.
									WAApplication.me.getResources().getColor(
											R.color.song_title_fg);
									WAApplication.me
											.getResources()
											.getDimensionPixelSize(
													R.dimen.ts_bigger);
									WAApplication.me
											.getResources()
											.getDrawable(
													R.drawable.icon_current_playqueue_spotify);
								} catch (Resources.NotFoundException e) {
									return;
								}

								vSpotify = new TextView(getActivity());
								vSpotify.setText(item.devInfoExt.albumInfo.title);
								vSpotify.setPadding(15, 15, 15, 15);
								vSpotify.setGravity(Gravity.LEFT
										| Gravity.CENTER_VERTICAL);

								vSpotify.setTextColor(WAApplication.me
										.getResources().getColor(
												R.color.song_title_fg));

								vSpotify.setBackgroundResource(R.drawable.select_libg);
								vSpotify.setSingleLine();
								vSpotify.setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										WAApplication.me.getResources()
												.getDimensionPixelSize(
														R.dimen.ts_bigger));

								Drawable drawable = WAApplication.me
										.getResources()
										.getDrawable(
												R.drawable.icon_current_playqueue_spotify);
								drawable.setBounds(
										0,
										0,
										drawable
												.getMinimumWidth(),
										drawable
												.getMinimumHeight());
								vSpotify.setCompoundDrawables(drawable, null,
										null, null);
								vlist.addHeaderView(vSpotify);

								// The adapter is set after addHeaderView. createAdapter also
								// replaces the adapter field, so the header sits above an adapter
								// with no playing list.
								vlist.setAdapter(createAdapter());
							}
						}
					}
				}
			});

			// The return value is computed on the calling thread and does not wait for the posted
			// runnable.
			if (curdev.devInfoExt.getDlnaPlayMedium().toUpperCase()
					.equals("SPOTIFY")) {
				spot = true;
			}
		}

		return spot;
	}

	private boolean hasCurrentQueue() {
		// Traced outcomes: no device gives false. "SONGLIST-LOCAL" or "SONGLIST-NETWORK" (exact
		// case) gives true. "spotify" in any case gives true. Any other medium gives true only
		// when IPlayQueueTypeImpl.isExtQPlay accepts it.
		boolean has = true;

		DeviceItem curdev = WAApplication.me.CurrentDevice;
		if (curdev != null) {
			String plm = curdev.devInfoExt.getDlnaPlayMedium();
			if (!plm.equals("SONGLIST-LOCAL")
					&& !plm.equals("SONGLIST-NETWORK")) {
				has = false;
			}

			if (curdev.devInfoExt.getDlnaPlayMedium().toUpperCase()
					.equals("SPOTIFY")) {
				has = true;
			}

			if (IPlayQueueTypeImpl.isExtQPlay(plm)) {
				has = true;
			}
		} else {
			has = false;
		}
		return has;
	}

	private void browseCurrentQueue() {
		DeviceItem curdev = WAApplication.me.CurrentDevice;
		if (curdev != null) {
			// Spotify is skipped here because its queue is shown by the header built in
			// setSpotifyPlayQueue.
			if (!curdev.devInfoExt.getDlnaPlayMedium().toUpperCase()
					.equals("SPOTIFY")) {
				MusicPushHelper.queryCurrentQueueAndReplaceLocalQueue(false,
						new DlnaServiceProvider.IQueryCurrentQueue() {
							@Override
							public void onSuccess(
									SourceCurrentQueueItem currentQueueItem) {
								final List<AlbumInfo> tracksList = currentQueueItem.tracksList;
								// A null or empty track list is routed to onFailure(null), so an
								// empty queue shows the hint exactly as a failed query does.
								if (tracksList != null && tracksList.size() > 0) {
									if (uihd != null) {
										uihd.post(new Runnable() {
											@Override
											public void run() {
												if (vlist.getChildCount() > 0) {
													vlist.removeHeaderView(vSpotify);
												}

												// Each success builds a new adapter. The tracks are
												// set after setAdapter, so onItemClick indexes into
												// this same list.
												vlist.setAdapter(createAdapter());

												adapter.setPlayingList(tracksList);
												adapter.notifyDataSetChanged();

												showContentView(true);

												vhint.setVisibility(View.INVISIBLE);
												vlist.setVisibility(View.VISIBLE);
											}
										});
									}
								} else {
									onFailure(null);
								}
							}

							@Override
							public void onFailure(Throwable e) {
								if (uihd != null) {
									uihd.post(new Runnable() {
										@Override
										public void run() {
											showEmptyView(true);
											showContentView(true);

											vhint.setVisibility(View.VISIBLE);
											vlist.setVisibility(View.INVISIBLE);
										}
									});
								}
							}
						});
			}
		}
	}

	@Override
	public void initView() {
		vback = (Button) cview.findViewById(R.id.vback);
		vhint = (TextView) cview.findViewById(R.id.vhint);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vlist = (ListView) cview.findViewById(R.id.vlist);

		// Each entry is followed by a newline; for example, one entry "X" gives "X\n".
		String placeHolderStr = "";
		for (int i = 0; i < placeHolders.length; i++) {
			placeHolderStr += (placeHolders[i] + "\n");
		}
		vhint.setText(placeHolderStr);

		// The hint is hidden here and made visible again in onActivityCreated.
		vhint.setVisibility(View.GONE);
		vtitle.setText("");
	}

	@Override
	public void bindSlots() {
		bindSlotsForBackView(vback);
	}

	@Override
	public void initUtils() {

	}

	/**
	 * Each call replaces the adapter field. Clicks pass only the position on to onItemClick.
	 */
	private MenuContentPlaceHolderAdapter createAdapter() {
		adapter = new MenuContentPlaceHolderAdapter(getActivity());
		adapter.setOnAdapterItemClickListener(new MenuContentPlaceHolderAdapter.OnAdapterItemClickListener() {
			@Override
			public void onAdapterItemClick(int pos,
					List<AlbumInfo> albumInfoList) {
				onItemClick(pos);
			}
		});
		return adapter;
	}

	/**
	 * <B>方法名称：</B>onItemClick<BR>
	 * <B>概要说明：</B>歌曲列表项点击事件<BR>
	 */
	private void onItemClick(int pos) {
		// The position indexes the adapter's playing list, and the clicked track's sourceType is
		// passed along with it. The progress dialog is closed 1000 ms later from the Timer's own
		// thread, and the timer cancels itself after that single run.
		MusicPushHelper.playQueue(adapter.getPlayingList().get(pos).sourceType,
				pos);
		WAApplication.me.showProgDlg(getActivity(), true,
				getString(R.string.pleasewait));

		// for delay close dialog.
		final Timer dlgtimer = new Timer();
		dlgtimer.schedule(new TimerTask() {
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				dlgtimer.cancel();
			}
		}, 1000);
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Two forms of message are handled: a MessageMenuObject of type TYPE_PLAYQUEUE_CHANGED
		// that wraps a PlayQueueMessage, or a bare PlayQueueMessage.
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			MessageMenuType type = msg.getType();

			if (type == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
				updateByPlayQueueMessage((PlayQueueMessage) msg.getMessage());
			}
		} else if (data instanceof PlayQueueMessage) {
			updateByPlayQueueMessage((PlayQueueMessage) data);
		}
	}

	private void updateByPlayQueueMessage(PlayQueueMessage data) {
		DeviceItem curdev = WAApplication.me.CurrentDevice;
		if (curdev != null) {
			// Messages whose uuid differs from the current device are ignored. Only the
			// CurrentIndex and CurretPlayListName types trigger a new fetch.
			if (data.getUuid().equals(curdev.uuid)) {
				PlayQueueMessage.PlayQueueMessageType type = data.getType();

				if (type == PlayQueueMessage.PlayQueueMessageType.CurrentIndex
						|| type == PlayQueueMessage.PlayQueueMessageType.CurretPlayListName) {
					browseCurrentQueue();
				}
			}
		}
	}

}

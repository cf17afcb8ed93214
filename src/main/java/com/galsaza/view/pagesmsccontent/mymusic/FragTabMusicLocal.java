/*
 * Shows the local music library in a list with three tabs: songs, singers and albums. The user can
 * play a song, open a singer's or album's song list, or rescan. onCreateView inflates or reuses
 * the view, then calls initView, bindSlots and initUtils in that order. initUtils leads to
 * reupdateUI, which reads items from ContentItemData and sorts them into three lists, then clicks
 * the saved tab; the tab listener pushes the matching list into the one shared adapter. The type
 * field is shared state: tab clicks set it, onSaveInstanceState stores its ordinal, and onCreate
 * restores it.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.AlbumInfoLocalMusicsAdapter;
import com.galsaza.adapter.AlbumInfoLocalMusicsAdapter.DisPlayLocalType;
import com.galsaza.adapter.AlbumInfoLocalMusicsAdapter.OnAdapterItemClickListener;
import com.galsaza.adapter.AlbumInfoLocalMusicsAdapter.OnAlbumItemMoreClickListener;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItemData;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortListParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MediaServer;
import org.lanvalia.mediaserver.audio.AudioScanner;
import org.lanvalia.mediaserver.audio.IAudioScanListener;

public class FragTabMusicLocal extends FragTabFavoriteBase implements IInitView {
	/**
	 * Kept across onCreateView calls so the same view tree, with its adapter and listeners, is
	 * reused rather than inflated again.
	 */
	private View cview;
	LinearLayout vmuisicTabs;
	String detailTitle = "";
	ListView vlist;
	Button vmore;
	TextView vtitle;
	/**
	 * Selected tab; reupdateUI clicks the matching tab, and TYPE_UNKNOWN falls back to the song
	 * tab.
	 */
	DisPlayLocalType type = DisPlayLocalType.TYPE_UNKNOWN;
	List<AlbumInfo> mAlbumList = new ArrayList<AlbumInfo>();
	ImageLoader imageLoader;
	AlbumInfoLocalMusicsAdapter adapter;

	/** 篩選欄位 顯示長度 */
	private final int tabWidth = WAApplication.me.PhoneScreenWidth / 3;
	/** 按歌曲篩選 */
	private LinearLayout tvSong = null;
	/** 按歌手篩選 */
	private LinearLayout tvSinger = null;
	/** 按專輯篩選 */
	private LinearLayout tvSpecial = null;

	/** 改變顏色線條view */
	private ImageView tvLine = null;
	/**
	 * Assigned on each reupdateUI call; the background splitter thread also uses it to sort the
	 * singer and album lists.
	 */
	SortListParser parser = null;
	/** 本地音樂 所有歌曲列表 */
	private List<AlbumInfo> albumInfoList = new ArrayList<AlbumInfo>();
	/** 本地音樂 所有歌手列表 */
	private List<AlbumInfo> mSingerList = new ArrayList<AlbumInfo>();
	/** 本地音樂 所有專輯列表 */
	private List<AlbumInfo> mSpecialList = new ArrayList<AlbumInfo>();

	/**
	 * Set true in onCreate and never reset in this class; it gates the list loading in initUtils
	 * and loadAllAlbums.
	 */
	private boolean isOnCreated = false;

	/**
	 * Both handlers are bound to the looper of the thread that builds the fragment, so runnables
	 * posted from scan or timer threads run there.
	 */
	Handler uihd = new Handler();
	Handler hd = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("vfrag", this.getClass().getSimpleName() + ",onCreate ,savedInstanceState=" + savedInstanceState);

		// Marks that onCreate has run, which lets initUtils and loadAllAlbums load the lists.
		isOnCreated = true;

		if (savedInstanceState != null) {
			detailTitle = savedInstanceState.getString("detailTitle");
			// The restore goes by ordinal, so the enum constants must keep their order between
			// saving and restoring.
			type = DisPlayLocalType.values()[savedInstanceState.getInt("type")];
		}

		imageLoader = new ImageLoader(getActivity());
		imageLoader.setImageRect(100, 100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view must first be detached from its old parent, because Android throws if a
		// view that already has a parent is added again.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
		} else {
			if (cview.getParent() != null) ((ViewGroup) cview.getParent()).removeView(cview);
		}

		// Order matters: initView finds the views and creates the adapter, bindSlots wires
		// listeners onto those views, and initUtils then fills the lists through those listeners.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("detailTitle", detailTitle);
		// Stored as an ordinal; onCreate indexes DisPlayLocalType.values() with it.
		outState.putInt("type", type.ordinal());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops cached images while the fragment is paused; the loader object itself stays in use.
		imageLoader.clearCache();
	}

	/**
	 * The song list is sorted here on the calling thread, and the singer and album lists are built
	 * on a background thread that is waited for before the tab click at the end of this method.
	 */
	private void reupdateUI(boolean needCoordsInfo) {
		// Items are looked up by the IPv4 address string that WifiIPUtil builds from the activity;
		// the song list then replaces albumInfoList, sorted by title.
		List<AlbumInfo> _albumInfoList = ContentItemData.me().getItemsWithIP(WifiIPUtil.makeIPV4IP(getActivity()));
		parser = SortListParser.getInstance();// 获取实例
		albumInfoList = parser.sortList(_albumInfoList, "by_title");
		// 按歌手分离
		Thread splitter = new Thread() {
			public void run() {
				// The splitter groups the unsorted source list, not the title-sorted one, and only
				// its sorting step uses the parser.
				List<AlbumInfo> _mSingerList = ContentItemData.me().getSingerList(_albumInfoList);
				mSingerList = parser.sortList(_mSingerList, "by_artist");
				// 按专辑分离
				List<AlbumInfo> _mSpecialList = ContentItemData.me().getSpecialList(_albumInfoList);
				mSpecialList = parser.sortList(_mSpecialList, "by_album");
			};
		};
		splitter.start();
		// The tab click below reads the singer and album lists, so they must be ready first.
		try {
			splitter.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		vtitle.setText(detailTitle.toUpperCase());

		// Whatever is set here, the tab click below sets the button's enabled state again from the
		// selected tab's own list.
		if (mAlbumList == null || mAlbumList.size() == 0 || mSingerList == null || mSingerList.size() == 0 || mSpecialList == null
				|| mSpecialList.size() == 0) {
			vmore.setEnabled(false);
		} else {
			vmore.setEnabled(true);
		}

		int typeUnknown = DisPlayLocalType.TYPE_UNKNOWN.ordinal();
		int typeMusic = DisPlayLocalType.TYPE_MUSIC.ordinal();
		int typeSinger = DisPlayLocalType.TYPE_SINGER.ordinal();
		int typeSpecial = DisPlayLocalType.TYPE_SPECIAL.ordinal();
		int typeVal = type.ordinal();
		// performClick runs musicTabClickListener at once on this thread, which moves the
		// underline and posts the list to the adapter.
		if (typeVal == typeUnknown || typeVal == typeMusic) {
			tvSong.performClick();
		} else if (typeVal == typeSinger) {
			tvSinger.performClick();
		} else if (typeVal == typeSpecial) {
			tvSpecial.performClick();
		}
	}

	/**
	 * The adapter update is posted to hd so it runs on that handler's looper. A null list leaves
	 * the adapter unchanged, and covers are loaded only for the ExtLocalQueue source, which every
	 * call in this class passes.
	 */
	public void notifyViewChanged(final String musicSourceType, final List<AlbumInfo> albumInfoList) {
		hd.post(new Runnable() {
			@Override
			public void run() {
				if (albumInfoList != null) {
					adapter.setPlayingList(albumInfoList);
					if (musicSourceType.equals(IPlayQueueType.ExtLocalQueue)) {
						adapter.loadLocalCovers();
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void initView() {
		vmuisicTabs = (LinearLayout) cview.findViewById(R.id.vTabLayout);
		tvSong = (LinearLayout) cview.findViewById(R.id.vmusic_tab_song);
		tvSinger = (LinearLayout) cview.findViewById(R.id.vmusic_tab_singer);
		tvSpecial = (LinearLayout) cview.findViewById(R.id.vmusic_tab_special);
		tvLine = (ImageView) cview.findViewById(R.id.tv_select_line);
		vlist = (ListView) cview.findViewById(R.id.vlist);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vmore = (Button) cview.findViewById(R.id.vmore);
		// The more button serves as a refresh button here; bindSlots gives it the rescan action.
		vmore.setBackgroundResource(R.drawable.select_icon_refresh_dev);
		vmore.setVisibility(View.VISIBLE);

		vmuisicTabs.setVisibility(View.VISIBLE);
		tvLine.setVisibility(View.VISIBLE);

		// The underline is one tab wide and 2 pixels high; the tab listener moves it by changing
		// its left margin.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, 2);
		tvLine.setLayoutParams(layoutParams);

		adapter = new AlbumInfoLocalMusicsAdapter(getActivity());
		vlist.setAdapter(adapter);
		adapter.setImageLoader(imageLoader);

		adapter.setOnAlbumItemMoreClickListener(new OnAlbumItemMoreClickListener() {
			@Override
			public void onItemMoreClick(int pos, List<AlbumInfo> albumInfos) {
				// Hands the tapped list and position to the base class before its options dialog
				// is set up and shown.
				setAlbumInfos(albumInfos, pos);

				setDelOption(false);
				setFavoriteOption();
				AlbumInfo item = albumInfos.get(pos);
				// The singer option is shown only for a non-null, non-blank artist that isn't
				// "<UNKNOWN>" in any letter case; for example "<unknown>" or "  " hides it.
				if (item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>") && item.artist.trim().length() != 0) {
					setSingerOption(true);
				} else {
					setSingerOption(false);
				}
				// The album option follows the same test on the album field.
				if (item.album != null && !item.album.toUpperCase().equals("<UNKNOWN>") && item.album.trim().length() != 0) {
					setAlbumOption(true);
				} else {
					setAlbumOption(false);
				}

				showDlg(vlist);
			}
		});

		adapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
			@Override
			public void onAdapterItemClick(int position, List<AlbumInfo> albumInfos) {
				// Routing uses the adapter's current display type, which the last tab click set,
				// not the type field.
				DisPlayLocalType localType = adapter.getDisplayType();
				performAdapterItemClick(localType, position, albumInfos);
			}
		});

	}

	private void performAdapterItemClick(DisPlayLocalType localType, int position, List<AlbumInfo> albumInfos) {
		if (localType == DisPlayLocalType.TYPE_MUSIC) {
			// On the song tab, the adapter's whole playing list is pushed as a local queue that
			// starts at the tapped position, not just the tapped song.
			SourceItemBase baseItem = new SourceItemBase();
			baseItem.Name = IPlayQueueType.ExtLocalQueue;
			baseItem.Source = IPlayQueueType.ExtLocalQueue;
			baseItem.SearchUrl = "";
			baseItem.isRadio = false;
			MusicPushHelper.playQueueWithSegment(baseItem, adapter.getPlayingList(), position);
			withWaiting3sShowing();
		} else if (localType == DisPlayLocalType.TYPE_SINGER) {
			// On the singer tab, the tapped row's artist selects every song with exactly that
			// artist, and the result opens in a details fragment on top.
			String songSinger = albumInfos.get(position).artist;
			List<AlbumInfo> singerDetails = getSingerDetailList(songSinger);
			FragTabMusicLocalDetails vfrag = new FragTabMusicLocalDetails();
			vfrag.setAlbumInfos(singerDetails);
			FragTabUtils.addFrag(this.getActivity(), R.id.vfrag, vfrag, true);
		} else if (localType == DisPlayLocalType.TYPE_SPECIAL) {
			String songAlbum = albumInfos.get(position).album;
			List<AlbumInfo> specialDetails = getSpecialDetailList(songAlbum);

			// Album songs are ordered by track number parsed as int, so "2" comes before "10",
			// unlike string order; a null track or one that is not a decimal integer makes
			// parseInt throw.
			Collections.sort(specialDetails, new Comparator() {
				public int compare(Object o1, Object o2) {
					AlbumInfo p1 = (AlbumInfo) o1;
					AlbumInfo p2 = (AlbumInfo) o2;
					if (Integer.parseInt(p1.track) > Integer.parseInt(p2.track)) {
						return 1;
					} else if (Integer.parseInt(p1.track) == Integer.parseInt(p2.track)) {
						return 0;
					} else if (Integer.parseInt(p1.track) < Integer.parseInt(p2.track)) {
						return -1;
					}
					return 0;
				}

			});

			FragTabMusicLocalDetails vfrag = new FragTabMusicLocalDetails();
			vfrag.setAlbumInfos(specialDetails);
			FragTabUtils.addFrag(this.getActivity(), R.id.vfrag, vfrag, true);
		}
	}

	@Override
	public void bindSlots() {
		// Long presses are disabled; the list only reacts to taps and the per-item more action.
		vlist.setLongClickable(false);
		bindListViewOnScrollListener(vlist);

		vmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// This modal wait dialog can't be cancelled by the user; only the scan callbacks
				// below dismiss it.
				final AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
				ad.setMessage(arg0.getContext().getString(R.string.pleasewait));
				ad.setCanceledOnTouchOutside(false);
				ad.setCancelable(false);
				ad.show();

				// The rescan has two steps: AudioScanner scans first, and when it completes,
				// MediaServer.searchAudios runs on a new thread.
				AudioScanner.scanAudios(getActivity(), null, new IAudioScanListener() {

					@Override
					public void onScanStart() {
					}

					@Override
					public void onScanning(File file) {
					}

					@Override
					public void onScanCompleted(List<File> results) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									MediaServer.searchAudios(new IAudioScanListener() {

										@Override
										public void onScanStart() {

										}

										@Override
										public void onScanning(File file) {
										}

										@Override
										public void onScanCompleted(List<File> results) {
											// Runs on hd's looper: closes the wait dialog and
											// rebuilds all three lists from the rescanned data.
											hd.post(new Runnable() {
												@Override
												public void run() {
													if (ad.isShowing())
														ad.dismiss();

													reupdateUI(true);
												}
											});

											// Two seconds later the dialog is dismissed again and
											// a toast shows the item count returned by
											// getAudioSize, formatted into the string resource.
											hd.postDelayed(new Runnable() {

												@Override
												public void run() {
													ad.dismiss();

													int size = ContentItemData.me().getAudioSize();
													String msg = WAApplication.me.getString(R.string.my_music_local_research);
													WAApplication.me.toastMessage(getActivity(), true, String.format(msg, size));
												}
											}, 2 * 1000);
										}

									});
								} catch (Exception e) {
									// If the search throws, the dialog is only closed after two
									// seconds, and the lists are not rebuilt.
									hd.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (ad.isShowing()) {
												ad.dismiss();
											}
										}
									}, 2 * 1000);
								}
							}
						}).start();
					}

				});

			}
		});

		cview.findViewById(R.id.vback).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});

		// One listener serves all three tabs and tells them apart by comparing the clicked view
		// with each tab field.
		tvSong.setOnClickListener(musicTabClickListener);
		tvSinger.setOnClickListener(musicTabClickListener);
		tvSpecial.setOnClickListener(musicTabClickListener);
	}

	@Override
	public void initUtils() {
		// Applies the app's fonts to every text view in the inflated tree.
		FontManager.changeFonts((ViewGroup) cview);
		if (isOnCreated) {
			// When isOnCreated is true, reupdateUI runs here at once and again about 100 ms later
			// through loadAllAlbums.
			reupdateUI(true);
		}
		loadAllAlbums();
	}

	/** 按歌曲，歌手，专辑进行点击点击视图改变监听 */
	View.OnClickListener musicTabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The underline moves in steps of one tab width: on a 1080-pixel-wide screen tabWidth
			// is 360, so the margins are 0, 360 and 720.
			LinearLayout.LayoutParams params = (LayoutParams) tvLine.getLayoutParams();
			if (v == tvSong) {
				params.leftMargin = 0;
				type = DisPlayLocalType.TYPE_MUSIC;
				// Each tab enables the refresh button only when its own list has items.
				if (albumInfoList == null || albumInfoList.size() == 0) {
					vmore.setEnabled(false);
				} else {
					vmore.setEnabled(true);
				}
			} else if (v == tvSinger) {
				params.leftMargin = tabWidth;
				type = DisPlayLocalType.TYPE_SINGER;
				if (mSingerList == null || mSingerList.size() == 0) {
					vmore.setEnabled(false);
				} else {
					vmore.setEnabled(true);
				}
			} else if (v == tvSpecial) {
				params.leftMargin = tabWidth * 2;
				type = DisPlayLocalType.TYPE_SPECIAL;
				if (mSpecialList == null || mSpecialList.size() == 0) {
					vmore.setEnabled(false);
				} else {
					vmore.setEnabled(true);
				}
			}
			tvLine.setLayoutParams(params);

			// The display type is set right away, while the list swap is posted to hd, so the
			// adapter shows the new list in the new mode on the next loop pass.
			if (DisPlayLocalType.TYPE_MUSIC == type) {
				adapter.setDisplayType(type);
				notifyViewChanged(IPlayQueueType.ExtLocalQueue, albumInfoList);
			} else if (DisPlayLocalType.TYPE_SINGER == type) {
				adapter.setDisplayType(type);
				notifyViewChanged(IPlayQueueType.ExtLocalQueue, mSingerList);
			} else if (DisPlayLocalType.TYPE_SPECIAL == type) {
				adapter.setDisplayType(type);
				notifyViewChanged(IPlayQueueType.ExtLocalQueue, mSpecialList);
			}
		}
	};

	private void loadAllAlbums() {
		// Does nothing until onCreate has set isOnCreated.
		if (!isOnCreated) {
			return;
		}
		// Above 1000 items a progress dialog is shown; exactly 1000 items still takes the plain
		// path with no dialog.
		if (ContentItemData.me().getAudioSize() > 1000) {
			String msgWaiting = WAApplication.me.getString(R.string.pleasewait);
			WAApplication.me.showProgDlg(getActivity(), true, msgWaiting);

			// The timer hides the dialog after 15 seconds even if the rebuild below hasn't
			// finished by then.
			final Timer waitingTimer = new Timer();
			waitingTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					WAApplication.me.showProgDlg(getActivity(), false, null);
				}
			}, 15 * 1000);

			// The rebuild is delayed 100 ms so the progress dialog can appear before reupdateUI,
			// with its thread join, holds up this thread; afterwards the timer is cancelled and
			// the dialog hidden.
			uihd.postDelayed(new Runnable() {
				@Override
				public void run() {
					reupdateUI(true);
					waitingTimer.cancel();
					WAApplication.me.showProgDlg(getActivity(), false, null);
				}
			}, 100);
		} else {
			uihd.postDelayed(new Runnable() {
				public void run() {
					reupdateUI(true);
				}
			}, 100);
		}
	}

	/**
	 * The title is read, and shown in upper case, the next time reupdateUI runs.
	 */
	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	/**
	 * 根据歌手名称，返回代表该歌手的歌曲集合，用于详细显示 albumInfo：代表一个完整的歌曲
	 */
	public List<AlbumInfo> getSingerDetailList(String singerName) {
		// Scans the title-sorted song list, so the matches keep title order. Matching is exact and
		// case-sensitive, and a song whose artist is null makes equals throw.
		List<AlbumInfo> singerDetails = new ArrayList<AlbumInfo>();
		for (int i = 0; i < albumInfoList.size(); i++) {
			if (albumInfoList.get(i).artist.equals(singerName)) {
				singerDetails.add(albumInfoList.get(i));
			}
		}
		return singerDetails;
	}

	/**
	 * 根据专辑名称，获取艺术专辑名称相同的集合，用于显示单张专辑的详细信息
	 */
	public List<AlbumInfo> getSpecialDetailList(String album) {
		// Same filter by exact album name over the title-sorted song list; a song with a null
		// album throws here.
		List<AlbumInfo> specailDetails = new ArrayList<AlbumInfo>();
		List<AlbumInfo> tmpAllList = albumInfoList;
		for (int i = 0; i < tmpAllList.size(); i++) {
			if (tmpAllList.get(i).album.equals(album)) {
				specailDetails.add(tmpAllList.get(i));
			}
		}
		return specailDetails;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The base class handles the message first; this override then only reacts to a
		// fragment-hide message.
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				// A null hd means there is no handler to post to, so the refresh is skipped.
				if (hd == null) {
					return;
				}
				hd.post(new Runnable() {
					@Override
					public void run() {
						// Only redraws the adapter's current rows; the lists are not reloaded.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
}

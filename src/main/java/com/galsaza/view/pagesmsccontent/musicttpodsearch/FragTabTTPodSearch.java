/*
 * Shows a search screen in a pull-to-refresh list that queries songs, albums and song lists
 * through TTMusicSearchAction, keeping one accumulated result list per tab. The three search
 * methods share one key, one in-flight flag and per-tab page counters. Each hands its result to a
 * matching listener, which appends, sorts by pick_count and pushes the list into the single
 * AlbumTTPodSearchAdapter through the UI handler. Two radio groups, one in a list header and one
 * pinned above the list, mirror each other to switch tabs, either reusing a cached list or
 * starting a search. Results can be played as a queue, opened as album or song-list fragments, or
 * saved to a preset key through MusicPushHelper.
 */
package com.galsaza.view.pagesmsccontent.musicttpodsearch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.TTMusicSearchAction;
import com.galsaza.adapter.AlbumTTPodSearchAdapter;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.app.WLog;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgMoreEdit;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.dlg.voicesearch.IVoiceDialogClickListener;
import com.galsaza.view.dlg.voicesearch.VoiceDialogIat;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.musicttpodsearch.album.FragTabTTPodSearchAlbum;
import com.galsaza.view.pagesmsccontent.musicttpodsearch.songlist.FragTabTTPodSearchSongList;
import com.galsaza.view.pagesmsccontent.mymusic.TabMusicRecentlyMgtActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragTabTTPodSearch extends FragTabFavoriteBase implements
		IInitView {
	/**
	 * Root view, inflated once and reused on later onCreateView calls, so the list, its headers
	 * and the cached results survive view recreation.
	 */
	View cview;
	private TextView vSearch_Msg;

	Button vback;
	PTRListView ptrvlist;
	TextView vEmptyHint = null;
	VoiceDialogIat mVoiceDialog = null;

	private LinearLayout vtabLayout;
	RelativeLayout vsearch_box;

	DlgSearchHistory dlgSearch;
	DlgPresetKey dlgPreset;
	/**
	 * Set in onCreate and cleared after the first onActivityCreated, so the automatic search with
	 * a preset key runs only once per fragment instance.
	 */
	private boolean isFirstLoad = false;
	/**
	 * Shared by all three search kinds: while a request is in flight, every new search call
	 * returns at once, and each listener callback clears the flag again.
	 */
	private boolean mSearching = false;
	/**
	 * 1-based page numbers, one per tab. Each is reset to 1 when the key changes or clearList
	 * runs, and a pull advances it only after a non-empty page.
	 */
	private int mSearchPage = 1;
	private int mSearchAlbumPage = 1;
	private int mSearchSonglistPage = 1;
	/**
	 * Single key used by all three tabs; a search method called with a different condition
	 * replaces it and resets that tab's page.
	 */
	private String mSearchKey = "";
	private String msg_no_key = "";
	private String msg_please_wait = "";
	private String msg_no_more = "";
	/**
	 * Page size sent with every search request and built into the URL stored in play queues and
	 * presets.
	 */
	private final int PAGE_SIZE = 50;
	/**
	 * Total page count from the last song search response, passed on when a preset is saved.
	 */
	private int Page_Count = 0;

	Button vMore;
	DlgMoreEdit dlgMore = null;
	/**
	 * Menu callbacks for the more dialog: each closes the dialog before opening the preset popup
	 * or the recently-played screen.
	 */
	DlgMoreEdit.IOnClickItemCallback callback = new DlgMoreEdit.IOnClickItemCallback() {

		@Override
		public void doClickPresetMgt() {
			dlgMore.dismissDlg();
			showPresetDlg();
		}

		@Override
		public void doClickMusicMgt() {
			dlgMore.dismissDlg();
			showRecentlyManager();
		}
	};
	/**
	 * Handler bound to the thread that constructs the fragment. Listener results are posted
	 * through it before touching views, and showPresetDlg removes all of its pending work.
	 */
	Handler uihd = new Handler();
	TextView vtitle;
	Button vsearchRecord;

	public void setSearchKey(String key) {
		mSearchKey = key;
	}

	boolean bJump;

	/**
	 * When set, the back button always pops the fragment back stack instead of possibly opening
	 * the side menu.
	 */
	public void setTTOPJump(boolean jump) {
		bJump = jump;
	}

	public FragTabTTPodSearch() {

	}

	private View tabView = null;

	private RadioGroup listRadioGroup = null;

	private RadioGroup btnRadioGroup = null;

	private RadioButton radioBtnSong = null;

	private RadioButton radioBtnAlbum = null;

	private RadioButton radioBtnSonglist = null;

	/**
	 * Tab indices, which also serve as child positions in both radio groups, so both layouts must
	 * keep song, album and song list in that order.
	 */
	public static final int SONG_TYPE = 0;

	public static final int ALBUM_TYPE = 1;

	public static final int SONGLIST_TYPE = 2;

	/**
	 * Current tab, one of the three type constants; it selects which search, page counter and
	 * adapter tab type a pull, history pick or voice result uses.
	 */
	private int clickNum = 0;

	/**
	 * Results accumulated across pages: allList holds song results, albumList albums and songList
	 * song lists.
	 */
	private List<AlbumInfo> allList = new ArrayList<AlbumInfo>();

	private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();

	private List<AlbumInfo> songList = new ArrayList<AlbumInfo>();

	/**
	 * True when the last page for that tab returned items, meaning the next pull asks for the
	 * following page rather than repeating the current one.
	 */
	private boolean bAllListNextPage = false;

	private boolean bAlbumListNextPage = false;

	private boolean bSongListNextPage = false;

	/**
	 * Set by the caller before a voice-triggered search and consumed by makeResponseSearchVoice on
	 * the first song result, so only that one response starts playback.
	 */
	private boolean isReponseVoiceSearch = false;

	public void setReponseVoiceSearch(boolean isReponseVoiceSearch) {
		this.isReponseVoiceSearch = isReponseVoiceSearch;
	}

	private boolean isReponseVoiceSearch() {
		return isReponseVoiceSearch;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialogs and messages are created once per fragment, not per view. The history dialog is
		// given a fixed tag string.
		dlgPreset = new DlgPresetKey(getActivity());
		dlgSearch = new DlgSearchHistory(getActivity(), "ttpod_search");
		msg_no_key = getActivity().getString(R.string.msg_ttpod_search_no_key);
		msg_please_wait = getActivity().getString(R.string.pleasewait);
		msg_no_more = getActivity().getString(
				R.string.msg_ttpod_search_no_more_results);
		isFirstLoad = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("vfrag", getClass().getSimpleName()
				+ ",onCreateView cview=" + cview);

		// A view can have only one parent, so a reused root is detached from its old container
		// before it is returned again.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_menu_search, null);
		} else {
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) {
				parent.removeView(cview);
			}
		}

		// initView and bindSlots run on every view creation; initView guards header insertion with
		// tabView, so the headers are added only once.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("vfrag", getClass().getSimpleName()
				+ ",onActivityCreated  ");
		// The adapter is set only once, and after initView has added the headers, so getAdapter
		// later finds it wrapped in a HeaderViewListAdapter.
		if (getAdapter() == null) {
			ptrvlist.setAdapter(createAdapter());
		}
		// On later activity creations the cached results are simply shown again without a request.
		if (!isFirstLoad) {

			ptrvlist.setVisibility(View.VISIBLE);
		} else {

			// On first load with a non-blank key, a voice-triggered key is also written to the
			// search history, and then a song search starts. Example: the key "  love " is trimmed
			// to "love" and searched once at page 1.
			if (mSearchKey != null && mSearchKey.trim().length() > 0) {
				mSearchKey = mSearchKey.trim();
				if (isReponseVoiceSearch()) {
					SearchHistoryItem historyItem = new SearchHistoryItem();
					historyItem.searchType = dlgSearch.getSearchRecordType();
					historyItem.searchKey = mSearchKey;
					historyItem.searchDate = System.currentTimeMillis();
					dlgSearch.addHistoryItem(historyItem);
				}
				searching(mSearchKey);
			}
			isFirstLoad = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("vfrag", getClass().getSimpleName() + ","
				+ "onPause  ");
		// The image cache is cleared and the history popup closed only when an adapter exists.
		AlbumTTPodSearchAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.getImageLoader().clearCache();
			dlgSearch.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores a fixed marker string; no search key, page or result is saved here.
		outState.putString("TTPodSearch", "TTPodSearch:saveKey");
		Log.v("vfrag", getClass().getSimpleName()
				+ ",onSaveInstanceState  ");
	}

	@Override
	public void initView() {
		vback = (Button) cview.findViewById(R.id.vback);
		ptrvlist = (PTRListView) cview.findViewById(R.id.vlist);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vEmptyHint = (TextView) cview.findViewById(R.id.vemptyHint);
		vtabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		// The pinned tab bar starts hidden; the scroll listener shows it once the list headers
		// have scrolled off.
		vtabLayout.setVisibility(View.GONE);

		vEmptyHint.setVisibility(View.GONE);
		btnRadioGroup = (RadioGroup) cview
				.findViewById(R.id.songinfo_radiogroup);
		radioBtnSong = (RadioButton) cview.findViewById(R.id.radio_song);
		radioBtnAlbum = (RadioButton) cview.findViewById(R.id.radio_album);
		radioBtnSonglist = (RadioButton) cview.findViewById(R.id.radio_songlist);
		radioBtnSong.setText(WAApplication.me.getResources().getString(
				R.string.txt_ttpod_search_song));
		radioBtnAlbum.setText(WAApplication.me.getResources().getString(
				R.string.txt_ttpod_search_album));
		radioBtnSonglist.setText(WAApplication.me.getResources()
				.getString(R.string.txt_ttpod_search_list));
		vSearch_Msg = (TextView) cview.findViewById(R.id.vsearch_msg);
		vMore = (Button) cview.findViewById(R.id.vmore);
		// The more button stays disabled and invisible until a song search returns results.
		vMore.setBackgroundResource(R.drawable.icon_header_more_pressed);
		vMore.setEnabled(false);
		vMore.setVisibility(View.INVISIBLE);
		// Pulling from the end of the list loads the next page; there is no pull-down refresh.
		ptrvlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrvlist.getLoadingLayoutProxy().setLoadingTextColor(
				ColorStateList.valueOf(Color.WHITE));

		WifiManager wm = (WifiManager) WAApplication.me
				.getSystemService(Context.WIFI_SERVICE);

		// The hint text depends only on whether Wi-Fi is switched on when the view is created, and
		// a matching icon is placed above the text.
		if (wm.isWifiEnabled()) {
			vSearch_Msg
					.setText(Html.fromHtml(String
							.format("%s <br> %s",
									getString(R.string.music_search_available_head)
											.toString(),
									"<font color=#999999>"
											+ getString(R.string.music_search_available_end)
													.toString() + "</font>")));
			Drawable draw = getResources().getDrawable(
					R.drawable.icon_available_search);
			// setCompoundDrawables needs explicit bounds, which here are the drawable's minimum
			// size.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			vSearch_Msg.setCompoundDrawables(null, draw, null, null);
		} else {
			vSearch_Msg.setText(getString(R.string.music_search_not_available)
					.toString());
			Drawable draw = getResources().getDrawable(
					R.drawable.icon_not_available_search);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			vSearch_Msg.setCompoundDrawables(null, draw, null, null);
		}

		// Header 0 is the search box and header 1 is the tab strip; the onScroll threshold of 2
		// relies on this order.
		if (tabView == null) {
			// header for search text box
			View headHelp = View.inflate(getActivity(),
					R.layout.item_ttpod_search_box, null);
			vsearch_box = (RelativeLayout) headHelp.findViewById(R.id.vsearch_box);
			ptrvlist.getRefreshableView().addHeaderView(headHelp);

			// header for tab
			tabView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_ttpodsearch_header, null);
			listRadioGroup = (RadioGroup) tabView
					.findViewById(R.id.songinfo_radiogroup);
			((RadioButton) listRadioGroup.getChildAt(0)).setText(WAApplication.me.getResources().getString(
					R.string.txt_ttpod_search_song));
			((RadioButton) listRadioGroup.getChildAt(1)).setText(WAApplication.me.getResources().getString(
					R.string.txt_ttpod_search_album));
			((RadioButton) listRadioGroup.getChildAt(2)).setText(WAApplication.me.getResources().getString(
					R.string.txt_ttpod_search_list));
			// The tab header stays hidden until a search listener has results to show.
			tabView.setVisibility(View.GONE);
			ptrvlist.getRefreshableView().addHeaderView(tabView);
		}

		vtitle.setText(getString(R.string.title_search).toUpperCase());
		vsearchRecord = (Button) cview.findViewById(R.id.vsearch_record);
		vsearchRecord.setVisibility(View.GONE);

	}

	@Override
	public void bindSlots() {
		// Returning true consumes every touch that reaches the root view, so touches on empty
		// areas are not passed on to views behind it.
		cview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		vback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bJump) {
					FragTabUtils.popBack(getActivity());
				} else {
					// Without the jump flag, the fragment pops only when back stack entries exist.
					// Otherwise the host activity opens its menu, which casts the host to
					// MusicContentPagersActivity.
					int sum = getActivity().getSupportFragmentManager()
							.getBackStackEntryCount();
					if (sum > 0) {
						FragTabUtils.popBack(getActivity());
					} else {
						((MusicContentPagersActivity) getActivity())
								.openMenu(true);
					}
				}

			}
		});

		// A tab switch from the header strip reuses that tab's cached list when it has items, and
		// otherwise searches the tab with the shared key.
		listRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radioBtnSong.getId()) {
							vMore.setVisibility(View.VISIBLE);
							clickNum = SONG_TYPE;
							if (allList != null && allList.size() > 0) {
								vMore.setEnabled(true);
								refreshAdapter(clickNum, allList);
							} else {
								searching(mSearchKey);
							}
						} else if (checkedId == radioBtnAlbum.getId()) {
							vMore.setVisibility(View.INVISIBLE);
							clickNum = ALBUM_TYPE;
							if (albumList != null && albumList.size() > 0) {
								refreshAdapter(clickNum, albumList);
							} else {
								searchAlbum(mSearchKey);
							}
						} else if (checkedId == radioBtnSonglist.getId()) {
							vMore.setVisibility(View.INVISIBLE);
							clickNum = SONGLIST_TYPE;
							if (songList != null && songList.size() > 0) {
								refreshAdapter(clickNum, songList);
							} else {
								searchSongList(mSearchKey);
							}
						}

						// Mirrors the choice into the pinned group. Checking an already checked
						// button fires no listener, so the two groups' listeners do not call each
						// other endlessly.
						RadioButton tmpBtn = ((RadioButton) btnRadioGroup
								.getChildAt(clickNum));

						if (tmpBtn != null) {
							tmpBtn.setChecked(true);
						}
						showMoreView();

					}

				});
		// Same tab logic for the pinned tab bar, mirrored back into the header strip.
		btnRadioGroup
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioBtnSong.getId()) {
					clickNum = SONG_TYPE;
					if (allList != null && allList.size() > 0) {
						refreshAdapter(clickNum, allList);
					} else {
						searching(mSearchKey);
					}
				} else if (checkedId == radioBtnAlbum.getId()) {
					clickNum = ALBUM_TYPE;
					if (albumList != null && albumList.size() > 0) {
						refreshAdapter(clickNum, albumList);
					} else {
						searchAlbum(mSearchKey);
					}
				} else if (checkedId == radioBtnSonglist.getId()) {
					clickNum = SONGLIST_TYPE;
					if (songList != null && songList.size() > 0) {
						refreshAdapter(clickNum, songList);
					} else {
						searchSongList(mSearchKey);
					}
				}

				RadioButton tmpBtn = ((RadioButton) listRadioGroup
						.getChildAt(clickNum));
				if (tmpBtn != null)
					tmpBtn.setChecked(true);
				showMoreView();
			}

		});

		vMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog offsets come from the views' current sizes. Example: a more button 80
				// px wide and a back button 96 px tall give offsets 20 and 72.
				dlgMore = new DlgMoreEdit(getActivity(), vMore.getWidth() / 4,
						vback.getHeight() * 3 / 4);
				dlgMore.setOnClickItemCallback(callback);
				dlgMore.showDlg();
			}
		});

		// Picking a history entry drops the cached results and pages of all three tabs, then
		// searches the current tab with the picked key.
		dlgSearch
				.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {

					@Override
					public void onClick(SearchHistoryItem item) {
						clearList();
						if (clickNum == SONG_TYPE) {
							searching(item.searchKey);
						} else if (ALBUM_TYPE == clickNum) {
							searchAlbum(item.searchKey);
						} else if (SONGLIST_TYPE == clickNum) {
							searchSongList(item.searchKey);
						}

					}
				});

		// Tapping the search box opens the history popup anchored to it; the popup's item listener
		// above starts the search.
		vsearch_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlgSearch.show(arg0);
			}
		});

		// On a pull from the end, the page advances only if the previous page had items. Example:
		// page 1 returns 50 songs, so the pull asks for page 2. If page 2 comes back empty, the
		// flag drops and the next pull asks for page 2 again.
		ptrvlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (clickNum == SONG_TYPE) {
					if (bAllListNextPage) {
						mSearchPage++;
					}
					searching(mSearchKey);
				} else if (ALBUM_TYPE == clickNum) {
					if (bAlbumListNextPage) {
						mSearchAlbumPage++;
					}
					searchAlbum(mSearchKey);
				} else if (SONGLIST_TYPE == clickNum) {
					if (bSongListNextPage) {
						mSearchSonglistPage++;
					}
					searchSongList(mSearchKey);
				}

			}

		});
		ptrvlist.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

						// Positions 0 and 1 are the two headers; once both have scrolled off, the
						// pinned tab bar takes their place.
						if (firstVisibleItem >= 2) {
							vtabLayout.setVisibility(View.VISIBLE);
						} else {
							vtabLayout.setVisibility(View.GONE);
						}
					}
				});

		dlgPreset
				.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {

					@Override
					public void onItemClick(final int pos, final List<KeyItem> keyItems) {

						// If another key already holds this search (same name, search source), the
						// save is blocked, unless that key is the slot being overwritten. Example:
						// the key "love" gives the name "love_#~ttpodsearch".
						for (int i = 0; i < keyItems.size(); i++) {
							if (IPlayQueueTypeImpl.isExtTTPODSearchSource(keyItems
									.get(i).Source)) {
								String tmpKeyName = mSearchKey
										+ "_#~ttpodsearch";
								if (tmpKeyName.equals(keyItems.get(i).Name)
										&& !tmpKeyName.equals(keyItems.get(pos).Name)) {

									WAApplication.me.toastMessage(getActivity(),
											true,
											getString(R.string.preset_exists));
									return;
								}
							}
						}
						// The queue item points at the current song page URL and records that page
						// and the page count of the last song search.
						String url = TTMusicSearchAction.getSearchUrl(mSearchKey,
								mSearchPage, PAGE_SIZE);
						ListInfoItem infoItem = new ListInfoItem(mSearchKey
								+ "_#~ttpodsearch",
								IPlayQueueType.ExtTTPodSearch, url);
						infoItem.setPages(mSearchPage, Page_Count);

						final String delQueueName = keyItems.get(pos).Name;
						final String strFrontPicUrl = keyItems.get(pos).PicUrl;
						String KeySource = keyItems.get(pos).Source;
						// For keys from the two radio sources the delete name is empty; for any
						// other source the slot's old queue name is passed along.
						if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource)
								|| IPlayQueueTypeImpl
										.isExtPandoraRadio(KeySource))
							infoItem.setDelQueueName("");
						else
							infoItem.setDelQueueName(delQueueName);

						// The slot is rewritten before the request is sent; onFailure blanks these
						// fields again.
						keyItems.get(pos).Name = mSearchKey
								+ "_#~ttpodsearch";
						keyItems.get(pos).Source = "\u5929\u5929\u52a8\u542c\u641c\u7d22";
						keyItems.get(pos).PicUrl = "";
						keyItems.get(pos).isRadioKey = false;
						// presetMusics receives the adapter's current list and the key number pos
						// + 1, one past the list index.
						presetKeyLoadingPreparing();
						AlbumTTPodSearchAdapter adapter = getAdapter();
						if (adapter != null) {
							presetMusics(infoItem, adapter.getCurrList(), keyItems, pos + 1,
									new IDlnaQueryListener() {

										@Override
										public void onSuccess(Map datamap) {
											// On success the progress dialog closes, the old
											// slot's front icon is cleared and the item is redrawn
											// as saved.
											WAApplication.me.showProgDlg(getActivity(), false, null);
											WAApplication.me.toastMessage(getActivity(), true,
													WAApplication.me
													.getResources().getString(
															R.string.preset_ok));
											dlgPreset.clearFrontIcon(
													delQueueName, strFrontPicUrl);
											dlgPreset.refreshSuccessItems(keyItems
													.get(pos));
										}

										@Override
										public void onFailure(Throwable t) {
											WAApplication.me.showProgDlg(getActivity(), false, null);
											WAApplication.me.toastMessage(getActivity(), true,
													WAApplication.me
													.getResources().getString(
															R.string.preset_failed));
											// On failure the slot is emptied, so it no longer
											// names this search.
											keyItems.get(pos).Name = "";
											keyItems.get(pos).PicUrl = "";
											keyItems.get(pos).Source = "";
											keyItems.get(pos).isRadioKey = false;
											dlgPreset.refreshFailedItems(keyItems
													.get(pos), pos);
										}
									});

						}

					}

					@Override
					public void onCliear() {
						// Clearing keys is passed entirely to MusicPushHelper.
						MusicPushHelper.presetClearKey();
					}

				});

		vsearchRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A voice result clears all cached tabs and searches the current tab with the
				// spoken text, just as a history pick does.
				mVoiceDialog = VoiceDialogIat.createDialog(getActivity(),
						new IVoiceDialogClickListener() {

							@Override
							public void onConfirm(String text, View v,
									Dialog dialog) {
								clearList();
								if (clickNum == SONG_TYPE) {
									searching(text);
								} else if (ALBUM_TYPE == clickNum) {
									searchAlbum(text);
								} else if (SONGLIST_TYPE == clickNum) {
									searchSongList(text);
								}
							}

							@Override
							public void onCancel(View v, Dialog dialog) {

							}
						});

			}
		});

	}

	@Override
	public void initUtils() {

	}

	/**
	 * Song search results are appended to allList without duplicates, then sorted and shown
	 * through the UI handler.
	 */
	final TTMusicSearchAction.ITTMusicSearchListener ttpodSearchListener = new TTMusicSearchAction.ITTMusicSearchListener() {

		@Override
		public void onSuccess(List<AlbumInfo> albumInfoList, int pages) {
			mSearching = false;
			// Stored for a later preset save.
			Page_Count = pages;

			if (ptrvlist.isRefreshing()) {
				ptrvlist.onRefreshComplete();
			}
			// Autoplay sees the raw page before duplicates are removed, and it sorts that page in
			// place.
			makeResponseSearchVoice(albumInfoList);
			// A non-empty page lets the next pull move on to the following page.
			if (albumInfoList != null && albumInfoList.size() != 0) {
				bAllListNextPage = true;
			} else {
				vMore.setBackgroundResource(R.drawable.icon_header_more_pressed);
				vMore.setEnabled(false);
				bAllListNextPage = false;
			}
			List<AlbumInfo> oldList = allList;
			List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();
			boolean isSame;
			int oldSize = oldList.size();
			if (albumInfoList != null) {
				// A new item is dropped when an item already in allList has the same title and
				// artist; items within the same page are not compared with each other. Example:
				// allList holds ("A","X") and the page brings ("A","X") and ("B","Y"), so only
				// ("B","Y") is appended.
				for (AlbumInfo ai : albumInfoList) {
					isSame = false;
					for (int i = oldSize - 1; i >= 0; i--) {
						AlbumInfo old = oldList.get(i);
						if (ai.title.equals(old.title)
								&& ai.artist.equals(old.artist)) {
							isSame = true;
							break;
						}
					}
					if (!isSame) {
						// Kept items are tagged with the search source type before being appended.
						ai.sourceType = IPlayQueueType.ExtTTPodSearch;
						tmpList.add(ai);
					}
				}
			}
			// Only the filtered new items are added; allList is the list the posted task hands to
			// the adapter.
			allList.addAll(tmpList);


			if (uihd != null) {
				uihd.post(new Runnable() {

					@Override
					public void run() {

						AlbumTTPodSearchAdapter adapter = getAdapter();
						if (adapter != null) {
							List<AlbumInfo> oldList = allList;		
							// Sorts by pick_count in descending order. Collections.sort is stable,
							// so equal counts keep their order. Example: counts 3, 9, 5 become 9,
							// 5, 3. The whole accumulated list is re-sorted, so items from a later
							// page can move ahead of earlier ones.
							Comparator comp = new Comparator() {
								public int compare(Object o1, Object o2) {
				
									AlbumInfo ai1 = (AlbumInfo)o1;
									AlbumInfo ai2 = (AlbumInfo)o2;

									int returnFlag = 0 ;
									if(ai2.pick_count < ai1.pick_count){
										returnFlag = -1 ;	
									}
									else if(ai2.pick_count == ai1.pick_count){
										returnFlag = 0 ;			
									}
									else if(ai2.pick_count > ai1.pick_count){  
										returnFlag = 1 ;
									}
									return  returnFlag;
								}
							};
							// 将allList里找到pick_count最大的数一直往前排，直到index=0位置
							Collections.sort(oldList, comp);

							vMore.setBackgroundResource(R.drawable.select_icon_more);
							vMore.setEnabled(true);
							// With an empty accumulated list the empty hint is shown, while the
							// list itself stays visible.
							if (oldList == null
									|| (oldList != null && oldList.size() <= 0) ) {
								vEmptyHint.setVisibility(View.VISIBLE);
							}
							tabView.setVisibility(View.VISIBLE);
							// showMoreView then sets the more button from the adapter count,
							// overriding the enable above.
							adapter.setCurrTabType(SONG_TYPE);
							adapter.setCurrList(oldList);
							adapter.notifyDataSetChanged();
							showMoreView();
							WAApplication.me.showProgDlg(getActivity(), false, null);
						}

					}
				});
			}

		}

		@Override
		public void onFailure(Throwable error) {
			// On failure the progress dialog is hidden, whatever was cached is shown, and the
			// flags are cleared, so the next pull retries the same page.
			WAApplication.me.showProgDlg(getActivity(), false, null);
			ptrvlist.setVisibility(View.VISIBLE);
			vSearch_Msg.setVisibility(View.GONE);
			if (allList == null
					|| (allList != null && allList.size() <= 0)) {
				vEmptyHint.setVisibility(View.VISIBLE);
			}
			mSearching = false;
			bAllListNextPage = false;
			// Exceptions from the toast or the adapter update are caught, so the refresh indicator
			// is still completed below.
			try {

				WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(
						R.string.loaderror));
				AlbumTTPodSearchAdapter adapter = getAdapter();
				if (adapter == null)
					return;
				adapter.setCurrTabType(SONG_TYPE);
				adapter.setCurrList(allList);
				adapter.notifyDataSetChanged();

			} catch (Exception e) {

			}
			if (ptrvlist.isRefreshing()) {
				ptrvlist.onRefreshComplete();
			}
		}

		@Override
		public void onSuccess(List<AlbumInfo> albumInfoList) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
		}
	};

	/**
	 * Album results are appended as delivered, without a duplicate check, then sorted by
	 * pick_count and shown under the album tab.
	 */
	final TTMusicSearchAction.ITTMusicSearchListener ttpodSearchAlbumListener = new TTMusicSearchAction.ITTMusicSearchListener() {

		@Override
		public void onSuccess(List<AlbumInfo> albumInfoList) {
			mSearching = false;
			if (ptrvlist.isRefreshing()) {
				ptrvlist.onRefreshComplete();
			}
			if (albumInfoList != null && albumInfoList.size() != 0) {

				albumList.addAll(albumInfoList);
				bAlbumListNextPage = true;
			} else {
				bAlbumListNextPage = false;
			}
			// The adapter update is posted to the UI handler, where the tab header is shown and
			// the empty hint appears if nothing is cached.
			if (uihd != null) {
				uihd.post(new Runnable() {

					@Override
					public void run() {
						AlbumTTPodSearchAdapter adapter = getAdapter();
						if (adapter != null) {
							List<AlbumInfo> oldList = albumList;
							Comparator comp = new Comparator() {
								public int compare(Object o1, Object o2) {
				
									AlbumInfo ai1 = (AlbumInfo)o1;
									AlbumInfo ai2 = (AlbumInfo)o2;

									int returnFlag = 0 ;
									if(ai2.pick_count < ai1.pick_count){
										returnFlag = -1 ;	
									}
									else if(ai2.pick_count == ai1.pick_count){
										returnFlag = 0 ;			
									}
									else if(ai2.pick_count > ai1.pick_count){  
										returnFlag = 1 ;
									}
									return  returnFlag;
								}
							};
							Collections.sort(oldList, comp);
							vMore.setBackgroundResource(R.drawable.select_icon_more);
							vMore.setEnabled(true);
							tabView.setVisibility(View.VISIBLE);
							if (oldList == null
									|| (oldList != null && oldList.size() <= 0)) {
								vEmptyHint.setVisibility(View.VISIBLE);
							}
							adapter.setCurrTabType(ALBUM_TYPE);
							adapter.setCurrList(oldList);
							adapter.notifyDataSetChanged();
							WAApplication.me.showProgDlg(getActivity(), false, null);
						}
					}

				});
			}
		}

		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			ptrvlist.setVisibility(View.VISIBLE);
			vSearch_Msg.setVisibility(View.GONE);
			if (albumList == null
					|| (albumList != null && albumList.size() <= 0)) {
				vEmptyHint.setVisibility(View.VISIBLE);
			}
			mSearching = false;
			bAlbumListNextPage = false;
			try {

				WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(
						R.string.loaderror));
				AlbumTTPodSearchAdapter adapter = getAdapter();
				if (adapter == null) {
					return;
				}
				adapter.setCurrTabType(ALBUM_TYPE);
				adapter.setCurrList(albumList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}

			if (ptrvlist.isRefreshing()) {
				ptrvlist.onRefreshComplete();
			}
		}

		// Album searches use only the one-argument form, so this callback does nothing.
		@Override
		public void onSuccess(List<AlbumInfo> albumInfoList, int pages) {

		}
	};

	/**
	 * Song-list results follow the album flow, using songList and the song-list tab type.
	 */
	final TTMusicSearchAction.ITTMusicSearchListener ttpodSearchSonglistListener = new TTMusicSearchAction.ITTMusicSearchListener() {

		@Override
		public void onSuccess(List<AlbumInfo> albumInfoList) {
			mSearching = false;
			if (ptrvlist.isRefreshing()) {
				ptrvlist.onRefreshComplete();
			}

			if (albumInfoList != null && albumInfoList.size() != 0) {

				songList.addAll(albumInfoList);
				bSongListNextPage = true;
			} else {
				bSongListNextPage = false;
			}
			if (uihd != null) {
				uihd.post(new Runnable() {

					@Override
					public void run() {

						AlbumTTPodSearchAdapter adapter = getAdapter();
						if (adapter != null) {
							List<AlbumInfo> oldList = songList;
							Comparator comp = new Comparator() {
								public int compare(Object o1, Object o2) {
				
									AlbumInfo ai1 = (AlbumInfo)o1;
									AlbumInfo ai2 = (AlbumInfo)o2;

									int returnFlag = 0 ;
									if(ai2.pick_count < ai1.pick_count){
										returnFlag = -1 ;	
									}
									else if(ai2.pick_count == ai1.pick_count){
										returnFlag = 0 ;			
									}
									else if(ai2.pick_count > ai1.pick_count){  
										returnFlag = 1 ;
									}
									return  returnFlag;
								}
							};
							Collections.sort(oldList, comp);
							vMore.setBackgroundResource(R.drawable.select_icon_more);
							vMore.setEnabled(true);
							if (oldList == null
									|| (oldList != null && oldList.size() <= 0)) {
								vEmptyHint.setVisibility(View.VISIBLE);
							}
							tabView.setVisibility(View.VISIBLE);
							adapter.setCurrTabType(SONGLIST_TYPE);
							adapter.setCurrList(oldList);
							adapter.notifyDataSetChanged();
							WAApplication.me.showProgDlg(getActivity(), false, null);
						}
					}

				});
			}
		}

		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			ptrvlist.setVisibility(View.VISIBLE);
			vSearch_Msg.setVisibility(View.GONE);
			if (songList == null
					|| (songList != null && songList.size() <= 0)) {
				vEmptyHint.setVisibility(View.VISIBLE);
			}
			mSearching = false;
			bSongListNextPage = false;
			try {

				WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(
						R.string.loaderror));
				AlbumTTPodSearchAdapter adapter = getAdapter();
				if (adapter == null) {
					return;
				}
				adapter.setCurrTabType(SONGLIST_TYPE);
				adapter.setCurrList(songList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}

			if (ptrvlist.isRefreshing()) {
				ptrvlist.onRefreshComplete();
			}
		}

		@Override
		public void onSuccess(List<AlbumInfo> albumInfoList, int pages) {

		}
	};

	/**
	 * Opens the recently-played manager with the adapter's current list as an extra; nothing
	 * happens without an attached activity and an adapter.
	 */
	void showRecentlyManager() {
		if (getActivity() == null) {
			WLog.v("---ttpodSearch 无法进入歌单管理：showRecentlyManager");
			return;
		}
		AlbumTTPodSearchAdapter adapter = getAdapter();
		if (adapter != null) {
			Intent intent = new Intent(getActivity(),
					TabMusicRecentlyMgtActivity.class);
			intent.putExtra("recently_key", 1);
			intent.putExtra("recently_list",
					(Serializable) adapter.getCurrList());
			startActivity(intent);
		}

	}

	/**
	 * Fetches the key mappings before showing the preset popup. A progress dialog is shown, with a
	 * 10-second fallback task that hides it if no answer arrives.
	 */
	void showPresetDlg() {

		dlgPreset.setDlgTitle(mSearchKey);
		WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 10 * 1000);
		MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {

			@Override
			public void onSuccess(final List<KeyItem> keysData) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				// Removes every pending task on uihd, including the 10-second fallback and any
				// other posted work such as delayed refresh completions.
				uihd.removeCallbacksAndMessages(null);
				if (uihd != null) {
					uihd.post(new Runnable() {

						@Override
						public void run() {
							if (dlgPreset != null) {
								// The popup is shown only if it is not already open, and it is
								// filled with the keys after it appears.
								if (!dlgPreset.isShowing()) {
									dlgPreset.showAtLocation(cview,
											Gravity.CENTER, 0, 0);
									dlgPreset.setKeyItems(keysData);
								}
							}
						}
					});
				}

			}

			@Override
			public void onFailed(Throwable error) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				uihd.removeCallbacksAndMessages(null);
			}
		});

	}

	/**
	 * Builds the list adapter with two click paths: the item's menu button and the item itself.
	 */
	private AlbumTTPodSearchAdapter createAdapter() {
		AlbumTTPodSearchAdapter ttpod_searchAdapter = new AlbumTTPodSearchAdapter(
				getActivity());
		ttpod_searchAdapter
				.setOnAlbumItemClickListener(new AlbumTTPodSearchAdapter.OnAlbumItemClickListener() {

					@Override
					public void onItemClick(int pos,
							List<AlbumInfo> albumInfos) {
						setAlbumInfos(albumInfos, pos);
						// Context menu for a result: no delete entry, favorite and singer entries
						// on, and the album entry only when the item has a non-blank album name.
						setDelOption(false);
						setFavoriteOption();
						setSingerOption(true);
						if (albumInfos.get(pos).album == null
								|| albumInfos.get(pos).album.trim().length() == 0) {
							setAlbumOption(false);
						} else {
							setAlbumOption(true);
						}
						showDlg(ptrvlist);

					}
				});
		ttpod_searchAdapter
				.setOnAdapterItemClickListener(new AlbumTTPodSearchAdapter.OnAdapterItemClickListener() {

					@Override
					public void onAdapterItemClick(int pos,
							List<AlbumInfo> albumInfos) {
						AlbumTTPodSearchAdapter adapter = getAdapter();
						if (adapter == null) {
							return;
						}
						// The item is read from the adapter's current list, so pos refers to the
						// row as displayed.
						AlbumInfo albumInfo = adapter.getCurrList().get(pos);
						if (clickNum == SONG_TYPE) {
							// On the song tab, the whole current list is queued starting at the
							// tapped item, tagged with the search key and the current page URL.
							String url = TTMusicSearchAction.getSearchUrl(
									mSearchKey, mSearchPage, PAGE_SIZE);
							SourceItemBase baseItem = new SourceItemBase();
							baseItem.Name = mSearchKey;
							baseItem.Source = IPlayQueueType.ExtTTPodSearch;
							baseItem.SearchUrl = url;
							baseItem.isRadio = false;
							MusicPushHelper.playQueueWithSegment(baseItem, adapter.getCurrList(), pos);
							withWaiting3sShowing();

						} else if (clickNum == ALBUM_TYPE) {
							// On the album tab, an album fragment is opened with a content URL
							// formed by putting album_id into a fixed template; it is added only
							// if the host has the vfrag container.
							FragTabTTPodSearchAlbum vfrag = new FragTabTTPodSearchAlbum();

							if (vfrag != null) {
								// 获取专辑列表歌曲
								String strContentURL = "http://api.dongting.com/song/album/%s";
								strContentURL = String.format(strContentURL,
										"" + albumInfo.album_id);
								vfrag.initData(albumInfo, true, strContentURL);
								if (getActivity() != null
										&& getActivity().findViewById(
												R.id.vfrag) != null) {
									FragTabUtils
											.addFrag(getActivity(), R.id.vfrag,
													vfrag, true);
								}
							}
						} else if (clickNum == SONGLIST_TYPE) {
							// On the song-list tab the same happens, with song_ids put into the
							// template and false passed as the second argument of initData.
							FragTabTTPodSearchSongList vfrag = new FragTabTTPodSearchSongList();

							if (vfrag != null) {
								// 获取歌单列表歌曲
								String strContentURL = "http://ting.hotchanson.com/songs/downwhite?song_id=%s";
								strContentURL = String.format(strContentURL,
										"" + albumInfo.song_ids);
								vfrag.initData(albumInfo, false, strContentURL);
								if (getActivity() != null
										&& getActivity().findViewById(
												R.id.vfrag) != null) {
									FragTabUtils
											.addFrag(getActivity(), R.id.vfrag,
													vfrag, true);
								}
							}
						}
					}
				});
		return ttpod_searchAdapter;
	}

	/**
	 * Returns null before the view exists. Because the list has header views, the ListView wraps
	 * the adapter, so the inner adapter is unwrapped.
	 */
	private AlbumTTPodSearchAdapter getAdapter() {
		AlbumTTPodSearchAdapter adapter = null;
		if (ptrvlist == null) {
			return null;
		}
		if (ptrvlist.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) ptrvlist
					.getRefreshableView().getAdapter();
			adapter = (AlbumTTPodSearchAdapter) listAdapter.getWrappedAdapter();
		} else {
			adapter = (AlbumTTPodSearchAdapter) ptrvlist.getRefreshableView()
					.getAdapter();
		}

		return adapter;

	}

	/**
	 * Song search for a condition. A new key resets the song page and clears the displayed list. A
	 * blank key only ends the pull and shows a toast. Otherwise the request starts with a progress
	 * dialog and the in-flight flag set.
	 */
	private void searching(String condition) {
		vEmptyHint.setVisibility(View.GONE);
		// Only one request runs at a time across all tabs; a call made while searching is ignored,
		// including its key change.
		if (mSearching) {
			return;
		}

		// Only the song page is reset here; the album and song-list pages keep their values until
		// clearList runs.
		if (!condition.equals(mSearchKey)) {
			mSearchPage = 1;
			mSearchKey = condition;

			if (ptrvlist == null)
				return;
			AlbumTTPodSearchAdapter adapter = getAdapter();
			if (adapter == null) {
				return;
			}
			if (adapter.getCurrList() != null) {
				adapter.getCurrList().clear();
			}
			adapter.notifyDataSetChanged();
		}
		if (mSearchKey.trim().length() == 0) {
			// The pull indicator is ended after 100 ms, and no request is made.
			uihd.postDelayed(new Runnable() {

				@Override
				public void run() {
					ptrvlist.onRefreshComplete();
				}
			}, 100);

			WAApplication.me.toastMessage(getActivity(), true, msg_no_key);
		} else {
			// The flag is set before the request and cleared by ttpodSearchListener on success or
			// failure.
			mSearching = true;
			ptrvlist.setVisibility(View.VISIBLE);
			vSearch_Msg.setVisibility(View.GONE);
			String pleaseWait = getActivity().getString(R.string.pleasewait);
			WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
			TTMusicSearchAction.searchSongOrSinger(mSearchKey, mSearchPage,
					PAGE_SIZE, ttpodSearchListener);
		}
	}

	/**
	 * Album search, following the same steps as searching but with the album page and the album
	 * listener.
	 */
	private void searchAlbum(String condition) {
		vEmptyHint.setVisibility(View.GONE);
		if (mSearching) {
			return;
		}

		if (!condition.equals(mSearchKey)) {
			mSearchAlbumPage = 1;
			mSearchKey = condition;

			if (ptrvlist == null)
				return;
			AlbumTTPodSearchAdapter adapter = getAdapter();
			if (adapter == null) {
				return;
			}
			if (adapter.getCurrList() != null) {
				adapter.getCurrList().clear();
			}
			adapter.notifyDataSetChanged();
		}
		if (mSearchKey.trim().length() == 0) {
			uihd.postDelayed(new Runnable() {

				@Override
				public void run() {
					ptrvlist.onRefreshComplete();
				}
			}, 100);

			WAApplication.me.toastMessage(getActivity(), true, msg_no_key);
		} else {
			mSearching = true;
			ptrvlist.setVisibility(View.VISIBLE);
			vSearch_Msg.setVisibility(View.GONE);
			String pleaseWait = getActivity().getString(R.string.pleasewait);
			WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
			TTMusicSearchAction.searchAlbum(mSearchKey, mSearchAlbumPage,
					PAGE_SIZE, ttpodSearchAlbumListener);
		}
	}

	/**
	 * Song-list search, following the same steps with its own page and listener.
	 */
	private void searchSongList(String condition) {

		vEmptyHint.setVisibility(View.GONE);
		if (mSearching) {
			return;
		}

		if (!condition.equals(mSearchKey)) {
			mSearchSonglistPage = 1;
			mSearchKey = condition;

			if (ptrvlist == null)
				return;
			AlbumTTPodSearchAdapter adapter = getAdapter();
			if (adapter == null) {
				return;
			}
			if (adapter.getCurrList() != null) {
				adapter.getCurrList().clear();
			}
			adapter.notifyDataSetChanged();
		}
		if (mSearchKey.trim().length() == 0) {
			uihd.postDelayed(new Runnable() {

				@Override
				public void run() {
					ptrvlist.onRefreshComplete();
				}
			}, 100);

			WAApplication.me.toastMessage(getActivity(), true, msg_no_key);
		} else {
			mSearching = true;
			ptrvlist.setVisibility(View.VISIBLE);
			vSearch_Msg.setVisibility(View.GONE);
			String pleaseWait = getActivity().getString(R.string.pleasewait);
			WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
			TTMusicSearchAction.searchSongList(mSearchKey, mSearchSonglistPage,
					PAGE_SIZE, ttpodSearchSonglistListener);
		}

	}

	/**
	 * Shows an already cached list under the given tab type without sending a request.
	 */
	private void refreshAdapter(int type, List<AlbumInfo> list) {
		AlbumTTPodSearchAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.setCurrTabType(type);
			adapter.setCurrList(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Resets all three tabs to page 1, clears their next-page flags and empties their caches and
	 * the displayed list. It runs before a search from history or voice.
	 */
	private void clearList() {
		mSearchPage = 1;
		mSearchAlbumPage = 1;
		mSearchSonglistPage = 1;
		bAllListNextPage = false;
		bAlbumListNextPage = false;
		bSongListNextPage = false;

		if (allList != null) {
			allList.clear();
		}
		if (albumList != null) {
			albumList.clear();
		}
		if (songList != null) {
			songList.clear();
		}

		if (ptrvlist == null)
			return;
		AlbumTTPodSearchAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.getCurrList().clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The more button is usable only on the song tab and only when the adapter has at least one
	 * row.
	 */
	private void showMoreView() {
		if (clickNum != SONG_TYPE) {
			vMore.setEnabled(false);// 若查询专辑或者歌单需求全部，则more按钮不可用
			vMore.setVisibility(View.INVISIBLE);
		} else
		{
			AlbumTTPodSearchAdapter adapter = getAdapter();
			if (adapter == null || adapter.getCount() == 0) {
				vMore.setEnabled(false);
				vMore.setVisibility(View.INVISIBLE);
			} else {
				vMore.setEnabled(true);
				vMore.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Autoplay for a voice search. It runs once, sorts the page by pick_count in descending order,
	 * queues it from index 0 (the top pick) and opens the playing panel. Example: counts 4, 12, 7
	 * start playback with the item whose count is 12.
	 */
	private void makeResponseSearchVoice(List<AlbumInfo> albumInfos) {
		AlbumInfo info = null;
		if (isReponseVoiceSearch()) {
			setReponseVoiceSearch(false);
			if (albumInfos != null) {
				Comparator comp = new Comparator() {
					public int compare(Object o1, Object o2) {
	
						AlbumInfo ai1 = (AlbumInfo)o1;
						AlbumInfo ai2 = (AlbumInfo)o2;

						int returnFlag = 0 ;
						if(ai2.pick_count < ai1.pick_count){
							returnFlag = -1 ;	
						}
						else if(ai2.pick_count == ai1.pick_count){
							returnFlag = 0 ;			
						}
						else if(ai2.pick_count > ai1.pick_count){  
							returnFlag = 1 ;
						}
						return  returnFlag;
					}
				};
				Collections.sort(albumInfos, comp);
				if (albumInfos.size() > 0) {
					String url = TTMusicSearchAction.getSearchUrl(mSearchKey,
							mSearchPage, PAGE_SIZE);
					info = albumInfos.get(0);
					SourceItemBase baseItem = new SourceItemBase();
					baseItem.Name = mSearchKey;
					baseItem.Source = IPlayQueueType.ExtTTPodSearch;
					baseItem.SearchUrl = url;
					baseItem.isRadio = false;
					MusicPushHelper.playQueueWithSegment(baseItem, albumInfos, 0);
					// The host's content and sliding panel are shown only when the host is a
					// MusicContentPagersActivity.
					if (getActivity() != null
							&& getActivity() instanceof MusicContentPagersActivity) {
						((MusicContentPagersActivity) getActivity())
								.showContent(true);
						((MusicContentPagersActivity) getActivity())
								.showSlidingUpPanel(true);
					}
					withWaiting3sShowing();
				}
			}
		}
	}

	/**
	 * When the menu reports that the fragment is hidden, the list is redrawn on the thread of
	 * uihd.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				uihd.post(new Runnable() {

					@Override
					public void run() {
						if (ptrvlist != null) {
							AlbumTTPodSearchAdapter adapter = getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				});

			}
		}
	}
}

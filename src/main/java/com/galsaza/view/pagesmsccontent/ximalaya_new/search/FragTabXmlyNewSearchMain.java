/*
 * Runs a three-tab search screen for albums, radio stations and tracks, sharing one header list
 * and one adapter. A key comes from a search-history dialog or from setSearchKey, and each tab
 * sends paged requests of PAGE_SIZE items through XmlyNewHttpRequestAction. Request callbacks post
 * back to the uihd handler, which clears the shared mSearching flag, appends the page to that
 * tab's own list and points the adapter at it. Two radio groups, one pinned above the list and one
 * inside it as a header, mirror each other. Either one switches mCheckedType, which decides what
 * load-more, history clicks and item clicks act on.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya_new.XmlyNewSearchMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewAlbumListDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * The list vptrList, the pull-to-refresh box vptrBox, the root view cview and the track-options
 * dialog helpers come from FragTabFavoriteBase, since none of them is declared here.
 */
public class FragTabXmlyNewSearchMain extends FragTabFavoriteBase implements IInitView {
	/**
	 * Tab indices that also serve as child positions in both radio groups:
	 * getChildAt(mCheckedType) and the header's button labels assume the buttons sit in the order
	 * 0, 1, 2.
	 */
	public static final int RADIO_ONE = 0;
	public static final int RADIO_THREE = 2;
	public static final int RADIO_TWO = 1;

	private Button vback;
	private Button vMore = null;
	private TextView vtitle;
	private TextView vEmptyHint = null;
	/**
	 * Set in onCreate and cleared after the first onActivityCreated, so the initial album search
	 * runs once per fragment instance and not on every view re-creation.
	 */
	private boolean isFirstLoad = false;

	/**
	 * One flag for all three tabs, so a pending request on any tab makes every
	 * searchingOne/Two/Three call return at once, including calls for another tab.
	 */
	private boolean mSearching = false;
	/**
	 * One-based page numbers sent with each request, one per tab. A new key or clearList sets them
	 * back to 1, and load-more raises them by one.
	 */
	private int mOneSearchPage = 1;
	private int mTwoSearchPage = 1;
	private int mThreeSearchPage = 1;
	/**
	 * Shared by all tabs; each searching method compares its condition against this to decide
	 * whether to restart its tab at page 1.
	 */
	private String mSearchKey = "";
	private String msg_no_key = "";

	/**
	 * Created with the fragment, so it runs posted work on the thread that built the fragment;
	 * every network callback and adapter change goes through it.
	 */
	private Handler uihd = new Handler();
	private RadioButton radioBtn_One, // 专辑
			radioBtn_Two, // 电台
			radioBtn_Three; // 音频;
	private RadioGroup listRadioGroup;
	private RadioGroup btnRadioGroup;
	private Resources mResources = null;
	/**
	 * Chooses which list the adapter shows, which search load-more and history clicks run, and how
	 * an item click is handled.
	 */
	private int mCheckedType = RADIO_ONE;

	/**
	 * Results gathered per tab. Each stays null until its tab's first successful response, then
	 * grows with each later page, so switching back to a tab shows these results without a new
	 * request.
	 */
	private List<XmlyNewBaseItem> mOneList = null; // 专辑
	private List<XmlyNewBaseItem> mTwoList = null; // 电台
	private List<XmlyNewBaseItem> mThreeList = null; // 音频

	private ImageLoader mImageLoader = null;

	private LinearLayout vtabLayout;
	private DlgSearchHistory dlgSearch;
	private RelativeLayout vsearch_box;
	private TextView vSearch_Msg;

	public FragTabXmlyNewSearchMain() {
	}

	public void setSearchKey(String searchKey) {
		mSearchKey = searchKey;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once per fragment instance, so the history listener attached in bindSlots survives
		// view re-creation.
		dlgSearch = new DlgSearchHistory(getActivity(), "xmly_search");
		isFirstLoad = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls so that list state and headers
		// persist when the fragment returns from the back stack.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_xmly_new_search_main, null);
		} else {
			// An Android view can have only one parent, so the kept view is detached from its old
			// container before it is returned again.
			if (cview.getParent() != null) ((ViewGroup) cview.getParent()).removeView(cview);
		}

		initView();

		bindSlots();

		initUtils();

		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after initView has added both headers, so the list wraps this adapter in a
		// HeaderViewListAdapter; getAdapter unwraps it.
		vptrList.setAdapter(createAdapter());

		// isFirstLoad is true only after onCreate, so only the first view creation runs the
		// initial album search. That search uses the key given through setSearchKey, trimmed.
		// Later re-creations just show the list.
		if (!isFirstLoad) {
			vptrList.setVisibility(View.VISIBLE);
		} else {
			if (mSearchKey != null && mSearchKey.trim().length() > 0) {
				mOneSearchPage = 1;
				mSearchKey = mSearchKey.trim();
				searchingOne(mSearchKey, false);
			}
			isFirstLoad = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Posted rather than run inline, so the loader's cache is cleared after any work already
		// queued on uihd.
		cleanImageCache();

		// Closes the history dialog so it is not left open over a paused fragment.
		if (dlgSearch != null && dlgSearch.isShowing()) {
			dlgSearch.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Posts the clear to uihd, unlike clearImageCache below, which clears at once and skips a null
	 * loader.
	 */
	private void cleanImageCache() {
		if (uihd != null) {
			uihd.post(new Runnable() {
				@Override
				public void run() {
					mImageLoader.clearCache();
				}
			});
		}
	}

	@Override
	public void initView() {
		mResources = WAApplication.me.getResources();
		msg_no_key = mResources.getString(R.string.msg_ttpod_search_no_key);
		vMore = (Button) cview.findViewById(R.id.vmore);
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vEmptyHint = (TextView) cview.findViewById(R.id.vemptyHint);
		vMore.setVisibility(View.GONE);
		vtabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		btnRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);

		radioBtn_One = (RadioButton) cview.findViewById(R.id.radio_one);
		radioBtn_Two = (RadioButton) cview.findViewById(R.id.radio_two);
		radioBtn_Three = (RadioButton) cview.findViewById(R.id.radio_three);
		radioBtn_One.setText(mResources.getString(R.string.xmly_search_albums));
		radioBtn_Two.setText(mResources.getString(R.string.xmly_search_zhubos));
		radioBtn_Three.setText(mResources.getString(R.string.xmly_search_tracks));

		vSearch_Msg = (TextView) cview.findViewById(R.id.vsearch_msg);
		initPTRBox(cview);
		// The hint under the search box depends only on whether Wi-Fi is switched on when the view
		// is built; it is not updated later.
		if (((WifiManager) WAApplication.me.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
			vSearch_Msg.setText(Html.fromHtml(String.format("%s <br> %s", mResources
					.getString(R.string.music_search_available_head).toString(), "<font color=#999999>"
					+ mResources.getString(R.string.music_search_available_end).toString() + "</font>")));
			Drawable draw = getResources().getDrawable(R.drawable.icon_available_search);
			// setCompoundDrawables draws a drawable at its current bounds, so bounds are set to
			// the minimum size first; without them the icon would have no size.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			vSearch_Msg.setCompoundDrawables(null, draw, null, null);
		} else {
			vSearch_Msg.setText(mResources.getString(R.string.music_search_not_available).toString());
			Drawable draw = getResources().getDrawable(R.drawable.icon_not_available_search);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			vSearch_Msg.setCompoundDrawables(null, draw, null, null);
		}

		// 顶部添加 搜索框
		View searchView = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
		// The search box becomes list header 0 and opens the history dialog when tapped.
		vsearch_box = (RelativeLayout) searchView.findViewById(R.id.vsearch_box);
		// Added before the tab header, so the tab header is position 1; the scroll listener's
		// firstVisibleItem >= 1 test depends on this order.
		vptrList.addHeaderView(searchView);
		// 添加tab头部
		tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_3_radiobtns, null);
		// This is the in-list copy of the tab bar; btnRadioGroup is the pinned copy that stays
		// above the list.
		vlistTabLayout = (LinearLayout) tabView.findViewById(R.id.tabhost_layout);
		listRadioGroup = (RadioGroup) tabView.findViewById(R.id.radiogroup);
		((RadioButton) listRadioGroup.getChildAt(0)).setText(mResources.getString(R.string.xmly_search_albums));
		((RadioButton) listRadioGroup.getChildAt(1)).setText(mResources.getString(R.string.xmly_search_zhubos));
		((RadioButton) listRadioGroup.getChildAt(2)).setText(mResources.getString(R.string.xmly_search_tracks));

		// The in-list tab bar stays hidden until a history item is picked.
		vlistTabLayout.setVisibility(View.GONE);
		vptrList.addHeaderView(tabView);

		// The pinned tab bar starts hidden and is then shown or hidden only by the scroll
		// listener.
		vtabLayout.setVisibility(View.GONE);
		vEmptyHint.setVisibility(View.GONE);
		vtitle.setText(mResources.getString(R.string.title_search).toUpperCase());
	}

	@Override
	public void bindSlots() {
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBack(getActivity());

			}
		});
		// Switches tabs, then checks the same index in the pinned group so both bars agree.
		// Checking a button that is already checked raises no new change event, so the echo from
		// the other group ends there.
		listRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				cleanImageCache();
				selectGroupBtn(checkedId);
				// selectGroupBtn compares checkedId only against the pinned group's button ids,
				// and an id that matches none of them leaves mCheckedType as it was.
				RadioButton tmpBtn = (RadioButton) btnRadioGroup.getChildAt(mCheckedType);
				if (tmpBtn != null) {
					tmpBtn.setChecked(true);
				}
			}
		});
		// Mirror of the listener above: a pinned-bar change is copied to the in-list bar by child
		// index.
		btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectGroupBtn(checkedId);
				RadioButton tmpBtn = (RadioButton) listRadioGroup.getChildAt(mCheckedType);
				if (tmpBtn != null) {
					tmpBtn.setChecked(true);
				}
			}
		});

		// Picking a history entry starts over: all tabs' lists, pages and next-page flags are
		// reset, then only the current tab searches with the chosen key.
		dlgSearch.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
			@Override
			public void onClick(SearchHistoryItem item) {
				cleanImageCache();
				vlistTabLayout.setVisibility(View.VISIBLE);
				// The per-tab lists are emptied rather than set to null, so the next page is
				// appended to the same list objects.
				clearList();

				if (mCheckedType == RADIO_ONE) {
					searchingOne(item.searchKey, false);
				} else if (RADIO_TWO == mCheckedType) {
					searchingTwo(item.searchKey);
				} else if (RADIO_THREE == mCheckedType) {
					searchingThree(item.searchKey);
				}
			}
		});

		vsearch_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlgSearch.show(arg0);
				cleanImageCache();
			}
		});

		// Pull-down refresh reloads nothing and only ends the refresh animation; pull-up loads
		// more.
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Each tab moves to the next page only if its last response was non-empty and no
				// request is pending. For example, if page 1 of albums returns 50 items, the next
				// pull asks for page 2. If page 2 comes back empty, bOneNextPage turns false and
				// later pulls ask for page 2 again without moving on.
				if (uihd != null) {
					uihd.post(new Runnable() {
						@Override
						public void run() {
							if (mCheckedType == RADIO_ONE) { // 专辑
								if (bOneNextPage && !mSearching) {
									mOneSearchPage++;
								}
								// The search runs even when the page was not raised; if a request
								// is pending, searchingOne returns at once because of mSearching.
								searchingOne(mSearchKey, false);
							} else if (RADIO_TWO == mCheckedType) { // 电台
								if (bTwoNextPage && !mSearching) {
									mTwoSearchPage++;
								}
								searchingTwo(mSearchKey);
							} else if (RADIO_THREE == mCheckedType) { // 音频
								if (bThreeNextPage && !mSearching) {
									mThreeSearchPage++;
								}
								searchingThree(mSearchKey);
							}
						}
					});

				}
			}
		});

		vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
			@Override
			public void prepareDisplayImage(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScrolling(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Position 0 is the search-box header, so the pinned tab bar appears once that
				// header has scrolled out of view and the in-list tab bar is at or past the top.
				if (firstVisibleItem >= 1) {
					vtabLayout.setVisibility(View.VISIBLE);
				} else {
					vtabLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void makeDisplayImage(AbsListView absListView, int position) {
			}
		});
	}

	/**
	 * Shows a tab's cached results if it has any, otherwise searches that tab with the current
	 * key. The adapter update is posted through refreshAdapter, while the search is started at
	 * once.
	 */
	private void selectGroupBtn(int checkedId) {
		if (checkedId == radioBtn_One.getId()) {
			mCheckedType = RADIO_ONE;
			if (mOneList != null && mOneList.size() > 0) {
				refreshAdapter(mCheckedType, mOneList);
			} else {
				searchingOne(mSearchKey, false);
			}
		} else if (checkedId == radioBtn_Two.getId()) {
			mCheckedType = RADIO_TWO;
			if (mTwoList != null && mTwoList.size() > 0) {
				refreshAdapter(mCheckedType, mTwoList);
			} else {
				searchingTwo(mSearchKey);
			}
		} else if (checkedId == radioBtn_Three.getId()) {
			mCheckedType = RADIO_THREE;
			if (mThreeList != null && mThreeList.size() > 0) {
				refreshAdapter(mCheckedType, mThreeList);
			} else {
				searchingThree(mSearchKey);
			}
		}
	}

	@Override
	public void initUtils() {
		updateTheme();
	}

	private void updateTheme() {
	}

	/**
	 * True when this tab's last successful response held at least one item; load-more uses it to
	 * decide whether to advance mOneSearchPage.
	 */
	private boolean bOneNextPage = false;
	/**
	 * Album results. Both callbacks post to uihd before touching fields or views, and both clear
	 * mSearching and the progress dialog, so the next search can start whichever way the request
	 * ends.
	 */
	final IXmlyNewAlbumListCallback oneListener = new IXmlyNewAlbumListCallback() {
		@Override
		public void onSuccess(final XmlyNewAlbumListItem tlistItem, final List<XmlyNewBaseItem> aryDatas) {
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						mSearching = false;
						WAApplication.me.showProgDlg(getActivity(), false, null);

						if (aryDatas != null && aryDatas.size() > 0) {
							// A full or partial page both count as "more may follow"; only an
							// empty or null page stops the page number from rising.
							bOneNextPage = true;
						} else {
							bOneNextPage = false;
						}

						loadmoreCompleted();

						// On the first result, mOneList becomes the response list itself; on later
						// pages the response is appended to it.
						List<XmlyNewBaseItem> tmpList = mOneList;
						if (tmpList == null) {
							tmpList = aryDatas;
						} else {
							tmpList.addAll(aryDatas);
						}

						// The empty hint depends on the total gathered so far, not just the latest
						// page.
						if (tmpList != null && tmpList.size() > 0) {
							vEmptyHint.setVisibility(View.GONE);
						} else {
							vEmptyHint.setVisibility(View.VISIBLE);
						}

						mOneList = tmpList;

						// The adapter is re-pointed at the album list even if another tab is now
						// showing, because this callback always sets the tab type to RADIO_ONE.
						XmlyNewSearchMainAdapter adapter = getAdapter();
						if (adapter != null) {
							adapter.setCurrTabType(RADIO_ONE);
							adapter.setCurrList(mOneList);
							adapter.notifyDataSetChanged();
						}

					}
				});

			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						mSearching = false;
						WAApplication.me.showProgDlg(getActivity(), false, null);
						loadmoreCompleted();

						if (mOneList == null || mOneList.size() <= 0) {
							vEmptyHint.setVisibility(View.VISIBLE);
						} else {
							vEmptyHint.setVisibility(View.GONE);
							XmlyNewSearchMainAdapter adapter = getAdapter();
							if (adapter != null) {
								adapter.setCurrTabType(RADIO_ONE);
								adapter.setCurrList(mOneList);
								adapter.notifyDataSetChanged();
							}
						}
					}
				});

			}
		}
	};

	/**
	 * Starts an album search. bAgain true skips the image-cache clear and the progress dialog; the
	 * call from onActivityCreated and every other call shown here pass false. Precondition:
	 * condition must not be null, since equals is called on it.
	 */
	private void searchingOne(String condition, boolean bAgain) {
		vEmptyHint.setVisibility(View.GONE);
		// Calls are dropped while a request is in flight. mSearching is set just before the
		// request and is cleared when a success or failure result is handled.
		if (mSearching) {
			return;
		}
		if (!bAgain) {
			clearImageCache();
		}
		btnRadioGroup.setVisibility(View.VISIBLE);

		// A new key sets only the album page back to 1 and posts a clear of whatever list the
		// adapter now shows; the other tabs keep their page numbers.
		if (!condition.equals(mSearchKey)) {
			mOneSearchPage = 1;
			mSearchKey = condition;
			if (uihd == null) {
				return;
			}
			uihd.post(new Runnable() {
				@Override
				public void run() {
					if (vptrList != null) {
						XmlyNewSearchMainAdapter adapter = getAdapter();
						if (adapter != null) {
							if (adapter.getCurrList() != null) {
								adapter.getCurrList().clear();
							}
							adapter.setCurrList(null);
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
		}

		// With an empty or blank key the search is refused: a toast is shown, and the load-more
		// spinner is ended after 100 ms so a pull-up does not hang.
		if (mSearchKey.trim().length() == 0) {
			uihd.postDelayed(new Runnable() {
				@Override
				public void run() {
					vptrBox.loadmoreCompleted();
				}
			}, 100);
			WAApplication.me.toastMessage(getActivity(), true, msg_no_key);
			return;
		}

		// Set only once the request is certain to be sent; the early returns above leave it false.
		mSearching = true;
		if (!bAgain) {
			vptrList.setVisibility(View.VISIBLE);
			vSearch_Msg.setVisibility(View.GONE);
			String pleaseWait = mResources.getString(R.string.pleasewait);
			WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
			// A fallback that hides the progress dialog after 15 seconds even if no callback
			// arrives. It does not clear mSearching.
			uihd.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.me.showProgDlg(getActivity(), false, null);
				}
			}, 15000);
		}
		// Requests page mOneSearchPage of PAGE_SIZE albums, and the results come back through
		// oneListener.
		XmlyNewHttpRequestAction.getSearchAlbums(mSearchKey, 0, mOneSearchPage, PAGE_SIZE, oneListener);
	}

	/**
	 * Items asked for per request, on all three tabs.
	 */
	private final int PAGE_SIZE = 50;

	private boolean bTwoNextPage = false;
	/**
	 * Radio-station results, handled like oneListener but stored in mTwoList with tab type
	 * RADIO_TWO.
	 */
	final IXmlyNewAlbumListCallback twoListener = new IXmlyNewAlbumListCallback() {
		@Override
		public void onSuccess(final XmlyNewAlbumListItem tlistItem, final List<XmlyNewBaseItem> aryDatas) {
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						mSearching = false;
						WAApplication.me.showProgDlg(getActivity(), false, null);

						if (aryDatas != null && aryDatas.size() > 0) {
							bTwoNextPage = true;
						} else {
							bTwoNextPage = false;
						}

						loadmoreCompleted();

						List<XmlyNewBaseItem> tmpList = mTwoList;
						if (tmpList == null) {
							tmpList = aryDatas;
						} else {
							tmpList.addAll(aryDatas);
						}

						if (tmpList != null && tmpList.size() > 0) {
							vEmptyHint.setVisibility(View.GONE);
						} else {
							vEmptyHint.setVisibility(View.VISIBLE);
						}

						mTwoList = tmpList;
						XmlyNewSearchMainAdapter adapter = getAdapter();
						if (adapter != null) {
							adapter.setCurrTabType(RADIO_TWO);
							adapter.setCurrList(mTwoList);
							adapter.notifyDataSetChanged();
						}
					}
				});

			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						mSearching = false;
						WAApplication.me.showProgDlg(getActivity(), false, null);
						loadmoreCompleted();

						if (mTwoList == null || mTwoList.size() <= 0) {
							vEmptyHint.setVisibility(View.VISIBLE);
						} else {
							vEmptyHint.setVisibility(View.GONE);
							XmlyNewSearchMainAdapter adapter = getAdapter();
							if (adapter != null) {
								adapter.setCurrTabType(RADIO_TWO);
								adapter.setCurrList(mTwoList);
								adapter.notifyDataSetChanged();
							}
						}
					}
				});

			}
		}
	};

	/**
	 * Like searchingOne without the bAgain option: it always clears the image cache and always
	 * shows the progress dialog.
	 */
	private void searchingTwo(String condition) {
		vEmptyHint.setVisibility(View.GONE);
		if (mSearching) {
			return;
		}
		clearImageCache();

		// A new key sets only the station page back to 1. Here the adapter's list is emptied but
		// not set to null, unlike in searchingOne.
		if (!condition.equals(mSearchKey)) {
			mTwoSearchPage = 1;
			mSearchKey = condition;
			if (uihd == null) {
				return;
			}
			uihd.post(new Runnable() {
				@Override
				public void run() {
					if (vptrList != null) {
						XmlyNewSearchMainAdapter adapter = getAdapter();
						if (adapter != null) {
							if (adapter.getCurrList() != null) {
								adapter.getCurrList().clear();
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
		}

		if (mSearchKey.trim().length() == 0) {
			uihd.postDelayed(new Runnable() {
				@Override
				public void run() {
					vptrBox.loadmoreCompleted();
				}
			}, 100);
			WAApplication.me.toastMessage(getActivity(), true, msg_no_key);
			return;
		}

		mSearching = true;
		vptrList.setVisibility(View.VISIBLE);
		vSearch_Msg.setVisibility(View.GONE);
		String pleaseWait = mResources.getString(R.string.pleasewait);
		WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 15000);
		// Unlike the album and track requests, this call takes no extra numeric argument before
		// the page number.
		XmlyNewHttpRequestAction.searchRadios(mSearchKey, mTwoSearchPage, PAGE_SIZE, twoListener);
	}

	private LinearLayout vlistTabLayout;
	private View tabView = null;

	private boolean bThreeNextPage = false;
	/**
	 * Track results, handled like oneListener but stored in mThreeList with tab type RADIO_THREE.
	 */
	final IXmlyNewAlbumListCallback threeListener = new IXmlyNewAlbumListCallback() {
		@Override
		public void onSuccess(final XmlyNewAlbumListItem tlistItem, final List<XmlyNewBaseItem> aryDatas) {
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						mSearching = false;
						WAApplication.me.showProgDlg(getActivity(), false, null);

						if (aryDatas != null && aryDatas.size() > 0) {
							bThreeNextPage = true;
						} else {
							bThreeNextPage = false;
						}

						loadmoreCompleted();

						List<XmlyNewBaseItem> tmpList = mThreeList;
						if (tmpList == null) {
							tmpList = aryDatas;
						} else {
							tmpList.addAll(aryDatas);
						}

						if (tmpList != null && tmpList.size() > 0) {
							vEmptyHint.setVisibility(View.GONE);
						} else {
							vEmptyHint.setVisibility(View.VISIBLE);
						}

						mThreeList = tmpList;
						XmlyNewSearchMainAdapter adapter = getAdapter();
						if (adapter != null) {
							adapter.setCurrTabType(RADIO_THREE);
							adapter.setCurrList(mThreeList);
							adapter.notifyDataSetChanged();
						}
					}
				});

			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						mSearching = false;
						WAApplication.me.showProgDlg(getActivity(), false, null);
						loadmoreCompleted();

						if (mThreeList == null || mThreeList.size() <= 0) {
							vEmptyHint.setVisibility(View.VISIBLE);
						} else {
							vEmptyHint.setVisibility(View.GONE);
							XmlyNewSearchMainAdapter adapter = getAdapter();
							if (adapter != null) {
								adapter.setCurrTabType(RADIO_THREE);
								adapter.setCurrList(mThreeList);
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Same flow as searchingTwo, for tracks: it refuses while mSearching is set or the key is
	 * blank, and it sets mThreeSearchPage back to 1 on a new key.
	 */
	private void searchingThree(String condition) {
		vEmptyHint.setVisibility(View.GONE);
		if (mSearching) {
			return;
		}
		clearImageCache();

		if (!condition.equals(mSearchKey)) {
			mThreeSearchPage = 1;
			mSearchKey = condition;
			if (uihd == null) {
				return;
			}
			uihd.post(new Runnable() {
				@Override
				public void run() {
					if (vptrList != null) {
						XmlyNewSearchMainAdapter adapter = getAdapter();
						if (adapter != null) {
							if (adapter.getCurrList() != null) {
								adapter.getCurrList().clear();
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
		}

		if (mSearchKey.trim().length() == 0) {
			uihd.postDelayed(new Runnable() {
				@Override
				public void run() {
					vptrBox.loadmoreCompleted();
				}
			}, 100);
			WAApplication.me.toastMessage(getActivity(), true, msg_no_key);
			return;
		}

		mSearching = true;
		vptrList.setVisibility(View.VISIBLE);
		vSearch_Msg.setVisibility(View.GONE);
		String pleaseWait = mResources.getString(R.string.pleasewait);
		WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 15000);
		XmlyNewHttpRequestAction.searchTracks(mSearchKey, 0, mThreeSearchPage, PAGE_SIZE, threeListener);
	}

	/**
	 * Makes a new adapter and a new ImageLoader together; mImageLoader is replaced, so both
	 * cache-clear helpers act on the loader of the newest adapter.
	 */
	private XmlyNewSearchMainAdapter createAdapter() {
		XmlyNewSearchMainAdapter adapter = new XmlyNewSearchMainAdapter(getActivity());

		mImageLoader = new ImageLoader(getActivity());
		adapter.setImageLoader(mImageLoader);
		// The track "more" button: it turns the tab's list into AlbumInfo entries and opens the
		// base class's options dialog for the selected index.
		adapter.setOnTrackMoreClickListener(new XmlyNewSearchMainAdapter.OnTrackMoreClickListener() {
			@Override
			public void onClickMoreTrack(int selectIndex, List<XmlyNewBaseItem> list) {
				// 单曲
				int pos = selectIndex;
				List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
				int len = list.size();
				for (int i = 0; i < len; i++) {
					// The cast assumes this listener fires only while the list holds track items;
					// items whose conversion returns null are left out of albumInfos.
					XmlyNewAlbumListDetailItem ti = (XmlyNewAlbumListDetailItem) list.get(i);
					if (ti != null) {
						AlbumInfo item = XmlyNewAlbumListDetailItem.convert2AlbumInfo(ti);
						if (item != null) {
							albumInfos.add(item);
						}
					}
				}
				// The dialog options are set after the list and position are given, and the dialog
				// is anchored to the list view.
				setAlbumInfos(albumInfos, pos);
				setDelOption(false);
				setFavoriteOption();
				setSingerOption(true);
				setCustomListOption(true);
				setAlbumOption(false);
				setSingerOption(false);
				setNextPlayOptionStatus();
				showDlg(vptrList);
			}
		});
		// What a tap does depends on the current tab: an album opens its detail fragment, a
		// station starts playing at once, and a track plays the whole loaded track list from the
		// tapped position.
		adapter.setOnAdapterItemClickListener(new XmlyNewSearchMainAdapter.OnAdapterItemClickListener() {
			@Override
			public void onAdapterItemClick(int pos, List<XmlyNewBaseItem> list) {
				if (mCheckedType == RADIO_ONE) {
					// 专辑
					FragTabXmlyNewAlbumListDetails frag = new FragTabXmlyNewAlbumListDetails();
					frag.setItemInfo((XmlyNewAlbumListHotItem) list.get(pos));
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, frag, true);
				} else if (mCheckedType == RADIO_TWO) {
					// 电台
					doPlayStation((XmlyNewZhiboStationItemInfo) list.get(pos), pos);
				} else if (mCheckedType == RADIO_THREE) {
					// 单曲
					SourceItemBase baseItem = new SourceItemBase();
					// The play queue is named after the current search key; the source name and
					// the empty search URL are fixed values.
					baseItem.Name = mSearchKey;
					baseItem.Source = "Ximalaya";
					baseItem.SearchUrl = "";
					baseItem.isRadio = false;
					List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
					int len = list.size();
					for (int i = 0; i < len; i++) {
						XmlyNewAlbumListDetailItem ti = (XmlyNewAlbumListDetailItem) list.get(i);
						if (ti != null) {
							AlbumInfo item = XmlyNewAlbumListDetailItem.convert2AlbumInfo(ti);
							if (item != null) {
								albumInfos.add(item);
							}
						}
					}
					// Every loaded track is queued and playback starts at pos, so tracks further
					// down the list follow in search order.
					MusicPushHelper.playQueueWithSegment(baseItem, albumInfos, pos);
					withWaiting3sShowing();
				}
			}
		});
		return adapter;
	}

	/**
	 * Plays one station as a one-item radio queue starting at index 0; nothing happens if the item
	 * or its conversion is null.
	 */
	private void doPlayStation(XmlyNewZhiboStationItemInfo item, int position) {
		if (item != null) {
			AlbumInfo albumInfoItem = XmlyNewZhiboStationItemInfo.covert2AlbumInfo(item);
			if (albumInfoItem != null) {
				List<AlbumInfo> mList = new ArrayList<AlbumInfo>();
				mList.add(albumInfoItem);

				SourceItemBase baseItem = new SourceItemBase();
				baseItem.Name = item.radio_name;
				baseItem.Source = "Ximalaya";
				baseItem.SearchUrl = "";
				baseItem.isRadio = true;
				MusicPushHelper.playQueueWithSegment(baseItem, mList, 0);

				withWaiting3sShowing();
			}
		}
	}

	/**
	 * Unwraps the header wrapper that the list adds because of its two headers. Returns null
	 * before onActivityCreated has set an adapter or when vptrList is null.
	 */
	private XmlyNewSearchMainAdapter getAdapter() {
		XmlyNewSearchMainAdapter adapter = null;
		if (vptrList != null) {
			if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) vptrList.getAdapter();
				adapter = (XmlyNewSearchMainAdapter) listAdapter.getWrappedAdapter();
			} else {
				adapter = (XmlyNewSearchMainAdapter) vptrList.getAdapter();
			}
		}
		return adapter;
	}

	/**
	 * Posted so the tab type and list are swapped on uihd together, after any adapter work already
	 * queued.
	 */
	private void refreshAdapter(final int type, final List<XmlyNewBaseItem> list) {
		if (uihd != null) {
			uihd.post(new Runnable() {
				@Override
				public void run() {
					XmlyNewSearchMainAdapter adapter = getAdapter();
					if (adapter != null) {
						adapter.setCurrTabType(type);
						adapter.setCurrList(list);
						adapter.notifyDataSetChanged();
					}
				}
			});

		}
	}

	private void clearImageCache() {
		if (mImageLoader != null) {
			mImageLoader.clearCache();
		}
	}

	/**
	 * Sets every tab back to page 1 with no next page and empties all three result lists in place.
	 * It does not touch mSearchKey or the adapter's view.
	 */
	private void clearList() {
		mOneSearchPage = 1;
		mTwoSearchPage = 1;
		mThreeSearchPage = 1;
		bOneNextPage = false;
		bTwoNextPage = false;
		bThreeNextPage = false;
		if (mOneList != null) {
			mOneList.clear();
		}
		if (mTwoList != null) {
			mTwoList.clear();
		}
		if (mThreeList != null) {
			mThreeList.clear();
		}
	}

	/**
	 * When a hide message for a fragment arrives, the track list is redrawn on uihd; this happens
	 * only while the track tab is showing.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (uihd != null) {
					uihd.post(new Runnable() {
						@Override
						public void run() {
							if (vptrList != null) {
								if (mCheckedType == RADIO_THREE) {
									XmlyNewSearchMainAdapter adapter = getAdapter();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
					});

				}
			}

		}
	}
}

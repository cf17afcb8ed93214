/*
 * Shows the rows a local music search returns for one artist name in a pull-to-refresh list,
 * loading them a page at a time and keeping all loaded rows sorted by track number. The host calls
 * setCurrArtist before the view is built. onActivityCreated then creates the adapter, builds the
 * paging request from that name and runs the first search, and each load-more pull runs the next
 * one. Every search merges the new page into a copy of the adapter's rows, sorts it and posts the
 * result to the UI thread. Tapping a row sends the list to MusicPushHelper, and the row's more
 * button opens the base class's options dialog.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.phonemusic.LocalPhoneMusicMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragLocalMusicArtistDetails extends FragTabFavoriteBase implements IInitView {

	/**
	 * Number of rows asked for in each page of the split-page request.
	 */
	private static final int PAGE_SIZE = 50;

	/**
	 * Static, so all instances share it, and nothing here ever removes an entry. It maps a title,
	 * artist or album string to its pinyin, and convert2Pinyin fills it.
	 */
	public static final Map<String, String> PinyinCollection = Collections
			.synchronizedMap(new HashMap<String, String>());

	private Button vback = null;
	private Button vmore = null;
	private TextView vtitle = null;
	protected TextView vEmtpyText = null;
	/**
	 * Bound to the looper of the thread that builds the fragment; searchArtistTask and
	 * updateByTypeFragmentHide post their adapter updates through it.
	 */
	protected Handler uihd = new Handler();

	private ImageLoader mImageLoader = null;
	private Resources mResources = null;

	/**
	 * Latest merged and sorted row list; the posted runnable reads this field when it runs, so a
	 * later search's result replaces an earlier one.
	 */
	private List<AlbumInfo> mOneList = null;
	private String mStrArtist = "";
	private MusicSplitPageItem mSplitPage = null;
	/**
	 * Backstop timer that hides the progress dialog; searchArtist replaces it on each call, and
	 * onDestroy cancels it.
	 */
	private Timer mDlgTimer = null;

	/**
	 * Only takes effect if called before onCreateView and onActivityCreated, which read the name
	 * for the title and for the paging request; later calls leave the existing request unchanged.
	 */
	public void setCurrArtist(String strArtist) {
		mStrArtist = strArtist;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view rebuilds; a reused view must first leave its old
		// parent, because a view with a parent can't be attached again.
		if (cview == null) {
			cview = inflater.inflate(
					R.layout.frag_local_music_artist_details, null);
		} else {
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null)
				parent.removeView(cview);
		}
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final LocalPhoneMusicMainAdapter adapter = createAdapter();
		vptrList.setAdapter(adapter);
		// Single quotes are doubled before the name goes into the request, so "Rock 'n' Roll"
		// becomes "Rock ''n'' Roll".
		mSplitPage = new MusicSplitPageItem(true, PAGE_SIZE, 1, 0,
				mStrArtist.replace("'", "''"), true);
		searchArtist();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending dialog-hide task from running after the fragment is
		// destroyed.
		if (mDlgTimer != null) {
			mDlgTimer.cancel();
			mDlgTimer = null;
		}
		clearImageCache();
	}

	@Override
	public void initView() {
		mResources = WAApplication.me.getResources();
		// top buttons
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vmore = (Button) cview.findViewById(R.id.vmore);
		vmore.setVisibility(View.INVISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);

		// PTR
		vEmtpyText = (TextView) cview.findViewById(R.id.emtpy_textview);
		initPTRBox(cview);
		// other UI
		vtitle.setText(mStrArtist.toUpperCase());
		setEmptyText(cview, mResources.getString(R.string.txt_msg_search_empty));
		showEmptyView(false);
		mImageLoader = new ImageLoader(getActivity());
		// Covers from this loader use a 120 by 120 rect; the adapter gets the same loader in
		// createAdapter.
		mImageLoader.setImageRect(120, 120);
	}

	@Override
	public void bindSlots() {
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTabUtils.popBack(getActivity());
			}
		});

		// Pulling down reloads nothing and just ends the refresh state; only load-more fetches the
		// next page.
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				vptrBox.loadmoreCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				searchArtist();
			}
		});

		// When scrolling settles, initShow is turned on and the cover for the first visible row is
		// loaded into its vicon view.
		vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
			@Override
			public void prepareDisplayImage(AbsListView view, int scrollState) {
				LocalPhoneMusicMainAdapter adapter = getAdapter();
				if (adapter != null)
					adapter.setInitShow(true);
			}

			@Override
			public void onScrolling(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void makeDisplayImage(AbsListView view, int firstVisibleItem) {
				LocalPhoneMusicMainAdapter adapter = getAdapter();
				if (adapter != null) {
					ImageView vimg = null;
					vimg = FragTabPTRBase.getDestImageView(vptrList, firstVisibleItem,
							R.id.vicon);
					if (vimg != null)
						mImageLoader.DisplayImage(
								(AlbumInfo) adapter.getItem(firstVisibleItem),
								vimg, adapter.getDefaultCoverId(), null);
				}
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	/**
	 * Shows the wait dialog, arms a new timer, then runs the search on the calling thread.
	 */
	private void searchArtist() {
		WAApplication.me.showProgDlg(getActivity(), true,
				getString(R.string.pleasewait));
		// Cancels the previous timer so that only the newest search's timer can fire.
		if (mDlgTimer != null)
			mDlgTimer.cancel();
		final Timer dlgtimer = new Timer();
		mDlgTimer = dlgtimer;
		// Fires after 15000 ms. It matters when searchArtistTask returns early because there is no
		// adapter, since that path never hides the dialog itself.
		dlgtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				dlgtimer.cancel();
			}
		}, 15000);

		searchArtistTask();
	}

	private void searchArtistTask() {
		clearImageCache();
		LocalPhoneMusicMainAdapter adapter = getAdapter();
		if (adapter == null)
			return;
		// searchAudios runs synchronously here, so the dialog stays up until it returns.
		Collection<AlbumInfo> pageResults = MusicPageController
				.searchAudios(mSplitPage);
		WAApplication.me.showProgDlg(getActivity(), false, null);

		List<AlbumInfo> tmpList = adapter.getCurrList();
		List<AlbumInfo> olds = new ArrayList<AlbumInfo>();
		// When the adapter already holds rows, olds is a copy of that list. New
		// results are appended to it and sorted in place before the UI post runs.
		if (tmpList != null && tmpList.size() > 0) {
			olds = new ArrayList<AlbumInfo>(tmpList);
		}

		// A null page leaves the old rows as they are. Pinyin is computed only for the new page,
		// because older rows were handled on earlier calls.
		if (pageResults != null) {
			olds.addAll(pageResults);
			convert2Pinyin(pageResults);
		}
		final List<AlbumInfo> tmp = olds;
		Comparator<AlbumInfo> cmp = getAlbumInfoComparator();
		if (cmp != null) {
			Collections.sort(tmp, cmp);
		}
		mOneList = tmp;
		// The page number advances only on a non-empty result: page 1 with 50 rows moves the
		// request to page 2, while an empty page keeps it, so the next pull asks for the same page
		// again.
		if (pageResults != null && pageResults.size() > 0)
			mSplitPage.page++;
		adapter.setInitShow(false);
		uihd.post(new Runnable() {
			@Override
			public void run() {
				List<AlbumInfo> tmpList = mOneList;
				adapter.setCurrType(0);
				adapter.setCurrList(tmpList);
				adapter.notifyDataSetChanged();
				adapter.setInitShow(false);
				// Ends the load-more state whether the search came from a pull or from
				// onActivityCreated.
				vptrBox.loadmoreCompleted();
				if (tmpList != null && tmpList.size() > 0) {
					showEmptyView(false);
				} else {
					showEmptyView(true);
				}
			}
		});

	}

	/**
	 * Orders rows by numeric track value, so "3" sorts before "12", which a string comparison
	 * would reverse. Equal tracks return 0, and Collections.sort is stable, so their earlier order
	 * is kept. A null or non-numeric track makes Integer.parseInt throw NumberFormatException out
	 * of the sort.
	 */
	protected Comparator<AlbumInfo> getAlbumInfoComparator() {
		Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo lhs, AlbumInfo rhs) {
				AlbumInfo o1 = lhs;
				AlbumInfo o2 = rhs;
				return (Integer.parseInt(o1.track) > Integer
						.parseInt(o2.track) ? 1
						: (Integer.parseInt(o1.track) == Integer
								.parseInt(o2.track) ? 0 : -1));
			}
		};

		return cmp;
	}

	/**
	 * The request's classify value picks the field: 2 is title, 0 is artist, 1 is album, and any
	 * other value converts nothing. A string already in the map is skipped. Otherwise LocalPinyin
	 * is checked first, and only on a miss is PinyinUtil used, with its result stored back into
	 * LocalPinyin before the map is filled.
	 */
	private void convert2Pinyin(Collection<AlbumInfo> albumInfos) {
		for (AlbumInfo ai : albumInfos) {
			if (mSplitPage != null && ai != null) {
				String hanzi = null;
				int classify = mSplitPage.classify;
				if (classify == 2) {
					hanzi = ai.title;
				} else if (classify == 0) {
					hanzi = ai.artist;
				} else if (classify == 1) {
					hanzi = ai.album;
				}
				if (hanzi != null && !PinyinCollection.containsKey(hanzi)) {
					String pinyin = LocalPinyin.queryPinyin(hanzi);
					if (pinyin == null) {
						pinyin = PinyinUtil.hanziToPinyin(hanzi, "");
						if (pinyin != null) {
							LocalPinyin.addPinyin(hanzi, pinyin);
						}
					}
					if (pinyin != null) {
						PinyinCollection.put(hanzi, pinyin);
					}
				}
			}
		}
	}

	/**
	 * Sends the whole list with the tapped position as a local queue that is not a radio source
	 * and has an empty search URL. The cast assumes the host activity is
	 * MusicContentPagersActivity.
	 */
	protected void performAdapterMusicSend(int position,
			List<AlbumInfo> albumInfos) {
		SourceItemBase baseItem = new SourceItemBase();
		baseItem.Name = IPlayQueueType.ExtLocalQueue;
		baseItem.Source = IPlayQueueType.ExtLocalQueue;
		baseItem.SearchUrl = "";
		baseItem.isRadio = false;
		MusicPushHelper.playQueueWithSegment(baseItem, albumInfos, position);
		((MusicContentPagersActivity) getActivity()).showSlidingUpPanel(true);
	}

	/**
	 * Sets up the base-class options dialog for the row at pos, with delete off and favorite on.
	 * The singer and album options show only when that field is non-null, not blank and not
	 * "<UNKNOWN>" in any letter case; "<unknown>" also hides them.
	 */
	public void performClickAdapterMore(final int pos,
			final List<AlbumInfo> albumInfos) {
		setAlbumInfos(albumInfos, pos);
		setDelOption(false);
		setFavoriteOption();
		AlbumInfo item = albumInfos.get(pos);
		if (item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>")
				&& item.artist.trim().length() != 0) {
			setSingerOption(true);
		} else
			setSingerOption(false);
		if (item.album != null && !item.album.toUpperCase().equals("<UNKNOWN>")
				&& item.album.trim().length() != 0) {
			setAlbumOption(true);
		} else
			setAlbumOption(false);
		showDlg(vptrList);
	}

	/**
	 * Both adapter callbacks pass the position and the adapter's list straight to this fragment's
	 * handlers.
	 */
	private LocalPhoneMusicMainAdapter createAdapter() {
		LocalPhoneMusicMainAdapter adapter = new LocalPhoneMusicMainAdapter(
				getActivity());
		adapter.setImageLoader(mImageLoader);
		adapter.setOnAlbumItemMoreClickListener(new LocalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener() {

			@Override
			public void onItemMoreClick(int pos, List<AlbumInfo> albumInfos) {
				performClickAdapterMore(pos, albumInfos);
			}
		});
		adapter.setOnAdapterItemClickListener(new LocalPhoneMusicMainAdapter.OnAdapterItemClickListener() {

			@Override
			public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
				performAdapterMusicSend(pos, albumInfos);
			}
		});

		return adapter;
	}

	/**
	 * A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so the
	 * real adapter is unwrapped. Returns null when the list view isn't set up yet.
	 */
	private LocalPhoneMusicMainAdapter getAdapter() {
		LocalPhoneMusicMainAdapter adapter = null;
		if (vptrList != null) {
			if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) vptrList
						.getAdapter();
				adapter = (LocalPhoneMusicMainAdapter) listAdapter
						.getWrappedAdapter();
			} else
				adapter = (LocalPhoneMusicMainAdapter) vptrList.getAdapter();
		}
		return adapter;
	}

	/**
	 * Sorts the given list in place by track, so the caller's list is reordered. It toggles the
	 * empty text directly instead of calling showEmptyView.
	 */
	private void refreshAdapter(final int type, final List<AlbumInfo> list) {
		LocalPhoneMusicMainAdapter adapter = getAdapter();
		if (adapter != null) {

			if (list != null && list.size() > 0) {
				vEmtpyText.setVisibility(View.GONE);
			} else {
				vEmtpyText.setVisibility(View.VISIBLE);
			}

			if (list != null) {
				Comparator<AlbumInfo> cmp = getAlbumInfoTracksComparator();
				if (cmp != null) {
					Collections.sort(list, cmp);
				}
			}

			adapter.setCurrType(type);
			adapter.setCurrList(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Applies the same numeric track ordering, with the same parse rules, as
	 * getAlbumInfoComparator.
	 */
	protected Comparator<AlbumInfo> getAlbumInfoTracksComparator() {
		Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo lhs, AlbumInfo rhs) {
				AlbumInfo o1 = lhs;
				AlbumInfo o2 = rhs;
				return (Integer.parseInt(o1.track) > Integer
						.parseInt(o2.track) ? 1
						: (Integer.parseInt(o1.track) == Integer
								.parseInt(o2.track) ? 0 : -1));
			}
		};

		return cmp;
	}

	/**
	 * Called before each search and on destroy, so covers are reloaded for the new row set.
	 */
	private void clearImageCache() {
		if (mImageLoader != null) {
			mImageLoader.clearCache();
		}
	}

	/**
	 * Redraws with initShow off and sets the empty view from the adapter's current rows; no new
	 * search is run.
	 */
	private void updateByTypeFragmentHide() {
		if (uihd != null) {
			uihd.post(new Runnable() {
				@Override
				public void run() {
					LocalPhoneMusicMainAdapter adapter = getAdapter();
					if (adapter != null) {
						adapter.setInitShow(false);
						adapter.notifyDataSetChanged();
						if (adapter.getCurrList() != null
								&& adapter.getCurrList().size() > 0) {
							showEmptyView(false);
						} else {
							showEmptyView(true);
						}
					}
				}
			});
		}
	}

	/**
	 * Reacts only to TYPE_FRAGMENT_HIDE menu messages; any other message or data type is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				updateByTypeFragmentHide();
			}
		}
	}

}

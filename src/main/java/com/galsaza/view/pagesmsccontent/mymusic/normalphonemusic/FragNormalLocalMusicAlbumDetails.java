/*
 * Shows the tracks of one album from the phone's local music as a paged list ordered by track
 * number. The caller sets the album name with setCurrAlbum before the activity is created;
 * onActivityCreated then installs the adapter, builds the paged query from that name and loads the
 * first page. Each pull-up load-more fetches the next page, appends it to the adapter's current
 * rows, re-sorts them and hands the result to the adapter on the handler's thread. Tapping a row
 * sends the whole list as the play queue, and a row's more button opens an options dialog. When
 * the fragment is hidden, an observer message redraws the list and its empty state.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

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

public class FragNormalLocalMusicAlbumDetails extends FragTabFavoriteBase implements IInitView {
	private Button vback = null;
	private Button vmore = null;
	private TextView vtitle = null;
	protected TextView vEmtpyText = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment; every post below runs on
	 * that thread.
	 */
	protected Handler uihd = new Handler();
	private ImageLoader mImageLoader = null;
	private Resources mResources = null;

	private static final int PAGE_SIZE = 50;

	private List<AlbumInfo> mOneList = null;

	private String mAlbumName = "";

	/**
	 * Static, so one map from title, artist or album text to its pinyin is shared by all
	 * instances; the synchronized wrapper guards single calls only, so the containsKey check and
	 * the later put in convert2Pinyin are two separate steps.
	 */
	public static final Map<String, String> PinyinCollection = Collections
			.synchronizedMap(new HashMap<String, String>());

	/**
	 * Must be called before onActivityCreated, because the query and the title are built from this
	 * value.
	 */
	public void setCurrAlbum(String strAlbum) {
		mAlbumName = strAlbum;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in cview and reused; a reused view is first detached from its
		// old parent, because a view that still has a parent cannot be added to a new container.
		if (cview == null) {
			cview = inflater.inflate(
					R.layout.frag_normal_local_music_artist_details, null);
		} else {
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) {
				parent.removeView(cview);
			}
		}
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is installed before searchAlbums runs, because searchAlbumTask does nothing
		// when getAdapter returns null.
		vptrList.setAdapter(createAdapter());
		// single quotes are doubled for the underlying query
		mSplitPage = new MusicSplitPageItem(true, PAGE_SIZE, 1, 1,
				mAlbumName.replace("'", "''"), true);
		// Runs the first page query on the calling thread.
		searchAlbums();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearImageCache();
	}

	@Override
	public void initView() {
		mResources = WAApplication.me.getResources();

		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vmore = (Button) cview.findViewById(R.id.vmore);
		vmore.setVisibility(View.INVISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
		vEmtpyText = (TextView) cview.findViewById(R.id.emtpy_textview);
		initPTRBox(cview);
		vtitle.setText(mAlbumName.toUpperCase());
		setEmptyText(cview,
				mResources.getString(R.string.txt_msg_search_empty));
		showEmptyView(false);

		mImageLoader = new ImageLoader(getActivity());
		// Covers are loaded at 120 by 120.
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

		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down does not reload anything; it only ends the refresh state.
				FragNormalLocalMusicAlbumDetails.this.vptrBox.loadmoreCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more fetches mSplitPage's current page and appends it to the rows already
				// shown.
				FragNormalLocalMusicAlbumDetails.this.searchAlbums();
			}
		});

		vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
			@Override
			public void prepareDisplayImage(AbsListView view, int scrollState) {
				LocalPhoneMusicMainAdapter adapter = FragNormalLocalMusicAlbumDetails.this
						.getAdapter();
				if (adapter != null) {
					adapter.setInitShow(true);
				}
			}

			@Override
			public void onScrolling(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void makeDisplayImage(AbsListView view, int firstVisibleItem) {
				LocalPhoneMusicMainAdapter adapter = FragNormalLocalMusicAlbumDetails.this
						.getAdapter();
				if (adapter != null) {
					// Only the cover of the first visible row is requested here, looked up by its
					// position in the list.
					ImageView vicon = FragTabPTRBase.getDestImageView(vptrList,
							firstVisibleItem, R.id.vicon);
					if (vicon != null) {
						AlbumInfo tAlbumInfo = (AlbumInfo) adapter
								.getItem(firstVisibleItem);
						mImageLoader.DisplayImage(tAlbumInfo, vicon,
								adapter.getDefaultCoverId(), null);
					}
				}
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	private void searchAlbums() {
		// The dialog is hidden in two places: searchAlbumTask hides it as soon as the query
		// returns, and the timer hides it after 15 seconds in any case. The timer's run happens on
		// the Timer's own thread.
		WAApplication.me.showProgDlg(getActivity(), true,
				getString(R.string.pleasewait));
		// hide the progress dialog after 15 seconds at the latest
		Timer dlgtimer = new Timer();
		dlgtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(FragNormalLocalMusicAlbumDetails.this.getActivity(), false, null);
			}
		}, 15 * 1000);
		searchAlbumTask();
	}

	/**
	 * Orders rows by track number as integers, so tracks "2" and "10" sort as 2 before 10, not in
	 * string order. Every track must hold a decimal integer, or Integer.parseInt throws
	 * NumberFormatException during the sort.
	 */
	protected Comparator<AlbumInfo> getAlbumInfoComparator() {
		Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo lhs, AlbumInfo rhs) {
				AlbumInfo o1 = lhs;
				AlbumInfo o2 = rhs;

				if (Integer.parseInt(o1.track) > Integer.parseInt(o2.track)) {
					return 1;
				} else if (Integer.parseInt(o1.track) == Integer
						.parseInt(o2.track)) {
					return 0;
				} else if (Integer.parseInt(o1.track) < Integer
						.parseInt(o2.track)) {
					return -1;
				}
				return 0;
			}
		};
		return cmp;
	}

	private MusicSplitPageItem mSplitPage = null;

	private void searchAlbumTask() {
		clearImageCache();

		// Without an adapter nothing is queried, and mSplitPage.page is left unchanged.
		final LocalPhoneMusicMainAdapter adapter = getAdapter();
		if (adapter != null) {
			Collection<AlbumInfo> pageResults = MusicPageController
					.searchAudios(mSplitPage);
			WAApplication.me.showProgDlg(getActivity(), false, null);
			List<AlbumInfo> tmpList = adapter.getCurrList();
			List<AlbumInfo> olds = new ArrayList<AlbumInfo>();
			if (tmpList != null && tmpList.size() > 0) {
				// When the adapter already holds rows, the new page is appended to a copy of the
				// list it returned; otherwise a fresh list is used.
				olds = new ArrayList<AlbumInfo>(tmpList);
			}
			if (pageResults != null) {
				// The new page is added to olds before it is sorted, so the full list is ordered
				// again on each load. For example, rows 1 to 50 plus a page holding 51 to 100 give
				// 100 rows in track order.
				olds.addAll(pageResults);
				convert2Pinyin(pageResults);
			}
			Comparator<AlbumInfo> cmp = getAlbumInfoComparator();
			if (cmp != null)
				Collections.sort(olds, cmp);

			mOneList = olds;

			if (pageResults != null && pageResults.size() > 0) {
				// The page number advances only when rows came back, so an empty result asks for
				// the same page on the next load-more.
				mSplitPage.page++;
			}
			adapter.setInitShow(false);
			// Adapter and view updates are posted to uihd's thread; they read mOneList when the
			// post runs, not when it was queued.
			uihd.post(new Runnable() {
				@Override
				public void run() {
					List<AlbumInfo> tmpList = mOneList;
					adapter.setCurrType(0);
					adapter.setCurrList(tmpList);
					adapter.notifyDataSetChanged();
					adapter.setInitShow(false);
					vptrBox.loadmoreCompleted();
					if (tmpList != null && tmpList.size() > 0) {
						showEmptyView(false);
					} else {
						showEmptyView(true);
					}
				}
			});
		}
	}

	/**
	 * Chooses the text to convert by mSplitPage.classify: 2 is title, 0 is artist, 1 is album, and
	 * any other value skips the row. It looks first in the shared map, then in LocalPinyin, and
	 * only then computes the pinyin, saving the result in LocalPinyin. A null result is not
	 * cached, so the same text is tried again on a later page.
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
	 * Sends the full list as the play queue, starting at pos, under a source marked as the
	 * external local queue and not as radio. The cast needs the host activity to be a
	 * MusicContentPagersActivity.
	 */
	protected void performAdapterMusicSend(int pos, List<AlbumInfo> albumInfos) {
		SourceItemBase baseItem = new SourceItemBase();
		baseItem.Name = IPlayQueueType.ExtLocalQueue;
		baseItem.Source = IPlayQueueType.ExtLocalQueue;
		baseItem.SearchUrl = "";
		baseItem.isRadio = false;
		MusicPushHelper.playQueueWithSegment(baseItem, albumInfos, pos);
		((MusicContentPagersActivity) getActivity()).showSlidingUpPanel(true);
	}

	/**
	 * The singer and album options are offered only when that field is non-null, non-blank and not
	 * "<UNKNOWN>" in any letter case. For example, "<unknown>" upper-cases to "<UNKNOWN>", so the
	 * option is disabled.
	 */
	public void performClickAdapterMore(int pos, List<AlbumInfo> albumInfos) {
		setAlbumInfos(albumInfos, pos);
		setDelOption(false);
		setFavoriteOption();
		AlbumInfo item = albumInfos.get(pos);
		if (item.artist != null
				&& !item.artist.toUpperCase().equals("<UNKNOWN>")
				&& item.artist.trim().length() != 0)
			setSingerOption(true);
		else
			setSingerOption(false);
		if (item.album != null
				&& !item.album.toUpperCase().equals("<UNKNOWN>")
				&& item.album.trim().length() != 0)
			setAlbumOption(true);
		else
			setAlbumOption(false);
		showDlg(vptrList);
	}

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
	 * When the list has header or footer views, ListView wraps the adapter in a
	 * HeaderViewListAdapter, so the wrapped adapter is unwrapped here. In either branch the cast
	 * assumes a LocalPhoneMusicMainAdapter.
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
	 * Sorts the given list in place by track number, toggles the empty text directly and then
	 * replaces the adapter's rows and type.
	 */
	private void refreshAdapter(int type, List<AlbumInfo> list) {
		LocalPhoneMusicMainAdapter adapter = getAdapter();
		if (adapter != null) {
			if (list != null && list.size() > 0) {
				vEmtpyText.setVisibility(View.GONE);
			} else {
				vEmtpyText.setVisibility(View.VISIBLE);
			}

			if (list != null) {
				Comparator<AlbumInfo> cmp = getAlbumInfoTracksComparator();
				if (cmp != null)
					Collections.sort(list, cmp);
			}

			adapter.setCurrType(type);
			adapter.setCurrList(list);
			adapter.notifyDataSetChanged();
		}
	}

	protected Comparator<AlbumInfo> getAlbumInfoTracksComparator() {
		Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo lhs, AlbumInfo rhs) {
				AlbumInfo o1 = lhs;
				AlbumInfo o2 = rhs;

				if (Integer.parseInt(o1.track) > Integer.parseInt(o2.track)) {
					return 1;
				} else if (Integer.parseInt(o1.track) == Integer
						.parseInt(o2.track)) {
					return 0;
				} else if (Integer.parseInt(o1.track) < Integer
						.parseInt(o2.track)) {
					return -1;
				}
				return 0;
			}
		};
		return cmp;
	}

	/**
	 * Called before each page load and on destroy; it does nothing until initView has created the
	 * loader.
	 */
	private void clearImageCache() {
		if (mImageLoader != null) {
			mImageLoader.clearCache();
		}
	}

	/**
	 * Re-renders the rows the adapter already holds and updates the empty view on uihd's thread,
	 * without running a new query.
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

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = ((MessageMenuObject) data);

			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				updateByTypeFragmentHide();
			}
		}
	}
}

/*
 * Shows the albums of one category and tag in three tabs (hot, recently updated, classic), each
 * with its own list of items, page index and more-pages flag. onActivityCreated asks for the first
 * hot page, and a tab switch shows that tab's stored items or fetches them. Pulling up at the
 * bottom raises the tab's page index and asks for the next page. Every reply comes to one shared
 * callback, which files it under mRequestType. isSearching lets only one request run at a time,
 * and after a reply the visible tab is redrawn or fetched if the user has since switched tabs.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya_new.XmlyNewAlbumListAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewAlbumList extends FragTabBackBase implements IInitView {

	/**
	 * UI elements
	 */
	private TextView vtitle = null;
	/**
	 * Made visible by refreshList whenever the list it is given is null or empty, and hidden
	 * otherwise.
	 */
	private TextView vEmptyLable = null;
	private Button vback = null;
	private Button vmore = null;
	/**
	 * Created on the thread that constructs the fragment; refreshList posts every adapter update
	 * through it.
	 */
	Handler uihd = new Handler();

	/**
	 * True from searchAlbumList until onSuccess or onFailure runs; while it is true, any further
	 * request is dropped, tab-switch fetches included.
	 */
	private boolean isSearching = false;
	/**
	 * Number of albums asked for per page in every request.
	 */
	private static final int Page_Size = 10;
	private RadioGroup btnRadioGroup = null;
	private RadioButton radioBtnHot = null;
	private RadioButton radioBtnRecent = null;
	private RadioButton radioBtnClassic = null;

	/**
	 * clickNum is the tab on screen and mRequestType the tab of the last request sent; they differ
	 * when the user switches tabs while a reply is pending.
	 */
	private int clickNum = HOT_TYPE;
	private int mRequestType = HOT_TYPE;
	/**
	 * Items gathered so far for each tab; on a tab's first reply the callback's list becomes the
	 * tab's list instead of being copied in.
	 */
	private List<XmlyNewBaseItem> hotList = new ArrayList<XmlyNewBaseItem>();
	private List<XmlyNewBaseItem> updatedList = new ArrayList<XmlyNewBaseItem>();
	private List<XmlyNewBaseItem> classicList = new ArrayList<XmlyNewBaseItem>();
	/**
	 * Set true whenever the last reply for that tab held items, so loading more stops only after a
	 * page comes back empty.
	 */
	private boolean bHotNextPage = false;
	private boolean bUpdateNextPage = false;
	private boolean bClassicNextPage = false;

	/**
	 * One-based page indexes, raised in onLoadMore before the request and lowered again in
	 * onFailure.
	 */
	private int mSearchHotIndex = 1;
	private int mSearchUpdateIndex = 1;
	private int mSearchClassicIndex = 1;

	ImageLoader mImageLoader = null;
	private Resources mResources = null;
	private LinearLayout vtabLayout;
	XmlyNewAlbumListAdapter genreAdapter;

	private int categoryId = 0;
	private String mStrTagName = "";

	public static final int HOT_TYPE = 1;
	public static final int UPDATE_TYPE = 2;
	public static final int CLASSIC_TYPE = 3;

	/**
	 * Supplies the category id and tag name sent with every request; the tag name also becomes the
	 * title in initView.
	 */
	public void setItemData(int typeId, String tagName) {
		categoryId = typeId;
		mStrTagName = tagName;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_xmly_new_albumlist;
	}

	@Override
	public boolean hasMoreDialog() {
		return false;
	}

	private void clearImageCache() {
		if (mImageLoader != null) {
			mImageLoader.clearCache();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.showContentView(true);
		// The hot tab is checked first, so its first page (index 1) is requested as soon as the
		// activity exists.
		searchAlbumList(HOT_TYPE, mSearchHotIndex);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops cached cover images whenever the fragment leaves the foreground.
		clearImageCache();
	}

	@Override
	public void initView() {
		// mResources is set here, so updateTheme and the tab labels depend on initView having run
		// first.
		mResources = WAApplication.me.getResources();

		vEmptyLable = (TextView) cview.findViewById(R.id.id_emptylable);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vback = (Button) cview.findViewById(R.id.vback);
		vmore = (Button) cview.findViewById(R.id.vmore);
		vtabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		vtabLayout.setVisibility(View.VISIBLE);
		vmore.setVisibility(View.VISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);

		btnRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
		radioBtnHot = (RadioButton) cview.findViewById(R.id.radio_one);
		radioBtnRecent = (RadioButton) cview.findViewById(R.id.radio_two);
		radioBtnClassic = (RadioButton) cview.findViewById(R.id.radio_three);
		radioBtnHot.setText(mResources
				.getString(R.string.txt_xmly_genre_hot));
		radioBtnRecent.setText(mResources
				.getString(R.string.txt_xmly_genre_recentupdate));
		radioBtnClassic.setText(mResources
				.getString(R.string.txt_xmly_genre_classic));

		vtitle.setText(mStrTagName.toUpperCase());
		vEmptyLable.setVisibility(View.GONE);

		mImageLoader = new ImageLoader(getActivity());

		// The adapter is attached only after initPTRBox, which the later vptrList and vptrBox
		// calls rely on.
		initPTRBox(cview);
		genreAdapter = createAdapter();
		genreAdapter.setImageLoader(mImageLoader);
		vptrList.setAdapter(genreAdapter);
	}

	@Override
	public void bindSlots() {
		vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabXmlyNewSearchMain vfrag = new FragTabXmlyNewSearchMain();
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			}
		});

		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBack(getActivity());
			}
		});

		// Pulling down only ends the refresh animation; it reloads nothing.
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
			// 下拉刷新
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshCompleted();
			}

			// 上啦加载更多(滚动到最底部)
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Example: on the hot tab with bHotNextPage true and index 1, the index becomes 2
				// and page 2 is requested; with the flag false, the load-more spinner is simply
				// ended.
				if (clickNum == HOT_TYPE) {
					if (bHotNextPage) {
						mSearchHotIndex++;
						searchAlbumList(HOT_TYPE, mSearchHotIndex);
					} else {
						loadmoreCompleted();
					}
				} else if (clickNum == UPDATE_TYPE) {
					if (bUpdateNextPage) {
						mSearchUpdateIndex++;
						searchAlbumList(UPDATE_TYPE, mSearchUpdateIndex);
					} else {
						loadmoreCompleted();
					}
				} else if (clickNum == CLASSIC_TYPE) {
					if (bClassicNextPage) {
						mSearchClassicIndex++;
						searchAlbumList(CLASSIC_TYPE, mSearchClassicIndex);
					} else {
						loadmoreCompleted();
					}
				}
			}
		});

		// Cover images follow the list's scroll state: a change of state calls setInitShow(true)
		// on the adapter, and the cache is cleared once scrolling stops.
		vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
			@Override
			public void prepareDisplayImage(final AbsListView parent,
					final int scrollstate) {
				genreAdapter.setInitShow(true);
				if (scrollstate == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					clearImageCache();
				}
			}

			@Override
			public void onScrolling(final AbsListView parent,
					final int scrollstate, final int scrollcnt,
					final int itemcount) {
			}

			@Override
			public void makeDisplayImage(final AbsListView parent,
					final int curitem) {
				ImageView vimg = FragTabPTRBase.getDestImageView(
						parent, curitem, R.id.vicon);
				if (vimg == null) {
					return;
				}
				// Stays empty when clickNum matches none of the three tabs.
				String type_icon = "";
				if (mImageLoader == null) {
					return;
				}
				if (clickNum == HOT_TYPE) {
					// Each tab's items are cast to XmlyNewAlbumListHotItem, so every list must
					// hold that type.
					XmlyNewAlbumListHotItem batItem = (XmlyNewAlbumListHotItem) hotList
							.get(curitem);
					type_icon = batItem.cover_url_large;

				} else if (clickNum == UPDATE_TYPE) {
					XmlyNewAlbumListHotItem batItem = (XmlyNewAlbumListHotItem) updatedList
							.get(curitem);
					type_icon = batItem.cover_url_large;

				} else if (clickNum == CLASSIC_TYPE) {
					XmlyNewAlbumListHotItem batItem = (XmlyNewAlbumListHotItem) classicList
							.get(curitem);
					type_icon = batItem.cover_url_large;
				}
				// The adapter's default cover is passed in as the image to use while the cover URL
				// loads.
				mImageLoader.DisplayImage(type_icon, vimg,
						genreAdapter.getDefaultCoverId(), null);
			}
		});

		// A tab switch clears the image cache and shows the tab's stored items without a request;
		// only an empty tab is fetched, at its current page index. Example: opening the recent tab
		// for the first time finds updatedList empty and requests type 2, page 1.
		btnRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						clearImageCache();
						genreAdapter.setInitShow(false);

						if (checkedId == radioBtnHot.getId()) {
							clickNum = HOT_TYPE;

							if (hotList != null && hotList.size() > 0) {
								refreshList(hotList);
							} else {
								searchAlbumList(HOT_TYPE, mSearchHotIndex);
							}

						} else if (checkedId == radioBtnRecent.getId()) {
							clickNum = UPDATE_TYPE;

							if (updatedList != null && updatedList.size() > 0) {
								refreshList(updatedList);
							} else {
								searchAlbumList(UPDATE_TYPE, mSearchUpdateIndex);
							}

						} else if (checkedId == radioBtnClassic.getId()) {
							clickNum = CLASSIC_TYPE;

							if (classicList != null && classicList.size() > 0) {
								refreshList(classicList);
							} else {
								searchAlbumList(CLASSIC_TYPE, mSearchClassicIndex);
							}

						}
					}
				});

	}

	@Override
	public void initUtils() {

		updateTheme();
	}

	/**
	 * Uses mResources, so it must run after initView.
	 */
	private void updateTheme() {
		vtabLayout.setBackgroundColor(mResources.getColor(R.color.content_bg));
		btnRadioGroup.setBackgroundColor(mResources
				.getColor(R.color.content_bg));
	}

	private XmlyNewAlbumListAdapter createAdapter() {
		XmlyNewAlbumListAdapter adapter = new XmlyNewAlbumListAdapter(
				getActivity());

		// The clicked position indexes the list of the tab now on screen, and that item opens in a
		// details fragment pushed onto the back stack.
		adapter.setOnAdapterItemClickListener(new XmlyNewAlbumListAdapter.OnAdapterItemClickListener() {
			@Override
			public void onAdapterItemClick(int pos,
					List<XmlyNewBaseItem> albumInfos) {
				if (clickNum == HOT_TYPE) {
					XmlyNewBaseItem prodInfo = hotList.get(pos);
					FragTabXmlyNewAlbumListDetails vfrag = new FragTabXmlyNewAlbumListDetails();
					vfrag.setItemInfo((XmlyNewAlbumListHotItem)prodInfo);
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
				} else if (clickNum == UPDATE_TYPE) {
					XmlyNewBaseItem prodInfo = updatedList.get(pos);
					FragTabXmlyNewAlbumListDetails vfrag = new FragTabXmlyNewAlbumListDetails();
					vfrag.setItemInfo((XmlyNewAlbumListHotItem)prodInfo);
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
				} else if (clickNum == CLASSIC_TYPE) {
					XmlyNewBaseItem prodInfo = classicList.get(pos);
					FragTabXmlyNewAlbumListDetails vfrag = new FragTabXmlyNewAlbumListDetails();
					vfrag.setItemInfo((XmlyNewAlbumListHotItem)prodInfo);
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
				}
			}

		});
		return adapter;
	}

	/**
	 * The tab list is chosen by the requested type (1 hot, 2 recent update, 3 classic, the same values as
	 * HOT_TYPE, UPDATE_TYPE and CLASSIC_TYPE).
	 */
	IXmlyNewAlbumListCallback callback = new IXmlyNewAlbumListCallback() {

		@Override
		public void onSuccess(XmlyNewAlbumListItem xmlyNewAlbumListItem,
				List<XmlyNewBaseItem> albumList) {
			// The progress dialog shown by searchAlbumList is hidden first, and the flag is
			// cleared so further requests can go out.
			WAApplication.me.showProgDlg(getActivity(), false, null);
			isSearching = false;
			loadmoreCompleted();

			// The reply is filed under the type that was requested, not under the tab selected
			// when it arrives.
			if (mRequestType == HOT_TYPE) {
				// A non-empty page means another page may follow.
				if (albumList != null && albumList.size() > 0) {
					bHotNextPage = true;
				} else {
					bHotNextPage = false;
				}

				// Stored items are appended to, while an empty tab takes the reply list itself.
				// Example: hot holds 10 items and page 2 returns 10, giving 20 with the flag true;
				// page 3 returns none, so the flag turns false and later load-more just ends the
				// spinner.
				if (hotList != null && hotList.size() > 0) {
					hotList.addAll(albumList);
				}else 
				{
					hotList = albumList;
				}

				refreshList(hotList);
			} else if (mRequestType == UPDATE_TYPE) {
				if (albumList != null && albumList.size() > 0) {
					bUpdateNextPage = true;
				} else {
					bUpdateNextPage = false;
				}

				if (updatedList != null && updatedList.size() > 0) {
					updatedList.addAll(albumList);
				}else 
				{
					updatedList = albumList;
				}

				refreshList(updatedList);
			} else if (mRequestType == CLASSIC_TYPE) {
				if (albumList != null && albumList.size() > 0) {
					bClassicNextPage = true;
				} else {
					bClassicNextPage = false;
				}

				if (classicList != null && classicList.size() > 0) {
					classicList.addAll(albumList);
				}else 
				{
					classicList = albumList;
				}

				refreshList(classicList);
			}
			// When the user switched tabs during the request, the visible tab is redrawn from its
			// own list, posted after the earlier update so it wins. It is also fetched if empty,
			// since its own fetch was dropped while isSearching was true.
			if (mRequestType != clickNum) showOrFetchCurrentTab();
		}

		@Override
		public void onFailure(Throwable error) {
			isSearching = false;
			loadmoreCompleted();
			WAApplication.me.showProgDlg(getActivity(), false, null);
			// The page index raised in onLoadMore is given back, so the same page is asked for
			// again. The tab's existing items are shown again, and the empty label appears if
			// there are none.
			if (mRequestType == HOT_TYPE && mSearchHotIndex > 1) {
				mSearchHotIndex--;
			} else if (mRequestType == UPDATE_TYPE && mSearchUpdateIndex > 1) {
				mSearchUpdateIndex--;
			} else if (mRequestType == CLASSIC_TYPE && mSearchClassicIndex > 1) {
				mSearchClassicIndex--;
			}
			// The tab on screen, not the failed one, is redrawn, which shows the empty label if it
			// has no items.
			List<XmlyNewBaseItem> tmpList = null;
			if (clickNum == HOT_TYPE) {
				tmpList = hotList;
			} else if (clickNum == UPDATE_TYPE) {
				tmpList = updatedList;
			} else if (clickNum == CLASSIC_TYPE) {
				tmpList = classicList;
			}
			refreshList(tmpList);
			if (mRequestType != clickNum) showOrFetchCurrentTab();
		}

	};

	/**
	 * Busy calls return at once. mRequestType is set before the request so the callback knows
	 * which tab the reply belongs to.
	 */
	private void searchAlbumList(int type, int index) {
		if (isSearching)
			return;

		isSearching = true;
		mRequestType = type;
		WAApplication.me.showProgDlg(getActivity(), true,
				getString(R.string.pleasewait));
		XmlyNewHttpRequestAction.getAlbumList(
				categoryId, mStrTagName, type, index, Page_Size, callback);

	}

	/**
	 * Updates run through uihd. The runnable reads clickNum when it runs, not when it is posted.
	 */
	private void refreshList(final List<XmlyNewBaseItem> list) {
		if (uihd == null)
			return;

		final XmlyNewAlbumListAdapter adapter = getAdapter();
		if (adapter == null)
			return;

		uihd.post(new Runnable() {

			@Override
			public void run() {
				if (list != null && list.size() > 0) {
					vEmptyLable.setVisibility(View.GONE);
				} else {
					vEmptyLable.setVisibility(View.VISIBLE);
				}
				adapter.setCurrList(list);
				adapter.setCurrTabType(clickNum);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Any clickNum other than 1 or 2 falls through to the classic list and its page index.
	 */
	private void showOrFetchCurrentTab() {
		List<XmlyNewBaseItem> cur = clickNum == HOT_TYPE ? hotList : (clickNum == UPDATE_TYPE ? updatedList : classicList);
		refreshList(cur);
		if (cur == null || cur.size() == 0) {
			searchAlbumList(clickNum, clickNum == HOT_TYPE ? mSearchHotIndex
					: (clickNum == UPDATE_TYPE ? mSearchUpdateIndex : mSearchClassicIndex));
		}
	}

	/**
	 * Null until initView creates the adapter; refreshList does nothing in that case.
	 */
	private XmlyNewAlbumListAdapter getAdapter() {
		return genreAdapter;
	}

}

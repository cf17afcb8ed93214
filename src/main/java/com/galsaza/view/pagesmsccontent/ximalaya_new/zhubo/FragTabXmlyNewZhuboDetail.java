/*
 * Shows a paged list of announcers for one category in three tabs, each backed by its own list,
 * has-next-page flag and page index. A tab change or a pull-up load calls searchZhuboDetail, which
 * allows one request at a time and records its tab and page in mRequestType and mRequestIndex. The
 * shared callback files the returned page under that tab, then redraws whichever tab clickNum
 * names. refreshList posts the adapter update through uiHandler, and the scroll and item-click
 * listeners read the same per-tab lists by position. setItemData must be called before the views
 * are built, since the title and every request read mZhuboItem.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo;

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
import com.galsaza.adapter.ximalaya_new.XmlyNewZhuboDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewZhuboDetail extends FragTabBackBase implements IInitView {
	private LinearLayout vtabLayout;
	private TextView vtitle = null;
	private TextView vEmptyLable = null;
	private Button vback = null, vmore = null;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed it;
	 * refreshList relies on it to apply adapter changes there.
	 */
	Handler uiHandler = new Handler();
	private boolean isSearching = false;
	/**
	 * Sent as the page size of every request. The next-page flags do not compare against it, so a
	 * short page still leaves loading on until an empty page comes back.
	 */
	private static final int Page_Size = 10;

	private RadioGroup btnRadioGroup = null;
	private RadioButton radioBtnOne = null;
	private RadioButton radioBtnTwo = null;
	private RadioButton radioBtnThree = null;

	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;

	private int clickNum = TYPE_ONE;// 哪一个BUtton被点击了

	private XmlyNewZhuboItemInfo mZhuboItem = null;

	/**
	 * Must run before initView and onActivityCreated, which read vcategory_name and id from this
	 * item without a null check.
	 */
	public void setItemData(XmlyNewZhuboItemInfo item) {
		this.mZhuboItem = item;
	}

	/**
	 * One list per tab, picked through clickNum or mRequestType. The callback may replace a list
	 * object with the one it receives, so these references change over time.
	 */
	private List<XmlyNewBaseItem> oneList = new ArrayList<XmlyNewBaseItem>();
	private List<XmlyNewBaseItem> twoList = new ArrayList<XmlyNewBaseItem>();
	private List<XmlyNewBaseItem> threeList = new ArrayList<XmlyNewBaseItem>();

	private boolean bOneNextPage = false;// 是否有下一页
	private boolean bTwoNextPage = false;// 是否有下一页
	private boolean bThreeNextPage = false;// 是否有下一页

	/**
	 * Last page successfully loaded per tab, starting at 1. They change only in onSuccess, so a
	 * failed load-more asks for the same page again: with mSearchOneIndex at 2, a pull-up requests
	 * 3, and after a failure the next pull-up requests 3 again.
	 */
	private int mSearchOneIndex = 1;
	private int mSearchTwoIndex = 1;
	private int mSearchThreeIndex = 1;

	// tab and page index of the request in flight
	private int mRequestType = TYPE_ONE;
	private int mRequestIndex = 1;

	// image loader for the announcer avatars
	ImageLoader mImageLoader = null;
	private Resources mResources = null;
	XmlyNewZhuboDetailAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_xmly_new_zhubo_detail;
	}

	@Override
	public boolean hasMoreDialog() {
		return false;
	}

	/**
	 * Called on pause, on every tab change and when scrolling stops, so cached avatars do not
	 * outlive the rows being shown.
	 */
	private void clearImageCache() {
		if (mImageLoader != null) {
			mImageLoader.clearCache();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.showContentView(true);
		// Only the first tab is fetched here; the other tabs fetch their first page when first
		// selected.
		searchZhuboDetail(TYPE_ONE, mSearchOneIndex);
	}

	@Override
	public void onPause() {
		super.onPause();
		clearImageCache();
	}

	@Override
	public void initView() {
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
		radioBtnOne = (RadioButton) cview.findViewById(R.id.radio_one);
		radioBtnTwo = (RadioButton) cview.findViewById(R.id.radio_two);
		radioBtnThree = (RadioButton) cview.findViewById(R.id.radio_three);

		radioBtnOne.setText(mResources.getString(R.string.hot));
		radioBtnTwo.setText(mResources.getString(R.string.zuixin));
		radioBtnThree.setText(mResources.getString(R.string.fans_zuiduo));

		// Dereferences mZhuboItem, hence the setItemData precondition; toUpperCase uses the
		// default locale.
		vtitle.setText(mZhuboItem.vcategory_name.toUpperCase());

		mImageLoader = new ImageLoader(getActivity());

		initPTRBox(cview);// 初始化加载控件

		adapter = createAdapter();
		// The adapter and makeDisplayImage use this same loader instance, so both share one cache
		// and one clearImageCache call empties it for both.
		adapter.setImageLoader(mImageLoader);
		vptrList.setAdapter(adapter);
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

		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down does not reload; the spinner is closed at once and every tab keeps its
				// items.
				pullToRefreshLayout.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The page index is advanced once the next page arrives. When the flag is false, only the
				// spinner is closed.
				if (clickNum == TYPE_ONE) {
					if (bOneNextPage == true) {
						searchZhuboDetail(TYPE_ONE, mSearchOneIndex + 1);
					} else {
						loadmoreCompleted();
					}
				} else if (clickNum == TYPE_TWO) {

					if (bTwoNextPage == true) {
						searchZhuboDetail(TYPE_TWO, mSearchTwoIndex + 1);
					} else {
						loadmoreCompleted();
					}
				} else if (clickNum == TYPE_THREE) {
					if (bThreeNextPage == true) {
						searchZhuboDetail(TYPE_THREE, mSearchThreeIndex + 1);
					} else {
						loadmoreCompleted();
					}
				}
			}
		});

		vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
			@Override
			public void prepareDisplayImage(AbsListView arg0, int scrollState) {
				// Any scroll state change turns initShow on, and the tab listener turns it off
				// again; the cache is cleared once scrolling settles to idle.
				adapter.setInitShow(true);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					clearImageCache();
				}
			}

			@Override
			public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void makeDisplayImage(AbsListView view, int pos) {
				ImageView vimg = FragTabPTRBase.getDestImageView(view, pos, R.id.vicon);

				if (vimg != null) {
					if (mImageLoader != null) {
						// pos indexes the list of the tab selected now, matching what refreshList
						// gave the adapter, and each entry is cast to
						// XmlyNewZhuboAnnouncersItemInfo. If clickNum matched none of the
						// constants, the empty url is passed on.
						String url = "";
						if (clickNum == TYPE_ONE) {
							XmlyNewZhuboAnnouncersItemInfo item = (XmlyNewZhuboAnnouncersItemInfo) oneList.get(pos);
							url = item.avatar_url;
						} else if (clickNum == TYPE_TWO) {
							XmlyNewZhuboAnnouncersItemInfo item = (XmlyNewZhuboAnnouncersItemInfo) twoList.get(pos);
							url = item.avatar_url;
						} else if (clickNum == TYPE_THREE) {
							XmlyNewZhuboAnnouncersItemInfo item = (XmlyNewZhuboAnnouncersItemInfo) threeList.get(pos);
							url = item.avatar_url;
						}

						mImageLoader.DisplayImage(url, vimg, adapter.getDefaultCoverId(), null);
					}
				}
			}
		});

		btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				clearImageCache();
				adapter.setInitShow(false);
				if (checkedId == radioBtnOne.getId()) {// 被点击了Hot
					clickNum = TYPE_ONE;
					// A tab that already holds items is redrawn from memory with no request; an
					// empty or null list triggers a fetch of its stored page index, which stays 1
					// until that tab's first success.
					if (oneList != null && oneList.size() > 0) {
						refreshList(oneList);
					} else {
						searchZhuboDetail(TYPE_ONE, mSearchOneIndex);
					}

				} else if (checkedId == radioBtnTwo.getId()) {// Zuixin
					clickNum = TYPE_TWO;
					if (twoList != null && twoList.size() > 0) {
						refreshList(twoList);
					} else {
						searchZhuboDetail(TYPE_TWO, mSearchTwoIndex);
					}
				} else if (checkedId == radioBtnThree.getId()) {// Fans
					clickNum = TYPE_THREE;
					if (threeList != null && threeList.size() > 0) {
						refreshList(threeList);
					} else {
						searchZhuboDetail(TYPE_THREE, mSearchThreeIndex);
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
	 * Reads mResources and the views set in initView, so it has to run after initView.
	 */
	private void updateTheme() {
		vtabLayout.setBackgroundColor(mResources.getColor(R.color.content_bg));
		btnRadioGroup.setBackgroundColor(mResources.getColor(R.color.content_bg));
	}

	private XmlyNewZhuboDetailAdapter createAdapter() {
		XmlyNewZhuboDetailAdapter adapter = new XmlyNewZhuboDetailAdapter(getActivity());
		adapter.setOnAdapterItemClickListener(new XmlyNewZhuboDetailAdapter.OnAdapterItemClickListener() {
			@Override
			public void onAdapterItemClick(int pos, List<XmlyNewBaseItem> albumInfos) {// item的点击事件
				// The albumInfos argument is not read; the item comes from the current tab's list
				// by pos and is handed to a new detail fragment pushed onto R.id.vfrag.
				if (clickNum == TYPE_ONE) {
					FragTabXmlyNewZhuboDetailInfo vfrag = new FragTabXmlyNewZhuboDetailInfo();

					vfrag.setItemData((XmlyNewZhuboAnnouncersItemInfo) oneList.get(pos));
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
				} else if (clickNum == TYPE_TWO) {
					FragTabXmlyNewZhuboDetailInfo vfrag = new FragTabXmlyNewZhuboDetailInfo();

					vfrag.setItemData((XmlyNewZhuboAnnouncersItemInfo) twoList.get(pos));
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
				} else if (clickNum == TYPE_THREE) {
					FragTabXmlyNewZhuboDetailInfo vfrag = new FragTabXmlyNewZhuboDetailInfo();

					vfrag.setItemData((XmlyNewZhuboAnnouncersItemInfo) threeList.get(pos));
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
				}
			}
		});
		return adapter;
	}

	/**
	 * calc_dimension receives the TYPE_ constant of the tab. While a request is pending, further
	 * calls are dropped, not queued; a tab chosen during a fetch is fetched when that fetch ends.
	 */
	private void searchZhuboDetail(int calc_dimension, int index) {
		// isSearching is cleared in both onSuccess and onFailure, which is what reopens this gate.
		if (!isSearching) {
			isSearching = true;
			mRequestType = calc_dimension;
			mRequestIndex = index;
			WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
			// The tab constant is forwarded unchanged as the request's last argument, and the
			// result arrives in the shared callback below.
			XmlyNewHttpRequestAction.getZhuboDetail(mZhuboItem.id, index, Page_Size, calc_dimension, callback);
		}
	}

	IXmlyNewAlbumListCallback callback = new IXmlyNewAlbumListCallback() {
		@Override
		public void onSuccess(XmlyNewAlbumListItem albumListItem, List<XmlyNewBaseItem> list) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			// Cleared before the lists change, so the search started at the end of this method can
			// pass the gate.
			isSearching = false;
			loadmoreCompleted();

			if (mRequestType == TYPE_ONE) {
				// The flag reflects only whether this page had items: a non-empty page allows
				// another pull-up load, an empty one stops further loads for this tab.
				if (list != null && list.size() > 0) {
					bOneNextPage = true;
				} else {
					bOneNextPage = false;
				}
				// On a tab's first page the received list object itself becomes the tab's list and
				// later pages are appended to it. If that first response carries a null list, the
				// tab's list becomes null, which the null checks in the tab listener and
				// refreshList allow for.
				if (oneList != null && oneList.size() > 0) {
					oneList.addAll(list);
				} else {
					oneList = list;
				}
				// Storing mRequestIndex instead of incrementing keeps the index equal to the page
				// just received, whether this was a first load (1) or a load-more (previous index
				// plus 1).
				mSearchOneIndex = mRequestIndex;
			} else if (mRequestType == TYPE_TWO) {
				if (list != null && list.size() > 0) {
					bTwoNextPage = true;
				} else {
					bTwoNextPage = false;
				}
				if (twoList != null && twoList.size() > 0) {
					twoList.addAll(list);
				} else {
					twoList = list;
				}
				mSearchTwoIndex = mRequestIndex;
			} else if (mRequestType == TYPE_THREE) {
				if (list != null && list.size() > 0) {
					bThreeNextPage = true;
				} else {
					bThreeNextPage = false;
				}
				if (threeList != null && threeList.size() > 0) {
					threeList.addAll(list);
				} else {
					threeList = list;
				}
				mSearchThreeIndex = mRequestIndex;
			}
			// The chosen tab is drawn. A tab chosen while this request ran could not start its
			// own fetch, so that fetch starts now if the tab is still empty.
			List<XmlyNewBaseItem> tmpList = clickNum == TYPE_ONE ? oneList : (clickNum == TYPE_TWO ? twoList : threeList);
			refreshList(tmpList);
			// Example: while the first tab is fetching, the user selects the second tab and its
			// search is dropped; when the first tab's page arrives, clickNum is 2 and twoList is
			// empty, so page mSearchTwoIndex, still 1, is requested here.
			if (clickNum != mRequestType && (tmpList == null || tmpList.isEmpty())) {
				searchZhuboDetail(clickNum, clickNum == TYPE_ONE ? mSearchOneIndex
						: (clickNum == TYPE_TWO ? mSearchTwoIndex : mSearchThreeIndex));
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Failure leaves every list, flag and index unchanged and only redraws the chosen tab,
			// so an empty tab shows the empty view. Unlike onSuccess, no fetch is started for a
			// tab chosen meanwhile; that tab fetches when it is next selected while empty.
			isSearching = false;
			loadmoreCompleted();

			WAApplication.me.showProgDlg(getActivity(), false, null);
			List<XmlyNewBaseItem> tmpList = null;
			if (clickNum == TYPE_ONE) {
				tmpList = oneList;
			} else if (clickNum == TYPE_TWO) {
				tmpList = twoList;
			} else if (clickNum == TYPE_THREE) {
				tmpList = threeList;
			}
			refreshList(tmpList);
		}
	};

	private void refreshList(final List<XmlyNewBaseItem> list) {
		// Nothing happens before initView has created the adapter. The runnable reads clickNum
		// when it runs, not when posted, so the tab type sent to the adapter is the one selected
		// at that moment, while list is the one captured here.
		if (uiHandler != null && adapter != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {

					// A null list counts as empty and shows the empty view; the same null is then
					// handed to the adapter as it is.
					if (list != null && list.size() > 0) {
						showEmptyView(cview, false);
					} else {
						showEmptyView(cview, true);
					}

					adapter.setCurrList(list);
					adapter.setCurrTabType(clickNum);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

}

/*
 * Shows the tracks of one Ximalaya album in a pull-to-refresh list, fetched 50 at a time, with a
 * header cover image, a sort-order toggle, a page chooser, a download button and six preset key
 * buttons. setItemInfo must run before the views are built, because initView and onActivityCreated
 * read itemInfo; initView creates the header and adapter, bindSlots wires the listeners, and
 * onActivityCreated starts the first fetch. Fetches go through XmlyHTTPRequestAction to the shared
 * listener, whose onSuccess hands the page to doUIRefresh, which appends playable items to
 * anchorAlbumList and posts a list refresh. Presets read the device key mapping from the current
 * server provider, rewrite one slot in place and push it with presetMusics. The fields
 * mSearchPage, bOrder and total_Count are shared by fetching, indexing, playback and preset URLs.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.anchor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.utils.GlobalInvoke;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya.XmlyAlbumItemInfo;
import com.galsaza.action.ximalaya.XmlyHTTPRequestAction;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya.XmlyAnchorAlbumDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.XmlyAlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.dlg.DlgReplacePresetPopup;
import com.galsaza.view.dlg.DlgXmlyChooseSets;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragTabXmlyAnchorAlbumDetail extends FragTabFavoriteBase implements IInitView  {
	/**
	 * Value of msg.what that mHandler acts on; msg.obj must then hold the chosen page number as an
	 * Integer.
	 */
	public static final int MSG_SHOW_ALBUM_WITHPAGE = 205;
	/**
	 * Items per request; also used to compute each item's mCurrIndex and placed in the play and
	 * preset URLs.
	 */
	private static final int PAGE_SIZE = 50;
	private Button btnChooseSets;
	private Button btnOrder;
	/**
	 * Used to run network callbacks on the thread that created the fragment; the preset paths call
	 * removeCallbacksAndMessages(null) on it, which cancels every pending runnable, including the
	 * 10 s progress timeouts.
	 */
	Handler uihd = new Handler();
	/**
	 * Token given to postAtTime in doUIRefresh, so a new refresh can cancel only the previous
	 * pending refresh.
	 */
	private final Object listRefreshToken = new Object();
	/**
	 * Set while a fetch is running and cleared in both listener callbacks; a search started
	 * meanwhile is dropped, not queued.
	 */
	private boolean isSearching = false;
	
	private TextView vtitle = null;
	private Button vback = null;
	private Button vmore = null;
	public ImageView vheadBg = null;
	public Button vheadPlay = null;
	public Button vpreset = null;
	public Button vdownload = null;
	
	public DlgPresetKey dlgPreset = null;	
	Button vpreset1 = null;
	Button vpreset2 = null;
	Button vpreset3 = null;
	Button vpreset4 = null;
	Button vpreset5 = null;
	Button vpreset6 = null;
	/**
	 * True when the preset began from the dialog opened by vpreset and false from a slot button;
	 * doPreset's success callback only updates dlgPreset when it is true.
	 */
	boolean bPresetAll = false;
	
	public ImageLoader mImageLoader = null;
	XmlyAnchorAlbumDetailAdapter adapter = null;
	/**
	 * False fetches with the ascending URL and numbers items upward; true uses the other URL and
	 * numbers them downward from total_Count.
	 */
	private boolean bOrder = false;
    private XmlyAlbumItemInfo itemInfo = null;
    
    public void setItemInfo(XmlyAlbumItemInfo info) {
		this.itemInfo = info;
	}
    
    /**
     * Holds every page loaded so far; it is emptied before a page change or an order change, and
     * the same instance is passed to the adapter with setCurrList.
     */
    private List<AlbumInfo> anchorAlbumList = new ArrayList<AlbumInfo>();
    /**
     * True when the last response gave at least one playable item; onLoadMore only advances
     * mSearchPage then, otherwise it fetches the same page again.
     */
    private boolean bNextPage = false;
    /**
     * One-based page number used by the next fetch.
     */
    private int mSearchPage = 1;
    /**
     * Total item count from the last successful fetch; it feeds DlgXmlyChooseSets and the
     * descending index formula.
     */
    private int total_Count = 0;

	// Receives the page chosen in DlgXmlyChooseSets and reloads the list with it
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_ALBUM_WITHPAGE:
					// removeAll with the list itself empties it, so the chosen page replaces the
					// loaded items instead of being appended to them.
					if (anchorAlbumList.size() > 0) {
						anchorAlbumList.removeAll(anchorAlbumList);
						adapter.notifyDataSetChanged();
					}
					// Throws if msg.obj is not an Integer.
					int iPage = (Integer) msg.obj;
					searchDataWithPage(iPage);
					break;
				default:
					break;
			}
		}
	};
    
	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_xmly_anchor_detail;
	}

    public void clearImageCache() {
		if (mImageLoader != null) mImageLoader.clearCache();
	}
    
   /**
    * Relies on initView having already created adapter; the old loader's cache is cleared, a new
    * loader is handed to the adapter and the first fetch starts before the header image is
    * requested.
    */
   @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		clearImageCache();
		mImageLoader = new ImageLoader(getActivity());
		// Images are sized to the screen width by the ttpod_header_height dimension.
		mImageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, getResources().getDimensionPixelSize(R.dimen.ttpod_header_height));
		adapter.setImageLoader(mImageLoader);
		showContentView(true);
		searchData();
		// A loaded cover goes through setHeaderImage for scaling; if it can't be shown, the
		// default banner is loaded instead.
		mImageLoader.DisplayImage(itemInfo.cover_url, vheadBg, R.drawable.global_banner, new ImageLoader.ImageLoaderCallback() {
			@Override
			public void onSuccess(ImageView vimg, Bitmap bm) {
				setHeaderImage(vimg, bm);
			}

			@Override
			public void onFillDefault(ImageView vimg, int stub_id) {
				BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
			}
		});	
		
		// 获取预存按钮
		getKeyMapping();
	}
   
   @Override
	public void onPause() {
		super.onPause();
		// Frees the cached bitmaps while the fragment is not in the foreground.
		clearImageCache();
	}
   
    @Override
	public void initView() {
		// The header is 2/5 of the screen width tall, e.g. 1080 wide gives 432 high, the same
		// ratio setHeaderImage scales to.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_head_layout, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth * 2 / 5));
		vheadBg = (ImageView) headerView.findViewById(R.id.vhead_bg);
		vdownload = (Button) headerView.findViewById(R.id.vdownload);
		vdownload.setVisibility(View.VISIBLE);
		vpreset = (Button) headerView.findViewById(R.id.vpreset);
		vheadPlay = (Button) headerView.findViewById(R.id.vplay);
		vpreset1 = (Button) headerView.findViewById(R.id.vpreset1);
		vpreset2 = (Button) headerView.findViewById(R.id.vpreset2);
		vpreset3 = (Button) headerView.findViewById(R.id.vpreset3);
		vpreset4 = (Button) headerView.findViewById(R.id.vpreset4);
		vpreset5 = (Button) headerView.findViewById(R.id.vpreset5);
		vpreset6 = (Button) headerView.findViewById(R.id.vpreset6);
		
		btnChooseSets = (Button)headerView.findViewById(R.id.dlg_xmly_choose_setsup_btn);
		btnChooseSets.setVisibility(View.VISIBLE);
		btnOrder = (Button)headerView.findViewById(R.id.dlg_xmly_choose_setorder_btn);
		btnOrder.setVisibility(View.VISIBLE);
		
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vback = (Button) cview.findViewById(R.id.vback);
		vmore = (Button) cview.findViewById(R.id.vmore);
		vmore.setVisibility(View.GONE);
		
		// Must run before vptrList and vptrBox are used below and in bindSlots.
		initPTRBox(cview);
		vptrList.addHeaderView(headerView);
		// The upper-cased title is also what vpreset passes as the preset dialog title.
		vtitle.setText(itemInfo.title.toUpperCase());
		adapter = createAdapter();
		adapter.setImageLoader(mImageLoader);
		vptrList.setAdapter(adapter);
		setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_label_nothing));
		showEmptyView(false);
	}
    
	@Override
	public void bindSlots() {	
		btnChooseSets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mHandler answers MSG_SHOW_ALBUM_WITHPAGE by emptying the list and loading the
				// page carried in msg.obj.
				DlgXmlyChooseSets dlg = new DlgXmlyChooseSets(getActivity(),total_Count, mHandler);
				dlg.showAsDropDown(v, 0, 10);
			}
		});
		
		btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the order and its icon, then reloads from an empty list at the
				// current mSearchPage in the new order.
				if (!bOrder) {
					btnOrder.setBackgroundResource(R.drawable.choose_setorder_up_btn);
					bOrder = true;
				}
				else {
					btnOrder.setBackgroundResource(R.drawable.choose_setorder_down_btn);
					bOrder = false;
				}
				clearImageCache();
				
				if (anchorAlbumList.size() > 0) {
					anchorAlbumList.removeAll(anchorAlbumList);
					adapter.notifyDataSetChanged();
					
				}
				adapter.setInitShow(false);
				searchData();
			}
		});
		
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBack(getActivity());
			}
		});

		vpreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bPresetAll = true;
				doPreset(vtitle.getText().toString());
			}
		});
		
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down only ends the refresh animation and clears the image cache; it fetches
				// nothing.
				pullToRefreshLayout.refreshCompleted();
				clearImageCache();
				adapter.setInitShow(false);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// searchData appends, so the next page adds to anchorAlbumList instead of
				// replacing it.
				if(bNextPage)
					mSearchPage++;
				
				searchData();
			}
		});
		
		vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
			@Override
			public void prepareDisplayImage(AbsListView view, int scrollState) {
				// Images are requested only once the list stops scrolling; when it goes idle, the
				// cache is cleared first.
				adapter.setInitShow(true);
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						clearImageCache();
						break;
				}
			}

			@Override
			public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void makeDisplayImage(AbsListView view, int position) {
				try {
					// position indexes anchorAlbumList directly; any exception, such as an index
					// past the list end, is swallowed and the image is left as is.
					ImageView vimg = FragTabPTRBase.getDestImageView(view, position, R.id.vicon);
					if (vimg != null && mImageLoader != null) {
						String url = anchorAlbumList.get(position).albumArtURI;
						mImageLoader.DisplayImage(url, vimg, adapter.getDefaultCoverId(), null);
					}
				} catch (Exception e) {
				}
			}
		});
		
		vdownload.setOnClickListener(btnlistener);
		vpreset1.setOnClickListener(btnlistener);
		vpreset2.setOnClickListener(btnlistener);
		vpreset3.setOnClickListener(btnlistener);
		vpreset4.setOnClickListener(btnlistener);
		vpreset5.setOnClickListener(btnlistener);
		vpreset6.setOnClickListener(btnlistener);
	}
	
	/**
	 * Slot buttons map to indexes 0 to 5 of the trimmed key list in doClickPresetBtnItem; the
	 * download button goes to doDownloadList.
	 */
	View.OnClickListener btnlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			bPresetAll = false;
			if (v == vpreset1) {
				doClickPresetBtnItem(0);
			} else if (v == vpreset2) {
				doClickPresetBtnItem(1);
			}else if (v == vpreset3) {
				doClickPresetBtnItem(2);
			}else if (v == vpreset4) {
				doClickPresetBtnItem(3);
			}else if (v == vpreset5) {
				doClickPresetBtnItem(4);
			}else if (v == vpreset6) {
				doClickPresetBtnItem(5);
			}else if (v == vdownload) {
				doDownloadList();
			}
		}
	};
	
	/**
	 * The disk-info message is split on ':' and its first field is read as an integer: e.g.
	 * "3:..." queues every loaded track for download, while "0:..." or a blank field shows the
	 * storage-card toast. A negative value does neither.
	 */
	private void doDownloadList() {
		MusicPushHelper.getMediaDiskInfo(new MusicPushHelper.IDownloadToastMessageListener() {
			
			@Override
			public void onSuccess(final String msg) {
				if (uihd != null) {
					uihd.post(new Runnable() {
						
						@Override
						public void run() {
							
							String[] result = msg.split(":");
							if (result[0] != null && result[0].trim().length() > 0 && Integer.parseInt(result[0]) != 0) {
								if (Integer.parseInt(result[0]) > 0)
									MusicPushHelper.createDownloadTask(anchorAlbumList, new IDlnaQueryListener() {
										@Override
										public void onSuccess(Map datamap) {
											WAApplication.me.toastMessage(getActivity(), true,
													WAApplication.me.getResources().getString(R.string.global_adddownqueue_success));
										}
										@Override
										public void onFailure(Throwable e) {
											WAApplication.me.toastMessage(getActivity(), true,
													WAApplication.me.getResources().getString(R.string.global_adddownqueue_failed));
										}
									});
							}
							else {
								WAApplication.me.toastMessage(getActivity(), true,
										WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
							}
						}
					});
				}
			}
			
			@Override
			public void onFailed(Throwable e) {
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						WAApplication.me.toastMessage(getActivity(), true,
								WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
					}
				});
			}
		});
	}
	
	// 收藏
	private void doPreset(String strHinter) {
		// The dialog's item clicks go to doPreset(pos, keyItems) with the dialog's own list, and
		// its clear action clears the keys on the device; showPresetDlg then fetches the mapping
		// and shows it.
		dlgPreset = new DlgPresetKey(getActivity());
		dlgPreset.setDlgTitle(strHinter);
		dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
			@Override
			public void onItemClick(int pos, List<KeyItem> keyItems) {
				doPreset(pos, keyItems);
			}

			@Override
			public void onCliear() {
				// 清除
				MusicPushHelper.presetClearKey();
			}
		});
		showPresetDlg();
	}
	
	void showPresetDlg() {
		// The progress dialog is hidden after 10 s even if no answer comes; with no server
		// provider the method returns and only that timeout hides it.
		WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 10000);
		if (WAApplication.me.GetCurrentServerProvider() == null)
			return;
		WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
			@Override
			public void onSuccess(Map datamap) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				try {
					// The mapping arrives as XML under "QueueContext"; a missing key or a parse
					// error is routed to onFailure.
					String xml = datamap.get("QueueContext").toString();
					final List<KeyItem> keyItems = KeyMappingQueueConstants.convertFromQueueContext(xml);
					if (uihd != null) {
						uihd.removeCallbacksAndMessages(null);
						uihd.post(new Runnable() {
							@Override
							public void run() {
								// The full parsed list is used here, not the trimmed one, so
								// dialog positions index the raw mapping.
								if (dlgPreset != null && !dlgPreset.isShowing()) {
									dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
									// 刷新已存贮按钮
									dlgPreset.setKeyItems(keyItems);
								}
							}
						});
					}
				} catch (Exception e) {
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				uihd.removeCallbacksAndMessages(null);
			}
		});
	}
	
	/**
	 * Same mapping fetch as showPresetDlg, but the result is trimmed by getVaildKeyMappingList, so
	 * pos counts from the second entry of the mapping.
	 */
	void doClickPresetBtnItem(final int pos) {
		final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(getActivity());

		WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 10000);
		if (WAApplication.me.GetCurrentServerProvider() == null)
			return;
		WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
			@Override
			public void onSuccess(Map datamap) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				try {
					String xml = datamap.get("QueueContext").toString();
					final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants
							.convertFromQueueContext(xml));
					if (uihd != null) {
						uihd.removeCallbacksAndMessages(null);
						uihd.post(new Runnable() {
							@Override
							public void run() {
								// With at most four entries from getVaildKeyMappingList, pos 4 or
								// 5 returns here without any popup.
								if (pos >= keyItems.size()) return;
								String strName = keyItems.get(pos).Name;
								strName = DlgPresetKey.getKeyItemName(strName);

								// An empty slot is written at once; an occupied one asks for
								// confirmation in a popup titled with the slot's current name.
								if (keyItems.get(pos).Name == null || keyItems.get(pos).Name.trim().length() == 0) {
									doPreset(pos, keyItems);
									return;
								}

								popup.setTitle(strName);
								popup.setOnClickBtnListener(new DlgReplacePresetPopup.IOnClickBtnListener() {
									@Override
									public void onConfirm(Dialog dlg) {
										doPreset(pos, keyItems);
										dlg.dismiss();
									}

									@Override
									public void onCancel(Dialog dlg) {
										dlg.dismiss();
									}
								});
								popup.show();
							}
						});
					}
				} catch (Exception e) {
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				uihd.removeCallbacksAndMessages(null);
			}
		});
	}
	
	/**
	 * Silent refresh of the slot button images: no progress dialog, and failures are ignored.
	 */
	private void getKeyMapping() {
		if (WAApplication.me.GetCurrentServerProvider() != null) {
			WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					String xml = datamap.get("QueueContext").toString();
					try {
						final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));
						refreshPresetBtns(keyItems);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable e) {
				}
			});
		}
	}
	/**
	 * Posts to uihd; slot i of the list drives button i+1, and buttons are only ever switched to
	 * their filled image here, never back.
	 */
	private void refreshPresetBtns(final List<KeyItem> keyItems) {
		if (keyItems != null && keyItems.size() > 0) {
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < keyItems.size(); i++) {
							setPresetBtnStatus(i + 1, keyItems.get(i).Name);
						}
					}
				});
			}
		}
	}
	
	 private void setPresetBtnStatus(int pos, String name) {
		 // A blank name leaves the button unchanged, and pos outside 1 to 6 matches no button.
		 if (name == null || name.trim().length() <= 0)
				return;
		 if (pos == 1 && vpreset1 != null) {
			 vpreset1.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_003_selected);
		 }
		 if(pos == 2 && vpreset2 != null){
			 vpreset2.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_004_selected);
		 }
		 if(pos == 3 && vpreset3 != null){
			 vpreset3.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_005_selected);
		 }
		 if(pos == 4 && vpreset4 != null){
			 vpreset4.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_006_selected);
		 }
		 if(pos == 5 && vpreset5 != null){
			 vpreset5.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_007_highlighted);
		 }
		 if(pos == 6 && vpreset6 != null){
			 vpreset6.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_008_highlighted);
		 }
	 }
	
	private void doPreset(final int pos, final List<KeyItem> keyItems) {
		XmlyAnchorAlbumDetailAdapter adapter = getAdapter();
		if (adapter != null) {
			String tmpKeyName = "";
			// Only Ximalaya slots are checked; the album may be stored again in the slot that
			// already holds it, but not added to a second slot.
			for (int i = 0; i < keyItems.size(); i++) {
				if (IPlayQueueTypeImpl.isExtXimalayaMusic(keyItems.get(i).Source)) {
					// The name with suffix must match exactly what is written into the ListInfoItem
					// and the slot below, or the duplicate check will miss.
					tmpKeyName = itemInfo.title + "_#~xmly";
					if (tmpKeyName.equals(keyItems.get(i).Name) && !tmpKeyName.equals(keyItems.get(pos).Name)) {
						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
						return;
					}
				}
			}

			// The URL carries the current page, in the order the list was fetched in.
			String search_Url = bOrder ? XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details_URL : XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details_URL_ASCEND;
			// Arguments fill the URL in order: album id, app id, page size, page.
			search_Url = String.format(search_Url, itemInfo.id, "YOUR_XIMALAYA_APP_ID", PAGE_SIZE, mSearchPage);
			ListInfoItem infoItem = new ListInfoItem(itemInfo.title + "_#~xmly", "Ximalaya", search_Url);
			// Records the current page and total so the stored queue can be paged.
			infoItem.setPages(mSearchPage, total_Count);
			
			final String delQueueName = keyItems.get(pos).Name;
			final String strFrontPicUrl = keyItems.get(pos).PicUrl;

			String KeySource = keyItems.get(pos).Source;
			// For Douban or Pandora radio slots no old queue name is sent for deletion; for other
			// sources the slot's previous name is.
			if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
				infoItem.setDelQueueName("");
			} else {
				infoItem.setDelQueueName(delQueueName);
			}

			// The slot is rewritten in place; when keyItems is a subList from
			// getVaildKeyMappingList, this also changes the underlying parsed list.
			keyItems.get(pos).Name = itemInfo.title + "_#~xmly";
			keyItems.get(pos).Source = "Ximalaya";
			keyItems.get(pos).PicUrl = itemInfo.cover_url;
			keyItems.get(pos).isRadioKey = false;

			presetKeyLoadingPreparing();
			// The slot number sent is one-based (pos + 1) and the tracks are the adapter's current
			// list.
			presetMusics(infoItem, adapter.getCurrList(), keyItems, pos + 1, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					WAApplication.me.showProgDlg(getActivity(), false, null);
					WAApplication.me.toastMessage(getActivity(), true,
							getString(R.string.preset_ok));
					if (bPresetAll) {
						// Only the dialog path refreshes the dialog's icons; slot-button presets
						// leave button images until the next getKeyMapping.
						dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
						dlgPreset.refreshSuccessItems(keyItems.get(pos));
					}
				}

				@Override
				public void onFailure(Throwable e) {
					WAApplication.me.showProgDlg(getActivity(), false, null);
					WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
				}
			});
		}
	}
	
	/**
	 * Empty input gives four blank keys. Otherwise entry 0 is skipped and at most entries 1 to 4
	 * are kept, as a view backed by the input list.
	 */
	private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list) {
		List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
		if (list.size() == 0) {
			for (int i = 0; i < 4; i++)
				tmpKeyItems.add(new KeyItem());
		} else {
			// E.g. a seven-entry mapping keeps entries 1 to 4, a three-entry one keeps 1 and 2,
			// and a one-entry one gives an empty list.
			tmpKeyItems = list.subList(1, Math.min(list.size(), 5));
		}
		return tmpKeyItems;
	}
	
	 /**
	  * Scales the cover to the header height keeping its aspect, then fits it to screen width by
	  * 2/5 width: for a 640x480 bitmap on a 1080-wide screen, desc_H is 432 and newDesc_W is
	  * 640*432/480 = 576.
	  */
	 private void setHeaderImage(final ImageView vimg, final Bitmap bmp) {
		 uihd.post(new Runnable() {
				@Override
				public void run() {
					if (bmp != null) {
						Bitmap resultBmp = bmp;
						vimg.measure(0, 0);
						
						int desc_W = WAApplication.me.PhoneScreenWidth;
						int desc_H = WAApplication.me.PhoneScreenWidth * 2 / 5;
						int newDesc_W = bmp.getWidth() * desc_H / bmp.getHeight();
						
						try {									
							resultBmp = Bitmap.createScaledBitmap(resultBmp, newDesc_W, desc_H, true);
							vimg.setScaleType(ImageView.ScaleType.CENTER);
							Bitmap outBmp = GlobalInvoke.createNewBitmap(resultBmp, desc_W, desc_H);
							vimg.setImageBitmap(outBmp);
						} catch (Throwable e) {
							e.printStackTrace();
							int resID = R.drawable.global_banner;
							BigPictureLoader.loadImage(vimg, getActivity(), resID);
						}
					}
				}
			});
	 }
	 
	/**
	 * Fetches mSearchPage in the current order; with no server provider it only shows the empty
	 * view.
	 */
	private void searchData() {
		if (WAApplication.me.GetCurrentServerProvider() == null) {
			showEmptyView(true);
			return;
		}
		showEmptyView(false);

		if (isSearching)
			return;

		isSearching = true;
		clearImageCache();
		
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
		XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details(itemInfo.id, mSearchPage, PAGE_SIZE,bOrder, listener);
	}
	
	/**
	 * mSearchPage is changed only when the request is actually sent; a dropped call leaves it
	 * unchanged.
	 */
	private void searchDataWithPage(int page) {
		if (WAApplication.me.GetCurrentServerProvider() == null) {
			showEmptyView(true);
			return;
		}
		showEmptyView(false);

		if (isSearching)
			return;

		isSearching = true;
		mSearchPage = page;
		clearImageCache();

		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
		XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details(itemInfo.id, page, PAGE_SIZE,bOrder, listener);
	}
	
	/**
	 * Both callbacks clear isSearching before touching the UI so the next search can start;
	 * onFailed keeps whatever was already loaded and shows it again.
	 */
	XmlyHTTPRequestAction.ISearchXMLYAlbumListener listener = new XmlyHTTPRequestAction.ISearchXMLYAlbumListener() {
		@Override
		public void onSuccess(List<XmlyAlbumItemInfo> mList, int total_count) {
			isSearching = false;
			total_Count = total_count;
			isSearching = false;
			loadmoreCompleted();
			doUIRefresh(mList);
			hideDialogDelayed();
		}

		@Override
		public void onFailed(Throwable e) {
			e.printStackTrace();
			isSearching = false;
			loadmoreCompleted();
			try {
				XmlyAnchorAlbumDetailAdapter adapter = getAdapter();
				if (adapter == null)
					return;
				if (anchorAlbumList == null) {
					showContentView(true);
				} else if (anchorAlbumList != null && anchorAlbumList.size() <= 0) {
					showContentView(true);
				}
				adapter.setCurrList(anchorAlbumList);
				adapter.notifyDataSetChanged();
			} finally {
				hideDialogDelayed();
			}
		}
	};
	
	private void doUIRefresh(List<XmlyAlbumItemInfo> paramList) {
		List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();
		if (paramList != null) {
			for (int i = 0; i < paramList.size(); i++) {
				AlbumInfo item = parseXmlyItem2AlbumInfo(paramList.get(i));
				if (item != null) {
					// Ascending: page 2, i = 0 gives 51. Descending with total_Count 120: page 1,
					// i = 0 gives 120; page 2, i = 0 gives 120 + 1 - 50 - 1 = 70.
					if(bOrder){							
						((XmlyAlbumInfo)item).mCurrIndex = total_Count + 1 - (mSearchPage - 1) * PAGE_SIZE  - (i + 1);
					}
					else {					
						((XmlyAlbumInfo)item).mCurrIndex = (mSearchPage - 1) * PAGE_SIZE + (i + 1);
					}
					playingList.add(item);
				}
			}
		}
		
		// A page that yields no playable items stops onLoadMore from advancing the page number.
		if (playingList != null && playingList.size() != 0) {
			bNextPage = true;
		}
		else
			bNextPage = false;
		
		if (playingList != null && playingList.size() > 0) {
			anchorAlbumList.addAll(playingList);
			adapter.notifyDataSetChanged();
		}
		
		if (uihd != null) {
			// Clears only pending list refreshes on uihd. Other queued UI work is kept.
			uihd.removeCallbacksAndMessages(listRefreshToken);
			// Posting at the current uptime runs the refresh on the next loop turn, and the token
			// lets a later doUIRefresh cancel it, so back-to-back pages trigger a single list
			// update.
			uihd.postAtTime(new Runnable() {
				@Override
				public void run() {
					XmlyAnchorAlbumDetailAdapter adapter = getAdapter();
					List<AlbumInfo> oldList = anchorAlbumList;
					if (oldList == null) {
						showEmptyView(true);
					} else if (oldList != null && oldList.size() <= 0) {
						showEmptyView(true);
					}
					if (adapter != null) {
						adapter.setCurrList(oldList);
						adapter.notifyDataSetChanged();
					}
				}
			}, listRefreshToken, SystemClock.uptimeMillis());
		}
	}

	private AlbumInfo parseXmlyItem2AlbumInfo(XmlyAlbumItemInfo anchorItem) {
		AlbumInfo albumInfo = null;
		// Items without a play_url yield null and are skipped by doUIRefresh; fields with no
		// Ximalaya counterpart are set to 0.
		if(anchorItem.play_url != null){
			albumInfo = new XmlyAlbumInfo();
			albumInfo.song_id = anchorItem.id;
			albumInfo.title = anchorItem.title;
			albumInfo.creator = anchorItem.creator;
			albumInfo.artist = anchorItem.creator;
			albumInfo.Singer_ID = 0;
			albumInfo.album = itemInfo.title;
			albumInfo.album_id = 0;
			albumInfo.sourceType = "Ximalaya";
			albumInfo.pick_count = 0;
			albumInfo.albumArtURI = anchorItem.cover_url;
			albumInfo.playUri = anchorItem.play_url;
			((XmlyAlbumInfo)albumInfo).create_at = anchorItem.timer;
			((XmlyAlbumInfo)albumInfo).plays_count = anchorItem.play_count;
		}
		return albumInfo;
	}
	
	private XmlyAnchorAlbumDetailAdapter createAdapter() {
		XmlyAnchorAlbumDetailAdapter adapter = new XmlyAnchorAlbumDetailAdapter(getActivity());
		// A tap plays the adapter's whole current list from pos, tagged with the album title
		// without the preset suffix and a URL for the current page and order.
		adapter.setOnAdapterItemClickListener(new XmlyAnchorAlbumDetailAdapter.OnAdapterItemClickListener() {
			@Override
			public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
				XmlyAnchorAlbumDetailAdapter tmpAdapter = getAdapter();
				if (tmpAdapter != null) {
					String search_Url = bOrder ? XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details_URL : XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details_URL_ASCEND;
					search_Url = String.format(search_Url, itemInfo.id, "YOUR_XIMALAYA_APP_ID", PAGE_SIZE, mSearchPage);
					SourceItemBase baseItem = new SourceItemBase();
					baseItem.Name = itemInfo.title;
					baseItem.Source = "Ximalaya";
					baseItem.SearchUrl = search_Url;
					baseItem.isRadio = false;

					MusicPushHelper.playQueueWithSegment(baseItem, tmpAdapter.getCurrList(), pos);
					
					withWaiting3sShowing();
				}
			}
		});
		
		// The more button opens the base class dialog for the chosen track with favourite and
		// download options and no delete option.
		adapter.setOnMoreBtnClickListener(new XmlyAnchorAlbumDetailAdapter.IOnMoreBtnClickListener() {
			@Override
			public void onItemClick(int pos, List<AlbumInfo> albumInfos) {
				setAlbumInfos(albumInfos, pos);
				setFavoriteOption();
				setOnlyDownloadVisible(true);
				setDelOption(false);
				showDlg(vptrList);
			}
		});
		return adapter;
	}

	private XmlyAnchorAlbumDetailAdapter getAdapter() {
		return adapter;
	}
	
	private void refreshContentPlayStatus() {
		XmlyAnchorAlbumDetailAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * When the menu reports TYPE_FRAGMENT_HIDE, the list is redrawn and the preset button images
	 * are reloaded on uihd.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if(data instanceof MessageMenuObject)
		{
			MessageMenuObject msg = (MessageMenuObject)data;
			if(msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						refreshContentPlayStatus();
						getKeyMapping();
					}
				});
			}
		}
	}
}

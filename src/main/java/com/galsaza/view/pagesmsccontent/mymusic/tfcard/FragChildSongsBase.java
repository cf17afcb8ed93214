/*
 * Shows one downloaded album's songs in a pull-to-refresh list under a banner header with preset
 * buttons, and leaves row loading, row clicks and preset storage to subclasses through
 * loadLocalDetails, onItemClicked and doPreset(int, List). Setup runs through initView (finds
 * views and adds the header), bindSlots (wires listeners) and onActivityCreated (builds the image
 * loader and adapter, loads the banner and fetches key mappings). Key mappings come from the
 * current server provider as a QueueContext XML string, are parsed into KeyItem lists and drive
 * button highlights and preset dialogs. Results from network callbacks reach the views by posting
 * to the uihd handler.
 */
package com.galsaza.view.pagesmsccontent.mymusic.tfcard;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.utils.GlobalInvoke;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.downloadtask.DownloadFinishedAlbumDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.model.download.DownloadAlbumInfo;
import com.galsaza.model.download.FinishDownloadTaskItemInfo;
import com.galsaza.model.menuslide.MenuSlideInstaller;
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

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;

public class FragChildSongsBase extends FragTabFavoriteBase implements IInitView {

	public static final int Per_Page = 50;
	/**
	 * Message code handled by mHandler; msg.obj must carry the chosen page as an Integer.
	 */
	public static final int MSG_SHOW_ALBUM_WITHPAGE = 205;
	/**
	 * Rows used for thumbnail loading and deletion; emptied before a sort or page reload and
	 * shortened by one on each successful delete.
	 */
	public List<AlbumInfo> mAlbumDetailList = new ArrayList<AlbumInfo>();
	public Button vBack = null;
	public TextView vTitle = null;
	public String strTitle = "";
	public String strImgUrl = "";
	public ImageView vcontent_header_img = null;
	public Button vpreset = null;
	public DlgPresetKey dlgPreset = null;
	public Button vpreset1 = null;
	public Button vpreset2 = null;
	public Button vpreset3 = null;
	public Button vpreset4 = null;
	public Button vpreset5 = null;
	public Button vpreset6 = null;
	/**
	 * True when the preset flow was started by the whole-album vpreset button, false when it came
	 * from one of the six numbered buttons.
	 */
	public boolean bPresetAll = false;
	/**
	 * Page count; zero means unknown, which keeps onLoadMore from advancing curr_Page.
	 */
	public int Total_Page = 0;
	/**
	 * Current page, starting at 1; set by mHandler and onLoadMore before they call
	 * loadLocalDetails.
	 */
	public int curr_Page = 1;
	public String searchURL = "";
	/**
	 * Sort direction flipped by btnOrder; each flip empties the rows and reloads.
	 */
	public boolean bOrder = false;
	private Button btnChooseSets;
	private Button btnOrder;
	ImageLoader mImageLoader = null;

	/**
	 * Takes effect only if called before the views are set up: initView reads strTitle for the
	 * title bar and onActivityCreated loads strImgUrl as the banner.
	 */
	public void setAlbumDetailInfo(String imgURL, String title) {
		this.strTitle = title;
		this.strImgUrl = imgURL;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_download_finished_detail;
	}

	/**
	 * Built with the no-argument constructor, so it runs posts on the looper of the thread that
	 * constructs the fragment; view changes from network callbacks are posted through it.
	 */
	public Handler uihd = new Handler();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The loader must exist before createAdapter below, which gives this same instance to the
		// adapter; its image rect is screen width by the header height dimension.
		mImageLoader = new ImageLoader(getActivity());
		// header
		mImageLoader.setImageRect(WAApplication.me.PhoneScreenWidth,
				getResources().getDimensionPixelSize(
						R.dimen.ttpod_header_height));

		vptrList.setAdapter(createAdapter());

		showContentView(true);
		// A fetched banner goes through setHeaderImage for rescaling; the stub case draws the
		// fallback through BigPictureLoader instead.
		mImageLoader.DisplayImage(strImgUrl, vcontent_header_img,
				R.drawable.global_banner, new ImageLoader.ImageLoaderCallback() {

					@Override
					public void onSuccess(ImageView vimg, Bitmap bm) {
						setHeaderImage(vimg, bm);
					}

					@Override
					public void onFillDefault(ImageView vimg, int stub_id) {
						BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
					}
				});

		// Fetches the device's key mappings so the numbered preset buttons can show which slots
		// are taken.
		getKeyMapping();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees cached bitmaps of the fragment's loader and of the adapter's loader; the null
		// checks cover a fragment whose loader or adapter was never created.
		if (this.mImageLoader != null)
			this.mImageLoader.clearCache();

		DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
		if (adapter != null)
			adapter.getImageLoader().clearCache();
	}

	@Override
	public void initView() {
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_head_layout, null);
		// Header is full screen width and two fifths of that tall, e.g. a 1080 px screen gives 432
		// px; setHeaderImage uses the same ratio.
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				WAApplication.me.PhoneScreenWidth,
				WAApplication.me.PhoneScreenWidth * 2 / 5));
		vcontent_header_img = (ImageView) headerView.findViewById(R.id.vhead_bg);
		vpreset = (Button) headerView.findViewById(R.id.vpreset);
		vpreset1 = (Button) headerView.findViewById(R.id.vpreset1);
		vpreset2 = (Button) headerView.findViewById(R.id.vpreset2);
		vpreset3 = (Button) headerView.findViewById(R.id.vpreset3);
		vpreset4 = (Button) headerView.findViewById(R.id.vpreset4);
		vpreset5 = (Button) headerView.findViewById(R.id.vpreset5);
		vpreset6 = (Button) headerView.findViewById(R.id.vpreset6);
	

		// Page-set and sort buttons start hidden, so their listeners in bindSlots fire only after
		// something makes them visible.
		btnChooseSets = (Button) headerView.findViewById(R.id.dlg_xmly_choose_setsup_btn);
		btnChooseSets.setVisibility(View.GONE);
		
        btnOrder = (Button) headerView.findViewById(R.id.dlg_xmly_choose_setorder_btn);
        btnOrder.setVisibility(View.GONE);

		vBack = (Button) cview.findViewById(R.id.vback);
		vTitle = (TextView) cview.findViewById(R.id.vtitle);
		initPTRBox(cview);
		vptrList.setDivider(null);
		vptrList.addHeaderView(headerView);
		// Title is trimmed and upper-cased; if setAlbumDetailInfo has not run yet, the bar shows
		// an empty title.
		vTitle.setText(strTitle.trim().toUpperCase());

		setEmptyText(cview,
				WAApplication.me.getResources().getString(R.string.txt_label_nothing));
		showEmptyView(false);

	}

	@Override
	public void bindSlots() {
	    btnChooseSets.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                // Gives the dialog Total_Page and mHandler, whose MSG_SHOW_ALBUM_WITHPAGE case
                // clears the rows and loads the page carried in msg.obj.
                DlgXmlyChooseSets dlg = new DlgXmlyChooseSets(getActivity(), Total_Page, mHandler);
                dlg.showAsDropDown(v, 0,10);
            }
        });
        
	    btnOrder.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Flips the sort flag and its icon, then drops cached images and current rows so
                // loadLocalDetails refills with bOrder already updated.
                if(!bOrder){
                    btnOrder.setBackgroundResource(R.drawable.choose_setorder_up_btn);
                    bOrder = true;
                }else{
                    btnOrder.setBackgroundResource(R.drawable.choose_setorder_down_btn);
                    bOrder = false;
                }
                clearImageCache();
                if (mAlbumDetailList.size() > 0) {
                    // removeAll with the list itself as argument empties it; the adapter is then
                    // notified.
                    mAlbumDetailList.removeAll(mAlbumDetailList);
                    DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                loadLocalDetails();
            }
        });
	    
		vBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves the page and tells the slide menu the fragment is hidden; deleteItem
				// repeats this sequence when the last row is removed.
				FragTabUtils.popBack(getActivity());
				MenuSlideInstaller.me().getMenuBarConfigure()
						.setFragmentHide(true);
				MenuSlideInstaller.me().notifyFragmentHide();
			}
		});

		vpreset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whole-album path: the preset dialog is titled with the album name, and the flag
				// records the path for doPreset(int, List).
				bPresetAll = true;
				doPreset(strTitle);
			}
		});

		vpreset1.setOnClickListener(btnlistener);
		vpreset2.setOnClickListener(btnlistener);
		vpreset3.setOnClickListener(btnlistener);
		vpreset4.setOnClickListener(btnlistener);
		vpreset5.setOnClickListener(btnlistener);
		vpreset6.setOnClickListener(btnlistener);

		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh ends at once and loads no data; it only drops cached images and turns
				// the adapter's initial-show mode off.
				pullToRefreshLayout.refreshCompleted();
				clearImageCache();

				DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
				if (adapter != null) {
					adapter.setInitShow(false);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// advance to the next page if one remains
				if (curr_Page < Total_Page && Total_Page != 0)
					curr_Page++;
				loadLocalDetails();
			}
		});

		vptrList.setOnScrollListener(new ScrollImageAdapterListener() {

			@Override
			public void prepareDisplayImage(AbsListView view, int scrollState) {
				// Scrolling switches the adapter to initial-show mode, and cached images are
				// dropped once the list comes to rest.
				DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
				if (adapter != null) {
					adapter.setInitShow(true);
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						clearImageCache();
				}
			}

			@Override
			public void onScrolling(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void makeDisplayImage(AbsListView absListView, int position) {
				// Loads a row's thumbnail from the albumArtURI at the same position in
				// mAlbumDetailList; any failure, such as a position past the end of the list, is
				// swallowed and no load starts.
				try {
					ImageView vimg = FragTabPTRBase.getDestImageView(
							absListView, position, R.id.vicon);

					if (vimg != null && mImageLoader != null) {
						DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
						if (adapter != null) {
							String url = mAlbumDetailList.get(position).albumArtURI;
							mImageLoader.DisplayImage(url, vimg, adapter.getDefaultCoverId(), null);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void clearImageCache() {
		if (this.mImageLoader != null)
			this.mImageLoader.clearCache();
	}

	private void getKeyMapping() {
		// Fire-and-forget query: with no provider, a failure or unparsable XML, the button
		// highlights stay as they are.
		if (WAApplication.me.GetCurrentServerProvider() != null) {
			WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(
					new IDlnaQueryListener() {

						@Override
						public void onSuccess(Map datamap) {
							// datamap must hold a QueueContext entry; the filtered list has at
							// most four items, so only buttons 1 to 4 can be highlighted from
							// here.
							String xml = datamap.get("QueueContext").toString();
							try {
								List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants
										.convertFromQueueContext(xml));
								refreshPresetBtns(keyItems);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error) {
						}
					});
		}
	}

	private void refreshPresetBtns(final List<KeyItem> keyItems) {
		// Posting moves the button changes onto uihd's thread; a null or empty list changes
		// nothing.
		if (keyItems != null && keyItems.size() > 0
				&& uihd != null) {
			uihd.post(new Runnable() {
				public void run() {
					for (int i = 0; i < keyItems.size(); i++) {
						setPresetBtnStatus(i + 1, keyItems.get(i).Name);
					}
				}
			});
		}
	}

	/**
	 * 
	 * @param pos
	 *            :btn position
	 * @param name
	 *            :btn name
	 */
	private void setPresetBtnStatus(int pos, String name) {
		// Only marks slots as taken: a named slot gets its selected image, a null or blank name
		// leaves the button as it is, and positions outside 1 to 6 do nothing.
		if (name != null && name.trim().length() > 0) {
			if (pos == 1 && vpreset1 != null)
				vpreset1.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_003_selected);
			if (pos == 2 && vpreset2 != null)
				vpreset2.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_004_selected);
			if (pos == 3 && vpreset3 != null)
				vpreset3.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_005_selected);
			if (pos == 4 && vpreset4 != null)
				vpreset4.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_006_selected);
			if (pos == 5 && vpreset5 != null)
				vpreset5.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_007_highlighted);
			if (pos == 6 && vpreset6 != null)
				vpreset6.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_008_highlighted);
		}
	}

	private void doPreset(String strHinter) {
		// Builds the dialog first, then showPresetDlg fetches mappings and shows it once they
		// arrive; picking a slot goes to doPreset(int, List), and clearing goes to
		// MusicPushHelper.presetClearKey.
		dlgPreset = new DlgPresetKey(getActivity());
		dlgPreset.setDlgTitle(strHinter);
		dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {

			@Override
			public void onItemClick(int pos, List<KeyItem> keyItems) {
				doPreset(pos, keyItems);
			}

			@Override
			public void onCliear() {
				MusicPushHelper.presetClearKey();
			}
		});
		showPresetDlg();
	}

	void showPresetDlg() {
		// Progress dialog with a ten-second fallback that hides it if the device never answers.
		WAApplication.me.showProgDlg(getActivity(), true, getResources()
				.getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);

			}
		}, 10000);
		// With no server provider the query is skipped and the progress dialog stays up until the
		// ten-second fallback runs.
		if (WAApplication.me.GetCurrentServerProvider() != null) {
			WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(
					new IDlnaQueryListener() {

						@Override
						public void onSuccess(Map datamap) {
							WAApplication.me.showProgDlg(getActivity(), false,
									null);
							// Cancels the ten-second fallback, but it removes every pending
							// callback and message on uihd, not only that one.
							uihd.removeCallbacksAndMessages(null);
							try {
								String xml = datamap.get("QueueContext")
										.toString();
								// Unlike the numbered-button path, the dialog gets the full parsed
								// list rather than the filtered one.
								final List<KeyItem> keyItems = KeyMappingQueueConstants
										.convertFromQueueContext(xml);
								if (uihd != null) {
									uihd.post(new Runnable() {
										@Override
										public void run() {
											// Skipped when the dialog was never built or is
											// already open, so repeated taps do not stack it.
											if (dlgPreset == null
													|| dlgPreset.isShowing())
												return;

											dlgPreset.showAtLocation(cview,
													Gravity.CENTER, 0, 0);
											dlgPreset.setKeyItems(keyItems);
										}
									});
								}
							} catch (Exception e) {
								// Parsing errors reuse onFailure, which hides the progress dialog
								// and cancels the fallback.
								onFailure(e);
							}
						}

						@Override
						public void onFailure(Throwable error) {
							WAApplication.me.showProgDlg(getActivity(), false,
									null);
							uihd.removeCallbacksAndMessages(null);
						}
					});
		}
	}

	/**
	 * Handles one numbered button with a zero-based slot: fetches current mappings, asks before
	 * overwriting a slot that already holds a name, and presets an empty slot straight away.
	 */
	void doClickPresetBtnItem(final int pos) {
		final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(
				getActivity());
		WAApplication.me.showProgDlg(getActivity(), true, getResources()
				.getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);

			}
		}, 10000);
		if (WAApplication.me.GetCurrentServerProvider() != null) {
			WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(
					new IDlnaQueryListener() {

						@Override
						public void onSuccess(Map datamap) {
							WAApplication.me.showProgDlg(getActivity(), false,
									null);
							uihd.removeCallbacksAndMessages(null);
							try {
								String xml = datamap.get("QueueContext")
										.toString();
								// Filtered list, so index 0 here is entry 1 of the device's list
								// and pos 0 refers to that entry.
								final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants
										.convertFromQueueContext(xml));
								if (uihd != null) {
									uihd.post(new Runnable() {
										@Override
										public void run() {
											// Positions past the filtered list do nothing; because
											// that list holds at most four items, pos 4 and 5
											// (buttons 5 and 6) always return here.
											if (pos >= keyItems.size())
												return;
											// The popup title uses the display form from
											// DlgPresetKey.getKeyItemName, while the emptiness
											// test below checks the raw Name.
											String strName = keyItems.get(pos).Name;
											strName = DlgPresetKey
													.getKeyItemName(strName);

											if (keyItems.get(pos).Name != null
													&& keyItems.get(pos).Name
															.trim().length() != 0) {
												popup.setTitle(strName);
												popup.setOnClickBtnListener(new DlgReplacePresetPopup.IOnClickBtnListener() {

													@Override
													public void onConfirm(
															Dialog dlg) {
														doPreset(pos, keyItems);
														dlg.dismiss();
													}

													@Override
													public void onCancel(
															Dialog dlg) {
														dlg.dismiss();
													}
												});
												popup.show();
											} else {
												doPreset(pos, keyItems);
											}
										}
									});
								}
							} catch (Exception e) {
								onFailure(e);
							}
						}

						@Override
						public void onFailure(Throwable error) {
							WAApplication.me.showProgDlg(getActivity(), false,
									null);
							uihd.removeCallbacksAndMessages(null);
						}
					});
		}
	}

	/**
	 * Receives page choices from DlgXmlyChooseSets; other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_ALBUM_WITHPAGE:
                if (mAlbumDetailList.size() > 0) {
	                mAlbumDetailList.removeAll(mAlbumDetailList);
	                DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
	                if (adapter != null)
	                    adapter.notifyDataSetChanged();
                }

				// msg.obj must be an Integer page number, or the cast throws.
				int iPage = ((Integer) msg.obj).intValue();
				curr_Page = iPage;

				loadLocalDetails();
				break;
			}
		}
	};

	/**
	 * Maps the six numbered buttons to zero-based slots 0 to 5 and clears bPresetAll, since this
	 * is the single-slot path.
	 */
	View.OnClickListener btnlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bPresetAll = false;
			if (v == vpreset1) {
				doClickPresetBtnItem(0);
			} else if (v == vpreset2) {
				doClickPresetBtnItem(1);
			} else if (v == vpreset3) {
				doClickPresetBtnItem(2);
			} else if (v == vpreset4) {
				doClickPresetBtnItem(3);
			} else if (v == vpreset5) {
				doClickPresetBtnItem(4);
			} else if (v == vpreset6) {
				doClickPresetBtnItem(5);
			}
		}
	};

	/**
	 * postion 0 based
	 * 
	 * @param pos
	 */
	public void doPreset(int pos, List<KeyItem> keyItems) {
	};

	/**
	 * Empty hook that subclasses override to load rows; the sort toggle, load-more and page-choice
	 * paths all call it after setting bOrder or curr_Page.
	 */
	public void loadLocalDetails() {
	}

	/**
	 * Empty hook called from the adapter's row click listener with the clicked position.
	 */
	public void onItemClicked(int pos) {
	};

	/**
	 * Filters the device's key-mapping list before it drives the preset buttons. An empty list
	 * becomes four blank KeyItems. A list of more than five keeps only indices 1 to 4; for
	 * example, seven entries give entries 1, 2, 3 and 4 as a subList view of the input. Any other
	 * size, one to five, gives the entries after index 0.
	 */
	private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list) {
		// Only the empty case builds a new list; the other branches return subList views backed by
		// the caller's list, and a null list throws on size().
		List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
		if (list.size() == 0) {
			for (int i = 0; i < 4; i++) {
				tmpKeyItems.add(new KeyItem());
			}
		} else if (list.size() > 5) {
			tmpKeyItems = list.subList(1, 5);
		} else {
			tmpKeyItems = list.subList(1, list.size());
		}
		return tmpKeyItems;
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	/**
	 * Fits the bitmap to the header height while keeping its aspect ratio, on uihd's thread; a
	 * null bitmap leaves the view untouched.
	 */
	private void setHeaderImage(final ImageView vimg, final Bitmap bmp) {
		if (uihd != null) {
			uihd.post(new Runnable() {
				public void run() {
					if (bmp != null) {
						Bitmap resultBmp = bmp;
						vimg.measure(0, 0);
						int desc_W = WAApplication.me.PhoneScreenWidth;
						int desc_H = WAApplication.me.PhoneScreenWidth * 2 / 5;

						// E.g. an 800x400 image on a 1080 px screen: desc_H is 432 and newDesc_W
						// is 800*432/400 = 864, and the scaled bitmap then goes to
						// GlobalInvoke.createNewBitmap with the 1080x432 target.
						int newDesc_W = bmp.getWidth() * desc_H
								/ bmp.getHeight();

						try {
							resultBmp = Bitmap.createScaledBitmap(resultBmp,
									newDesc_W, desc_H, true);
							vimg.setScaleType(ImageView.ScaleType.CENTER);
							Bitmap outBmp = GlobalInvoke.createNewBitmap(
									resultBmp, desc_W, desc_H);
							vimg.setImageBitmap(outBmp);
						} catch (Throwable e) {
							e.printStackTrace();
							BigPictureLoader.loadImage(vimg, getActivity(),
									R.drawable.global_banner);
						}
					}
				}
			});
		}
	}

	private DownloadFinishedAlbumDetailAdapter createAdapter() {
		DownloadFinishedAlbumDetailAdapter adapter = new DownloadFinishedAlbumDetailAdapter(
				getActivity());
		adapter.setImageLoader(mImageLoader);
		// Delete buttons start hidden; when shown, a tap asks for confirmation and then calls
		// deleteItem with the row's position.
		adapter.setDelBtnVisible(false);
		adapter.setIDelButtonClickLister(new DownloadFinishedAlbumDetailAdapter.IDelButtonClickListener() {

			@Override
			public void onBtnClick(final int pos, final AlbumInfo item) {

				final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(
						getActivity());
				popup.setAutoText(WAApplication.me.getResources().getString(R.string.global_delete_msg));
				popup.setOnClickBtnListener(new DlgReplacePresetPopup.IOnClickBtnListener() {

					@Override
					public void onCancel(Dialog dlg) {
						dlg.dismiss();

					}

					@Override
					public void onConfirm(Dialog dlg) {
						dlg.dismiss();
						// Progress stays up until a deleteItem callback hides it.
						WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
						deleteItem(pos, item);
					}
				});
				popup.show();
			}
		});

		adapter.setItemClickLister(new DownloadFinishedAlbumDetailAdapter.IOnItemClickListener() {

			@Override
			public void onItemClick(int pos) {
				onItemClicked(pos);
			}
		});
		return adapter;
	}

	/**
	 * item must be a DownloadAlbumInfo, since its fileID names the file to delete on the device.
	 */
	private void deleteItem(final int pos, final AlbumInfo item) {
		MusicPushHelper.deleteDeleteMedia("DOWNLOAD", "TotalMusic", null,
				((DownloadAlbumInfo) item).fileID + "",
				new MusicPushHelper.IDownloadToastMessageListener() {

					@Override
					public void onSuccess(String result) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currendownload_delete_success));
						uihd.post(new Runnable() {

							@Override
							public void run() {
								// Runs on uihd so the rows and the adapter change on the view's
								// thread; pos comes from when the row was tapped, so it must still
								// match the list.
								mAlbumDetailList.remove(pos);
								// Deleting the last row leaves the page the same way the back
								// button does.
								if (mAlbumDetailList == null || mAlbumDetailList.size() <= 0) {
									uihd.post(new Runnable() {
										@Override
										public void run() {
											FragTabUtils.popBack(getActivity());
											MenuSlideInstaller.me().getMenuBarConfigure().setFragmentHide(true);
											MenuSlideInstaller.me().notifyFragmentHide();
										}
									});
								}
								DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
								if (adapter != null) {
									adapter.setCurrList(mAlbumDetailList);
									adapter.notifyDataSetChanged();
								}
							}
						});
					}

					@Override
					public void onFailed(Throwable error) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currendownload_delete_failed));
					}
				});
	}

	public DownloadFinishedAlbumDetailAdapter getAdapter() {
		// addHeaderView makes the list wrap its adapter in a HeaderViewListAdapter, so the real
		// adapter is unwrapped; returns null before the list exists.
		if (null == vptrList)
			return null;

		if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) vptrList
					.getAdapter();
			return (DownloadFinishedAlbumDetailAdapter) headerViewListAdapter
					.getWrappedAdapter();
		} else {
			return (DownloadFinishedAlbumDetailAdapter) vptrList.getAdapter();
		}
	}

	/**
	 * Posts the swap so callers on any thread can use it; the new list is shown and refreshList
	 * runs right after.
	 */
	public void setAdapter(final List<AlbumInfo> albumInfoList) {
		if (uihd != null) {
			uihd.post(new Runnable() {
				public void run() {
					DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
					if (adapter != null) {
						adapter.setCurrList(albumInfoList);
						adapter.notifyDataSetChanged();
						refreshList();
					}
				}
			});
		}
	}

	public void refreshList() {
		DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
		if (adapter != null) {
			List<AlbumInfo> albumInfoList = adapter.getCurrList();
			// Notifies only when the list is null or has rows and a current device is set; an
			// empty list leaves the view as it is.
			if (albumInfoList == null || albumInfoList.size() > 0) {
				DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
				if (currentDeviceItem != null) {
					DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Turns a finished download into a DownloadAlbumInfo row, or returns null when the task has no
	 * path; itemInfo must be a FinishDownloadTaskItemInfo, and every row gets the album banner as
	 * its art and USBDiskQueue as its source type.
	 */
	public AlbumInfo parseTaskItems2Albums(BaseDownloadTaskItemInfo itemInfo) {

		FinishDownloadTaskItemInfo item = (FinishDownloadTaskItemInfo) itemInfo;

		AlbumInfo albumInfo = null;
		if (item.path != null) {
			albumInfo = new DownloadAlbumInfo();
			albumInfo.album = item.album;
			albumInfo.playUri = item.path;
			albumInfo.artist = item.artist;
			albumInfo.title = item.title;
			albumInfo.sourceType = "USBDiskQueue";
			albumInfo.albumArtURI = strImgUrl;
			((DownloadAlbumInfo) albumInfo).fileID = item.fileID;
		}

		return albumInfo;
	}

	private void refreshListStates() {
		DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		// When the slide menu reports the fragment hidden, the rows are redrawn and key mappings
		// are fetched again so the preset highlights catch up.
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (uihd != null) {
					uihd.post(new Runnable() {

						@Override
						public void run() {
							refreshListStates();
							getKeyMapping();
						}
					});

				}
			}

		}

	}

}

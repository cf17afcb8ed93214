/*
 * Shows the tracks of one album from a remote audio catalogue in a pull-to-refresh list, 50 per
 * page, with a header image and buttons to play, download, order, pick a page and assign the album
 * to device preset keys. setItemInfo must come before the views are built, because initView, the
 * searches and the presets all read itemInfo. onActivityCreated starts the first search, and each
 * result page goes through listener and doUIRefresh into anchorAlbumList, which the adapter shares
 * by reference. Preset work fetches the key mapping from the current server provider, edits one
 * KeyItem in place and sends it back through presetMusics. Every UI update that comes back from a
 * callback is posted through uihd.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.genre;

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
import com.galsaza.adapter.ximalaya.XmlyGenreAlbumDetailAdapter;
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

public class FragTabXmlyGenreAlbumDetail extends FragTabFavoriteBase implements IInitView {

    /**
     * Message code handled by mHandler. Its msg.obj must be an Integer page number, because the
     * handler casts it that way.
     */
    public static final int MSG_SHOW_ALBUM_WITHPAGE = 205;
    /**
     * Tracks per request, used in the search calls, in the preset and play URLs, and in the track
     * numbering in doUIRefresh.
     */
    private static final int PAGE_SIZE = 50;

    XmlyGenreAlbumDetailAdapter detailAdapter;

    /**
     * Shared handler for all posted UI work. Several callbacks call
     * removeCallbacksAndMessages(null) on it, which drops every pending task, including the 10
     * second progress timeouts.
     */
    Handler uihd = new Handler();

    private boolean isSearching = false;
    private TextView vtitle = null;
    private Button vback = null;
    private Button vmore = null;
    public ImageView vheadBg = null;
    public ImageView vheadbg;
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
     * True only while presetting through the full key dialog, which vpreset opens. The six slot
     * buttons set it false, so dlgPreset is only touched after doPreset(String) has created it.
     */
    boolean bPresetAll = false;

    ImageLoader mImageLoader = null;

    private XmlyAlbumItemInfo itemInfo = null;
    private Button btnChooseSets;
    private Button btnOrder;
    /**
     * Picks the request order and the numbering. When true, the first URL constant is used and
     * track numbers count down from total_Count.
     */
    private boolean bOrder = false;

    /**
     * Collects every loaded page in order. doUIRefresh hands this same list object to the adapter,
     * so clearing it here also empties the adapter's data.
     */
    private List<AlbumInfo> anchorAlbumList = new ArrayList<AlbumInfo>();
    /**
     * True when the last page returned at least one playable item. onLoadMore only moves to the
     * next page while this is set.
     */
    private boolean bNextPage = false;
    /**
     * One-based page number used in the next request and in the preset and play URLs.
     */
    private int mSearchPage = 1;
    /**
     * Total track count reported by the last successful search. It drives the descending numbering
     * and the page choice dialog.
     */
    private int total_Count = 0;

    /**
     * Must be called before initView and onActivityCreated run, since both dereference itemInfo
     * without a null check.
     */
    public void setItemInfo(XmlyAlbumItemInfo item) {
        itemInfo = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_xmly_anchor_detail;
    }

    public void clearImageCache() {
        if (mImageLoader != null)
            mImageLoader.clearCache();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Drops anything cached by a loader from an earlier creation before a new one replaces it.
        clearImageCache();
        mImageLoader = new ImageLoader(getActivity());
        mImageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, getResources().getDimensionPixelSize(R.dimen.ttpod_header_height));
        // Gives the adapter the new loader. detailAdapter comes from initView, so initView must
        // already have run or this call throws.
        detailAdapter.setImageLoader(mImageLoader);
        showContentView(true);
        // Starts the request for page mSearchPage. The header image and the key mapping load
        // alongside it, not after it.
        searchGenreAlbumDetailData();
        // Loads the album cover into the header. A loaded bitmap is scaled by setHeaderImage, and
        // the fallback shows the banner drawable through BigPictureLoader.
        mImageLoader.DisplayImage(itemInfo.cover_url, vheadBg, R.drawable.global_banner, new ImageLoader.ImageLoaderCallback() {
            @Override
            public void onSuccess(ImageView vimg, Bitmap bm) {
                setHeaderImage(vimg, bm);
            }

            @Override
            public void onFillDefault(ImageView vimg, int stub_id) {
                BigPictureLoader.loadImage(vimg, FragTabXmlyGenreAlbumDetail.this.getActivity(), stub_id);
            }
        });
        // Reads the device key mapping so that preset buttons already in use are drawn as
        // selected.
        getKeyMapping();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearImageCache();
    }

    @Override
    public void initView() {

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_head_layout, null);
        // The header is full screen width and two fifths as tall, e.g. 1080 wide gives 432 high.
        // setHeaderImage scales the cover to the same size.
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
        btnChooseSets = (Button) headerView.findViewById(R.id.dlg_xmly_choose_setsup_btn);
        btnChooseSets.setVisibility(View.VISIBLE);
        btnOrder = (Button) headerView.findViewById(R.id.dlg_xmly_choose_setorder_btn);
        btnOrder.setVisibility(View.VISIBLE);

        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);
        vmore.setVisibility(View.GONE);

        initPTRBox(cview);

        // The header is added before setAdapter, which older ListView versions require.
        vptrList.addHeaderView(headerView);
        vtitle.setText(itemInfo.title.toUpperCase());

        // The adapter is built here, so detailAdapter is non-null only after initView.
        detailAdapter = createAdapter();
        detailAdapter.setImageLoader(mImageLoader);
        vptrList.setAdapter(detailAdapter);
        setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_label_nothing));
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        btnChooseSets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the dialog the current total and mHandler, whose MSG_SHOW_ALBUM_WITHPAGE
                // case clears the list and loads the chosen page.
                DlgXmlyChooseSets dlg = new DlgXmlyChooseSets(getActivity(), total_Count, mHandler);
                dlg.showAsDropDown(v, 0, 10);
            }
        });
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the order and its button art. The data is then reloaded for the current
                // mSearchPage, which is not reset to 1.
                if (!bOrder) {
                    btnOrder.setBackgroundResource(R.drawable.choose_setorder_up_btn);
                    bOrder = true;
                } else {
                    btnOrder.setBackgroundResource(R.drawable.choose_setorder_down_btn);
                    bOrder = false;
                }
                clearImageCache();
                if (anchorAlbumList.size() > 0) {
                    // Removing the list from itself empties it. The adapter holds the same list,
                    // so it is notified at once, before the new page arrives.
                    anchorAlbumList.removeAll(anchorAlbumList);
                    detailAdapter.notifyDataSetChanged();
                }
                detailAdapter.setInitShow(false);
                searchGenreAlbumDetailData();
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
                // Uses the album title shown in the title bar as the heading of the key preset
                // dialog.
                doPreset(vtitle.getText().toString());
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down only drops cached images and ends the refresh animation. No new
                // request is sent, so the list keeps its data.
                clearImageCache();
                pullToRefreshLayout.refreshCompleted();
                detailAdapter.setInitShow(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // If the last page came back empty, the same page number is requested again
                // instead of moving past the end. For example, an empty page 3 leaves mSearchPage
                // at 3.
                if (bNextPage) {
                    mSearchPage++;
                }
                searchGenreAlbumDetailData();
            }
        });
        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {

            @Override
            public void prepareDisplayImage(AbsListView view, int scrollState) {
                // Marks the adapter as past its first display, so later images load through this
                // listener. An idle list also drops cached bitmaps.
                detailAdapter.setInitShow(true);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    clearImageCache();
                }
            }

            @Override
            public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void makeDisplayImage(AbsListView absView, int nPosition) {
                try {
                    ImageView vimg = FragTabPTRBase.getDestImageView(absView, nPosition, R.id.vicon);
                    if (vimg != null && mImageLoader != null) {
                        // nPosition is used directly as an index into anchorAlbumList. Any
                        // exception, such as an index outside the list, is swallowed so scrolling
                        // goes on.
                        String url = anchorAlbumList.get(nPosition).getAlbumArtURI();
                        mImageLoader.DisplayImage(url, vimg, detailAdapter.getDefaultCoverId(), null);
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
     * Shared handler for the download button and the six slot buttons. Slot buttons map to
     * zero-based key positions 0 to 5.
     */
    View.OnClickListener btnlistener = new View.OnClickListener() {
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
            } else if (v == vdownload) {
                doDownloadList();
            }
        }
    };

    /**
     * Asks for the device's storage info before queuing a download of every loaded track.
     */
    private void doDownloadList() {
        MusicPushHelper.getMediaDiskInfo(new MusicPushHelper.IDownloadToastMessageListener() {
            @Override
            public void onSuccess(final String msg) {
                if (uihd != null) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the part before the first colon is read. A positive number
                            // queues anchorAlbumList, zero or a blank field shows the storage card
                            // toast, and a negative number does nothing. For example, "2:x" queues
                            // the tracks and "0:x" shows the toast.
                            String[] result = msg.split(":");
                            if (result[0] != null && result[0].trim().length() > 0 && Integer.parseInt(result[0]) != 0) {
                                if (Integer.parseInt(result[0]) > 0) {
                                    MusicPushHelper.createDownloadTask(anchorAlbumList, new IDlnaQueryListener() {
                                        @Override
                                        public void onSuccess(Map datamap) {
                                            WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_adddownqueue_success));
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                            WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_adddownqueue_failed));
                                        }
                                    });
                                }
                            } else {
                                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // Any failure to read the storage info is reported with the same storage card
                // toast.
                uihd.post(new Runnable() {

                    @Override
                    public void run() {
                        WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));

                    }
                });
            }
        });
    }

    /**
     * Builds the full key dialog. Picking a key presets this album at that key, and the clear
     * action asks the device to clear a key.
     */
    private void doPreset(String strHinter) {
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

    /**
     * Shows a progress dialog that a posted task hides after 10 seconds even if the key mapping
     * never arrives.
     */
    void showPresetDlg() {
        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 10000L);

        if (WAApplication.me.GetCurrentServerProvider() != null) {
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {

                @Override
                public void onSuccess(Map datamap) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);

                    try {
                        // A missing "QueueContext" entry or a parse error ends in the catch, which
                        // hands off to onFailure and hides the progress dialog.
                        String xml = datamap.get("QueueContext").toString();
                        final List<KeyItem> keyItems = KeyMappingQueueConstants.convertFromQueueContext(xml);

                        if (uihd != null) {
                            // Cancels the 10 second timeout, along with any other pending uihd
                            // task, before posting the dialog.
                            uihd.removeCallbacksAndMessages(null);
                            uihd.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the dialog only once. If it is already open, the newly
                                    // parsed keys are not pushed into it.
                                    if (dlgPreset != null && !dlgPreset.isShowing()) {
                                        dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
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
    }

    /**
     * Presets one slot button. It fetches the key mapping, presets at once if the slot is empty,
     * and asks for confirmation in a replace popup if the slot is in use.
     */
    void doClickPresetBtnItem(final int pos) {
        final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(getActivity());

        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        uihd.postDelayed(new Runnable() {
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 10000L);

        if (WAApplication.me.GetCurrentServerProvider() != null) {
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
                @Override
                public void onSuccess(Map datamap) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);

                    try {
                        String xml = datamap.get("QueueContext").toString();
                        // Trimmed by getVaildKeyMappingList, so the list holds at most four
                        // entries, and positions are counted after the skipped first entry.
                        final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));

                        if (uihd != null) {
                            uihd.removeCallbacksAndMessages(null);
                            uihd.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A slot position past the end of the trimmed list ends the
                                    // click without any action.
                                    if (pos >= keyItems.size()) {
                                        return;
                                    }
                                    String strName = keyItems.get(pos).Name;
                                    // The raw Name decides whether the slot is empty. The
                                    // converted name from getKeyItemName is only the popup title.
                                    strName = DlgPresetKey.getKeyItemName(strName);
                                    if (keyItems.get(pos).Name == null || keyItems.get(pos).Name.trim().length() == 0) {
                                        doPreset(pos, keyItems);
                                    } else {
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
    }

    /**
     * Fetches the key mapping in the background to recolor the slot buttons. A failure is ignored
     * and the buttons keep their current look.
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

    private void refreshPresetBtns(final List<KeyItem> keyItems) {
        // Empty or null lists change nothing. Entry i colors button i + 1, so a trimmed list of at
        // most four reaches buttons 1 to 4 only.
        if (keyItems != null && keyItems.size() > 0 && uihd != null) {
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

    /**
     * Only marks a slot as taken. A blank name returns early, and no path here resets a button to
     * its unselected art.
     */
    private void setPresetBtnStatus(int pos, String name) {
        if (name == null || name.trim().length() <= 0) {
            return;
        } else {
            if (pos == 1) {
                if (vpreset1 != null) {
                    vpreset1.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_003_selected);
                }
            }
            if (pos == 2) {
                if (vpreset2 != null) {
                    vpreset2.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_004_selected);
                }
            }
            if (pos == 3) {
                if (vpreset3 != null) {
                    vpreset3.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_005_selected);
                }
            }
            if (pos == 4) {
                if (vpreset4 != null) {
                    vpreset4.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_006_selected);
                }
            }
            if (pos == 5) {
                if (vpreset5 != null) {
                    vpreset5.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_007_highlighted);
                }
            }
            if (pos == 6) {
                if (vpreset6 != null) {
                    vpreset6.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_008_highlighted);
                }
            }
        }
    }

    /**
     * Overwrites key pos with this album and sends it to the device. The KeyItem objects are
     * edited in place, so the caller's list, and any list it is a view of, sees the change.
     */
    private void doPreset(int pos, List<KeyItem> keyItems) {
        XmlyGenreAlbumDetailAdapter adapter = getAdapter();
        if (adapter != null) {

            // Stops with a toast if another key of the same source type already holds this album's
            // name. Presetting the same key again with the same album is allowed, because the
            // second test excludes the target slot.
            for (int i = 0; i < keyItems.size(); i++) {
                if (IPlayQueueTypeImpl.isExtXimalayaMusic(keyItems.get(i).Source)) {
                    String tmpKeyName = itemInfo.title + "_#~xmly";
                    String keyKeyName = keyItems.get(i).Name;
                    if (tmpKeyName.equals(keyKeyName) && !tmpKeyName.equals(keyItems.get(pos).Name)) {
                        WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
                        return;
                    }
                }
            }

            String Source = "Ximalaya";
            // Matches the order flag used for the current list. The format arguments are album id,
            // app id string, page size and current page.
            String search_Url = bOrder ? XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details_URL : XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details_URL_ASCEND;
            search_Url = String.format(search_Url, itemInfo.id, "YOUR_APP_ID", PAGE_SIZE, mSearchPage);
            final ListInfoItem infoItem = new ListInfoItem(itemInfo.title + "_#~xmly", Source, search_Url);
            // Records the current page and total so the preset carries its paging state.
            infoItem.setPages(mSearchPage, total_Count);

            // Name and picture are saved before the slot is overwritten below, so the success
            // callback can clear the old front icon.
            final String delQueueName = keyItems.get(pos).Name;
            final String strFrontPicUrl = keyItems.get(pos).PicUrl;
            String KeySource = keyItems.get(pos).Source;
            // For the two external radio source kinds tested here, no old queue name is passed for
            // deletion. Any other source passes the slot's previous name.
            if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
                infoItem.setDelQueueName("");
            } else
                infoItem.setDelQueueName(delQueueName);

            keyItems.get(pos).Name = itemInfo.title + "_#~xmly";
            keyItems.get(pos).Source = Source;
            keyItems.get(pos).PicUrl = itemInfo.cover_url;
            keyItems.get(pos).isRadioKey = false;

            presetKeyLoadingPreparing();
            // The slot is passed one-based as pos + 1, together with the adapter's current list as
            // the tracks to preset.
            presetMusics(infoItem, adapter.getCurrList(), keyItems, pos + 1, new IDlnaQueryListener() {
                @Override
                public void onSuccess(Map datamap) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);

                    WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
                    // Only the full key dialog path refreshes dlgPreset. The slot buttons are
                    // recolored later, through getKeyMapping.
                    if (bPresetAll) {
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
     * Empty input becomes four blank KeyItems. Otherwise entry 0 is skipped and the view
     * subList(1, 5) or shorter holds at most entries 1 to 4, still sharing the original KeyItem
     * objects.
     */
    private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list) {
        // Returns a view of the input when it is not empty, so changes to its items reach the
        // original list.
        List<KeyItem> tmpKeyItems = new ArrayList<>();
        if (list.size() == 0) {
            for (int i = 0; i < 4; i++) {
                tmpKeyItems.add(new KeyItem());
            }
        } else {
            tmpKeyItems = list.subList(1, Math.min(list.size(), 5));
        }
        return tmpKeyItems;
    }

    private void setHeaderImage(final ImageView vimg, final Bitmap bmp) {
        // Scales the bitmap to the header height keeping its aspect ratio, then fits it to the
        // header box. For example, an 800 by 600 bitmap on a 1080 screen becomes 576 by 432, then
        // goes into a 1080 by 432 output.
        uihd.post(new Runnable() {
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
                        BigPictureLoader.loadImage(vimg, FragTabXmlyGenreAlbumDetail.this.getActivity(), resID);
                    }
                }
            }
        });
    }

    /**
     * Requests page mSearchPage. Without a server provider, the empty view is shown and nothing is
     * sent.
     */
    private void searchGenreAlbumDetailData() {
        if (WAApplication.me.GetCurrentServerProvider() == null) {
            showEmptyView(true);
            return;
        }
        showEmptyView(false);

        // Calls made while a request is in flight are dropped. listener clears the flag on success
        // and on failure.
        if (isSearching) {
            return;
        } else {
            isSearching = true;
        }
        clearImageCache();
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details(itemInfo.id, mSearchPage, PAGE_SIZE, bOrder, listener);
    }

    /**
     * Same as searchGenreAlbumDetailData, but it jumps to the given page. mSearchPage changes only
     * after the guards pass, so a dropped call leaves the current page as it was.
     */
    private void searchGenreAlbumDetailDataWithPage(int page) {
        if (WAApplication.me.GetCurrentServerProvider() == null) {
            showEmptyView(true);
            return;
        }
        showEmptyView(false);

        if (isSearching) {
            return;
        } else {
            isSearching = true;
        }
        mSearchPage = page;
        clearImageCache();
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details(itemInfo.id, page, PAGE_SIZE, bOrder, listener);
    }

    /**
     * Turns a result page into list items, numbers them, appends them to anchorAlbumList and
     * refreshes the adapter.
     */
    private void doUIRefresh(List<XmlyAlbumItemInfo> paramList) {

        List<AlbumInfo> playingList = new ArrayList<>();
        if (paramList != null) {
            for (int i = 0; i < paramList.size(); i++) {
                // Items without a play URL become null and are skipped. Their index i still
                // counts, so the numbers keep the server position.
                AlbumInfo item = parseXmlyItem2AlbumInfo(paramList.get(i));
                if (item != null) {
                    // Descending with a total of 120: page 1 at i = 0 gives 120, and page 3 at i =
                    // 19 gives 121 - 100 - 20 = 1. Ascending: page 2 at i = 0 gives 51.
                    if (bOrder) {
                        if (item instanceof XmlyAlbumInfo)
                            ((XmlyAlbumInfo) item).mCurrIndex = total_Count + 1 - (mSearchPage - 1) * PAGE_SIZE
                                    - (i + 1);
                    } else {
                        if (item instanceof XmlyAlbumInfo)
                            ((XmlyAlbumInfo) item).mCurrIndex = (mSearchPage - 1) * PAGE_SIZE + (i + 1);
                    }
                    playingList.add(item);
                }
            }
        }

        // Only an empty result stops paging. A short last page still allows one more request.
        if (playingList == null || playingList.size() == 0)
            bNextPage = false;
        else
            bNextPage = true;

        if (playingList != null && playingList.size() > 0) {
            anchorAlbumList.addAll(playingList);
            detailAdapter.notifyDataSetChanged();
        }

        if (uihd != null) {
            // Clears every pending uihd task before posting the list refresh.
            uihd.removeCallbacksAndMessages(null);
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    XmlyGenreAlbumDetailAdapter adapter = getAdapter();
                    List<AlbumInfo> oldList = anchorAlbumList;

                    if (oldList == null || oldList.size() <= 0) {
                        showEmptyView(true);
                    }

                    if (adapter != null) {
                        adapter.setCurrList(oldList);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Callback for both search entry points. It always clears isSearching and ends the load-more
     * animation before updating the list.
     */
    XmlyHTTPRequestAction.ISearchXMLYAlbumListener listener = new XmlyHTTPRequestAction.ISearchXMLYAlbumListener() {
        @Override
        public void onSuccess(List<XmlyAlbumItemInfo> mList, int total_count) {
            isSearching = false;
            // The total is stored before doUIRefresh, because the descending numbering reads it.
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
                XmlyGenreAlbumDetailAdapter adapter = getAdapter();
                if (adapter == null) {
                    return;
                }
                // On failure the loaded pages are kept and handed back to the adapter. The
                // progress dialog is hidden in finally, even when the adapter is null and the
                // method returns early.
                List<AlbumInfo> oldList = anchorAlbumList;
                if (oldList == null || (oldList != null && oldList.size() <= 0)) {
                    showContentView(true);
                }

                adapter.setCurrList(oldList);
                adapter.notifyDataSetChanged();

            } finally {
                hideDialogDelayed();
            }
        }
    };

    /**
     * Maps one catalogue track to a list row, or returns null when it has no play URL. The album
     * name comes from itemInfo, and the unused ids and counts are zeroed.
     */
    private AlbumInfo parseXmlyItem2AlbumInfo(XmlyAlbumItemInfo anchorItem) {
        AlbumInfo albumInfo = null;

        if (anchorItem.play_url != null) {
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
            if (albumInfo instanceof XmlyAlbumInfo) {
                ((XmlyAlbumInfo) albumInfo).create_at = anchorItem.timer;
                ((XmlyAlbumInfo) albumInfo).plays_count = anchorItem.play_count;
            }
        }
        return albumInfo;
    }

    /**
     * Builds the list adapter. Tapping a row plays the loaded list from that row, and the more
     * button opens the base class's option dialog for that row.
     */
    private XmlyGenreAlbumDetailAdapter createAdapter() {
        XmlyGenreAlbumDetailAdapter adapter = new XmlyGenreAlbumDetailAdapter(getActivity());
        adapter.setOnAdapterItemClickListener(new XmlyGenreAlbumDetailAdapter.OnAdapterItemClickListener() {

            @Override
            public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
                XmlyGenreAlbumDetailAdapter tmpAdapter = getAdapter();
                if (tmpAdapter != null) {
                    // The queue carries the same paged search URL as the presets, with the current
                    // order and page, so the device can fetch further tracks.
                    String search_Url = bOrder ? XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details_URL : XmlyHTTPRequestAction.Search_XMLY_Anchor_Album_Details_URL_ASCEND;
                    search_Url = String.format(search_Url, itemInfo.id, "YOUR_APP_ID", PAGE_SIZE, mSearchPage);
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
        adapter.setOnMoreBtnClickListener(new XmlyGenreAlbumDetailAdapter.IOnMoreBtnClickListener() {
            @Override
            public void onItemClick(int pos, List<AlbumInfo> albumInfos) {
                // The option dialog offers favorite and download, with delete turned off.
                setAlbumInfos(albumInfos, pos);
                setFavoriteOption();
                setOnlyDownloadVisible(true);
                setDelOption(false);
                showDlg(vptrList);
            }
        });
        return adapter;
    }

    private XmlyGenreAlbumDetailAdapter getAdapter() {
        return detailAdapter;
    }

    /**
     * Redraws the rows so their playing state is refreshed.
     */
    private void refreshContentPlayStatus() {
        XmlyGenreAlbumDetailAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /*******************************************************************************************
     * event & callback
     ****************************************************************************************************/

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            // When a fragment-hide menu message arrives, the play state and the preset button
            // colors are refreshed on uihd.
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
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

    /**
     * Receives page choices, such as those from the choose-sets dialog. It clears the loaded list
     * and loads only the chosen page, which then replaces mSearchPage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ALBUM_WITHPAGE:
                    if (anchorAlbumList.size() > 0) {
                        anchorAlbumList.removeAll(anchorAlbumList);
                        detailAdapter.notifyDataSetChanged();
                    }
                    int iPage = (Integer) msg.obj;
                    searchGenreAlbumDetailDataWithPage(iPage);
                    break;
                default:
                    break;
            }
        }
    };

}

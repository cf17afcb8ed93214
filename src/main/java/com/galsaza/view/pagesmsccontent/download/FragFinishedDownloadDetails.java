/*
 * Shows the finished downloads of one album stored on the connected playback device, fetched 50
 * rows per page through MusicPushHelper.browseMedia and appended into mAlbumDetailList, which
 * backs the list adapter. The flow starts with setAlbumDetailInfo, which supplies the album title
 * and cover URL. initView builds the header, bindSlots wires the buttons, and onActivityCreated
 * attaches the adapter and loads the first page. The header's preset buttons read the device key
 * mapping and write this album's browse URL into a key slot. Media-manager notices arrive through
 * update and keep the rows in step with deletions and additions. Network callbacks hand their
 * results to the UI through the uihd handler.
 */
package com.galsaza.view.pagesmsccontent.download;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.utils.GlobalInvoke;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.downloadtask.DownloadFinishedAlbumDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.model.download.DownloadAlbumInfo;
import com.galsaza.model.download.FinishDownloadTaskItemInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.utils.download.MediaManageIDEnum;
import com.galsaza.utils.download.MediaManageNotifyStatus;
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
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Observer of application messages, through update, so rows can be added or removed when the
 * device reports download changes while the page is open.
 */
public class FragFinishedDownloadDetails extends FragTabFavoriteBase implements IInitView, Observer {
    /**
     * Rows currently held, in load order and across every page loaded since the last reset. The
     * same list object is handed to the adapter through setCurrList after every change, and
     * makeDisplayImage indexes into it directly.
     */
    private List<AlbumInfo> mAlbumDetailList = new ArrayList<AlbumInfo>();
    private Button vBack = null;
    private TextView vTitle = null;
    /**
     * strTitle is the album name used as the browse filter, the page title and the base of the
     * preset key name. strImgUrl is the header image and also the cover URL set on every row built
     * by parseTaskItems2Albums.
     */
    private String strTitle = "", strImgUrl = "";
    private ImageView vcontent_header_img = null;

    private Button vpreset = null;
    /**
     * Created only by doPreset(String) when the whole album is preset from the header; the preset
     * callbacks touch it only while bPresetAll is true.
     */
    public DlgPresetKey dlgPreset = null;
    Button vpreset1 = null, vpreset2 = null, vpreset3 = null, vpreset4 = null, vpreset5 = null, vpreset6 = null;
    /**
     * True when the preset came from the dialog opened by the header preset button, false when it
     * came from one of the six slot buttons. The doPreset callbacks update dlgPreset only when it
     * is true.
     */
    boolean bPresetAll = false;
    private Button btnChooseSets, btnOrder;
    /**
     * Sort direction: false browses with media type "Album" and sort flag 0; true uses
     * "AlbumInverted" and sort flag 1 in both the browse and the preset/play URLs.
     */
    private boolean bOrder = false;

    /**
     * Needs to be called before the view is built, because initView uppercases strTitle for the
     * title bar and onActivityCreated loads strImgUrl into the header.
     */
    public void setAlbumDetailInfo(String imgURL, String title) {
        strTitle = title;
        strImgUrl = imgURL;
    }

    ImageLoader mImageLoader = null;

    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructed
     * the fragment. Every network callback below uses it to get back onto the UI thread before
     * touching views or the row list.
     */
    private Handler uihd = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_download_finished_detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is created before createAdapter runs, because createAdapter hands this same
        // instance to the adapter. Built the other way round, the adapter would hold null.
        mImageLoader = new ImageLoader(getActivity());
        // Bounds decoded images to the screen width and the header height dimension, which keeps
        // large cover bitmaps small in memory.
        mImageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, (int) getResources().getDimension(R.dimen.ttpod_header_height));

        // The list already has its header view at this point, so ListView wraps this adapter in a
        // HeaderViewListAdapter; getAdapter undoes that wrapping.
        vptrList.setAdapter(createAdapter());
        showContentView(true);

        // 图片异步加载
        mImageLoader.DisplayImage(strImgUrl, vcontent_header_img, R.drawable.global_banner, new ImageLoader.ImageLoaderCallback() {
            @Override
            public void onSuccess(ImageView vimg, Bitmap bm) {
                setHeaderImage(vimg, bm);
            }

            @Override
            public void onFillDefault(ImageView vimg, int stub_id) {
                BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
            }
        });

        // First load uses curr_Page and first_Page, both 1 unless a page was already picked, with
        // the current sort order.
        loadLocalDetails();
    }

    /**
     * 界面转入后台时清除所有图片缓存
     */
    @Override
    public void onPause() {
        super.onPause();

        // Both the fragment's loader and the adapter's loader are cleared. Rows and header
        // re-decode their images when they are next displayed.
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }

        DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.getImageLoader().clearCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the device key mapping on every resume, so the preset slot buttons show which
        // slots are occupied.
        getKeyMapping();
    }

    @Override
    public void initView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_head_layout, null);
        // The header is as tall as two fifths of the screen width; at 1080 px wide that is 432 px.
        // setHeaderImage scales the cover to the same 432 px so the image fills the header.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth * 2 / 5));
        vcontent_header_img = (ImageView) headerView.findViewById(R.id.vhead_bg);
        vpreset = (Button) headerView.findViewById(R.id.vpreset);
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

        vBack = (Button) cview.findViewById(R.id.vback);
        vTitle = (TextView) cview.findViewById(R.id.vtitle);

        initPTRBox(cview);

        vptrList.setDivider(null);
        // Adding a header makes the list wrap its adapter, which is why getAdapter checks for
        // HeaderViewListAdapter.
        vptrList.addHeaderView(headerView);

        // strTitle is trimmed and uppercased for display only; the untrimmed title is still used
        // as the browse filter and in key names.
        vTitle.setText(strTitle.trim().toUpperCase());
        setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_label_nothing));
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        btnChooseSets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current Total_Page and mHandler. mHandler reacts to
                // MSG_SHOW_ALBUM_WITHPAGE by reloading from the page number carried in msg.obj.
                DlgXmlyChooseSets dlg = new DlgXmlyChooseSets(getActivity(), Total_Page, mHandler);
                dlg.showAsDropDown(v, 0, 10);
            }
        });

        //排序播放
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the sort direction and its button artwork. The rows are then dropped and
                // the current page is reloaded in the new order.
                if (!bOrder) {
                    btnOrder.setBackgroundResource(R.drawable.choose_setorder_up_btn);
                    bOrder = true;
                } else {
                    btnOrder.setBackgroundResource(R.drawable.choose_setorder_down_btn);
                    bOrder = false;
                }
                clearImageCache();
                if (mAlbumDetailList.size() > 0) {
                    // Removing the list from itself empties it. The adapter is told at once so it
                    // does not keep drawing stale rows before the reload answers.
                    mAlbumDetailList.removeAll(mAlbumDetailList);
                    DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();

                }
                // The reload restarts the row numbering at the page last requested. If pages 1 to
                // 3 were loaded, first_Page becomes 3, so a tap on row 0 later plays from page 3.
                first_Page = curr_Page;
                loadLocalDetails();
            }
        });

        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBack(getActivity());
            }
        });

        vpreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this as the dialog path, so the preset callbacks update the slot list in
                // dlgPreset.
                bPresetAll = true;
                doPreset(strTitle);
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down only ends the refresh animation and resets image state; it does not
                // fetch rows again.
                pullToRefreshLayout.refreshCompleted();
                clearImageCache();
                DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
                if (adapter != null) adapter.setInitShow(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // curr_Page advances only while more pages exist. On the last page, for example
                // curr_Page 3 of 3, the same page is fetched again, and the playUri check in
                // loadLocalDetails keeps its rows from being added twice.
                if (curr_Page < Total_Page && Total_Page != 0) {
                    curr_Page++;
                }
                loadLocalDetails();
            }
        });

        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {


            @Override
            public void prepareDisplayImage(AbsListView view, int scrollState) {
                DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
                if (adapter != null) {
                    // Switching the adapter to show images once scrolling starts, and clearing the
                    // loader's cache when scrolling stops, bounds cached bitmaps to roughly what
                    // is on screen.
                    adapter.setInitShow(true);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        clearImageCache();
                }
            }

            @Override
            public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void makeDisplayImage(AbsListView view, int index) {
                try {
                    // Any failure here, such as an index past the end of mAlbumDetailList, is
                    // caught and that image is simply not loaded.
                    ImageView vimg = FragTabPTRBase.getDestImageView(view, index, R.id.vicon);
                    if (vimg != null && mImageLoader != null) {

                        DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
                        if (adapter != null) {

                            // The index is used directly as a position in mAlbumDetailList, so it
                            // has to be counted in data rows.
                            String url = mAlbumDetailList.get(index).albumArtURI;
                            mImageLoader.DisplayImage(url, vimg, adapter.getDefaultCoverId(), null);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        vpreset1.setOnClickListener(btnlistener);
        vpreset2.setOnClickListener(btnlistener);
        vpreset3.setOnClickListener(btnlistener);
        vpreset4.setOnClickListener(btnlistener);
        vpreset5.setOnClickListener(btnlistener);
        vpreset6.setOnClickListener(btnlistener);

    }

    /**
     * 清空图片缓存
     */
    public void clearImageCache() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
    }

    /**
     * Reads the device's key mapping and highlights the slot buttons whose keys already have a
     * name. Nothing happens when no server provider is connected or the query fails.
     */
    private void getKeyMapping() {
        if (WAApplication.me.GetCurrentServerProvider() != null) {
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
                @Override
                public void onSuccess(Map datamap) {
                    String xml = datamap.get("QueueContext").toString();
                    try {
                        // The mapping arrives as XML under "QueueContext". getVaildKeyMappingList
                        // drops the first entry and keeps at most four, so only buttons 1 to 4 can
                        // be highlighted from here.
                        List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));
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
        // Button artwork is only changed on the UI thread; an empty or null list leaves the
        // buttons as they are.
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

    private void setPresetBtnStatus(int pos, String name) {
        // Slot numbers are 1-based. A slot with a blank or null name keeps its current background,
        // so this only ever turns highlighting on.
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

    /**
     * 预存到一个按钮
     *
     * @param strHinter 提示歌单名称
     */
    private void doPreset(String strHinter) {
        // Opens the preset dialog titled with the album name. Picking a slot presets this album
        // into it, and the clear action asks the device to clear a key.
        dlgPreset = new DlgPresetKey(getActivity());
        dlgPreset.setDlgTitle(strHinter);
        dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
            @Override
            public void onItemClick(final int pos, final List<KeyItem> keyItems) {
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
     * 弹出预存选择列表框
     */
    void showPresetDlg() {
        // The wait dialog is hidden by whichever comes first: the mapping answer, a failure, or
        // the 10 second hideWait timeout. With no server provider connected, only the timeout
        // hides it.
        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        final Runnable hideWait = new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        };
        uihd.postDelayed(hideWait, 10000);
        if (WAApplication.me.GetCurrentServerProvider() != null) {
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
                @Override
                public void onSuccess(Map datamap) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    try {
                        String xml = datamap.get("QueueContext").toString();
                        // The dialog gets the full parsed mapping, not the trimmed list the slot
                        // buttons use, so its item positions follow the device's own order.
                        final List<KeyItem> keyItems = KeyMappingQueueConstants.convertFromQueueContext(xml);
                        if (uihd != null) {
                            // Cancels only the 10 s timeout; other posts queued on this handler
                            // are kept.
                            uihd.removeCallbacks(hideWait);
                            uihd.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Guards against stacking a second popup if the dialog is
                                    // already open when the answer arrives.
                                    if (dlgPreset != null && !dlgPreset.isShowing()) {
                                        dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
                                        dlgPreset.setKeyItems(keyItems);
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        // A parse failure, or a missing "QueueContext" entry, takes the failure
                        // path so the wait dialog and its timeout are cleared the same way.
                        onFailure(e);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    uihd.removeCallbacks(hideWait);
                }
            });
        }
    }

    /**
     * Handles a tap on slot button pos (0 to 5). It fetches the current mapping, then presets
     * straight into an empty slot or asks for confirmation before replacing a named one.
     */
    void doClickPresetBtnItem(final int pos) {
        final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(getActivity());

        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        final Runnable hideWait = new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        };
        uihd.postDelayed(hideWait, 10000);
        if (WAApplication.me.GetCurrentServerProvider() != null) {
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
                @Override
                public void onSuccess(Map datamap) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    try {
                        String xml = datamap.get("QueueContext").toString();
                        // The trimmed list has at most four entries, so taps on buttons 5 and 6
                        // (pos 4 and 5) stop at the bounds check below.
                        final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));
                        if (uihd != null) {
                            uihd.removeCallbacks(hideWait);
                            uihd.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread after the mapping arrives. A pos past
                                    // the end of the list does nothing.
                                    if (pos >= keyItems.size()) {
                                        return;
                                    }
                                    String strName = keyItems.get(pos).Name;
                                    strName = DlgPresetKey.getKeyItemName(strName);
                                    // The blank-name test uses the raw key name; the cleaned name
                                    // from getKeyItemName is only used as the replace popup's
                                    // title.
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
                    uihd.removeCallbacks(hideWait);
                }
            });
        }
    }

    /**
     * Writes this album, at the current page and sort order, into key slot pos of keyItems and
     * sends it to the device. The keyItems entry is changed in place so the caller's list reflects
     * the new key at once.
     */
    private void doPreset(final int pos, final List<KeyItem> keyItems) {

        DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
        if (adapter != null) {

            // Refuses a second key for the same album: if another USB-disk key already carries
            // this album's key name, the preset stops with a toast. Re-presetting into the slot
            // that already holds it is allowed.
            for (int i = 0; i < keyItems.size(); i++) {
                if (IPlayQueueTypeImpl.isExtUSBDiskQueue(keyItems.get(i).Source)) {
                    String tmpKeyName = strTitle + "_#~download";
                    if (tmpKeyName.equals(keyItems.get(i).Name) && (!tmpKeyName.equals(keyItems.get(pos).Name))) {
                        WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
                        return;
                    }
                }
            }

            String tmpSearchURL = "local://{\"ObjectID\":\"%s\",\"BrowseFlag\":\"%s\",\"MediaType\":\"%s\",\"Filter\":\"%s\",\"PerPage\":\"%s\",\"Page\":\"%s\",\"Sort\":\"%s\"}";
            int tmpiSort = 0;
            if (bOrder) tmpiSort = 1;
            tmpSearchURL = String.format(tmpSearchURL, new Object[]{"DOWNLOAD", "BrowseMedia", "Album", strTitle, "" + Per_Page, "" + curr_Page, "" + tmpiSort});

            final ListInfoItem infoItem = new ListInfoItem(strTitle + "_#~download", "USBDiskQueue", tmpSearchURL);
            // The key remembers the page the user is on and the page count known from the last
            // browse.
            infoItem.setPages(curr_Page, Total_Page);

            final String delQueueName = keyItems.get(pos).Name;
            final String strFrontPicUrl = keyItems.get(pos).PicUrl;
            final String KeySource = keyItems.get(pos).Source;
            // The slot's old queue name is passed on for deletion, except when the old key was a
            // Douban or Pandora radio source, where an empty name is sent.
            if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource)
                    || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
                infoItem.setDelQueueName("");
            } else {
                infoItem.setDelQueueName(delQueueName);
            }

            // The old name, picture and source were captured above, before the slot is overwritten
            // here.
            keyItems.get(pos).Name = strTitle + "_#~download";  //prepare for the queue name to show its type
            keyItems.get(pos).Source = "USBDiskQueue";

            keyItems.get(pos).PicUrl = "";
            keyItems.get(pos).isRadioKey = false;

            // The preset call below passes pos + 1 because the device numbers keys from 1, while
            // the list here is 0-based.
            presetKeyLoadingPreparing();

            //调用预存
            presetTFCardMusics(infoItem, mAlbumDetailList, keyItems, pos + 1, new DlnaServiceProvider.IPresetQueueListener() {
                @Override
                public void onSuccess(Map dataMap) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
                    // Only the dialog path owns dlgPreset. Slot-button presets end with the toast
                    // alone.
                    if (bPresetAll) {
                        dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                        dlgPreset.refreshSuccessItems(keyItems.get(pos));
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
                    // On failure the slot entry is blanked and the dialog is told so it can show
                    // the slot as empty.
                    if (bPresetAll) {
                        keyItems.get(pos).Name = "";
                        keyItems.get(pos).PicUrl = "";
                        keyItems.get(pos).Source = "";
                        keyItems.get(pos).isRadioKey = false;
                        dlgPreset.refreshFailedItems(keyItems.get(pos), pos);
                    }
                }
            });
        }
    }

    /**
     * 得到有效的映射列表
     */
    private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list) {
        // An empty mapping gives four blank KeyItems, so callers always have four slots to index.
        // Otherwise the first entry is skipped and at most four follow: a list of 7 gives entries
        // 1 to 4, and a list of 1 gives an empty list.
        List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
        if (list.size() == 0) {
            for (int i = 0; i < 4; i++) {
                tmpKeyItems.add(new KeyItem());
            }
        } else {
            // subList returns a view backed by the parsed list, so edits to these items are edits
            // to that list.
            tmpKeyItems = list.subList(1, Math.min(list.size(), 5));
        }
        return tmpKeyItems;
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    // 查询详细数据的句柄
    private void loadLocalDetails() {
        // Fetches page curr_Page of this album with the current sort order and merges the result
        // into mAlbumDetailList. Rows are only ever appended here; callers that want a fresh list
        // empty it first.
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        showEmptyView(false);
        String tmpMediaType = "";
        if (!bOrder)
            tmpMediaType = "Album";
        else
            tmpMediaType = "AlbumInverted";

        clearImageCache();
        // The cover cache is cleared before each fetch, so rows re-request covers as they come
        // back into view.
        MusicPushHelper.browseMedia("DOWNLOAD", "BrowseMedia", tmpMediaType, strTitle, Per_Page, curr_Page, new MusicPushHelper.IOnDownloadTaskListener() {
            @Override
            public void onSuccess(final List<BaseDownloadTaskItemInfo> list, int totalPage) {
                // Total_Page is updated on the callback's thread, before the UI post. A load-more
                // check made in between sees the new count.
                Total_Page = totalPage;
                if (uihd != null) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            loadmoreCompleted();
                            DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
                            if (adapter != null) {
                                if (list == null || list.size() == 0) {
                                    showEmptyView(true);
                                } else {
                                    showEmptyView(false);
                                }
                                List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();
                                // Items without a file path come back null from
                                // parseTaskItems2Albums and are left out.
                                for (int i = 0; list != null && i < list.size(); i++) {
                                    AlbumInfo item = parseTaskItems2Albums(list.get(i));
                                    if (item != null)
                                        playingList.add(item);
                                }
                                List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();
                                List<AlbumInfo> oldList = mAlbumDetailList;
                                // Each new row is compared by playUri with the rows already held,
                                // but not with other rows from the same page. Reloading a page
                                // therefore adds only the entries that are missing.
                                if (playingList != null && playingList.size() > 0) {
                                    for (int i = 0; i < playingList.size(); i++) {
                                        DownloadAlbumInfo addItem = (DownloadAlbumInfo) playingList.get(i);
                                        boolean bSame = false;
                                        for (int j = oldList.size() - 1; j >= 0; j--) {
                                            DownloadAlbumInfo item = (DownloadAlbumInfo) oldList.get(j);
                                            if (item.playUri.equals(addItem.playUri)) {
                                                bSame = true;
                                                break;
                                            }
                                        }

                                        if (!bSame) {
                                            tmpList.add(addItem);
                                        }
                                    }
                                }
                                mAlbumDetailList.addAll(tmpList);

                                adapter.setCurrList(mAlbumDetailList);
                                adapter.notifyDataSetChanged();

                                // The wait dialog is hidden only when the adapter is present;
                                // without it, it stays up.
                                WAApplication.me.showProgDlg(getActivity(), false, null);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // On failure the adapter is re-pointed at the rows already held, so earlier pages
                // stay visible.
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        loadmoreCompleted();
                        DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
                        if (adapter != null) {
                            adapter.setCurrList(mAlbumDetailList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                // These two calls run on the callback's thread; only the list refresh above is
                // posted to the UI thread.
                WAApplication.me.showProgDlg(getActivity(), false, null);
                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.sourcemanage_currentdownload_006));
            }
        });
    }

    /**
     * Fits the downloaded cover to the header: it scales the bitmap to the header height keeping
     * its aspect ratio, then builds a header-sized bitmap from it. Any error falls back to the
     * default banner.
     */
    private void setHeaderImage(final ImageView vimg, final Bitmap bmp) {
        if (uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    if (bmp != null) {
                        Bitmap resultBmp = bmp;
                        vimg.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                        int desc_W = WAApplication.me.PhoneScreenWidth;
                        int desc_H = WAApplication.me.PhoneScreenWidth * 2 / 5;

                        int newDesc_W = 0;
                        // Width follows the aspect ratio at the header height. With a 1080 px
                        // screen, desc_H is 432; an 800×600 cover becomes 800 × 432 / 600 = 576 px
                        // wide.
                        newDesc_W = bmp.getWidth() * desc_H / bmp.getHeight();

                        try {
                            resultBmp = Bitmap.createScaledBitmap(resultBmp, newDesc_W, desc_H, true);
                            vimg.setScaleType(ImageView.ScaleType.CENTER);

                            // The output bitmap is sized to the full header, 1080×432 in the
                            // example, and shown centred.
                            Bitmap outBmp = GlobalInvoke.createNewBitmap(resultBmp, desc_W, desc_H);
                            vimg.setImageBitmap(outBmp);

                        } catch (Throwable e) {
                            e.printStackTrace();
                            BigPictureLoader.loadImage(vimg, getActivity(), R.drawable.global_banner);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the row adapter with delete buttons and row taps. A tap starts playback on the device
     * from that row; delete asks for confirmation, then removes the file on the device.
     */
    private DownloadFinishedAlbumDetailAdapter createAdapter() {
        DownloadFinishedAlbumDetailAdapter adapter = new DownloadFinishedAlbumDetailAdapter(getActivity());
        adapter.setImageLoader(mImageLoader);
        adapter.setDelBtnVisible(true);
        adapter.setIDelButtonClickLister(new DownloadFinishedAlbumDetailAdapter.IDelButtonClickListener() {
            @Override
            public void onBtnClick(final int pos, final AlbumInfo item) {
                final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(getActivity());
                popup.setAutoText(WAApplication.me.getResources().getString(R.string.global_delete_msg));
                popup.setOnClickBtnListener(new DlgReplacePresetPopup.IOnClickBtnListener() {
                    @Override
                    public void onConfirm(Dialog dlg) {
                        dlg.dismiss();
                        WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
                        // The wait dialog shown here is hidden by deleteItem's callbacks on both
                        // success and failure.
                        deleteItem(pos, item);
                    }

                    @Override
                    public void onCancel(Dialog dlg) {
                        dlg.dismiss();
                    }
                });
                popup.show();
            }
        });
        adapter.setItemClickLister(new DownloadFinishedAlbumDetailAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(final int pos) {
                // Row positions count from first_Page, the first page still held after the last
                // reset. Pages loaded by load-more continue from there.
                int tmpCurrPage = 0;
                if (pos == 0) {
                    tmpCurrPage = first_Page;
                } else {
                    // Maps a row to the page and offset the device browse uses, counting from the
                    // first page shown. With Per_Page 50 and first page 1, pos 120 gives page 3.
                    tmpCurrPage = pos / Per_Page + first_Page;
                }

                // Offset inside that page: pos 120 with 50 rows per page gives index 20 on page 3
                // when first_Page is 1.
                int tmpIndex = pos % Per_Page;
                String tmpSearchUrl = "local://{\"ObjectID\":\"%s\",\"BrowseFlag\":\"%s\",\"MediaType\":\"%s\",\"Filter\":\"%s\",\"PerPage\":\"%s\",\"Page\":\"%s\",\"Sort\":\"%s\"}";
                int tmpiSort = 0;
                if (bOrder) tmpiSort = 1;
                tmpSearchUrl = String.format(tmpSearchUrl, new Object[]{"DOWNLOAD", "BrowseMedia", "Album", strTitle, "" + Per_Page, "" + tmpCurrPage, "" + tmpiSort});

                DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
                if (adapter != null) {
                    // The device gets the page URL plus the index within it, while the adapter's
                    // whole current list is passed along as the local queue segment.
                    MusicPushHelper.playQueueWithTFCardSegment(strTitle, "USBDiskQueue", tmpSearchUrl, adapter.getCurrList(), tmpIndex);
                    withWaiting3sShowing();
                }
            }

        });

        return adapter;
    }

    /**
     * Deletes the file on the device by fileID. On success the row is removed locally, and the
     * page closes when no rows remain.
     */
    private void deleteItem(final int pos, final AlbumInfo item) {
        MusicPushHelper.deleteDeleteMedia("DOWNLOAD", "TotalMusic", null, "" + ((DownloadAlbumInfo) item).fileID, new MusicPushHelper.IDownloadToastMessageListener() {
            @Override
            public void onSuccess(String msg) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currendownload_delete_success));

                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        // The deleted item itself is removed; it may already be gone after a
                        // delete notice.
                        mAlbumDetailList.remove(item);

                        // popBack is posted rather than called, so the adapter refresh below runs
                        // first and the pop happens after this runnable finishes.
                        if (mAlbumDetailList == null || mAlbumDetailList.size() <= 0) {
                            uihd.post(new Runnable() {
                                @Override
                                public void run() {
                                    FragTabUtils.popBack(getActivity());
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

    /**
     * Returns the row adapter whether or not the list has wrapped it for the header view, or null
     * before the list exists.
     */
    private DownloadFinishedAlbumDetailAdapter getAdapter() {
        DownloadFinishedAlbumDetailAdapter adapter = null;
        if (vptrList == null) return null;

        if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) vptrList.getAdapter();
            adapter = (DownloadFinishedAlbumDetailAdapter) listAdapter.getWrappedAdapter();
        } else
            adapter = (DownloadFinishedAlbumDetailAdapter) vptrList.getAdapter();
        return adapter;
    }

    /**
     * Per_Page is fixed at 50 and used for both browsing and the position arithmetic in row taps.
     * Total_Page comes from the last browse; curr_Page is the last page requested; first_Page is
     * the page that list position 0 maps to.
     */
    private static final int Per_Page = 50;
    private int Total_Page = 0, curr_Page = 1, first_Page = 1;

    /**
     * Converts a finished download record into a row. It returns null when the record has no path,
     * and callers skip those.
     */
    private AlbumInfo parseTaskItems2Albums(BaseDownloadTaskItemInfo itemInfo) {
        FinishDownloadTaskItemInfo item = (FinishDownloadTaskItemInfo) itemInfo;
        AlbumInfo albumInfo = null;
        if (item.path != null) {
            albumInfo = new DownloadAlbumInfo();
            albumInfo.album = item.album;
            albumInfo.playUri = item.path;
            albumInfo.artist = item.artist;
            albumInfo.title = item.title;
            albumInfo.sourceType = "USBDiskQueue";

            // Every row uses the album cover passed in through setAlbumDetailInfo rather than a
            // per-track image.
            albumInfo.albumArtURI = strImgUrl;
            ((DownloadAlbumInfo) albumInfo).fileID = item.fileID;
        }
        return albumInfo;
    }

    /**
     * Message id handled by mHandler. msg.obj carries the page number as an Integer, which becomes
     * both curr_Page and first_Page before the list is reloaded.
     */
    public static final int MSG_SHOW_ALBUM_WITHPAGE = 205;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ALBUM_WITHPAGE: {
                    // The list is emptied first because loadLocalDetails only appends, and the new
                    // page starts a fresh numbering from first_Page.
                    if (mAlbumDetailList.size() > 0) {
                        mAlbumDetailList.removeAll(mAlbumDetailList);
                        DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    int iPage = (Integer) msg.obj;
                    curr_Page = iPage;
                    first_Page = iPage;
                    loadLocalDetails();
                    break;
                }
            }
        }
    };

    /**
     * Slot buttons map to 0-based positions 0 to 5. bPresetAll is cleared first so the preset
     * callbacks leave dlgPreset alone.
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
     * Drops every row whose fileID matches the notice, provided the notice names this album. If
     * the list is already empty when the notice arrives, the page is closed instead.
     */
    private void refreshListDelItem(final MediaManageNotifyStatus status) {
        uihd.post(new Runnable() {
            @Override
            public void run() {
                if (mAlbumDetailList != null && mAlbumDetailList.size() > 0) {
                    for (int i = 0; i < mAlbumDetailList.size(); i++) {
                        DownloadAlbumInfo item = (DownloadAlbumInfo) mAlbumDetailList.get(i);
                        if (item.fileID == status.fileID && strTitle.trim().equals(status.album)) {
                            mAlbumDetailList.remove(item);
                        }
                    }

                    DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.setCurrList(mAlbumDetailList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    FragTabUtils.popBack(getActivity());
                }
            }
        });
    }

    /**
     * Adds a row built from the notice when it names this album. If a row with the same playUri is
     * already held, only the adapter is refreshed. Called on the UI thread through update's post.
     */
    private void refreshListAddItem(final MediaManageNotifyStatus status) {
        if (strTitle.trim().equals(status.album)) {
            if (mAlbumDetailList == null) {
                mAlbumDetailList = new ArrayList<AlbumInfo>();
            }
            AlbumInfo albumInfo = new DownloadAlbumInfo();
            if (albumInfo != null && status.path != null) {
                albumInfo = new DownloadAlbumInfo();
                albumInfo.album = status.album;
                albumInfo.playUri = status.path;
                albumInfo.artist = status.artist;
                albumInfo.title = status.title;

                albumInfo.albumArtURI = status.albumURL;
                ((DownloadAlbumInfo) albumInfo).fileID = status.fileID;
            }
            int len = mAlbumDetailList.size();
            boolean bAdd = true;
            // Scans the whole list for a row with the same playUri; one match is enough to skip
            // the add.
            for (int i = 0; i < len; i++) {
                AlbumInfo item = mAlbumDetailList.get(i);
                if (item.playUri.equals(albumInfo.playUri)) {
                    bAdd = false;
                }
            }

            if (bAdd) {
                mAlbumDetailList.add(albumInfo);
            }

            DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.setCurrList(mAlbumDetailList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * An album-deleted notice for this album closes the page, since none of its rows remain.
     */
    private void refreshCurrAlbum(final MediaManageNotifyStatus status) {

        if (uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    if (strTitle.trim().equals(status.album)) {
                        FragTabUtils.popBack(getActivity());
                    }
                }
            });
        }
    }

    /**
     * Lets the base class handle the message first, then reacts to media-manager notices for songs
     * deleted, items added and albums deleted.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // A detached fragment has no activity for dialogs or popBack, so notices are dropped.
        if (getActivity() == null || !(data instanceof MessageMenuObject))
            return;

        MessageMenuObject msg = (MessageMenuObject) data;

        if (msg.getType() == MessageMenuType.TYPE_MEDIA_MANAGER
                && msg.getMessage() instanceof MediaManageNotifyStatus) {
            final MediaManageNotifyStatus status = (MediaManageNotifyStatus) msg.getMessage();

            // Dispatches on the UI thread. The delete and album handlers post once more before
            // touching the list, so their work runs on a later turn of the loop.
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    if (status.mmEnum == MediaManageIDEnum.TYPE_SONG_DEL) {
                        refreshListDelItem(status);
                    } else if (status.mmEnum == MediaManageIDEnum.TYPE_ADD) {
                        refreshListAddItem(status);
                    } else if (status.mmEnum == MediaManageIDEnum.TYPE_ALBUM_DEL) {
                        refreshCurrAlbum(status);
                    }
                }
            });
        }
    }
}

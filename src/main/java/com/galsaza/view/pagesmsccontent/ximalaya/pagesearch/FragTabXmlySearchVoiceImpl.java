/*
 * Shows the voice tab of a Ximalaya search on top of the generic paged search fragment, using an
 * adapter whose per-row more button calls back into this class. Tapping a row turns the whole
 * current result list into AlbumInfo entries and plays them as a queue starting at that row. An
 * optional header, turned off here by hasHeaderView, adds a banner, a download-all button and
 * preset buttons. Those buttons save the search as a device preset, either through a picker dialog
 * or straight to a fixed slot, and the device key mapping is fetched to highlight filled slots.
 * The fragment observes MenuSlideInstaller and, when a menu fragment hides, refreshes play status
 * and the key mapping on uihd.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.dosstingba.R;
import com.utils.GlobalInvoke;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.adapter.ximalaya.XmlySearchPageAdapter;
import com.galsaza.adapter.ximalaya.XmlySearchPageVoiceAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya.XmlySearchPageResults;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;
import com.galsaza.model.ximalaya.XmlySearchUtils;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragTabXmlySearchVoiceImpl extends
                FragTabXmlyPageSearchBase<XmlySearchTrackItem> implements Observer, XmlySearchPageVoiceAdapter.OnTrackMoreClickListener {

    /**
     * Dialog built by doPreset, kept in a field so its key listener can hand the same instance to
     * presetOnPosition.
     */
    protected DlgPresetKey dlgPreset;

    protected Button vplay;

    protected Button vdownload;

    protected Button vpreset;

    protected ImageView vcontent_header_img;

    /**
     * The six numbered preset buttons stay null unless the header is inflated, which is why
     * setPresetBtnStatus checks each one for null.
     */
    protected Button vpreset1 = null;
    protected Button vpreset2 = null;
    protected Button vpreset3 = null;
    protected Button vpreset4 = null;
    protected Button vpreset5 = null;
    protected Button vpreset6 = null;

    /**
     * Banner image URL, also sent as the picture of any preset made here; it stays empty until
     * setXmlyHeadImgURL is called.
     */
    private String pic_URL = "";

    public void setXmlyHeadImgURL(String pic_URL) {
        this.pic_URL = pic_URL;
    }

    /**
     * Returns false here, so getHeaderView returns null and every header-only step is skipped
     * unless a subclass returns true: button wiring, banner loading, the key-mapping fetch and the
     * click-position offset.
     */
    public boolean hasHeaderView() {
        return false;
    }

    @Override
    public void initView() {
        super.initView();
        // In the header case this banner load is also where the first key-mapping fetch starts.
        showHeaderViewBg();
    }

    @Override
    protected View getHeaderView() {
        View headerView = null;
        if (hasHeaderView()) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_head_layout, null);
            // Header height is two fifths of the screen width, so a 1080 px wide screen gives a
            // 432 px header, the same size setHeaderImage scales to.
            headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth,
                            WAApplication.me.PhoneScreenWidth * 2 / 5));
            vcontent_header_img = (ImageView) headerView.findViewById(R.id.vhead_bg);
            vdownload = (Button) headerView.findViewById(R.id.vdownload);
            vpreset = (Button) headerView.findViewById(R.id.vpreset);
            vplay = (Button) headerView.findViewById(R.id.vplay);
            vpreset1 = (Button) headerView.findViewById(R.id.vpreset1);
            vpreset2 = (Button) headerView.findViewById(R.id.vpreset2);
            vpreset3 = (Button) headerView.findViewById(R.id.vpreset3);
            vpreset4 = (Button) headerView.findViewById(R.id.vpreset4);
            vpreset5 = (Button) headerView.findViewById(R.id.vpreset5);
            vpreset6 = (Button) headerView.findViewById(R.id.vpreset6);

            // Only the download action is offered in the header; play stays hidden.
            vplay.setVisibility(View.GONE);
            vdownload.setVisibility(View.VISIBLE);
        }
        return headerView;
    }

    private void bindSlotsWithHeaderView() {
        if (hasHeaderView()) {
            vpreset.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The main preset button opens the slot picker dialog, while the six numbered
                    // buttons skip it and store directly at their slot.
                    doPreset(getXmlyTtile());
                }
            });
            vpreset1.setOnClickListener(presetBtnListener);
            vpreset2.setOnClickListener(presetBtnListener);
            vpreset3.setOnClickListener(presetBtnListener);
            vpreset4.setOnClickListener(presetBtnListener);
            vpreset5.setOnClickListener(presetBtnListener);
            vpreset6.setOnClickListener(presetBtnListener);
            vdownload.setOnClickListener(mDownloadClickListener);
        }
    }

    /**
     * Builds a new preset dialog titled with the search title. Its slot clicks go to
     * presetOnPosition together with the dialog and the key items, and its clear action goes to
     * MusicPushHelper.
     */
    private void doPreset(String strHinter) {
        dlgPreset = new DlgPresetKey(getActivity());
        dlgPreset.setDlgTitle(getXmlyTtile());

        KeyPresetAdapter.OnItemKeyClickListener listener = new KeyPresetAdapter.OnItemKeyClickListener() {

            @Override
            public void onItemClick(int pos, List<KeyItem> keyItems) {
                presetOnPosition(pos, keyItems, dlgPreset);
            }

            @Override
            public void onCliear() {
                MusicPushHelper.presetClearKey();
            }
        };
        dlgPreset.setOnItemKeyClickListener(listener);
        dlgPreset.showPresetItems(getActivity());
    }

    /**
     * Maps the clicked button to a zero-based slot, so vpreset1 stores at 0 and vpreset6 at 5,
     * while setPresetBtnStatus numbers the same buttons from 1.
     */
    View.OnClickListener presetBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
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

        private void doClickPresetBtnItem(int pos) {
            presetOnPosition(pos, null, null);
        }
    };

    /**
     * Describes the current search as a ListInfoItem: the title tagged with the _#~xmly suffix,
     * source Ximalaya, the search URL and the preset page numbers. It stores this with the
     * adapter's cached album list. With a dialog it goes through presetAll along with the key
     * items; without one, as from the header buttons, presetAt writes straight to pos.
     */
    private void presetOnPosition(int pos, List<KeyItem> keyItems, DlgPresetKey dlg) {
        String search_Url = getSearchUrl();

        String albumInfo;
        ListInfoItem listInfoItem = new ListInfoItem(getXmlyTtile() + "_#~xmly", "Ximalaya", search_Url);
        XmlySearchPageResults presetPageResults = getPresetPageInfo();
        listInfoItem.setPages(presetPageResults.page, presetPageResults.total_page);
        int position = pos;
        String picUrl = pic_URL;
        boolean isRadio = false;
        boolean isClearFontIcon = true;
        List<AlbumInfo> albumInfoList = mPageAdapter.getCacheAlbumInfo();
        // isClearFontIcon ends up true only when the call comes from the dialog with key items;
        // header buttons pass null for both and get false, so the value set above is always
        // replaced.
        if (dlg != null && keyItems != null) {
            isClearFontIcon = true;
        } else {
            isClearFontIcon = false;
        }
        // No album info string is attached to presets made here.
        albumInfo = null;
        DlgPresetKey.PresetPositionInfo presetPositionInfo = new DlgPresetKey.PresetPositionInfo(position, picUrl, isRadio,
                        isClearFontIcon, albumInfo);
        if (dlg != null) {
            DlgPresetKey.presetAll(getActivity(), dlg, listInfoItem, albumInfoList, presetPositionInfo, keyItems);
        } else {
            DlgPresetKey.presetAt(getActivity(), listInfoItem, albumInfoList, presetPositionInfo);
        }

    }

    /**
     * Loads pic_URL into the banner with global_banner as placeholder; a loaded bitmap is resized
     * by setHeaderImage and the default case goes through BigPictureLoader. The key-mapping fetch
     * sits inside this path, so it runs only when a header exists and an image loader is
     * available.
     */
    private void showHeaderViewBg() {
        if (hasHeaderView()) {
            ImageLoader imageLoader = getImageLoader();
            if (imageLoader != null) {
                imageLoader.DisplayImage(pic_URL, vcontent_header_img, R.drawable.global_banner,
                                new ImageLoader.ImageLoaderCallback() {
                                    @Override
                                    public void onSuccess(ImageView vimg, Bitmap bm) {
                                        setHeaderImage(vimg, bm);
                                    }

                                    @Override
                                    public void onFillDefault(ImageView vimg, int stub_id) {
                                        BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
                                    }
                                });
                getKeyMapping();
            }

        }
    }

    /**
     * Asks the current server provider for the key mapping, then parses the QueueContext XML from
     * the reply, trims it with getVaildKeyMappingList and applies it to the buttons. Parse errors
     * are only printed, failures are ignored, and nothing happens when no provider is set.
     */
    private void getKeyMapping() {
        if (WAApplication.me.GetCurrentServerProvider() != null)
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
                @Override
                public void onSuccess(Map datamap) {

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
                public void onFailure(Throwable e) {
                }
            });
    }

    /**
     * Drops the first entry and keeps at most four after it. An empty list yields four new
     * KeyItems, seven items yield items 1 to 4, three items yield items 1 and 2, and a single item
     * yields an empty list, which refreshPresetBtns ignores.
     */
    private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list) {
        List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
        if (list.size() == 0) {
            for (int i = 0; i < 4; i++) {
                KeyItem item = new KeyItem();
                tmpKeyItems.add(item);
            }
        } else if (list.size() > 5) {
            // subList returns a view backed by the parsed list, not a copy.
            tmpKeyItems = list.subList(1, 5);
        } else {
            tmpKeyItems = list.subList(1, list.size());
        }
        return tmpKeyItems;
    }

    private void refreshPresetBtns(final List<KeyItem> keyItems) {
        // Does nothing when uihd is null or the list is empty; otherwise the button updates are
        // posted through uihd.
        if (keyItems != null && keyItems.size() > 0 && uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < keyItems.size(); i++) {
                        // Item i goes to button i + 1, so with at most four items only buttons 1
                        // to 4 can change here.
                        setPresetBtnStatus(i + 1, keyItems.get(i).Name);
                    }
                }
            });
        }
    }

    private void setPresetBtnStatus(int pos, String name) {
        // Only a slot with a non-blank name changes its button, to a selected or highlighted
        // background; nothing here resets a button whose slot is blank.
        boolean isCusPresetBtn = (name != null) && (name.trim().length() > 0);
        if (isCusPresetBtn) {
            if (pos == 1 && vpreset1 != null) {
                vpreset1.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_003_selected);
            }

            if (pos == 2 && vpreset2 != null) {
                vpreset2.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_004_selected);
            }

            if (pos == 3 && vpreset3 != null) {
                vpreset3.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_005_selected);
            }

            if (pos == 4 && vpreset4 != null) {
                vpreset4.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_006_selected);
            }

            if (pos == 5 && vpreset5 != null) {
                vpreset5.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_007_highlighted);
            }

            if (pos == 6 && vpreset6 != null) {
                vpreset6.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_008_highlighted);
            }

        }
    }

    /**
     * Runs on uihd, and a null bitmap leaves the view as it is. The bitmap is scaled to the header
     * height keeping its aspect ratio, passed to createNewBitmap at full header size and shown
     * centered; any Throwable falls back to the global_banner drawable.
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
                    // Width at header height: a 1080 px screen gives desc_H 432, and an 800x600
                    // bitmap then gives 800 * 432 / 600 = 576.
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

    @Override
    public boolean hasMoreDialog() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy, so the installer stops calling update once the
        // fragment is destroyed.
        MenuSlideInstaller.me().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideInstaller.me().deleteObserver(this);
        AlbumMetadataUpdater.me().deleteObserver(this);
    }

    @Override
    protected XmlySearchPageAdapter<XmlySearchTrackItem> newSearchPageAdapter() {
        XmlySearchPageVoiceAdapter spAdapter = new XmlySearchPageVoiceAdapter(getActivity());
        // The adapter's per-row more button calls back to onClickMoreTrack.
        spAdapter.setOnTrackMoreClickListener(this);
        return spAdapter;
    }

    @Override
    protected XmlySearchPageType getSearchPageType() {
        return XmlySearchPageType.TYPE_VOICE;
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        mPTRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header row when there is one, so one is subtracted
                // before indexing mPageResults.
                int pos = position;
                if (hasHeaderView()) {
                    pos--;
                }

                List<XmlySearchTrackItem> curList = mPageResults.resultList;

                XmlySearchTrackItem trackItem = curList.get(pos);
                List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
                // The whole result list becomes the play queue and pos picks the starting track,
                // so the queue order matches the list order.
                for (XmlySearchTrackItem ti : curList) {
                    albumInfos.add(XmlySearchUtils.convert2AlbumInfo(ti));
                }

                String searchUrl = getSearchUrl();
                SourceItemBase baseItem = new SourceItemBase();
                baseItem.Name = trackItem.title;
                baseItem.Source = "Ximalaya";
                baseItem.SearchUrl = searchUrl;
                baseItem.isRadio = false;
                MusicPushHelper.playQueueWithSegment(baseItem, albumInfos, pos);

                // Shows the host activity's waiting indicator; withWaiting3sShowing below does
                // nothing unless the host is a MusicContentPagersActivity.
                withWaiting3sShowing();
            }
        });
        bindSlotsWithHeaderView();
    }

    protected void withWaiting3sShowing() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) activity).withWaiting3sShowing();
        }
    }

    private void refreshContentPlayStatus() {
        if (mPageAdapter != null) {
            mPageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickMoreTrack(View view, int selectIndex, XmlySearchTrackItem trackItem) {

        // Opens the base class's more dialog for this row using the cached album list and row
        // index, sets its next-play and favorite options, then signals that the menu changed.
        setOnlyDownloadVisible(true);
        showDlg(view, mPageAdapter.getCacheAlbumInfo(), selectIndex);
        setNextPlayOptionStatus();
        setFavoriteOption();

        notifyMenuChanged();
    }

    View.OnClickListener mDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Downloads the adapter's whole cached album list, not a single track.
            doDownloadList(mPageAdapter.getCacheAlbumInfo());
        }

    };

    /**
     * Checks device storage first. The reply is split on ':' and its first field read as an
     * integer: zero or blank shows the TF card toast, and a positive value queues every album for
     * download with a success or failure toast. A failed storage query also shows the TF card
     * toast.
     */
    private void doDownloadList(final List<AlbumInfo> downloadAlbumInfos) {
        MusicPushHelper.getMediaDiskInfo(new MusicPushHelper.IDownloadToastMessageListener() {
            @Override
            public void onSuccess(final String msg) {
                String result[] = { "0", "0" };
                result = msg.split(":");

                // no usable storage reported: ask for a TF card
                if (result[0] == null || result[0].trim().length() <= 0 || Integer.parseInt(result[0]) == 0)
                {
                    WAApplication.me.toastMessage(getActivity(), true,
                                    WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
                } else {
                    if (Integer.parseInt(result[0]) > 0) {
                        MusicPushHelper.createDownloadTask(downloadAlbumInfos, new IDlnaQueryListener() {
                            @Override
                            public void onSuccess(Map datamap) {
                                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources()
                                                .getString(R.string.global_adddownqueue_success));
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources()
                                                .getString(R.string.global_adddownqueue_failed));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                WAApplication.me.toastMessage(getActivity(), true,
                                WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only menu-hide messages are handled: after a menu closes, row play states are redrawn
        // and the preset slot highlights are fetched again, both posted to uihd.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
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

}

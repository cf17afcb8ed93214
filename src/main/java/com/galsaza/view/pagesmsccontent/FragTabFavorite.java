/*
 * Shows the user's favourite tracks, read from the local album store under one fixed key, in a
 * list with a banner header that holds a play button, a "preset all" button and six numbered
 * preset buttons. Once the activity exists it fills the list and asks the current device for its
 * key mapping over DLNA, so buttons whose key already holds something get a highlighted
 * background. A preset request fetches the mapping, may ask for confirmation, then doPreset pushes
 * the favourites as "MyFavouriteQueue" onto the chosen key. DLNA callbacks post UI work through
 * the shared handler uihd, which also carries a 10-second progress-dialog timeout that the
 * callbacks cancel. A TYPE_FRAGMENT_HIDE message reloads the list and the mapping.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.utils.GlobalInvoke;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.dlg.DlgReplacePresetPopup;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragTabFavorite extends FragTabFavoriteBase implements IInitView {
    /**
     * Root view inflated in onCreateView; every other view is looked up from it, so it must exist
     * before initView runs.
     */
    View cview;
    ListView vlist;
    TextView vtitle;
    Button vback;
    Button vmore;
    /**
     * Header views start null and are filled by initView; updateViewPlayStatus checks vheadView
     * for that reason.
     */
    View vheadView = null;
    ImageView vheadBg = null;
    Button vheadPlay = null;
    Button vpreset = null;
    Button vpreset1, vpreset2, vpreset3, vpreset4, vpreset5, vpreset6;
    /**
     * Created only by clickPresetBtn; doPreset callbacks touch it only when bPresetAll is true,
     * which is set on the same click path.
     */
    DlgPresetKey dlgPreset;
    /**
     * True when the preset flow starts from the header's vpreset button and the key dialog; false
     * for a single numbered button. doPreset's callbacks read it to decide whether to refresh
     * dlgPreset.
     */
    boolean bPresetAll = false;
    String strTitle = "";
    /**
     * Used both to run UI work from DLNA callbacks and to hold the 10-second progress timeout;
     * removeCallbacksAndMessages(null) drops every pending runnable on it, not only the timeout.
     */
    Handler uihd = new Handler();

    ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is sized to the full screen width and the header height dimension, matching
        // the banner it fills.
        imageLoader = new ImageLoader(getActivity());
        imageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, getResources().getDimensionPixelSize(R.dimen.ttpod_header_height));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; initView must run before bindSlots because bindSlots attaches
        // listeners to the buttons initView looks up.
        cview = inflater.inflate(R.layout.frag_menu_favorite, null);
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so vlist is already set and loadFavoriteList does real work
        // here.
        loadFavoriteList();
        getKeyMapping();
    }


    @Override
    public void initView() {
        vlist = (ListView) cview.findViewById(R.id.vlist);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);
        strTitle = getString(R.string.title_favourite);
        vtitle.setText(strTitle.toUpperCase());
        // The more button stays invisible; its listener in bindSlots does nothing.
        vmore.setVisibility(View.INVISIBLE);

        //add header view
        vheadView = LayoutInflater.from(getActivity()).inflate(R.layout.item_head_layout, null);
        // Header height is two fifths of the screen width, e.g. 1080 px wide gives 432 px;
        // setHeaderImage uses the same ratio.
        vheadView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth * 2 / 5));
        vheadBg = (ImageView) vheadView.findViewById(R.id.vhead_bg);
        vheadPlay = (Button) vheadView.findViewById(R.id.vplay);
        vpreset = (Button) vheadView.findViewById(R.id.vpreset);
        // The play button is hidden here, though clickPlayBtn stays attached to it.
        vheadPlay.setVisibility(View.GONE);
        vpreset1 = (Button) vheadView.findViewById(R.id.vpreset1);
        vpreset2 = (Button) vheadView.findViewById(R.id.vpreset2);
        vpreset3 = (Button) vheadView.findViewById(R.id.vpreset3);
        vpreset4 = (Button) vheadView.findViewById(R.id.vpreset4);
        vpreset5 = (Button) vheadView.findViewById(R.id.vpreset5);
        vpreset6 = (Button) vheadView.findViewById(R.id.vpreset6);
        vheadPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlayBtn();
            }
        });
        vpreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bPresetAll = true;
                clickPresetBtn();
            }
        });
        // Added before any adapter is set; with a header, ListView wraps the adapter in a
        // HeaderViewListAdapter, which is why later code unwraps it with an instanceof check.
        vlist.addHeaderView(vheadView);

        setEmptyText(cview, R.string.empty_place_holder);
    }

    @Override
    public void bindSlots() {
        vmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Back handling comes from the base class.
        bindSlotsForBackView(vback);

        vpreset1.setOnClickListener(listener);
        vpreset2.setOnClickListener(listener);
        vpreset3.setOnClickListener(listener);
        vpreset4.setOnClickListener(listener);
        vpreset5.setOnClickListener(listener);
        vpreset6.setOnClickListener(listener);
    }

    /**
     * Maps each of the six numbered buttons to a zero-based position, vpreset1 to 0 through
     * vpreset6 to 5, and marks the request as a single-key preset.
     */
    View.OnClickListener listener = new View.OnClickListener() {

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
     * Shows a progress dialog with a 10-second auto-dismiss, then asks the device for its key
     * mapping. On success the dialog and timeout are cleared and the trimmed key list decides what
     * happens on the UI thread. If no server provider exists, no query is sent and only the
     * timeout closes the dialog.
     */
    void doClickPresetBtnItem(int pos) {
        final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(getActivity());

        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 10000);

        if (WAApplication.me.GetCurrentServerProvider() != null) {
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
                @Override
                public void onSuccess(Map datamap) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    uihd.removeCallbacksAndMessages(null);

                    try {
                        // A missing "QueueContext" entry or bad XML throws here and is routed to
                        // onFailure, which only closes the dialog.
                        String xml = datamap.get("QueueContext").toString();
                        final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));
                        if (uihd != null) {
                            uihd.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The trimmed list holds at most four entries, so positions 4
                                    // and 5 (buttons five and six) stop here with no popup and no
                                    // preset.
                                    if (pos >= keyItems.size()) {
                                        return;
                                    }
                                    String strName = keyItems.get(pos).Name;
                                    strName = DlgPresetKey.getKeyItemName(strName);
                                    // A non-blank name means the key already holds something, so
                                    // the user confirms replacement first; a blank key is preset
                                    // at once.
                                    if (keyItems.get(pos).Name != null && keyItems.get(pos).Name.trim().length() != 0) {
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
                public void onFailure(Throwable e) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    uihd.removeCallbacksAndMessages(null);
                }
            });
        }
    }

    /**
     * Same query as doClickPresetBtnItem but with no progress dialog; failures and parse errors
     * only end the call.
     */
    private void getKeyMapping() {
        if (WAApplication.me.GetCurrentServerProvider() != null) {
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
                @Override
                public void onSuccess(Map datamap) {
                    try {
                        String xml = datamap.get("QueueContext").toString();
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

    /**
     * Posted to uihd so button backgrounds change on the handler's thread; list index i drives
     * button i + 1, e.g. index 0 lights vpreset1.
     */
    private void refreshPresetBtns(final List<KeyItem> keyItems) {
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
     * Only sets the highlighted background for a non-blank name; a blank name leaves whatever
     * background the button already has.
     */
    private void setPresetBtnStatus(int pos, String name) {
        if (name != null && name.trim().length() > 0) {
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
     * Refuses if another key already holds the favourite queue, builds the list of tracks to push,
     * records the key's old values, rewrites the key entry in place, then sends the preset. Its
     * callbacks close the progress dialog, toast the result and, in dialog mode, update dlgPreset.
     */
    private void doPreset(int pos, List<KeyItem> keyItems) {
        String queueName = "MyFavouriteQueue";

        // The check fails when any entry has a favourite-queue source and the name
        // "MyFavouriteQueue" while the target entry has another name. For keys [Fav, X] and pos 1
        // it toasts preset_exists; re-presetting the key that already holds it (pos 0) passes.
        for (int i = 0; i < keyItems.size(); i++) {
            if (IPlayQueueTypeImpl.isExtFavouriteQueue(keyItems.get(i).Source) && queueName.equals(keyItems.get(i).Name) && !queueName.equals(keyItems.get(pos).Name)) {
                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
                return;
            }
        }
        // Only tracks with a non-blank playUri and a source type other than ExtLocalQueue are
        // pushed.
        List<AlbumInfo> favouriteItems = albumAction.queryAlbumInfo("@Favorite5_@_2_@_0Default");
        List<AlbumInfo> presetLists = new ArrayList<AlbumInfo>();

        for (AlbumInfo albumInfo : favouriteItems) {
            if (albumInfo.playUri.trim().length() > 0 && !albumInfo.getSourceType().equals(IPlayQueueType.ExtLocalQueue)) {
                presetLists.add(albumInfo);
            }
        }

        ListInfoItem infoItem = new ListInfoItem(queueName, queueName);
        // The old name, picture and source are captured before the entry is overwritten below,
        // because the success and failure callbacks need them.
        final String delQueueName = keyItems.get(pos).Name;
        final String strFrontPicUrl = keyItems.get(pos).PicUrl;
        final String KeySource = keyItems.get(pos).Source;

        // For Douban or Pandora radio keys no queue name is given for deletion; for other sources
        // the old key name is passed as the queue to delete.
        if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
            infoItem.setDelQueueName("");
        } else {
            infoItem.setDelQueueName(delQueueName);
        }

        // The entry is changed in place; when the list came from getVaildKeyMappingList it is a
        // subList view, so the change writes through to the parsed list.
        keyItems.get(pos).Name = queueName;
        keyItems.get(pos).Source = "MyFavouriteQueue";
        keyItems.get(pos).PicUrl = "";
        keyItems.get(pos).isRadioKey = false;

        presetKeyLoadingPreparing();
        // The key is passed as pos + 1 because getVaildKeyMappingList dropped the device list's
        // first entry, e.g. list index 0 is device entry 1; refreshPresetBtns uses the same
        // offset.
        presetOtherCustomMusice(infoItem, presetLists, keyItems, pos + 1, new DlnaServiceProvider.IPresetQueueListener() {

            @Override
            public void onSuccess(Map arg0) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
                // Only the dialog path sets bPresetAll, so dlgPreset is non-null whenever these
                // branches run.
                if (bPresetAll) {
                    dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                    dlgPreset.refreshSuccessItems(keyItems.get(pos));
                }

            }

            @Override
            public void onFailed(Throwable arg0) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
                if (bPresetAll) {
                    // In dialog mode a failed preset blanks the entry, so the dialog shows the key
                    // as empty rather than showing the values written before the push.
                    keyItems.get(pos).Name = "";
                    keyItems.get(pos).PicUrl = "";
                    keyItems.get(pos).Source = "";
                    keyItems.get(pos).isRadioKey = false;
                    dlgPreset.refreshFailedItems(keyItems.get(pos), pos);
                }
            }
        });
    }

    /**
     * Drops the device list's first entry and keeps at most the next four. Size 7 keeps indices 1
     * to 4, size 3 keeps indices 1 and 2, size 1 gives an empty list, and size 0 gives four new
     * blank KeyItems. The non-empty results are subList views backed by the input list.
     */
    private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list) {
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

    }

    /**
     * Builds a fresh adapter from the favourite album key and shows or hides the empty placeholder
     * by its size. Row clicks play the list; the item-options click opens the options dialog.
     */
    private AlbumInfoAdapter createFavoriteAdapter() {
        List<AlbumInfo> albumInfoList = albumAction.queryAlbumInfo("@Favorite5_@_2_@_0Default");
        System.out.println(" create favorite adapter:" + albumInfoList.size());

        if (albumInfoList.size() == 0) {
            showEmptyView(cview, true);
        } else {
            showEmptyView(cview, false);
        }
        AlbumInfoAdapter adapter = new AlbumInfoAdapter(getActivity());
        adapter.setViewDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);
        adapter.setPlayingList(albumInfoList);
        adapter.setOnAlbumItemClickListener(new AlbumInfoAdapter.OnAlbumItemClickListener() {

            @Override
            public void onItemClick(int pos, List<AlbumInfo> albumInfos) {
                // Sets base-class option state before showDlg; Ximalaya tracks get no singer or
                // album options.
                setAlbumInfos(albumInfos, pos);
                setDelOption(true);
                setFavoriteOption();
                if (albumInfos.get(pos).sourceType.equals("Ximalaya")) {
                    setSingerOption(false);
                    setAlbumOption(false);
                } else {
                    setSingerOption(true);
                    setAlbumOption(true);
                }
                showDlg(vlist);
            }


        });

        adapter.setOnAdapterItemClickListener(new AlbumInfoAdapter.OnAdapterItemClickListener() {

            @Override
            public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
                int playIndex = pos;

                AlbumInfoAdapter adapter;
                if (vlist.getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) vlist.getAdapter();
                    adapter = (AlbumInfoAdapter) listAdapter.getWrappedAdapter();
                } else {
                    adapter = (AlbumInfoAdapter) vlist.getAdapter();
                }
                List<AlbumInfo> playingList = adapter.getPlayingList();
                int playIndexParam = playIndex;
                //先替换，再过滤有效歌曲
                playingList = MusicUpdateHelper.replaceAllLocal(playingList);

                SourceItemBase baseItem = new SourceItemBase();
                // Source stays the fixed favourite queue name, while Name gets a time suffix from
                // PresetModeItem.getLocalFormatTime.
                baseItem.Name = "MyFavouriteQueue" + PresetModeItem.getLocalFormatTime();
                baseItem.Source = "MyFavouriteQueue";
                baseItem.SearchUrl = "";
                baseItem.isRadio = false;
                MusicPushHelper.playQueueWithSegment(baseItem, playingList, playIndexParam);

                withWaiting3sShowing();
            }
        });

        return adapter;
    }


    @Override
    public void optionDel() {
        super.optionDel();
        AlbumInfoAdapter adapter;
        if (vlist.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) vlist.getAdapter();
            adapter = (AlbumInfoAdapter) listAdapter.getWrappedAdapter();
        } else {
            adapter = (AlbumInfoAdapter) vlist.getAdapter();
        }

        dlgSongOptions.operateList.remove(dlgSongOptions.pos);
        showHeadLayout();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the device's DLNA status only when its current track's playUri matches some
     * favourite's playUri; otherwise it shows STOPPED. With no current device nothing changes.
     */
    public void setHeaderLayoutPlayStatus() {
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (currentDeviceItem != null) {
            DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;

            boolean isValid = false;
            for (int i = 0; i < albumAction.queryAlbumInfo("@Favorite5_@_2_@_0Default").size(); i++) {
                if (devInfoExt.albumInfo.playUri.equals(albumAction.queryAlbumInfo("@Favorite5_@_2_@_0Default").get(i).playUri)) {
                    isValid = true;
                    break;
                }
            }

            if (isValid) {
                updateViewPlayStatus(devInfoExt.getDlnaPlayStatus());
            } else {
                updateViewPlayStatus("STOPPED");
            }
        }
    }

    /**
     * Does nothing before onCreateView sets vlist. The header state is refreshed before a new
     * adapter replaces the old one.
     */
    public void loadFavoriteList() {
        if (vlist != null) {
            showHeadLayout();
            vlist.setAdapter(createFavoriteAdapter());
        }
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows the play
     * drawable; any other status leaves the icon as it is.
     */
    private void updateViewPlayStatus(String playStatus) {
        if (vheadView != null) {
            if (playStatus.equals("STOPPED")) {
                vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            } else if (playStatus.equals("PLAYING")) {
                vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
            } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }


    /**
     * With favourites and a current device it shows the list, sets the play icon and loads the
     * banner. With favourites but no device, the list visibility is left unchanged. With none it
     * hides the list and shows the placeholder text.
     */
    private void showHeadLayout() {
        List<AlbumInfo> albumInfoList = albumAction.queryAlbumInfo("@Favorite5_@_2_@_0Default");
        if (albumInfoList.size() == 0) {
            showEmptyView(cview, true);
        } else {
            showEmptyView(cview, false);
        }
        if (albumInfoList.size() > 0) {
            DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
            if (currentDeviceItem != null) {
                DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
                vlist.setVisibility(View.VISIBLE);

                if (hasCurrPlayMusic()) {
                    updateViewPlayStatus(devInfoExt.getDlnaPlayStatus());
                } else {
                    updateViewPlayStatus("STOPPED");
                }
                // Reached only when the album list is non-empty, which setHeaderLayoutBackground
                // needs for its get(0).
                setHeaderLayoutBackground();
            }
        } else {
            if (vheadView != null) {
                vlist.setVisibility(View.GONE);
            }
            setEmptyText(cview, R.string.empty_place_holder);
            showEmptyView(cview, true);
        }
    }

    /**
     * True only when a current device exists and its current track's playUri equals the playUri of
     * at least one stored favourite.
     */
    private boolean hasCurrPlayMusic() {
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (currentDeviceItem != null) {
            DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;

            boolean isValid = false;
            for (int i = 0; i < albumAction.queryAlbumInfo("@Favorite5_@_2_@_0Default").size(); i++) {
                if (devInfoExt.albumInfo.playUri.equals(albumAction.queryAlbumInfo("@Favorite5_@_2_@_0Default").get(i).playUri)) {
                    isValid = true;
                    break;
                }
            }
            return isValid;
        }
        return false;
    }


    /**
     * A new key dialog is made on each tap. Picking a key runs doPreset with the dialog's list,
     * and clear asks the device to clear a key; the mapping is then fetched by showPresetDlg.
     */
    private void clickPresetBtn() {
        dlgPreset = new DlgPresetKey(getActivity());
        dlgPreset.setDlgTitle(strTitle);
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
     * Same 10-second fallback as doClickPresetBtnItem, but the mapping comes from MusicPushHelper
     * and is given to the dialog untrimmed. The dialog is shown only if it is not already visible.
     */
    void showPresetDlg() {
        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 10000);

        MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
            @Override
            public void onSuccess(final List<KeyItem> keyItems) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                uihd.removeCallbacksAndMessages(null);

                if (uihd != null) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dlgPreset != null && !dlgPreset.isShowing()) {
                                dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
                                dlgPreset.setKeyItems(keyItems);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable e) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                uihd.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * When the current track is a favourite it toggles playback: STOPPED and PAUSED_PLAYBACK send
     * play, PLAYING sends pause. The new status is stored locally so the icon changes before the
     * device reports back. Otherwise the whole favourite list starts from index 0.
     */
    private void clickPlayBtn() {
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (currentDeviceItem != null) {
            DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
            if (hasCurrPlayMusic()) {
                String playStatus = devInfoExt.getDlnaPlayStatus();
                if (playStatus.equals("STOPPED")) {
                    WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
                    playStatus = "PLAYING";
                } else if (playStatus.equals("PLAYING")) {
                    WAApplication.me.GetCurrentServerProvider().makeDlnaPause();
                    playStatus = "PAUSED_PLAYBACK";
                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
                    playStatus = "PLAYING";
                }
                devInfoExt.setDlnaPlayStatusByLocal(playStatus);
                updateViewPlayStatus(playStatus);
            } else {

                List<AlbumInfo> playingList = albumAction.queryAlbumInfo("@Favorite5_@_2_@_0Default");
                //先替换，再过滤有效歌曲
                playingList = MusicUpdateHelper.replaceAllLocal(playingList);
                //播放歌曲
                SourceItemBase baseItem = new SourceItemBase();
                baseItem.Name = "MyFavouriteQueue" + PresetModeItem.getLocalFormatTime();
                baseItem.Source = "MyFavouriteQueue";
                baseItem.SearchUrl = "";
                baseItem.isRadio = false;
                MusicPushHelper.playQueueWithSegment(baseItem, playingList, 0);

                withWaiting3sShowing();
            }
        }
    }

    /**
     * Loads the first favourite's artwork into the banner with global_banner as the stub; the
     * caller must ensure the list is not empty.
     */
    private void setHeaderLayoutBackground() {
        imageLoader.DisplayImage(albumAction.queryAlbumInfo("@Favorite5_@_2_@_0Default").get(0), vheadBg, R.drawable.global_banner, new ImageLoader.ImageLoaderCallback() {
            @Override
            public void onSuccess(ImageView vimg, Bitmap bmp) {
                setHeaderImage(vimg, bmp);
            }

            @Override
            public void onFillDefault(ImageView vimg, int stub_id) {
                BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
            }
        });
    }

    /**
     * Scales the bitmap to the header height while keeping its aspect ratio, then fits it into a
     * screen-wide bitmap. For a 1080 px screen, desc_H is 432; a 600x400 image becomes 648x432 and
     * is placed in a 1080x432 result.
     */
    private void setHeaderImage(ImageView vimg, Bitmap inBmp) {
        final ImageView vheader = vimg;
        final Bitmap bmp = inBmp;
        uihd.post(new Runnable() {
            @Override
            public void run() {
                if (bmp != null) {
                    Bitmap resultBmp = bmp;
                    vheader.measure(0, 0);
                    int desc_W = WAApplication.me.PhoneScreenWidth;
                    int desc_H = WAApplication.me.PhoneScreenWidth * 2 / 5;
                    int newDesc_W = bmp.getWidth() * desc_H / bmp.getHeight();
                    try {
                        resultBmp = Bitmap.createScaledBitmap(resultBmp, newDesc_W, desc_H, true);
                        vheader.setScaleType(ImageView.ScaleType.CENTER);
                        Bitmap outBmp = GlobalInvoke.createNewBitmap(resultBmp, desc_W, desc_H);
                        vheader.setImageBitmap(outBmp);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        int resID = R.drawable.global_banner;
                        BigPictureLoader.loadImage(vheader, getActivity(), resID);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageLoader != null) {
            // The image cache is dropped each time the fragment pauses, so banners load again
            // after resuming.
            imageLoader.clearCache();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (uihd != null) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            loadFavoriteList();
                            getKeyMapping();
                        }
                    });
                }
            }
            return;
        }
    }
}

/*
 * Shows the songs of one song-list channel in a pull-to-refresh list, loading them page by page
 * over HTTP and letting the user play them on the current device or bind the whole list to a
 * preset key on it. setDetails must supply the TTSongClassifyItem before onActivityCreated, which
 * reads its name, picture and id. searchingSection asks for a page through searchListener, and
 * doUIRefresh converts the songs to AlbumInfo, appends the new ones to songList and hands that
 * list to the adapter. Preset work reads the device's key mapping, builds a ListInfoItem carrying
 * the page counters and passes it to presetMusics. All UI posts and progress-dialog timeouts share
 * the uihd handler, so removeCallbacksAndMessages(null) in any callback cancels every pending
 * runnable at once.
 */
package com.galsaza.view.pagesmsccontent.musicttpod.ttClassify;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.utils.GlobalInvoke;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ttpod.TTMusicHTTPRequestAction;
import com.galsaza.adapter.AlbumSongsDetailsInfoAdapter;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.TTPod.TTClassify.TTSongClassifyItem;
import com.galsaza.model.TTSong;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.dlg.DlgReplacePresetPopup;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * 天天动听 歌曲内容页面
 */

public class FragTabTTPodClassifyDetails extends FragTabFavoriteBase implements IInitView {
    Button vpreset, vplay;
    PTRListView vlist;
    Button vback;
    TextView vtitle;

    AlbumSongsDetailsInfoAdapter adapter;
    TextView vLabelEmpty = null;
    /**
     * Snapshot of the adapter list taken in onPause and onStop, so that a view rebuilt on the same
     * instance can show the songs again without a new request.
     */
    List<AlbumInfo> backupAlbumInfos = null;
    Button vpreset1 = null;
    Button vpreset2 = null;
    Button vpreset3 = null;
    Button vpreset4 = null;
    Button vpreset5 = null;
    Button vpreset6 = null;
    /**
     * True when a preset starts from the vpreset dialog and false when it starts from one of the
     * six header buttons; only the dialog path makes the doPreset callbacks update dlgPreset.
     */
    boolean bPresetAll = false;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the fragment; every UI update and timeout in this class goes through it.
     */
    Handler uihd = new Handler();
    private TTSongClassifyItem songItem = null;
    /**
     * One-based page number used in both the request and the queue URL; a pull from the end
     * increments it, a failed search resets it to 1, and it survives saved state.
     */
    private int mSearchPage = 1;
    /**
     * Guards searchingSection so that only one page request runs at a time; each search callback
     * clears it.
     */
    private boolean isSearching = false;
    private boolean isFirstLoad = false;
    /**
     * Number of songs asked for per page, sent to the server and written into the queue and preset
     * URLs.
     */
    private final int PAGE_SIZE = 50;

    ImageView vcontent_header_img;

    ImageLoader imageLoader;
    /**
     * Total_Count and Page_Count come from the last successful response, and Request_Count adds up
     * the songs received; once Request_Count equals a nonzero Total_Count, searchingSection stops
     * asking.
     */
    private int Total_Count = 0;
    private int Request_Count = 0;
    private int Page_Count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the page number is restored, and isSearching is cleared so that the restored
            // fragment can start a new request.
            mSearchPage = savedInstanceState.getInt("mSearchPage");

            isSearching = false;
        }
        Log.v("vfrag", getClass().getSimpleName() + ",onCreate");

        imageLoader = new ImageLoader(getActivity());
        // The loader is sized to the screen width by the header height dimension, matching the
        // header banner it fills.
        imageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, getResources().getDimensionPixelSize(R.dimen.ttpod_header_height));

        isFirstLoad = true;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the page number is saved; songList and the count fields are not written to the
        // bundle.
        outState.putInt("mSearchPage", mSearchPage);

        isSearching = false;
        Log.v("vfrag", getClass().getSimpleName() + ",onSaveInstanceState");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_content_ttpod;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("vfrag", getClass().getSimpleName() + ",onCreateView");

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("vfrag", getClass().getSimpleName() + ",onActivityCreated  ");

        isSearching = false;
        // isFirstLoad is set to true only in onCreate. A view rebuilt on the same fragment
        // instance therefore restores backupAlbumInfos instead of requesting again.
        if (!isFirstLoad) {
            if (backupAlbumInfos != null) {
                adapter.setCurrList(backupAlbumInfos);
                adapter.notifyDataSetChanged();
            }
        } else {
            showContentView(true);
            searchingSection();
        }
        // Only pulling at the bottom triggers a refresh, which bindSlots turns into a request for
        // the next page.
        vlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        vlist.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        // songItem must already be set through setDetails, because its name, picture URL and id
        // are read here.
        vtitle.setText(songItem.songlist_name.toUpperCase());
        String strImgUrl = songItem.large_pic_url;

        // A loaded bitmap is scaled to fit the header by setHeaderImage; when the loader falls
        // back to the stub, BigPictureLoader fills the view with it instead.
        imageLoader.DisplayImage(strImgUrl, vcontent_header_img, R.drawable.global_banner, new ImageLoader.ImageLoaderCallback() {
            @Override
            public void onSuccess(ImageView vimg, Bitmap bm) {
                setHeaderImage(vimg, bm);
            }

            @Override
            public void onFillDefault(ImageView vimg, int stub_id) {
                BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
            }
        });


        isFirstLoad = false;

        // Fetches the device's key mapping so that the preset buttons show which keys are already
        // taken.
        getKeyMapping();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keeps the current list so onActivityCreated can restore it without a request.
        backupAlbumInfos = adapter.getCurrList();

        // The image cache is dropped on every pause, so the header picture is loaded again after a
        // rebuild.
        imageLoader.clearCache();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("vfrag", getClass().getSimpleName() + ",onStop  ");
        backupAlbumInfos = adapter.getCurrList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("vfrag", getClass().getSimpleName() + ",onDestroy  ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("vfrag", getClass().getSimpleName() + ",onResume  ");
    }

    /**
     * Maps the six header buttons to key positions 0 to 5 and clears bPresetAll, so the preset
     * callbacks leave dlgPreset alone.
     */
    Button.OnClickListener listener = new Button.OnClickListener() {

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

    @Override
    public void initView() {
        View vheaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_head_layout, null);
        // The header spans the screen width and is two fifths as tall; for example, a width of
        // 1080 gives 432 pixels, the same box setHeaderImage fills.
        vheaderView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth * 2 / 5));

        vcontent_header_img = (ImageView) vheaderView.findViewById(R.id.vhead_bg);

        vpreset = (Button) vheaderView.findViewById(R.id.vpreset);

        vplay = (Button) vheaderView.findViewById(R.id.vplay);
        vplay.setVisibility(View.GONE);

        vpreset1 = (Button) vheaderView.findViewById(R.id.vpreset1);
        vpreset2 = (Button) vheaderView.findViewById(R.id.vpreset2);
        vpreset3 = (Button) vheaderView.findViewById(R.id.vpreset3);
        vpreset4 = (Button) vheaderView.findViewById(R.id.vpreset4);
        vpreset5 = (Button) vheaderView.findViewById(R.id.vpreset5);
        vpreset6 = (Button) vheaderView.findViewById(R.id.vpreset6);

        // cview is the root view of the base class, inflated from getLayoutId.
        vlist = (PTRListView) cview.findViewById(R.id.vlist);
        vback = (Button) cview.findViewById(R.id.vback);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vLabelEmpty = (TextView) cview.findViewById(R.id.vlabelempty);
        vLabelEmpty.setVisibility(View.GONE);

        // The header goes in before setAdapter, because older ListView versions accept header
        // views only before an adapter is set.
        vlist.getRefreshableView().addHeaderView(vheaderView);
        vtitle.setText(getString(R.string.title_ttpod));
        vlist.getRefreshableView().setScrollingCacheEnabled(false);

        adapter = new AlbumSongsDetailsInfoAdapter(getActivity());
        vlist.setAdapter(adapter);
        adapter.setOnAlbumItemClickListener(new AlbumSongsDetailsInfoAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int pos, List<AlbumInfo> albumInfos) {
                setAlbumInfos(albumInfos, pos);
                setDelOption(false);
                setFavoriteOption();
                setSingerOption(true);
                setAlbumOption(true);
                showDlg(vlist);
            }
        });

        adapter.setOnAdapterItemClickListener(new AlbumSongsDetailsInfoAdapter.OnAdapterItemClickListener() {

            @Override
            public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
                // The queue URL carries the current mSearchPage, and the whole loaded list is
                // pushed with the tapped index as the start position.
                String url = String.format("http://api.dongting.com/channel/channel/%s/songs?size=%s&page=%s", songItem.songlist_id, PAGE_SIZE, mSearchPage);
                SourceItemBase baseItem = new SourceItemBase();
                baseItem.Name = songItem.songlist_name;
                baseItem.Source = IPlayQueueType.ExtTianTianMusic;
                baseItem.SearchUrl = url;
                baseItem.isRadio = false;
                MusicPushHelper.playQueueWithSegment(baseItem, adapter.getCurrList(), pos);
                withWaiting3sShowing();
            }
        });
    }

    @Override
    public void bindSlots() {
        vlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new page is asked for only when the last page had playable songs, no request
                // is in flight and a device is connected.
                if (bNextPage && !isSearching && WAApplication.me.GetCurrentServerProvider() != null) {
                    mSearchPage++;
                    searchingSection();
                } else {
                    // Completion is posted rather than called inline so that it runs after the
                    // refresh callback has returned.
                    uihd.post(new Runnable() {

                        @Override
                        public void run() {
                            vlist.onRefreshComplete();
                        }
                    });

                }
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
            public void onClick(View arg0) {
                // Marks this as a dialog preset before doPreset builds dlgPreset, so the success
                // and failure callbacks can update the dialog.
                bPresetAll = true;
                doPreset(vtitle.getText().toString());
            }
        });

        vplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickPlayBtn();
            }
        });

        vpreset1.setOnClickListener(listener);
        vpreset2.setOnClickListener(listener);
        vpreset3.setOnClickListener(listener);
        vpreset4.setOnClickListener(listener);
        vpreset5.setOnClickListener(listener);
        vpreset6.setOnClickListener(listener);

    }

    void doClickPresetBtnItem(final int pos) {
        // The popup is built before the key mapping arrives and is shown only when the chosen key
        // already holds something.
        final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(getActivity());
        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        // Fallback that hides the progress dialog after 10 s in case neither key-mapping callback
        // does.
        uihd.postDelayed(new Runnable() {

            @Override
            public void run() {

                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 10000);
        if (WAApplication.me.GetCurrentServerProvider() != null)
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {

                @Override
                public void onSuccess(Map datamap) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    // Cancels the 10 s fallback along with any other runnable pending on uihd.
                    uihd.removeCallbacksAndMessages(null);
                    try {
                        String xml = datamap.get("QueueContext").toString();
                        // The list is trimmed the same way as in getKeyMapping, so button position
                        // pos points at the same entry that refreshPresetBtns coloured.
                        final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));
                        if (uihd != null)
                            uihd.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Taps beyond the trimmed list do nothing; for example, a
                                    // device list of 3 entries trims to 2, so the third button
                                    // (pos 2) is ignored.
                                    if (pos >= keyItems.size()) {
                                        return;
                                    }
                                    String strName = keyItems.get(pos).Name;
                                    strName = DlgPresetKey.getKeyItemName(strName);
                                    // A key with a non-blank name asks for confirmation before it
                                    // is replaced, while an empty key is preset at once.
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
                    } catch (Exception e) {
                        // Parse errors take the failure path so that the progress dialog is still
                        // dismissed.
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

    private void getKeyMapping() {
        if (WAApplication.me.GetCurrentServerProvider() != null)
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {

                @Override
                public void onSuccess(Map datamap) {
                    // This read sits outside the try, so only the conversion and the button
                    // refresh are caught.
                    String xml = datamap.get("QueueContext").toString();

                    try {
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

    private void refreshPresetBtns(final List<KeyItem> keyItems) {
        if (keyItems != null && keyItems.size() > 0 && uihd != null) {
            uihd.post(new Runnable() {

                @Override
                public void run() {
                    // List index i drives button i + 1, and the post puts the background changes
                    // on the uihd looper.
                    for (int i = 0; i < keyItems.size(); i++) {
                        setPresetBtnStatus(i + 1, keyItems.get(i).Name);
                    }
                }
            });
        }
    }

    private void setPresetBtnStatus(int pos, String name) {
        // Blank names return early, so a button is only ever switched to its selected drawable
        // here and is never switched back.
        if (name == null || name.trim().length() <= 0) {
            return;
        }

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

    private void doPreset(int pos, List<KeyItem> keyItems) {

        // Refuses a second key for this song list; for example, if key 0 already holds this list's
        // name and the target is key 2, a preset_exists toast is shown, while targeting key 0
        // itself goes ahead and re-presets it.
        for (int i = 0; i < keyItems.size(); i++) {
            if (IPlayQueueTypeImpl.isExtTianTianMusic(keyItems.get(i).Source)) {
                String tmpKeyName = songItem.songlist_name + "_#~ttdt";
                if (tmpKeyName.equals(keyItems.get(i).Name)) {
                    if (!tmpKeyName.equals(keyItems.get(pos).Name)) {
                        WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
                        return;
                    }
                }
            }
        }

        String url = String.format("http://api.dongting.com/channel/channel/%s/songs?size=%s&page=%s", songItem.songlist_id, PAGE_SIZE, mSearchPage);

        // The key name is the song-list name with the fixed suffix, the same string the duplicate
        // check above compares with.
        ListInfoItem infoItem = new ListInfoItem(songItem.songlist_name + "_#~ttdt", IPlayQueueType.ExtTianTianMusic, url);

        // The queue item records the page reached and the page count, so the preset matches the
        // pages loaded so far.
        infoItem.setPages(mSearchPage, Page_Count);

        // The old name and picture are captured before the entry is overwritten, since the success
        // callback passes them to clearFrontIcon.
        final String delQueueName = keyItems.get(pos).Name;
        final String strFrontPicUrl = keyItems.get(pos).PicUrl;
        String KeySource = keyItems.get(pos).Source;
        // When the key being replaced holds a radio source, no queue name is given for deletion.
        if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
            infoItem.setDelQueueName("");
        } else {
            infoItem.setDelQueueName(delQueueName);
        }

        // The entry is changed in place; for a list from getVaildKeyMappingList, subList writes
        // reach the parsed list too.
        keyItems.get(pos).Name = songItem.songlist_name + "_#~ttdt";
        keyItems.get(pos).Source = IPlayQueueType.ExtTianTianMusic;
        keyItems.get(pos).PicUrl = songItem.large_pic_url;
        keyItems.get(pos).isRadioKey = false;

        presetKeyLoadingPreparing();


        // pos is zero-based in keyItems, and presetMusics receives pos + 1.
        presetMusics(infoItem, adapter.getCurrList(), keyItems, pos + 1, new IDlnaQueryListener() {

            @Override
            public void onSuccess(Map datamap) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                WAApplication.me.toastMessage(getActivity(), true, getActivity().getString(R.string.preset_ok));
                if (bPresetAll) {
                    dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                    dlgPreset.refreshSuccessItems(keyItems.get(pos));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                WAApplication.me.toastMessage(getActivity(), true, getActivity().getString(R.string.preset_failed));
                if (bPresetAll) {
                    // On failure from the dialog path the entry is blanked so the dialog shows the
                    // key as empty again.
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
     * Sizes map as follows. An empty list gives four blank KeyItems. More than five entries gives
     * the four items at indices 1 to 4, as a subList view backed by the input list. Sizes 1 to 5
     * give the entries after index 0.
     */
    private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list) {
        List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();

        if (list.size() == 0) {
            for (int i = 0; i < 4; i++) {
                // Four blank entries let positions 0 to 3 still reach doPreset when the device
                // reports no keys.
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

    public void refreshTTPodContentPlayStatus() {
        if (adapter != null) {
            List<AlbumInfo> albumInfoList = adapter.getCurrList();
            // An empty list skips the status update but still notifies the adapter below.
            if (albumInfoList.size() > 0) {
                DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;


                if (currentDeviceItem == null) {
                    return;
                }
                DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
                String playStatus;
                // The device status is used only when its current track is one of these songs;
                // otherwise the list is shown as stopped.
                if (hasCurrPlayMusic()) {
                    playStatus = devInfoExt.getDlnaPlayStatus();
                    updateViewPlayStatus(playStatus);
                } else {
                    playStatus = "STOPPED";
                    updateViewPlayStatus(playStatus);
                }

            }
            adapter.notifyDataSetChanged();
        }
    }

    private boolean hasCurrPlayMusic() {
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (currentDeviceItem != null) {

            DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
            boolean found = false;
            List<AlbumInfo> albumNewInfoList = adapter.getCurrList();
            for (int i = 0; i < albumNewInfoList.size(); i++) {
                AlbumInfo albumItem = albumNewInfoList.get(i);
                // The match is made on title, album and artist rather than on playUri, so every
                // one of these fields on the device track is read.
                if (devInfoExt.albumInfo.title.equals(albumItem.title) && devInfoExt.albumInfo.album.equals(albumItem.album) && devInfoExt.albumInfo.artist.equals(albumItem.artist)) {
                    return true;
                }
            }
            return found;
        }
        return false;
    }

    /**
     * 点击播放按钮, 播放歌曲列表
     */
    private void clickPlayBtn() {
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (currentDeviceItem != null) {
            DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
            String playStatus;
            if (hasCurrPlayMusic()) {
                playStatus = devInfoExt.getDlnaPlayStatus();
                // Toggles play and pause: stopped or paused sends play, playing sends pause, and
                // any other status string leaves the state unchanged.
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
                // The new status is stored locally right away, so the button changes before the
                // device reports back.
                devInfoExt.setDlnaPlayStatusByLocal(playStatus);
                updateViewPlayStatus(playStatus);
            } else {
                String url = String.format("http://api.dongting.com/channel/channel/%s/songs?size=%s&page=%s", songItem.songlist_id, PAGE_SIZE, mSearchPage);
                SourceItemBase baseItem = new SourceItemBase();
                baseItem.Name = songItem.songlist_name;
                baseItem.Source = IPlayQueueType.ExtTianTianMusic;
                baseItem.SearchUrl = url;
                baseItem.isRadio = false;
                // No song from this list is playing, so the whole loaded list is pushed starting
                // at index 0.
                MusicPushHelper.playQueueWithSegment(baseItem, adapter.getCurrList(), 0);
                withWaiting3sShowing();
            }
        }
    }

    private void updateViewPlayStatus(String playStatus) {
        // Stopped and paused both show the pause drawable and playing shows the play drawable; any
        // other status leaves the background unchanged.
        if (playStatus.equals("STOPPED")) {
            vplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (playStatus.equals("PLAYING")) {
            vplay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            vplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    private void doPreset(String strHinter) {
        // A new dialog is built on each call, and the dialog's item clicks use the same
        // doPreset(pos, keyItems) as the header buttons.
        dlgPreset = new DlgPresetKey(getActivity());
        dlgPreset.setDlgTitle(songItem.songlist_name);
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
        // The dialog appears only after showPresetDlg has fetched the key mapping.
        showPresetDlg();
    }

    DlgPresetKey dlgPreset;

    // 设置 歌单信息
    public void setDetails(TTSongClassifyItem songItem) {
        // A null argument is ignored, so the previous song list stays.
        if (songItem != null) {
            this.songItem = songItem;
        }
    }

    /**
     * 刷新UI 界面
     *
     * @param ttSongList 歌曲列表
     */
    private void doUIRefresh(List<TTSong> ttSongList) {
        List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();
        if (ttSongList != null) {
            for (int i = 0; i < ttSongList.size(); i++) {
                AlbumInfo item = praseTTSong2AlbumInfo(ttSongList.get(i));
                if (item != null) {
                    playingList.add(item);
                }
            }
        }
        // Paging stops when a page yields no playable songs, which includes a page whose songs all
        // lack URLs and were dropped by praseTTSong2AlbumInfo.
        if (playingList == null || playingList != null && playingList.size() == 0) {
            bNextPage = false;
        } else {
            bNextPage = true;
        }

        List<AlbumInfo> oldList = songList;
        List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();

        // Songs are compared only with what songList held before this page; two equal playUri
        // values within the same page are both added.
        int oldSize = oldList.size();
        if (playingList != null) {
            for (AlbumInfo ai : playingList) {
                boolean isSame = false;
                for (int i = oldSize - 1; i >= 0; i--) {
                    AlbumInfo old = oldList.get(i);
                    if (ai.playUri.equals(old.playUri)) {
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    ai.sourceType = IPlayQueueType.ExtTianTianMusic;
                    tmpList.add(ai);
                }
            }
        }
        // songList grows in place, and the adapter receives this same list object below.
        songList.addAll(tmpList);

        if (uihd != null) {
            // Clears pending runnables on uihd, the 15 s dialog fallback from searchingSection
            // among them.
            uihd.removeCallbacksAndMessages(null);
            uihd.post(new Runnable() {

                @Override
                public void run() {
                    List<AlbumInfo> oldList = songList;
                    // The empty label is only turned on here; searchingSection turns it off before
                    // a request.
                    if (oldList == null || oldList != null && oldList.size() <= 0) {
                        vLabelEmpty.setVisibility(View.VISIBLE);
                    }

                    adapter.setCurrList(oldList);
                    adapter.notifyDataSetChanged();

                    refreshTTPodContentPlayStatus();
                }
            });
        }
    }

    private AlbumInfo praseTTSong2AlbumInfo(TTSong song) {
        AlbumInfo albumInfo = null;
        // Songs with no URL entries give null and are skipped by the caller.
        if (song.URL_List != null && song.URL_List.size() > 0) {
            albumInfo = new AlbumInfo();
            albumInfo.song_id = song.song_id;
            albumInfo.title = song.song_name;
            albumInfo.creator = song.Singer_Name;
            albumInfo.artist = song.Singer_Name;
            albumInfo.Singer_ID = song.Singer_ID;
            albumInfo.album = song.Album_Name;
            albumInfo.album_id = song.Album_ID;
            albumInfo.sourceType = IPlayQueueType.ExtTianTianMusic;
            albumInfo.pick_count = song.Pick_Count;
            // Bitrate, duration and playUri all come from the last entry of URL_List, so they
            // describe the same stream.
            albumInfo.bitrate = song.URL_List.get(song.URL_List.size() - 1).Bitrate;
            albumInfo.duration = song.URL_List.get(song.URL_List.size() - 1).duration;

            // 取地址列表中的最后一项
            albumInfo.playUri = song.URL_List.get(song.URL_List.size() - 1).URL;

        }
        return albumInfo;
    }

    /**
     * 根据 歌单ID 请求UI更新
     */
    private void searchingSection() {

        // Without a device no request is made, the empty label is shown and isSearching is left as
        // it was.
        if (WAApplication.me.GetCurrentServerProvider() == null) {
            // 没有发现设备
            vLabelEmpty.setVisibility(View.VISIBLE);
            return;
        } else {
            vLabelEmpty.setVisibility(View.GONE);
        }

        if (isSearching) {
            return;
        }

        isSearching = true;
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        // Fallback that hides the progress dialog after 15 s if no callback does. It is posted on
        // uihd, so the search callbacks cancel it.
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 15000);
        // Stops once everything has arrived; for example, a total of 120 filled as 50, 50 and 20
        // makes Request_Count 120, so the next pull only shows the no-more-results toast.
        if (Total_Count == Request_Count && Total_Count != 0) {
            if (uihd != null) {
                // Clearing uihd cancels the 15 s fallback, and the posted runnable then clears
                // isSearching and ends the refresh itself.
                uihd.removeCallbacksAndMessages(null);
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        WAApplication.me.toastMessage(getActivity(), true, getActivity().getString(R.string.msg_ttpod_search_no_more_results));
                        isSearching = false;
                        if (vlist.isRefreshing()) {
                            vlist.onRefreshComplete();
                        }
                    }
                });
            }
        } else {
            // The request asks for page mSearchPage of PAGE_SIZE songs, and searchListener handles
            // the reply.
            TTMusicHTTPRequestAction.searchClassifySongs(songItem.songlist_name, songItem.songlist_id, mSearchPage, PAGE_SIZE, searchListener);
        }
    }

    private boolean bNextPage = false;

    TTMusicHTTPRequestAction.ITTMusicSearchSongItemsListener searchListener = new TTMusicHTTPRequestAction.ITTMusicSearchSongItemsListener() {

        @Override
        public void onSuccess(List<TTSong> ttsongList, int totalCount, int pageCount) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            // The counters are updated before doUIRefresh, so the next searchingSection call sees
            // the new totals.
            Page_Count = pageCount;
            Total_Count = totalCount;
            isSearching = false;
            vlist.onRefreshComplete();
            // A null page adds nothing to Request_Count, and doUIRefresh then treats it as empty.
            if (ttsongList != null)
                Request_Count += ttsongList.size();

            doUIRefresh(ttsongList);

        }

        @Override
        public void onFailure(Throwable e) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            isSearching = false;
            bNextPage = false;
            // The page goes back to 1 while songList and Request_Count are kept, and bNextPage
            // false blocks further pull loads until a later success.
            mSearchPage = 1;
            if (uihd != null) {
                uihd.removeCallbacksAndMessages(null);
            }

            if (songList == null || (songList != null && songList.size() <= 0))
                vLabelEmpty.setVisibility(View.VISIBLE);

            // The adapter is given songList again, so songs from earlier pages stay visible after
            // a failure.
            adapter.setCurrList(songList);
            adapter.notifyDataSetChanged();
            if (vlist.isRefreshing())
                vlist.onRefreshComplete();
        }
    };

    /**
     * Holds every song loaded so far across pages; it is the same object the adapter shows.
     */
    private List<AlbumInfo> songList = new ArrayList<AlbumInfo>();// 网路歌曲列表

    /**
     * 设置 头部封面 图片
     *
     * @param vimg 封面控件
     * @param bmp  图片
     */
    private void setHeaderImage(final ImageView vimg, final Bitmap bmp) {
        uihd.post(new Runnable() {
            @Override
            public void run() {
                // A null bitmap leaves the view unchanged.
                if (bmp != null) {
                    Bitmap resultBmp = bmp;
                    vimg.measure(0, 0);
                    // The bitmap is scaled to the header height with its aspect ratio kept; for
                    // example, with a 1080 wide screen the height is 432, and an 800 by 400 bitmap
                    // becomes 864 by 432 before createNewBitmap builds the 1080 by 432 output.
                    int desc_W = WAApplication.me.PhoneScreenWidth, desc_H = WAApplication.me.PhoneScreenWidth * 2 / 5;
                    int newImg_H = desc_H;
                    int newDesc_W = (bmp.getWidth() * newImg_H) / bmp.getHeight();
                    try {
                        resultBmp = Bitmap.createScaledBitmap(resultBmp, newDesc_W, newImg_H, true);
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

    void showPresetDlg() {

        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        // Fallback that hides the progress dialog after 10 s in case neither callback does.
        uihd.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 10000);
        if (WAApplication.me.GetCurrentServerProvider() != null)
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {

                @Override
                public void onSuccess(Map datamap) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    uihd.removeCallbacksAndMessages(null);
                    try {
                        String xml = datamap.get("QueueContext").toString();
                        // Unlike the header buttons, the dialog receives the full parsed list
                        // without trimming.
                        final List<KeyItem> keyItems = KeyMappingQueueConstants.convertFromQueueContext(xml);
                        if (uihd != null)
                            uihd.post(new Runnable() {

                                @Override
                                public void run() {
                                    // The dialog is shown and filled only if it exists and is not
                                    // already on screen, so repeated replies do not reopen it.
                                    if (dlgPreset != null && !dlgPreset.isShowing()) {
                                        dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
                                        dlgPreset.setKeyItems(keyItems);
                                    }
                                }
                            });
                    } catch (Exception e) {
                        // Parse errors take the failure path, which hides the progress dialog and
                        // clears uihd.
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


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {// 来自MessageMenuObject的消息
            MessageMenuObject msg = (MessageMenuObject) data;
            // On a fragment-hide message the play status and preset buttons are refreshed, posted
            // to uihd so the work runs on its looper.
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (uihd != null)
                    uihd.post(new Runnable() {

                        @Override
                        public void run() {
                            refreshTTPodContentPlayStatus();
                            getKeyMapping();
                        }
                    });
            }
        }
    }
}

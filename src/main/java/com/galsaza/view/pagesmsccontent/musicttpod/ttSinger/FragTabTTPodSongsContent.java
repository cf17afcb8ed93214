/*
 * Shows one singer's songs and albums in a pull-to-refresh list under a banner, fetching them page
 * by page from a remote search, and lets the user play them on the current device or store them in
 * a preset key slot. On a first load, onActivityCreated starts the song search, the banner
 * download and a key-mapping query. On a rebuilt view it puts back the list saved in onPause or
 * onStop instead. The search callbacks merge results into songList or albumList and hand them to
 * the adapter through posts on uihd. Two mirrored radio groups set clickNum, which decides what a
 * pull, a row click and the preset buttons do. A preset reads the device's key mapping, rewrites
 * one slot with this singer and pushes the current list with presetMusics.
 */
package com.galsaza.view.pagesmsccontent.musicttpod.ttSinger;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pulltorefresh.library.view.PullToRefreshBase.Mode;
import com.pulltorefresh.library.view.PullToRefreshBase.OnRefreshListener;
import com.utils.GlobalInvoke;
import com.views.view.images.downloader.AsyncImageLoader;
import com.galsaza.action.TTMusicSearchAction;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.downimage.ImageLoader.ImageLoaderCallback;
import com.galsaza.action.ttpod.TTMusicHTTPRequestAction;
import com.galsaza.action.ttpod.TTMusicHTTPRequestAction.ITTMusicSearchSingerAlbumItemsListener;
import com.galsaza.action.ttpod.TTMusicHTTPRequestAction.ITTMusicSearchSongItemsListener;
import com.galsaza.adapter.AlbumSongsDetailsInfoAdapter;
import com.galsaza.adapter.KeyPresetAdapter.OnItemKeyClickListener;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.TTPod.TTSinger.TTSongSingerItem;
import com.galsaza.model.TTSong;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.dlg.DlgReplacePresetPopup;
import com.galsaza.view.dlg.DlgReplacePresetPopup.IOnClickBtnListener;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.musicttpodsearch.album.FragTabTTPodSearchAlbum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * As an IInitView it has initView find the views and bindSlots attach the listeners.
 * onActivityCreated calls setAdapter on vlist, so vlist must already be set by initView when it
 * runs.
 */
public class FragTabTTPodSongsContent extends FragTabFavoriteBase implements IInitView {
    /**
     * Its inner ListView carries two header views, the banner and the tab row. Because of them the
     * adapter comes back wrapped, which getAdapter unwraps.
     */
    PTRListView vlist;

    Button vback;
    TextView vtitle;

    TextView vLabelEmpty = null; //empty content
    /**
     * vpreset opens the full preset dialog. vpreset1 to vpreset6 stand for slots 0 to 5 of the
     * filtered key list built in doClickPresetBtnItem.
     */
    Button vpreset, vplay, vpreset1, vpreset2, vpreset3, vpreset4, vpreset5, vpreset6;
    DlgPresetKey dlgPreset;

    /**
     * True when a preset starts from the DlgPresetKey dialog and false when it starts from a
     * header slot button. The callbacks in doPreset update dlgPreset only when it is true.
     */
    boolean bPresetAll = false;
    ImageView vcontent_header_img;

    /**
     * Filled from the adapter in onPause and onStop. onActivityCreated hands it back to the
     * adapter when isFirstLoad is false.
     */
    List<AlbumInfo> backupAlbumInfos = null; // put current album songs item
    /**
     * Bound to the looper of the thread that constructs the fragment. Network callbacks post their
     * UI work here, and the progress-dialog timeouts wait here. removeCallbacksAndMessages(null)
     * drops every pending post, the timeouts included.
     */
    Handler uihd = new Handler();

    /**********************************************TTPod*****************************************************/
    private TTSongSingerItem singerItem = null;

    /**
     * One-based page index of the song search. onRefresh raises it only after a page that returned
     * songs. onSaveInstanceState stores it.
     */
    private int mSearchPage = 1;
    /**
     * Raised on a pull in the album tab when the last album result had items.
     */
    private int mSearchAlbumPage = 1;

    /**
     * Lets only one song or album search run at a time. searchingSection and searchAlbum return at
     * once while it is true; callbacks and lifecycle methods clear it.
     */
    private boolean isSearching = false;
    /**
     * Set in onCreate and cleared once onActivityCreated has started the first load.
     */
    private boolean isFirstLoad = false;

    /**
     * Number of songs asked for per request. The same value goes into the search URL used for
     * presets and playback.
     */
    private final int PAGE_SIZE = 50;
    /**
     * Total_Count and Page_Count come from the last song response. Request_Count adds up every
     * song returned. Once Total_Count equals a non-zero Request_Count, searchingSection stops
     * requesting: with a total of 120 and pages of 50, the counts run 50, 100, 120 and the next
     * pull only shows the no-more-results toast.
     */
    private int Total_Count = 0;
    private int Request_Count = 0;
    private int Page_Count = 0;

    public ImageLoader imageLoader = null;

    private View tabView = null;
    private LinearLayout vtabLayout = null;
    private RadioGroup listRadioGroup = null;
    private RadioGroup btnRadioGroup = null;
    private RadioButton radioBtnSong = null;
    private RadioButton radioBtnAlbum = null;
    /**
     * The next-page flags record whether the last song or album response had items. A pull moves
     * to the next page only when its flag is true, so an empty or failed page is asked for again.
     */
    private boolean bSongListNextPage = false;
    private boolean bAlbumListNextPage = false;
    /**
     * Holds SONG_TYPE or ALBUM_TYPE. It is also used as the child index into both radio groups, so
     * the song button must be child 0 and the album button child 1.
     */
    private int clickNum = SONG_TYPE;
    /**
     * songList gathers every song page, with duplicate playUri values left out. albumList gathers
     * the album results. Each is handed to the adapter with setCurrList when its tab is shown.
     */
    private List<AlbumInfo> songList = new ArrayList<AlbumInfo>();
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();

    public final static int SONG_TYPE = 0;
    public final static int ALBUM_TYPE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // page index
        if (savedInstanceState != null) {
            // Only the page index is read back from the bundle.
            mSearchPage = savedInstanceState.getInt("mSearchPage");

            // searching statue -> false
            isSearching = false;
        }
        Log.v("vfrag", getClass().getSimpleName() + ",onCreate");
        // Makes the next onActivityCreated run a full first load instead of a restore.
        isFirstLoad = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save index values
        outState.putInt("mSearchPage", mSearchPage);

        // searching statue -> false
        isSearching = false;
        Log.v("vfrag", getClass().getSimpleName() + ",onSaveInstanceState");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_ttpod_singer_songs_content;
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
        // A new adapter is set each time, so the list is empty until the saved list is restored or
        // a search returns.
        vlist.setAdapter(createAdapter());

        // searching statue -> false
        isSearching = false;

        AlbumSongsDetailsInfoAdapter adapter = getAdapter();
        if (adapter != null) {
            // isFirstLoad is true only after onCreate and cleared after the first load. When
            // the view is rebuilt without a new onCreate, the list saved in onPause or onStop is
            // restored instead of searching again.
            if (!isFirstLoad) {
                if (backupAlbumInfos != null) {
                    adapter.setCurrList(backupAlbumInfos);
                    adapter.notifyDataSetChanged();
                }
            } else {
                showContentView(true);
                searchingSection();

                // The banner is requested with the singer's picture URL and album_id 0, sized to
                // the screen width and the ttpod_header_height dimension. Success is routed to
                // setHeaderImage, and a missing image to the default banner.
                imageLoader = new ImageLoader(getActivity());
                AlbumInfo albumInfo = new AlbumInfo();
                albumInfo.Singer_ID = singerItem.singer_id;
                albumInfo.artist = singerItem.singer_name;
                albumInfo.albumArtURI = singerItem.pic_url;
                albumInfo.album_id = 0;
                imageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, getResources().getDimensionPixelSize(R.dimen.ttpod_header_height));
                imageLoader.DisplayImage(albumInfo, vcontent_header_img, R.drawable.global_banner, new ImageLoaderCallback() {
                    @Override
                    public void onSuccess(ImageView vimg, Bitmap bm) {
                        setHeaderImage(vimg, bm);
                    }

                    @Override
                    public void onFillDefault(ImageView vimg, int stub_id) {
                        BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
                    }
                });

                // Pulling at the bottom of the list fires onRefresh, which loads the next song
                // page.
                vlist.setMode(Mode.PULL_FROM_END);
                vlist.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));

                vtitle.setText(singerItem.singer_name.toUpperCase());

                isFirstLoad = false;

                // preset button preparing
                getKeyMapping();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both pause and stop snapshot the adapter's list into backupAlbumInfos, so a rebuilt view
        // shows the same rows without searching again.
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
        AlbumSongsDetailsInfoAdapter adapter = getAdapter();
        if (adapter != null) {
            backupAlbumInfos = adapter.getCurrList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("vfrag", getClass().getSimpleName() + ",onStop  ");
        AlbumSongsDetailsInfoAdapter adapter = getAdapter();
        if (adapter != null) {
            backupAlbumInfos = adapter.getCurrList();
        }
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

    @Override
    public void initView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_head_layout, null);
        // The header is inflated with no parent, so it gets explicit list layout params: the
        // screen width and two fifths of it as height, for example 1080 wide gives 432 high.
        // setHeaderImage builds the banner bitmap at the same size.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, (WAApplication.me.PhoneScreenWidth * 2) / 5));
        vcontent_header_img = (ImageView) headerView.findViewById(R.id.vhead_bg);
        vpreset = (Button) headerView.findViewById(R.id.vpreset);
        vplay = (Button) headerView.findViewById(R.id.vplay);
        // The play button stays hidden, but setBtnEnable and updateViewPlayStatus still change its
        // state and background.
        vplay.setVisibility(View.GONE);
        vpreset1 = (Button) headerView.findViewById(R.id.vpreset1);
        vpreset2 = (Button) headerView.findViewById(R.id.vpreset2);
        vpreset3 = (Button) headerView.findViewById(R.id.vpreset3);
        vpreset4 = (Button) headerView.findViewById(R.id.vpreset4);
        vpreset5 = (Button) headerView.findViewById(R.id.vpreset5);
        vpreset6 = (Button) headerView.findViewById(R.id.vpreset6);
        // cview is the inflated root of the page layout.
        vlist = (PTRListView) cview.findViewById(R.id.vlist);
        vback = (Button) cview.findViewById(R.id.vback);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vLabelEmpty = (TextView) cview.findViewById(R.id.vlabelempty);
        vtabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        // The floating tab row stays hidden until the list scrolls past the headers; see onScroll.
        vtabLayout.setVisibility(View.GONE);
        vLabelEmpty.setVisibility(View.GONE);
        btnRadioGroup = (RadioGroup) cview.findViewById(R.id.songinfo_radiogroup);
        radioBtnSong = (RadioButton) cview.findViewById(R.id.radio_song);
        radioBtnAlbum = (RadioButton) cview.findViewById(R.id.radio_album);

        // The banner is added first and the tab row second, so both come before the adapter's
        // rows. onScroll relies on this order.
        vlist.getRefreshableView().addHeaderView(headerView);
        vtitle.setText(getString(R.string.title_ttpod));

        tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_ttpod_tab_singer_songs, null);
        listRadioGroup = (RadioGroup) tabView.findViewById(R.id.songinfo_radiogroup);

        vlist.getRefreshableView().addHeaderView(tabView);

        vcontent_header_img.measure(0, 0);
    }

    @Override
    public void bindSlots() {
        // In the song tab a pull loads the next page when the last page had songs, and otherwise
        // asks for the same page again. In the album tab only the album page counter moves and the
        // refresh is ended, with the end posted so it runs after this callback returns.
        vlist.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (clickNum == SONG_TYPE) {
                    if (bSongListNextPage) {
                        mSearchPage++;
                    }
                    searchingSection();
                } else if (ALBUM_TYPE == clickNum) {
                    if (bAlbumListNextPage) {
                        mSearchAlbumPage++;
                    }
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            vlist.onRefreshComplete();
                        }
                    });
                }

            }
        });

        vback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragTabUtils.popBack(getActivity());
            }
        });

        vpreset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is built around the singer's name and gets the title text as its
                // argument.
                doPreset(vtitle.getText().toString());
            }
        });

        vplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlayBtn();
            }
        });

        // Switching to songs ends any refresh and enables pulling only while Total_Count and
        // Request_Count differ. Before any search both are 0, so pulling is disabled. It then
        // enables the buttons and shows the cached songs or searches. Switching to albums disables
        // pulling and the buttons and shows the cached albums or searches.
        listRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioBtnSong.getId()) {
                    if (vlist.isRefreshing()) {
                        vlist.onRefreshComplete();
                    }
                    if (Total_Count != Request_Count) {
                        vlist.setMode(Mode.PULL_FROM_END);
                    } else {
                        vlist.setMode(Mode.DISABLED);
                    }
                    clickNum = SONG_TYPE;
                    setBtnEnable(true);
                    if (songList != null && songList.size() > 0) {
                        refreshAdapter(clickNum, songList);
                    } else {
                        searchingSection();
                    }
                } else if (checkedId == radioBtnAlbum.getId()) {
                    if (vlist.isRefreshing()) {
                        vlist.onRefreshComplete();
                    }
                    vlist.setMode(Mode.DISABLED);
                    clickNum = ALBUM_TYPE;
                    setBtnEnable(false);
                    if (albumList != null && albumList.size() > 0) {
                        refreshAdapter(clickNum, albumList);
                    } else {
                        searchAlbum();
                    }
                }
                // Checks the same tab in the other group. Checking a button that is already
                // checked raises no change, so the two listeners stop after one round.
                RadioButton tmpBtn = (RadioButton) btnRadioGroup.getChildAt(clickNum);
                if (tmpBtn != null)
                    tmpBtn.setChecked(true);
            }
        });

        // Mirror of the listener above, for the group in the page layout. It checks the matching
        // button in the header group.
        btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioBtnSong.getId()) {
                    if (vlist.isRefreshing()) {
                        vlist.onRefreshComplete();
                    }
                    if (Total_Count != Request_Count) {
                        vlist.setMode(Mode.PULL_FROM_END);
                    } else {
                        vlist.setMode(Mode.DISABLED);
                    }
                    clickNum = SONG_TYPE;
                    setBtnEnable(true);
                    if (songList != null && songList.size() > 0) {
                        refreshAdapter(clickNum, songList);
                    } else {
                        searchingSection();
                    }
                } else if (checkedId == radioBtnAlbum.getId()) {
                    if (vlist.isRefreshing()) {
                        vlist.onRefreshComplete();
                    }
                    vlist.setMode(Mode.DISABLED);
                    clickNum = ALBUM_TYPE;
                    setBtnEnable(false);
                    if (albumList != null && albumList.size() > 0) {
                        refreshAdapter(clickNum, albumList);
                    } else {
                        searchAlbum();
                    }
                }
                RadioButton tmpBtn = (RadioButton) listRadioGroup.getChildAt(clickNum);
                if (tmpBtn != null)
                    tmpBtn.setChecked(true);
            }
        });

        vlist.getRefreshableView().setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 2 is the first row after the banner and tab headers, so the floating
                // tab row shows once the list's own tab row has scrolled out of view.
                if (firstVisibleItem >= 2) {
                    vtabLayout.setVisibility(View.VISIBLE);
                } else {
                    vtabLayout.setVisibility(View.GONE);
                }
            }
        });

        vpreset1.setOnClickListener(listener);
        vpreset2.setOnClickListener(listener);
        vpreset3.setOnClickListener(listener);
        vpreset4.setOnClickListener(listener);
        vpreset5.setOnClickListener(listener);
        vpreset6.setOnClickListener(listener);
    }

    /**
     * Turns a slot button into a zero-based slot index and marks the preset as a single-slot one.
     */
    OnClickListener listener = new OnClickListener() {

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
     * Shows a progress dialog with a ten-second timeout posted on uihd, then asks the device for
     * its key mapping. If there is no server provider it returns, and only the timeout hides the
     * dialog. Success hides it, drops the timeout with every other pending post and filters the
     * keys. It then presets an empty slot at once, or asks first when the slot already holds a
     * name.
     */
    void doClickPresetBtnItem(final int pos) {
        final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(getActivity());
        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 10 * 1000);
        if (WAApplication.me.GetCurrentServerProvider() == null)
            return;
        WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {

            @Override
            public void onSuccess(Map datamap) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                uihd.removeCallbacksAndMessages(null);
                try {
                    // A missing QueueContext or a parse error throws here and is passed to
                    // onFailure, which only hides the progress dialog.
                    String xml = datamap.get("QueueContext").toString();
                    final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));

                    if (uihd != null) {
                        uihd.post(new Runnable() {
                            @Override
                            public void run() {
                                // pos indexes the filtered list. If the device reports fewer keys,
                                // for example three filtered items when the sixth button (pos 5)
                                // is pressed, nothing happens.
                                if (pos >= keyItems.size()) {
                                    return;
                                }
                                String strName = keyItems.get(pos).Name;
                                // The popup title uses the display form of the stored name from
                                // DlgPresetKey.getKeyItemName, while the emptiness test below uses
                                // the raw name.
                                strName = DlgPresetKey.getKeyItemName(strName);
                                if (keyItems.get(pos).Name == null || keyItems.get(pos).Name.trim().length() == 0) {
                                    doPreset(pos, keyItems);
                                    return;
                                }
                                popup.setTitle(strName);
                                popup.setOnClickBtnListener(new IOnClickBtnListener() {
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
     * Silent variant of the key-mapping query: no progress dialog, and errors are printed or
     * ignored. Success only repaints the slot buttons.
     */
    private void getKeyMapping() {
        if (WAApplication.me.GetCurrentServerProvider() == null)
            return;

        WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {

            @Override
            public void onSuccess(Map datamap) {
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

    /**
     * The buttons are painted on the uihd thread. List index i maps to button i + 1, so the first
     * filtered key paints vpreset1.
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

    /**
     * Gives a slot button its selected background when the key's name is not blank. A blank name
     * leaves the background as it is, and positions outside 1 to 6 change nothing.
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
     * Writes this singer into slot pos of keyItems and pushes the adapter's current list to the
     * device as that key. presetMusics gets pos + 1 as the slot number. With the filtered list
     * from doClickPresetBtnItem, filtered index 0 is the device's key 1.
     */
    private void doPreset(final int pos, final List<KeyItem> keyItems) {
        final AlbumSongsDetailsInfoAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        for (int i = 0; i < keyItems.size(); i++) {
            // Stops when another slot with the same source already holds this singer's key name.
            // Presetting into the slot that already holds it is allowed. For example, if slot 2
            // holds the singer and slot 4 is chosen, the exists toast is shown and nothing is
            // sent.
            if (IPlayQueueTypeImpl.isExtTianTianMusic(keyItems.get(i).Source)) {
                // Built as the name written into the ListInfoItem and the slot below is, untrimmed, so
                // the two match.
                String tmpKeyName = singerItem.singer_name + "_#~ttdt";
                if (tmpKeyName.equals(keyItems.get(i).Name) && !tmpKeyName.equals(keyItems.get(pos).Name)) {
                    WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
                    return;
                }
            }
        }

        // The stored search URL and page data use the current page index and Page_Count, not page
        // 1.
        String url = TTMusicSearchAction.getSearchUrl(singerItem.singer_name, mSearchPage, PAGE_SIZE);
        final ListInfoItem infoItem = new ListInfoItem(singerItem.singer_name + "_#~ttdt", IPlayQueueType.ExtTianTianMusic, url);
        infoItem.setPages(mSearchPage, Page_Count);

        // The old name and picture are kept for the dialog's cleanup on success. The old name is
        // also sent as the queue to delete, except when the slot's source is one of the two radio
        // types tested here, where an empty name is sent.
        final String delQueueName = keyItems.get(pos).Name;
        final String strFrontPicUrl = keyItems.get(pos).PicUrl;
        String KeySource = keyItems.get(pos).Source;
        if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
            infoItem.setDelQueueName("");
        } else {
            infoItem.setDelQueueName(delQueueName);
        }

        // The entry is rewritten before the push, so presetMusics sends the new mapping. On
        // failure in the dialog flow it is blanked again below.
        keyItems.get(pos).Name = singerItem.singer_name + "_#~ttdt";
        keyItems.get(pos).Source = IPlayQueueType.ExtTianTianMusic;
        keyItems.get(pos).PicUrl = singerItem.pic_url;
        keyItems.get(pos).isRadioKey = false;
        presetKeyLoadingPreparing();

        // In the album tab the preset buttons are disabled by setBtnEnable(false), so this list is
        // normally the song list.
        presetMusics(infoItem, adapter.getCurrList(), keyItems, pos + 1, new IDlnaQueryListener() {
            @Override
            public void onSuccess(Map datamap) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
                // Only the full preset dialog tracks per-slot results. It clears the replaced
                // key's icon and shows the new entry on success, or the blanked entry on failure.
                if (bPresetAll) {
                    dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                    dlgPreset.refreshSuccessItems(keyItems.get(pos));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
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

    private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list) {
        List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
        if (list.size() == 0) {
            for (int i = 0; i < 4; i++) {
                tmpKeyItems.add(new KeyItem());
            }
        } else if (list.size() > 5) {
            // Empty input gives four blank KeyItems. More than five gives the view of entries 1
            // through 4, which is four items with the first dropped; that view is backed by the
            // source list. A size from 1 to 5 gives the entries after index 0.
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
     * Turns the play button and all seven preset buttons on or off together on the uihd thread,
     * then repaints the play icon.
     */
    public void setBtnEnable(final boolean bEnable) {
        uihd.post(new Runnable() {
            @Override
            public void run() {
                if (bEnable) {
                    vplay.setEnabled(true);
                    vpreset.setEnabled(true);

                    vpreset1.setEnabled(true);
                    vpreset2.setEnabled(true);
                    vpreset3.setEnabled(true);
                    vpreset4.setEnabled(true);
                    vpreset5.setEnabled(true);
                    vpreset6.setEnabled(true);
                } else {
                    vplay.setEnabled(false);
                    vpreset.setEnabled(false);

                    vpreset1.setEnabled(false);
                    vpreset2.setEnabled(false);
                    vpreset3.setEnabled(false);
                    vpreset4.setEnabled(false);
                    vpreset5.setEnabled(false);
                    vpreset6.setEnabled(false);
                }

                // refresh the play status
                if (hasCurrPlayMusic()) {
                    // hasCurrPlayMusic returns true only when CurrentDevice is not null, so this
                    // dereference is covered.
                    updateViewPlayStatus(WAApplication.me.CurrentDevice.devInfoExt.getDlnaPlayStatus());
                } else {
                    updateViewPlayStatus("STOPPED");
                }
            }
        });
    }

    /**
     * Updates the play icon only when the list has rows and a device is present, then redraws the
     * rows. With rows but no current device it returns before notifyDataSetChanged.
     */
    public void refreshTTPodContentPlayStatus() {
        AlbumSongsDetailsInfoAdapter adapter = getAdapter();
        if (adapter != null) {
            List<AlbumInfo> albumInfoList = adapter.getCurrList();
            if (albumInfoList.size() > 0) {
                DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
                if (currentDeviceItem == null) {
                    return;
                }
                DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
                if (hasCurrPlayMusic()) {
                    updateViewPlayStatus(devInfoExt.getDlnaPlayStatus());
                } else {
                    updateViewPlayStatus("STOPPED");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A row counts as the current track when its title, album and artist all equal those in the
     * device's albumInfo. playUri is not compared.
     */
    private boolean hasCurrPlayMusic() {
        AlbumSongsDetailsInfoAdapter adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (currentDeviceItem == null) {
            return false;
        }
        DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;

        List<AlbumInfo> albumNewInfoList = adapter.getCurrList();
        for (int i = 0; i < albumNewInfoList.size(); i++) {
            AlbumInfo albumItem = albumNewInfoList.get(i);
            if (devInfoExt.albumInfo.title.equals(albumItem.title) && devInfoExt.albumInfo.album.equals(albumItem.album) && devInfoExt.albumInfo.artist.equals(albumItem.artist)) {
                return true;
            }
        }
        return false;
    }

    private void clickPlayBtn() {
        AlbumSongsDetailsInfoAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (currentDeviceItem == null) {
            return;
        }
        DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;

        // When the shown list holds the current track, the button toggles it. STOPPED and
        // PAUSED_PLAYBACK send play, PLAYING sends pause. Any other status is written back
        // unchanged.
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
            // The expected status is stored locally so the icon changes before the device reports
            // its new state.
            devInfoExt.setDlnaPlayStatusByLocal(playStatus);
            updateViewPlayStatus(playStatus);
        } else {
            // Otherwise the whole current list is pushed as a new queue under the singer's name,
            // starting at row 0.
            String url = TTMusicSearchAction.getSearchUrl(singerItem.singer_name, mSearchPage, PAGE_SIZE);

            SourceItemBase baseItem = new SourceItemBase();
            baseItem.Name = singerItem.singer_name;
            baseItem.Source = IPlayQueueType.ExtTianTianMusic;
            baseItem.SearchUrl = url;
            baseItem.isRadio = false;
            MusicPushHelper.playQueueWithSegment(baseItem, adapter.getCurrList(), 0);
            withWaiting3sShowing();
        }
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows the play
     * drawable. Any other status leaves the icon unchanged.
     */
    private void updateViewPlayStatus(final String playStatus) {
        uihd.post(new Runnable() {
            @Override
            public void run() {
                if (playStatus.equals("STOPPED")) {
                    vplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (playStatus.equals("PLAYING")) {
                    vplay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    vplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }

    /**
     * Builds a new DlgPresetKey each time. Choosing a key in it runs a dialog-tracked preset, and
     * clearing asks MusicPushHelper to clear keys. showPresetDlg then fetches the mapping and
     * opens it.
     */
    private void doPreset(String strHinter) {
        dlgPreset = new DlgPresetKey(getActivity());
        dlgPreset.setDlgTitle(singerItem.singer_name);
        dlgPreset.setOnItemKeyClickListener(new OnItemKeyClickListener() {
            @Override
            public void onItemClick(int pos, List<KeyItem> keyItems) {
                bPresetAll = true;
                doPreset(pos, keyItems);
            }

            @Override
            public void onCliear() {
                MusicPushHelper.presetClearKey();
            }
        });

        showPresetDlg();
    }

    public void setDetails(TTSongSingerItem singerItem) {
        // A null argument is ignored and the singer set earlier is kept.
        if (singerItem != null)
            this.singerItem = singerItem;
    }

    /**************************Search Singer songList section****************************************/
    ITTMusicSearchSongItemsListener searchListener = new ITTMusicSearchSongItemsListener() {
        @Override
        public void onSuccess(List<TTSong> ttsongList, int totalCount, int pageCount) {
            isSearching = false;

            if (vlist.isRefreshing()) {
                vlist.onRefreshComplete();
            }
            Page_Count = pageCount;
            Total_Count = totalCount;

            vlist.onRefreshComplete();

            WAApplication.me.showProgDlg(getActivity(), false, null);
            // Request_Count counts songs as returned, including ones later dropped for having no
            // URL or a known playUri, so it can be compared with the server's total.
            if (ttsongList != null)
                Request_Count += ttsongList.size();

            doUIRefresh(ttsongList);
        }

        @Override
        public void onFailure(Throwable error) {

            // The next-page flag is cleared so the next pull asks for the same page again. Every
            // pending uihd post, timeouts included, is dropped, and the songs already loaded stay
            // on screen.
            WAApplication.me.showProgDlg(getActivity(), false, null);
            isSearching = false;
            bSongListNextPage = false;

            // An exception from the toast is swallowed so the list still updates.
            try {
                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.loaderror));
            } catch (Exception e) {
            }
            if (uihd != null) {
                uihd.removeCallbacksAndMessages(null);
            }

            AlbumSongsDetailsInfoAdapter adapter = getAdapter();
            if (adapter != null) {
                if (songList == null || (songList != null && songList.size() <= 0)) {
                    vLabelEmpty.setVisibility(View.VISIBLE);
                }
                adapter.setCurrTabType(SONG_TYPE);
                adapter.setCurrList(songList);
                adapter.notifyDataSetChanged();
                if (vlist.isRefreshing()) {
                    vlist.onRefreshComplete();
                }
            }
        }
    };
    /**************************Search Singer Album section****************************************/
    ITTMusicSearchSingerAlbumItemsListener singerAlbumListener = new ITTMusicSearchSingerAlbumItemsListener() {
        @Override
        public void onSuccess(List<AlbumInfo> singerAlbumList) {
            isSearching = false;

            if (vlist.isRefreshing()) {
                vlist.onRefreshComplete();
            }

            // Albums are appended without a duplicate check. An empty result marks the album list
            // as finished.
            if (singerAlbumList == null || singerAlbumList.size() == 0) {
                bAlbumListNextPage = false;
            } else {
                albumList.addAll(singerAlbumList);
                bAlbumListNextPage = true;
            }

            // Pending posts are cleared before the adapter update is posted, so an older pending
            // update cannot replace this one.
            if (uihd != null) {
                uihd.removeCallbacksAndMessages(null);
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        AlbumSongsDetailsInfoAdapter adapter = getAdapter();
                        if (adapter != null) {
                            List<AlbumInfo> oldList = albumList;
                            if (oldList == null || (oldList != null && oldList.size() <= 0)) {
                                vLabelEmpty.setVisibility(View.VISIBLE);
                            }
                            adapter.setCurrTabType(ALBUM_TYPE);
                            adapter.setCurrList(oldList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            WAApplication.me.showProgDlg(getActivity(), false, null);
        }

        @Override
        public void onFailure(Throwable error) {
            isSearching = false;
            try {
                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.loaderror));
            } catch (Exception e) {
            }

            AlbumSongsDetailsInfoAdapter adapter = getAdapter();
            if (adapter != null) {
                if (albumList == null || (albumList != null && albumList.size() <= 0)) {
                    vLabelEmpty.setVisibility(View.VISIBLE);
                }
                adapter.setCurrTabType(ALBUM_TYPE);
                adapter.setCurrList(albumList);
                adapter.notifyDataSetChanged();
                if (vlist.isRefreshing()) {
                    vlist.onRefreshComplete();
                }
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }
    };

    /**
     * Turns a page of songs into rows, marks whether a next page may exist, and appends only the
     * songs whose playUri is new. Every shown row is then re-sorted by pick_count and the play
     * state is refreshed.
     */
    private void doUIRefresh(List<TTSong> ttSongList) {
        List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();
        if (ttSongList != null) {
            for (int i = 0; i < ttSongList.size(); i++) {
                AlbumInfo item = praseTTSong2AlbumInfo(ttSongList.get(i));
                if (item != null)
                    playingList.add(item);
            }
        }
        if (playingList == null || playingList.size() == 0) {
            bSongListNextPage = false;
        } else {
            bSongListNextPage = true;
        }

        List<AlbumInfo> oldList = songList;
        List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();
        // oldSize is taken before new songs are added, so two entries with the same playUri inside
        // one page are both kept.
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
                //not same
                if (!isSame) {
                    ai.sourceType = IPlayQueueType.ExtTianTianMusic;
                    tmpList.add(ai);
                }
            }
        }

        songList.addAll(tmpList);
        if (uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    AlbumSongsDetailsInfoAdapter adapter = getAdapter();
                    if (adapter != null) {
                        List<AlbumInfo> oldList = songList;
                        // Returns -1 when ai1 has the larger pick_count, so rows run from most to
                        // fewest picks: 5, 12 and 7 become 12, 7, 5. Collections.sort is stable,
                        // so ties keep their order. Since the whole list is sorted, new songs mix
                        // in among earlier pages.
                        Comparator comp = new Comparator() {
                            public int compare(Object o1, Object o2) {
                                AlbumInfo ai1 = (AlbumInfo) o1;
                                AlbumInfo ai2 = (AlbumInfo) o2;

                                return ((ai2.pick_count < ai1.pick_count) ? -1 : ((ai2.pick_count == ai1.pick_count) ? 0 : 1));
                            }
                        };
                        Collections.sort(oldList, comp);
                        if (oldList == null || (oldList != null && oldList.size() <= 0)) {
                            vLabelEmpty.setVisibility(View.VISIBLE);
                        }
                        adapter.setCurrTabType(SONG_TYPE);
                        adapter.setCurrList(oldList);
                        adapter.notifyDataSetChanged();

                        refreshTTPodContentPlayStatus();
                    }
                }
            });
        }
    }

    /**
     * Returns null for a song with no URL entries, and doUIRefresh skips it. Bitrate, duration and
     * playUri all come from the last URL entry; with three entries that is index 2.
     */
    private AlbumInfo praseTTSong2AlbumInfo(TTSong song) {
        AlbumInfo albumInfo = null;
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
            albumInfo.bitrate = song.URL_List.get(song.URL_List.size() - 1).Bitrate;
            albumInfo.duration = song.URL_List.get(song.URL_List.size() - 1).duration;
            albumInfo.playUri = song.URL_List.get(song.URL_List.size() - 1).URL;
        }

        return albumInfo;
    }

    /**
     * With no server provider only the empty label is shown. While another search runs it returns
     * at once. Otherwise it shows a progress dialog that a Timer hides after fifteen seconds, on
     * the Timer's own thread. It then requests page mSearchPage, or ends paging once every counted
     * song has arrived.
     */
    private void searchingSection() {
        if (WAApplication.me.GetCurrentServerProvider() == null) {
            vLabelEmpty.setVisibility(View.VISIBLE);
        } else {
            vLabelEmpty.setVisibility(View.GONE);

            if (!isSearching) {
                isSearching = true;
                WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));

                final Timer dlgtimer = new Timer();
                dlgtimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        dlgtimer.cancel();
                    }
                }, 15 * 1000);
            } else {
                return;
            }

            // A Total_Count of 0 means no response has come yet, so the first request always goes
            // out.
            if (Total_Count == Request_Count && Total_Count != 0) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    // Runs the end of paging on uihd: the toast, the cleared flag and the pull
                    // disabled for good. The post is needed because the flag was just set above.
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                            WAApplication.me.toastMessage(getActivity(), true, getActivity().getString(R.string.msg_ttpod_search_no_more_results));
                            isSearching = false;
                            if (vlist.isRefreshing()) {
                                vlist.onRefreshComplete();
                            }
                            vlist.setMode(Mode.DISABLED);
                        }
                    });
                }
            } else {
                TTMusicHTTPRequestAction.searchSingerSongs(singerItem.singer_id, mSearchPage, PAGE_SIZE, searchListener);
            }
        }
    }

    /**
     * Same guards and progress timeout as searchingSection. It always asks for the singer's whole
     * album list, with no page index.
     */
    private void searchAlbum() {
        if (WAApplication.me.GetCurrentServerProvider() == null) {
            vLabelEmpty.setVisibility(View.VISIBLE);
        } else {
            vLabelEmpty.setVisibility(View.GONE);

            if (!isSearching) {
                isSearching = true;
                WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));

                final Timer dlgtimer = new Timer();
                dlgtimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        dlgtimer.cancel();
                    }
                }, 15 * 1000);
            } else {
                return;
            }

            TTMusicHTTPRequestAction.searchSingerAlbum(singerItem.singer_id, singerAlbumListener);
        }
    }

    /**
     * Same progress and timeout pattern as doClickPresetBtnItem, but the dialog gets the full
     * parsed key list. The list is shown centred on cview only when the dialog is not already
     * showing; otherwise the fetched keys are dropped.
     */
    void showPresetDlg() {
        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 10 * 1000);
        if (WAApplication.me.GetCurrentServerProvider() == null)
            return;
        WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {

            @Override
            public void onSuccess(Map datamap) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                uihd.removeCallbacksAndMessages(null);
                try {
                    String xml = datamap.get("QueueContext").toString();
                    final List<KeyItem> keyItems = KeyMappingQueueConstants.convertFromQueueContext(xml);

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

    /********************************** Header image loader ************************************/
    private void setHeaderImage(final ImageView vimg, final Bitmap bmp) {
        uihd.post(new Runnable() {
            @Override
            public void run() {
                if (bmp != null) {
                    Bitmap resultBmp = bmp;
                    vimg.measure(0, 0);
                    int desc_W = WAApplication.me.PhoneScreenWidth;
                    int desc_H = (WAApplication.me.PhoneScreenWidth * 2) / 5;
                    // A zero-height bitmap throws on this division outside the try. An
                    // OutOfMemoryError in the try is caught as a Throwable and shows the default
                    // banner.
                    int newDesc_W = bmp.getWidth() * desc_H / bmp.getHeight();
                    try {
                        resultBmp = Bitmap.createScaledBitmap(resultBmp, newDesc_W, desc_H, true);
                        if (resultBmp == null) {
                            int resID = R.drawable.global_banner;
                            BigPictureLoader.loadImage(vimg, getActivity(), resID);
                        }
                        vimg.setScaleType(ScaleType.CENTER);
                        Bitmap outBmp = GlobalInvoke.createNewBitmap(resultBmp, desc_W, desc_H);
                        if (outBmp == null) {
                            int resID = R.drawable.global_banner;
                            BigPictureLoader.loadImage(vimg, getActivity(), resID);
                            return;
                        }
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
     * Callback for AsyncImageLoader results: a bitmap goes to setHeaderImage, which later sets the
     * CENTER scale type; a null bitmap shows the default banner with FIT_XY.
     */
    AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
        @Override
        public void imageLoaded(String imageUrl, final Bitmap bitmap) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    vcontent_header_img.setScaleType(ScaleType.FIT_XY);
                    if (bitmap != null) {
                        setHeaderImage(vcontent_header_img, bitmap);
                    } else {
                        int resID = R.drawable.global_banner;
                        BigPictureLoader.loadImage(vcontent_header_img, getActivity(), resID);
                    }
                }
            });
        }
    };

    private AlbumSongsDetailsInfoAdapter createAdapter() {
        AlbumSongsDetailsInfoAdapter adapter = new AlbumSongsDetailsInfoAdapter(getActivity());

        // A menu click on a row fills the base class's option dialog for that row. Delete and
        // singer options are off and favorite is on. The album option appears only when the row
        // has a non-blank album name. The dialog is shown against vlist.
        adapter.setOnAlbumItemClickListener(new AlbumSongsDetailsInfoAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(final int pos, List<AlbumInfo> albumInfos) {
                // AlbumInfo(s) site
                setAlbumInfos(albumInfos, pos);

                // delete site
                setDelOption(false);

                // favor site
                setFavoriteOption();

                // singer site
                setSingerOption(false);

                // album site
                if (albumInfos.get(pos).album == null || (albumInfos.get(pos).album != null && albumInfos.get(pos).album.trim().length() == 0)) {
                    setAlbumOption(false);
                } else {
                    setAlbumOption(true);
                }

                showDlg(vlist);
            }
        });

        adapter.setOnAdapterItemClickListener(new AlbumSongsDetailsInfoAdapter.OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
                AlbumSongsDetailsInfoAdapter tmpAdapter = getAdapter();
                if (tmpAdapter == null) {
                    return;
                }

                // In the song tab a row click pushes the whole shown list as a queue starting at
                // that row. In the album tab it opens an album fragment for the row's album_id.
                if (clickNum == SONG_TYPE) {
                    String url = TTMusicSearchAction.getSearchUrl(singerItem.singer_name, mSearchPage, PAGE_SIZE);
                    SourceItemBase baseItem = new SourceItemBase();
                    baseItem.Name = singerItem.singer_name;
                    baseItem.Source = IPlayQueueType.ExtTianTianMusic;
                    baseItem.SearchUrl = url;
                    baseItem.isRadio = false;
                    MusicPushHelper.playQueueWithSegment(baseItem, tmpAdapter.getCurrList(), pos);
                    withWaiting3sShowing();
                } else if (ALBUM_TYPE == clickNum) {
                    AlbumInfo albumInfo = tmpAdapter.getCurrList().get(pos);
                    FragTabTTPodSearchAlbum vfrag = new FragTabTTPodSearchAlbum();
                    String strContentURL = "http://api.dongting.com/song/album/%s";
                    strContentURL = String.format(strContentURL, "" + albumInfo.album_id);
                    vfrag.initData(albumInfo, true, strContentURL);
                    FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
                }
            }
        });
        return adapter;
    }

    /**
     * A ListView with header views wraps its adapter in a HeaderViewListAdapter, so the real
     * adapter is unwrapped. Returns null when vlist is not set or no adapter has been set.
     */
    private AlbumSongsDetailsInfoAdapter getAdapter() {
        AlbumSongsDetailsInfoAdapter adapter = null;
        if (vlist != null) {
            if (vlist.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) vlist.getRefreshableView().getAdapter();
                adapter = (AlbumSongsDetailsInfoAdapter) listAdapter.getWrappedAdapter();
            } else {
                adapter = (AlbumSongsDetailsInfoAdapter) vlist.getRefreshableView().getAdapter();
            }
        }
        return adapter;
    }

    /**
     * Shows the empty view when there is no adapter or the list is null or empty, then gives the
     * list and tab type to the adapter.
     */
    private void refreshAdapter(int type, List<AlbumInfo> list) {
        AlbumSongsDetailsInfoAdapter adapter = getAdapter();
        if (adapter == null) {
            showEmptyView(true);
        } else {
            if (list == null || (list != null && list.size() <= 0)) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
            }

            adapter.setCurrTabType(type);
            adapter.setCurrList(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // When a MessageMenuObject of type TYPE_FRAGMENT_HIDE arrives, the play icon and the slot
        // buttons are refreshed from the device on uihd.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (uihd == null) {
                    return;
                }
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

/*
 * Shows the media on a disk the player reports under the object ID "USBDISK" in three tabs: every
 * song, albums and artists. onCreateView builds or reuses the view, then wires the controls.
 * onActivityCreated attaches the single shared TFCardMainAdapter and asks MusicPushHelper for disk
 * info; a positive count starts the first song page. Each tab keeps its own accumulated list,
 * current page and total page count. Pulling from the end fetches the next page of the active tab.
 * Every reply is posted through uihd, converted to DownloadAlbumInfo, de-duplicated and appended,
 * then pushed into the adapter together with its tab type.
 */
package com.galsaza.view.pagesmsccontent.mymusic.tfcard;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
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
import com.galsaza.adapter.TFCardMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.model.download.DownloadAlbumInfo;
import com.galsaza.model.download.FinishDownloadAlbumItemInfo;
import com.galsaza.model.download.FinishDownloadTaskItemInfo;
import com.galsaza.model.download.FinishDwonloadArtistItemInfo;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.MusicPushHelper.IDownloadToastMessageListener;
import com.galsaza.service.MusicPushHelper.IOnDownloadTaskListener;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.mymusic.tfcard.album.FragChildAlbums;
import com.galsaza.view.pagesmsccontent.mymusic.tfcard.singer.FragChildArtist;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * clickNum holds one of the three tab constants below and decides both which tab a pull-to-refresh
 * pages and how an item click is handled.
 */
public class FragTabMusicTFCard extends FragTabFavoriteBase implements IInitView, Observer {
    /** Tab Types **/
    public static final int TOTALMUSIC_TYPE = 0;
    public static final int TOTALALBUM_TYPE = 1;
    public static final int TOTALARTIST_TYPE = 2;

    /**
     * Page size sent with every browse request; item clicks also use it to map a list position
     * back to a page and an offset within that page.
     */
    private static final int Per_Page = 50;

    private PTRListView vListView = null;
    private Button vback = null;
    private TextView vtitle = null;

    private LinearLayout vtabLayout;
    private RadioGroup btnRadioGroup = null;

    private RadioButton radioBtnTotalMusic = null;
    private RadioButton radiobtnTotalAlbum = null;
    private RadioButton radiobtnTotalArtist = null;
    /**
     * Starts on the song tab, matching the first load that searchTFCardInfo triggers.
     */
    private int clickNum = TOTALMUSIC_TYPE;

    /**
     * Each list only grows: later pages are appended after de-duplication and are never cleared
     * while the fragment lives. A switch back to a tab with a non-empty list shows it again
     * without a new request.
     */
    private List<AlbumInfo> totalMusicList = new ArrayList<AlbumInfo>();
    private List<AlbumInfo> totalAlbumList = new ArrayList<AlbumInfo>();
    private List<AlbumInfo> totalArtistList = new ArrayList<AlbumInfo>();

    /**
     * Page numbers are 1-based. The refresh listener increments them before it asks for the next
     * page.
     */
    private int music_Curr_Page = 1;
    private int album_Curr_Page = 1;
    private int artist_Curr_Page = 1;

    /**
     * Zero means no reply has arrived for that tab yet; the tab-switch logic treats zero as
     * "nothing to page" and disables pulling.
     */
    private int music_Total_Page = 0;
    private int album_Total_Page = 0;
    private int artist_Total_Page = 0;

    /**
     * new Handler() binds to the looper of the thread that creates the fragment; every
     * MusicPushHelper callback posts its UI work through it rather than touching views directly.
     */
    Handler uihd = new Handler();

    /**
     * Chooses how the back button leaves: true pops via FragTabUtils.popBack, false calls goBack.
     */
    boolean bJump = false;

    public void setJump(boolean jump) {
        bJump = jump;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls; a reused view must first be
        // detached from its old parent, since Android refuses to add a view that still has a
        // parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tfcard_main, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }

        // initView must run before bindSlots, because bindSlots sets listeners on the widgets that
        // initView looks up.
        initView();
        bindSlots();

        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached before searchTFCardInfo runs, because the search callbacks fetch
        // it through getAdapter and skip their update when none is attached.
        vListView.setAdapter(createAdapter());

        searchTFCardInfo();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the image cache held by the adapter's loader when the fragment is destroyed;
        // nothing is done if no adapter was ever attached.
        TFCardMainAdapter adapter = getAdapter();
        if (adapter != null)
            adapter.getImageLoader().clearCache();
    }

    @Override
    public void initView() {
        vback = (Button) cview.findViewById(R.id.vback);
        vListView = (PTRListView) cview.findViewById(R.id.vlist);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vtabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);

        btnRadioGroup = (RadioGroup) cview.findViewById(R.id.vradiogroup);
        radioBtnTotalMusic = (RadioButton) cview.findViewById(R.id.radio_song);
        radiobtnTotalAlbum = (RadioButton) cview.findViewById(R.id.radio_album);
        radiobtnTotalArtist = (RadioButton) cview.findViewById(R.id.radio_songlist);
        radioBtnTotalMusic.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_tfcard_001));
        radiobtnTotalAlbum.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_tfcard_002));
        radiobtnTotalArtist.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_tfcard_003));
        vtitle.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_home_004).toUpperCase());

        // Paging is enabled from the start; the first reply switches it off when there is only one
        // page.
        vListView.setMode(Mode.PULL_FROM_END);

        vListView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));

        // The empty view is hidden until a load reports no songs or the disk query fails.
        setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_empty));
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        vback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // bJump is set from outside through setJump before the user can press back.
                if (bJump) {
                    FragTabUtils.popBack(getActivity());
                } else {
                    goBack();
                }
            }
        });

        btnRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ends any pull still running from the previous tab, so its loading indicator does
                // not stay on the newly chosen tab.
                if (vListView.isRefreshing())
                    vListView.onRefreshComplete();

                if (checkedId == radioBtnTotalMusic.getId()) {
                  // Paging is disabled when the tab is on its last page or has never been loaded
                  // (total 0). Example: total 4, current 2 enables pulling; total 2, current 2
                  // disables it.
                  if (music_Curr_Page == music_Total_Page || music_Total_Page == 0 ) {
                    vListView.setMode(Mode.DISABLED);
                  }else{
                    vListView.setMode(Mode.PULL_FROM_END);
                  }
                    clickNum = TOTALMUSIC_TYPE;
                    // A tab that already holds rows is only redrawn; an empty one triggers a
                    // request for its current page, which is still 1 on first use.
                    if (totalMusicList != null && totalMusicList.size() > 0) {
                        refreshAdapter(clickNum, totalMusicList);
                    } else {
                        searchTotalMusic();
                    }

                } else if (checkedId == radiobtnTotalAlbum.getId()) {
                    if (album_Curr_Page == album_Total_Page || album_Total_Page == 0) {
                      vListView.setMode(Mode.DISABLED);
                    } else {
                      vListView.setMode(Mode.PULL_FROM_END);
                    }
                    clickNum = TOTALALBUM_TYPE;
                    if (totalAlbumList != null && totalAlbumList.size() > 0) {
                        refreshAdapter(clickNum, totalAlbumList);
                    } else {
                        searchTotalAlbum();
                    }

                } else if (checkedId == radiobtnTotalArtist.getId()) {
                    if (artist_Curr_Page == artist_Total_Page || artist_Total_Page == 0) {
                        vListView.setMode(Mode.DISABLED);
                    } else {
                        vListView.setMode(Mode.PULL_FROM_END);
                    }

                    clickNum = TOTALARTIST_TYPE;
                    if (totalArtistList != null && totalArtistList.size() > 0) {
                        refreshAdapter(clickNum, totalArtistList);
                    } else {
                        searchTotalArtist();
                    }
                }

            }

        });

        vListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh loads the next page only when more remain. Example: total 3,
                // current 2 advances to page 3 and fetches it, and that reply then disables
                // pulling because 3 >= 3. At the last page the mode is switched off at once.
                if (clickNum == TOTALMUSIC_TYPE) {
                    if (music_Curr_Page < music_Total_Page && music_Total_Page != 0) {
                        music_Curr_Page++;
                        searchTotalMusic();
                    }else{
                        vListView.setMode(Mode.DISABLED);
                    }
                } else if (clickNum == TOTALALBUM_TYPE) {
                    if (album_Curr_Page < album_Total_Page && album_Curr_Page != 0) {
                        album_Curr_Page++;
                        searchTotalAlbum();
                    }else{
                        vListView.setMode(Mode.DISABLED);
                    }
                } else if (clickNum == TOTALARTIST_TYPE) {
                    if (artist_Curr_Page < artist_Total_Page && artist_Total_Page != 0) {
                        artist_Curr_Page++;
                        searchTotalArtist();
                    }else{
                        vListView.setMode(Mode.DISABLED);
                    }
                }
            }
        });
    }

    private void searchTFCardInfo() {
        // Queries the disk before any browsing; only a positive first field in the reply starts
        // the song listing.
        MusicPushHelper.getMediaDiskInfo(new IDownloadToastMessageListener() {

            @Override
            public void onSuccess(final String msg) {
                if(uihd != null){
                    uihd.post(new Runnable() {

                        @Override
                        public void run() {
                            // The reply is split on ':' and only its first field is read, as a
                            // count. "12:…" loads songs. An empty, blank or "0" first field shows
                            // the toast and the empty view. A negative value matches neither
                            // branch, so nothing is shown.
                            String[] result = msg.split(":");
                            if (result[0] != null && result[0].trim().length() > 0 && Integer.parseInt(result[0]) != 0) {
                                if (Integer.parseInt(result[0]) > 0) {
                                    clickNum = TOTALMUSIC_TYPE;
                                    searchTotalMusic();
                                }
                            } else {
                                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources()
                                        .getString(R.string.global_audioplay_tfcard));// TFCARD没有歌曲
                                showEmptyView(true);
                            }

                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed disk query shows the same toast and empty view as a disk with no songs.
                uihd.post(new Runnable() {

                    @Override
                    public void run() {
                        showEmptyView(true);
                        WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(
                                R.string.global_audioplay_tfcard));
                    }
                });
            }
        });
    }

    private void searchTotalMusic() {
        // The wait dialog is shown before the request; it is dismissed in both the success and
        // failure paths, but only when an adapter is attached.
        WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
        
        // The browse call passes the object ID, the browse flag, the "TotalMusic" media type, an
        // empty filter, the page size and the 1-based page of this tab.
        MusicPushHelper.browseMedia("USBDISK", "BrowseMedia", "TotalMusic", "", Per_Page, music_Curr_Page,
                new IOnDownloadTaskListener() {

                    @Override
                    public void onSuccess(final List<BaseDownloadTaskItemInfo> list, int totalPage) {
                        // totalPage is stored on the callback thread before posting, so the
                        // tab-switch and refresh logic can see it even before the posted block
                        // runs.
                        music_Total_Page = totalPage;
                        if(uihd != null){
                            uihd.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (vListView.isRefreshing())
                                        vListView.onRefreshComplete();

                                    // Uses >= rather than ==, so a current page past the reported
                                    // total also disables pulling.
                                    if (music_Curr_Page >= music_Total_Page) {
                                        vListView.setMode(Mode.DISABLED);
                                    } else {
                                        vListView.setMode(Mode.PULL_FROM_END);
                                    }

                                    // Only the song tab toggles the empty view here, and it judges
                                    // by the raw page: an empty page shows it even when earlier
                                    // pages are still listed.
                                    if (list == null || list.size() == 0) {
                                        showEmptyView(true);
                                    } else {
                                        showEmptyView(false);
                                    }

                                    // Items that parseTaskItems2TotalMusic rejects (no path) come
                                    // back as null and are dropped here.
                                    List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();
                                    for (int i = 0; list != null && i < list.size(); i++) {
                                        AlbumInfo item = parseTaskItems2TotalMusic(list.get(i));
                                        if (item != null)
                                            playingList.add(item);
                                    }

                                    List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();

                                    // oldList is the same object as totalMusicList, so each new
                                    // item is checked against all rows loaded before this page.
                                    // Example: if page 2 repeats a path from page 1, that item is
                                    // skipped. New items are compared only with the stored list,
                                    // not with one another.
                                    List<AlbumInfo> oldList = totalMusicList;
                                    if (playingList != null && playingList.size() > 0) {
                                        for (int i = 0; i < playingList.size(); i++) {
                                            DownloadAlbumInfo addItem = (DownloadAlbumInfo) playingList.get(i);
                                            boolean bSame = false;
                                            // The cast to DownloadAlbumInfo holds because the
                                            // parse methods only create DownloadAlbumInfo and the
                                            // stored list is filled only from them.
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

                                    // The accumulated list is handed to the adapter with the song
                                    // tab type, so the adapter shows song rows whatever tab was
                                    // active when the request was sent.
                                    totalMusicList.addAll(tmpList);
                                    TFCardMainAdapter adapter = getAdapter();
                                    if (adapter != null) {
                                        adapter.setCurrTabType(TOTALMUSIC_TYPE);
                                        adapter.setCurrList(totalMusicList);

                                        adapter.notifyDataSetChanged();
                                        WAApplication.me.showProgDlg(getActivity(), false, null);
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
                                if (vListView.isRefreshing())
                                    vListView.onRefreshComplete();

                                // On failure the rows already loaded are shown again and the pull
                                // indicator is stopped; the page counter already advanced by the
                                // refresh listener is not reverted.
                                TFCardMainAdapter adapter = getAdapter();
                                if (adapter != null) {
                                    adapter.setCurrTabType(TOTALMUSIC_TYPE);
                                    adapter.setCurrList(totalMusicList);
                                    adapter.notifyDataSetChanged();
                                    WAApplication.me.showProgDlg(getActivity(), false, null);
                                }
                            }
                        });
                    }
                });
    }

    private void searchTotalAlbum() {
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        // Same flow as searchTotalMusic but for "TotalAlbum", de-duplicating by album name and
        // leaving the empty view as it is.
        MusicPushHelper.browseMedia("USBDISK", "BrowseMedia", "TotalAlbum", "", Per_Page, album_Curr_Page,
                new IOnDownloadTaskListener() {

                    @Override
                    public void onSuccess(final List<BaseDownloadTaskItemInfo> list, int totalPage) {
                        album_Total_Page = totalPage;
                        if(uihd != null){
                            uihd.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (vListView.isRefreshing())
                                        vListView.onRefreshComplete();

                                    // Applies the same rule to the album tab's counters: pulling
                                    // is disabled once the current page reaches the reported
                                    // total.
                                    if (album_Curr_Page >= album_Total_Page) {
                                        vListView.setMode(Mode.DISABLED);
                                    } else {
                                        vListView.setMode(Mode.PULL_FROM_END);
                                    }
                                    List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();
                                    for (int i = 0; list != null && i < list.size(); i++) {
                                        AlbumInfo item = parseTaskItems2TotalAlbums(list.get(i));
                                        if (item != null)
                                            playingList.add(item);
                                    }
                                    List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();

                                    List<AlbumInfo> oldList = totalAlbumList;
                                    if (playingList != null && playingList.size() > 0) {
                                        for (int i = 0; i < playingList.size(); i++) {
                                            DownloadAlbumInfo addItem = (DownloadAlbumInfo) playingList.get(i);
                                            boolean bSame = false;
                                            for (int j = oldList.size() - 1; j >= 0; j--) {
                                                DownloadAlbumInfo item = (DownloadAlbumInfo) oldList.get(j);
                                                // Albums count as duplicates when their album string
                                                // matches, so two different albums with the same
                                                // name are shown once.
                                                if (item.album.equals(addItem.album)) {
                                                    bSame = true;
                                                    break;
                                                }
                                            }
                                            if (!bSame) {
                                                tmpList.add(addItem);
                                            }
                                        }
                                    }

                                    totalAlbumList.addAll(tmpList);
                                    TFCardMainAdapter adapter = getAdapter();
                                    if (adapter != null) {
                                        adapter.setCurrTabType(TOTALALBUM_TYPE);
                                        adapter.setCurrList(totalAlbumList);
                                        adapter.notifyDataSetChanged();
                                        WAApplication.me.showProgDlg(getActivity(), false, null);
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
                                if (vListView.isRefreshing())
                                    vListView.onRefreshComplete();

                                TFCardMainAdapter adapter = getAdapter();
                                if (adapter != null) {
                                    adapter.setCurrTabType(TOTALALBUM_TYPE);
                                    adapter.setCurrList(totalAlbumList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                    }
                });
    }

    private void searchTotalArtist() {
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        // Same flow for "TotalArtist", keeping artist rows in totalArtistList and paging with
        // artist_Curr_Page.
        MusicPushHelper.browseMedia("USBDISK", "BrowseMedia", "TotalArtist", "", Per_Page, artist_Curr_Page,
                new IOnDownloadTaskListener() {

                    @Override
                    public void onSuccess(final List<BaseDownloadTaskItemInfo> list, int totalPage) {
                        artist_Total_Page = totalPage;
                        if(uihd != null){
                            uihd.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (vListView.isRefreshing())
                                        vListView.onRefreshComplete();

                                    if (artist_Curr_Page >= artist_Total_Page) {
                                        vListView.setMode(Mode.DISABLED);
                                    } else {
                                        vListView.setMode(Mode.PULL_FROM_END);
                                    }

                                    List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();
                                    for (int i = 0; list != null && i < list.size(); i++) {
                                        AlbumInfo item = parseTaskItems2TotalArtist(list.get(i));
                                        if (item != null)
                                            playingList.add(item);
                                    }
                                    List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();

                                    List<AlbumInfo> oldList = totalArtistList;
                                    if (playingList != null && playingList.size() > 0) {
                                        for (int i = 0; i < playingList.size(); i++) {
                                            DownloadAlbumInfo addItem = (DownloadAlbumInfo) playingList.get(i);
                                            boolean bSame = false;
                                            for (int j = oldList.size() - 1; j >= 0; j--) {
                                                DownloadAlbumInfo item = (DownloadAlbumInfo) oldList.get(j);
                                                // Artists count as duplicates when their artist
                                                // string matches a row that is already stored.
                                                if (item.artist.equals(addItem.artist)) {
                                                    bSame = true;
                                                    break;
                                                }
                                            }
                                            if (!bSame) {
                                                tmpList.add(addItem);
                                            }
                                        }
                                    }

                                    totalArtistList.addAll(tmpList);
                                    TFCardMainAdapter adapter = getAdapter();
                                    if (adapter != null) {
                                        adapter.setCurrTabType(TOTALARTIST_TYPE);
                                        adapter.setCurrList(totalArtistList);
                                        adapter.notifyDataSetChanged();
                                        WAApplication.me.showProgDlg(getActivity(), false, null);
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
                                if (vListView.isRefreshing())
                                    vListView.onRefreshComplete();

                                TFCardMainAdapter adapter = getAdapter();
                                if (adapter != null) {
                                    adapter.setCurrTabType(TOTALARTIST_TYPE);
                                    adapter.setCurrList(totalArtistList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                    }
                });
    }

    /**
     * Converts one song item into a DownloadAlbumInfo playable from the disk queue. The input must
     * really be a FinishDownloadTaskItemInfo, or the cast throws. A null path yields null, which
     * the caller drops. sourceType is set to the same queue name that playback passes to
     * playQueueWithTFCardSegment.
     */
    private AlbumInfo parseTaskItems2TotalMusic(BaseDownloadTaskItemInfo itemInfo) {
        FinishDownloadTaskItemInfo item = (FinishDownloadTaskItemInfo) itemInfo;
        AlbumInfo albumInfo = null;
        if (item.path != null) {
            albumInfo = new DownloadAlbumInfo();
            albumInfo.album = item.album;
            albumInfo.playUri = item.path;
            albumInfo.artist = item.artist;
            albumInfo.title = item.title;
            albumInfo.sourceType = "USBDiskQueue";
            albumInfo.albumArtURI = item.albumURL;
            ((DownloadAlbumInfo) albumInfo).fileID = item.fileID;
        }
        return albumInfo;

    }

    /**
     * Converts an album item; the input must be a FinishDownloadAlbumItemInfo. Only the album
     * name, artwork URI and song count are copied, and a null album name yields null.
     */
    private AlbumInfo parseTaskItems2TotalAlbums(BaseDownloadTaskItemInfo itemInfo) {
        FinishDownloadAlbumItemInfo item = (FinishDownloadAlbumItemInfo) itemInfo;
        AlbumInfo albumInfo = null;
        if (item.album != null) {
            albumInfo = new DownloadAlbumInfo();
            albumInfo.album = item.album;
            albumInfo.albumArtURI = item.picURL;
            albumInfo.songCount = item.totalNum;
        }
        return albumInfo;
    }

    /**
     * Converts an artist item; the input must be a FinishDwonloadArtistItemInfo. The artist name
     * fills both artist and creator, and a null name yields null.
     */
    private AlbumInfo parseTaskItems2TotalArtist(BaseDownloadTaskItemInfo itemInfo) {
        FinishDwonloadArtistItemInfo item = (FinishDwonloadArtistItemInfo) itemInfo;
        AlbumInfo albumInfo = null;
        if (item.artist != null) {
            albumInfo = new DownloadAlbumInfo();
            albumInfo.artist = item.artist;
            albumInfo.creator = item.artist;
            albumInfo.albumArtURI = item.picURL;
            albumInfo.songCount = item.totalNum;
        }
        return albumInfo;
    }

    /**
     * Builds the adapter once, with one click handler whose behaviour depends on clickNum at the
     * moment of the click rather than on when the adapter was created.
     */
    private TFCardMainAdapter createAdapter() {
        TFCardMainAdapter adapter = new TFCardMainAdapter(getActivity());
        adapter.setOnAdapterItemClickListener(new TFCardMainAdapter.OnAdapterItemClickListener() {

            @Override
            public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
                TFCardMainAdapter adapter = getAdapter();

                if (adapter != null) {
                    if (clickNum == TOTALMUSIC_TYPE) {
                        String tmpSearchURL = "local://{\"ObjectID\":\"%s\",\"BrowseFlag\":\"%s\",\"MediaType\":\"%s\",\"Filter\":\"%s\",\"PerPage\":\"%s\",\"Page\":\"%s\",\"Sort\":\"%s\"}";
                        // Maps the flat position to a 1-based page and an offset within it.
                        // Example: pos 73 with 50 per page gives page 73/50+1 = 2 and index 73%50
                        // = 23; pos 0 gives page 1, index 0.
                        int i = pos == 0 ? 1 : pos/Per_Page + 1;
                        int tmpIndex = pos%Per_Page;
                        tmpSearchURL = String.format(tmpSearchURL, "USBDISK", "BrowseMedia", "TotalMusic", "", Per_Page+"", ""+i, 0);
                        // The whole accumulated list is passed along with the in-page offset and
                        // the page request URL built above.
                        MusicPushHelper.playQueueWithTFCardSegment("USBDiskQueue", "USBDiskQueue", tmpSearchURL, adapter.getCurrList(), tmpIndex);
                        withWaiting3sShowing();
                    } else if (clickNum == TOTALALBUM_TYPE) {
                        // Album and artist clicks open a child fragment in the R.id.vfrag
                        // container, passing the clicked row's artwork URI and its album or artist
                        // name.
                        FragChildAlbums vfrag = new FragChildAlbums();
                        vfrag.setAlbumDetailInfo(albumInfos.get(pos).albumArtURI, albumInfos.get(pos).album);
                        FragTabUtils.addFrag(FragTabMusicTFCard.this.getActivity(), R.id.vfrag, vfrag, true);
                    } else if (clickNum == TOTALARTIST_TYPE) {
                        FragChildArtist vfrag = new FragChildArtist();
                        vfrag.setAlbumDetailInfo(albumInfos.get(pos).albumArtURI, albumInfos.get(pos).artist);
                        FragTabUtils.addFrag(FragTabMusicTFCard.this.getActivity(), R.id.vfrag, vfrag, true);
                    }
                }
            }
        });

        adapter.setOnItemMoreBtnClickListener(new TFCardMainAdapter.IOnItemMoreBtnItemClickListener() {

            @Override
            public void onMoreItemClick(int pos, List<AlbumInfo> albumInfos) {
            }
        });

        return adapter;
    }

    private TFCardMainAdapter getAdapter() {
        TFCardMainAdapter adapter = null;
        if (vListView != null) {
            // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views
            // are present, which the pull-to-refresh list can add, so the TFCardMainAdapter is
            // unwrapped before use. Returns null before any adapter is set or before the list view
            // exists.
            if (vListView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) vListView.getRefreshableView().getAdapter();
                adapter = (TFCardMainAdapter) listAdapter.getWrappedAdapter();
            } else {
                adapter = (TFCardMainAdapter) vListView.getRefreshableView().getAdapter();
            }
        }
        return adapter;
    }

    /**
     * Redraws cached rows for a tab without a request; the type must match the list, since the
     * adapter takes both as given.
     */
    private void refreshAdapter(int type, List<AlbumInfo> list) {
        TFCardMainAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setCurrTabType(type);
            adapter.setCurrList(list);
            adapter.notifyDataSetChanged();
        }
    }

}

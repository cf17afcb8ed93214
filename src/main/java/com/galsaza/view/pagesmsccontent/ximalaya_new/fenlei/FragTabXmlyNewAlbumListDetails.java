/*
 * Shows the tracks of one album from the Ximalaya service in a pull-to-refresh list, with a cover
 * image header holding preset and play buttons. The album must be given through setItemInfo before
 * the view is built, since view setup, the header image and each request read it. onResume and
 * load-more ask XmlyNewHttpRequestAction for pages of 50 tracks. The callback converts playable
 * tracks to AlbumInfo, appends them to albumListDetails and hands that list to the adapter on the
 * UI handler. Row taps and the play button push the loaded list to the current device through
 * MusicPushHelper, and the device's play status drives the play icon.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListDetailCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ximalaya_new.XmlyNewAlbumListDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumInfo;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.HeaderListViewUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabXmlyNewAlbumListDetails extends FragTabBackBase implements IInitView {
    /**
     * Tracks requested per page. The preset URL uses the same value so it matches what was
     * fetched.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Handler on the creating thread; every view change from callbacks or device updates is posted
     * through it.
     */
    Handler uihd = new Handler();
    /**
     * True while a page request is in flight, so a second resume or load-more cannot start an
     * overlapping request; both callback branches reset it.
     */
    private boolean isSearching = false;
    private TextView vtitle = null;
    private Button vback = null;
    private Button vmore = null;
    private TextView vEmptyLable = null;
    private XmlyNewAlbumListHotItem mAlbumItemInfo = null;
    ImageLoader mImageLoader = null;
    XmlyNewAlbumListDetailAdapter detailAdapter;
    private List<AlbumInfo> albumListDetails = new ArrayList<>();
    /**
     * Set by the last successful page: true only if it yielded at least one playable track. It
     * decides whether load-more moves on to the next page or asks for the same page again.
     */
    private boolean bNextPage = false;
    /**
     * One-based page number sent with each request and with the preset URL.
     */
    private int mSearchPage = 1;
    /**
     * Visible window from the last onScroll: first visible position, including the header, and one
     * past the last visible position.
     */
    private int _start_index;
    private int _end_index;
    private ImageView vcontent_header_img;
    private Button vpreset, vplay;

    /**
     * Must be called before the fragment's views are created; initView, onActivityCreated,
     * doPreset and each request dereference this album without a null check.
     */
    public void setItemInfo(XmlyNewAlbumListHotItem itemInfo) {
        mAlbumItemInfo = itemInfo;
    }

    /**
     * Loader for the header cover only; mImageLoader serves the row icons, so each cache is
     * cleared separately.
     */
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(getActivity());
        // Header image target is screen width by two fifths of it, e.g. 1080 wide gives 1080 * 2 /
        // 5 = 432 high, matching the header view's layout params.
        imageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth * 2 / 5);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_albumlist_detail;
    }

    /**
     * Clears only the row icon cache, not the header loader's cache.
     */
    public void clearImageCache() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContentView(true);
        // A loaded cover goes through HeaderListViewUtils; if none loads, the stub drawable is
        // drawn by BigPictureLoader instead.
        ImageLoader.ImageLoaderCallback callback = new ImageLoader.ImageLoaderCallback() {
            @Override
            public void onSuccess(ImageView vimg, Bitmap bm) {
                HeaderListViewUtils.setHeaderImage(vimg, bm);
            }

            @Override
            public void onFillDefault(ImageView vimg, int stub_id) {
                BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
            }
        };
        imageLoader.DisplayImage(mAlbumItemInfo.cover_url_large, vcontent_header_img, R.drawable.global_banner, callback);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches the first page once; coming back to the page keeps the rows already loaded.
        if (albumListDetails.isEmpty())
            searchAlbumListDetailData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops header image memory when the page leaves the screen; the header is loaded again in
        // onActivityCreated.
        imageLoader.clearCache();
    }

    @Override
    public void initView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_menu_content_ttpod_viewheader, null);
        // Same width by two-fifths-width size as the header loader's image rect, so the cover
        // fills the header.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth * 2 / 5));
        vcontent_header_img = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
        vpreset = (Button) headerView.findViewById(R.id.vpreset);
        vplay = (Button) headerView.findViewById(R.id.vplay);
        vEmptyLable = (TextView) cview.findViewById(R.id.id_emptylable);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);
        vmore.setVisibility(View.VISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
        vtitle.setText(mAlbumItemInfo.album_title.toUpperCase());
        mImageLoader = new ImageLoader(getActivity());
        initPTRBox(cview);
        detailAdapter = createAdapter();
        detailAdapter.setImageLoader(mImageLoader);
        // The header becomes list position 0, which is why pageImgLoad subtracts one to reach
        // adapter rows.
        vptrList.addHeaderView(headerView);
        vptrList.setOnScrollListener(scrollListener);
        vptrList.setAdapter(detailAdapter);
        vEmptyLable.setVisibility(View.GONE);
    }

    /**
     * Saves the loaded tracks as a device preset. The entry carries the URL of the current page,
     * one page count, the album title and cover, and a queue name of the title plus local time.
     * Does nothing when no rows are loaded.
     */
    private void doPreset() {
        if (detailAdapter != null) {
            List<AlbumInfo> tmpList = detailAdapter.getCurrList();
            if (tmpList != null && tmpList.size() > 0) {
                PresetModeItem tmpItem = new PresetModeItem();
                String search_Url = XmlyNewHttpRequestAction.getSearchBrowseDetailUrl(mAlbumItemInfo.albumId, "asc", mSearchPage, PAGE_SIZE);
                tmpItem.activity = getActivity();
                tmpItem.parent = cview;
                tmpItem.search_id = 0;
                tmpItem.searchUrl = search_Url;
                tmpItem.title = mAlbumItemInfo.album_title;
                tmpItem.search_page = mSearchPage;
                tmpItem.page_count = 1;
                tmpItem.strImgUrl = mAlbumItemInfo.cover_url_large;
                tmpItem.albumlist = tmpList;
                tmpItem.queueName = mAlbumItemInfo.album_title + PresetModeItem.getLocalFormatTime();
                tmpItem.sourceType = "Ximalaya";
                tmpItem.isRadio = false;
                PubPresetFuc mPreset = new PubPresetFuc();
                mPreset.doPresetAlbums(tmpItem);
            }
        }
    }

    /**
     * Reports whether the device's current track matches any loaded row on title, album and artist
     * together. Album matches only when the device is playing this album, because every row's
     * album is set to this album's title.
     */
    private boolean hasCurrPlayMusic() {
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (null != currentDeviceItem) {
            DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;

            boolean bRet = false;
            List<AlbumInfo> albumNewInfoList = detailAdapter.getCurrList();
            for (int i = 0; i < albumNewInfoList.size(); i++) {
                AlbumInfo albumItem = albumNewInfoList.get(i);
                if (devInfoExt.albumInfo.title.equals(albumItem.title)
                        && devInfoExt.albumInfo.album.equals(albumItem.album)
                        && devInfoExt.albumInfo.artist.equals(albumItem.artist)) {
                    return true;
                }
            }
            return bRet;
        } else {
            return false;
        }
    }

    /**
     * Runs on the UI handler. If the device is playing a track from this list, the icon follows
     * the device's status; otherwise it shows the stopped state.
     */
    private void showHeadLayout() {
        if (uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
                    if (null != currentDeviceItem) {
                        DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
                        boolean ret = hasCurrPlayMusic();
                        if (ret) {
                            String playStatus = devInfoExt.getDlnaPlayStatus();
                            updateViewPlayStatus(playStatus);
                        } else {
                            updateViewPlayStatus("STOPPED");
                        }
                    }
                }
            });
        }
    }

    /**
     * Toggles playback when the device is already on a track from this list: STOPPED or
     * PAUSED_PLAYBACK sends play, PLAYING sends pause. Any other status sends nothing but is
     * stored again. The new status is stored locally so the icon changes before the device reports
     * back. If the device is on something else, the whole loaded list is pushed as a queue
     * starting at the first track.
     */
    private void clickPlayBtn() {
        if (detailAdapter.getCurrList() == null || detailAdapter.getCurrList().size() <= 0) {
            return;
        }
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (null != currentDeviceItem) {
            DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
            boolean ret = hasCurrPlayMusic();
            if (ret) {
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
                // Stored on the device info so later reads of getDlnaPlayStatus, such as in
                // showHeadLayout, see the expected state at once.
                devInfoExt.setDlnaPlayStatusByLocal(playStatus);
                updateViewPlayStatus(playStatus);
            } else {
                SourceItemBase baseItem = new SourceItemBase();
                baseItem.Name = mAlbumItemInfo.album_title;
                baseItem.Source = "Ximalaya";
                baseItem.SearchUrl = "";
                baseItem.isRadio = false;
                MusicPushHelper.playQueueWithSegment(baseItem, detailAdapter.getCurrList(), 0);
                withWaiting3sShowing();
            }
        }
    }

    /**
     * STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows the play
     * drawable. Any other status leaves the icon as it was.
     */
    private void updateViewPlayStatus(final String playStatus) {
        if (uihd != null) {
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
        // Pull-down does not fetch again. It only clears row icons, ends the refresh animation and
        // resets the adapter's initial-show flag. Load-more is the only path to new pages.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                clearImageCache();
                pullToRefreshLayout.refreshCompleted();
                detailAdapter.setInitShow(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // After an empty or failed page bNextPage is false, so the same page number is
                // asked for again rather than skipping ahead.
                if (bNextPage) {
                    mSearchPage++;
                }
                searchAlbumListDetailData();
            }
        });
        vpreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doPreset();
            }
        });
        vplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlayBtn();
            }
        });
    }


    /**
     * Loads icons only for rows currently on screen, once scrolling stops. Child j of the list is
     * at position start_index + j, which is adapter row start_index + j - 1 because of the header.
     * For example, firstVisibleItem 3 and visibleItemCount 5 give rows 2 to 6 for children 0 to 4.
     */
    private void pageImgLoad(int start_index, int end_index) {
        List<AlbumInfo> list = detailAdapter.getCurrList();
        if (mImageLoader != null) {
            for (int i = start_index - 1, j = 0; i < end_index - 1; i++, j++) {
                View child = vptrList.getChildAt(j);
                if (child != null) {
                    ImageView vImg = (ImageView) child.findViewById(R.id.vicon);
                    if (vImg != null) {
                        mImageLoader.DisplayImage(list.get(i), vImg, detailAdapter.getDefaultCoverId(), null);
                    }
                }
            }
        }
    }

    @Override
    public void initUtils() {
        super.initUtils();
        vpreset.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored while a request is pending. Row icons are cleared and a progress dialog shown; the
     * callback below hides it.
     */
    private void searchAlbumListDetailData() {
        if (!isSearching) {
            isSearching = true;
            clearImageCache();
            WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
            XmlyNewHttpRequestAction.getAlbumListBrowseDetails(mAlbumItemInfo.albumId, "asc", mSearchPage, PAGE_SIZE, callback);
        }
    }

    /**
     * Both branches clear isSearching and the dialog and end the load-more animation. Success
     * appends the page and refreshes the play icon. Failure keeps the rows loaded so far and shows
     * the empty label if there are none.
     */
    IXmlyNewAlbumListDetailCallback callback = new IXmlyNewAlbumListDetailCallback() {
        @Override
        public void onSuccess(XmlyNewAlbumListItem albumListItem,List<XmlyNewBaseItem> list) {
            isSearching = false;
            WAApplication.me.showProgDlg(getActivity(), false, null);
            loadmoreCompleted();
            FilterList(list);
            showHeadLayout();

        }

        @Override
        public void onFailure(Throwable error) {
            isSearching = false;
            bNextPage = false;
            loadmoreCompleted();
            WAApplication.me.showProgDlg(getActivity(), false, null);
            refreshList(albumListDetails);
        }
    };

    /**
     * Every entry is cast to XmlyNewAlbumListDetailItem. Entries with no 32 play URL are dropped,
     * so bNextPage reflects kept rows. For example, 50 items of which 48 are playable append 48
     * and set bNextPage true.
     */
    private void FilterList(List<XmlyNewBaseItem> list) {
        List<AlbumInfo> playingList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                XmlyNewAlbumListDetailItem item = (XmlyNewAlbumListDetailItem) list.get(i);
                AlbumInfo item2 = parseXmlyItem2AlbumInfo(item);
                if (item2 != null) {
                    playingList.add(item2);
                }
            }
        }
        if (playingList == null || playingList.size() == 0) {
            bNextPage = false;
        } else {
            bNextPage = true;
        }
        if (playingList != null && playingList.size() > 0) {
            // Appends rather than replaces, so pages accumulate in load order across load-more
            // calls.
            albumListDetails.addAll(playingList);
        }
        refreshList(albumListDetails);
    }

    /**
     * Hands the adapter the same accumulating list object rather than a copy, and toggles the
     * empty label by its size. Runs on the UI handler because request callbacks call it.
     */
    private void refreshList(final List<AlbumInfo> list) {
        if (uihd != null && detailAdapter != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    if (list != null && list.size() > 0) {
                        vEmptyLable.setVisibility(View.GONE);
                    } else {
                        vEmptyLable.setVisibility(View.VISIBLE);
                    }
                    detailAdapter.setCurrList(list);
                    detailAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView arg0, int scrollState) {
            // Any scroll state change marks the adapter as past its initial display.
            detailAdapter.setInitShow(true);
            // Icons are fetched only when the list comes to rest, using the window onScroll last
            // recorded.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                pageImgLoad(_start_index, _end_index);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            _start_index = firstVisibleItem;
            _end_index = firstVisibleItem + visibleItemCount;
        }
    };


    /**
     * Returns null for tracks without a 32 play URL, and callers skip those. Album name and id
     * come from the selected album rather than the track. Singer id and pick count are fixed at
     * zero, and the creation time is converted from milliseconds to a date string.
     */
    private AlbumInfo parseXmlyItem2AlbumInfo(final XmlyNewAlbumListDetailItem song) {
        AlbumInfo albumInfo = null;
        if (song.play_url_32 != null) {
            albumInfo = new XmlyNewAlbumInfo();
            albumInfo.song_id = song.id;
            albumInfo.title = song.track_title;
            albumInfo.creator = song.announcer_nickname;
            albumInfo.artist = song.announcer_nickname;
            albumInfo.Singer_ID = 0;
            albumInfo.album = mAlbumItemInfo.album_title;
            albumInfo.album_id = mAlbumItemInfo.albumId;
            albumInfo.sourceType = "Ximalaya";
            albumInfo.pick_count = 0;
            albumInfo.albumArtURI = song.cover_url_large;
            albumInfo.playUri = song.play_url_32;
            ((XmlyNewAlbumInfo) albumInfo).create_at = XmlyNewHttpRequestAction.mills2DateTime(song.created_at);
            ((XmlyNewAlbumInfo) albumInfo).plays_count = song.play_count;
        }
        return albumInfo;
    }

    /**
     * Row tap pushes the whole loaded list as a queue starting at the tapped position. The row's
     * more button opens the options dialog with favourite, custom list and next-play options, and
     * with album and singer options off.
     */
    private XmlyNewAlbumListDetailAdapter createAdapter() {
        XmlyNewAlbumListDetailAdapter adapter = new XmlyNewAlbumListDetailAdapter(getActivity());
        adapter.setOnAdapterItemClickListener(new XmlyNewAlbumListDetailAdapter.OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
                // The listener fires after initView has assigned detailAdapter, but the check
                // keeps taps before that harmless.
                if (detailAdapter != null) {
                    SourceItemBase baseItem = new SourceItemBase();
                    baseItem.Name = mAlbumItemInfo.album_title;
                    baseItem.Source = "Ximalaya";
                    baseItem.SearchUrl = "";
                    baseItem.isRadio = false;
                    MusicPushHelper.playQueueWithSegment(baseItem, detailAdapter.getCurrList(), pos);
                    withWaiting3sShowing();
                }
            }
        });
        adapter.setOnMoreBtnClickListener(new XmlyNewAlbumListDetailAdapter.IOnMoreBtnClickListener() {

            @Override
            public void onItemClick(int pos, List<AlbumInfo> albumInfos) {
                setAlbumInfos(albumInfos, pos);
                setFavoriteOption();
                setCustomListOption(true);
                setNextPlayOptionStatus();
                setAlbumOption(false);
                setSingerOption(false);
                showDlg(vptrList);
            }
        });
        return adapter;
    }

    private void refreshContentPlayStatus() {
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On a fragment-hide menu message, rows are redrawn and the header play icon re-evaluated, so
     * both reflect any playback change made while another fragment covered this one.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (uihd != null) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshContentPlayStatus();
                            showHeadLayout();
                        }
                    });
                }
            }
        }
    }

}

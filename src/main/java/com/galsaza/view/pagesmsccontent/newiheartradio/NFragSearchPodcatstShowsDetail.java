/*
 * Shows the episode list of one podcast show picked from search results, with a banner header, a
 * play/pause button and a preset-key button. setInitData must run before the view is created,
 * because initView, onActivityCreated and the click handlers all read the show's name, logo and
 * id. onActivityCreated installs the adapter, loads the banner and calls searching(); the response
 * listener passes the episodes to setAdapter, which posts the list update through uihd. Play, row
 * taps and presets each rebuild the same AlbumInfo list from the adapter and push it to the
 * current device through MusicPushHelper.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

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
import com.galsaza.action.iheartradio.NIHeartRadioAction;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.adapter.iheartradio.NIHRPodcastsRadiogetShowsDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGetShowsDetailItem;
import com.galsaza.model.iheartradio.model.search.NPodcasts;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Helpers called without a qualifier, such as showEmptyView, setEmptyText,
 * presetOtherCustomMusics, presetKeyLoadingPreparing and withWaiting3sShowing, come from
 * FragTabFavoriteBase; onCreateView calls the IInitView methods initView, bindSlots and initUtils
 * in that order.
 */
public class NFragSearchPodcatstShowsDetail extends FragTabFavoriteBase implements IInitView {
    public NFragSearchPodcatstShowsDetail() {

    }

    /**
     * The inflated root is kept across onCreateView calls, so the child views and the list's
     * adapter survive when the fragment's view is rebuilt.
     */
    public View cview = null;
    public ListView vlist = null;
    public View vheadView = null;
    public TextView vtitle = null;
    public Button vback = null;
    public Button  vmore = null;
    public ImageView vheadBg = null;
    public ImageView vheadPlay = null;
    public ImageView vpreset = null;
    public DlgPresetKey dlgPreset = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. It moves network callbacks
     * onto that thread and runs the progress-dialog timeouts; removeCallbacksAndMessages(null) in
     * showPresetDlg cancels every runnable pending on it, including the 15-second timeout from
     * searching.
     */
    public Handler uihd = new Handler();

    /**
     * The show chosen in search; it stays null until setInitData, and every lifecycle method below
     * dereferences it.
     */
    private NPodcasts DetailItem = null;

    public void setInitData(NPodcasts item){

        DetailItem = item;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(cview == null){
            cview = inflater.inflate(R.layout.frag_niheartradio_search_podcasts_showdetails, null);
        }else{
            // A view can have only one parent, so a reused root must be detached from its old
            // container before it is returned, or adding it again throws.
            ViewGroup parent = (ViewGroup)cview.getParent();
            if(parent != null){
                parent.removeView(cview);
            }
        }

        // Order matters: initView finds the views that bindSlots wires listeners to, and initUtils
        // reveals the preset button that initView looked up.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        imageLoader = new ImageLoader(getActivity());
        // The loader's target box is the full screen width by the header-height dimension.
        imageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, (int) getResources().getDimension(R.dimen.ttpod_header_height));
        // The header view was added in initView before this call, so ListView wraps the adapter in
        // a HeaderViewListAdapter; getAdapter unwraps it.
        vlist.setAdapter(createAdapter());

        // A loaded bitmap goes through setHeaderImage for scaling; if loading fails, the
        // global_banner stub id is drawn through BigPictureLoader instead.
        imageLoader.DisplayImage(DetailItem.logo, vheadBg, R.drawable.global_banner ,new ImageLoader.ImageLoaderCallback() {

            @Override
            public void onSuccess(final ImageView vimg, Bitmap bm) {
                setHeaderImage(vimg, bm);
            }

            @Override
            public void onFillDefault(ImageView vimg, int stub_id) {
                BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
            }
        });

        searching();
    }

    /**
     * Only the first page is requested (offset 0, size 50); this class never asks for later pages.
     */
    private final int Per_Page = 50;
    private void searching(){
        WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
        // Fallback that hides the dialog after 15 seconds in case neither listener callback ever
        // arrives.
        uihd.postDelayed(new Runnable(){
					@Override
					public void run()
					{
						WAApplication.me.showProgDlg(getActivity(), false, null);
					}}, 15000);

        // Hides the empty placeholder while the request is in flight; the callbacks turn it back
        // on for empty or failed results.
        showEmptyView(false);
        NIHeartRadioAction.getPodcastsgetShowDetailsById(DetailItem.id, 0, Per_Page, listener);
    }

    /**
     * Only the list overload and onFailure act; the Object overload ignores its argument.
     */
    NIHeartRadioAction.IHRGenreDetailResponseListener listener = new NIHeartRadioAction.IHRGenreDetailResponseListener(){

        @Override
        public void onSuccess(Object obj_returned) {

        }

        @Override
        public void onSuccess(final List<NLiveRadioGenreDetailItem> generDetailItems) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
            // Results are dropped if the list has no adapter yet. setAdapter posts again, so the
            // list changes one message after this runnable.
            if(adapter != null){
                if(uihd != null){
                    uihd.post(new Runnable(){
                        @Override
                        public void run() {

                            // A null or empty result shows the empty view and leaves the previous
                            // list untouched.
                            if(generDetailItems != null && generDetailItems.size() > 0){
                                setAdapter(generDetailItems);
                            }else{
                                showEmptyView(true);
                            }
                        }
                    });
                }

            }
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
            WAApplication.me.toastMessage(NFragSearchPodcatstShowsDetail.this.getActivity(), true, loadfail);
            showEmptyView(true);
            NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
            if(adapter != null){
                // Passing null clears the adapter's list; refreshList then skips the icon update
                // because the list is null.
                setAdapter(null);
            }
        }
    };

    @Override
    public void initView() {
        vlist = (ListView)cview.findViewById(R.id.vlist);
        vtitle = (TextView)cview.findViewById(R.id.vtitle);
        vback = (Button)cview.findViewById(R.id.vback);
        vmore = (Button)cview.findViewById(R.id.vmore);
        vtitle.setText(DetailItem.name.toUpperCase());
		vmore.setVisibility(View.VISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
        vheadView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
        // Header height is two fifths of the screen width, for example 1080 px wide gives 432 px;
        // setHeaderImage uses the same ratio so the banner fills this box.
        vheadView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth*2/5));
        vheadBg = (ImageView)vheadView.findViewById(R.id.vhead_favorite_bg);
        vheadPlay = (ImageView)vheadView.findViewById(R.id.vplay);
        vpreset = (ImageView)vheadView.findViewById(R.id.vpreset);

        vheadPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlayBtn();
            }
        });

        vpreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPresetBtn();
            }
        });

        // Added before onActivityCreated calls setAdapter, so the header scrolls with the episode
        // rows.
        vlist.addHeaderView(vheadView);

        setEmptyText(cview, R.string.my_music_no_songs_label);
    }

    /**
     * Builds a fresh preset dialog on each click and wires the key-choice handler; showPresetDlg
     * then fetches the device's key mapping and shows the dialog.
     */
    private void clickPresetBtn(){
        dlgPreset = new DlgPresetKey(getActivity());
        dlgPreset.setDlgTitle(DetailItem.name);
        dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
            @Override
            public void onItemClick(final int pos, final List<KeyItem> keyItems) {
                final String queueName = DetailItem.name;
                // The show may occupy only one key. For keys [A, Show, C], choosing pos 0 matches
                // at i=1, but key 0 is named A, so it toasts and stops; choosing pos 1 passes
                // because that key already holds the show.
                for(int i= 0; i < keyItems.size(); i++){
                    if(queueName.equals(keyItems.get(i).Name))
                    {
                        if(!queueName.equals(keyItems.get(pos).Name)){
                            WAApplication.me.toastMessage(NFragSearchPodcatstShowsDetail.this.getActivity(), true, getString(R.string.preset_exists));
                            return;
                        }
                    }
                }

                final NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
                if(adapter == null){
                    return;
                }

                // The new queue is named after the show and labelled with the same source string
                // used for playback.
                ListInfoItem infoItem = new ListInfoItem(queueName, "iHeartRadio");
                infoItem.setPages(0, 0);

                // The chosen key's old name and picture are saved before being overwritten, so
                // onSuccess can clear its old front icon. The delete-queue name tells the device
                // which queue to drop; it is blank when the old source is one of the two external
                // radio types checked here.
                final String delQueueName = keyItems.get(pos).Name;
                final String strFrontPicUrl = keyItems.get(pos).PicUrl;
                String KeySource = keyItems.get(pos).Source;
                if(IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)){
                    infoItem.setDelQueueName("");
                }else{
                    infoItem.setDelQueueName(delQueueName);
                }

                // The key is rewritten before the request is sent, so the dialog can show the new
                // entry; onFailure resets all four fields to empty or false.
                keyItems.get(pos).Name = queueName;
                keyItems.get(pos).Source = "iHeartRadio";
                keyItems.get(pos).PicUrl = DetailItem.logo;
                keyItems.get(pos).isRadioKey = false;

                presetKeyLoadingPreparing();

                // Each episode is cast to NPodcastsGetShowsDetailItem and converted to AlbumInfo;
                // null items and failed conversions are skipped. clickPlayBtn and the row-tap
                // handler repeat this loop.
                int len = adapter.getCurrList() == null ? 0 : adapter.getCurrList().size();

                List<AlbumInfo> mList = new ArrayList<>();
                for(int i = 0; i < len; i++){
                    NLiveRadioGenreDetailItem item = adapter.getCurrList().get(i);
                    if(item != null){
                        AlbumInfo albumInfoItem = NPodcastsGetShowsDetailItem.convert2Album((NPodcastsGetShowsDetailItem)item);
                        if(albumInfoItem != null)
                            mList.add(albumInfoItem);
                    }
                }

                // pos + 1 is passed, so the first row (pos 0) is sent as key 1.
                presetOtherCustomMusics(infoItem, mList, keyItems, pos + 1, new IDlnaQueryListener() {
                    @Override
                    public void onFailure(Throwable error) {
                        WAApplication.me.showProgDlg(NFragSearchPodcatstShowsDetail.this.getActivity(), false, null);
                        WAApplication.me.toastMessage(NFragSearchPodcatstShowsDetail.this.getActivity(), true, getString(R.string.preset_failed));

                        keyItems.get(pos).Name = "";
                        keyItems.get(pos).PicUrl = "";
                        keyItems.get(pos).Source = "";
                        keyItems.get(pos).isRadioKey = false;

                        dlgPreset.refreshFailedItems(keyItems.get(pos), pos);
                    }

                    @Override
                    public void onSuccess(Map data) {
                        WAApplication.me.showProgDlg(NFragSearchPodcatstShowsDetail.this.getActivity(), false, null);
                        WAApplication.me.toastMessage(NFragSearchPodcatstShowsDetail.this.getActivity(), true, getString(R.string.preset_ok));
                        dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                        dlgPreset.refreshSuccessItems(keyItems.get(pos));
                    }
                });

            }

            @Override
            public void onCliear() {
                // Clearing a key is left entirely to MusicPushHelper; the dialog's items are not
                // touched here.
                MusicPushHelper.presetClearKey();
            }
        });

        showPresetDlg();
    }

    /**
     * Shows a wait dialog with a 10-second fallback hide, then requests the key mapping. On
     * success it clears every pending runnable on uihd before posting the dialog display, so the
     * dialog is only shown once the keys are known.
     */
    void showPresetDlg(){
        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        uihd.postDelayed(new Runnable(){
            @Override
            public void run()
            {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }}, 10000);

        MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
            @Override
            public void onSuccess(final List<KeyItem> keyItems) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                uihd.removeCallbacksAndMessages(null);
                if(uihd != null){
                    uihd.post(new Runnable(){
                        @Override
                        public void run() {
                            // Guards against showing the dialog twice when the mapping arrives
                            // again while it is already open.
                            if(dlgPreset != null && !dlgPreset.isShowing()){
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


    @Override
    public void bindSlots() {

        vmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new search fragment in the vfrag container on top of this one.
                NFragTabIHeartRadioMainSearch vfrag = new NFragTabIHeartRadioMainSearch();
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
            }
        });

        vback.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                FragTabUtils.popBack(getActivity());
            }

        });
    }

    /**
     * Returns true when the current device's album info matches an episode on title, album and
     * artist all together; with no device, no adapter or a null list it returns false.
     */
    private boolean hasCurrPlayMusic(){
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (currentDeviceItem == null) {
            return false;
        }

        DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;

        NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
        if(adapter != null){
            List<NLiveRadioGenreDetailItem> albumNewInfoList = adapter.getCurrList();
            if(albumNewInfoList == null){
                return false;
            }

            for(int i = 0; i < albumNewInfoList.size(); i++ ){
                NPodcastsGetShowsDetailItem albumItem = (NPodcastsGetShowsDetailItem)albumNewInfoList.get(i);
                if(devInfoExt.albumInfo.title.equals(albumItem.title) &&
                        devInfoExt.albumInfo.album.equals(albumItem.album) &&
                        devInfoExt.albumInfo.artist.equals(albumItem.artist)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When the device is already playing one of this show's episodes, the button toggles it:
     * STOPPED or PAUSED_PLAYBACK sends play, PLAYING sends pause, and any other status sends
     * nothing and is written back unchanged. The local status and icon update at once, without
     * waiting for the device to report.
     */
    private void clickPlayBtn(){
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if (currentDeviceItem == null) {
            return;
        }

        DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
        if(hasCurrPlayMusic()){
            String playStatus = devInfoExt.getDlnaPlayStatus();
            if(playStatus.equals("STOPPED")){
                WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
                playStatus = "PLAYING";
            }else if(playStatus.equals("PLAYING")){
                WAApplication.me.GetCurrentServerProvider().makeDlnaPause();
                playStatus = "PAUSED_PLAYBACK";
            }else if(playStatus.equals("PAUSED_PLAYBACK")){
                WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
                playStatus = "PLAYING";
            }

            devInfoExt.setDlnaPlayStatusByLocal(playStatus);
            updateViewPlayStatus(playStatus);

        }else{
            // Otherwise the whole episode list is pushed as a radio-flagged queue named after the
            // show, starting at the first episode.
            NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
            if(adapter != null){
                int len = adapter.getCurrList() == null ? 0 : adapter.getCurrList().size();

                List<AlbumInfo> mList = new ArrayList<>();
                for(int i = 0; i < len; i++){
                    NLiveRadioGenreDetailItem item = adapter.getCurrList().get(i);
                    if(item != null){
                        AlbumInfo albumInfoItem = NPodcastsGetShowsDetailItem.convert2Album((NPodcastsGetShowsDetailItem)item);
                        if(albumInfoItem != null)
                            mList.add(albumInfoItem);
                    }
                }


                SourceItemBase baseItem = new SourceItemBase();
                baseItem.Name = DetailItem.name;
                baseItem.Source = "iHeartRadio";
                baseItem.SearchUrl = "";
                baseItem.isRadio = true;

                MusicPushHelper.playQueueWithSegment(baseItem, mList, 0);
                withWaiting3sShowing();
            }

        }

    }

    /**
     * PLAYING shows the play drawable, while STOPPED and PAUSED_PLAYBACK show the pause drawable;
     * any other string leaves the icon as it is.
     */
    private void updateViewPlayStatus(String playStatus){
        if(playStatus.equals("STOPPED")){
            vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }else if(playStatus.equals("PLAYING")){
            vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        }else if(playStatus.equals("PAUSED_PLAYBACK")){
            vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    @Override
    public void initUtils() {
        // The preset button is visible for podcast shows.
        vpreset.setVisibility(View.VISIBLE);
    }

    /**
     * Scales the bitmap to the header height while keeping its aspect ratio, then fits the result
     * to the full header box. Example: a 1080 px screen gives 1080x432; an 800x400 image becomes
     * 800*432/400 = 864 wide, so it is scaled to 864x432 and then passed to createNewBitmap with
     * 1080x432. A null bitmap leaves the view as it is.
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
                    int ori_W = bmp.getWidth();
                    int ori_H = bmp.getHeight();
                    int newDesc_W = ori_W * desc_H / ori_H;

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

    private NIHRPodcastsRadiogetShowsDetailAdapter createAdapter() {
        NIHRPodcastsRadiogetShowsDetailAdapter adapter = new NIHRPodcastsRadiogetShowsDetailAdapter(getActivity());
        adapter.setOnAlbumItemClickListener(new NIHRPodcastsRadiogetShowsDetailAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int pos, List<NLiveRadioGenreDetailItem> albumInfos) {
                // The more-click callback goes to onMoreClick, which does nothing in this class.
                onMoreClick(pos, albumInfos);
            }
        });
        adapter.setOnAdapterItemClickListener(new NIHRPodcastsRadiogetShowsDetailAdapter.OnAdapterItemClickListener() {

            @Override
            public void onAdapterItemClick(int pos, final List<NLiveRadioGenreDetailItem> albumInfos) {
                NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
                if(adapter != null){
                    int len = adapter.getCurrList() == null ? 0 : adapter.getCurrList().size();

                    List<AlbumInfo> mList = new ArrayList<>();
                    for(int i = 0; i < len; i++){
                        NLiveRadioGenreDetailItem item = adapter.getCurrList().get(i);
                        if(item != null){
                            AlbumInfo albumInfoItem = NPodcastsGetShowsDetailItem.convert2Album((NPodcastsGetShowsDetailItem)item);
                            if(albumInfoItem != null)
                                mList.add(albumInfoItem);
                        }
                    }

                    SourceItemBase baseItem = new SourceItemBase();
                    baseItem.Name = DetailItem.name;
                    baseItem.Source = "iHeartRadio";
                    baseItem.SearchUrl = "";
                    baseItem.isRadio = true;

                    MusicPushHelper.playQueueWithSegment(baseItem, mList, pos);

                    withWaiting3sShowing();
                }
            }
        });
        return adapter;
    }

    /**
     * Returns the wrapped adapter when the header wrapper is present, otherwise the list's adapter
     * directly, or null when the list or its adapter is not set yet.
     */
    public NIHRPodcastsRadiogetShowsDetailAdapter getAdapter() {
        NIHRPodcastsRadiogetShowsDetailAdapter adapter = null;
        if (vlist != null) {
            if (vlist.getAdapter() instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) vlist.getAdapter();
                adapter = (NIHRPodcastsRadiogetShowsDetailAdapter) listAdapter.getWrappedAdapter();
            } else {
                adapter = (NIHRPodcastsRadiogetShowsDetailAdapter) vlist.getAdapter();
            }
        }

        return adapter;
    }


    /**
     * The list is swapped on uihd's thread; null is accepted and clears the rows.
     */
    public void setAdapter(final List<NLiveRadioGenreDetailItem> albumInfoList) {

        if(uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();

                    if (adapter != null) {
                        adapter.setCurrList(albumInfoList);
                        adapter.notifyDataSetChanged();
                        refreshList();
                    }
                }
            });
        }
    }

    /**
     * Syncs the play icon with the device only when the list has entries: it shows the device
     * status when an episode is the current track, and STOPPED otherwise. With no current device
     * it returns before notifyDataSetChanged.
     */
    public void refreshList() {
        NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
        if (adapter != null) {
            List<NLiveRadioGenreDetailItem> albumInfoList = adapter.getCurrList();
            if (albumInfoList != null && albumInfoList.size() > 0) {

                DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
                if (currentDeviceItem == null) {
                    return;
                }

                DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
                if(hasCurrPlayMusic()){
                    updateViewPlayStatus(devInfoExt.getDlnaPlayStatus());
                }else{
                    updateViewPlayStatus("STOPPED");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing here; it receives the position and the adapter's list from the adapter's
     * album-item callback.
     */
    public void onMoreClick(int pos, List<NLiveRadioGenreDetailItem> albumInfos){

    }

    /**
     * Created in onActivityCreated; onPause clears its cache each time the fragment pauses.
     */
    public ImageLoader imageLoader= null;

    @Override
    public void onPause()
    {
        super.onPause();
        imageLoader.clearCache();
    }


    /**
     * Observer callback; a TYPE_FRAGMENT_HIDE menu message triggers refreshList through uihd, so
     * the play icon is synced with the device again. Other data is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof MessageMenuObject){
            MessageMenuObject msg = (MessageMenuObject)data;
            if(msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                uihd.post(new Runnable(){
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        }
    }

}

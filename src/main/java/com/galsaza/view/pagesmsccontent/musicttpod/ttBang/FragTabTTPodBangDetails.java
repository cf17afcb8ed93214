/*
 * Shows one ranked song list from a remote music channel and lets the user play it on the current
 * device or store it on one of the device's preset keys. On first activity creation it requests a
 * page of songs through TTMusicHTTPRequestAction; searchListener converts each TTSong to an
 * AlbumInfo and doUIRefresh hands the list to the adapter on the UI handler. The play button
 * either toggles the device's DLNA playback, when its current track is in the list, or pushes the
 * whole list as a new play queue. Preset actions first fetch the device's key mapping, then write
 * this list into the chosen slot through doPreset(int, List). The callers set searchId, strImgUrl
 * and mTittle through the setters, and every UI change from a callback goes through uihd, whose
 * removeCallbacksAndMessages(null) calls also drop any pending progress timeouts.
 */
package com.galsaza.view.pagesmsccontent.musicttpod.ttBang;

import android.app.Dialog;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.utils.GlobalInvoke;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ttpod.TTMusicHTTPRequestAction;
import com.galsaza.adapter.AlbumBangDetailsInfoAdapter;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.TTSong;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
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
 * cview, showContentView, presetMusics, showDlg, withWaiting3sShowing and the option setters are
 * not declared here and are inherited. initView must have run before onActivityCreated, because
 * that method uses vtitle, vcontent_header_img and adapter.
 */
public class FragTabTTPodBangDetails extends FragTabFavoriteBase implements IInitView{
    
    /**
     * Pull-to-refresh list; initView adds the header view with the banner, play and preset buttons
     * to its inner list view.
     */
    PTRListView vlist;
    TextView vLabelEmpty = null;
    
    Button vback;
    TextView vtitle;
    
    ImageView vcontent_header_img;
    Button vpreset;
    Button vplay;
    /**
     * Holds the shown songs; its getSongList is the source for play queues, presets, play-status
     * matching and the pause snapshot.
     */
    AlbumBangDetailsInfoAdapter adapter;
    /**
     * The six header preset buttons map to slot index 0 to 5 in listener and to positions 1 to 6
     * in setPresetBtnStatus.
     */
    Button vpreset1 = null;
    Button vpreset2 = null;
    Button vpreset3 = null;
    Button vpreset4 = null;
    Button vpreset5 = null;
    Button vpreset6 = null;
    
    DlgPresetKey dlgPreset;
    /**
     * True when the preset flow started from vpreset and the dialog is open, false when it started
     * from a single preset button; only the true case refreshes dlgPreset after a successful
     * preset.
     */
    boolean bPresetAll = false;
    
    /**
     * Snapshot of the adapter list taken in onPause and onStop and put back in onActivityCreated
     * when the view is rebuilt after the first load, so that case does not refetch.
     */
    List<AlbumInfo> backupAlbumInfos = null;
    
    /**
     * Created in onCreate on the main thread, so every Runnable posted here updates views on the
     * UI thread.
     */
    Handler uihd;
    ImageLoader imageLoader;
    
    /**
     * Rank list id that is formatted into the search URL and passed to searchBangSongList.
     */
    long searchId = 0L;
    String strImgUrl = "";
    String mTittle = "";
    
    /**
     * Page number sent with each search and stored in the preset's ListInfoItem; it is one of the
     * two values kept across a saved state.
     */
    private int mSearchPage = 1;

    /**
     * Guards searchingSection against overlapping requests; both listener callbacks clear it, and
     * so do the lifecycle methods.
     */
    private boolean isSearching = false;

    private boolean isFirstLoad = false;
    private final int PAGE_SIZE = 50;
    
    /**
     * Total_Count comes from the server and Request_Count adds up the songs received; when they
     * are equal and nonzero, searchingSection shows a no-more-results toast instead of requesting.
     * Page_Count is stored with a preset.
     */
    private int Total_Count = 0;
    private int Request_Count = 0;
    private int Page_Count = 0;
    
    
    /**
     * isFirstLoad is set on every onCreate, so the first onActivityCreated of a new instance
     * always loads; only mTittle and mSearchPage survive a restore.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        // After a restore, searchId and strImgUrl keep their defaults of 0 and an empty string
        // unless the setters are called again.
        if(savedInstanceState != null){
            mTittle = savedInstanceState.getString("mTittle");
            mSearchPage = savedInstanceState.getInt("mSearchPage");
            isSearching = false;
        }
        
        Log.v("vfrag", getClass().getSimpleName() + ",onCreate");

        isFirstLoad = true;
        uihd = new Handler();
        imageLoader = new ImageLoader(getActivity());
        // The header target is the full screen width by two fifths of it; on a 1080 px screen that
        // gives 1080 x 432, the same size as the header view set in initView.
        imageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth*2/5);
        
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTittle", mTittle);
        outState.putInt("mSearchPage", mSearchPage);
        // Clearing the guard here lets a later onActivityCreated start a search even if a request
        // was in flight when the state was saved.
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
        
        // Reset so the first-load search below is not blocked by a stale flag.
        isSearching = false;
        
        if(isFirstLoad){
            showContentView(true);
            // searchingSection returns at once if there is no server provider, leaving the list
            // empty.
            searchingSection();
            // onSuccess passes the downloaded bitmap to the resizing setHeaderImage; onFillDefault
            // loads the stub drawable through BigPictureLoader instead.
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
            // Requires mTittle to be non-null; it replaces the placeholder title that initView
            // set.
            vtitle.setText(mTittle.toUpperCase());
            // From here on, a rebuilt view takes the else branch and restores backupAlbumInfos
            // instead of searching again.
            isFirstLoad = false;
            
            //预存歌曲设备联动
            getKeyMapping();
        }
        else{
            // backupAlbumInfos is still null if the fragment has not paused or stopped since it
            // was created.
            if(backupAlbumInfos != null){
                adapter.setSongList(backupAlbumInfos);
                adapter.notifyDataSetChanged();
            }
        }
       
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
        
        backupAlbumInfos = adapter.getSongList();

        // Drops the loader's cached images while the fragment is not visible.
        imageLoader.clearCache();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Log.v("vfrag", getClass().getSimpleName() + ",onStop  ");
        
        backupAlbumInfos = adapter.getSongList();
        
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
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View headerView = inflater.inflate(R.layout.item_head_layout, null);
        // The header height is two fifths of the screen width, matching the image rect set in
        // onCreate and the target size in setHeaderImage.
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth*2/5));
        vcontent_header_img = (ImageView)headerView.findViewById(R.id.vhead_bg);
        vpreset = (Button) headerView.findViewById(R.id.vpreset);
        vplay = (Button)headerView.findViewById(R.id.vplay);
        
        vpreset1 = (Button)headerView.findViewById(R.id.vpreset1);
        vpreset2 = (Button)headerView.findViewById(R.id.vpreset2);
        vpreset3 = (Button)headerView.findViewById(R.id.vpreset3);
        vpreset4 = (Button)headerView.findViewById(R.id.vpreset4);
        vpreset5 = (Button)headerView.findViewById(R.id.vpreset5);
        vpreset6 = (Button)headerView.findViewById(R.id.vpreset6);
        
        vlist = (PTRListView) cview.findViewById(R.id.vlist);
        
        vback = (Button) cview.findViewById(R.id.vback);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vLabelEmpty = (TextView) cview.findViewById(R.id.vlabelempty);
        // The header is added before setAdapter below; on older Android versions ListView accepts
        // header views only before an adapter is set.
        vlist.getRefreshableView().addHeaderView(headerView); 
        vtitle.setText(getString(R.string.title_ttpod));
        
        adapter = new AlbumBangDetailsInfoAdapter(getActivity());
        vlist.setAdapter(adapter); 
        
        // A click on a row's album control opens the base options dialog for that row, with delete
        // off and singer and album options on.
        adapter.setOnAlbumItemClickListener(new AlbumBangDetailsInfoAdapter.OnAlbumItemClickListener() {
            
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
        
        // A row click pushes the whole current list as a play queue that starts at the clicked
        // position, using the rank list URL for page 1 of searchId.
        adapter.setOnAdapterItemClickListener(new AlbumBangDetailsInfoAdapter.OnAdapterItemClickListener() {
            
            @Override
            public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
                
                String search_Url="http://api.dongting.com/channel/ranklist/%s/songs?page=1";
                String strID = ""+searchId;
                search_Url = String.format(search_Url, strID);
                
                SourceItemBase baseItem = new SourceItemBase();
                baseItem.Name = mTittle;
                baseItem.Source = IPlayQueueType.ExtTianTianMusic;
                baseItem.SearchUrl = search_Url;
                baseItem.isRadio = false;
                
                MusicPushHelper.playQueueWithSegment(baseItem, adapter.getSongList(), pos);
                withWaiting3sShowing();
            }
        });
        
    }
    
    @Override
    public void bindSlots() {
        
        vback.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                FragTabUtils.popBack(getActivity());
            }
        });
        
        vpreset.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                // Must be set before doPreset so that the success callback also refreshes the
                // dialog's items and icons.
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
        
        // All six buttons share one listener, which finds the slot by comparing the clicked view
        // with each button.
        vpreset1.setOnClickListener(listener);
        vpreset2.setOnClickListener(listener);
        vpreset3.setOnClickListener(listener);
        vpreset4.setOnClickListener(listener);
        vpreset5.setOnClickListener(listener);
        vpreset6.setOnClickListener(listener);
    }
    
    /**
     * Compares view references, so only these six buttons map to slots 0 to 5. It clears
     * bPresetAll because this path never opens dlgPreset.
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
    
    @Override
    public void initUtils() {
        
    }
    
    /**
     * Updates the play button from the current device: its DLNA status if its current track is in
     * the list, otherwise STOPPED. An empty list skips the status step but still refreshes the
     * adapter; a null device returns before the refresh.
     */
    public void refreshTTPodContentPlayStatus(){
        if(adapter != null){
            final List<AlbumInfo> albumInfoList = adapter.getSongList();
            if(albumInfoList.size() > 0){
                DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
                if(currentDeviceItem == null)
                    return;
                
                DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
                if(hasCurrPlayMusic()){
                    updateViewPlayStatus(devInfoExt.getDlnaPlayStatus());
                }
                else{
                    updateViewPlayStatus("STOPPED");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Matches the device's current track against each row by equal title, album and artist and
     * returns true on the first match; a null device or no match gives false. The device's
     * albumInfo fields must be non-null for equals to be called on them.
     */
    private boolean hasCurrPlayMusic(){
        
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if(currentDeviceItem == null)
            return false;
        
        DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
        boolean found = false;
        List<AlbumInfo> albumNewInfoList = adapter.getSongList();
        for(int i = 0; i < albumNewInfoList.size(); i++){
            AlbumInfo albumItem = albumNewInfoList.get(i);
            if(devInfoExt.albumInfo.title.equals(albumItem.title) && 
                    devInfoExt.albumInfo.album.equals(albumItem.album) &&
                    devInfoExt.albumInfo.artist.equals(albumItem.artist)){
                return true;
            }
        }
        return found;
    }
    
    /**
     * Toggles playback when the device is already playing a song from this list: STOPPED or
     * PAUSED_PLAYBACK sends play and becomes PLAYING, and PLAYING sends pause and becomes
     * PAUSED_PLAYBACK. Any other status sends nothing and is written back unchanged. Otherwise the
     * whole list is pushed as a new queue from index 0.
     */
    private void clickPlayBtn(){
        
        DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
        if(currentDeviceItem == null)
            return;
        
        DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
        if(hasCurrPlayMusic()){
            String playStatus = devInfoExt.getDlnaPlayStatus();
            if(playStatus.equals("STOPPED")){
                WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
                playStatus = "PLAYING";
            }
            else if(playStatus.equals("PLAYING")){
                WAApplication.me.GetCurrentServerProvider().makeDlnaPause();
                playStatus = "PAUSED_PLAYBACK";
            }
            else if(playStatus.equals("PAUSED_PLAYBACK")){
                WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
                playStatus = "PLAYING";
            }
            
            // Records the expected status on the device info and shows it on the button without
            // waiting for the device.
            devInfoExt.setDlnaPlayStatusByLocal(playStatus);
            updateViewPlayStatus(playStatus);
        }
        else{
            String search_Url="http://api.dongting.com/channel/ranklist/%s/songs?page=1";
            String strID = ""+searchId;
            search_Url = String.format(search_Url, strID);
            
            SourceItemBase baseItem = new SourceItemBase();
            baseItem.Name = mTittle;
            baseItem.Source = IPlayQueueType.ExtTianTianMusic;
            baseItem.SearchUrl = search_Url;
            baseItem.isRadio = false;
            
            MusicPushHelper.playQueueWithSegment(baseItem, adapter.getSongList(), 0);
            withWaiting3sShowing();
        }
     
    }
    
    /**
     * Posted to uihd because it is called from device callbacks. STOPPED and PAUSED_PLAYBACK both
     * show the pause drawable, PLAYING shows the play drawable, and any other string leaves the
     * button as it is.
     */
    private void updateViewPlayStatus(final String playStatus){
        uihd.post(new Runnable() {
            
            @Override
            public void run() {
                if(playStatus.equals("STOPPED")){
                    vplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
                else if(playStatus.equals("PLAYING")){
                    vplay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                }
                else if(playStatus.equals("PAUSED_PLAYBACK")){
                    vplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }
    
    /**
     * Reads the device's key mapping, parses the QueueContext XML into KeyItems, trims it with
     * getVaildKeyMappingList and highlights the filled preset buttons. Failures are ignored and
     * parse exceptions are only printed.
     */
    private void getKeyMapping() {
        if (WAApplication.me.GetCurrentServerProvider() != null) {
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {

                @Override
                public void onSuccess(Map datamap) {
                    String xml = datamap.get("QueueContext").toString();
                    try {
                        // Trimming drops entry 0, so the first remaining entry lights vpreset1.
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
     * An empty or null list, or a null handler, changes nothing; otherwise entry i lights button i
     * + 1 on the UI thread.
     */
    private void refreshPresetBtns(final List<KeyItem> keyItems) {
        if (keyItems == null || keyItems.size() <= 0 || uihd == null)
            return;

        uihd.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < keyItems.size(); i++) {
                    setPresetBtnStatus(i + 1, keyItems.get(i).Name);
                }
            }

        });

    }
    
    /**
     * Only a non-blank name highlights a button; a blank or null name, or a position outside 1 to
     * 6, leaves the button's current background untouched.
     */
    private void setPresetBtnStatus(int pos, String name) {
        if (name == null)
            return;

        if (name.trim().length() > 0) {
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
     * Creates a new DlgPresetKey for each call, titled with mTittle. Choosing a key writes this
     * list to that slot, and clearing calls presetClearKey. showPresetDlg then loads the mapping
     * and shows the dialog.
     */
    private void doPreset(String strHinter){
        dlgPreset = new DlgPresetKey(getActivity());
        dlgPreset.setDlgTitle(mTittle);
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
     * Refuses to store the list when some other slot with this source type already holds its key
     * name; re-storing into the slot that already has it is allowed. For example, if slot 2 holds
     * the name and the user picks slot 0, a toast is shown and nothing is sent, while picking slot
     * 2 goes ahead.
     */
    private void doPreset(final int pos, final List<KeyItem> keyItems){
        for (int i = 0; i < keyItems.size(); i++) {
            if (IPlayQueueTypeImpl.isExtTianTianMusic(keyItems.get(i).Source)) {
                String tmpKeyName = mTittle + "_#~ttdt";
                if (tmpKeyName.equals(keyItems.get(i).Name) && !tmpKeyName.equals(keyItems.get(pos).Name)) {
                    WAApplication.me.toastMessage(getActivity(), true,
                            getString(R.string.preset_exists));
                    return;
                }
            }
        }

        String search_Url="http://api.dongting.com/channel/ranklist/%s/songs?page=1";
        String strID = ""+searchId;
        search_Url = String.format(search_Url, strID);
        ListInfoItem infoItem = new ListInfoItem( mTittle + "_#~ttdt", IPlayQueueType.ExtTianTianMusic, search_Url);
        // Stores the current page and total page count with the preset.
        infoItem.setPages(mSearchPage, Page_Count);
        
        // The old name and picture are read before the KeyItem is overwritten below; the success
        // callback uses them to clear the old icon in the dialog.
        final String delQueueName = keyItems.get(pos).Name;
        final String strFrontPicUrl = keyItems.get(pos).PicUrl;
        String KeySource = keyItems.get(pos).Source;
        // For the two radio source types the old queue is not deleted; for any other source, the
        // queue under the old name is deleted.
        if(IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)){
            infoItem.setDelQueueName("");
        }
        else{
            infoItem.setDelQueueName(delQueueName);
        }
       
        // Edits the KeyItem in place, so the list passed to presetMusics already contains the new
        // slot content; a subList from getVaildKeyMappingList writes through to its backing list.
        keyItems.get(pos).Name = mTittle + "_#~ttdt";
        keyItems.get(pos).Source = "天天动听";
        keyItems.get(pos).PicUrl = strImgUrl;
        keyItems.get(pos).isRadioKey = false;
        
        presetKeyLoadingPreparing();
        // The key index passed is pos + 1, so slot 0 is sent as 1.
        presetMusics(infoItem, adapter.getSongList(), keyItems, pos + 1, new IDlnaQueryListener() {
            
            @Override
            public void onSuccess(Map datamap) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                
                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
                
                // Only the dialog-driven flow refreshes dlgPreset; the single-button flow may run
                // while dlgPreset is still null.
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
    
    /**
     * Called before the fragment is shown; neither searchId nor the image URL is saved in
     * onSaveInstanceState.
     */
    public void setSearchID(long searchId){
        this.searchId = searchId;
    }
    
    public void setHeadImgeURL(String pic_url){
        this.strImgUrl = pic_url;
    }
    
    public void setmTittle(String mTittle){
        this.mTittle = mTittle;
    }
    
    /**
     * First drops every pending post on uihd, including progress timeouts. It then converts the
     * songs on the calling thread, skipping those with no URL, and on the UI thread replaces the
     * adapter list rather than appending to it and refreshes the play status. A null song list
     * shows an empty list.
     */
    private void doUIRefresh(List<TTSong> ttSongList) {
        if (uihd != null) {
            uihd.removeCallbacksAndMessages(null);

            final List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();
            if (ttSongList != null) {
                for (int i = 0; i < ttSongList.size(); i++) {
                    AlbumInfo item = praseTTSong2AlbumInfo(ttSongList.get(i));
                    if (item != null) {
                        playingList.add(item);
                    }
                }
            }
            uihd.post(new Runnable() {

                @Override
                public void run() {

                    adapter.setSongList(playingList);
                    adapter.notifyDataSetChanged();

                    refreshTTPodContentPlayStatus();
                }
            });
        }
    }

    /**
     * Returns null when the song has no URLs, which doUIRefresh skips. Otherwise bitrate, duration
     * and play URI come from the last URL_List entry; with three entries that is index 2. Both
     * creator and artist take Singer_Name.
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
     * On success it stores the counts, clears the guard, ends any pull refresh, adds to
     * Request_Count and renders the page. On failure it clears the guard, ends the refresh and
     * drops pending posts, leaving the shown list as it was.
     */
    TTMusicHTTPRequestAction.ITTMusicSearchSongItemsListener searchListener = new TTMusicHTTPRequestAction.ITTMusicSearchSongItemsListener() {

        @Override
        public void onSuccess(List<TTSong> songList, int totalCount, int pageCount) {

            WAApplication.me.showProgDlg(getActivity(), false, null);
            Page_Count = pageCount;
            Total_Count = totalCount;
            isSearching = false;
            if(vlist.isRefreshing()){
                vlist.onRefreshComplete();
            }
            
            WAApplication.me.showProgDlg(getActivity(), false, null);
            if(songList != null)
                Request_Count += songList.size();

            /**数据处理 页面渲染**/
            doUIRefresh(songList);

        }

        @Override
        public void onFailure(Throwable e) {
        	WAApplication.me.showProgDlg(getActivity(), false, null);
        	isSearching = false;
    		if(vlist.isRefreshing()){
               vlist.onRefreshComplete();
             }
        	if(uihd != null){
        		uihd.removeCallbacksAndMessages(null);
            }
        }
    };
    
    /**
     * Shows a progress dialog with a 15 s fallback close, then either reports that nothing more is
     * left or requests the page mSearchPage of searchId with PAGE_SIZE songs. It does nothing when
     * there is no server provider or a search is already running.
     */
    private void searchingSection() {
        
        if (WAApplication.me.GetCurrentServerProvider() == null || isSearching) {
            return;
        }
        
        isSearching = true;
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        // A java.util.Timer runs its task on its own thread; cancel() inside the task stops the
        // timer after this single run.
        final Timer dlgtimer = new Timer();
        TimerTask timertask = new TimerTask() {
            
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                dlgtimer.cancel();
            }
        };
        dlgtimer.schedule(timertask, 15*1000);
        
         // The Total_Count != 0 test keeps the first load, where both counts are 0, from being
         // taken as complete.
         if(Total_Count == Request_Count && Total_Count != 0){
             if(uihd == null){
                 isSearching = false;
                 if(vlist.isRefreshing()){
                     vlist.onRefreshComplete();
                  }
             }
             else{
                 WAApplication.me.showProgDlg(getActivity(), false, null);
                 // Clears pending posts before queueing the no-more-results toast, so an older
                 // queued list update cannot run after it.
                 uihd.removeCallbacksAndMessages(null);
                  uihd.post(new Runnable() {
    
                      @Override
                      public void run() {
                           WAApplication.me.toastMessage(getActivity(), true,
                                   getActivity().getString(R.string.msg_ttpod_search_no_more_results));
                          isSearching = false;
                          if(vlist.isRefreshing()){
                              vlist.onRefreshComplete();
                          }
                      }
                  });
             }
        }
         else{
             // Asynchronous; the result arrives through searchListener.
             TTMusicHTTPRequestAction.searchBangSongList(searchId, mSearchPage, PAGE_SIZE, searchListener);
         }
        
    }
    
    /**
     * Shows progress with a 10 s fallback posted on uihd, fetches the full, untrimmed key mapping
     * and shows dlgPreset centred on cview with those items if it is not already showing. A parse
     * error goes to onFailure, which only hides the progress.
     */
    void showPresetDlg() {
        WAApplication.me.showProgDlg(getActivity(), true,
                getResources().getString(R.string.pleasewait));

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
                	// Removes the 10 s fallback together with any other pending post on uihd.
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
    }
    
    /**
     * Same fetch as showPresetDlg, but uses the trimmed mapping. An empty slot is written at once,
     * while an occupied slot first asks for confirmation in DlgReplacePresetPopup, titled with the
     * name returned by getKeyItemName.
     */
    void doClickPresetBtnItem(final int pos){
        final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(getActivity());
        WAApplication.me.showProgDlg(getActivity(), true,
                getResources().getString(R.string.pleasewait));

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
                        String xml = datamap.get("QueueContext").toString();
                        final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));
                        if (uihd != null) {
                            uihd.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Example: if the device returns 3 entries, trimming leaves 2,
                                    // so pos 2 to 5 are ignored.
                                    if (pos >= keyItems.size()) {
                                        return;
                                    }
                                    String strName = keyItems.get(pos).Name;
                                    strName = DlgPresetKey.getKeyItemName(strName);

                                    // Tests the raw Name, not the converted strName, to decide
                                    // whether the slot is empty.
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
    
    // An empty mapping yields four blank slots; more than five entries keep entries 1 to 4.
    private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list) {
        List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
        if (list.size() == 0) {
            for (int i = 0; i < 4; i++) {
                tmpKeyItems.add(new KeyItem());
            }
        } else if (list.size() > 5) {
            // Any non-empty list drops entry 0; for example 3 entries keep indices 1 and 2, and 5
            // entries keep 1 to 4. subList returns a view, so changes to these items also reach
            // the list the device mapping was parsed into.
            tmpKeyItems = list.subList(1, 5);
        } else {
            tmpKeyItems = list.subList(1, list.size());
        }
        return tmpKeyItems;
    }
    
    /**
     * Posts to the UI thread and applies the resizing overload to the header image view.
     */
    private void setHeaderImage(final Bitmap bmp){
        uihd.post(new Runnable() {
            
            @Override
            public void run() {
                
                setHeaderImage(vcontent_header_img, bmp);
            }
        });
    }
    
    /**
     * Scales the bitmap to the header height while keeping its aspect ratio, then hands it to
     * GlobalInvoke.createNewBitmap at full screen width. For example, an 800 x 400 bitmap on a
     * 1080 px screen gives desc_H = 432 and newDesc_W = 432 * 800 / 400 = 864. A null bitmap
     * leaves the image as it is.
     */
    private void setHeaderImage(final ImageView vimg, final Bitmap bmp){
        uihd.post(new Runnable() {
            
            @Override
            public void run() {
                
                if (bmp != null){
                    
                    Bitmap resultBmp = bmp;
                    // measure(0, 0) uses unspecified measure specs, so the view is sized to its
                    // content.
                    vimg.measure(0, 0);

                    int i = WAApplication.me.PhoneScreenWidth;
                    int desc_H = WAApplication.me.PhoneScreenWidth * 2/5;
                    // Integer division, so the scaled width is rounded down.
                    int newDesc_W = (desc_H * bmp.getWidth()) / bmp.getHeight();
                   
                    try {
                        resultBmp = Bitmap.createScaledBitmap(resultBmp, newDesc_W, desc_H, true);
                        // CENTER shows the composed bitmap at its own size without scaling it
                        // again.
                        vimg.setScaleType(ImageView.ScaleType.CENTER);
                        int w = WAApplication.me.PhoneScreenWidth;
                        Bitmap outBmp = GlobalInvoke.createNewBitmap(resultBmp, w, desc_H);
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
     * The base class handles the message first. When the message type is TYPE_FRAGMENT_HIDE, this
     * refreshes the play button and preset highlights on the UI thread, so they follow the device
     * after the other fragment closes.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            final MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if(uihd != null){
                    uihd.post(new Runnable() {

                        @Override
                        public void run() {
                            refreshTTPodContentPlayStatus();

                            //预存歌曲设备联动
                            getKeyMapping();
                        }
                    });
                }
            }
        }
    }
}

/*
 * Builds and shows the "My Music" menu, a list of bars for phone music, a USB disk, UPnP servers,
 * up to two recent folders, all folders and recently played. onResume rebuilds the shared
 * folderList in place and fills in counts from the action objects, the media page controller and
 * DlnaPlayerData. It then starts an asynchronous USB queue browse that updates the USB bar later.
 * `update` refreshes the server bar when a media-server change message arrives. Taps reach
 * OnMyMusicBarClickListenerImpl, which swaps in the matching detail fragment.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.LastPlayedAction;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.adapter.MyMusicBarAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.utils.LogUtil;
import com.galsaza.view.dlg.DlgAliasEditor;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.mymusic.phonemusic.FragLocalPhoneMusicMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.lanvalia.mediaserver.MusicPageController;

public class FragTabMyMusicBar extends FragTabBackBase implements IInitView {
    
    /**
     * Static, so every instance of this fragment shares it. The USB queue callbacks post adapter
     * refreshes through it rather than calling the adapter directly from the callback.
     */
    static Handler uihd = new Handler();
    
    /**
     * The same list object is handed to barAdapter in initView. reinitMusicBars clears and refills
     * it, so the adapter sees the new rows without being recreated.
     */
    List<MyMusicBarItem> folderList = new ArrayList<MyMusicBarItem>();
    
    MusicFolderAction folderAction;
    LastPlayedAction lastPlayedAction;
    AlbumInfoAction albumInfoAction;
    
    View cview;
    
    Button vback;
    Button vmore;
    ListView vlist;
    TextView vtitle;
    DlgAliasEditor dlgAlias;
    
    MyMusicBarAdapter barAdapter = null;
    
    /**
     * Kept across rebuilds and saved in the instance state, so the USB row is always the same
     * object that the async browse callback mutates. After a restore it shows its previous
     * capacity and tracks until the new query returns.
     */
    private MyMusicBarItem lastUsbBar;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so they exist before onResume calls reinitMusicBars, which queries all
        // three.
        folderAction = new MusicFolderAction();
        lastPlayedAction = new LastPlayedAction();
        albumInfoAction = new AlbumInfoAction();
        
        if (savedInstanceState != null) {
            // Restores the serialized USB bar saved by onSaveInstanceState. On a first creation it
            // stays null and reinitMusicBars supplies a fresh one.
            lastUsbBar = (MyMusicBarItem) savedInstanceState.getSerializable("lastUsbBar");
        }
        
        LogUtil.v("vfrag" + this.getClass().getSimpleName() + "  onCreate");
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cview = inflater.inflate(R.layout.frag_menu_mymusic_bar, null);
        // initView has to run before bindSlots, because bindSlots attaches listeners to vback and
        // barAdapter, which initView creates.
        initView();
        bindSlots();
        initUtils();
        
        LogUtil.v("vfrag" + this.getClass().getSimpleName() + "  onCreateView");
        return cview;
    }
    
    @Override
    public void initView() {
        vlist = (ListView) cview.findViewById(R.id.vlist);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);
        this.vtitle.setText(getString(R.string.title_mymusic).toUpperCase());
        dlgAlias = new DlgAliasEditor(this.getActivity());
        vback.setBackgroundResource(0);
        vmore.setText(R.string.my_music_edit);
        vmore.setVisibility(View.INVISIBLE);
        vback.setBackgroundResource(R.drawable.select_icon_menu_back);
        // The adapter wraps folderList itself, so later in-place edits plus updateValidMenuItems
        // are enough to redraw.
        barAdapter = new MyMusicBarAdapter(this.getActivity(), this.folderList);
        vlist.setAdapter(barAdapter);
    }
    
    @Override
    public void bindSlots() {
        vback.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        
        this.vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            }
        });
        // Row taps are routed by bar type through the adapter to the callbacks of
        // OnMyMusicBarClickListenerImpl.
        barAdapter.setOnMyMusicBarClickListener(this.new OnMyMusicBarClickListenerImpl());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so counts reflect folders, played history or servers changed
        // while this fragment was hidden.
        reinitMusicBars();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("lastUsbBar", lastUsbBar);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * reinitialize all bars, and refresh them on screen
     */
    private void reinitMusicBars() {
        // Resulting order: phone, USB, WLAN, separator, zero to two recent folders, all folders,
        // separator, last played, separator. This gives 8 to 10 rows. For example, two saved
        // folders give 10.
        MyMusicBarItem itemPhone = new MyMusicBarItem(MyMusicBarType.TYPE_LOCAL_PHONE, this.getString(R.string.my_music_phone),
                R.drawable.icon_mymusic_phone);
        MyMusicBarItem itemUsbDisk = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, this.getString(R.string.my_music_udisk),
                R.drawable.icon_mymusic_usb);
        
        MyMusicBarItem itemWlan = new MyMusicBarItem(MyMusicBarType.TYPE_WLAN, this.getString(R.string.title_upnp_server),
                R.drawable.icon_mymusic_wlan);
        
        MyMusicBarItem itemEmpty1 = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n);
        
        MyMusicBarItem itemDef1 = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, this.getString(R.string.my_music_allsongs),
                R.drawable.icon_mymusic_define_song);
        MyMusicBarItem itemDef2 = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, this.getString(R.string.my_music_allsongs),
                R.drawable.icon_mymusic_define_song);
        MyMusicBarItem itemDefAll = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_ALL, this.getString(R.string.my_music_allsongs),
                R.drawable.icon_mymusic_define_song);
        
        MyMusicBarItem itemEmpty2 = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n);
        
        MyMusicBarItem itemLastPlayed = new MyMusicBarItem(MyMusicBarType.TYPE_LAST_PLAYED,
                this.getString(R.string.my_music_recently_played), R.drawable.icon_mymusic_lastplayed);
        
        MyMusicBarItem itemEmpty3 = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n);
        
        // Clearing first prevents rows from piling up across repeated onResume calls.
        folderList.clear();
        
        // The fresh itemUsbDisk is used only when no previous or restored USB bar exists.
        // Otherwise the old object is kept so pending callbacks still target a row in the list.
        if (lastUsbBar == null) {
            lastUsbBar = itemUsbDisk;
        }
        
        folderList.add(itemPhone); // local phone music
        folderList.add(lastUsbBar); // USB disk musics
        folderList.add(itemWlan); // upnp servers
        
        itemEmpty1.setValid(true);
        folderList.add(itemEmpty1); // seperator
        
        // Only sizes 1 and 2 add folder rows. With none, no row is added. With ["Rock"], one row
        // named "Rock" is added, with capacity querySize("Rock").
        List<String> lastTwoFolders = folderAction.queryLastTwoFolders();
        if (lastTwoFolders.size() == 1) {
            String folder_name = lastTwoFolders.get(0);
            itemDef1.barName = folder_name;
            itemDef1.setBarCapacity(albumInfoAction.querySize(folder_name));
            itemDef1.setValid(true);
            folderList.add(itemDef1);
        } else if (lastTwoFolders.size() == 2) {
            itemDef1.barName = lastTwoFolders.get(0);
            itemDef2.barName = lastTwoFolders.get(1);
            itemDef1.setBarCapacity(albumInfoAction.querySize(itemDef1.barName));
            itemDef2.setBarCapacity(albumInfoAction.querySize(itemDef2.barName));
            itemDef1.setValid(true);
            itemDef2.setValid(true);
            folderList.add(itemDef1); // defined 1
            folderList.add(itemDef2); // defined 2
        }
        
        itemDefAll.setValid(true);
        itemEmpty2.setValid(true);
        folderList.add(itemDefAll); // defined all
        folderList.add(itemEmpty2); // seperator
        
        itemLastPlayed.setValid(true);
        itemEmpty3.setValid(true);
        folderList.add(itemLastPlayed); // last played
        folderList.add(itemEmpty3); // seperator
        
        // Counts are set after the items are added. This works because the list holds these same
        // object references.
        int iMusicNum = MusicPageController.getMeidaAudioSize();
        itemPhone.setBarCapacity(iMusicNum); // phone
        itemPhone.setValid(true);
        
        List<String> folders = folderAction.queryAllFolders();
        itemDefAll.setBarCapacity(folders.size()); // defined
        
        int playedCount = lastPlayedAction.getAlbumInfoPlayedCount();
        itemLastPlayed.setBarCapacity(playedCount); // last played
        
        int mdsCount = DlnaPlayerData.me().getMediaServerCount();
        itemWlan.setBarCapacity(mdsCount); // wlan
        
        // With zero media servers the WLAN row is marked invalid. In the adapter, the valid flag
        // is what updateValidMenuItems works from.
        if (mdsCount == 0) {
            itemWlan.setValid(false);
        } else {
            itemWlan.setValid(true);
        }
        
        // First redraw with the synchronous data. The USB row is redrawn again when the
        // asynchronous browse below completes.
        barAdapter.updateValidMenuItems();
        
        doUpdateUsbDiskItem(lastUsbBar);
    }
    
    private void doUpdateUsbDiskItem(final MyMusicBarItem usbBarItem) {
        
        // Without a current server provider no query is made, and the USB bar keeps whatever
        // validity and capacity it already had.
        DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
        
        if (provider == null) {
            return;
        }
        
        provider.makeDlnaBrowseUSBDiskQueue(new DlnaServiceProvider.IQueryCurrentQueue() {
            
            @Override
            public void onSuccess(SourceCurrentQueueItem currentQueueItem) {
                List<AlbumInfo> tracksList = currentQueueItem.tracksList;
                // Invalid by default. Only a non-empty track list makes it valid again. Three
                // tracks give valid=true and capacity 3. An empty list gives invalid and capacity
                // 0. A null list leaves it invalid with its old capacity and tracks.
                usbBarItem.setValid(false);
                if (tracksList != null) {
                    if (tracksList.size() > 0) {
                        usbBarItem.setValid(true);
                    }
                    for (AlbumInfo info : tracksList) {
                        // Each track is tagged with its source type before being stored on the bar
                        // and passed on to FragTabMusicUSBFolder.
                        info.sourceType = "USBDiskQueue";
                    }
                    usbBarItem.setAlbumInfos(tracksList);
                    usbBarItem.setBarCapacity(tracksList.size());
                }
                // The refresh is posted through uihd instead of being run inside the callback.
                uihd.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        barAdapter.updateValidMenuItems();
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable e) {
                // On failure the capacity is zeroed, which also makes onClickItemUSBDisk ignore
                // taps on this row.
                usbBarItem.setValid(false);
                usbBarItem.setBarCapacity(0);
                uihd.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        barAdapter.updateValidMenuItems();
                    }
                });
            }
            
        });
    }
    
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        
        if (data instanceof MessageMenuObject) {
            MessageMenuObject mf = (MessageMenuObject) data;
            boolean isMdsChanged = mf.getType() == MessageMenuType.TYPE_MDS_CHANGED;
            if (isMdsChanged && barAdapter != null) {
                // Searches the adapter's current items for the first WLAN bar, updates its count
                // and validity from the live server count, and stops there.
                List<MyMusicBarItem> menuBars = barAdapter.getMenuItems();
                for (MyMusicBarItem bar : menuBars) {
                    if (bar.musicBarType == MyMusicBarType.TYPE_WLAN) {
                        int mdsCount = DlnaPlayerData.me().getMediaServerCount();
                        bar.setBarCapacity(mdsCount);
                        bar.setValid(mdsCount != 0);
                        try {
                            // A failure while redrawing is only printed, so the observer
                            // notification does not propagate the exception.
                            barAdapter.updateValidMenuItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }
    
    // implementation of the callback class
    private class OnMyMusicBarClickListenerImpl implements MyMusicBarAdapter.OnMyMusicBarClickListener {
        
        @Override
        public void onClickItemLocalPhone(MyMusicBarItem item) {
            // Each handler builds the destination fragment and replaces the R.id.vfrag container
            // with it, passing true to FragTabUtils.replaceFrag. The replace happens only while
            // the fragment is attached and that container exists in the activity.
            String DetailTitle = getString(R.string.my_music_phone);
            FragLocalPhoneMusicMain musicDisplay = new FragLocalPhoneMusicMain();
            if (musicDisplay != null&&getActivity()!=null&&getActivity().findViewById(R.id.vfrag)!=null) {
                FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, musicDisplay, true);
            }
        }
        
        @Override
        public void onClickItemUSBDisk(MyMusicBarItem item) {
            // No navigation for an empty or failed USB queue. A capacity of 0 or less returns at
            // once.
            if (item.barCapacity <= 0) {
                return;
            }
            FragTabMusicUSBFolder musicDisplay = new FragTabMusicUSBFolder();
            if (musicDisplay != null) {
                // Hands over the tracks captured by the last successful USB browse in
                // doUpdateUsbDiskItem.
                musicDisplay.setTrackList(item.albumInfos);
                if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null) {
                    FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, musicDisplay, true);
                }
            }
        }
        
        @Override
        public void onClickItemWlan(MyMusicBarItem item) {
            String DetailTitle = getString(R.string.my_music_upnp_servers);
            FragTabMusicRemote musicDisplay = new FragTabMusicRemote();
            if (musicDisplay != null) {
                musicDisplay.setDetailTitle(DetailTitle);
                if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null) {
                    FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, musicDisplay, true);
                }
            }
        }
        
        @Override
        public void onClickItemDefinedSong(MyMusicBarItem item) {
            // The bar's name serves as the queue name, the title and the folder name.
            // reinitMusicBars sets it from queryLastTwoFolders.
            String QueueName = item.barName;
            String DetailTitle = QueueName;
            String FolderName = QueueName;
            
            // A bar without a name opens nothing.
            if (QueueName == null || DetailTitle == null) {
                return;
            }
            
            FragTabMusicFolderList fragFolder = new FragTabMusicFolderList();
            if (fragFolder != null) {
                fragFolder.setQueueName(QueueName);
                fragFolder.setDetailTitle(DetailTitle);
                fragFolder.setFolderName(FolderName);
                if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null) {
                    FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, fragFolder, true);
                }
            }
        }
        
        @Override
        public void onClickItemDefinedAll(MyMusicBarItem item) {
            String DetailTitle = getString(R.string.my_music_allsongs);
            FragTabMyLocalFolder musicDisplay = new FragTabMyLocalFolder();
            if (musicDisplay != null) {
                musicDisplay.setDetailTitle(DetailTitle);
                if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null) {
                    FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, musicDisplay, true);
                }
            }
        }
        
        @Override
        public void onClickItemLastPlayed(MyMusicBarItem item) {
            String DetailTitle = getString(R.string.my_music_recently_played);
            FragTabMusicHistory musicDisplay = new FragTabMusicHistory();
            if (musicDisplay != null) {
                musicDisplay.setDetailTitle(DetailTitle);
                if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null) {
                    FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, musicDisplay, true);
                }
            }
        }
        
        @Override
        public void onClickItemEmpty(MyMusicBarItem item) {
            // Separator rows only show the empty-playlist toast.
            WAApplication.me.toastMessage(getActivity(), true, getString(R.string.msg_empty_playlist));
        }
        
    }
}

/*
 * Builds and drives the left slide menu of the music content screen: it shows menu items in a
 * list, and a tap either swaps the fragment in the host's R.id.vfrag container, starts another
 * activity, or switches the current device's play mode. onCreate subscribes to MenuSlideInstaller
 * and AlbumMetadataUpdater, and update() receives menu lists, device and internet changes, TF card
 * playback and voice search results from them. Work that touches views is posted to the uihd
 * handler, because notifications and login callbacks may arrive on other threads. menuItems and
 * selectedItemPosition are shared by click handling, update() and saved state, and survive
 * recreation through the instance-state bundle.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.doubanradio.DoubanLoginProxy;
import com.galsaza.action.doubanradio.DoubanLoginSessions;
import com.galsaza.action.pandora.PandoraLoginProxy;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.adapter.MenuSlideAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.view.dlg.voicesearch.VoiceDialogUnderstander;
import com.galsaza.view.pagesmsccontent.download.FragDownloadMain;
import com.galsaza.view.pagesmsccontent.iheartradio.FragTabIHeartRadioMain;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIHeartRadioMain;
import com.galsaza.view.pagesmsccontent.lightctrl.LightCtrlActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.FragTabTTPodNewMain;
import com.galsaza.view.pagesmsccontent.musicttpodsearch.FragTabTTPodSearch;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicHistory;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicLocal;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar;
import com.galsaza.view.pagesmsccontent.mymusic.tfcard.FragTabMusicTFCard;
import com.galsaza.view.pagesmsccontent.pandora.FragTabPandoraContent;
import com.galsaza.view.pagesmsccontent.pandora.FragTabPandoraLogin;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanAppChls;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanLogin;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.ximalaya.FragTabXmlyMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.FragTabXmlyPageSearchMain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

/**
 * As an Observer it reacts to each message by its runtime class: a List, a MessageMenuObject or a
 * MessageAlbumObject; any other message is ignored.
 */
public class FragMenuContentLT extends Fragment implements IInitView, Observer {
    /**
     * Queried by clickPandora to learn whether the device already holds a Pandora login.
     */
    PandoraLoginProxy pandoraLoginProxy;
    private DoubanLoginProxy doubanLoginProxy = null;

    /**
     * Set in onAttach; getmActivity casts it, so the host must be a FragmentActivity or every call
     * through getmActivity throws ClassCastException.
     */
    Activity mActivity;

    public FragmentActivity getmActivity() {
        return (FragmentActivity) mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // It registers with both observables here, and onDestroy removes it from both.
        MenuSlideInstaller.me().addObserver(this);
        AlbumMetadataUpdater.me().addObserver(this);
        pandoraLoginProxy = new PandoraLoginProxy();
        doubanLoginProxy = new DoubanLoginProxy();

        // Built once here and posted on menu taps; it opens the content pane and collapses the
        // sliding panel, and does this only when the host is a MusicContentPagersActivity.
        openMenuTask = new Runnable() {

            @Override
            public void run() {
                if (getmActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getmActivity()).showContent(true);
                    ((MusicContentPagersActivity) getmActivity()).showSlidingUpPanel(false);
                }
            }
        };

        // Restores what onSaveInstanceState wrote, so a recreated fragment can rebuild its list in
        // onActivityCreated without waiting for the installer.
        if (savedInstanceState != null) {
            selectedItemPosition = savedInstanceState.getInt("selectedItemPosition");
            menuItems = (List<MenuSlideItem>) savedInstanceState.getSerializable("menuItems");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedItemPosition", selectedItemPosition);
        // The cast needs the list object itself to be Serializable; a null list is stored as null
        // and later leads onActivityCreated to ask the installer again.
        outState.putSerializable("menuItems", (Serializable) menuItems);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        Log.e("vfrag", this.getClass().getSimpleName() + ",onAttach" + activity);
    }

    View cview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("vfrag", this.getClass().getSimpleName() + ",onCreateView");
        // The inflated view is kept across view recreations. A reused view must leave its old
        // parent first, because Android refuses to add a view that already has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_menu_content_left, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        // initView must run before bindSlots, since bindSlots sets a listener on vexit, which
        // initView looks up.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With nothing restored, the installer is asked to publish the menu; the list then arrives
        // in update() as TYPE_SUPPORT_MENU and is applied there. Otherwise the restored list is
        // shown at once.
        if (menuItems == null || menuItems.size() == 0) {
            MenuSlideInstaller.me().notifySupportMenu();
        } else {
            adapter = new MenuSlideAdapter(getmActivity(), menuItems);
            vlist.setAdapter(adapter);
            vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    onClickMenuItem(pos, vlist, menuItems.get(pos));
                }

            });
            // -1 means no item is highlighted.
            if (selectedItemPosition != -1) {
                adapter.setCurpos(selectedItemPosition);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onDestroy() {
        // Removes this fragment from both observables so no notification reaches a destroyed
        // fragment and its detached views.
        MenuSlideInstaller.me().deleteObserver(this);
        AlbumMetadataUpdater.me().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * click each item
     */
    private void onClickMenuItem(int pos, ListView vlist, MenuSlideItem item) {
        Fragment frag = null;
        String itemType = item.type;
        if (itemType.equals("enjoystories")) {
            frag = new FragTabXmlyMain();
        } else if (itemType.equals("XimalayaNew")) {
            frag = new FragTabXmlyNewMain();
        } else if (itemType.equals("enjoysongs")) {
            frag = new FragTabTTPodNewMain();
        } else if (itemType.equals("phonemusic")) {
            String DetailTitle = WAApplication.me.getResources().getString(R.string.my_music_phone);
            frag = new FragTabMusicLocal();
            ((FragTabMusicLocal) frag).setDetailTitle(DetailTitle);
        } else if (itemType.equals("tfcard")) {
            frag = new FragTabMusicTFCard();
            if (frag == null)
                return;
        } else if (itemType.equals("downloaded")) {
            frag = new FragDownloadMain();
        } else if (itemType.equals("favourite")) {
            frag = new FragTabFavorite();
        } else if (itemType.equals("mymusic")) {
            String DetailTitle = WAApplication.me.getResources().getString(R.string.my_music_allsongs);
            frag = new FragTabMyLocalFolder();
            ((FragTabMyLocalFolder) frag).setPopBack(false);
            ((FragTabMyLocalFolder) frag).setDetailTitle(DetailTitle);
        } else if (itemType.equals("recentlyplay")) {
            String DetailTitle = WAApplication.me.getResources().getString(R.string.my_music_recently_played);
            frag = new FragTabMusicHistory();
            ((FragTabMusicHistory) frag).setDetailTitle(DetailTitle);
        }

        // Types matched by the first chain find no match here, except "downloaded", so frag keeps
        // its earlier value.
        if (itemType.equals("favorite")) {
            frag = new FragTabFavorite();
        } else if (itemType.equals("music")) {
            frag = new FragTabMyMusicBar();
        } else if (itemType.equals("search")) {
            frag = new FragTabTTPodSearch();
        } else if (itemType.equals("douban")) {
            doRecordSelectPosition(pos);
            clickDouban();
        } else if (itemType.equals("pandora")) {
            doRecordSelectPosition(pos);
            clickPandora();
        } else if (itemType.equals("TTPod")) {
            frag = new FragTabTTPodNewMain();
        } else if (itemType.equals("TuneIn")) {
            frag = new FragTabRadioTuneMain();
        } else if (itemType.equals("Ximalaya")) {
            // Build.VERSION.SDK holds the API level as text. For example "10" parses to 10, which
            // is below 14, so the tap is ignored and no selection is recorded.
            String osver = Build.VERSION.SDK + "";
            int iosver = Integer.parseInt(osver);
            if (iosver < 14)
                return;
            frag = new FragTabXmlyMain();

        } else if (itemType.equals("spotify")) {
            // getLaunchIntentForPackage returns null when no launchable Spotify app is installed;
            // then only a toast is shown and the highlight does not move.
            PackageManager pkm = WAApplication.me.getApplicationContext().getPackageManager();
            Intent intent = new Intent();
            intent = pkm.getLaunchIntentForPackage("com.spotify.music");
            if (intent == null) {
                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.sourcemanage_spotify_001));
                return;
            } else {
                doRecordSelectPosition(pos);
                startActivity(intent);
                return;
            }
        }

        else if (itemType.equals("light_ctrl")) {
            // The selection is recorded before leaving, so the light control entry stays
            // highlighted on return; the exit transition uses the push_down_out animation.
            doRecordSelectPosition(pos);
            Intent intent = new Intent(getActivity(), LightCtrlActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(0, R.anim.push_down_out);
            return;
        } else if (itemType.equals("IHeartRadio")) {
            frag = new FragTabIHeartRadioMain();
            if (frag == null)
                return;
        } else if (itemType.equals("NIHeartRadio")) {
            frag = new NFragTabIHeartRadioMain();
        }

        else if (itemType.equals("downloaded")) {
            frag = new FragDownloadMain();
        }

        // The order of steps is: highlight the item, post the task that reveals the content pane,
        // empty the back stack, then replace the content. The findViewById check skips the replace
        // when the host layout has no vfrag container.
        if (frag != null) {
            doRecordSelectPosition(pos);
            uihd.postDelayed(openMenuTask, 0);
            clearFragmentStack();
            if (getmActivity() != null && getmActivity().findViewById(R.id.vfrag) != null)
                FragTabUtils.replaceFrag(getmActivity(), R.id.vfrag, frag, false);
        } else {

            // Reached with a null frag. This covers plm_ entries, but also "douban", "pandora" and
            // unknown types, which match no plm_ case here and leave playMedium null, so nothing
            // more happens.
            final DeviceItem devItem = WAApplication.me.CurrentDevice;

            if (devItem != null) {
                String playMedium = null;
                // plm_sperator is matched only so that it does nothing; playMedium stays null and
                // the device mode is untouched.
                if (itemType.equals("plm_sperator")) {

                } else if (itemType.equals("plm_line-in")) {
                    DeviceSettingAction.switchMode(devItem, "line-in");
                    playMedium = "line-in";
                } else if (itemType.equals("plm_bluetooth")) {
                    DeviceSettingAction.switchMode(devItem, "bluetooth");
                    playMedium = "bluetooth";
                } else if (itemType.equals("plm_udisk")) {
                    DeviceSettingAction.switchMode(devItem, "udisk");
                    playMedium = "udisk";
                } else if (itemType.equals("plm_optical")) {
                    DeviceSettingAction.switchMode(devItem, "optical");
                    playMedium = "optical";

                }

                // For example "plm_bluetooth" sends "bluetooth" to the device and stores
                // "BLUETOOTH" as the local play medium; the adapter is then redrawn so the list
                // shows the new medium.
                if (playMedium != null) {
                    devItem.devInfoExt.setDlnaPlayMediumByLocal(playMedium.toUpperCase());
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Unlike openMenuTask, this casts without an instanceof check, so any non-null host reaching
     * here must be a MusicContentPagersActivity.
     */
    private synchronized void clearFragmentStack() {
        if (getmActivity() != null)
            ((MusicContentPagersActivity) getmActivity()).clearFragmentStack();
    }

    @Override
    public void initView() {
        vlist = (ListView) cview.findViewById(R.id.vlist);
        vexit = (Button) cview.findViewById(R.id.vexit);
        vmenu_internet = (TextView) cview.findViewById(R.id.vmenu_internet);
        vexit.setText(getString(R.string.title_devices));
        // The button stays hidden, yet bindSlots still gives it a listener, so making it visible
        // is enough to enable finishing the host.
        vexit.setVisibility(View.INVISIBLE);
        DeviceItem curDeivce = WAApplication.me.CurrentDevice;
        if (curDeivce != null) {
            boolean ok = curDeivce.devStatus.isInternetAccessed();
            if (ok) {
                vmenu_internet.setVisibility(View.GONE);
            } else {
                vmenu_internet.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void bindSlots() {
        vexit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Finishes the host through WAActivityManager and turns off both transition
                // animations.
                WAActivityManager.me().finishActivity(getmActivity());
                getmActivity().overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void initUtils() {

    }

    /**
     * Recreated whenever a new menu list arrives; doRecordSelectPosition and the plm_ branch use
     * it without a null check, so they assume a list is already shown.
     */
    MenuSlideAdapter adapter;
    Button vexit;
    ListView vlist;
    TextView vmenu_internet;
    /**
     * Replaced by TYPE_SUPPORT_MENU updates; click listeners read it at tap time, so a tap always
     * indexes the latest list.
     */
    List<MenuSlideItem> menuItems;
    /**
     * Bound to the looper of the thread that constructs the fragment; every posted UI update runs
     * there.
     */
    Handler uihd = new Handler();

    /**
     * Created in onCreate; posting it before onCreate would pass null to the handler.
     */
    Runnable openMenuTask = null;

    /**
     * 进入Pandora频道的处理
     */
    private void clickPandora() {
        // The content pane opens at once. Because the login result may arrive on another thread,
        // the fragment swap is posted to uihd. The progress dialog is dismissed right after
        // posting, possibly before the swap runs.
        uihd.postDelayed(openMenuTask, 0);

        String pleaseWait = getmActivity().getString(R.string.pleasewait);
        WAApplication.me.showProgDlg(getmActivity(), true, pleaseWait);
        pandoraLoginProxy.queryLogin(new DlnaServiceProvider.IQueryPandoraQueue() {

            @Override
            public void onSuccess(final SourceItemPandora pandoraQueueItem) {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        clearFragmentStack();
                        // If the login is valid, the username, password and proxy are stored and
                        // the content page opens. Otherwise the stored session is cleared and the
                        // login page opens.
                        if (pandoraQueueItem.isLoginOK()) {
                            PandoraLoginSessions.saveLoginInfo(pandoraQueueItem.Login_username, pandoraQueueItem.Login_password, pandoraQueueItem.Http_proxy);
                            FragTabPandoraContent frag = new FragTabPandoraContent();

                            if (frag != null && getmActivity() != null && getmActivity().findViewById(R.id.vfrag) != null)
                                FragTabUtils.replaceFrag(getmActivity(), R.id.vfrag, new FragTabPandoraContent(), false);
                        } else {
                            PandoraLoginSessions.logout();
                            FragTabPandoraLogin frag = new FragTabPandoraLogin();
                            if (frag != null && getmActivity() != null && getmActivity().findViewById(R.id.vfrag) != null)
                                FragTabUtils.replaceFrag(getmActivity(), R.id.vfrag, new FragTabPandoraLogin(), false);
                        }
                    }
                });
                WAApplication.me.showProgDlg(getmActivity(), false, null);
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed query shows the login page. Unlike the rejected-login case, it does not
                // clear the stored Pandora session.
                uihd.post(new Runnable() {

                    @Override
                    public void run() {
                        clearFragmentStack();
                        if (getmActivity() != null && getmActivity().findViewById(R.id.vfrag) != null)
                            FragTabUtils.replaceFrag(getmActivity(), R.id.vfrag, new FragTabPandoraLogin(), false);
                    }
                });
                WAApplication.me.showProgDlg(getmActivity(), false, null);
            }
        });
    }

    /**
     * 进入Douban频道的处理
     */
    private void clickDouban() {

        // Here the back stack is cleared before the query; clickPandora clears it inside the
        // callback instead.
        clearFragmentStack();
        uihd.postDelayed(openMenuTask, 0);

        String pleaseWait = getmActivity().getString(R.string.pleasewait);
        WAApplication.me.showProgDlg(getmActivity(), true, pleaseWait);
        doubanLoginProxy.queryLogin(new DlnaServiceProvider.IQueryDoubanQueue() {
            @Override
            public void onSuccess(final SourceItemDouban doubanQueueItem) {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the login is valid, the queue item is handed to the channel page as
                        // user info. A rejected login shows the login page without logging out,
                        // while a failed query logs out first.
                        if (doubanQueueItem.isLoginOK()) {
                            FragTabDoubanAppChls frag = new FragTabDoubanAppChls();
                            if (frag != null) {
                                frag.setUserInfo(doubanQueueItem);
                                if (getmActivity() != null && getmActivity().findViewById(R.id.vfrag) != null)
                                    FragTabUtils.replaceFrag(getmActivity(), R.id.vfrag, frag, false);
                            }
                        } else {
                            // This check goes through getActivity(), which returns null once the
                            // fragment is detached, so a late callback makes no swap.
                            if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null)
                                FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, new FragTabDoubanLogin(), false);

                        }
                    }
                });
                WAApplication.me.showProgDlg(getmActivity(), false, null);

            }

            @Override
            public void onFailure(Throwable error) {
                uihd.post(new Runnable() {

                    @Override
                    public void run() {
                        DoubanLoginSessions.logout();
                        if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null)
                            FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, new FragTabDoubanLogin(), false);
                    }
                });
                WAApplication.me.showProgDlg(getmActivity(), false, null);
            }
        });

    }

    @Override
    public void update(Observable observable, final Object message) {
        Log.v("vfrag", this.getClass().getSimpleName() + ",update  observable");
        // queryMenuBar posts a raw List when the speaker changes: the menu is built again for it.
        if (message instanceof List) {
            MenuSlideInstaller.me().notifySupportMenu();
        } else if (message instanceof MessageMenuObject) {
            final MessageMenuObject msg = (MessageMenuObject) message;

            if (msg.getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
                if (uihd != null) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list, adapter and click listener are all replaced together, and
                            // the saved highlight is reapplied. An index past the end of the new
                            // list is passed to the adapter unchanged.
                            menuItems = (List<MenuSlideItem>) msg.getMessage();
                            adapter = new MenuSlideAdapter(getmActivity(), menuItems);
                            vlist.setAdapter(adapter);
                            vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                    onClickMenuItem(pos, vlist, menuItems.get(pos));
                                }

                            });

                            if (selectedItemPosition != -1) {
                                adapter.setCurpos(selectedItemPosition);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else if (msg.getType() == MessageMenuType.TYPE_UUID_CHANGED) {
                if (adapter != null) {
                    // A device change drops the highlight, because the stored index refers to the
                    // previous device's menu.
                    selectedItemPosition = -1;
                    adapter.setCurpos(selectedItemPosition);
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.getType() == MessageMenuType.TYPE_INTERNET_CHANGED) {
                DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
                if (currentDeviceItem != null) {
                    // The flag is read on the notifying thread and captured, so the posted
                    // runnable shows the state as it was at notification time.
                    final boolean isInternetAccessed = currentDeviceItem.devStatus.isInternetAccessed();

                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isInternetAccessed) {
                                vmenu_internet.setVisibility(View.GONE);
                            } else {
                                vmenu_internet.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            } else if (msg.getType() == MessageMenuType.TYPE_TF_AUDIOPLAY) {

                if (vlist != null && menuItems != null) {
                    // getPosition compares only the type, so the other constructor arguments do
                    // not matter; -1 means the menu has no TF card entry.
                    final int pos = getPosition(new MenuSlideItem(0, "", "tfcard"));
                    if (pos != -1) {
                        if (getmActivity() != null && uihd != null) {
                            uihd.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Replays a tap on the TF card entry, which records the
                                    // selection and opens FragTabMusicTFCard as if the user had
                                    // chosen it.
                                    onClickMenuItem(pos, vlist, menuItems.get(pos));
                                }
                            });
                        }
                    }
                }

            }
        } else if (message instanceof MessageAlbumObject) {
            responseVoiceSearch((MessageAlbumObject) message);
        }
    }

    int selectedItemPosition = -1;

    /**
     * Linear search that returns the first index whose type equals the given one, or -1 when none
     * does. It needs menuItems to be non-null, which the only caller checks.
     */
    private int getPosition(MenuSlideItem menuItem) {
        int pos = -1;
        for (int i = 0; i < menuItems.size(); i++) {
            MenuSlideItem mi = menuItems.get(i);
            if (menuItem.type.equals(mi.type)) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Stores the index for saved state and moves the adapter highlight; the adapter must already
     * exist.
     */
    private void doRecordSelectPosition(int pos) {
        selectedItemPosition = pos;
        adapter.setCurpos(pos);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void responseVoiceSearch(MessageAlbumObject data) {
        MessageAlbumType type = data.getType();
        Object msg = data.getMessage();

        String searchKey = null;
        if (msg instanceof Map) {
            Map<String, String> rstMap = (Map<String, String>) msg;
            String artist = rstMap.get("artist");
            String songName = rstMap.get("songname");

            artist = (artist != null) ? artist : "";
            songName = (songName != null) ? songName : "";
            searchKey = artist + String.valueOf(' ') + songName.trim();
        }
        // Book searches open the Ximalaya search page with the key. Music searches open the TTPod
        // search page, marked as a voice response, with the same key.
        if (type == MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_BOOKS) {
            Log.v(VoiceDialogUnderstander.class.getSimpleName(), " 响应 听书 ：" + searchKey);
            FragTabXmlyPageSearchMain xmlySearchMain = new FragTabXmlyPageSearchMain();
            if (xmlySearchMain != null) {
                xmlySearchMain.setVoiceReposne(searchKey);
                clearFragmentStack();
                if (getmActivity() != null && getmActivity().findViewById(R.id.vfrag) != null) {
                    FragTabUtils.replaceFrag(getmActivity(), R.id.vfrag, xmlySearchMain, false);
                }
            }
        } else if (type == MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_MUSICS) {

            // In this branch the back stack is cleared before the page is built; in the books
            // branch it is cleared after, and the result is the same, since nothing between the
            // two steps uses the stack.
            clearFragmentStack();
            FragTabTTPodSearch ttpodSearchTab = new FragTabTTPodSearch();
            if (ttpodSearchTab != null) {
                ttpodSearchTab.setReponseVoiceSearch(true);
                ttpodSearchTab.setSearchKey(searchKey);
                if (getmActivity() != null && getmActivity().findViewById(R.id.vfrag) != null)
                    FragTabUtils.replaceFrag(getmActivity(), R.id.vfrag, ttpodSearchTab, false);
            }
        }
    }

}

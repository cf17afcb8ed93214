/*
 * Shows the signed-in Douban user and that user's radio channels, grouped by group name, and lets
 * the user play a channel or store it on a preset key. onResume, refreshDoubanGroupChls and
 * fragment-hide messages all fetch the queue through DoubanNetProxy into one shared listener. That
 * listener fills the list only when doubanQueueItem, set through setUserInfo, reports a good
 * login. Presetting runs in order: showPresetDlg stores the channel and loads the key mapping, a
 * key click checks for duplicates and rewrites that key, and a successful mapping calls
 * SetQueueRecord, which fetches the list again. The uihd handler carries both progress-dialog
 * timeouts and posted UI work, and each callback clears its pending messages.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.doubanradio.DoubanAppChlsGroupAdapter;
import com.galsaza.action.doubanradio.DoubanLoginSessions;
import com.galsaza.action.doubanradio.DoubanNetProxy;
import com.galsaza.action.doubanradio.DoubanSetQueueRecordProxy;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragTabDoubanAppChls extends FragTabBackBase implements IInitView {
    View cview;

    DoubanAppChlsGroupAdapter groupAdapter;
    Button vback;
    TextView vTitle = null;

    /**
     * Login data supplied by setUserInfo; the listing callback reads it to decide whether to show
     * the user's name, icon and channels.
     */
    SourceItemDouban doubanQueueItem = null;
    /**
     * Station id of the channel last chosen for presetting; SetQueueRecord sends it once key
     * mapping succeeds.
     */
    String presetItemStationID = null;
    private LinearLayout layout = null;
    private ImageView vSignIcon = null;
    private TextView vSignIn = null;

    PTRListView vlist;
    /**
     * Carries the fallback timeouts and posted UI updates; removeCallbacksAndMessages(null) drops
     * all of them at once, timeouts included.
     */
    Handler uihd = new Handler();

    DlgPresetKey dlgPreset = null;
    /**
     * Name of the channel being preset; the key-click handler compares it against key names to
     * find duplicates.
     */
    String presetName = "";
    String presetImgUrl = "";
    ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because bindSlots registers a key listener on the
        // dialog.
        dlgPreset = new DlgPresetKey(getActivity());
        imageLoader = new ImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cview = inflater.inflate(R.layout.frag_menu_netradio, null);
        // initView must run before bindSlots, since it creates groupAdapter, which bindSlots then
        // attaches click listeners to.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress dialog gets a 25-second fallback hide in case no network callback arrives;
        // both callbacks cancel it by clearing uihd.
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        uihd.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        }, 25000);
        DoubanNetProxy proxy = new DoubanNetProxy();
        // The channel list is fetched again on every resume, not kept between visits.
        proxy.getDoubanQueueOnline(doubanChannelGroupsListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the timeout and any posted updates so none of them run while paused.
        uihd.removeCallbacksAndMessages(null);
        WAApplication.me.showProgDlg(getActivity(), false, null);
        // Two caches are cleared: this fragment's, used for the user icon, and the adapter's, used
        // for channel pictures.
        imageLoader.clearCache();
        groupAdapter.getImageLoader().clearCache();
    }

    @Override
    public void initView() {
        layout = (LinearLayout) cview.findViewById(R.id.vlayoutSignIn);

        vback = (Button) cview.findViewById(R.id.vback);
        vTitle = (TextView) cview.findViewById(R.id.vtitle);
        vSignIcon = (ImageView) cview.findViewById(R.id.vUserIcon);
        vSignIn = (TextView) cview.findViewById(R.id.vtv_curr_user);

        vlist = (PTRListView) cview.findViewById(R.id.vlist);

        vTitle.setText(getString(R.string.title_douban).toUpperCase());

        layout.setVisibility(View.VISIBLE);

        vlist.getRefreshableView().setScrollingCacheEnabled(false);

        groupAdapter = new DoubanAppChlsGroupAdapter(getActivity());

        vlist.setAdapter(groupAdapter);
    }

    /**
     * Shared by onResume and refreshDoubanGroupChls, so every fetch ends in the same UI update.
     */
    final DoubanNetProxy.IDoubanGroupChlsListener doubanChannelGroupsListener = new DoubanNetProxy.IDoubanGroupChlsListener() {

        @Override
        public void onSuccess(String content, TotalQueueItem item) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            if (uihd != null) {
                // Clears the pending timeout first, then posts the UI work to uihd instead of
                // changing views inside the callback.
                uihd.removeCallbacksAndMessages(null);
                uihd.post(new Runnable() {

                    @Override
                    public void run() {
                        // The fragment may be detached by the time the post runs, and getString
                        // would then throw, so the update is dropped.
                        if (!isAdded()) return;
                        // Only a good login fills the list and saves credentials; otherwise only
                        // the sign-in prompt text changes and the list keeps what it had.
                        if (doubanQueueItem.isLoginOK()) {
                            vSignIn.setText(doubanQueueItem.Name);
                            String pic_url = doubanQueueItem.Icon;
                            imageLoader.DisplayImage(pic_url, vSignIcon, R.drawable.icon_empty_user, null);

                            groupAdapter.setGroupChls(getGroupchls(item));
                            vlist.setAdapter(groupAdapter);
                            groupAdapter.notifyDataChanged();

                            // Credentials are stored only after a listing succeeded with a good
                            // login.
                            DoubanLoginSessions.saveLoginInfo(doubanQueueItem.Login_username, doubanQueueItem.Login_password);

                        } else {
                            vSignIn.setText(getString(R.string.douban_login_curr_user));
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable e) {
            WAApplication.me.showProgDlg(getActivity(), false, null);
            if (uihd != null) {
                uihd.removeCallbacksAndMessages(null);
            }
        }
    };

    @Override
    public void bindSlots() {
        vback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the sign-in row opens the login fragment in the same container.
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, new FragTabDoubanLogin(), true);

            }
        });

        groupAdapter.setGroupItemAdapterOnClickListener(new DoubanAppChlsGroupAdapter.IGroupItemAdapterOnClickListener() {

            @Override
            public void onClick(int GroupIndex, int songPos, List<TotalQueueItem> groupChls) {
                // GroupIndex picks the group and songPos the channel within it; the channel name
                // is trimmed and played from position 0.
                String strName = groupChls.get(GroupIndex).QueueList.get(songPos).Name;
                MusicPushHelper.playQueue(strName.trim(), 0);
                // Shows a short wait while the device starts the queue.
                withWaiting3sShowing();
            }
        });

        groupAdapter.setPresetAdapterOnClickListener(new DoubanAppChlsGroupAdapter.IPresetAdapterOnClickListener() {

            @Override
            public void onClick(SourceItemDouban doubanItem) {
                // Kept here because SetQueueRecord runs later, after the mapping callback.
                presetItemStationID = doubanItem.StationID;
                showPresetDlg(doubanItem);
            }
        });

        dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {

            @Override
            public void onItemClick(final int pos, final List<KeyItem> keyItems) {

                // Refuse when this station is already preset on another key
                boolean isInsideOfPreset = false;
                // A key conflicts when it already holds a Douban station named presetName and the
                // chosen key does not. Example: keys ["Jazz"(Douban), "Rock"] with presetName
                // "Jazz" refuse pos 1 but allow pos 0, which just maps the same station again.
                for (int i = 0; i < keyItems.size(); i++) {
                    if (IPlayQueueTypeImpl.isExtDoubanRadio(keyItems.get(i).Source) && presetName.equals(keyItems.get(i).Name)) {
                        if (!presetName.equals(keyItems.get(pos).Name)) {
                            isInsideOfPreset = true;
                            break;
                        }

                    }
                }
                if (isInsideOfPreset) {
                    WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
                } else {
                    final ListInfoItem infoItem = new ListInfoItem();
                    final String delQueueName = keyItems.get(pos).Name;
                    final String strFrontPicUrl = keyItems.get(pos).PicUrl;
                    final String KeySource = keyItems.get(pos).Source;

                    // Keys that held Douban or Pandora stations pass an empty delete name; any
                    // other source passes its old queue name for deletion.
                    if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
                        infoItem.setDelQueueName("");
                    } else {
                        infoItem.setDelQueueName(delQueueName);
                    }

                    // The key item is overwritten in place before mapping, so the dialog's list
                    // already shows the new station; onFailure below blanks it.
                    keyItems.get(pos).Name = presetName;
                    keyItems.get(pos).Source = "Douban";
                    keyItems.get(pos).PicUrl = presetImgUrl;
                    keyItems.get(pos).isRadioKey = false;
                    presetKeyLoadingPreparing();
                    // The list index is sent as pos + 1, so the first row (pos 0) goes out as 1.
                    presetKeyMapping(infoItem, keyItems, pos + 1, new IDlnaQueryListener() {

                        @Override
                        public void onSuccess(Map datamap) {
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                            WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));

                            // Removes the picture of the queue that previously occupied this key.
                            dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                            dlgPreset.refreshSuccessItems(keyItems.get(pos));
                            // Only after a successful mapping is the station recorded, which in
                            // turn fetches the channel list again.
                            SetQueueRecord();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                            WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
                            // On failure the key is left empty, not restored to its earlier
                            // station.
                            keyItems.get(pos).Name = "";
                            keyItems.get(pos).PicUrl = "";
                            keyItems.get(pos).Source = "";
                            keyItems.get(pos).isRadioKey = false;

                            dlgPreset.refreshFailedItems(keyItems.get(pos), pos);
                        }
                    });
                }

            }

            @Override
            public void onCliear() {
                // Resetting presetName keeps later duplicate checks from matching a name that is
                // no longer preset.
                presetName = "";
                MusicPushHelper.presetClearKey();
            }
        });
    }

    @Override
    public void initUtils() {
    }

    /**
     * Must be called before a listing arrives, since the listing callback reads doubanQueueItem.
     */
    public void setUserInfo(SourceItemDouban item) {
        this.doubanQueueItem = item;
    }

    public void refreshDoubanGroupChls() {
        DoubanNetProxy proxy = new DoubanNetProxy();
        proxy.getDoubanQueueOnline(doubanChannelGroupsListener);
    }

    public void SetQueueRecord() {
        DoubanSetQueueRecordProxy SetQueueRecordProxy = new DoubanSetQueueRecordProxy();
        // Sends the remembered station id with the collect action flag from
        // SourceItemDouban.getCollectActionTrue().
        SetQueueRecordProxy.setQueueRecord(presetItemStationID, SourceItemDouban.getCollectActionTrue(),
                new DoubanSetQueueRecordProxy.IDoubanSetQueueRecordListener() {

                    @Override
                    public void onSuccess() {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        if (uihd != null) {
                            uihd.removeCallbacksAndMessages(null);
                            uihd.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Fetches again after the record succeeds so the list reflects
                                    // the change.
                                    refreshDoubanGroupChls();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        if (uihd != null) {
                            uihd.removeCallbacksAndMessages(null);
                        }
                    }
                });
    }

    /**
     * Groups Douban items by Group_name in first-seen order and skips items from other sources;
     * each group's first item carries its name. Example: X(g1), Y(g2), Z(g1) gives [[X, Z], [Y]].
     * A null item gives an empty list.
     */
    private List<TotalQueueItem> getGroupchls(TotalQueueItem item) {
        List<TotalQueueItem> mgroupList = new ArrayList<TotalQueueItem>();

        if (item != null) {
            for (int i = 0; i < item.QueueList.size(); i++) {
                if (item.QueueList.get(i).Source.equals("Douban")) {
                    SourceItemDouban itemInfo = (SourceItemDouban) item.QueueList.get(i);

                    int j = 0;
                    for (j = 0; j < mgroupList.size(); j++) {
                        if (mgroupList.get(j).QueueList.size() > 0) {
                            if (itemInfo.Group_name.equals(((SourceItemDouban) mgroupList.get(j).QueueList.get(0)).Group_name)) {
                                mgroupList.get(j).QueueList.add(itemInfo);
                                break;
                            }
                        }
                    }
                    // j reaches the size only when no group matched, because a match breaks out
                    // early; then the item starts a new group.
                    if (j >= mgroupList.size()) {
                        TotalQueueItem groupInfo = new TotalQueueItem();
                        groupInfo.QueueList.add(itemInfo);
                        mgroupList.add(groupInfo);
                    }
                }
            }
        }
        return mgroupList;
    }

    void showPresetDlg(SourceItemDouban doubanItem) {
        presetName = doubanItem.Name;
        presetImgUrl = doubanItem.PicUrl;
        dlgPreset.setDlgTitle(doubanItem.Name);
        // The wait dialog gets a 10-second fallback hide while the key mapping loads.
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
                            // The dialog opens only if it is not already showing, so repeated taps
                            // don't stack it; the key items are set after it appears.
                            if (dlgPreset != null && !dlgPreset.isShowing()) {
                                dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
                                dlgPreset.setKeyItems(keyItems);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // On failure no dialog opens; only the wait indicator and its timeout are cleared.
                WAApplication.me.showProgDlg(getActivity(), false, null);
                uihd.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            // When notified that a fragment was hidden, the channel list is fetched again through
            // the posted refresh.
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

                uihd.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshDoubanGroupChls();
                    }
                });
            }
        }
    }
}

/*
 * Shows the player's recently played history as a list and lets the user play from it, open
 * per-item options, open a history manager activity, or bind the history to a preset key. Each
 * onCreateView runs initView, which reads the history through MusicUpdateHelper.queryPlayerHistroy
 * into a new AlbumHistroyAdapter, and then bindSlots, which sets listeners on that adapter, the
 * more button and the preset dialog. The preset path runs from the more button to DlgMoreEdit, to
 * showPresetDlg fetching the key mapping, to DlgPresetKey, whose listener stores the filtered
 * history as the "RecentlyQueue" in the chosen key. update() re-reads the history when
 * MenuSlideInstaller reports a fragment hide.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.AlbumHistroyAdapter;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.view.dlg.DlgMoreEdit;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Registered as an observer in onCreate, so update() receives every MenuSlideInstaller
 * notification from then on.
 */
public class FragTabMusicHistory extends FragTabFavoriteBase implements IInitView, Observer {
    /**
     * Inflated once and reused by later onCreateView calls.
     */
    private View cview = null;
    private ListView vDetailList = null;
    private Button vBack = null;
    private TextView vTitle = null;
    private Button vMore = null;
    /**
     * Set through setDetailTitle; it stays empty unless that is called before onActivityCreated.
     */
    private String strTitle = "";
    private AlbumHistroyAdapter albumAdapter = null;
    /**
     * Replaced on every more-button click; the callback below dismisses whichever instance was
     * shown last.
     */
    DlgMoreEdit dlgMore = null;
    DlgPresetKey dlgPreset;
    /**
     * Carries the 10 s progress fallback, the preset dialog display and history refreshes;
     * onFailed in showPresetDlg clears everything queued on it.
     */
    Handler uihd = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dlgPreset = new DlgPresetKey(getActivity());
        MenuSlideInstaller.me().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view can have only one parent, so a reused cview is detached from its old container
        // first; adding it again while attached would throw IllegalStateException.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_music_playing_history, null);
        } else {
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) {
                parent.removeView(cview);
            }
        }
        // initView must run before bindSlots because bindSlots sets listeners on the albumAdapter
        // that initView has just created.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // vTitle is only found in initView, so this depends on onCreateView having run first.
        vTitle.setText(strTitle.toUpperCase());
        dlgPreset.setDlgTitle(strTitle);
    }

    @Override
    public void initView() {
        vDetailList = (ListView) cview.findViewById(R.id.vlist);
        vBack = (Button) cview.findViewById(R.id.vback);
        vTitle = (TextView) cview.findViewById(R.id.vtitle);
        vMore = (Button) cview.findViewById(R.id.vmore);
        vMore.setVisibility(View.VISIBLE);
        vMore.setBackgroundResource(R.drawable.select_icon_more);

        setEmptyText(cview, WAApplication.me.getResources().getString(R.string.msg_recently_empty));
        showEmptyLable();

        // The history is read here and again inside showEmptyLable; for an empty or null result
        // the list is hidden and the empty label shown.
        List<AlbumInfo> historyItems = MusicUpdateHelper.queryPlayerHistroy();
        albumAdapter = new AlbumHistroyAdapter(getActivity());

        // When there is no history the adapter is never attached, but bindSlots still sets its
        // listeners, so a later refresh in update() can attach it ready to use.
        if (historyItems == null || historyItems.size() == 0) {
            vDetailList.setVisibility(View.GONE);
        } else {
            vDetailList.setVisibility(View.VISIBLE);
            albumAdapter.setHistoryItems(historyItems);
            vDetailList.setAdapter(albumAdapter);
        }
    }

    @Override
    public void bindSlots() {
        bindListViewOnScrollListener(vDetailList);
        bindSlotsForBackView(vBack);
        vMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built per click, positioned using the list's current top.
                dlgMore = new DlgMoreEdit(getActivity(), 0, vDetailList.getTop());
                dlgMore.setOnClickItemCallback(callback);
                dlgMore.showDlg();
            }
        });
        this.albumAdapter.setOnAlbumItemClickListener(new AlbumHistroyAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int pos, List<AlbumInfo> list) {
                // Delete is always hidden and favorite shown; Ximalaya items hide singer and
                // album, others show singer and show album only when it is non-blank, so an album
                // of "   " trims to length 0 and hides the option.
                setAlbumInfos(list, pos);
                setDelOption(false);
                setFavoriteOption();
                if (list.get(pos).sourceType.equals("Ximalaya")) {
                    setSingerOption(false);
                    setAlbumOption(false);
                } else {
                    setSingerOption(true);
                    if (list.get(pos).album == null || list.get(pos).album.trim().length() == 0)
                        setAlbumOption(false);
                    else
                        setAlbumOption(true);
                }
                showDlg(vDetailList);
            }

        });

        this.albumAdapter.setOnAdapterItemClickListener(new AlbumHistroyAdapter.OnAdapterItemClickListener() {

            @Override
            public void onAdapterItemClick(int pos, List<AlbumInfo> list) {
                // The whole adapter list, not just the clicked item, is converted and pushed as
                // the local queue, with playback starting at pos.
                List<AlbumInfo> newItems = MusicUpdateHelper
                        .replaceAllLocal(list);
                SourceItemBase destItem = new SourceItemBase();
                destItem.Name = IPlayQueueType.ExtLocalQueue;
                destItem.Source = IPlayQueueType.ExtLocalQueue;
                destItem.SearchUrl = "";
                destItem.isRadio = false;

                MusicPushHelper.playQueueWithSegment(destItem, newItems, pos);
                withWaiting3sShowing();
            }

        });
        dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
            @Override
            public void onItemClick(final int pos, final List<KeyItem> keyItems) {
                // Both the queue name and the key source become this value, which is how the check
                // below recognises an existing binding.
                String recentlyQueueName = "RecentlyQueue";
                // another key already holds the recently played queue
                for (int i = 0; i < keyItems.size(); ++i) {
                    if (IPlayQueueTypeImpl.isExtRecentlyQueue(keyItems.get(i).Source)) {
                        // Only a different key holding a recently-queue source named
                        // "RecentlyQueue" blocks the request; if key 2 already holds it and key 2
                        // is chosen again, the check passes and the key is rewritten.
                        if (recentlyQueueName.equals(keyItems.get(i).Name) && !recentlyQueueName.equals(keyItems.get(pos).Name)) {
                            WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
                            return;
                        }
                    }
                }
                List<AlbumInfo> items = MusicUpdateHelper.queryPlayerHistroy();
                List<AlbumInfo> sAlbumInfos = new ArrayList<AlbumInfo>();
                // Keeps only entries with a non-blank playUri whose source is not the local queue;
                // from three entries where one is local, two are sent.
                for (AlbumInfo info : items) {
                    if (info.playUri.trim().length() > 0 && !info.getSourceType().equals(IPlayQueueType.ExtLocalQueue)) {
                        sAlbumInfos.add(info);
                    }
                }
                ListInfoItem queueItem = new ListInfoItem(recentlyQueueName, recentlyQueueName);
                // The old name and picture are captured before the key is overwritten below, so
                // onSuccess can still clear the previous icon.
                final String delQname = keyItems.get(pos).Name;
                final String strFrontPicUrl = keyItems.get(pos).PicUrl;
                {
                    String KeySource = keyItems.get(pos).Source;
                    // Douban and Pandora radio keys pass an empty delete name; any other key
                    // passes its previous queue name.
                    if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource)
                            || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
                        queueItem.setDelQueueName("");
                    } else {
                        queueItem.setDelQueueName(delQname);
                    }
                }

                // The key item is changed before the request finishes; onFailure resets these four
                // fields to empty or false.
                keyItems.get(pos).Name = recentlyQueueName;
                keyItems.get(pos).Source = recentlyQueueName;
                keyItems.get(pos).PicUrl = "";
                keyItems.get(pos).isRadioKey = false;

                presetKeyLoadingPreparing();
                // Receives pos + 1, not the zero-based list index pos.
                presetOtherCustomMusics(queueItem, sAlbumInfos, keyItems, pos + 1, new IDlnaQueryListener() {
                    @Override
                    public void onSuccess(Map data) {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
                        dlgPreset.clearFrontIcon(delQname, strFrontPicUrl);
                        // Refreshes the dialog with the already-rewritten key item.
                        dlgPreset.refreshSuccessItems(keyItems.get(pos));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
                        keyItems.get(pos).Name = "";
                        keyItems.get(pos).PicUrl = "";
                        keyItems.get(pos).Source = "";
                        keyItems.get(pos).isRadioKey = false;
                        dlgPreset.refreshFailedItems(keyItems.get(pos), pos);

                    }
                });
            }

            @Override
            public void onCliear() {
                // Key clearing is handed entirely to MusicPushHelper.
                MusicPushHelper.presetClearKey();
            }
        });
    }

    @Override
    public void initUtils() {

    }

    public void setDetailTitle(String str) {
        strTitle = str;
    }

    /**
     * Reads the history itself instead of taking it from the caller, so it always reflects the
     * current stored history.
     */
    private void showEmptyLable() {
        List<AlbumInfo> historyItems = MusicUpdateHelper.queryPlayerHistroy();
        if (historyItems == null || historyItems.size() == 0) {
            showEmptyView(cview, true);
        } else {
            showEmptyView(cview, false);
        }
    }

    /**
     * dlgMore is assigned before showDlg, so it is non-null whenever these callbacks run.
     */
    DlgMoreEdit.IOnClickItemCallback callback = new DlgMoreEdit.IOnClickItemCallback() {
        @Override
        public void doClickMusicMgt() {
            dlgMore.dismissDlg();
            showRecentlyManager();
        }

        @Override
        public void doClickPresetMgt() {
            dlgMore.dismissDlg();
            showPresetDlg();
        }
    };

    void showRecentlyManager() {
        Intent it = new Intent(getActivity(), TabMusicRecentlyMgtActivity.class);
        // The cast fails with a ClassCastException if the returned list type does not implement
        // Serializable.
        it.putExtra("recently_key", 0);
        List<AlbumInfo> infos = MusicUpdateHelper.queryPlayerHistroy();
        it.putExtra("recently_list", (Serializable) infos);
        startActivity(it);
    }

    void showPresetDlg() {
        // The progress dialog is hidden by whichever comes first: a callback below or the 10 s
        // fallback.
        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        final Runnable hideProgress = new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        };
        uihd.postDelayed(hideProgress, 10 * 1000);
        MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
            @Override
            public void onSuccess(final List<KeyItem> items) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                if (uihd != null) {
                    // This removes the 10 s fallback; a list refresh posted by update() is kept.
                    uihd.removeCallbacks(hideProgress);
                    // The dialog is shown through the handler and only when not already showing,
                    // so a second reply cannot open it twice; key items are set after it is
                    // displayed.
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dlgPreset != null && !dlgPreset.isShowing()) {
                                dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
                                dlgPreset.setKeyItems(items);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable error) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                // Clears every queued callback and message on uihd, including the fallback and any
                // history refresh posted by update().
                uihd.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // The instanceof test already rejects null, so the null check changes nothing.
        if (data != null && data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;

            // Only fragment-hide messages trigger a refresh; other message types are ignored.
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (uihd == null) {
                    return;
                }
                // The refresh is posted to uihd so it touches the views on that handler's thread
                // rather than the notifier's.
                uihd.post(new Runnable() {

                    @Override
                    public void run() {
                        // Repeats the initView list logic on freshly read history, attaching the
                        // adapter only when there are entries.
                        showEmptyLable();

                        List<AlbumInfo> historyItems = MusicUpdateHelper.queryPlayerHistroy();
                        if (historyItems == null || historyItems.size() == 0) {
                            vDetailList.setVisibility(View.GONE);
                        } else {
                            vDetailList.setVisibility(View.VISIBLE);
                            albumAdapter.setHistoryItems(historyItems);
                            vDetailList.setAdapter(albumAdapter);
                        }
                    }

                });
            }
        }

    }

}

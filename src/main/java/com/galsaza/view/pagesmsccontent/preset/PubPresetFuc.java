/*
 * Lets the user assign the current album, playlist or radio station, held in a PresetModeItem, to
 * one of the device's preset keys through a DlgPresetKey popup. Each of the three public entry
 * points stores the item, builds a fresh dialog with a key-click listener, and calls
 * showPresetDlg, which fetches the current key mapping with MusicPushHelper.getKeyMapping and
 * shows the dialog once the mapping arrives. When a key is clicked, the listener refreshes the
 * queue name's time stamp, rejects names already used on another key, rewrites the clicked KeyItem
 * in place and sends it to the device; the result callback then confirms that key in the dialog or
 * blanks it. mItem and dlgPreset are shared fields, so each entry point call replaces the item and
 * dialog left by the previous one.
 */
package com.galsaza.view.pagesmsccontent.preset;

import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import com.dosstingba.R;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;

import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class PubPresetFuc extends FragTabFavoriteBase implements IInitView {
    /**
     * Dialog built by the latest entry point call with a non-null item; showPresetDlg and every
     * click and result callback act on whatever this field holds when they run.
     */
    private DlgPresetKey dlgPreset;
    /**
     * Resources are read once from the application instance and used for all toast and
     * progress-dialog strings.
     */
    private Resources mResource = null;
    /**
     * The item being preset; addNewTimeStamp rewrites its queueName, so later clicks in the same
     * dialog see the stamped name.
     */
    private PresetModeItem mItem = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object; it runs
     * the progress timeout and moves dialog updates onto that thread.
     */
    private Handler uihd = new Handler();

    public PubPresetFuc() {
        mResource = WAApplication.me.getResources();
    }

    /**
     * Presets an album or playlist with its track list (mItem.albumlist) through presetMusics; a
     * null item does nothing and no dialog is shown.
     */
    public void doPresetAlbums(PresetModeItem item) {
        mItem = item;

        if (mItem != null) {
            dlgPreset = new DlgPresetKey(mItem.activity);
            dlgPreset.setDlgTitle(mItem.title);
            dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
                @Override
                public void onItemClick(final int pos, final List<KeyItem> keyItems) {
                    // Stamps the name before the duplicate check, so the check compares the name
                    // that will actually be stored.
                    addNewTimeStamp();
                    // Rejects the click when another key already holds this queue name, but lets
                    // the user re-preset the key that already holds it. Example: keys ["A","B"],
                    // queue name "B": clicking position 0 finds "B" at index 1 while position 0
                    // holds "A", so the toast shows and nothing is sent; clicking position 1
                    // passes.
                    for (int i = 0; i < keyItems.size(); i++) {
                        String tmpKeyName = mItem.queueName;
                        if (tmpKeyName.equals(keyItems.get(i).Name) && !tmpKeyName.equals(keyItems.get(pos).Name)) {
                            WAApplication.me.toastMessage(mItem.activity, true, mResource.getString((R.string.preset_exists)));
                            return;
                        }
                    }
                    ListInfoItem infoItem = new ListInfoItem(mItem.queueName, mItem.sourceType, mItem.searchUrl);
                    infoItem.setPages(mItem.search_page, mItem.page_count);
                    // The old name and picture are captured before the key is overwritten below;
                    // clearFrontIcon needs them after success.
                    final String delQueueName = keyItems.get(pos).Name;
                    final String strFrontPicUrl = keyItems.get(pos).PicUrl;
                    String KeySource = keyItems.get(pos).Source;
                    // When the key currently holds an external radio, an empty delete name is
                    // passed, so no old queue name is given for deletion; otherwise the old key
                    // name is passed.
                    if (IPlayQueueTypeImpl.isExtRadios(KeySource)) {
                        infoItem.setDelQueueName("");
                    } else {
                        infoItem.setDelQueueName(delQueueName);
                    }

                    // The key entry is overwritten before the request is sent; onFailure blanks it
                    // rather than restoring the old values.
                    keyItems.get(pos).Name = mItem.queueName;
                    keyItems.get(pos).Source = mItem.sourceType;
                    keyItems.get(pos).PicUrl = mItem.strImgUrl;
                    keyItems.get(pos).isRadioKey = mItem.isRadio;
                    presetKeyLoadingPreparing();
                    // Keys are numbered from 1 here, so list position 0 is sent as key 1.
                    presetMusics(infoItem, mItem.albumlist, keyItems, pos + 1, new IDlnaQueryListener() {
                        @Override
                        public void onSuccess(Map datamap) {
                            WAApplication.me.showProgDlg(mItem.activity, false, null);
                            WAApplication.me.toastMessage(mItem.activity, true, mResource.getString(R.string.preset_ok));
                            dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                            dlgPreset.refreshSuccessItems(keyItems.get(pos));
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            WAApplication.me.showProgDlg(mItem.activity, false, null);         //取消进度框
                            WAApplication.me.toastMessage(mItem.activity, true, mResource.getString(R.string.preset_failed));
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
                    MusicPushHelper.presetClearKey();
                }
            });

            // The dialog itself appears only after the key mapping has been fetched.
            showPresetDlg();
        }
    }


    /**
     * Same click handling as doPresetAlbums, but the request goes through
     * MusicPushHelper.setSpotifyPreset with the whole key list and the 1-based key number, and the
     * dialog refresh is posted to uihd.
     */
    public void doPresetAlbumsNoBackup(PresetModeItem item) {
        mItem = item;
        if (mItem != null) {
            dlgPreset = new DlgPresetKey(mItem.activity);
            dlgPreset.setDlgTitle(mItem.title);
            dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
                @Override
                public void onItemClick(final int pos, final List<KeyItem> keyItems) {
                    addNewTimeStamp();
                    for (int i = 0; i < keyItems.size(); i++) {
                        String tmpKeyName = mItem.queueName;
                        if (tmpKeyName.equals(keyItems.get(i).Name) && !tmpKeyName.equals(keyItems.get(pos).Name)) {
                            WAApplication.me.toastMessage(mItem.activity, true, mResource.getString((R.string.preset_exists)));
                            return;
                        }
                    }
                    ListInfoItem infoItem = new ListInfoItem(mItem.queueName, mItem.sourceType, mItem.searchUrl);
                    infoItem.setPages(mItem.search_page, mItem.page_count);
                    final String delQueueName = keyItems.get(pos).Name;
                    final String strFrontPicUrl = keyItems.get(pos).PicUrl;
                    String KeySource = keyItems.get(pos).Source;
                    if (IPlayQueueTypeImpl.isExtRadios(KeySource)) {
                        infoItem.setDelQueueName("");
                    } else {
                        infoItem.setDelQueueName(delQueueName);
                    }
                    keyItems.get(pos).Name = mItem.queueName;
                    keyItems.get(pos).Source = mItem.sourceType;
                    keyItems.get(pos).PicUrl = mItem.strImgUrl;
                    keyItems.get(pos).isRadioKey = mItem.isRadio;
                    presetKeyLoadingPreparing();

                    MusicPushHelper.setSpotifyPreset(keyItems, pos + 1, new IDlnaQueryListener() {
                        @Override
                        public void onSuccess(Map datamap) {
                            WAApplication.me.showProgDlg(mItem.activity, false, null);
                            WAApplication.me.toastMessage(mItem.activity, true, mResource.getString(R.string.preset_ok));
                            // Progress and toast calls run on the callback's thread; only the
                            // dialog refresh is posted to the handler's thread.
                            if(uihd != null) {
                                uihd.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                                        dlgPreset.refreshSuccessItems(keyItems.get(pos));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            WAApplication.me.showProgDlg(mItem.activity, false, null);         //取消进度框
                            WAApplication.me.toastMessage(mItem.activity, true, mResource.getString(R.string.preset_failed));
                            if(uihd != null) {
                                // Fields are blanked before posting, so the posted runnable
                                // already sees the empty entry.
                                keyItems.get(pos).Name = "";
                                keyItems.get(pos).PicUrl = "";
                                keyItems.get(pos).Source = "";
                                keyItems.get(pos).isRadioKey = false;
                                uihd.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dlgPreset.refreshFailedItems(keyItems.get(pos), pos);
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public void onCliear() {
                    MusicPushHelper.presetClearKey();
                }
            });

            showPresetDlg();
        }
    }

    /**
     * Presets a radio station: besides name, source and picture it stores the stream Url, Metadata
     * and StationId, and sends them through presetKeyMapping.
     */
    public void doPresetRadios(PresetModeItem item) {
        mItem = item;

        if (mItem != null) {
            dlgPreset = new DlgPresetKey(mItem.activity);
            dlgPreset.setDlgTitle(mItem.title);
            dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
                @Override
                public void onItemClick(final int pos, final List<KeyItem> keyItems) {
                    addNewTimeStamp();
                    for (int i = 0; i < keyItems.size(); i++) {
                        String tmpKeyName = mItem.queueName;
                        if (tmpKeyName.equals(keyItems.get(i).Name) && !tmpKeyName.equals(keyItems.get(pos).Name)) {
                            WAApplication.me.toastMessage(mItem.activity, true, mResource.getString((R.string.preset_exists)));
                            return;
                        }
                    }
                    ListInfoItem infoItem = new ListInfoItem(mItem.queueName, mItem.sourceType, mItem.searchUrl);
                    // The station id travels in the ListInfoItem, while Url and Metadata are
                    // written into the KeyItem below.
                    infoItem.StationId = mItem.stationId;
                    infoItem.setPages(mItem.search_page, mItem.page_count);
                    final String delQueueName = keyItems.get(pos).Name;
                    final String strFrontPicUrl = keyItems.get(pos).PicUrl;
                    String KeySource = keyItems.get(pos).Source;
                    if (IPlayQueueTypeImpl.isExtRadios(KeySource)) {
                        infoItem.setDelQueueName("");
                    } else {
                        infoItem.setDelQueueName(delQueueName);
                    }
                    // Only the radio path writes Url and Metadata; onFailure does not blank these
                    // two fields.
                    keyItems.get(pos).Url = mItem.Url;
                    keyItems.get(pos).Name = mItem.queueName;
                    keyItems.get(pos).Source = mItem.sourceType;
                    keyItems.get(pos).PicUrl = mItem.strImgUrl;
                    keyItems.get(pos).isRadioKey = mItem.isRadio;
                    keyItems.get(pos).Metadata = mItem.Metadata;
                    presetKeyLoadingPreparing();
                    presetKeyMapping(infoItem, keyItems, pos + 1, new IDlnaQueryListener() {
                        @Override
                        public void onSuccess(Map datamap) {
                            WAApplication.me.showProgDlg(mItem.activity, false, null);         //取消进度框
                            WAApplication.me.toastMessage(mItem.activity, true, mResource.getString(R.string.preset_ok));
                            dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                            dlgPreset.refreshSuccessItems(keyItems.get(pos));
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            WAApplication.me.showProgDlg(mItem.activity, false, null);         //取消进度框
                            WAApplication.me.toastMessage(mItem.activity, true, mResource.getString(R.string.preset_failed));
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
                    MusicPushHelper.presetClearKey();
                }
            });

            showPresetDlg();
        }
    }

    /**
     * Keeps the stored queue name carrying a current time stamp. A name that splits on "_#~" into
     * exactly two parts, whose second part is 19 characters long and contains both '-' and ':',
     * gets that part replaced by getLocalFormatTime appended to the first part. Any other name,
     * including one with zero or several separators or a trailing separator (split drops the empty
     * part, leaving one part), falls to the else branch. An empty name is left as is.
     */
    private void addNewTimeStamp() {
        if (!TextUtils.isEmpty(mItem.queueName)) {
            String[] nameParts = mItem.queueName.split("_#~");
            if (nameParts.length == 2) {
                if (nameParts[1].length() == 19 && nameParts[1].indexOf("-") != -1 && nameParts[1].indexOf(":") != -1) {
                    mItem.queueName = nameParts[0] + PresetModeItem.getLocalFormatTime();
                }
            } else { //不带时间戳，需要自己加一个带名字的
                // An empty source type also skips stamping. Example: "My Mix" contains no '-', so
                // the time is appended; "A-B 10:00" contains both characters and is left
                // unchanged.
                if (!TextUtils.isEmpty(mItem.sourceType) && !mItem.sourceType.equals("Pandora") && !mItem.sourceType.equals("Douban")) { //Pandora, Douban不带时间戳的
                    if (mItem.queueName.indexOf("-") == -1 || mItem.queueName.indexOf(":") == -1) { //并且不带-或：
                        mItem.queueName = mItem.queueName + PresetModeItem.getLocalFormatTime();
                    }
                }
            }
        }
    }

    /**
     * Shows a wait dialog, arms a timeout that hides it, then requests the key mapping from the
     * device; the preset dialog is shown only from the success callback.
     */
    void showPresetDlg() {
        WAApplication.me.showProgDlg(mItem.activity, true, mResource.getString(R.string.pleasewait));
        // 10 * 1000 ms hides the wait dialog after ten seconds if neither callback has cancelled
        // this first.
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(mItem.activity, false, null);
            }
        }, 10 * 1000);
        MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {

            @Override
            public void onSuccess(final List<KeyItem> keyItems) {
                WAApplication.me.showProgDlg(mItem.activity, false, null);
                if(uihd != null) {
                    // removeCallbacksAndMessages(null) drops every pending runnable on uihd, not
                    // just the timeout, including any queued dialog refresh.
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is not shown a second time, and nothing happens without a
                            // parent view to anchor it; the keys are set only after the dialog is
                            // shown.
                            if (dlgPreset != null && !dlgPreset.isShowing()) {
                                if (mItem.parent != null) {
                                    dlgPreset.showAtLocation(mItem.parent, Gravity.CENTER, 0, 0);
                                    dlgPreset.setKeyItems(keyItems);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // On failure the wait dialog is hidden and the timeout cancelled, and the preset
                // dialog is never shown.
                WAApplication.me.showProgDlg(mItem.activity, false, null);
                uihd.removeCallbacksAndMessages(null);
            }
        });
    }


}

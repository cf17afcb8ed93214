/*
 * Browses radio directory pages in a pull-to-refresh list and lets the user play a station or
 * store it on a device preset key. initUtils either shows a section list handed in by the parent
 * or fetches itemURL through TuneBrowseProxy, and posts the result to the list through the shared
 * uihd handler. Tapping a row opens a new instance of this same fragment for link and section
 * items, or resolves and queues the stream for audio items. The per-row preset action fetches the
 * key mapping, opens DlgPresetKey, and on a key choice resolves the stream and writes it with
 * presetKeyMapping. The setters must run before the fragment is added, since initUtils loads
 * content only once onCreate has set isOnCreated.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.tune.TuneBrowseProxy;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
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

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class FragTabRadioTuneLinks extends FragTabBackBase implements IInitView {

    Button vback, vmore;
    TextView vtitle;
    PTRListView vlist;
    TuneBrowseAdapter adapter;
    DlgPresetKey dlgPreset;
    private String itemtext, itemURL;
    /**
     * Defaults to ShowLinks, which makes initUtils fetch itemURL; only ShowSections skips the
     * network.
     */
    private String tuneStatus = ITuneStatus.ShowLinks;
    /**
     * Read only when tuneStatus is ShowSections; showSection fills it with a copy of the tapped
     * item's children.
     */
    private List<TuneRadioItem> sectionsList = null;

    /**
     * Set when the preset icon of a row is tapped and read later by the key listener and the
     * stream callback, so it tracks the most recent row chosen.
     */
    private TuneRadioItem selectedTuneItem = null;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_netradio;
    }

    public void setItemtext(String itemtext) {
        this.itemtext = itemtext;
    }

    public void setItemURL(String itemURL) {
        this.itemURL = itemURL;
    }

    public void setTuneStatus(String tuneStatus) {
        this.tuneStatus = tuneStatus;
    }

    public void setSectionsList(List<TuneRadioItem> sectionsList) {
        this.sectionsList = sectionsList;
    }


    /**
     * Guards initUtils so content loads only after onCreate has run on this instance.
     */
    private boolean isOnCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOnCreated = true;

        Log.v("vfrag", getClass().getSimpleName() + "  onCreate");
        // Only the title and URL survive recreation; tuneStatus and sectionsList are not saved, so
        // a recreated instance falls back to ShowLinks and fetches itemURL.
        if (savedInstanceState != null) {
            itemtext = savedInstanceState.getString("itemtext");
            itemURL = savedInstanceState.getString("itemurl");

            Log.v("vfrag", getClass().getSimpleName() + "  onCreate savedInstanceState " + itemtext + "," + itemURL);
        }
    }

    @Override
    public void initView() {
        vlist = (PTRListView) cview.findViewById(R.id.vlist);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);
        adapter = new TuneBrowseAdapter(getActivity());
        vlist.setAdapter(adapter);
        vtitle.setText(getString(R.string.title_tune).toUpperCase());

        vmore.setVisibility(View.GONE);
        vlist.setMode(PullToRefreshBase.Mode.BOTH);
        vlist.setJustScrolling(true);
        // The empty text is set up front but hidden until a load reports no items.
        setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_label_nothing));
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {

        vmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragTabUtils.popBack(FragTabRadioTuneLinks.this.getActivity());
            }
        });

        vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // list position is offset by the pull-to-refresh header
                TuneRadioItem item = adapter.getRadioList().get(pos - 1);
                // A null type, or any type other than "link" and "audio", is treated as a section
                // whose children are already in the item's audioList.
                if (item.type != null) {
                    if (item.type.equals("link")) {
                        showLinks(item);
                    } else if (item.type.equals("audio")) {
                        showAudio(item);
                    } else {
                        showSection(item);
                    }
                } else {
                    showSection(item);
                }


            }
        });
        // The preset action stores the row, builds the dialog with its title and key listener, and
        // only then calls showPresetDlg, which fetches the key mapping before the dialog appears.
        adapter.setOnTuneItemClickListener(new TuneBrowseAdapter.OnTuneItemClickListener() {
            @Override
            public void onItemClick(int pos, final List<TuneRadioItem> items) {
                selectedTuneItem = items.get(pos);
                dlgPreset = new DlgPresetKey(getActivity());
                dlgPreset.setDlgTitle(selectedTuneItem.text);

                dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
                    @Override
                    public void onItemClick(int pos, final List<KeyItem> keyItems) {
                        if (selectedTuneItem == null) return;
                        // refuse if the same station is already preset on another key
                        for (int j = 0; j < keyItems.size(); j++) {
                            if (IPlayQueueTypeImpl.isExtTuneRadio(keyItems.get(j).Source)) {
                                if (XmlUtilPlayQueue.Encode(selectedTuneItem.text).equals(keyItems.get(j).Name) && !XmlUtilPlayQueue.Encode(selectedTuneItem.text).equals(keyItems.get(pos).Name)) {
                                    WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
                                    return;
                                }
                            }
                        }
                        // Progress is shown while the station's stream URL is resolved.
                        presetKeyLoadingPreparing();
                        TuneBrowseProxy.browseRadioItemMMS(selectedTuneItem, new TuneBrowseProxy.ITuneBrowseMMSListener() {
                            @Override
                            public void onSuccess(String content, final AlbumInfo albumInfoParam) {
                                final ListInfoItem infoItem = new ListInfoItem();
                                // The old name and picture are captured before the key item is
                                // overwritten below, because the success callback needs them to
                                // clear the previous front icon.
                                final String delQueueName = keyItems.get(pos).Name;
                                String strFrontPicUrl = keyItems.get(pos).PicUrl;
                                String KeySource = keyItems.get(pos).Source;
                                // When the key previously held a Douban or Pandora source, an
                                // empty delete name is sent instead of the old queue name.
                                if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) ||
                                        IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
                                    infoItem.setDelQueueName("");
                                } else {
                                    infoItem.setDelQueueName(delQueueName);
                                }

                                // The key item is changed in place inside keyItems, so the list
                                // handed to presetKeyMapping already carries the new station.
                                KeyItem keyItem = keyItems.get(pos);
                                keyItem.Name = XmlUtilPlayQueue.Encode(selectedTuneItem.text);
                                keyItem.isRadioKey = true;
                                keyItem.PicUrl = albumInfoParam.albumArtURI;
                                keyItem.Url = PlayQueueXmlCreator.XMLUtil.Encode(albumInfoParam.playUri);
                                keyItem.Source = "TuneIn";
                                // Metadata is built from the tapped item with creator, artist and
                                // album all set to "TuneIn" and the resolved play URI.
                                AlbumInfo albumInfo = TuneBrowseProxy.convert2AlbumInfo(selectedTuneItem);
                                albumInfo.creator = "TuneIn";
                                albumInfo.artist = albumInfo.creator;
                                albumInfo.album = albumInfo.artist;
                                albumInfo.playUri = albumInfoParam.playUri;
                                albumInfo.sourceType = "TuneIn";
                                keyItem.Metadata = XmlAlbumInfo.convert2Xml(albumInfo, true);
                                presetKeyLoadingPreparing();
                                // The key is sent as one more than its list index, so the first
                                // entry goes out as 1.
                                presetKeyMapping(infoItem, keyItems, pos + 1, new IDlnaQueryListener() {
                                    @Override
                                    public void onSuccess(Map map) {
                                        WAApplication.me.showProgDlg(getActivity(), false, null);
                                        WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
                                        dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                                        dlgPreset.refreshSuccessItems(keyItems.get(pos));
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        WAApplication.me.showProgDlg(getActivity(), false, null);
                                        WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
                                        // On a failed write the key's name, picture, source and
                                        // radio flag are blanked before the dialog redraws it as
                                        // failed.
                                        keyItems.get(pos).Name = "";
                                        keyItems.get(pos).PicUrl = "";
                                        keyItems.get(pos).Source = "";
                                        keyItems.get(pos).isRadioKey = false;
                                        dlgPreset.refreshFailedItems(keyItems.get(pos), pos);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                // If the stream cannot be resolved, no key has been changed yet,
                                // so only the progress dialog and a toast are handled.
                                WAApplication.me.showProgDlg(getActivity(), false, null);
                                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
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
        });

    }


    /**
     * Shows progress and asks the device for its current key mapping; the dialog opens only once
     * that mapping arrives.
     */
    void showPresetDlg() {
        WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
        // hide the progress dialog if the key mapping doesn't arrive in time
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(getActivity(), false, null);

            }
        }, 10 * 1000);

        MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
            @Override
            public void onSuccess(final List<KeyItem> keyItems) {
                WAApplication.me.showProgDlg(getActivity(), false, null);
                // Clearing every pending callback on uihd also cancels the 10-second fallback,
                // along with anything else queued on this handler.
                uihd.removeCallbacksAndMessages(null);
                if (uihd != null) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {

                            // The isShowing check keeps a second mapping reply from showing the
                            // dialog twice; keys are set after showing.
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
                WAApplication.me.showProgDlg(getActivity(), false, null);
                // On failure the pending fallback is dropped and no dialog is shown.
                uihd.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void initUtils() {
        if (isOnCreated) {
            vtitle.setText(trimTitle(this.itemtext).toUpperCase());

            // In section mode the list passed in by the parent is shown directly; if none was set
            // the list stays empty.
            if (tuneStatus.equals(ITuneStatus.ShowSections)) {
                if (sectionsList != null) {
                    adapter.setRadioList(sectionsList);
                }
            } else {
                // The content view is hidden while the page loads; browsePageListener shows it
                // again on success or failure.
                this.showContentView(false);
                TuneBrowseProxy.browsePage(itemURL, browsePageListener);
            }
        }
    }

    /**
     * The handler binds to the looper of the thread that constructs the fragment, so the proxy
     * callbacks below post their view updates onto that thread.
     */
    Handler uihd = new Handler();
    final TuneBrowseProxy.ITuneBrowsePageListener browsePageListener = new TuneBrowseProxy.ITuneBrowsePageListener() {

        @Override
        public void onSuccess(String content, final TuneRadioItem basicItem) {
            if (uihd != null) {
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page's audioList is copied so the adapter does not hold the same
                        // list object as the parsed item.
                        List<TuneRadioItem> list = new ArrayList<TuneRadioItem>();
                        list.addAll(basicItem.audioList);
                        if (list.size() <= 0) {
                            showEmptyView(true);
                        } else
                            showEmptyView(false);
                        adapter.setRadioList(list);
                        showContentView(true);
                    }
                });
            }

        }

        @Override
        public void onFailure(Throwable error) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    // A failed fetch is shown as an empty list, not as an error.
                    showEmptyView(true);
                    showContentView(true);
                }
            });
        }

    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("setUserVisibleHint :" + isVisibleToUser);

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("vfrag", getClass().getSimpleName() + "  onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("itemtext", itemtext);
        outState.putString("itemurl", itemURL);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.v("vfrag", getClass().getSimpleName() + "  onPause");
        // Clears the adapter's image cache each time the fragment pauses.
        adapter.getImageLoader().clearCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("vfrag", getClass().getSimpleName() + "  onDestroy");
    }

    /**
     * Shortens the title by comparing its char count with its byte count in the default charset.
     * Equal counts mean every char is one byte, and titles over 15 chars are cut to 10 plus "...",
     * so "Classic Rock Stations" becomes "Classic Ro...". More chars than bytes cuts titles over 5
     * chars to 5 plus "...". A title with more bytes than chars matches neither branch and is
     * returned unchanged.
     */
    private String trimTitle(String title) {
        if (title.length() == title.getBytes().length) {
            if (title.length() > 15) {
                title = title.substring(0, 10);
                title += "...";
            }
        } else if (title.length() > title.getBytes().length) {
            if (title.length() > 5) {
                title = title.substring(0, 5);
                title += "...";
            }
        }
        return title;
    }

    /**
     * Pushes a new instance with the default ShowLinks status, so it fetches the link's URL
     * itself.
     */
    private void showLinks(TuneRadioItem selectedRadioItem) {
        FragTabRadioTuneLinks vfrag = new FragTabRadioTuneLinks();
        vfrag.setItemtext(selectedRadioItem.text);
        vfrag.setItemURL(selectedRadioItem.URL);
        FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
    }

    /**
     * Pushes a new instance in section mode with a copy of the item's children, so it shows them
     * without a fetch. When the item has no URL its text is stored as itemURL instead; that value
     * is fetched only if the new fragment is recreated and falls back to ShowLinks.
     */
    private void showSection(TuneRadioItem selectedRadioItem) {
        String selectedURL = selectedRadioItem.URL;
        if (selectedURL == null || selectedURL.length() == 0) {
            selectedURL = selectedRadioItem.text;
        }
        FragTabRadioTuneLinks vfrag = new FragTabRadioTuneLinks();
        vfrag.setTuneStatus(ITuneStatus.ShowSections);
        List<TuneRadioItem> sections = new ArrayList<>();
        sections.addAll(selectedRadioItem.audioList);
        vfrag.setSectionsList(sections);
        vfrag.setItemtext(selectedRadioItem.text);
        vfrag.setItemURL(selectedURL);
        FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
    }

    /**
     * Resolves the item's stream, then queues it as a one-item list starting at index 0 under a
     * radio source whose SearchUrl is the item's URL.
     */
    private void showAudio(final TuneRadioItem item) {
        TuneBrowseProxy.browseRadioItemMMS(item, new TuneBrowseProxy.ITuneBrowseMMSListener() {
            @Override
            public void onSuccess(String content, AlbumInfo albumInfo) {
                Log.e("mobeta", "content==>" + content);
                List<AlbumInfo> playingList = new ArrayList<>();
                albumInfo.sourceType = "TuneIn";
                // A blank artist is replaced with "TuneIn" for both artist and creator; a
                // non-blank artist is kept.
                if (albumInfo.artist.trim().length() == 0) {
                    albumInfo.artist = "TuneIn";
                    albumInfo.creator = "TuneIn";
                }

                playingList.add(albumInfo);
                SourceItemBase baseItem = new SourceItemBase();
                baseItem.Name = "TuneIn";
                baseItem.Source = "TuneIn";
                baseItem.SearchUrl = item.URL;
                baseItem.isRadio = true;
                MusicPushHelper.playQueueWithSegment(baseItem, playingList, 0);
                withWaiting3sShowing();
                setPlayStatus();
            }

            @Override
            public void onFailure(Throwable error) {
                // Failure to resolve the stream only shows a toast; nothing is queued.
                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getString(R.string.devicemanage_shutdown_failure));
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Only the fragment-hide menu message is handled here; every message first goes to the
        // base class.
        if (data instanceof MessageMenuObject) {
            final MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

                // The two nested posts run the reset after whatever is already queued on uihd. The
                // adapter's own list is then set back on it, guarded because this can arrive
                // before initView has created the list and adapter.
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        uihd.post(new Runnable() {
                            @Override
                            public void run() {
                                if (vlist != null && adapter != null) {
                                    adapter.setRadioList(adapter.getRadioList());
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * initUtils tests only for ShowSections, so any other value leads to fetching itemURL.
     */
    public interface ITuneStatus {
        String ShowSections = "show sections";
        String ShowAudios = "show audios";
        String ShowLinks = "show links";
    }
}

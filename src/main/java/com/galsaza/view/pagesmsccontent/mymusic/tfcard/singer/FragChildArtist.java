package com.galsaza.view.pagesmsccontent.mymusic.tfcard.singer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dosstingba.R;
import com.galsaza.adapter.downloadtask.DownloadFinishedAlbumDetailAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.model.download.DownloadAlbumInfo;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.mymusic.tfcard.FragChildSongsBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragChildArtist extends FragChildSongsBase {
    @Override
    public void setAlbumDetailInfo(String imgURL, String name) {
        super.setAlbumDetailInfo(imgURL, name);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page once the activity is attached. getActivity() is needed for the
        // progress dialog and toasts.
        loadLocalDetails();
    }


    @Override
    public void onItemClicked(int pos) {
        // Pages hold 50 items: map the position to its page and the index within it
        int tmpCurrPage;
        // pos 0 falls on page 1 either way. For example, pos 49 gives page 1 and index 49, while
        // pos 50 gives page 2 and index 0.
        if (pos == 0) {
            tmpCurrPage = 1;
        } else {
            tmpCurrPage = (pos/50)+1;
        }
        int tmpIndex = pos%50;
        String tmpSearchURL = "local://{\"ObjectID\":\"%s\",\"BrowseFlag\":\"%s\",\"MediaType\":\"%s\",\"Filter\":\"%s\",\"PerPage\":\"%s\",\"Page\":\"%s\",\"Sort\":\"%s\"}";
        int tmpiSort = 0;
        if(bOrder){
            tmpiSort = 1;
        }
        // Same URL layout as the load request, but with the page containing the tapped row instead
        // of curr_Page.
        tmpSearchURL = String.format(tmpSearchURL, "USBDISK","BrowseMedia", "Artist", strTitle, "50", "" + tmpCurrPage, ""+tmpiSort);
        DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
        if (adapter != null) {
            // Playback starts from a segment: the URL selects the page and tmpIndex is the offset
            // inside it.
            MusicPushHelper.playQueueWithTFCardSegment("USBDiskQueue", "USBDiskQueue", tmpSearchURL, adapter.getCurrList(), tmpIndex);
            withWaiting3sShowing();
        }
    }

    @Override
    public void loadLocalDetails() {
        // Unlike the album view, no image cache is cleared before this load.
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        String tmpSearchURL = "local://{\"ObjectID\":\"%s\",\"BrowseFlag\":\"%s\",\"MediaType\":\"%s\",\"Filter\":\"%s\",\"PerPage\":\"%s\",\"Page\":\"%s\",\"Sort\":\"%s\"}";
        int tmpiSort = 0;
        if(bOrder){
            tmpiSort = 1;
        }
        tmpSearchURL = String.format(tmpSearchURL, "USBDISK","BrowseMedia", "Artist", strTitle, "50", "" + curr_Page, ""+tmpiSort);
        // The URL for the page being requested is saved in the shared searchURL field.
        searchURL = tmpSearchURL;
        MusicPushHelper.browseMedia("USBDISK","BrowseMedia", "Artist", strTitle, 50, curr_Page,new MusicPushHelper.IOnDownloadTaskListener() {

            @Override
            public void onSuccess(final List<BaseDownloadTaskItemInfo> list, int totalPage) {
                // Total_Page is set from the callback before the UI update is posted.
                Total_Page = totalPage;
                // Without uihd, nothing is posted and the page is not applied.
                if (uihd != null) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            loadmoreCompleted();

                            // The empty view reflects only this page's result, not the accumulated
                            // list.
                            if (list == null || list.size() == 0) {
                                showEmptyView(true);
                            } else {
                                showEmptyView(false);
                            }
                            // 分页加载，新增的数据直接加到最后边
                            List<AlbumInfo> playingList = new ArrayList<>();
                            // Items that parseTaskItems2Albums returns as null are dropped.
                            for (int i = 0; list != null && i < list.size(); i++) {
                                AlbumInfo item = parseTaskItems2Albums(list.get(i));
                                if (item != null) {
                                    playingList.add(item);
                                }
                            }

                            List<AlbumInfo> tmpList = new ArrayList<>();
                            List<AlbumInfo> oldList = mAlbumDetailList;

                            if (playingList != null && playingList.size() > 0) {
                                for (int i = 0; i < playingList.size(); i++) {
                                    // Assumes every parsed item is a DownloadAlbumInfo, because
                                    // playUri is read from that type.
                                    DownloadAlbumInfo addItem = (DownloadAlbumInfo) playingList.get(i);
                                    boolean bSame = false;
                                    // Scans the existing list from its end. The new page is not
                                    // checked against itself, so repeats within one page are kept.
                                    for (int j = oldList.size()-1; j >=0 ; j--) {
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

                            // Only unseen tracks are added. For example, a page of 50 where 3 URIs
                            // were already listed adds 47 rows.
                            mAlbumDetailList.addAll(tmpList);
                            setAdapter(mAlbumDetailList);

                            WAApplication.me.showProgDlg(getActivity(), false, null);

                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // The failure path still ends load-more and re-sets the adapter, so the rows
                // loaded earlier remain.
                uihd.post(new Runnable() {
                    @Override
                    public void run() {
                        loadmoreCompleted();
                        setAdapter(mAlbumDetailList);
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                    }
                });
                // The toast is shown outside the posted runnable.
                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.sourcemanage_currentdownload_006));
            }
        });
    }

    @Override
    public void doPreset(int pos, List<KeyItem> keyItems) {
        DownloadFinishedAlbumDetailAdapter adapter = getAdapter();
        if (adapter != null) {
            for (int i = 0; i < keyItems.size(); i ++) {
                // Only keys whose source is a USB disk queue are compared. A match on another key
                // aborts with a "preset exists" toast before anything changes.
                if (IPlayQueueTypeImpl.isExtUSBDiskQueue(keyItems.get(i).Source)) {
                    String tmpKeyName = strTitle+"_#~mytfcard";
                    // The check is skipped when the target key already has this name, so
                    // re-presetting the same key is allowed.
                    if (tmpKeyName.equals(keyItems.get(i).Name) && !tmpKeyName.equals(keyItems.get(pos).Name)) {
                        WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
                        return;
                    }
                }
            }
            String tmpSearchURL = "local://{\"ObjectID\":\"%s\",\"BrowseFlag\":\"%s\",\"MediaType\":\"%s\",\"Filter\":\"%s\",\"PerPage\":\"%s\",\"Page\":\"%s\",\"Sort\":\"%s\"}";
            int tmpiSort = 0;
            if(bOrder){
                tmpiSort = 1;
            }
            tmpSearchURL = String.format(tmpSearchURL, "USBDISK","BrowseMedia", "Artist", strTitle, "50", "" + curr_Page, ""+tmpiSort);
            ListInfoItem infoItem = new ListInfoItem(strTitle+"_#~mytfcard", "USBDiskQueue", tmpSearchURL);
            // The preset stores the current and total page counts along with the URL for
            // curr_Page.
            infoItem.setPages(curr_Page, Total_Page);

            final String delQueueName = keyItems.get(pos).Name;
            final String strFrontPicUrl = keyItems.get(pos).PicUrl;
            final String KeySource = keyItems.get(pos).Source;
            // Douban and Pandora radio keys get an empty delete name. Any other key passes its old
            // queue name for deletion.
            if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
                infoItem.setDelQueueName("");
            } else {
                infoItem.setDelQueueName(delQueueName);
            }
            // The key is rewritten in place as a non-radio USB disk queue with no picture before
            // the request is sent.
            keyItems.get(pos).Name = strTitle+"_#~mytfcard";
            keyItems.get(pos).Source = "USBDiskQueue";
            keyItems.get(pos).PicUrl = "";
            keyItems.get(pos).isRadioKey = false;
            presetKeyLoadingPreparing();
            // Sends the tracks loaded so far with key number pos + 1.
            presetTFCardMusics(infoItem, mAlbumDetailList, keyItems, pos + 1, new DlnaServiceProvider.IPresetQueueListener() {
                @Override
                public void onSuccess(Map dataMap) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
                    // dlgPreset is updated only when bPresetAll is set. On success it clears the
                    // old front icon, using the name and picture saved before the key was
                    // rewritten.
                    if (bPresetAll) {
                        dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
                        dlgPreset.refreshSuccessItems(keyItems.get(pos));
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                    WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
                    // On failure in preset-all mode the key is cleared, not restored, and then
                    // reported to the dialog with its index.
                    if (bPresetAll) {
                        keyItems.get(pos).Name = "";
                        keyItems.get(pos).PicUrl = "";
                        keyItems.get(pos).Source = "";
                        keyItems.get(pos).isRadioKey = false;
                        dlgPreset.refreshFailedItems(keyItems.get(pos), pos);
                    }
                }
            });
        }
    }




}

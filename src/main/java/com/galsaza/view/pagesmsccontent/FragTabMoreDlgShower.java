/*
 * Builds, shows and carries out a bottom pop-up of per-song actions (delete, download, favourite,
 * custom list, play next, singer page, album page) for fragments that subclass it. onCreate builds
 * the option list from a string-array resource only when the subclass's hasMoreDialog returns
 * true. Subclasses then pass a song list and selected position through setAlbumInfos or showDlg,
 * and may toggle entries with the set…Option methods before showing. The dialog's operateList and
 * pos are the shared state that every action reads to find the chosen song. Device and search
 * actions run through asynchronous callbacks, and result pages open by adding fragments into the
 * R.id.vfrag container.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import com.dosstingba.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.TTMusicSearchAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.TTPod.TTSinger.TTSongSingerItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgSongOptions;
import com.galsaza.view.pagesmsccontent.musicttpod.ttSinger.FragTabTTPodSongsContent;
import com.galsaza.view.pagesmsccontent.musicttpodsearch.album.FragTabTTPodSearchAlbum;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

/**
 * The dialog, albumAction and the option list exist only when hasMoreDialog returned true in
 * onCreate, so most entry points test hasMoreDialog again before touching them.
 */
public abstract class FragTabMoreDlgShower extends RUDY_BaseFragment
{
    /**
     * Stores the song list and selected index that setAlbumInfos passes in; each action reads them
     * back as operateList and pos.
     */
    protected DlgSongOptions dlgSongOptions = null;
    /**
     * Titles read from the song_options resource; each title's array index fixes which option type
     * that entry gets.
     */
    private String[] strOptions;
    /**
     * Entries stay in resource-array order, and the set…Option methods address them by fixed
     * index: 0 delete, 1 download current, 2 download list, 3 favourite, 4 custom list, 5 play
     * next, 6 singer, 7 album. Changing the switch in initOptionList without updating those
     * indexes makes them toggle the wrong entry.
     */
    private List<SongOptionItem> moptionList = new ArrayList<>();
    /**
     * Folder that optionDel removes from; null means the default list used by optionFavorite.
     */
    private String folderName = null;
    protected AlbumInfoAction albumAction;
    /**
     * Cleared and refilled from the device queue on each successful browse in optionNextPlay.
     */
    private List<AlbumInfo> currentQueueList = new ArrayList<AlbumInfo>();


    /**
     * Handler bound to the thread that constructs the fragment, the main thread here; callbacks
     * post through it so toasts and dialogs are driven from the UI thread.
     */
    Handler uihd = new Handler();

    public void setFolderName(String folderName)
    {
        this.folderName = folderName;
    }

    public String getFolderName()
    {
        return this.folderName;
    }

    /**
     * Runs once per fragment instance, when getActivity is available. Entries are built before the
     * dialog exists, and both are skipped when hasMoreDialog is false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (hasMoreDialog())
        {
            albumAction = new AlbumInfoAction();
            initOptionList();
            dlgSongOptions = new DlgSongOptions(getActivity());
        }
    }

    /**
     * Appends one SongOptionItem per resource title. Indexes 0–2 start hidden, 3–7 start visible,
     * and any title past index 7 becomes a hidden, disabled OPTION_NONE entry. Entries are
     * appended, not replaced, so a second call would double the list; as a private method it is
     * reached only from onCreate.
     */
    private void initOptionList()
    {
        if (hasMoreDialog())
        {
            strOptions = getActivity().getResources().getStringArray(R.array.song_options);
            // A missing array leaves moptionList empty, after which every fixed-index get in the
            // setters would throw.
            if (strOptions != null)
            {
                for (int i = 0; i < strOptions.length; i++)
                {
                    SongOptionItem iItem = new SongOptionItem();
                    iItem.strTitle = strOptions[i];

                    switch (i)
                    {
                        case 0:
                            iItem.bVisible = false;
                            iItem.bEnable = true;
                            iItem.option_Type = SongOptionItem.OPTION_DEL;
                            iItem.icon_ID = R.drawable.icon_option0;
                            break;
                        case 1:
                            iItem.bVisible = false;
                            iItem.bEnable = true;
                            iItem.option_Type = SongOptionItem.OPTION_DOWNLOAD_CURRENT;
                            iItem.icon_ID = R.drawable.global_sourcemanage_songlistoperate_001;
                            break;
                        case 2:
                            iItem.bVisible = false;
                            iItem.bEnable = true;
                            iItem.option_Type = SongOptionItem.OPTION_DOWNLOAD_SONGLIST;
                            iItem.icon_ID = R.drawable.global_sourcemanage_songlistoperate_002;
                            break;
                        case 3:
                            iItem.bVisible = true;
                            iItem.bEnable = true;
                            iItem.option_Type = SongOptionItem.OPTION_FAVORITE;
                            iItem.icon_ID = R.drawable.icon_option1;
                            break;
                        case 4:
                            iItem.bVisible = true;
                            iItem.bEnable = true;
                            iItem.option_Type = SongOptionItem.OPTION_CUS_LIST;
                            iItem.icon_ID = R.drawable.icon_option2;
                            break;
                        case 5:
                            iItem.bVisible = true;
                            iItem.bEnable = true;
                            iItem.option_Type = SongOptionItem.OPTION_NEXT_PLAY;
                            iItem.icon_ID = R.drawable.icon_option3;
                            break;
                        case 6:
                            iItem.bVisible = true;
                            iItem.bEnable = true;
                            iItem.option_Type = SongOptionItem.OPTION_SINGER;
                            iItem.icon_ID = R.drawable.icon_option4;
                            break;
                        case 7:
                            iItem.bVisible = true;
                            iItem.bEnable = true;
                            iItem.option_Type = SongOptionItem.OPTION_ALBUM;
                            iItem.icon_ID = R.drawable.icon_option5;
                            break;
                        // Extra titles still take a list slot, so indexes 0–7 keep their meaning
                        // whatever the array length.
                        default:
                            iItem.bVisible = false;
                            iItem.bEnable = false;
                            iItem.option_Type = SongOptionItem.OPTION_NONE;
                            iItem.icon_ID = 0;
                            break;
                    }
                    moptionList.add(iItem);
                }
            }
        }
    }

    /**
     * Convenience overload: stores the songs and position, then shows the dialog, so the actions
     * have a selected song to work on.
     */
    protected void showDlg(View parent, List<AlbumInfo> albumInfos, int pos)
    {
        setAlbumInfos(albumInfos, pos);
        showDlg(parent);
    }

    /**
     * Gives the dialog the list and index that every option handler later reads through
     * operateList.get(pos).
     */
    protected void setAlbumInfos(List<AlbumInfo> albumInfos, int pos)
    {
        if (hasMoreDialog())
        {
            dlgSongOptions.setOptionAlbumInfo(albumInfos, pos);
        }
    }

    /**
     * Play-next state is recomputed before the list is pushed because the current device or its
     * play medium may have changed since the last show. The click listener is registered again on
     * every show, replacing the previous one.
     */
    protected void showDlg(View parent)
    {
        if (hasMoreDialog())
        {
            setNextPlayOptionStatus();
            dlgSongOptions.refreshOptionList(moptionList);
            dlgSongOptions.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            dlgSongOptions.setOnItemClickListener(new DlgSongOptions.onItemClickListener()
            {
                @Override
                public void onItemClick(int pos, List<SongOptionItem> iList)
                {
                    // Dispatches on the entry's option_Type rather than on pos, so the mapping
                    // holds whatever order or subset iList carries.
                    SongOptionItem iItem = iList.get(pos);
                    switch (iItem.option_Type)
                    {
                        case SongOptionItem.OPTION_DEL:
                            optionDel();
                            break;
                        case SongOptionItem.OPTION_DOWNLOAD_CURRENT:
                            optionDownCurrent();
                            break;
                        case SongOptionItem.OPTION_DOWNLOAD_SONGLIST:
                            optionDownSongList();
                            break;
                        case SongOptionItem.OPTION_FAVORITE:
                            optionFavorite();
                            break;
                        case SongOptionItem.OPTION_CUS_LIST:
                            optionCustomList();
                            break;
                        case SongOptionItem.OPTION_NEXT_PLAY:
                            optionNextPlay();
                            break;
                        case SongOptionItem.OPTION_SINGER:
                            optionSinger();
                            break;
                        case SongOptionItem.OPTION_ALBUM:
                            optionAlbum();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Pushes the current visibility and enable flags to the dialog after setter calls made while
     * it is already built. It has no hasMoreDialog check, so it needs the dialog to exist.
     */
    public void notifyMenuChanged()
    {
        dlgSongOptions.refreshOptionList(moptionList);
    }

    /**
     * Removes the selected song from folderName, or from the fixed default list when no folder was
     * set, then shows a toast and closes the dialog.
     */
    public void optionDel()
    {
        if (hasMoreDialog())
        {
            AlbumInfo temp = dlgSongOptions.operateList.get(dlgSongOptions.pos);
            if (folderName == null)
                albumAction.removeAlubmInfo(temp, "@Favorite5_@_2_@_0Default");
            else
                albumAction.removeAlubmInfo(temp, folderName);

            WAApplication.me.toastMessage(getActivity(), true, getString(R.string.collect_msc_none));
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Checks membership first so the same song is not added to the default favourite list twice.
     * Either way a toast reports the outcome and the dialog closes.
     */
    private void optionFavorite()
    {
        if (hasMoreDialog())
        {
            AlbumInfo temp = dlgSongOptions.operateList.get(dlgSongOptions.pos);
            boolean bb = albumAction.isCollectedToFavorite(temp);
            if (!bb)
            {
                albumAction.addAlbumInfo(temp, "@Favorite5_@_2_@_0Default");
                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.collect_msc_ok));
            } else
            {
                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.collect_msc_exists));
            }
            dlgSongOptions.dismiss();
        }
    }

    /**
     * Opens the folder picker in saving mode with the selected song. The fragment is added over
     * R.id.vfrag and placed on the back stack, so Back returns to this page.
     * commitAllowingStateLoss lets the transaction go through even after the activity has saved
     * its state.
     */
    private void optionCustomList()
    {
        if (hasMoreDialog())
        {
            AlbumInfo temp = dlgSongOptions.operateList.get(dlgSongOptions.pos);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            FragTabMyLocalFolder folderFragment = new FragTabMyLocalFolder();
            folderFragment.setSaveingAlbumInfo(true);
            folderFragment.setAlbumInfo(temp);
            ft.add(R.id.vfrag, folderFragment);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
            dlgSongOptions.dismiss();
        }
    }

    private void optionNextPlay()
    {
        // Besides hasMoreDialog, entry 5 must be enabled; setNextPlayOptionStatus sets that flag
        // on each showDlg.
        if (hasMoreDialog() && (moptionList.get(5).bEnable == true))
        {
            final AlbumInfo temp = dlgSongOptions.operateList.get(dlgSongOptions.pos);
            DeviceItem mCurrentDevice = WAApplication.me.CurrentDevice;
            // Appending needs a current device whose play medium contains one of the two song-list
            // markers. Otherwise a toast is shown and the method returns with the dialog still
            // open.
            if (mCurrentDevice == null || !(mCurrentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || mCurrentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL")))
            {
                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.txt_msg_unable_append));
                return;
            }
            AlbumInfo playingAlbum = WAApplication.me.CurrentDevice.devInfoExt.getAlbumInfo();
            // A song identical in title, album and artist to the one now playing is not re-queued;
            // only a toast is shown and the dialog stays open.
            if (playingAlbum.title.equals(temp.title) && playingAlbum.album.equals(temp.album) && playingAlbum.artist.equals(temp.artist))
            {
                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.txt_msg_play_current));
            } else
            {
                // The progress dialog gets a 6-second timer as a fallback close, in case no
                // callback closes it first.
                WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
                Timer dlgtimer = new Timer();
                dlgtimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                    }
                }, 6000);
                // Reads the device's current queue and looks for the song. If it is absent, the
                // song is appended. If it is present, its slot is removed first and then the song
                // is appended, so it moves instead of appearing twice. For example, with queue [A,
                // B, C] and temp matching B, index goes from 1 to 2 while passing A and stops at
                // B, so position 2 is removed and temp is appended.
                MusicPushHelper.browseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue()
                {
                    @Override
                    public void onSuccess(SourceCurrentQueueItem currentQueueItem)
                    {
                        boolean bInQueue = false;
                        // queue positions are 1-based
                        int index = 1;

                        if (currentQueueList != null)
                            currentQueueList.clear();

                        for (int i = 0; i < currentQueueItem.tracksList.size(); i++)
                        {
                            AlbumInfo item = currentQueueItem.tracksList.get(i);
                            currentQueueList.add(item);
                        }

                        // With an empty queue the loop finds no match, so the song is appended.
                        if (currentQueueList != null)
                        {
                            for (AlbumInfo itemInfo : currentQueueList)
                            {
                                // A queue entry counts as the same song when title and album match
                                // and either artist or creator matches.
                                if ((itemInfo.title.equals(temp.title) && itemInfo.album.equals(temp.album) && (itemInfo.artist.equals(temp.artist) || itemInfo.creator.equals(temp.creator))))
                                {
                                    bInQueue = true;
                                    break;
                                }
                                index++;
                            }

                            if (!bInQueue)
                            {
                                MusicPushHelper.appendTracksInQueueEx(temp, false, 1, new IDlnaQueryListener()
                                {
                                    @Override
                                    public void onSuccess(java.util.Map datamap)
                                    {
                                        WAApplication.me.showProgDlg(getActivity(), false, null);
                                        WAApplication.me.toastMessage(getActivity(), true, getString(R.string.txt_msg_append_success));
                                    }

                                    @Override
                                    public void onFailure(Throwable error)
                                    {
                                        WAApplication.me.showProgDlg(getActivity(), false, null);
                                        WAApplication.me.toastMessage(getActivity(), true, getString(R.string.txt_msg_append_failed));
                                    }
                                });
                                return;
                            } else
                            {
                                // Removes the single position range index..index, the slot where
                                // the song was found.
                                MusicPushHelper.removeTracksInQueue(index, index, new IDlnaQueryListener()
                                {
                                    @Override
                                    public void onSuccess(java.util.Map datamap)
                                    {
                                        // The append is chained inside the removal's success, so
                                        // if the removal fails nothing is appended and only the
                                        // failure toast appears.
                                        MusicPushHelper.appendTracksInQueueEx(temp, false, 1, new IDlnaQueryListener()
                                        {
                                            @Override
                                            public void onSuccess(java.util.Map datamap)
                                            {
                                                WAApplication.me.showProgDlg(getActivity(),false, null);
                                                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.txt_msg_append_success));
                                            }

                                            @Override
                                            public void onFailure(Throwable error)
                                            {
                                                WAApplication.me.showProgDlg(getActivity(),false, null);
                                                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.txt_msg_append_failed));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Throwable error)
                                    {
                                        // Failure work is posted to the UI thread through uihd
                                        // before touching the progress dialog and toast.
                                        uihd.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                WAApplication.me.showProgDlg(getActivity(), false, null);
                                                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.txt_msg_append_failed));
                                            }
                                        });

                                    }
                                });
                                return;
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable error)
                    {
                        uihd.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                WAApplication.me.showProgDlg(getActivity(), false, null);
                                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.txt_msg_append_failed));
                            }
                        });

                    }
                });
                // The dialog closes as soon as the browse request is issued, before any reply
                // arrives; none of the callbacks above touch the dialog.
                dlgSongOptions.dismiss();
            }
        }
    }

    /**
     * A song that carries a nonzero Singer_ID opens that singer's page directly. Otherwise a
     * search on the artist name runs behind a progress dialog with a 15-second fallback close, and
     * the first usable result opens the page.
     */
    private void optionSinger()
    {
        if (hasMoreDialog())
        {
            AlbumInfo temp = dlgSongOptions.operateList.get(dlgSongOptions.pos);
            if (temp.Singer_ID != 0)
            {
                TTSongSingerItem item = new TTSongSingerItem();
                item.singer_id = temp.Singer_ID;
                item.singer_name = temp.artist;
                item.pic_url = temp.albumArtURI;
                FragTabTTPodSongsContent vfrag = new FragTabTTPodSongsContent();
                vfrag.setDetails(item);
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
                dlgSongOptions.dismiss();
            } else
            {
                WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
                Timer dlgtimer = new Timer();
                dlgtimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                    }
                }, 15000);
                TTMusicSearchAction.searchSongOrSinger(temp.artist, 1, 50, new TTMusicSearchAction.ITTMusicSearchListener()
                {
                    @Override
                    public void onSuccess(List<AlbumInfo> songList, int total)
                    {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        if (songList != null)
                        {
                            for (int i = 0; i < songList.size(); i++)
                            {
                                AlbumInfo item = songList.get(i);
                                // Takes the first result whose artist, trimmed and upper-cased,
                                // contains the song's artist and whose Singer_ID is positive. For
                                // example, a song artist "ab" matches a result artist " AB band".
                                // If nothing matches, no page opens and the dialog stays open;
                                // only a null list gives the "no singer" toast.
                                if (item.artist != null && item.artist.trim().toUpperCase().contains(temp.artist.toString().trim().toUpperCase()) && item.Singer_ID > 0)
                                {
                                    TTSongSingerItem ttsongItem = new TTSongSingerItem();
                                    ttsongItem.singer_id = item.Singer_ID;
                                    ttsongItem.singer_name = item.artist;
                                    ttsongItem.pic_url = item.albumArtURI;
                                    FragTabTTPodSongsContent vfrag = new FragTabTTPodSongsContent();
                                    vfrag.setDetails(ttsongItem);
                                    FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
                                    dlgSongOptions.dismiss();
                                    break;
                                }
                            }
                        } else
                        {
                            WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.txt_msg_none_singer));
                        }
                    }

                    // Left empty: for this search, only the two-argument onSuccess above acts on
                    // the results.
                    @Override
                    public void onSuccess(List<AlbumInfo> dirs)
                    {

                    }

                    @Override
                    public void onFailure(Throwable error)
                    {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.loaderror));
                        dlgSongOptions.dismiss();
                    }
                });
            }
        }
    }

    /**
     * A positive album_id opens the album page straight away, built by filling that id into the
     * content URL template. Otherwise the album name is searched behind a progress dialog with a
     * 15-second fallback close, and the first matching result opens the page.
     */
    private void optionAlbum()
    {
        if (hasMoreDialog())
        {
            AlbumInfo albumInfo = dlgSongOptions.operateList.get(dlgSongOptions.pos);
            if (albumInfo.album_id > 0)
            {
                FragTabTTPodSearchAlbum vfrag = new FragTabTTPodSearchAlbum();
                String strContentURL = "http://api.dongting.com/song/album/%s";
                strContentURL = String.format(strContentURL, "" + albumInfo.album_id);
                vfrag.initData(albumInfo, true, strContentURL);
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
                dlgSongOptions.dismiss();
            } else
            {
                WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
                Timer dlgtimer = new Timer();
                dlgtimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                    }
                }, 15000);

                // For the album search, results are handled in the single-argument onSuccess; the
                // two-argument variant only closes the progress dialog.
                TTMusicSearchAction.searchAlbum(albumInfo.album, 1, 50, new TTMusicSearchAction.ITTMusicSearchListener()
                {
                    @Override
                    public void onSuccess(List<AlbumInfo> songList, int total)
                    {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                    }

                    @Override
                    public void onSuccess(List<AlbumInfo> songList)
                    {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        if (songList != null)
                        {
                            for (int i = 0; i < songList.size(); i++)
                            {
                                AlbumInfo item = songList.get(i);
                                // Picks the first result whose artist, trimmed and upper-cased,
                                // contains the song's artist. The page then opens with the
                                // result's own album_id, not the song's. With no match, nothing
                                // opens and the dialog stays open.
                                if (item.artist.trim().toUpperCase().contains(albumInfo.artist.trim().toUpperCase().toString()))
                                {
                                    FragTabTTPodSearchAlbum vfrag = new FragTabTTPodSearchAlbum();
                                    String strContentURL = "http://api.dongting.com/song/album/%s";
                                    strContentURL = String.format(strContentURL, "" + item.album_id);
                                    vfrag.initData(item, true, strContentURL);
                                    FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
                                    dlgSongOptions.dismiss();
                                    break;
                                }

                            }
                        } else
                        {
                            WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.txt_msg_none_album));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error)
                    {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.loaderror));
                        dlgSongOptions.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Queues only the selected song for download, after the storage check in searchTFCardInfo.
     */
    private void optionDownCurrent()
    {
        if (hasMoreDialog())
        {
            searchTFCardInfo(true);
        }
    }

    /**
     * Queues every song in the dialog's list for download, after the same storage check.
     */
    private void optionDownSongList()
    {
        if (hasMoreDialog())
        {
            searchTFCardInfo(false);
        }
    }

    /**
     * Asks the device for its media-disk info, then starts a download task from the UI thread. msg
     * is split on ':' and only its first field is parsed as an integer. For example, "1:…" with
     * bSingle true downloads the selected song, while "2:…" with bSingle false downloads the whole
     * operateList. A first field that is blank or "0" shows the storage-card toast instead.
     */
    private void searchTFCardInfo(final boolean bSingle)
    {
        MusicPushHelper.getMediaDiskInfo(new MusicPushHelper.IDownloadToastMessageListener()
        {
            @Override
            public void onSuccess(final String msg)
            {
                // A null handler means the reply is dropped without any toast.
                if (uihd != null)
                {
                    uihd.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            String[] result = msg.split(":");
                            // A non-numeric first field makes parseInt throw inside the posted
                            // runnable.
                            if (result[0] != null && result[0].trim().length() > 0 && Integer.parseInt(result[0]) != 0)
                            {
                                if ((Integer.parseInt(result[0]) > 0) && bSingle)
                                {
                                    AlbumInfo temp = dlgSongOptions.operateList.get(dlgSongOptions.pos);
                                    List<AlbumInfo> singInfo = new ArrayList<>();
                                    singInfo.add(temp);
                                    MusicPushHelper.createDownloadTask(singInfo, new IDlnaQueryListener()
                                    {
                                        @Override
                                        public void onSuccess(java.util.Map datamap)
                                        {
                                            WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_adddownqueue_success));
                                        }

                                        @Override
                                        public void onFailure(Throwable error)
                                        {
                                            WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_adddownqueue_failed));
                                        }
                                    });
                                } else
                                {
                                    List<AlbumInfo> allInfo = new ArrayList<>();
                                    // The whole list is copied into a fresh list, so the download
                                    // task gets its own list and not the dialog's.
                                    allInfo.addAll(dlgSongOptions.operateList);
                                    MusicPushHelper.createDownloadTask(allInfo, new IDlnaQueryListener()
                                    {
                                        @Override
                                        public void onSuccess(java.util.Map datamap)
                                        {
                                            WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_adddownqueue_success));
                                        }

                                        @Override
                                        public void onFailure(Throwable error)
                                        {
                                            WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_adddownqueue_failed));
                                        }
                                    });
                                }
                                // The dialog closes only once a download request has been sent;
                                // when no disk is reported it stays open behind the toast.
                                dlgSongOptions.dismiss();
                            } else
                            {
                                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
                            }
                        }
                    });
                }
            }

            // A failed query is reported with the same storage-card toast as a disk that reports
            // zero.
            @Override
            public void onFailed(Throwable e)
            {
                uihd.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
                    }
                });
            }
        });
    }

    /**
     * Shows or hides entry 0 (delete) for pages where removing from a folder makes sense.
     */
    public void setDelOption(boolean bShow)
    {
        if (hasMoreDialog())
        {
            if (true == bShow)
            {
                moptionList.get(0).bVisible = true;
            } else
            {
                moptionList.get(0).bVisible = false;
            }
        }
    }

    /**
     * Hides entry 3 (favourite) when the selected song is already collected and shows it
     * otherwise. It reads operateList and pos, so setAlbumInfos must have been called first.
     */
    public void setFavoriteOption()
    {
        if (hasMoreDialog())
        {
            boolean collect = albumAction.isCollectedToFavorite(dlgSongOptions.operateList.get(dlgSongOptions.pos));
            if (true == collect)
            {
                moptionList.get(3).bVisible = false;
            } else
            {
                moptionList.get(3).bVisible = true;
            }
        }
    }

    /**
     * Shows or hides entry 4 (custom list).
     */
    public void setCustomListOption(boolean bShow)
    {
        if (hasMoreDialog())
        {
            moptionList.get(4).bVisible = bShow;
        }
    }

    /**
     * Shows or hides entry 6 (singer page).
     */
    public void setSingerOption(boolean bShow)
    {
        if (hasMoreDialog())
        {
            moptionList.get(6).bVisible = bShow;
        }
    }

    /**
     * Shows or hides entry 7 (album page).
     */
    public void setAlbumOption(boolean bShow)
    {
        if (hasMoreDialog())
        {
            moptionList.get(7).bVisible = bShow;
        }
    }

    /**
     * With true, the download entries, custom list and play next are shown, while singer, album
     * and delete are hidden; favourite is left as it was. With false, the download entries are
     * hidden and all the others, favourite included, are shown. Entry 5's flags are overwritten
     * again by setNextPlayOptionStatus on each showDlg.
     */
    public void setOnlyDownloadVisible(boolean bShow)
    {
        if (hasMoreDialog())
        {
            if (moptionList != null && (bShow))
            {
                moptionList.get(1).bVisible = true;
                moptionList.get(2).bVisible = true;
                moptionList.get(6).bVisible = false;
                moptionList.get(7).bVisible = false;
                moptionList.get(4).bVisible = true;
                moptionList.get(0).bVisible = false;
                moptionList.get(5).bVisible = true;
            } else
            {
                moptionList.get(1).bVisible = false;
                moptionList.get(2).bVisible = false;
                moptionList.get(6).bVisible = true;
                moptionList.get(7).bVisible = true;
                moptionList.get(4).bVisible = true;
                moptionList.get(0).bVisible = true;
                moptionList.get(3).bVisible = true;
                moptionList.get(5).bVisible = true;
            }
        }
    }

    /**
     * Applies the same device and play-medium test as optionNextPlay to entry 5, setting both
     * bEnable and bVisible, so play next appears only when it can be carried out.
     */
    public void setNextPlayOptionStatus()
    {
        if (hasMoreDialog())
        {
            DeviceItem mCurrentDevice = WAApplication.me.CurrentDevice;
            if (mCurrentDevice == null || !(mCurrentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || mCurrentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL")))
            {
                moptionList.get(5).bEnable = false;
                moptionList.get(5).bVisible = false;
            } else
            {
                moptionList.get(5).bEnable = true;
                moptionList.get(5).bVisible = true;
            }
        }
    }

    /**
     * Decides whether the dialog machinery exists. It must return the same value for the
     * fragment's lifetime: a false in onCreate followed by true later reaches dlgSongOptions and
     * albumAction while they are still null.
     */
    public abstract boolean hasMoreDialog();



}

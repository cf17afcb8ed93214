/*
 * Loads a song list from strContentURL into the list provided by FragContentBase.
 * onActivityCreated calls loadListData, which opens a progress dialog and sends searchListSongs
 * with requestListener. Both the failure and the single-list success handlers post their view
 * changes through uihd. Success enables the play and preset controls and chooses the empty view
 * from the list size, then sets the adapter. In the per-song menu, the album option appears only
 * when the song has a non-blank album name.
 */
package com.galsaza.view.pagesmsccontent.musicttpodsearch.songlist;

import android.os.Bundle;

import com.dosstingba.R;
import com.galsaza.action.TTMusicSearchAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.FragContentBase;

import java.util.List;

public class FragTabTTPodSearchSongList extends FragContentBase {


    public FragTabTTPodSearchSongList() {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadListData();

    }


    private void loadListData() {
        // With no list view, no dialog is shown and no request is sent.
        if (vlist != null) {

            String pleaseWait = getActivity().getString(R.string.pleasewait);
            WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
            TTMusicSearchAction.searchListSongs(strContentURL, requestListener);

        }
    }

    final TTMusicSearchAction.ITTMusicSearchListener requestListener = new TTMusicSearchAction.ITTMusicSearchListener() {

        @Override
        public void onSuccess(final List<AlbumInfo> albumInfoList, int pages) {

        }

        @Override
        public void onFailure(Throwable arg0) {

            // The dialog is closed right away, while the empty view, the disabled controls and the
            // toast follow later in a post through uihd.
            WAApplication.me.showProgDlg(getActivity(), false, null);

            uihd.post(new Runnable() {

                @Override
                public void run() {
                    showEmptyView(cview, true);
                    vheadPlay.setEnabled(false);
                    vpreset.setEnabled(false);
                    // Toast errors are caught and ignored, so a failing toast cannot stop the
                    // runnable.
                    try {
                        WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.loaderror));
                    } catch (Exception e) {

                    }
                }

            });

        }

        @Override
        public void onSuccess(final List<AlbumInfo> albumInfoList) {

            if (uihd != null) {
                uihd.post(new Runnable() {

                    @Override
                    public void run() {
                        // The empty view is hidden here first, and the size check below decides
                        // the final state. For an empty or null list it is hidden, then shown
                        // again, and the controls stay enabled.
                        showEmptyView(cview, false);
                        vheadPlay.setEnabled(true);
                        vpreset.setEnabled(true);
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        if (albumInfoList != null && albumInfoList.size() > 0) {
                            showEmptyView(cview, false);
                        } else {
                            showEmptyView(cview, true);
                        }

                        // The adapter is set even for an empty or null list, replacing any rows
                        // shown before.
                        setAdapter(albumInfoList);
                    }

                });
            }


        }
    };

    @Override
    public void onMoreClick(int pos, List<AlbumInfo> albumInfos) {
        // more dialog
        setAlbumInfos(albumInfos, pos);
        setDelOption(false);
        setFavoriteOption();
        setSingerOption(true);
        // Blank album names count as missing. For example, an album of "  " trims to length 0, so
        // the album option is turned off.
        if (albumInfos.get(pos).album != null && albumInfos.get(pos).album.trim().length() > 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }
        showDlg(vlist);
    }
}

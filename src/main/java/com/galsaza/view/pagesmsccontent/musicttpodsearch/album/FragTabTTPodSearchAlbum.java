/*
 * Loads the songs of one album from strContentURL and shows them in the list provided by
 * FragContentBase. onActivityCreated calls loadListData, which opens a progress dialog and sends
 * the search with requestListener. The single-list onSuccess posts to uihd to hide the empty view,
 * enable the play and preset controls, close the dialog and set the adapter. onFailure does the
 * opposite on the calling thread and shows a load-error toast. onMoreClick sets the options of the
 * per-song menu.
 */
package com.galsaza.view.pagesmsccontent.musicttpodsearch.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dosstingba.R;
import com.galsaza.action.TTMusicSearchAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.FragContentBase;

import java.util.List;

public class FragTabTTPodSearchAlbum extends FragContentBase {

    public FragTabTTPodSearchAlbum() {
    }

    @Override
    public void initData(AlbumInfo albumInfo, boolean bAlbum, String strContentURL) {
        super.initData(albumInfo, bAlbum, strContentURL);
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
        loadListData();
    }

    private void loadListData() {

        // With no list view nothing is requested and no dialog is opened.
        if (vlist != null) {

            String pleaseWait = getActivity().getString(R.string.pleasewait);
            WAApplication.me.showProgDlg(getActivity(), true, pleaseWait);
            TTMusicSearchAction.searchAlbumSongs(strContentURL, requestListener);
        }
    }

    final TTMusicSearchAction.ITTMusicSearchListener requestListener = new TTMusicSearchAction.ITTMusicSearchListener() {

        @Override
        public void onSuccess(final List<AlbumInfo> albumInfoList, int pages) {

        }

        @Override
        public void onFailure(Throwable arg0) {

            // Unlike the success path, these view updates run directly on the thread that calls
            // onFailure, not through uihd.
            WAApplication.me.showProgDlg(getActivity(), false, null);

            showEmptyView(cview, true);
            vheadPlay.setEnabled(false);
            vpreset.setEnabled(false);

            // Any exception while building or showing the toast is swallowed, so the failure
            // handling still completes.
            try {
                WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.loaderror));
            } catch (Exception e) {

            }

        }

        @Override
        public void onSuccess(final List<AlbumInfo> albumInfoList) {

            // If uihd is null the result is dropped and the dialog is left open.
            if (uihd != null) {
                uihd.post(new Runnable() {

                    @Override
                    public void run() {

                        // The empty view is hidden even when the list is empty, since no size
                        // check is made here.
                        showEmptyView(cview, false);
                        vheadPlay.setEnabled(true);
                        vpreset.setEnabled(true);
                        WAApplication.me.showProgDlg(getActivity(), false, null);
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
        // Album entries get no delete option, a favorite option, and the singer option; the album
        // option is always off in this view.
        setDelOption(false);
        setFavoriteOption();
        setSingerOption(true);
        setAlbumOption(false);
        showDlg(vlist);
    }

}

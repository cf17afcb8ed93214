/*
 * Shows the entries of one singer section and opens a song list for the entry the user taps. The
 * section must be set through setmDetails before onActivityCreated runs, because that method reads
 * its id, count and title. onActivityCreated shows a progress dialog and starts the request.
 * requestListener then either shows the empty label or hands the items to doUIRefresh, which posts
 * them to the adapter through uihd. Tapping a row builds a FragTabTTPodSongsContent for that entry
 * and adds it in the R.id.vfrag container.
 */
package com.galsaza.view.pagesmsccontent.musicttpod.ttSinger;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.ttpod.TTMusicHTTPRequestAction;
import com.galsaza.adapter.TTPodSingerListAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.TTPod.TTSinger.TTSongSinger;
import com.galsaza.model.TTPod.TTSinger.TTSongSingerItem;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragTabTTPodSingerList extends FragTabFavoriteBase implements IInitView



{
    private Button vBtnBack;
    private TextView vTitle;
    private TextView vLabelEmpty;
    private ListView vlist;

    /**
     * Main-thread handler used to apply list results; doUIRefresh and onSuccess clear its pending
     * posts so only the newest list reaches the adapter.
     */
    private Handler uihd = new Handler();

    private TTPodSingerListAdapter adapter;
    TTSongSinger singerItem;


    public FragTabTTPodSingerList() {
        vBtnBack = null;
        vTitle = null;
        vLabelEmpty = null;
        vlist = null;
        adapter = null;
        singerItem = null;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_ttpod_singer_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("vfrag", getClass().getSimpleName() + "," + "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showContentView(true);

        searchTTPodSingerListSection();
        // singerItem is dereferenced here even when the search returned early, so a null section
        // is not tolerated at this point.
        vTitle.setText((singerItem.title.toUpperCase()));


    }

    @Override
    public void onPause() {
        super.onPause();
        // adapter is created in initView, so that must have run before the first pause; the image
        // cache is cleared on every pause.
        adapter.getImageLoader().clearCache();
    }

    @Override
    public void initView() {

        vTitle = (TextView) cview.findViewById(R.id.vtitle);
        vBtnBack = (Button) cview.findViewById(R.id.vback);
        vLabelEmpty = (TextView) cview.findViewById(R.id.vlabelempty);
        vlist = (ListView) cview.findViewById(R.id.vlist);

        adapter = new TTPodSingerListAdapter(getActivity());
        vlist.setAdapter(adapter);

    }

    @Override
    public void bindSlots() {
        vBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabUtils.popBack(getActivity());
            }
        });


        vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // This local singerItem is a row entry and shadows the section field of the same
                // name.
                TTSongSingerItem singerItem = adapter.getSingerListItems().get(position);

                searchTTPodSingerList(singerItem);

            }
        });

    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    public void setmDetails(TTSongSinger singerItem) {
        // A null argument is ignored and the previously set section is kept.
        if (singerItem != null) {
            this.singerItem = singerItem;
        }
    }


    private void searchTTPodSingerListSection() {


        // Without a current server provider or a section, no dialog is shown and no request is
        // sent, so the list stays as initialised.
        if (WAApplication.me.GetCurrentServerProvider() == null) {
            return;
        }
        if (singerItem == null) {
            return;
        }
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        // The timer is never cancelled, so the hide call still runs 15000 ms later even after a
        // fast response has already closed the dialog.
        Timer dlgtimer = new Timer();

        // hide the progress dialog after 15 seconds in case no response arrives
        dlgtimer.schedule(new TimerTask() {

            @Override
            public void run() {

                WAApplication.me.showProgDlg(getActivity(), false, null);
            }

        }, 15000);

        // Passes the section id, a start of 0 and the section's count, with the result delivered
        // to requestListener.
        TTMusicHTTPRequestAction.searchSingerList(singerItem.id, 0, singerItem.count, requestListener);

    }


    TTMusicHTTPRequestAction.ITTMusicSearchSingerListListener requestListener = new TTMusicHTTPRequestAction.ITTMusicSearchSingerListListener() {

        @Override
        public void onSuccess(List<TTSongSingerItem> singerItems) {

            WAApplication.me.showProgDlg(getActivity(), false, null);
            if (uihd != null) {
                uihd.removeCallbacksAndMessages(null);
            }

            // A null or empty result shows the empty label and hides the list without touching the
            // adapter, so any earlier rows stay in it.
            if (singerItems != null && singerItems.size() > 0) {
                vLabelEmpty.setVisibility(View.GONE);
                vlist.setVisibility(View.VISIBLE);
                doUIRefresh(singerItems);

            } else {
                vLabelEmpty.setVisibility(View.VISIBLE);
                vlist.setVisibility(View.GONE);

            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Failure only closes the dialog; the list and the empty label keep their current
            // visibility.
            WAApplication.me.showProgDlg(getActivity(), false, null);
        }

    };

    private void doUIRefresh(final List<TTSongSingerItem> singerList) {
        if (uihd != null) {
            // Dropping pending runnables first means that if two results arrive quickly, only the
            // later list is applied.
            uihd.removeCallbacksAndMessages(null);
            uihd.post(new Runnable() {

                @Override
                public void run() {

                    adapter.setSingerListItems(singerList);
                    adapter.notifyDataSetChanged();
                }

            });
        }
    }


    private void searchTTPodSingerList(TTSongSingerItem singerItem) {


        FragTabTTPodSongsContent vfrag = new FragTabTTPodSongsContent();

        // Only singer_id and singer_name are copied into a fresh item, and pic_url is set to an
        // empty string, so the next page gets no picture URL from here.
        TTSongSingerItem item = new TTSongSingerItem();

        item.singer_id = singerItem.singer_id;

        item.singer_name = singerItem.singer_name;
        item.pic_url = "";
        vfrag.setDetails(item);
        FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);


    }
}

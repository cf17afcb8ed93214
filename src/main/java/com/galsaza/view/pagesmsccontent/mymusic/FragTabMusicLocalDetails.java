/*
 * Shows the music stored on the phone as a list of AlbumInfo entries, and lets the user play it or
 * open an options menu for one entry. The caller hands in the list through setAlbumInfos before
 * the fragment is created, and onCreate can restore it from saved state. initView builds the list
 * and its adapter, and initUtils then pushes the entries into that adapter. Tapping a row plays
 * the adapter's list as a local queue, while the row's option control opens a dialog whose singer
 * and album options depend on the entry's tags.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

public class FragTabMusicLocalDetails extends FragTabFavoriteBase
{
    public void setItemtitle(String itemtitle) {
        this.itemtitle = itemtitle;
    }

    private String itemtitle;
    /**
     * Entries shown in the list; saved under the key albumInfos, read back in onCreate, and handed
     * to the adapter by initUtils.
     */
    private List<AlbumInfo> albumInfos;
    public void setAlbumInfos(List<AlbumInfo> albumInfos) {
        this.albumInfos = albumInfos;
    }

    ListView vlist = null;
    private AlbumInfoAdapter adapter;
    AlbumInfoAction albumAction = null;

    ImageLoader imageLoader;

    TextView vtitle;
    Button vback;
    Button vmore;
    Handler uihd = new Handler();

    /**
     * Set only in onCreate; initUtils fills the adapter only when it is true.
     */
    private boolean isOnCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        albumAction = new AlbumInfoAction();
        isOnCreated = true;
        if(savedInstanceState != null)
        {
            itemtitle = savedInstanceState.getString("itemtitle");

            // Unchecked cast: the value was stored here by onSaveInstanceState as this same list.
            albumInfos = (List<AlbumInfo>) savedInstanceState
                    .getSerializable("albumInfos");
        }
        imageLoader = new ImageLoader(getActivity());
        // The 100 by 100 rect is set before initView hands this loader to the adapter, so every
        // row image goes through this configured loader.
        imageLoader.setImageRect(100,100);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.frag_mymusic_localdetails;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void initView()
    {
        vlist = (ListView) cview.findViewById(R.id.vlist);

        vtitle = ((TextView)cview.findViewById(R.id.vtitle));
        vback = ((Button)cview.findViewById(R.id.vback));
        vmore = ((Button)cview.findViewById(R.id.vmore));

        // The header text comes from a string resource, upper-cased in the default locale.
        vtitle.setText(getString(R.string.my_music_phone).toUpperCase());
        showEmptyView(false);

        adapter = new AlbumInfoAdapter(getActivity());
        vlist.setAdapter(adapter);
        adapter.setImageLoader(imageLoader);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The loader's cache is cleared on every pause, while the loader object itself is kept for
        // the fragment's lifetime.
        imageLoader.clearCache();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The cast throws ClassCastException if the list's runtime class is not Serializable.
        outState.putSerializable("albumInfos", (Serializable) albumInfos);
    }


    @Override
    public void bindSlots()
    {
        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBack(getActivity());
            }
        });
        adapter.setOnAlbumItemClickListener(new AlbumInfoAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int pos, List<AlbumInfo> content) {
                // Passes the tapped list and position to the two-argument setAlbumInfos of the
                // base class, not to the one-argument setter in this class.
                setAlbumInfos(content,pos);

                setDelOption(false);
                setFavoriteOption();
                AlbumInfo item = content.get(pos);
                // The singer option is on only for a non-null, non-blank artist that is not
                // <UNKNOWN> in any letter case; for example "<unknown>" upper-cases to "<UNKNOWN>"
                // and turns the option off. The album check below follows the same rule.
                if(item.artist !=null &&!item.artist.toUpperCase().equals("<UNKNOWN>") && item.artist.trim().length() != 0){
                    setSingerOption(true);
                }else{
                    setSingerOption(false);
                }
                if(item.album !=null && !item.album.toUpperCase().equals("<UNKNOWN>") && item.album.trim().length() != 0){
                    setAlbumOption(true);
                }else{
                    setAlbumOption(false);
                }
                showDlg(vlist);
            }
        });
        adapter.setOnAdapterItemClickListener(new AdapterItemClickHandler());
    }

    /**
     * Plays the tapped row by sending the adapter's current list to the player as a local queue
     * that starts at that position.
     */
    private class AdapterItemClickHandler implements AlbumInfoAdapter.OnAdapterItemClickListener {
        @Override
        public void onAdapterItemClick(int position, List<AlbumInfo> content) {

            // 播放的是本地音乐
            SourceItemBase baseItem = new SourceItemBase();
            baseItem.Name = IPlayQueueType.ExtLocalQueue;
            baseItem.Source = IPlayQueueType.ExtLocalQueue;
            baseItem.SearchUrl = "";
            baseItem.isRadio = false;

            // The queue is taken from the adapter's playing list rather than the content argument,
            // with position as the start index.
            MusicPushHelper.playQueueWithSegment(baseItem,adapter.getPlayingList(), position);
            withWaiting3sShowing();
        }
    }


    @Override
    public void initUtils()
    {
        super.initUtils();
        // Runs only after onCreate: the stored entries replace the adapter's contents and the
        // content view is shown.
        if(isOnCreated)
        {
            adapter.setPlayingList(albumInfos);
            adapter.notifyDataSetChanged();
            showContentView(true);
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only fragment-hide menu messages matter here. The refresh is posted to uihd, which was
        // created with the fragment, so notifyDataSetChanged runs on that handler's thread
        // whichever thread notified the observer.
        if(data instanceof MessageMenuObject)
        {
            final MessageMenuObject msg = (MessageMenuObject)data;
            if(msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
                if(uihd != null){
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

        }
    }
}

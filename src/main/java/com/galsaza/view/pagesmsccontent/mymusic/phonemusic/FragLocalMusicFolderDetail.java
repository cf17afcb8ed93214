/*
 * Shows the songs of one local music folder in a pull-to-refresh list. setFilterFileDir has to run
 * before onActivityCreated, because that step builds the page query from the stored album item and
 * the folder filter. The search then runs on a fresh background thread, started from a handler
 * post. updateList merges each page of results with what the adapter already shows, sorts the
 * result by pinyin through the shared PinyinCollection cache, and posts back to the UI thread to
 * hand the list to the adapter. Tapping a row queues the whole list for playback from that row,
 * and the row's more button opens the options dialog.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.phonemusic.LocalPhoneMusicMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.PinyinComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragLocalMusicFolderDetail extends FragTabFavoriteBase implements IInitView {

    private Resources mResources = null;

    private Button vback = null;
    private TextView vtitle = null;
    private View vEmptyBox = null;
    private TextView vEmtpyText = null;
    private LocalPhoneMusicMainAdapter adapter = null;
    private ImageLoader mImageLoader = null;

    MusicSplitPageItem mPageItem = null;
    private Handler uihd = new Handler();

    private AlbumInfo mAlbumItem = null;
    private String filterFileDir = "";


    /**
     * Joins the folder paths into single-quoted, comma-separated text, so ["a","b"] becomes
     * 'a','b'. A null or empty list leaves filterFileDir unchanged, which starts as "". The item
     * must be a LocalMusicAlbumInfo, because onActivityCreated casts it and reads its songNum.
     */
    public void setFilterFileDir(AlbumInfo item, List<String> list) {
        this.mAlbumItem = item;
        if (list != null && list.size() > 0) {
            StringBuffer tmpBuff = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                tmpBuff.append('\'');
                tmpBuff.append(list.get(i));
                tmpBuff.append('\'');
                if (i < list.size() - 1) {
                    tmpBuff.append(',');
                }
            }
            this.filterFileDir = tmpBuff.toString();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = WAApplication.me.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. It is detached from its previous
        // parent first, because Android refuses to add a view that still has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_local_phone_music_mian, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }

        // initView must come first, since bindSlots attaches listeners to vback and adapter, which
        // initView creates.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The page item is sized by the folder's song count and carries the quoted folder list as
        // its search key.
        mPageItem = new MusicSplitPageItem(true, ((LocalMusicAlbumInfo) mAlbumItem).songNum, 1, 2);
        mPageItem.searchKey = filterFileDir;
        launchAudios();
    }

    private void clearImageCache() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
    }

    private void launchAudios() {
        if (uihd != null) {
            // Posting first defers the work until the current UI callbacks finish. The search
            // itself runs on a new thread, so it stays off the main thread.
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    new Thread(mSearchLocalPageTask).start();
                }
            });
        }
    }

    final Runnable mSearchLocalPageTask = new Runnable() {
        @Override
        public void run() {
            // The flag is set on every run, right before searchAudios reads the page item.
            mPageItem.shouldExecuteSearchKey = true;
            Collection<AlbumInfo> pageResults = MusicPageController.searchAudios(mPageItem);
            updateList(pageResults);
        }
    };

    private List<AlbumInfo> mCurrList = new ArrayList<AlbumInfo>();

    private void updateList(Collection<AlbumInfo> pageResults) {
        // When the adapter already holds items, olds is a copy of that list, so this thread never
        // changes the adapter's own list.
        List<AlbumInfo> tmpList = adapter.getCurrList();
        List<AlbumInfo> olds = new ArrayList<AlbumInfo>();
        if (tmpList != null && tmpList.size() > 0) {
            olds = new ArrayList<AlbumInfo>(tmpList);
        }
        // New results are appended after the existing ones. Their pinyin is cached before the sort
        // so the comparator can find it. The cache is keyed by the field that classify selects,
        // while the comparator always looks up titles, so uncached titles fall back to converting
        // on every comparison.
        if (pageResults != null) {
            olds.addAll(pageResults);
            convert2Pinyin(pageResults);
        }
        Comparator<AlbumInfo> cmp = this.getAlbumInfoComparator();
        if (cmp != null) {
            Collections.sort(olds, cmp);
        }
        mCurrList = olds;

        // The page advances only when rows came back, so an empty search does not skip a page.
        if (pageResults != null && pageResults.size() > 0) {
            mPageItem.page++;
        }
        adapter.setInitShow(false);

        // Adapter changes must happen on the UI thread. The runnable reads mCurrList when it runs,
        // not when it is posted, so if a later updateList has already replaced the field, the
        // newer list is the one shown.
        uihd.post(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> tmpList = FragLocalMusicFolderDetail.this.mCurrList;
                adapter.setCurrType(0);
                adapter.setCurrList(tmpList);
                adapter.notifyDataSetChanged();
                adapter.setInitShow(false);
                vptrBox.loadmoreCompleted();
                if (tmpList != null && tmpList.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(false);
                }
            }
        });
    }

    /**
     * Compares titles through their cached pinyin, ignoring case, for example cached "a" before
     * "B". If either title has no cache entry, both raw titles go to
     * PinyinComparator.compareString, which converts them on the spot.
     */
    protected Comparator<AlbumInfo> getAlbumInfoComparator() {
        Comparator<AlbumInfo> tAlbumInfoComparote = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs) {
                String pya = PinyinCollection.get(lhs.title);
                String pyb = PinyinCollection.get(rhs.title);
                if (pya == null || pyb == null) {
                    return PinyinComparator.compareString(lhs.title, rhs.title);
                } else {
                    return pya.compareToIgnoreCase(pyb);
                }
            }
        };
        return tAlbumInfoComparote;
    }

    /**
     * Static, so every instance shares it. It maps source text to pinyin. It is synchronized
     * because background threads fill it while sorts read it, and nothing here removes entries.
     */
    public final static Map<String, String> PinyinCollection = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Each item's key field depends on classify: 2 uses title, 0 artist, 1 album, and any other
     * value skips the item. A miss in the map is looked up in LocalPinyin next. If that also
     * misses, the pinyin is computed with PinyinUtil and stored back, and only non-null results
     * are cached.
     */
    private void convert2Pinyin(Collection<AlbumInfo> albumInfos) {
        for (AlbumInfo ai : albumInfos) {
            if (mPageItem != null && ai != null) {
                String hanzi = null;
                int classify = mPageItem.classify;
                if (classify == 2) hanzi = ai.title;
                else if (classify == 0) hanzi = ai.artist;
                else if (classify == 1) hanzi = ai.album;
                if (hanzi != null && !PinyinCollection.containsKey(hanzi)) {
                    String pinyin = LocalPinyin.queryPinyin(hanzi);
                    if (pinyin == null) {
                        pinyin = PinyinUtil.hanziToPinyin(hanzi, "");
                        if (pinyin != null) {
                            LocalPinyin.addPinyin(hanzi, pinyin);
                        }
                    }
                    if (pinyin != null) {
                        PinyinCollection.put(hanzi, pinyin);
                    }
                }
            }
        }
    }

    private Button vmore;

    @Override
    public void initView() {
        mImageLoader = new ImageLoader(this.getActivity());

        vback = (Button) cview.findViewById(R.id.vback);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);

        vmore = (Button) cview.findViewById(R.id.vmore);
        vmore.setEnabled(true);
        // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
        vmore.setVisibility(View.INVISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_more);

        vEmptyBox = cview.findViewById(R.id.vprt_list_box_empty);
        vEmtpyText = (TextView) cview.findViewById(R.id.emtpy_textview);
        initPTRBox(cview);

        String tTitle = mResources.getString(R.string.my_music_phone);
        vtitle.setText(tTitle.toUpperCase());

        adapter = new LocalPhoneMusicMainAdapter(this.getActivity());
        adapter.setImageLoader(mImageLoader);
        vptrList.setAdapter(adapter);
        // The adapter is empty at this point, so the box shows with the loading text until the
        // first search result is posted.
        showEmptyView(true);
    }


    @Override
    public void showEmptyView(boolean isloading) {
        // The flag picks only the message. Whether the box shows depends only on the adapter
        // count, so with a loading flag and three rows the text changes but the box stays hidden.
        if (isloading)
            vEmtpyText.setText(R.string.loading);
        else
            vEmtpyText.setText(R.string.xmly_search_empty);
        if (adapter.getCount() == 0) {
            vEmptyBox.setVisibility(View.VISIBLE);
        } else {
            vEmptyBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void initUtils() {

    }

    @Override
    public void bindSlots() {
        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragTabUtils.popBack(getActivity());
            }
        });

        // Pull-to-refresh and load-more do not reload anything here. Each posts its completion
        // call straight away so the spinner stops.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                if (uihd != null) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshLayout.refreshCompleted();
                        }
                    });
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (uihd != null) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            vptrBox.loadmoreCompleted();
                        }
                    });
                }
            }
        });


        if (adapter != null) {
            adapter.setOnAlbumItemMoreClickListener(new LocalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener() {
                @Override
                public void onItemMoreClick(int pos, List<AlbumInfo> albumInfos) {
                    performClickAdapterMore(pos, albumInfos);
                }
            });
            adapter.setOnAdapterItemClickListener(new LocalPhoneMusicMainAdapter.OnAdapterItemClickListener() {
                @Override
                public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
                    performAdapterMusicSend(pos, albumInfos);
                }
            });
        }
    }

    /**
     * Builds a source item that names the external local queue, with an empty search URL and not
     * marked as radio. It pushes the whole list to play starting at the tapped position, then
     * opens the sliding panel. The cast requires the host activity to be a
     * MusicContentPagersActivity.
     */
    protected void performAdapterMusicSend(int position, List<AlbumInfo> albumInfos) {
        SourceItemBase baseItem = new SourceItemBase();
        baseItem.Name = IPlayQueueType.ExtLocalQueue;
        baseItem.Source = IPlayQueueType.ExtLocalQueue;
        baseItem.SearchUrl = "";
        baseItem.isRadio = false;

        MusicPushHelper.playQueueWithSegment(baseItem, albumInfos, position);
        ((MusicContentPagersActivity) getActivity()).showSlidingUpPanel(true);
    }


    /**
     * Configures the dialog before showing it: delete is turned off and favorite is set up. The
     * singer and album options depend on whether the tapped item has a real value.
     */
    public void performClickAdapterMore(int pos, List<AlbumInfo> albumInfos) {
        setAlbumInfos(albumInfos, pos);
        setDelOption(false);
        setFavoriteOption();

        AlbumInfo item = albumInfos.get(pos);
        // A value counts as missing when it is null, blank after trimming, or "<unknown>" in any
        // case, because toUpperCase turns "<Unknown>" into "<UNKNOWN>".
        if (item.artist == null ||
                item.artist.toUpperCase().equals("<UNKNOWN>")
                || item.artist.trim().length() == 0) {
            setSingerOption(false);
        } else {
            setSingerOption(true);
        }
        if (item.album == null || item.album.toUpperCase().equals("<UNKNOWN>")
                || item.album.trim().length() == 0) {
            setAlbumOption(false);
        } else {
            setAlbumOption(true);
        }
        showDlg(vptrList);
    }
}

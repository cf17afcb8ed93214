/*
 * Shows the tracks of one album stored on the phone in a pull-to-refresh list, loading them 50 at
 * a time through MusicPageController. setCurrAlbum must run before the view is created, because
 * initView puts the album name in the title and onActivityCreated uses it to build the paged
 * query. searchAlbums shows a progress dialog and calls searchAlbumTask. That method merges each
 * new page with the rows already shown, sorts them by track number and posts the result to the
 * adapter on the handler. Tapping a row hands the whole list to the play queue, and tapping its
 * more button opens the option dialog from the base class.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.phonemusic.LocalPhoneMusicMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragLocalMusicAlbumDetails extends FragTabFavoriteBase implements IInitView
{
    /**
     * Rows asked for per query page; the page counter in mSplitPage moves forward only after a
     * page returns rows.
     */
    private final static int PAGE_SIZE = 50;
    
    private Button vback = null;    
    private Button vmore = null;
    private TextView vtitle = null;    
    protected TextView vEmtpyText = null;    
    /**
     * Bound to the thread that constructs the fragment; both searchAlbumTask and
     * updateByTypeFragmentHide apply adapter changes through it.
     */
    protected Handler uihd = new Handler();   
    private ImageLoader mImageLoader = null;
    private Resources mResources = null;
    
    /**
     * The merged and sorted list built by searchAlbumTask, read later by the runnable it posts.
     */
    private List<AlbumInfo> mOneList = null;
    /**
     * Empty until setCurrAlbum is called, which would give an empty title and an empty name in the
     * query.
     */
    private String mAlbumName = "";
    /**
     * Null until onActivityCreated, which is why convert2Pinyin checks it before reading classify.
     */
    private MusicSplitPageItem mSplitPage = null;
    
    public void setCurrAlbum(String strAlbum) {
        mAlbumName = strAlbum;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Runs after the base teardown and does nothing if initView never created the loader.
        clearImageCache();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across recreation; Android refuses to add a view that still
        // has a parent, so it is detached from the old container first.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_local_music_artist_details, null);
        }
        else if (cview.getParent() != null)
        {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }

        // These run on every onCreateView, so listeners are bound again and a new ImageLoader
        // replaces the old one each time.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set before the first query so that getAdapter returns it when
        // searchAlbumTask runs.
        vptrList.setAdapter(createAdapter());
        
        // Single quotes in the album name are doubled, as an SQL string literal needs; for
        // example, Rock 'n' Roll becomes Rock ''n'' Roll.
        mSplitPage = new MusicSplitPageItem(true, PAGE_SIZE, 
                                            1, 1, 
                                            mAlbumName.replace("'", "''"), true);
        searchAlbums();
    }
    
    @Override
    public void initView()
    {
        mResources = WAApplication.me.getResources();
        vback = (Button) cview.findViewById(R.id.vback);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vmore = (Button)cview.findViewById(R.id.vmore);
        // The button gets the search icon but stays invisible and has no click listener.
        vmore.setVisibility(View.INVISIBLE);
        vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
        
        vEmtpyText = (TextView) cview.findViewById(R.id.emtpy_textview);
        
        initPTRBox(cview);
        
        vtitle.setText(mAlbumName.toUpperCase());       
        setEmptyText(cview, mResources.getString(R.string.txt_msg_search_empty));
        // The empty message stays hidden until the posted result shows whether any rows came back.
        showEmptyView(false);
        
        mImageLoader = new ImageLoader(getActivity());
        // Cover images are requested at 120 by 120.
        mImageLoader.setImageRect(120, 120);
    }

    @Override
    public void bindSlots()
    {
        vback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragTabUtils.popBack(getActivity());
            }
        }); 
        
        // Pulling down only ends the loading state and fetches nothing; pulling up fetches the
        // next page through searchAlbums.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
            {               
                vptrBox.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
            {
                searchAlbums();
            }   
        });
        
       vptrList.setOnScrollListener(new ScrollImageAdapterListener()
       {
            @Override
            public void prepareDisplayImage(AbsListView view, int scroll)
            {
                // Scrolling resets initShow to true, and makeDisplayImage loads the cover for each
                // row that has settled into view.
                LocalPhoneMusicMainAdapter adapter = getAdapter();
                if (adapter != null)
                    adapter.setInitShow(true);
            }
               
            @Override
            public void onScrolling(AbsListView view, int visible, int invisible, int size)
            {                 
            }

            @Override
            public void makeDisplayImage(AbsListView view, int position)
            {
                LocalPhoneMusicMainAdapter adapter = getAdapter();
                if (adapter != null) {
                    ImageView vicon = getDestImageView(vptrList, position, R.id.vicon);
                    if (vicon != null) {
                        AlbumInfo tAlbumInfo = (AlbumInfo) adapter.getItem(position);
                        // Falls back to the adapter's default cover when the album has no image.
                        mImageLoader.DisplayImage(tAlbumInfo, vicon, adapter.getDefaultCoverId(), null);
                    }
                }
            }          
        });  
    }

    @Override
    public void initUtils()
    {
        super.initUtils();
    }    
    
    private void searchAlbums() {
        // The dialog is hidden as soon as the query returns; the timer also hides it after 15000
        // ms on its own thread, and cancel ends that timer thread after its one run.
        WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
        final Timer dlgtimer = new Timer();
        dlgtimer.schedule(new TimerTask()
        {
            public void run()
            {
            	WAApplication.me.showProgDlg(getActivity(), false, null);
            	dlgtimer.cancel();
            }
        }, 15000);
        
        searchAlbumTask();
    }
    
    /**
     * A static cache shared by every instance, mapping the chosen text field to its pinyin;
     * nothing in this class removes entries.
     */
    public static final Map<String, String> PinyinCollection = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Orders rows by the numeric value of track, so "2" sorts before "10", whereas plain string
     * order would put "10" first. A null or non-numeric track makes Integer.parseInt throw
     * NumberFormatException, which stops the sort.
     */
    protected Comparator<AlbumInfo> getAlbumInfoComparator() {
    	Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>()
    			{
    		@Override
    				public int compare(AlbumInfo arg0, AlbumInfo arg1) {
    			int result = 0;
    			AlbumInfo ai1 = arg0;
    			AlbumInfo ai2 = arg1;
    			
    			if (Integer.parseInt(ai1.track) > Integer.parseInt(ai2.track)) {
    				result = 1;
    			} else if (Integer.parseInt(ai1.track) == Integer.parseInt(ai2.track)) {
    				result = 0;
    			} else if (Integer.parseInt(ai1.track) < Integer.parseInt(ai2.track)){
    				result = -1;
    			}
    			
    			return result;
    		}
    			};
    			
    			return cmp;
    }
    
    private void searchAlbumTask() {
        // Runs on the caller's thread, which is the UI thread both from onActivityCreated and from
        // the load-more callback, so the query blocks it.
        clearImageCache();
        final LocalPhoneMusicMainAdapter adapter = getAdapter();
        if (adapter != null) {
            Collection<AlbumInfo> pageResults = MusicPageController.searchAudios(mSplitPage);
            WAApplication.me.showProgDlg(getActivity(), false, null);

            // When the adapter already holds rows, olds is a copy of that list, so the adapter's own
            // list is only replaced by the posted runnable.
            List<AlbumInfo> tmpList = adapter.getCurrList();
            List<AlbumInfo> olds = new ArrayList<AlbumInfo>();
            if (tmpList != null && tmpList.size() > 0) {
                olds = new ArrayList<AlbumInfo>(tmpList);
            }

            // Only the new page is converted to pinyin; earlier rows were converted when their own
            // page arrived.
            if (pageResults != null) {
                olds.addAll(pageResults);
                convert2Pinyin(pageResults);
            }
            // 排序
            Comparator<AlbumInfo> cmp = getAlbumInfoComparator();
            if (cmp != null) {
                // The whole merged list is sorted again on each page, so rows from a later page
                // fall among earlier ones by track number.
                Collections.sort(olds, cmp);
            }
            mOneList = olds;

            // An empty page leaves the counter unchanged, so later pull-ups ask for the same page
            // again and add nothing. For example, 120 tracks arrive as pages of 50, 50 and 20,
            // after which every further request returns none.
            if (pageResults != null && pageResults.size() > 0)
                ++mSplitPage.page;

            adapter.setInitShow(false);
            uihd.post(new Runnable(){
                public void run() {
                    // Reads mOneList when the runnable runs rather than when it was posted, so if
                    // two searches finish before it runs, the later list is shown.
                    final List<AlbumInfo> tmpList = mOneList;
                    
                    adapter.setCurrType(0);
                    adapter.setCurrList(tmpList);
                    adapter.notifyDataSetChanged();
                    adapter.setInitShow(false);
                    vptrBox.loadmoreCompleted();
                    if (tmpList != null && tmpList.size()>0) showEmptyView(false);
                    else showEmptyView(true); 
                }
            });
        } 
    }

    /**
     * classify picks the field to convert: 2 uses title, 0 uses artist and 1 uses album, and any
     * other value converts nothing. A name is looked up first in the static map, then in
     * LocalPinyin, and only then computed with PinyinUtil. A computed result is written back to
     * LocalPinyin, and any non-null result is cached in the map.
     */
    private void convert2Pinyin(Collection<AlbumInfo> albumInfos) {
        for (AlbumInfo ai : albumInfos) {
            if (mSplitPage != null && ai != null) {
                String hanzi = null;
                
                int classify = mSplitPage.classify;
                
                if (classify == 2) {
                    hanzi = ai.title;
                    
                } else if (classify == 0) {
                    hanzi = ai.artist;
                    
                } else if (classify == 1) {
                    hanzi = ai.album;
                }
                
                if (hanzi != null) {
                    if (!PinyinCollection.containsKey(hanzi)) {
                        // query from local database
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
    }
    
    /**
     * Plays the whole displayed list starting at the tapped position as a local queue. The cast
     * requires the host activity to be a MusicContentPagersActivity.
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
     * The singer and album options are enabled only when the field is not null, is not "<UNKNOWN>"
     * in any letter case, and is not blank after trimming. For example, an artist of "<unknown>"
     * or "   " disables the singer option.
     */
    public void performClickAdapterMore(int pos, List<AlbumInfo> albumInfos)
    {
        setAlbumInfos(albumInfos, pos);
        setDelOption(false);
        setFavoriteOption();
        final AlbumInfo item = albumInfos.get(pos);	
        
        if (item.artist == null)
        {
        	setSingerOption(false);
        }
        else if (item.artist.toUpperCase().equals("<UNKNOWN>"))
        {		
        	setSingerOption(false);
        }
        else if (item.artist.trim().length()==0)
        {
        	setSingerOption(false);
        }
        else
        	setSingerOption(true);
        
        if (item.album == null) {
        	setAlbumOption(false);
        }else if (item.album.toUpperCase().equals("<UNKNOWN>")) {
        	setAlbumOption(false);
        }else if (item.album.trim().length()==0) {
        	setAlbumOption(false);
        }else {
        	setAlbumOption(true);
        }
        
        showDlg(vptrList);
    }

    /**
     * Connects the row tap to performAdapterMusicSend and the more button to
     * performClickAdapterMore, and gives the adapter the same ImageLoader the scroll listener
     * uses.
     */
    private LocalPhoneMusicMainAdapter createAdapter()
    {
        LocalPhoneMusicMainAdapter adapter = new LocalPhoneMusicMainAdapter(getActivity());
        adapter.setImageLoader(mImageLoader);
        adapter.setOnAlbumItemMoreClickListener(new LocalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener()
        {
            @Override
            public void onItemMoreClick(int pos, List<AlbumInfo> albumInfos)
            {
                performClickAdapterMore(pos, albumInfos);
            }
        });
        
        adapter.setOnAdapterItemClickListener(new LocalPhoneMusicMainAdapter.OnAdapterItemClickListener() {

            @Override
            public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos)
            {
                performAdapterMusicSend(pos, albumInfos);
            }
            
        });
        
        return adapter;
    }
    
    /**
     * A ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers, so
     * the real adapter is unwrapped. Returns null before the list view exists.
     */
    private LocalPhoneMusicMainAdapter getAdapter() {
        LocalPhoneMusicMainAdapter adapter = null;
        if (vptrList != null)
        {
        	if (vptrList.getAdapter() instanceof HeaderViewListAdapter)
        	{
        		HeaderViewListAdapter listAdapter = (HeaderViewListAdapter)vptrList.getAdapter();
            	adapter = (LocalPhoneMusicMainAdapter)listAdapter.getWrappedAdapter();
        	}
        	else
        	{
        		adapter = (LocalPhoneMusicMainAdapter)vptrList.getAdapter();
        	}
        }			
		return adapter;
    }
    
    /**
     * Shows the empty text when the list is null or empty, and sorts a non-null list in place by
     * track number before handing it to the adapter with the given type.
     */
    private void refreshAdapter(int type, List<AlbumInfo> list) {
    	LocalPhoneMusicMainAdapter adapter = getAdapter();
    	
    	if (adapter != null) {
    		if (list != null && list.size()>0) {
    			vEmtpyText.setVisibility(View.GONE);
    		} else {
    			vEmtpyText.setVisibility(View.VISIBLE);
    		}
    		
    		if (list != null) {
    			Comparator<AlbumInfo> cmp = getAlbumInfoTracksComparator();
    			if (cmp != null) {
    				Collections.sort(list, cmp);
    			}
    		}
    		
    		adapter.setCurrType(type);
    		adapter.setCurrList(list);
    		adapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Compares track numbers the same way as getAlbumInfoComparator, with the same
     * NumberFormatException for a non-numeric track.
     */
    protected Comparator<AlbumInfo> getAlbumInfoTracksComparator() {
        Comparator<AlbumInfo> cmp = new Comparator<AlbumInfo>()
        {
            @Override
            public int compare(AlbumInfo arg0, AlbumInfo arg1) {
                int result = 0;
                AlbumInfo ai1 = arg0;
                AlbumInfo ai2 = arg1;
                
                if (Integer.parseInt(ai1.track) > Integer.parseInt(ai2.track)) {
                    result = 1;
                } else if (Integer.parseInt(ai1.track) == Integer.parseInt(ai2.track)) {
                    result = 0;
                } else if (Integer.parseInt(ai1.track) < Integer.parseInt(ai2.track)){
                    result = -1;
                }
                
                return result;
            }
        };
        
        return cmp;
    }
    
    private void clearImageCache() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
    }
    
    /**
     * Redraws from the list the adapter already holds, without querying again, and sets the empty
     * view from its size.
     */
    private void updateByTypeFragmentHide() {
        if (uihd != null) {
            uihd.post(new Runnable()
            {
                @Override
                public void run()
                {
                    LocalPhoneMusicMainAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.setInitShow(false);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCurrList() != null && adapter.getCurrList().size()>0)
                        {
                            showEmptyView(false);
                        }
                        else 
                        {
                            showEmptyView(true);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Reacts only to a MessageMenuObject of type TYPE_FRAGMENT_HIDE; any other notification is
     * ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject)data;            
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                updateByTypeFragmentHide();
            }
        }
    }
}

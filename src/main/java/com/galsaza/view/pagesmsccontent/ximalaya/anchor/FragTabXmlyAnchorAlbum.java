/*
 * Shows a paged list of albums for one item and opens a detail screen when an album is tapped.
 * setItemInfo must be called before the fragment is shown, because initView and searchData both
 * read itemInfo. After the activity is created, searchData asks XmlyHTTPRequestAction for page
 * mSearchPage, and the listener callbacks append the results to anchorAlbumList and rebind the
 * adapter. A pull-up loads more pages, while the scroll listener loads cover images lazily through
 * the shared mImageLoader.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.anchor;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya.XmlyAlbumItemInfo;
import com.galsaza.action.ximalaya.XmlyHTTPRequestAction;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya.XmlyAnchorAlbumAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyAnchorAlbum extends FragTabBackBase implements IInitView
{

	/**
	 * Sent as the page size on every request.
	 */
	private static final int PAGE_SIZE = 5;
	Handler uihd = new Handler();
	/**
	 * Drops overlapping requests; only the two listener callbacks reset it, so a request that
	 * never calls back blocks later loads.
	 */
	private boolean isSearching = false;
	
	private TextView vtitle = null;
	private Button vback = null;
	private Button vmore = null;
	
	private XmlyItemInfo itemInfo = null;
	
	// anchorinfo
	private List<XmlyAlbumItemInfo> anchorAlbumList = new ArrayList<>();
	
	/**
	 * Example: page 1 returns 5 albums, so this becomes true and the next pull-up requests page 2;
	 * if page 2 is empty it turns false, and a further pull-up requests page 2 again.
	 */
	private boolean bNextPage = false;
	private int mSearchPage = 1;
	
	/**
	 * Passing null here would throw later, when the title is set in initView or the id is read in
	 * searchData.
	 */
	public void setItemInfo(XmlyItemInfo itemInfo) 
	{
		this.itemInfo = itemInfo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int getLayoutId() 
	{
		return R.layout.frag_menu_xmly_anchor_detail;
	}
	
	@Override
	public boolean hasMoreDialog() 
	{
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		showContentView(true);
		// Requests the first page; mSearchPage starts at 1.
		searchData();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Drops cached images while the fragment is not visible.
		clearImageCache();
	}
	
	
	@Override
	public void initView() 
	{
        vtitle = (TextView)cview.findViewById(R.id.vtitle);
        vback = (Button)cview.findViewById(R.id.vback);
        vmore = (Button)cview.findViewById(R.id.vmore);
        vmore.setVisibility(View.GONE);
        
        vtitle.setText(itemInfo.title.toUpperCase());
        setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_label_nothing));
        
        // Created before the adapter so it can be handed to it; makeDisplayImage checks it for
        // null.
        mImageLoader = new ImageLoader(getActivity());
        initPTRBox(cview);
        
        anchorAdapter = createAdapter();
        anchorAdapter.setImageLoader(mImageLoader);
        
        vptrList.setAdapter(anchorAdapter);
        showEmptyView(false);
	}
	
	@Override
	public void bindSlots() 
	{
        vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				FragTabUtils.popBack(getActivity());
			}
		});
        
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            /**
             * 下拉刷新
             */
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
            {
            	// Pull-down fetches nothing: it clears images, ends the refresh at once and leaves
            	// the list content unchanged.
            	clearImageCache();
            	pullToRefreshLayout.refreshCompleted();
            	anchorAdapter.setInitShow(false);
            }

            /**
             * 上拉加载
             */
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
            {
            	// Advances only if the last page had results; otherwise the same page is requested
            	// again.
            	if(bNextPage)
            	{
            		mSearchPage ++;
            	}
            	searchData();
            }
        });
        
        vptrList.setOnScrollListener(new ScrollImageAdapterListener()
		{
			
			@Override
			public void prepareDisplayImage(AbsListView view, int scrollState)
			{
				// The image cache is cleared only once scrolling settles into the idle state.
				anchorAdapter.setInitShow(true);
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					clearImageCache();
				}
			}
			
			@Override
			public void onScrolling(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
			{
			
			}
			
			@Override
			public void makeDisplayImage(AbsListView view, int position) 
			{
			
				try 
				{
					ImageView vimg = FragTabPTRBase.getDestImageView(view, position, R.id.vicon);
					if(vimg != null && mImageLoader != null)
					{
						// Reads the album by position from this fragment's list, so the list and
						// the adapter must stay in the same order. Any exception here is ignored,
						// and the row keeps its current image.
						String url =  anchorAlbumList.get(position).cover_url;
						mImageLoader.DisplayImage(url, vimg,anchorAdapter.getDefaultCoverId(),null);
					}
				} 
				catch (Exception e)
				{
				
				}
			}
		});
	}
	@Override
	public void initUtils() 
	{
		super.initUtils();
	}
	
	private void clearImageCache()
	{
		if(mImageLoader != null)
		{
			mImageLoader.clearCache();
		}
	}
	
	private void searchData()
	{
		// Returns while a request is pending, so repeated pull-ups cannot stack requests or
		// progress dialogs.
		if(isSearching)
		{
			return;
		}
		isSearching = true;
		clearImageCache();
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
		// The result arrives asynchronously in listener, which clears isSearching.
		XmlyHTTPRequestAction.Search_XMLY_Anchor_Album(itemInfo.id, mSearchPage, PAGE_SIZE, listener);
	}
	
	private void doUIRefresh(List<XmlyAlbumItemInfo> paramList)
	{
		if(paramList == null || paramList.size() == 0)
		{
			bNextPage = false;
		}
		else
		{
			bNextPage = true;
		}
	
		if(paramList != null && paramList.size() > 0)
		{
			// Pages are appended and never replaced, so the list grows across loads and pull-down
			// does not reset it.
			anchorAlbumList.addAll(paramList);
		}
	
		XmlyAnchorAlbumAdapter adapter = getAdapter();
		List<XmlyAlbumItemInfo> currItemList = anchorAlbumList;
		// Shows the empty view only when nothing at all has loaded; this method never hides it
		// again.
		if(currItemList == null || (currItemList != null && currItemList.size() <= 0))
		{
			showEmptyView(true);
		}
	
		if(adapter !=  null)
		{
			adapter.setCurrList(currItemList);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	private XmlyAnchorAlbumAdapter createAdapter()
	{
		XmlyAnchorAlbumAdapter adapter = new XmlyAnchorAlbumAdapter(getActivity());
		adapter.setOnAdapterItemClickListener(new XmlyAnchorAlbumAdapter.OnAdapterItemClickListener()
		{
			@Override
			public void onAdapterItemClick(int pos,List<XmlyAlbumItemInfo> albumInfos) 
			{
			
				XmlyAnchorAlbumAdapter tmpAdapter = getAdapter();
				if(tmpAdapter != null)
				{
					// Uses the list the adapter passes in, not anchorAlbumList, to pick the tapped
					// album for the detail fragment.
					XmlyAlbumItemInfo itemInfo =  albumInfos.get(pos);
					FragTabXmlyAnchorAlbumDetail frag = new FragTabXmlyAnchorAlbumDetail();
					frag.setItemInfo(itemInfo);
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, frag, true);
				}
			}
		});
		return adapter;
	}

	private XmlyAnchorAlbumAdapter getAdapter()
	{
		return anchorAdapter;
	}
	
	XmlyHTTPRequestAction.ISearchXMLYAlbumListener listener = new XmlyHTTPRequestAction.ISearchXMLYAlbumListener()
	{
		@Override
		public void onSuccess(List<XmlyAlbumItemInfo> mList, int total_count) 
		{
			// Cleared first so a later pull-up can start a new request.
			isSearching = false;
			loadmoreCompleted();
			doUIRefresh(mList);
			hideDialogDelayed();
		}
		
		@Override
		public void onFailed(Throwable e) 
		{
			isSearching = false;
			// After a failure, the next pull-up retries the same page instead of advancing.
			bNextPage = false;
			
			loadmoreCompleted();
			try 
			{
				XmlyAnchorAlbumAdapter adapter = getAdapter();
				if(adapter == null)
				{
					return;
				}
				// force to list page
				if(anchorAlbumList == null ||
						(anchorAlbumList != null && anchorAlbumList.size() <= 0) )
				{
					showContentView(true);
				}
				
				// Rebinds the adapter to the pages already loaded, so earlier results stay
				// visible.
				adapter.setCurrList(anchorAlbumList);
				adapter.notifyDataSetChanged();
			} 
			finally
			{
				// Runs even on the early return when no adapter exists, so the progress dialog is
				// always dismissed.
				hideDialogDelayed();
			}
		}
	};
	
	/**
	 * Shared by the adapter, the scroll listener and clearImageCache; it stays null until initView
	 * runs.
	 */
	ImageLoader mImageLoader = null;
	XmlyAnchorAlbumAdapter anchorAdapter = null;
}

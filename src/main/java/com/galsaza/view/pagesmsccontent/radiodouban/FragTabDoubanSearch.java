/*
 * Provides a search page whose list is backed by AlbumInfoAdapter. Each search condition entered
 * in SearchView is sent through a new DoubanSearchQueueOnlineProxy, and the result is delivered to
 * SearchQueueOnlinelistener. Tapping a list item records its position and list in
 * dlgFavoriteEditor and opens that dialog centred over the list. Tapping the adapter's item action
 * asks the host MusicContentPagersActivity to show its sliding-up panel. The dialog's favourite
 * bar adds the selected album to favourites unless it is already collected.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dosstingba.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.doubanradio.DoubanNetProxy;
import com.galsaza.action.doubanradio.DoubanSearchQueueOnlineProxy;
import com.galsaza.action.doubanradio.model.DoubanChannelItem;
import com.galsaza.action.doubanradio.model.DoubanSongItem;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.SearchView;
import com.galsaza.view.dlg.DlgFavoriteEditor;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;

public class FragTabDoubanSearch extends Fragment implements IInitView{
	View cview;
	
	Button vback;
	SearchView searchView;
	ListView vlist;
	AlbumInfoAdapter adapter;
	DlgFavoriteEditor dlgFavoriteEditor;
	/**
	 * Used by the favourite bar to check, and then add, the selected album.
	 */
	AlbumInfoAction albumAction = new AlbumInfoAction();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated anew on every call, so the list, adapter and dialog are rebuilt each time the
		// view is recreated.
		cview = inflater.inflate(R.layout.frag_menu_search, null);
		
		initView();
		bindSlots();
		initUtils();
		
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void initView() {
		vback = (Button)cview.findViewById(R.id.vback);
		searchView = (SearchView)cview.findViewById(R.id.vsearch_view);
		vlist = (ListView)cview.findViewById(R.id.vlist);
		
		// The adapter must exist before bindSlots, which registers both of its click listeners.
		adapter = new AlbumInfoAdapter(getActivity());		
		vlist.setAdapter(adapter);
		
		// Created here so that its listener can be attached in bindSlots; operation bar 1 is
		// hidden for this page.
		dlgFavoriteEditor = new DlgFavoriteEditor(getActivity());
		dlgFavoriteEditor.showOperationBar1(false);
	}
	
	DoubanSearchQueueOnlineProxy.IDoubanSearchQueueOnlineChlsListener SearchQueueOnlinelistener
	= new DoubanSearchQueueOnlineProxy.IDoubanSearchQueueOnlineChlsListener()
	{
		@Override
		public void onSuccess(String content, TotalQueueItem item) {
			
		}

		@Override
		public void onFailure(Throwable error) {
			
		}		
	};
	
	
	final DoubanNetProxy.IDoubanSearchListener doubanSearchListener = new DoubanNetProxy.IDoubanSearchListener(){

		@Override
		public void onSuccess(String content, List<DoubanSongItem> doubanSongList) {
			WAApplication.me.toastMessage(getActivity(), true , "DoubanSearch--" + doubanSongList.size());
		}

		@Override
		public void onFailure(Throwable error) {
			
		}};
	

	final DoubanNetProxy.IDoubanChannelListener doubanChannelListener = new DoubanNetProxy.IDoubanChannelListener(){
		@Override
		public void onSuccess(String content, List<DoubanChannelItem> doubanChannelList) {
			WAApplication.me.toastMessage(getActivity(), true , "DoubanChannel--" + doubanChannelList.size());
		}

		@Override
		public void onFailure(Throwable error) {}};
		
		Handler uihd = new Handler();
	@Override
	public void bindSlots() {
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
			
		});
		
		searchView.setSearchListener(new SearchView.ISearchListener() {

			@Override
			public void executeSearch(String condition) {
				DoubanSearchQueueOnlineProxy proxy = new DoubanSearchQueueOnlineProxy();
				// A new proxy is made for each search, and every search reports to the same
				// SearchQueueOnlinelistener.
				proxy.SearchQueueOnline(condition, 6, SearchQueueOnlinelistener);
			}
        });
		
		/**
		 * 点击列表项
		 */
		adapter.setOnAlbumItemClickListener(new AlbumInfoAdapter.OnAlbumItemClickListener() {
			
			@Override
			public void onItemClick(int pos, List<AlbumInfo> albumInfos) {
				// The position and list are stored on the dialog before it is shown, because the
				// operation-bar callbacks read them back to find the selected album.
				dlgFavoriteEditor.pos = pos;
				dlgFavoriteEditor.albumPlaying = albumInfos;
				dlgFavoriteEditor.showAtLocation(vlist, Gravity.CENTER, 0, 0);
			}
		});
		
		/**
		 * 点击适配器项
		 */
		adapter.setOnAdapterItemClickListener(new AlbumInfoAdapter.OnAdapterItemClickListener() {
			
			@Override
			public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
				// The cast requires the host activity to be a MusicContentPagersActivity; under
				// any other host it throws ClassCastException.
				MusicContentPagersActivity mainActivity = (MusicContentPagersActivity)getActivity();
				mainActivity.showSlidingUpPanel(true);
			}
		});
		
		/**
		 * 点击编辑中的收藏按钮
		 */
		dlgFavoriteEditor.setOnClickFavoriteEditorListener(new DlgFavoriteEditor.OnClickFavoriteEditorListener() {
            @Override
            public void onClickOperationBar3() {
            	// The album is looked up by the position saved at the last item click; it is
            	// collected only when isCollectedToFavorite returns false, and otherwise a toast
            	// reports that it is already saved.
            	AlbumInfo albumInfo = dlgFavoriteEditor.albumPlaying.get(dlgFavoriteEditor.pos);
            	boolean isCollected = albumAction.isCollectedToFavorite(albumInfo);
            	if (!isCollected) albumAction.collectToFavorite(albumInfo);
            	else WAApplication.me.toastMessage(getActivity(), true ,"歌曲已被收藏");
            }

			@Override
			public void onClickOperationBar1() {}

			@Override
			public void onClickOperationBar2() {
				AlbumInfo info = dlgFavoriteEditor.albumPlaying.get(dlgFavoriteEditor.pos);
			}
        });
	}
	
	@Override
	public void initUtils() {
	}
}

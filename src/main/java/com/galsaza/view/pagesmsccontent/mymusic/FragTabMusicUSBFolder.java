/*
 * Lists the USB disk's tracks in an album-style adapter and plays them through the device's USB
 * queue. onCreateView inflates the layout once and reuses it afterwards, then runs initView,
 * bindSlots and initUtils in that order. onActivityCreated hands trackList to the adapter; that
 * list comes from setTrackList or from saved state. Tapping a row plays "USBDiskQueue" from that
 * position, while the row's option control opens an options dialog. The dialog's delete action
 * edits the adapter's list directly.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.FontManager;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

public class FragTabMusicUSBFolder extends FragTabFavoriteBase implements IInitView {

	
	View cview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached on the field; when it is reused, it is detached from its previous
		// parent first because a view cannot be added to two parents.
		if(cview == null)
			cview = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
		else
		{
			ViewGroup pt = (ViewGroup)cview.getParent();
			if(pt != null)
			{
				pt.removeView(cview); 
			}
		}
		// initView creates a new adapter on every onCreateView, so onActivityCreated must push
		// trackList again afterwards.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When no list was set or restored, the new adapter stays empty.
		if(trackList != null)
		{
			adapter.setPlayingList(trackList);
			adapter.notifyDataSetChanged();
		}
		
		searchTFCard();
	}
	
	
	private void searchTFCard() {
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void setTrackList(List<AlbumInfo> trackList) {
		this.trackList = trackList;
	}





	ListView vlist;
	AlbumInfoAdapter adapter;
	
	List<AlbumInfo> trackList = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			trackList =(List<AlbumInfo>)savedInstanceState.getSerializable("trackList");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void initView() {
		vlist = (ListView)cview.findViewById(R.id.vlist);
		adapter = new AlbumInfoAdapter(getActivity());
		adapter.setViewMoreType(AlbumInfoAdapter.ViewMoreType.TYPE_INVISIBLE);
		vlist.setAdapter(adapter);
		
		TextView vtitle = (TextView)cview.findViewById(R.id.vtitle);
		vtitle.setText(getString(R.string.my_music_udisk).toUpperCase());
	}

	@Override
	public void optionDel() {
		super.optionDel();
		// Removes the entry at the position the options dialog was opened for, then redraws the
		// list.
		adapter.getPlayingList().remove(dlgSongOptions.pos);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void bindSlots() {
		cview.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		
		
		adapter.setOnAlbumItemClickListener(new AlbumInfoAdapter.OnAlbumItemClickListener() {
			
			@Override
			public void onItemClick(int pos, List<AlbumInfo> albumInfos) {
				setAlbumInfos(albumInfos, pos);
				setDelOption(false);
				setFavoriteOption();
				setSingerOption(true);
				// The album option is offered only when the track has a non-blank album name, for
				// example not when the album is "  ".
				if(albumInfos.get(pos).album == null || albumInfos.get(pos).album.trim().length() == 0)
				{
					setAlbumOption(false);
				}else {
					setAlbumOption(true);
				}
				showDlg(vlist);
			}
			
			
		});
		
		adapter.setOnAdapterItemClickListener(new AlbumInfoAdapter.OnAdapterItemClickListener() {
			
			@Override
			public void onAdapterItemClick(int position, List<AlbumInfo> albumInfos) {
				// Only the position is sent, so it must match that entry's index in the device's
				// USB queue.
				MusicPushHelper.playQueue("USBDiskQueue", position);
				withWaiting3sShowing();
			}
		});
	}
	
	Handler uihd = new Handler();
	@Override
	public void initUtils() {
		FontManager.changeFonts((ViewGroup)cview);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cast requires the list passed to setTrackList to be serializable.
		outState.putSerializable("trackList", (Serializable)trackList);
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		// When the fragment is hidden, the list is redrawn through uihd so the adapter is notified
		// on the thread that owns that handler.
		if(data != null && data instanceof MessageMenuObject)
		{
			MessageMenuObject msg = (MessageMenuObject)data;
			if(msg.getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE))
			{
				if(uihd != null)
				{
					uihd.post(new Runnable() {
						
						@Override
						public void run() {
							if(adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}
	}
	

}

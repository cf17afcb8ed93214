/*
 * Shows one stored play queue, named by QueueName, as a list under a header banner, and lets the
 * user play it on the current device or store it under a device preset key. onCreateView builds
 * the header and adapter through initView and loadTabMusicFolderList. onResume then reloads the
 * rows for the queue's kind and fetches the device key mapping to highlight the preset buttons.
 * Device replies arrive on callbacks and are posted to the shared uihd Handler for view work; that
 * handler also carries the progress-dialog timeouts. QueueName and detailTitle must be set before
 * the view is created, and they survive recreation through the saved-state Bundle.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.utils.GlobalInvoke;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.dlg.DlgReplacePresetPopup;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragTabMusicFolderList extends FragTabFavoriteBase implements IInitView {

	/**
	 * Once initView adds the header, the ListView wraps the AlbumInfoAdapter in a
	 * HeaderViewListAdapter, so each reader of the adapter unwraps it first.
	 */
	ListView vlist;
	/**
	 * Key for albumAction.queryAlbumInfo and the name sent to the device when playing. reloadData
	 * and bindSlots call equals on it, so it must be non-null before the view is created or
	 * resumed.
	 */
	String QueueName;
	/**
	 * Shown upper-cased as the page title, used as the preset dialog title, and appended to the
	 * custom-list prefix to name the preset queue in doPreset.
	 */
	String detailTitle = "";
	public void setQueueName(String QueueName) {
		this.QueueName = QueueName;
	}

	public void setDetailTitle(String title) {
		this.detailTitle = title;
	}

	/**
	 * Kept between initView calls so the previous header can be removed before a new one is
	 * inflated.
	 */
	View vheadView = null;
	ImageView vheadBg = null;
	Button vheadPlay = null;

	/**
	 * vpreset opens the preset-key dialog; vpreset1 to vpreset6 target key indexes 0 to 5 directly
	 * through listener.
	 */
	Button vpreset = null;
	Button vpreset1 = null;
	Button vpreset2 = null;
	Button vpreset3 = null;
	Button vpreset4 = null;
	Button vpreset5 = null;
	Button vpreset6 = null;

	ImageLoader imageLoader;

	/**
	 * True when a preset starts from the dialog opened by vpreset and false when it starts from a
	 * direct key button. doPreset's callbacks touch dlgPreset only when it is true.
	 */
	boolean bPresetAll = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the two values written by onSaveInstanceState under the same keys.
		if(savedInstanceState!=null)
		{
			this.QueueName = savedInstanceState.getString("QueueName");
			this.detailTitle = savedInstanceState.getString("detailTitle");
		}
		imageLoader = new ImageLoader(getActivity());
		// Decoded header images are sized to the full screen width and the header-height
		// dimension.
		imageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, getResources().getDimensionPixelSize(R.dimen.ttpod_header_height));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused across view recreations. It is detached from its old parent
		// first, because Android refuses to add a view that already has a parent.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_music_folder_playing_details,
					null);
		} else {
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) {
				parent.removeView(cview);
			}
		}
		// initView must run first: it assigns vlist and the preset buttons that bindSlots wires,
		// and initUtils then applies fonts to the finished tree.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the rows for the queue's source, then asks the device for its key mapping so
		// the preset buttons can be highlighted when the reply arrives.
		reloadData();
		this.getKeyMapping();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(imageLoader!=null){
			imageLoader.clearCache();
		}
		// Cancels every pending runnable on the shared handler, including progress-dialog timeouts
		// and queued list or header updates.
		uihd.removeCallbacksAndMessages(null);	
		
		AlbumInfoAdapter listdataAdapter = null;
		if(vlist.getAdapter() instanceof HeaderViewListAdapter){
			HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)vlist.getAdapter();
			listdataAdapter = (AlbumInfoAdapter)headerListAdapter.getWrappedAdapter(); 
		}
		else{
			listdataAdapter = (AlbumInfoAdapter) vlist.getAdapter();
		}
		
		if(vlist != null && listdataAdapter != null){
			// Empties the adapter's list so no stale rows remain while paused; onResume fills it
			// again.
			listdataAdapter.getPlayingList().clear();
			listdataAdapter.notifyDataSetChanged();
		}
	}

	private void loadLocalMusics() {
	}

	/**
	 * Shows a progress dialog that a 5-second timer hides if no reply comes. Without a server
	 * provider, only that timer closes the dialog.
	 */
	private void loadUSBDiskMusics() {
		WAApplication.me.showProgDlg(getActivity(), true,
				getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 5 * 1000);

		if (WAApplication.me.GetCurrentServerProvider() != null) {
			WAApplication.me.GetCurrentServerProvider().makeDlnaBrowseUSBDiskQueue(new DlnaServiceProvider.IQueryCurrentQueue() {

						@Override
						public void onSuccess(
								SourceCurrentQueueItem currentQueueItem) {
							// A reply arrived, so the pending timeout is cancelled before the
							// dialog is hidden directly.
							uihd.removeCallbacksAndMessages(null);
							WAApplication.me.showProgDlg(getActivity(), false,null);
							if (currentQueueItem.tracksList != null) {
								notifyViewChanged("USBDiskQueue",currentQueueItem.tracksList);
							}
						}

						@Override
						public void onFailure(Throwable e) {
							uihd.removeCallbacksAndMessages(null);
							WAApplication.me.showProgDlg(getActivity(), false,null);
							WAApplication.me.toastMessage(
									getActivity(),true,
									getString(R.string.loaderror));
						}
					});
		}
	}

	/**
	 * Reads the queue from the local album store rather than from the device.
	 */
	private void loadThirdPlayList() {
		List<AlbumInfo> albumInfos = albumAction.queryAlbumInfo(QueueName);
		notifyViewChanged("MyFavouriteQueue",albumInfos);
	}

	/**
	 * Nothing is reloaded without a current server provider. The USB-disk queue is browsed on the
	 * device, and any other name except the local-queue type is read from the local store.
	 */
	private void reloadData() {
		if (WAApplication.me.GetCurrentServerProvider() != null) {
			if (QueueName.equals(IPlayQueueType.ExtLocalQueue)) {
				loadLocalMusics();
			} else if (QueueName.equals("USBDiskQueue")) {
				loadUSBDiskMusics();
			} else {
				loadThirdPlayList();
			}
		}
	}

	/**
	 * Posts the update to uihd so the adapter is touched on the handler's thread. A null list is
	 * ignored. Items are copied into a new list, but each item object is shared, so tagging
	 * sourceType as "USBDiskQueue" changes the caller's objects too.
	 */
	public void notifyViewChanged(final String musicSourceType ,final List<AlbumInfo> albumInfoList) {
		uihd.post(new Runnable() {
			@Override
			public void run() {
				if(albumInfoList!= null){
					AlbumInfoAdapter albumInfoAdapter;

					List<AlbumInfo> playingItems = new ArrayList<AlbumInfo>();
					for (int i = 0; i < albumInfoList.size(); i++) {
						AlbumInfo albumInfo = albumInfoList.get(i);
						Log.v("albumAction", " old:" + albumInfo);
						if(musicSourceType.equals("USBDiskQueue")){
							albumInfo.sourceType = musicSourceType;
						}
						playingItems.add(albumInfo);
						System.out.println();
					}
					
					if(vlist.getAdapter() instanceof HeaderViewListAdapter){
						HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)vlist.getAdapter();
						albumInfoAdapter = (AlbumInfoAdapter)headerListAdapter.getWrappedAdapter(); 
					}
					else{
						albumInfoAdapter  = (AlbumInfoAdapter)vlist.getAdapter();
					}
					
					// Local cover loading is skipped for USB-disk tracks; every other source loads
					// covers before the refresh.
					albumInfoAdapter.setPlayingList(playingItems);
					if(!musicSourceType.equals("USBDiskQueue")){
						albumInfoAdapter.loadLocalCovers();
					}
						
					albumInfoAdapter.notifyDataSetChanged();
					
					System.out.println("=====notifyViewChanged======" + albumInfoAdapter.getCount());
				}
			}
		});
	}

	/**
	 * On a repeat call the old header is removed and the adapter cleared, so headers do not pile
	 * up. The new header height is two fifths of the screen width; for example, 1080 gives 432.
	 * The play button is hidden, and vpreset marks the preset as dialog-driven before opening the
	 * dialog.
	 */
	@Override
	public void initView() {
		vlist = (ListView) cview.findViewById(R.id.vlist);
		if (vheadView != null) {
			vlist.removeHeaderView(vheadView);
			vlist.setAdapter(null);
		}
		((TextView) cview.findViewById(R.id.vtitle)).setText(detailTitle
				.toUpperCase());

		vheadView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_head_layout, null);
		vheadView.setLayoutParams(new AbsListView.LayoutParams(
				WAApplication.me.PhoneScreenWidth,
				WAApplication.me.PhoneScreenWidth * 2 / 5));
		vheadBg = (ImageView) vheadView.findViewById(R.id.vhead_bg);
		vheadPlay = (Button) vheadView.findViewById(R.id.vplay);
		vpreset = (Button) vheadView.findViewById(R.id.vpreset);
		vheadPlay.setVisibility(View.GONE);
		vpreset1 = (Button) vheadView.findViewById(R.id.vpreset1);
		vpreset2 = (Button) vheadView.findViewById(R.id.vpreset2);
		vpreset3 = (Button) vheadView.findViewById(R.id.vpreset3);

		vpreset4 = (Button) vheadView.findViewById(R.id.vpreset4);
		vpreset5 = (Button) vheadView.findViewById(R.id.vpreset5);
		vpreset6 = (Button) vheadView.findViewById(R.id.vpreset6);

		vheadPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickPlayBtn();
			}
		});

		vpreset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bPresetAll = true;
				clickPresetBtn();
			}
		});
		// The header is added before loadTabMusicFolderList sets a fresh adapter, so the ListView
		// wraps that adapter with the header.
		vlist.addHeaderView(vheadView);
		this.setEmptyText(this.cview, R.string.empty_music_holder);
		loadTabMusicFolderList();
	}

	/**
	 * Builds a new adapter filled from the local store. Its menu callback prepares and shows the
	 * song options dialog, and its row callback plays the list from the tapped row.
	 */
	public AlbumInfoAdapter createTabMusicFolderListAdapter() {
		AlbumInfoAdapter adapter;
		adapter = new AlbumInfoAdapter(getActivity());
		adapter.setViewDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);

		List<AlbumInfo> albumInfoList = albumAction.queryAlbumInfo(QueueName);
		adapter.setPlayingList(albumInfoList);

		adapter.setOnAlbumItemClickListener(new AlbumInfoAdapter.OnAlbumItemClickListener() {

			@Override
			public void onItemClick(int pos, List<AlbumInfo> list) {
				setAlbumInfos(list, pos);

				setDelOption(true);
				setFavoriteOption();
				// Items with that one sourceType get neither singer nor album options. For others
				// the singer option is always shown, and the album option only when album is
				// non-blank.
				if(list.get(pos).sourceType.equals("Ximalaya")){
					setSingerOption(false);
					setAlbumOption(false);
				}else{
					setSingerOption(true);
					if (list.get(pos).album == null
							|| list.get(pos).album.trim().length() == 0)
						setAlbumOption(false);
					else
						setAlbumOption(true);
				}

				showDlg(vlist);
			}
		});
		
		adapter.setOnAdapterItemClickListener(new AlbumInfoAdapter.OnAdapterItemClickListener(){

			@Override
			public void onAdapterItemClick(int position, List<AlbumInfo> albumInfoList) {
				AlbumInfoAdapter listdataAdapter = null;
				if(vlist.getAdapter() instanceof HeaderViewListAdapter){
					HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)vlist.getAdapter();
					listdataAdapter = (AlbumInfoAdapter)headerListAdapter.getWrappedAdapter(); 
				}
				else{
					listdataAdapter = (AlbumInfoAdapter) vlist.getAdapter();
				}
				
				// Sends the adapter's current rows rather than re-querying the store, starting
				// playback at the tapped position.
				List<AlbumInfo> playlist = listdataAdapter.getPlayingList();
				List<AlbumInfo> sendList = MusicUpdateHelper.replaceAllLocal(playlist);
				
				SourceItemBase nRoot = new SourceItemBase();
				// Name and Source are both QueueName here, whereas clickPlayBtn sends
				// "MyFavouriteQueue" as Source.
				nRoot.Name = QueueName;
				nRoot.Source = QueueName;
				nRoot.SearchUrl = "";
				nRoot.isRadio = false;
				
				MusicPushHelper.playQueueWithSegment(nRoot, sendList, position);
				withWaiting3sShowing();
			}
		});
		return adapter;
	}

	/**
	 * 更新显示View播放状态
	 * 
	 * @param playStatus
	 */
	private void updateViewPlayStatus(String playStatus) {
		if (vheadView != null) {
			if (playStatus.equals("STOPPED")) {
				vheadPlay
						.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
			} else if (playStatus.equals("PLAYING")) {
				vheadPlay
						.setBackgroundResource(R.drawable.select_icon_mymusic_play);
			} else if (playStatus.equals("PAUSED_PLAYBACK")) {
				vheadPlay
						.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
			}
		}
	}

	/**
	 * The empty view follows the store's size. For a non-empty queue the list, play icon and
	 * banner are updated only when a current device exists; otherwise they are left as they were.
	 */
	private void showHeadLayout() {
		// 填充头部数据
		List<AlbumInfo> albumInfoList = albumAction.queryAlbumInfo(QueueName);

		if (albumInfoList.size() == 0) {
			showEmptyView(cview, true);
		} else {
			showEmptyView(cview, false);
		}

		if (albumInfoList.size() > 0) {
			DeviceItem deviceItem = WAApplication.me.CurrentDevice;
			if (deviceItem != null) {
				DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
				vlist.setVisibility(View.VISIBLE);
				if (hasCurrPlayMusic()) {
					updateViewPlayStatus(deviceInfoExt.getDlnaPlayStatus());
				} else {
					updateViewPlayStatus("STOPPED");
				}

				setHeaderLayoutBackground();
			}
		} else {
			if (vheadView != null) {
				vlist.setVisibility(View.GONE);
			}
			this.setEmptyText(this.cview, R.string.empty_music_holder);
			this.showEmptyView(this.cview, true);
		}
	}

	/**
	 * Same match as hasCurrPlayMusic, but it queries the store again on every loop test and
	 * comparison.
	 */
	public void setHeaderLayoutPlayStatus() {
		DeviceItem deviceItem = WAApplication.me.CurrentDevice;
		if (deviceItem != null) {
			DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
			boolean isValid = false;
			for (int i = 0; i < albumAction.queryAlbumInfo(QueueName).size(); i++) {
				if (deviceInfoExt.albumInfo.playUri.equals(albumAction
						.queryAlbumInfo(QueueName).get(i).playUri)) {
					isValid = true;
					break;
				}
			}

			if (isValid) {
				updateViewPlayStatus(deviceInfoExt.getDlnaPlayStatus());
			} else {
				updateViewPlayStatus("STOPPED");
			}
		}
	}

	/**
	 * Refreshes the header before replacing the adapter. It runs from initView and again when a
	 * TYPE_FRAGMENT_HIDE message arrives.
	 */
	public void loadTabMusicFolderList() {
		if (vlist != null) {
			// 加载头部
			showHeadLayout();

			// 加载音乐列表
			vlist.setAdapter(this.createTabMusicFolderListAdapter());

		}
	}

	/**
	 * Uses the first stored item's image, so the queue must be non-empty; showHeadLayout only
	 * calls this when the size is above zero. global_banner is the placeholder, and the
	 * default-fill callback loads it as a large picture.
	 */
	private void setHeaderLayoutBackground() {
		imageLoader.DisplayImage(
				albumAction.queryAlbumInfo(QueueName).get(0),
				vheadBg,
				R.drawable.global_banner, new ImageLoader.ImageLoaderCallback() {

					@Override
					public void onSuccess(ImageView vimg, Bitmap bm) {
						setHeaderImage(vimg, bm);
						
					}

					@Override
					public void onFillDefault(ImageView vimg, int stub_id) {
						BigPictureLoader.loadImage(vimg, getActivity(),
								stub_id);
					}
				});
	}

	/**
	 * Held in a field so doPreset's success and failure callbacks can refresh the dialog's key
	 * rows when bPresetAll is set.
	 */
	DlgPresetKey dlgPreset;

	/**
	 * A new dialog is built on each press. Picking a key runs doPreset on the dialog's list, and
	 * the clear action asks the device to clear its keys.
	 */
	private void clickPresetBtn() {
		dlgPreset = new DlgPresetKey(getActivity());
		dlgPreset.setDlgTitle(detailTitle);
		dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
			@Override
			public void onItemClick(int pos, List<KeyItem> keyItems) {
				doPreset(pos, keyItems);
			}

			@Override
			public void onCliear() {
				//清除所有
				MusicPushHelper.presetClearKey();

			}
		});
		showPresetDlg();
	}

	/**
	 * A single handler serves the whole fragment, so any removeCallbacksAndMessages(null) also
	 * drops runnables posted by other flows.
	 */
	Handler uihd = new Handler();

	/**
	 * Shows a progress dialog with a 10-second timeout, then fetches the key mapping. On success
	 * the dialog is shown centred only if it is not already showing. It receives the list as
	 * returned, without the trimming done by getVaildKeyMappingList.
	 */
	void showPresetDlg() {
		WAApplication.me.showProgDlg(getActivity(), true, getResources()
				.getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 10 * 1000);
		
		MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener(){

			@Override
			public void onSuccess(final List<KeyItem> keyItems) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				uihd.removeCallbacksAndMessages(null);
				
				if(uihd!=null)
				{
					uihd.post(new Runnable(){

						@Override
						public void run() {
							if(dlgPreset!=null&&!dlgPreset.isShowing())
							{
								dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
								dlgPreset.setKeyItems(keyItems);
							}
						}	
					});
				}

			}

			@Override
			public void onFailed(Throwable error) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				uihd.removeCallbacksAndMessages(null);
			}
		});
	}

	/**
	 * When the device is playing a track from this queue, the button toggles it: STOPPED and
	 * PAUSED_PLAYBACK send play, PLAYING sends pause. Any other state sends nothing and keeps the
	 * same status. The new state is stored locally and shown at once without waiting for the
	 * device. Otherwise the whole stored queue is pushed from index 0.
	 */
	private void clickPlayBtn() {
		DeviceItem deviceItem = WAApplication.me.CurrentDevice;
		if (deviceItem != null) {
			DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
			if (hasCurrPlayMusic()) {
				String playStatus = deviceInfoExt.getDlnaPlayStatus();
				if (playStatus.equals("STOPPED")) {
					WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
					playStatus = "PLAYING";
				} else if (playStatus.equals("PLAYING")) {
					WAApplication.me.GetCurrentServerProvider().makeDlnaPause();
					playStatus = "PAUSED_PLAYBACK";
				} else if (playStatus
						.equals("PAUSED_PLAYBACK")) {
					WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
					playStatus = "PLAYING";
				}

				deviceInfoExt.setDlnaPlayStatusByLocal(playStatus);
				updateViewPlayStatus(playStatus);
			} else {
				List<AlbumInfo> playlist = albumAction.queryAlbumInfo(QueueName);
				
				List<AlbumInfo> sendList = MusicUpdateHelper.replaceAllLocal(playlist);
				
				SourceItemBase nRoot = new SourceItemBase();
				nRoot.Name = QueueName;
				nRoot.Source = "MyFavouriteQueue";
				nRoot.SearchUrl = "";
				nRoot.isRadio = false;
				
				MusicPushHelper.playQueueWithSegment(nRoot, sendList,0);

				withWaiting3sShowing();
			}
		}
	}

	/**
	 * True only when a current device exists and its current track's playUri equals the playUri of
	 * some stored item; the scan stops at the first match.
	 */
	private boolean hasCurrPlayMusic() {
		DeviceItem deviceItem = WAApplication.me.CurrentDevice;
		if (deviceItem != null) {
			DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
			boolean isValid = false;
			List<AlbumInfo> albumInfoList = albumAction.queryAlbumInfo(QueueName);
			for (int i = 0; i < albumInfoList.size(); i++) {
				if (deviceInfoExt.albumInfo.playUri
						.equals(albumInfoList.get(i).playUri)) {
					isValid = true;
					break;
				}
			}
		
			return isValid;
		} else {
			return false;
		}
	}

	@Override
	public void optionDel() {
		super.optionDel();

		AlbumInfoAdapter listdataAdapter = null;
		if(vlist.getAdapter() instanceof HeaderViewListAdapter){
			HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)vlist.getAdapter();
			listdataAdapter = (AlbumInfoAdapter)headerListAdapter.getWrappedAdapter(); 
		}
		else{
			listdataAdapter = (AlbumInfoAdapter) vlist.getAdapter();
		}
		
		// Removes the chosen row from the options dialog's list, then refreshes the header from
		// the store (which may switch to the empty view), and finally refreshes the adapter.
		dlgSongOptions.operateList.remove(dlgSongOptions.pos);
		showHeadLayout();
		listdataAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Keeps adapter rows with a non-blank playUri whose source type is not the local queue. For
	 * example, rows with URI "x" from the network, URI " " from the network, and URI "y" from the
	 * local queue leave only the first. doPreset sends this list to the device.
	 */
	private List<AlbumInfo> filterLocMusic() {
		AlbumInfoAdapter adpt = null;
		
		if(vlist.getAdapter() instanceof HeaderViewListAdapter){
			HeaderViewListAdapter  headerListAdapter = (HeaderViewListAdapter)vlist.getAdapter();
			adpt = (AlbumInfoAdapter)headerListAdapter.getWrappedAdapter(); 
		}
		else{
			adpt = (AlbumInfoAdapter) vlist.getAdapter();
		}
		
		List<AlbumInfo> list = adpt.getPlayingList();
		List<AlbumInfo> returnList = new ArrayList<AlbumInfo>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).playUri.trim().length() > 0
					&& !list.get(i).getSourceType().equals(IPlayQueueType.ExtLocalQueue)) {
				returnList.add(list.get(i));
			}
		}
		return returnList;
	}

	@Override
	public void bindSlots() {

		// Long clicks are disabled so only the adapter's own click callbacks react.
		vlist.setLongClickable(false);
		
		if (QueueName.equals(IPlayQueueType.ExtLocalQueue)) {
		}

		cview.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBack(getActivity());
			}
		});

		// All six direct preset buttons share one listener that tells them apart by identity.
		vpreset1.setOnClickListener(listener);
		vpreset2.setOnClickListener(listener);
		vpreset3.setOnClickListener(listener);
		vpreset4.setOnClickListener(listener);
		vpreset5.setOnClickListener(listener);
		vpreset6.setOnClickListener(listener);

	}

	/**
	 * Maps each button to a zero-based key index, so vpreset1 is 0 and vpreset6 is 5. It clears
	 * bPresetAll so doPreset leaves dlgPreset alone, which may never have been created.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bPresetAll = false;
			if (v == vpreset1) {
				doClickPresetBtnItem(0);
			} else if (v == vpreset2) {
				doClickPresetBtnItem(1);
			} else if (v == vpreset3) {
				doClickPresetBtnItem(2);
			} else if (v == vpreset4) {
				doClickPresetBtnItem(3);
			} else if (v == vpreset5) {
				doClickPresetBtnItem(4);
			} else if (v == vpreset6) {
				doClickPresetBtnItem(5);
			}
		}
	};

	/**
	 * Shows a progress dialog with a 10-second timeout and reads the key mapping from the device.
	 * The QueueContext value is parsed and trimmed with getVaildKeyMappingList. Any exception in
	 * that step goes to onFailure, which only hides the dialog. The UI work is posted to uihd.
	 */
	void doClickPresetBtnItem(final int pos) {
		final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(
				getActivity());
		WAApplication.me.showProgDlg(getActivity(), true, getResources()
				.getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 10 * 1000);
		if (WAApplication.me.GetCurrentServerProvider() != null) {
			WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
						@Override
						public void onSuccess(Map datamap) {

							WAApplication.me.showProgDlg(getActivity(), false,null);
							uihd.removeCallbacksAndMessages(null);
							try {
								String strQueueContext = datamap.get(
										"QueueContext")
										.toString();
								List<KeyItem> keyItems = KeyMappingQueueConstants
										.convertFromQueueContext(strQueueContext);
								keyItems = getVaildKeyMappingList(keyItems);

								if (uihd != null) {
									final List<KeyItem> fkeyItems = keyItems;
									uihd.post(new Runnable() {

										@Override
										public void run() {
											// With a trimmed list of four keys, vpreset5 and
											// vpreset6 (indexes 4 and 5) stop here after the
											// progress dialog is dismissed.
											if (pos >= fkeyItems.size())
												return;
											// Builds a display name for the key's current content.
											// Only the first matching rule applies: the recent
											// queue and favourites map to string resources, and
											// the custom-list prefix or the listed suffix markers
											// are removed.
											String strName = fkeyItems.get(pos).Name;
											if(strName.equals("RecentlyQueue")){
												strName = WAApplication.me.getString(R.string.my_music_recently_played);
											}else if(strName.contains("WiimuCustomList")){
												String tmpName = strName;
												tmpName = tmpName.replace("WiimuCustomList_", "");
												strName = tmpName;
											}else if(strName.contains("MyFavouriteQueue")){
												strName = WAApplication.me.getString(R.string.title_favourite);
											}else if(strName.contains("_#~ttpodsearch")){
												String tmpName = strName;
												tmpName = tmpName.replace("_#~ttpodsearch", "");
												strName = tmpName;
											}else if(strName.contains("_#~ttdt")){
												String tmpName = strName;
												tmpName = tmpName.replace("_#~ttdt", "");
												strName = tmpName;
												
											}else if(strName.contains("_#~xmly")){
												String tmpName = strName;
												tmpName = tmpName.replace("_#~xmly", "");
												strName = tmpName;
											}
											else if(strName.contains("_#~mytfcard")){
												String tmpName = strName;
												tmpName = tmpName.replace("_#~mytfcard", "");
												strName = tmpName;
											}else if(strName.contains("_#~download")){
												String tmpName = strName;
												tmpName = tmpName.replace("_#~download", "");
												strName = tmpName;
											}
												
											// An empty key is preset at once with no confirmation.
											// This tests the raw Name, not the display name.
											if (fkeyItems.get(pos).Name == null
													|| fkeyItems.get(pos).Name.trim().length() == 0) {

												doPreset(pos, fkeyItems);
												return;
											}
											popup.setTitle(strName);
											popup.setOnClickBtnListener(new DlgReplacePresetPopup.IOnClickBtnListener() {

														@Override
														public void onConfirm(
																Dialog dlg) {
															doPreset(pos,fkeyItems);
															dlg.dismiss();
														}

														@Override
														public void onCancel(
																Dialog dlg) {
															dlg.dismiss();
														}
													});
											popup.show();

										}
									});
								}

							} catch (Exception e) {
								onFailure(e);
							}
						}

						@Override
						public void onFailure(Throwable error) {
							WAApplication.me.showProgDlg(getActivity(), false,null);
							uihd.removeCallbacksAndMessages(null);
						}
					});
		}
	}

	/**
	 * Fetches the key mapping only to highlight the preset buttons. Parse errors are printed, and
	 * request failures are ignored.
	 */
	private void getKeyMapping() {
		if (WAApplication.me.GetCurrentServerProvider() != null) {
			WAApplication.me.GetCurrentServerProvider()
					.makeDlnaGetKeyMapping(new IDlnaQueryListener() {
						@Override
						public void onSuccess(Map datamap) {

							String strQueueContext = datamap.get(
									"QueueContext")
									.toString();

							// 更新按钮状态
							try {
								List<KeyItem> keyItems = KeyMappingQueueConstants
										.convertFromQueueContext(strQueueContext);

								keyItems = getVaildKeyMappingList(keyItems);

								refreshPresetBtns(keyItems);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(Throwable error) {
						}
					});
		}
	}

	/**
	 * Button number is the list index plus one. Only non-blank keys get a selected background;
	 * buttons are never switched back here.
	 */
	private void refreshPresetBtns(final List<KeyItem> keyItems) {
		if (keyItems == null || keyItems.size() <= 0) {
			return;
		}

		if (uihd != null) {
			uihd.post(new Runnable() {

				@Override
				public void run() {

					for (int i = 0; i < keyItems.size(); i++) {
						setPresetBtnStatus(i + 1, keyItems.get(i).Name);
					}
				}
			});
		}
	}

	/**
	 * pos runs from 1 to 6, and each button has its own drawable. The null checks cover calls made
	 * before initView has found the buttons.
	 */
	private void setPresetBtnStatus(int pos, String name) {
		if (name != null && name.trim().length() > 0) {
			if (pos == 1 && vpreset1 != null) {
				vpreset1.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_003_selected);
			}
			if (pos == 2 && vpreset2 != null) {
				vpreset2.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_004_selected);
			}
			if (pos == 3 && vpreset3 != null) {
				vpreset3.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_005_selected);
			}
			if (pos == 4 && vpreset4 != null) {
				vpreset4.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_006_selected);
			}
			if (pos == 5 && vpreset5 != null) {
				vpreset5.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_007_highlighted);
			}
			if (pos == 6 && vpreset6 != null) {
				vpreset6.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_008_highlighted);
			}
		}
	}

	/**
	 * The preset queue is named as the custom-list prefix, an underscore, then detailTitle. The
	 * loop rejects a duplicate: if another custom-list key already has that name, a toast is shown
	 * and nothing is sent. If the target key itself has it, the scan stops and the preset
	 * proceeds. For example, with the name on key 2, presetting key 2 proceeds and key 0 is
	 * refused.
	 */
	private void doPreset(final int pos, final List<KeyItem> keyItems) {
		// 添加到当前设备
		String queueName = "WiimuCustomList";

		String tmpName = queueName + "_"
				+ detailTitle;
		// 防重
		for (int i = 0; i < keyItems.size(); i++) {
			if (!IPlayQueueTypeImpl.isExtCustomListQueue(keyItems.get(i).Source)) {
				continue;
			}

			if (tmpName.equals(keyItems.get(i).Name)) {
				if (tmpName.equals(keyItems.get(pos).Name))
					break;
				// 已存在
				WAApplication.me.toastMessage(getActivity(), true,getString(R.string.preset_exists));
				return;
			}
		}

		ListInfoItem infoItem = new ListInfoItem(tmpName, queueName);
		// 删除操作
		final String delQueueName = keyItems.get(pos).Name;
		final String strFrontPicUrl = keyItems.get(pos).PicUrl;
		String KeySource = keyItems.get(pos).Source;
		// 加入电台判断
		if(IPlayQueueTypeImpl.isExtDoubanRadio(KeySource)||IPlayQueueTypeImpl.isExtPandoraRadio(KeySource))
			infoItem.setDelQueueName("");
		else
			infoItem.setDelQueueName(delQueueName);

		// The shared KeyItem is overwritten in place. The list may be a subList view from
		// getVaildKeyMappingList, which writes through to the list it was taken from.
		keyItems.get(pos).Name = queueName + "_" + detailTitle;
		keyItems.get(pos).Source = queueName;
		keyItems.get(pos).PicUrl = "";
		keyItems.get(pos).isRadioKey = false;
		presetKeyLoadingPreparing();
		// Device keys are numbered from 1, hence pos + 1. The content sent is the filtered adapter
		// rows, not the store.
		presetOtherCustomMusice(infoItem,filterLocMusic(), keyItems, pos + 1,
				new DlnaServiceProvider.IPresetQueueListener() {
					@Override
					public void onSuccess(Map datamap) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						WAApplication.me.toastMessage(getActivity(), true,
								getString(R.string.preset_ok));

						if (bPresetAll) {
							dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
							dlgPreset.refreshSuccessItems(keyItems.get(pos));
						}

					}

					@Override
					public void onFailed(Throwable error) {
						// 刷新
						WAApplication.me.showProgDlg(getActivity(), false, null);
						WAApplication.me.toastMessage(getActivity(), true,
								getString(R.string.preset_failed));
						KeyItem tmpItem = keyItems.get(pos);
						// In dialog mode a failed key is blanked so the dialog shows it as empty
						// again.
						if (bPresetAll) {
							tmpItem.Name = "";
							tmpItem.PicUrl = "";
							tmpItem.Source = "";
							tmpItem.isRadioKey = false;
							dlgPreset.refreshFailedItems(tmpItem, pos);
						}
					}
				});
	}

	/**
	 * Drops the entry at index 0 and keeps at most the next four. Seven entries keep indexes 1 to
	 * 4, three keep 1 and 2, and none yields four blank KeyItems. Non-empty input returns a
	 * subList view, not a copy.
	 */
	private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list) {

		List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
		// 为空时，填充4个空项
		if (list.size() == 0) {
			for (int i = 0; i < 4; i++) {
				tmpKeyItems.add(new KeyItem());
			}
		} else if (list.size() > 5) {
			// 大于5个，
			tmpKeyItems = list.subList(1, 5);
		} else {
			tmpKeyItems = list.subList(1, list.size());
		}
		return tmpKeyItems;
	}

	@Override
	public void initUtils() {
		FontManager.changeFonts((ViewGroup) this.cview);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("QueueName", this.QueueName);
		outState.putString("detailTitle", this.detailTitle);
	}

	/**
	 * A null bitmap leaves the view unchanged. The image is scaled to the header height with its
	 * aspect ratio kept, then passed to createNewBitmap at the header's size. For example, 800x600
	 * on a 1080-wide screen gives height 432 and width 800*432/600 = 576. Any Throwable, including
	 * out-of-memory, falls back to the banner drawable.
	 */
	private void setHeaderImage(final ImageView vimg, final Bitmap bmp) {
		uihd.post(new Runnable() {
			@Override
			public void run() {
				if (bmp != null) {
					Bitmap resultBmp = bmp;
					vimg.measure(0, 0);// 重新计算高度
					int desc_W = WAApplication.me.PhoneScreenWidth;
					int desc_H = WAApplication.me.PhoneScreenWidth * 2 / 5;
					int newDesc_W = bmp.getWidth() * desc_H / bmp.getHeight();
					try {
						resultBmp = Bitmap.createScaledBitmap(resultBmp,
								newDesc_W, desc_H, true);
						// 截取宽度
						vimg.setScaleType(ImageView.ScaleType.CENTER);
						Bitmap outBmp = GlobalInvoke.createNewBitmap(resultBmp,
								desc_W, desc_H);
						vimg.setImageBitmap(outBmp);
					} catch (Throwable e) {
						e.printStackTrace();
						int resID = R.drawable.global_banner;
						BigPictureLoader.loadImage(vimg, getActivity(), resID);
					}
				}
			}
		});
	}

	/**
	 * After the base class handles the message, a TYPE_FRAGMENT_HIDE message posts a rebuild of
	 * the list and a new key-mapping fetch to uihd.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			// handle message here
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (uihd != null) {
					uihd.post(new Runnable() {
						@Override
						public void run() {
							loadTabMusicFolderList();
							getKeyMapping();
						}
					});
				}
			}
		}
	}
}

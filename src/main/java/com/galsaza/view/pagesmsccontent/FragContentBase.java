/*
 * Shows one album's track list beneath a header with a banner image, a preset-all button and six
 * preset slot buttons, and lets the user play the list on the current device or save it into a
 * device key slot. initData must run before the view is built, because initView reads strTitle and
 * onActivityCreated and doPreset read albumInfo. onCreateView builds or reuses the view, and
 * onActivityCreated attaches the adapter, loads the banner and asks the device for its key mapping
 * to mark filled slots. All UI updates go through uihd, whose pending work is cleared wholesale
 * after each mapping reply.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import com.galsaza.adapter.FragContentBaseAdapter;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.dlg.DlgReplacePresetPopup;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragContentBase extends FragTabFavoriteBase implements
		IInitView {
	public View cview = null;
	public ListView vlist = null;
	public TextView vtitle = null;	
	public Button vback = null;	
	public Button vmore = null;
	public View vheadView = null;
	public ImageView vheadBg = null;
	public Button vheadPlay = null;
	public Button vpreset = null;
	
	/**
	 * Created fresh by each preset-all click; doPreset's result callbacks touch it only when
	 * bPresetAll is true.
	 */
	public DlgPresetKey dlgPreset = null;
	Button vpreset1 = null;
	Button vpreset2 = null;
	Button vpreset3 = null;
	Button vpreset4 = null;
	Button vpreset5 = null;
	Button vpreset6 = null;
	/**
	 * True when the current preset flow came from the preset-all dialog, false when it came from a
	 * single slot button; decides whether doPreset's result callbacks update dlgPreset.
	 */
	boolean bPresetAll = false;
	
	/**
	 * Built with no looper argument, so it posts to the thread that constructs the fragment; every
	 * UI update and the 10-second progress timeout run through it.
	 */
	public Handler uihd = new Handler();
	public String strTitle = "";
	public String strContentURL = "";
	
	private AlbumInfo albumInfo = null;
	/**
	 * 注意传参数顺序
	 * @param albumInfo 专辑
	 * @param bAlbum 标题
	 * @param strCURL 链接地址
	 */
	
	public void initData(AlbumInfo albumInfo, boolean bAlbum, String strCURL){
		// Kept for the banner load in onActivityCreated and for the picture URL written into a
		// preset slot, so it must be non-null by then.
		this.albumInfo = albumInfo;
		// bAlbum picks the album name over the track title as the header text and as the queue
		// name used for presets and playback.
		if(bAlbum){
			strTitle = albumInfo.album;
		}else{
			strTitle = albumInfo.title;
		}
		
		strContentURL = strCURL;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; a reused one is detached from its old
		// parent first, since a view can have only one parent and returning it while still
		// attached would throw.
		if(cview == null) cview = inflater.inflate(R.layout.frag_content_base, null);
		else{
			if(cview.getParent() != null) ((ViewGroup)cview.getParent()).removeView(cview);
		}
		// initView finds the views and adds the header before bindSlots wires their listeners, so
		// this order must hold.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}
	
	public ImageLoader imageLoader = null;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here rather than in onCreateView; onPause and onDestroy drop it, and nothing
		// else in this class recreates it.
		imageLoader  = new ImageLoader(getActivity());
		// The target rectangle is the full screen width by the header height dimension.
		imageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, getResources().getDimensionPixelSize(R.dimen.ttpod_header_height));
		// The list already has a header, so ListView wraps this adapter in a
		// HeaderViewListAdapter, which getAdapter unwraps.
		vlist.setAdapter(createAdapter());
		imageLoader.DisplayImage(albumInfo, vheadBg, R.drawable.global_banner, new ImageLoader.ImageLoaderCallback() {
			@Override
			public void onSuccess(ImageView vimg, Bitmap bm) {
				setHeaderImage(vimg, bm);
			}

			@Override
			public void onFillDefault(ImageView vimg, int stub_id) {
				// If no picture is available, the stub banner drawable is loaded instead.
				BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
			}
		});
		// Marks the slot buttons whose device keys already hold a queue.
		getKeyMapping();
	}

	@Override
	public void initView() {
		vlist = (ListView)cview.findViewById(R.id.vlist);
		vtitle = (TextView)cview.findViewById(R.id.vtitle);
		vback = (Button)cview.findViewById(R.id.vback);
		vmore = (Button)cview.findViewById(R.id.vmore);
		
		// strTitle is "" unless initData ran first, which gives an empty title.
		vtitle.setText(strTitle.toUpperCase());
		vmore.setVisibility(View.INVISIBLE);
		
		vheadView = LayoutInflater.from(getActivity()).inflate(R.layout.item_head_layout, null);
		// Header height is two fifths of screen width, e.g. 1080 px wide gives 432 px;
		// setHeaderImage scales the banner to the same box.
		vheadView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth*2/5));
		vheadBg = (ImageView)vheadView.findViewById(R.id.vhead_bg); 
		vheadPlay = (Button)vheadView.findViewById(R.id.vplay); 
		vpreset = (Button)vheadView.findViewById(R.id.vpreset);
		// The play button is hidden, but it is still wired to clickPlayBtn and refreshList still
		// updates its drawable.
		vheadPlay.setVisibility(View.GONE);
		
		vpreset1 = (Button)vheadView.findViewById(R.id.vpreset1);
		vpreset2 = (Button)vheadView.findViewById(R.id.vpreset2);
		vpreset3 = (Button)vheadView.findViewById(R.id.vpreset3);
		vpreset4 = (Button)vheadView.findViewById(R.id.vpreset4);
		vpreset5 = (Button)vheadView.findViewById(R.id.vpreset5);
		vpreset6 = (Button)vheadView.findViewById(R.id.vpreset6);
		
		vlist.addHeaderView(vheadView);
		setEmptyText(cview, R.string.my_music_no_songs_label);
		showEmptyView(false);
	}
	
	/**
	 * Opens the preset-all dialog: its item clicks go to doPreset with the dialog's own list and
	 * position, and its clear action clears the device key.
	 */
	private void clickPresetBtn(){
		dlgPreset = new DlgPresetKey(getActivity());
		dlgPreset.setDlgTitle(strTitle);
		dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
			@Override
			public void onItemClick(int pos, List<KeyItem> keyItems) {
				doPreset(pos, keyItems);
			}
	
			@Override
			public void onCliear() {
				MusicPushHelper.presetClearKey();
			}
		});
		// The dialog is shown only after the device's current key mapping arrives.
		showPresetDlg();
	}
	
	/**
	 * Shows a wait dialog, fetches the key mapping from the current server provider, then opens
	 * dlgPreset with the parsed entries. The wait dialog hides after 10 seconds if no reply comes;
	 * with no provider, that timeout is the only thing that hides it.
	 */
	private void showPresetDlg(){
		if(uihd != null){
			WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
			uihd.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.me.showProgDlg(getActivity(), false, null);
				}
			}, 10*1000);
			if(WAApplication.me.GetCurrentServerProvider() != null)
				WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
					@Override
					public void onSuccess(Map datamap) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						try {
							// A missing QueueContext entry or a parse error throws here and is
							// routed to onFailure.
							String xml = datamap.get("QueueContext").toString();
							final List<KeyItem> keyItems = KeyMappingQueueConstants.convertFromQueueContext(xml);
							if(uihd != null){
								// Drops the pending timeout, along with any other runnable still
								// queued on uihd.
								uihd.removeCallbacksAndMessages(null);
								uihd.post(new Runnable() {
									
									@Override
									public void run() {
										// Skips showing when the dialog is already up, e.g. when
										// doPreset calls this again after a preset made from the
										// dialog, so the dialog is not stacked.
										if(dlgPreset != null && !dlgPreset.isShowing()){
											dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
											dlgPreset.setKeyItems(keyItems);
										}
									}
								});
							}
						} catch (Exception e) {
							onFailure(e);
						}
					}
					
					@Override
					public void onFailure(Throwable e) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						if(uihd != null) uihd.removeCallbacksAndMessages(null);
					}
				});
		}
	}
	
	@Override
	public void bindSlots() {
		vheadPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPlayBtn();
			}
		});
		
		vpreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before clickPresetBtn so that doPreset later updates the dialog.
				bPresetAll = true;
				clickPresetBtn();
			}
		});
		
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBack(getActivity());
			}
		});
		
		// All six slot buttons share one listener that maps the clicked button to a position.
		vpreset1.setOnClickListener(listener);
		vpreset2.setOnClickListener(listener);
		vpreset3.setOnClickListener(listener);
		vpreset4.setOnClickListener(listener);
		vpreset5.setOnClickListener(listener);
		vpreset6.setOnClickListener(listener);
	}
	
	/**
	 * 单个按钮替换
	 * @param pos 按钮位置
	 */
	void doClickPresetBtnItem(final int pos){
		// Fetches the key mapping, then writes this list into slot pos: an empty slot is filled at
		// once, while an occupied one first asks for confirmation in a replace popup titled with
		// the current name.
		final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(getActivity());
		WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 10*1000);
		if(WAApplication.me.GetCurrentServerProvider() != null)
		WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
			@Override
			public void onSuccess(Map datamap) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				uihd.removeCallbacksAndMessages(null);
				try {
					String xml = datamap.get("QueueContext").toString();
					// getVaildKeyMappingList returns at most four entries, so only positions 0 to
					// 3 can match an entry.
					final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));
					if(uihd != null)
						uihd.post(new Runnable() {
							@Override
							public void run() {
								// With at most four entries, clicks on the fifth and sixth buttons
								// (pos 4 and 5) return here with no message.
								if(pos >= keyItems.size()) return;
								String strName = keyItems.get(pos).Name;
								strName = DlgPresetKey.getKeyItemName(strName);
								
								// The blank check uses the raw name, while the popup title uses
								// the name as converted by DlgPresetKey.getKeyItemName.
								if(keyItems.get(pos).Name == null || keyItems.get(pos).Name.trim().length()==0){
									doPreset(pos, keyItems);
									
								}else{
									popup.setTitle(strName);
									popup.setOnClickBtnListener(new DlgReplacePresetPopup.IOnClickBtnListener() {
										
										@Override
										public void onConfirm(Dialog dlg) {
											doPreset(pos, keyItems);
											dlg.dismiss();
										}

										@Override
										public void onCancel(Dialog dlg) {
											dlg.dismiss();
										}
									});
									
									popup.show();
								}
							}
						});
				} catch (Exception e) {
					onFailure(e);
				}
			}
			
			@Override
			public void onFailure(Throwable e) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				uihd.removeCallbacksAndMessages(null);
			}
		});
	}
	
	/**
	 * A silent version of the mapping query, used to colour the slot buttons; parse errors are
	 * only printed and failures are ignored.
	 */
	private void getKeyMapping(){
		if(WAApplication.me.GetCurrentServerProvider() != null)
			WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					String xml = datamap.get("QueueContext").toString();
					try {
						final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));
						refreshPresetBtns(keyItems);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
						
				}
				
				@Override
				public void onFailure(Throwable e) {
				}
			});
	}
	
	private void refreshPresetBtns(final List<KeyItem> keyItems){
		// The entries are applied on uihd because the reply may arrive on another thread.
		if(keyItems == null || keyItems.size()<=0 || uihd == null) return;
		uihd.post(new Runnable() {
			@Override
			public void run() {
				for(int i=0; i<keyItems.size(); i++){
					// Entry i drives button i+1, so the first kept entry maps to the first slot
					// button.
					setPresetBtnStatus(i+1, keyItems.get(i).Name);
				}
			}
		});
		
	}
	
	private void setPresetBtnStatus(int pos, String name){
		// A blank name leaves the button as it is; buttons are only ever switched to the filled
		// look here, never back.
		if(name == null || name.trim().length() <= 0) return;
		if(pos == 1 && vpreset1 != null)vpreset1.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_003_selected);
		if(pos == 2 && vpreset2 != null)vpreset2.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_004_selected);
		if(pos == 3 && vpreset3 != null)vpreset3.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_005_selected);
		if(pos == 4 && vpreset4 != null)vpreset4.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_006_selected);
		if(pos == 5 && vpreset5 != null)vpreset5.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_007_highlighted);
		if(pos == 6 && vpreset6 != null)vpreset6.setBackgroundResource(R.drawable.sourcemanage_enjoysongshot_008_highlighted);
	}
	
	/**
	 * Writes this fragment's list into device key slot pos+1. If another entry already holds a
	 * queue with this title, the user is told and nothing is sent; re-presetting the slot that
	 * already holds it is allowed. E.g. with entries [A, B] and title B, pos 0 is refused and pos
	 * 1 goes ahead.
	 */
	private void doPreset(final int pos, final List<KeyItem> keyItems) {
		String queueName = strTitle;
		for(int i=0; i<keyItems.size(); i++){
			if(queueName.equals(keyItems.get(i).Name) && !queueName.equals(keyItems.get(pos).Name)){
				 //显示已预设过的提示
				WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
				return;
			}
		}
	
		FragContentBaseAdapter adapter = getAdapter();
		
		// Without an adapter, nothing is sent and no message is shown.
		if(adapter!=null) {
			ListInfoItem infoItem = new ListInfoItem(queueName, IPlayQueueType.ExtTianTianMusic);
			infoItem.setPages(0, 0);
			
			final String delQueueName = keyItems.get(pos).Name;
			final String strFrontPicUrl = keyItems.get(pos).PicUrl;
			
			String strSource = keyItems.get(pos).Source;
			// For Douban and Pandora radio sources no queue name is passed for deletion; otherwise
			// the slot's old queue name is passed.
			if(IPlayQueueTypeImpl.isExtDoubanRadio(strSource) || IPlayQueueTypeImpl.isExtPandoraRadio(strSource))
				infoItem.setDelQueueName("");
			else{
				infoItem.setDelQueueName(delQueueName);
			}
			
			// The entry is updated in place before the request is sent; when the flow came from
			// the dialog, the failure callback blanks these same fields again.
			keyItems.get(pos).Name = queueName;
			keyItems.get(pos).Source = IPlayQueueType.ExtTianTianMusic;
			keyItems.get(pos).PicUrl = albumInfo.albumArtURI;
			keyItems.get(pos).isRadioKey = false;
			
			presetKeyLoadingPreparing();
			// Slot numbers passed to the device are one-based, hence pos+1.
			presetOtherCustomMusics(infoItem, adapter.getCurrList(), keyItems, pos+1, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					WAApplication.me.showProgDlg(getActivity(), false, null);
					//显示成功的提示
					WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
					if(bPresetAll){
						// The old name and picture were captured above, before the entry was
						// overwritten, so the dialog gets the previous values here.
						dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
						dlgPreset.refreshSuccessItems(keyItems.get(pos));
					}
				}

				@Override
				public void onFailure(Throwable e) {
					WAApplication.me.showProgDlg(getActivity(), false, null);
					//显示失败的提示
					WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
					if(bPresetAll){
						keyItems.get(pos).Name = "";
						keyItems.get(pos).PicUrl = "";
						keyItems.get(pos).Source = "";
						keyItems.get(pos).isRadioKey = false;
						dlgPreset.refreshFailedItems(keyItems.get(pos), pos);
					}
					// On failure the key is cleared on the device, whichever flow started the
					// preset.
					MusicPushHelper.presetClearKey();
				}
			});
			
			// Re-fetches the mapping and reopens the dialog if it is not already showing.
			showPresetDlg();
		}
	}
	
	/**
	 * Drops the first entry and caps the result at four: size 0 gives four blank items, size 7
	 * gives entries 1 to 4, size 3 gives entries 1 and 2, and size 1 gives an empty list. The
	 * sublists are views backed by the given list.
	 */
	private List<KeyItem> getVaildKeyMappingList(List<KeyItem> list){
		List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
		if(list.size() == 0){
			for(int i=0; i<4; i++){
				tmpKeyItems.add(new KeyItem());
			}
		}else if(list.size() > 5){
			tmpKeyItems = list.subList(1, 5);
		} else {
			tmpKeyItems = list.subList(1, list.size());
		}
		
		return tmpKeyItems;
	}

	/**
	 * True when the device's current title, album and artist all match one entry in the list;
	 * false with no device or no adapter.
	 */
	private boolean hasCurrPlayMusic(){
		DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
		if(currentDeviceItem == null) return false;
		DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
		
		FragContentBaseAdapter adapter = getAdapter();
		if(adapter == null) return false;
		List<AlbumInfo> albumNewInfoList = adapter.getCurrList();
		AlbumInfo albumItem = null;
		for(int i=0; i<albumNewInfoList.size(); i++){
			albumItem = albumNewInfoList.get(i);
			if(devInfoExt.albumInfo.title.equals(albumItem.title)
					&& devInfoExt.albumInfo.album.equals(albumItem.album)
					&& devInfoExt.albumInfo.artist.equals(albumItem.artist)){
				return true;
			}
		}
		return false;
	}
	/**
	 * If the device is already playing something from this list, toggles between play and pause
	 * based on its reported status and records the new status locally; otherwise sends the whole
	 * list as a queue starting at the first entry.
	 */
	private void clickPlayBtn(){
		DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
		if(currentDeviceItem == null) return;
		DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
		
		if(hasCurrPlayMusic()){
			String playStatus = devInfoExt.getDlnaPlayStatus();
			// Any status other than these three is left unchanged but is still recorded and shown.
			if(playStatus.equals("STOPPED")){
				WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
				playStatus = "PLAYING";
			}else if(playStatus.equals("PLAYING")){
				WAApplication.me.GetCurrentServerProvider().makeDlnaPause();
				playStatus = "PAUSED_PLAYBACK";
			}else if(playStatus.equals("PAUSED_PLAYBACK")){
				WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
				playStatus = "PLAYING";
			}
			devInfoExt.setDlnaPlayStatusByLocal(playStatus);
			updateViewPlayStatus(playStatus);
		}else{
			FragContentBaseAdapter adapter = getAdapter();
			if(adapter!=null){
				SourceItemBase baseItem = new SourceItemBase();
				baseItem.Name = strTitle;
				baseItem.Source = IPlayQueueType.ExtTTPodSearch;
				baseItem.SearchUrl = "";
				baseItem.isRadio = false;
				MusicPushHelper.playQueueWithSegment(baseItem, adapter.getCurrList(), 0);
				withWaiting3sShowing();
			}
		}
		
	}
	
	/**
	 * STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows the play
	 * drawable; any other value leaves the button unchanged.
	 */
	private void updateViewPlayStatus(String playStatus) {
		if(playStatus.equals("STOPPED")){
			vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}else if(playStatus.equals("PLAYING")){
			vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
		}else if(playStatus.equals("PAUSED_PLAYBACK")){
			vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
	}
	
	@Override
	public void initUtils() {
	}
	
	/**
	 * Slot buttons 1 to 6 map to positions 0 to 5; bPresetAll is cleared so that doPreset leaves
	 * the dialog alone.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bPresetAll = false;
			if(v == vpreset1){
				doClickPresetBtnItem(0);
			}else if(v == vpreset2){
				doClickPresetBtnItem(1);
			}else if(v == vpreset3){
				doClickPresetBtnItem(2);
			}else if(v == vpreset4){
				doClickPresetBtnItem(3);
			}else if(v == vpreset5){
				doClickPresetBtnItem(4);
			}else if(v == vpreset6){
				doClickPresetBtnItem(5);
			}
		}
	};
	
	/**
	 * Runs on uihd and scales the bitmap to the header height while keeping its aspect ratio: an
	 * 800x600 image on a 1080 px screen gives height 432 and width 800*432/600 = 576.
	 * GlobalInvoke.createNewBitmap then builds the 1080x432 output from it.
	 */
	private void setHeaderImage(final ImageView vimg, final Bitmap bmp){
		uihd.post(new Runnable() {
			@Override
			public void run() {
				if(bmp != null)
				{
					Bitmap resultBmp = bmp;
					vimg.measure(0, 0);
					int desc_W = WAApplication.me.PhoneScreenWidth;
					int desc_H = WAApplication.me.PhoneScreenWidth*2/5;
					
					int newDesc_W = bmp.getWidth() * desc_H/bmp.getHeight();
					
					try {
						resultBmp = Bitmap.createScaledBitmap(resultBmp, newDesc_W, desc_H, true);
						vimg.setScaleType(ImageView.ScaleType.FIT_XY);
						
						Bitmap outBmp = GlobalInvoke.createNewBitmap(resultBmp, desc_W, desc_H);
						vimg.setImageBitmap(outBmp);
						// The scaled copy is recycled once the output bitmap has been built from
						// it.
						resultBmp.recycle();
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
	 * Row taps play the whole list starting from the tapped position; the album-item callback goes
	 * to onMoreClick, which does nothing here unless overridden.
	 */
	private FragContentBaseAdapter createAdapter(){
		FragContentBaseAdapter adapter = new FragContentBaseAdapter(getActivity());
		adapter.setOnAlbumItemClickListener(new FragContentBaseAdapter.OnAlbumItemClickListener() {
			@Override
			public void onItemClick(int pos, List<AlbumInfo> albumInfos) {
				onMoreClick(pos, albumInfos);
			}
		});
		
		adapter.setOnAdapterItemClickListener(new FragContentBaseAdapter.OnAdapterItemClickListener() {
			@Override
			public void onAdapterItemClick(int pos,
					List<AlbumInfo> albumInfos) {
				FragContentBaseAdapter adapter = getAdapter();
				if(adapter!=null){
					SourceItemBase baseItem = new SourceItemBase();
					baseItem.Name = strTitle;
					baseItem.Source = IPlayQueueType.ExtTTPodSearch;
					baseItem.SearchUrl = "";
					baseItem.isRadio = false;
					MusicPushHelper.playQueueWithSegment(baseItem, adapter.getCurrList(), pos);
					withWaiting3sShowing();
				}
			}
		});
		return adapter;
	}
	
	/**
	 * Returns null before onActivityCreated sets the adapter or before vlist is found; otherwise
	 * unwraps the HeaderViewListAdapter that the header view causes.
	 */
	public FragContentBaseAdapter getAdapter(){
		FragContentBaseAdapter adapter = null;
		if(vlist != null){
			if(vlist.getAdapter() instanceof HeaderViewListAdapter){
				HeaderViewListAdapter listAdapter = (HeaderViewListAdapter)vlist.getAdapter();
				adapter = (FragContentBaseAdapter)listAdapter.getWrappedAdapter();
			}else{
				adapter = (FragContentBaseAdapter)vlist.getAdapter();
			}
		}
		return adapter;
	}
	
	/**
	 * Posts to uihd's thread, so callers may be on another thread; the new list replaces the
	 * adapter's list, and refreshList then posts a second pass that syncs the play button.
	 */
	public void setAdapter(final List<AlbumInfo> albumInfoList){
		if(uihd != null){
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					FragContentBaseAdapter adapter = getAdapter();
					if(adapter!=null){
						adapter.setCurrList(albumInfoList);
						adapter.notifyDataSetChanged();
						refreshList();
					}
				}
			});
		}
	}
	
	/**
	 * Sets the header play button from the device status when the device is playing this list, and
	 * shows the stopped look otherwise; does nothing for an empty list or when there is no device.
	 */
	public void refreshList(){
		if(vlist == null) return;
		uihd.post(new Runnable() {
			@Override
			public void run() {
				
				FragContentBaseAdapter adapter = getAdapter();
				if(adapter==null) return;
				List<AlbumInfo> albumInfoList = adapter.getCurrList();
				if(albumInfoList == null || albumInfoList.size()<=0) return;
				
				DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
				if(currentDeviceItem == null) return;
				DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
				if(hasCurrPlayMusic()){
					String playStatus = devInfoExt.getDlnaPlayStatus();
					updateViewPlayStatus(playStatus);
				}else{
					updateViewPlayStatus("STOPPED");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	public void onMoreClick(final int pos, final List<AlbumInfo> albumInfos){
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The loader is dropped here and recreated only in onActivityCreated, so a resumed
		// fragment keeps it null until then.
		if(imageLoader!=null){
			imageLoader.clearCache();
			imageLoader  = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(imageLoader!=null){
			imageLoader.clearCache();
			imageLoader  = null;
		}
	}
	
	/**
	 * Observer callback: when a fragment-hide menu message arrives, it refreshes the play state
	 * and re-queries the key mapping so the slot buttons match the device's current keys.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;

			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if(uihd != null)uihd.post(new Runnable() {
					@Override
					public void run() {
						refreshList();
						getKeyMapping();
					}
				});
			}
		}
	}
}

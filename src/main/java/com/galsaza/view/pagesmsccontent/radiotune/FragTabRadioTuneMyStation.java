/*
 * Lists locally stored radio stations and lets the user play them or bind one to a preset key.
 * onCreate creates albumAction and dlgPreset, which bindSlots and createStationAdapter rely on.
 * Tapping a row queues the whole station list as a radio source, starting at that row. A row's
 * preset button records selectedTuneItem, fetches the current key mapping and opens dlgPreset.
 * Choosing a key there rewrites that KeyItem and sends the mapping. A fragment-hide message
 * rebuilds the list through refreshCurrentList.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.adapter.TuneInMyStationAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class FragTabRadioTuneMyStation extends FragTabBackBase implements IInitView{
	ListView vlist  = null;
	TextView vtitle;
	Button vback, vmore;
	
	AlbumInfoAction albumAction = null;
	/**
	 * The dialog is built once in onCreate and reused for every preset request.
	 */
	DlgPresetKey dlgPreset = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumAction = new AlbumInfoAction();
		dlgPreset = new DlgPresetKey(getActivity());
		dlgPreset.setDlgTitle(getString(R.string.title_tune));
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_tunein_mystation;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void initView() {
		vlist = (ListView) cview.findViewById(R.id.vlist);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vback = (Button) cview.findViewById(R.id.vback);
		vmore = (Button) cview.findViewById(R.id.vmore);
	
		vtitle.setText(getString(R.string.tunein_my_location).toUpperCase());
		setEmptyText(cview, WAApplication.me.getResources().getString(R.string.msg_tunein_empty_station));
	    showEmptyView(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showContentView(true);
		// refreshCurrentList runs only after initView has found vlist, so the list gets its first
		// adapter here.
		refreshCurrentList();
	}
	
    @Override 
    public void setUserVisibleHint(boolean isVisibleToUser) { 
        super.setUserVisibleHint(isVisibleToUser); 
    }
    @Override
    public void onResume() {
    	super.onResume();
    }

	@Override
	public void bindSlots() {
	    vback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragTabUtils.popBack(getActivity());
			}
		});
	    
	   vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter comes from createStationAdapter. This ListView has no header rows, so
			// position indexes the station list directly.
			TuneInMyStationAdapter myStationAdapter = (TuneInMyStationAdapter) vlist.getAdapter();
			int playIndex = position;
			List<AlbumInfo> playingList = myStationAdapter.getRadioList();
			// The queue uses the list returned by replaceAllLocal, not the adapter's list itself.
			playingList = MusicUpdateHelper.replaceAllLocal(playingList);
			
			// Describes the queue source as a radio with an empty search URL.
			SourceItemBase baseItem = new SourceItemBase();
			baseItem.Name = "TuneIn";
			baseItem.Source = "TuneIn";
			baseItem.SearchUrl = "";
			baseItem.isRadio = true;
			
			MusicPushHelper.playQueueWithSegment(baseItem, playingList, playIndex);
			withWaiting3sShowing();
			setPlayStatus();
		}
	});
	   
	   dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
		
			@Override
			public void onItemClick(final int pos, final List<KeyItem> keyItems) {
				// selectedTuneItem is set by a row's preset button; while it is null, picking a
				// key does nothing.
				if (selectedTuneItem != null) {
					
					
					// Rejects a TuneIn radio key whose name already equals the encoded station
					// title, unless that key is the chosen one. If the title sits on key 3 and the
					// user picks key 5, a toast appears and the method returns; picking key 3
					// proceeds.
					for (int i = 0; i < keyItems.size(); i++) {
						if (IPlayQueueTypeImpl.isExtTuneRadio(keyItems.get(i).Source)
								&& XmlUtilPlayQueue.Encode(selectedTuneItem.title).equals(keyItems.get(i).Name)
								&& !XmlUtilPlayQueue.Encode(selectedTuneItem.title).equals(keyItems.get(pos).Name)) {
							WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
							return;
						}
					}

					ListInfoItem infoItem = new ListInfoItem();
					// The old name and picture are captured before the KeyItem is overwritten
					// below, because the success callback clears icons by these old values.
					final String delQueueName = keyItems.get(pos).Name;
					final String strFrontPicUrl = keyItems.get(pos).PicUrl;
					String KeySource = keyItems.get(pos).Source;
					
					// For Douban or Pandora keys the delete-queue name is left empty; other
					// sources pass the current key name.
					if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
						infoItem.setDelQueueName("");
					} else {
						infoItem.setDelQueueName(delQueueName);
					}
					// The KeyItem is changed in place, so keyItems carries the new name, picture,
					// source and URL into the mapping call.
					KeyItem keyItem =keyItems.get(pos);
					keyItem.Name = XmlUtilPlayQueue.Encode(selectedTuneItem.title);
					keyItem.PicUrl = selectedTuneItem.albumArtURI;
					keyItem.Source =  "TuneIn";
					keyItem.isRadioKey = true;
					keyItem.Url = PlayQueueXmlCreator.XMLUtil.Encode(selectedTuneItem.playUri);
					// albumInfo is the same object as selectedTuneItem, so setting creator, artist
					// and sourceType also changes that entry in the adapter's list.
					AlbumInfo albumInfo = selectedTuneItem;
					albumInfo.creator = "TuneIn";
					albumInfo.artist = albumInfo.creator;
					albumInfo.playUri = selectedTuneItem.playUri;
					albumInfo.sourceType = albumInfo.creator;
					keyItem.Metadata = XmlAlbumInfo.convert2Xml(albumInfo,true);

					// The mapping call below passes pos+1, so the dialog's first entry, pos 0, is
					// sent as 1.
					presetKeyLoadingPreparing();
					/**
					 * Mapping
					 */
					presetKeyMapping(infoItem, keyItems, pos+1, new IDlnaQueryListener() {
						
						@Override
						public void onSuccess(Map datamap) {
							// On success the dialog refreshes the mapped key and removes icons
							// tied to the name it replaced.
							WAApplication.me.showProgDlg(getActivity(), false, null);
		        			WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
		        			
		        			/**
							 * 删除与当前映射的key相关的所有图标
							 */
							dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
							
		        			// 已映射界面刷新
		        			dlgPreset.refreshSuccessItems(keyItems.get(pos));
						}

						@Override
						public void onFailure(Throwable error) {
							WAApplication.me.showProgDlg(getActivity(), false, null);
		        			WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
		        			
		        			// On failure the key's name, picture, source and radio flag are
		        			// blanked, and the dialog redraws that entry at pos.
		        			keyItems.get(pos).Name = "";
		        			keyItems.get(pos).PicUrl="";
		        			keyItems.get(pos).Source = "";
		        			keyItems.get(pos).isRadioKey = false;
		        		 
		        
							dlgPreset.refreshFailedItems(keyItems.get(pos), pos);
						}
					});
					
				} 
		}

			@Override
			public void onCliear() {
				// Clearing keys is passed straight to MusicPushHelper.
				MusicPushHelper.presetClearKey();
			}
	});
	}

	
	@Override
	public void initUtils() {
		super.initUtils();
	}
	
	/**
	 * Queries the stored stations, shows the empty view when there are none, and sets a new
	 * adapter on vlist. It also wires each row's preset button, then returns the adapter.
	 */
	private TuneInMyStationAdapter createStationAdapter() {
		// The station query uses this fixed key.
		List<AlbumInfo> albumInfos = albumAction.queryAlbumInfo("@TuneInStation5_@_2_@_0Default");
    	if(albumInfos.size()==0){
    		setEmptyText(cview, WAApplication.me.getResources().getString(R.string.msg_tunein_empty_station));
    		showEmptyView(cview, true);
    	}else {
    		showEmptyView(cview, false);
		}
		TuneInMyStationAdapter myStationAdapter = new TuneInMyStationAdapter(getActivity());
		myStationAdapter.setRadioList(albumInfos);
		vlist.setAdapter(myStationAdapter);
		myStationAdapter.setOnPresetBtnClickListener(new TuneInMyStationAdapter.OnPresetBtnClickListener() {
			
			@Override
			public void onItemPresetBtnClick(int pos, List<AlbumInfo> radioItems) {
				// The chosen station is kept in a field because the dialog's key listener in
				// bindSlots reads it later.
				selectedTuneItem = radioItems.get(pos);
				MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
		    		@Override
		    		public void onSuccess(final List<KeyItem> keyItems) {
		    			if (uihd!=null) {
		    				uihd.post(new Runnable() {
			    				@Override
			    				public void run() {
			    					// The dialog opens only if it is not already showing. It takes
			    					// the station title, and keyItems are set after it appears.
			    					if (dlgPreset!=null && !dlgPreset.isShowing()) {
			    						dlgPreset.setDlgTitle(selectedTuneItem.title);
			    						dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
			    						dlgPreset.setKeyItems(keyItems);
			    						
			    	        		}
			    				}
			    			});
						}
		    		}
		    		
		    		@Override
		    		public void onFailed(Throwable error) {
				  
		    		}
		    	});
				
			}
		});
		return myStationAdapter;
	}
	
	public void refreshCurrentList()
	{
		// vlist stays null until initView, so a call before then does nothing.
		if(vlist!=null)
		{
			vlist.setAdapter(createStationAdapter());
		}
	}
	/**
	 * Runnables posted here run on the looper of the thread that built the fragment.
	 */
	Handler uihd = new Handler();
	@Override
    public void update(Observable observable, Object data) {
    	super.update(observable, data);
    	
    	if (data instanceof MessageMenuObject) {
        	final MessageMenuObject msg = (MessageMenuObject) data;
    		// Only fragment-hide messages trigger a rebuild; it is posted to uihd and re-queries
    		// the stored stations.
    		if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
    			uihd.post(new Runnable() {
    				
    				@Override
    				public void run() {
    					refreshCurrentList();         								
    				}
    			});
    		}
    	}
	}
	/**
	 * Shared between the adapter's preset callback, which sets it, and the dialog's key listener,
	 * which reads and changes it.
	 */
	private AlbumInfo selectedTuneItem = null;

}

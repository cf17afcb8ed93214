/*
 * Shows the Pandora stations found in the player's total queue and lets the user play one or bind
 * it to a preset key. Each resume shows a progress dialog with a 25 s fallback, creates a new
 * PandoraNetProxy and starts a BrowTotalQueueThread. That thread calls getPandoraQueueOnline every
 * 3 s while bNonePicUrl is true. The listener recomputes that flag from the returned stations and
 * posts them to the adapter, and onPause asks the thread to stop. An adapter item click fetches
 * the key mapping and opens DlgPresetKey, where choosing a key writes the station into that slot
 * and calls presetKeyMapping. The pandoraItem field carries the chosen station from the click to
 * the dialog callbacks, and a list row click plays that station's queue by name.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.pandora.PandoraBrowseAdapter;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.pandora.PandoraNetProxy;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragTabPandoraContent extends FragTabBackBase implements
	IInitView{

	PTRListView vlist;
	PandoraBrowseAdapter adapter;
	TextView vtitle;
	Button vback;
	Button vmore;
	DlgPresetKey dlgPreset;
	View cview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog is built in onCreate so it already exists when bindSlots registers its key
		// listener; its title is later replaced by the chosen station's name.
		dlgPreset = new DlgPresetKey(getActivity());
		dlgPreset.setDlgTitle(getString(R.string.title_pandora));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cview = inflater.inflate(R.layout.frag_menu_netradio, null);
		initView();
		bindSlots();
		initUtils();

		return cview;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops polling and drops cached images; the thread checks its stop flag only after its 3
		// s sleep, so one more request can still go out after the pause.
		browseThread.onStopBrowse();
		adapter.getImageLoader().clearCache();
	}

	@Override
	public void initView() {
		vlist = (PTRListView) cview.findViewById(R.id.vlist);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vback = (Button) cview.findViewById(R.id.vback);
		vmore = (Button) cview.findViewById(R.id.vmore);

		vtitle.setText(getString(R.string.title_pandora).toUpperCase());
		vmore.setVisibility(View.VISIBLE);
		// vmore is restyled as a text label that later shows the logged-in user name: 10 px
		// padding on each side, at most 200 px wide, one line, ellipsized at the end.
		int size = 10;
		vmore.setPadding(size, size, size, size);
		vmore.setBackgroundDrawable(null);
		vmore.setSingleLine(true);
		vmore.setEllipsize(TextUtils.TruncateAt.END);
		vmore.setMaxWidth(200);
		vmore.setTextColor(getResources().getColor(R.color.white));

		vlist.setMode(PullToRefreshBase.Mode.BOTH);
		vlist.setJustScrolling(true);
		adapter = new PandoraBrowseAdapter(getActivity());
		vlist.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		bindSlotsForBackView(vback);

		// Replaces this page with the Pandora login page so the user can switch accounts, but only
		// when an activity with a vfrag container is present.
		vmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WAApplication.me.toastMessage(getActivity(), true,
						getString(R.string.switch_third_login_user));
				if (getActivity() != null
						&& getActivity().findViewById(R.id.vfrag) != null) {
					FragTabUtils.replaceFrag(getActivity(), R.id.vfrag,
							new FragTabPandoraLogin(), false);
				}
			}
		});

		adapter.setOnPandoraItemClickListener(new PandoraBrowseAdapter.OnPandoraItemClickListener() {

			@Override
			public void onItemClick(int pos, final List<SourceItemBase> radioItems) {
				// pos indexes radioItems directly, and the chosen station is stored for the dialog
				// callbacks below.
				pandoraItem = radioItems.get(pos);
				
				MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
					
					@Override
					public void onSuccess(final List<KeyItem> keyItems) {
						
						if (uihd != null)
							uihd.post(new Runnable() {
								
								@Override
								public void run() {
									// The dialog only opens if it is not already showing, titled
									// with the station name; a failed key-mapping request opens
									// nothing.
									if (dlgPreset != null && !dlgPreset.isShowing()) {
										dlgPreset.setDlgTitle(pandoraItem.Name);
										dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
										dlgPreset.setKeyItems(keyItems);
									}
								}
							});
					}
					
					@Override
					public void onFailed(Throwable error) {
					}
				});
			}
		});

		dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {

			@Override
			public void onItemClick(int pos, final List<KeyItem> keyItems) {
				// Rejects the choice if a different slot already holds a Pandora preset with this
				// station's name. Example: "Jazz" sits in slot 2 and the user picks slot 5, so
				// slot 2 matches while slot 5's name differs, and a toast is shown before
				// returning. Picking slot 2 itself makes the third test false for every slot, so
				// the same station can be bound there again.
				for (int i = 0; i < keyItems.size(); i++) {
					if (IPlayQueueTypeImpl.isExtPandoraRadio(keyItems.get(i).Source)
							&& pandoraItem.Name.equals(keyItems.get(i).Name)
							&& !pandoraItem.Name.equals(keyItems.get(pos).Name)) {
						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
						return;
					}
				}
				
				ListInfoItem infoItem = new ListInfoItem();
				final String delQueueName = keyItems.get(pos).Name;
				final String strFrontPicUrl = keyItems.get(pos).PicUrl;
				final String KeySource = keyItems.get(pos).Source;
				// For Douban or Pandora slot sources the delete-queue name is left empty; for any
				// other source the slot's previous name is passed as the queue to delete.
				if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) ||
						IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)
						) {
					infoItem.setDelQueueName("");
				} else {
					infoItem.setDelQueueName(delQueueName);
				}
				// The slot is overwritten in place before the request. Its old name and picture
				// are kept in the finals above for clearFrontIcon.
				keyItems.get(pos).Name = pandoraItem.Name;
				keyItems.get(pos).PicUrl = pandoraItem.PicUrl;
				keyItems.get(pos).Source = "Pandora";
				keyItems.get(pos).isRadioKey = false;
				
				presetKeyLoadingPreparing();
				// Key numbers are 1-based here: slot index 0 is sent as key 1.
				presetKeyMapping(infoItem, keyItems, pos + 1, new IDlnaQueryListener() {
					
					@Override
					public void onSuccess(Map datamap) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
						dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
						dlgPreset.refreshSuccessItems(keyItems.get(pos));
					}
					
					@Override
					public void onFailure(Throwable error) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
						// On failure the slot is emptied completely rather than restored to its
						// previous station.
						keyItems.get(pos).Name = "";
						keyItems.get(pos).PicUrl = "";
						keyItems.get(pos).Source = "";
						keyItems.get(pos).isRadioKey = false;
						dlgPreset.refreshFailedItems(keyItems.get(pos), pos);
					}
				});
			}

			@Override
			public void onCliear() {
				pandoraItem.Name = "";
				MusicPushHelper.presetClearKey();
			}
		});
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				
				// The row position is reduced by one to reach the radio list index, so row 1 plays
				// item 0.
				String strName = adapter.getRadioList().get(pos - 1).Name;
				MusicPushHelper.playQueue(strName,0);
				withWaiting3sShowing();
			}
		});
	}

	@Override
	public void initUtils() {
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("setUserVisibleHint :"+isVisibleToUser);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The 25000 ms fallback hide is cancelled by either listener callback through
		// removeCallbacksAndMessages.
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 25000);
		// Reset on every resume so the new thread makes at least one request.
		bNonePicUrl = true;
		proxy = new PandoraNetProxy();
		browseThread = new BrowTotalQueueThread();
		browseThread.start();
	}
	
	private void execute() {
		proxy.getPandoraQueueOnline(listener);
	}

	PandoraNetProxy proxy = null;
	BrowTotalQueueThread browseThread;
	List<SourceItemBase> sourcePandraList;
	SourceItemBase pandoraItem = null;
	Handler uihd = new Handler();
	/**
	 * Written by the response listener and read by the polling thread's loop condition.
	 */
	private volatile boolean bNonePicUrl = true;
	
	PandoraNetProxy.IPandoraListener listener = new PandoraNetProxy.IPandoraListener() {

		@Override
		public void onSuccess(String content, TotalQueueItem item) {

			final List<SourceItemBase> sourceList = item.findSourceItemsByName("Pandora");
			
			// The flag becomes true as soon as any station has a blank PicUrl (trimmed length 0);
			// only a list where every station has one sets it false and ends polling. Example: [A
			// with a URL, B blank] sets false, then true, and breaks. An empty list leaves the
			// flag unchanged.
			for (SourceItemBase pandoraItem : sourceList) {
				if (((SourceItemPandora) pandoraItem).PicUrl.trim().length() == 0) {
					bNonePicUrl = true;
					break;
				} else {
					bNonePicUrl = false;
				}
			}
			
			WAApplication.me.showProgDlg(getActivity(), false, null);
			
			// Clears every pending runnable on the handler, including the 25 s dialog fallback,
			// before posting the new list.
			if (uihd != null)
				uihd.removeCallbacksAndMessages(null);
			
			if (uihd != null)
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						vmore.setText(PandoraLoginSessions.Name);
						adapter.setRadioList(sourceList);
						// The adapter is set again after setRadioList so the list view rebinds to
						// it.
						vlist.setAdapter(adapter);
					}
				});
		}

		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			// A failure leaves bNonePicUrl unchanged, so the thread keeps polling until paused.
			if (uihd != null)
				uihd.removeCallbacksAndMessages(null);
		}

	};
	
	/** Polls the Pandora queue every 3s until every station has a picture URL or the page pauses. */
	private class BrowTotalQueueThread extends Thread {
		/**
		 * Read only after each sleep, so a stop request takes effect within about 3 s.
		 */
		private volatile boolean isRunning = true;
		
		public void onStopBrowse() {
			isRunning = false;
		}
		
		@Override
		public void run() {
			super.run();
			// The loop ends when a response has given every station a picture or when onStopBrowse
			// was called; an interrupt during sleep is only logged, and polling continues.
			while(bNonePicUrl){
				execute();
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(!isRunning){
					return;
				}
			}
			
			onStopBrowse();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// When a fragment-hide message arrives, the list is refreshed on the handler thread,
		// provided the views exist.
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						if (vlist != null && adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
	
}

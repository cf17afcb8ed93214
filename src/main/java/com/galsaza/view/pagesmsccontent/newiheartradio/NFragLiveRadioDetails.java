/*
 * Shows live-radio stations for a selected genre in a grid, with a combo dialog that switches
 * genre. The genre list comes either from setData before the activity is created or, if none was
 * given, from a genre request. In both cases the first genre becomes the selection. Every
 * selection, whether initial or chosen in the dialog, writes the genre name into the combo label
 * and calls searching with it. The detail listener then fills the adapter through the handler.
 * Tapping a station pushes it as a one-item radio queue, and the header buttons open search or go
 * back.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.iheartradio.NIHeartRadioAction;
import com.galsaza.adapter.iheartradio.NIHRLiveRadioDetailsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgCombboxOption;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class NFragLiveRadioDetails extends FragTabBackBase implements IInitView {
	
	private Handler uihd = new Handler();
	private Button vback = null;
	private Button vmore = null;
	private TextView vtitle = null;
	private TextView vtxt_Combox = null;
	private RelativeLayout vCombox_btn_layout = null;
	private GridView vGridView = null;
	private ImageLoader mImageLoader = null;
	/**
	 * Created lazily on the first combo click and then reused, so later clicks only toggle it.
	 */
	DlgCombboxOption dlgComboxOption = null;
	/**
	 * Shared by setData, the genre listener and the combo dialog. The dialog's list is refreshed
	 * from this field each time it opens.
	 */
	private List<NBaseGenreItem> mGenreList = null;
	private NIHRLiveRadioDetailsAdapter adapter = null;

	public void setData(List<NBaseGenreItem> list){
		mGenreList = list;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_niheartradio_liveradio_detail, null);
		} else {
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) parent.removeView(cview);
		}
		initView();
		bindSlots();
		initUtils();
		return cview;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If genres were supplied, no genre request is made and the first genre is searched
		// directly. For example, a list of three genres shows and loads the first one.
		if (mGenreList != null && mGenreList.size() > 0) {
			vtxt_Combox.setVisibility(View.VISIBLE);
			vtxt_Combox.setText(mGenreList.get(0).name);
			searching(mGenreList.get(0).name);
		} else {
			// Without supplied genres, the label stays hidden until the genre request returns at
			// least one entry.
			vtxt_Combox.setVisibility(View.GONE);
			searchingGenres();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void initView() {
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vtxt_Combox = (TextView) cview.findViewById(R.id.vtxt_combox);
		vmore = (Button) cview.findViewById(R.id.vmore);
		vmore.setVisibility(View.VISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
		vCombox_btn_layout = (RelativeLayout) cview.findViewById(R.id.vcombox_btn_layout);
		vGridView = (GridView)cview.findViewById(R.id.vgrid);
		// Hidden at first; onActivityCreated or the genre listener makes it visible once a genre
		// name is known.
		vtxt_Combox.setVisibility(View.GONE);
		vtitle.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_iheartunregistered_002).toUpperCase());
		setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_msg_search_empty));
        showEmptyView(false);
        
        adapter = new NIHRLiveRadioDetailsAdapter(getActivity());
        mImageLoader = new ImageLoader(getActivity());
		adapter.setImageLoader(mImageLoader);
        vGridView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		super.bindSlots();
		
		vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NFragTabIHeartRadioMainSearch vfrag = new NFragTabIHeartRadioMainSearch();
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			}
		});
		
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBack(getActivity());
			}
		});
		
		vCombox_btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dlgComboxOption == null) {
					// Built only once with 0 and the combo layout's bottom coordinate; the
					// selection callback is attached at the same time.
					dlgComboxOption = new DlgCombboxOption(getActivity(), 0, vCombox_btn_layout.getBottom());
					dlgComboxOption.setCurrList(mGenreList);
					dlgComboxOption.setOnItemClickListener(new DlgCombboxOption.IOnItemClickListener() {

						@Override
						public void onItemClick(NBaseGenreItem item) {
							// Choosing an item puts its name on the label and loads that genre.
							// The label text is later used to mark the dialog's current item.
							String tmpTxtCombox = vtxt_Combox.getText().toString();
							if (tmpTxtCombox != null) {
								vtxt_Combox.setText(item.name);
								searching(item.name);
							}
						}
					});
				}
				// Each click toggles the dialog. Before showing, the list is refreshed from
				// mGenreList and the current combo text selects the matching entry by name.
				if (!dlgComboxOption.isShowing()) {
					dlgComboxOption.setCurrList(mGenreList);
					dlgComboxOption.setCurrItem(vtxt_Combox.getText().toString());
					dlgComboxOption.showDlg();
					dlgComboxOption.showList(true);
				} else {
					// Clicking while the dialog is open hides it and collapses the list instead of
					// reopening it.
					dlgComboxOption.hide();
					dlgComboxOption.showList(false);
				}
			}
		});
		
		vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped grid position, and the adapter's item there is cast to a
				// genre-detail item.
				NLiveRadioGenreDetailItem detailItem = (NLiveRadioGenreDetailItem) adapter.getItem(arg2);
				AlbumInfo albumInfo = NLiveRadioGenreDetailItem.convert(detailItem);
				
				SourceItemBase baseItem = new SourceItemBase();
				baseItem.Name = "iHeartRadio";
				baseItem.Source = "iHeartRadio";
				baseItem.SearchUrl = "";
				baseItem.isRadio = true;
				
				// A single-element list with start index 0, under a radio-flagged source with an
				// empty search URL, plays only the tapped station.
				MusicPushHelper.playQueueWithSegment(baseItem, Arrays.asList(albumInfo), 0);
				showPlayCtrl();
			}
		});
	}
	
	private void showPlayCtrl(){
		((MusicContentPagersActivity) getActivity()).showSlidingUpPanel(true);
		// The dialog is shown for a fixed 3 seconds, then the posted runnable closes it, whatever
		// the playback outcome.
		WAApplication.me.showProgDlg(getActivity(), true, getActivity().getString(R.string.pleasewait));
		uihd.postDelayed(
				new Runnable() {
					public void run() {
						WAApplication.me.showProgDlg(getActivity(), false, null);
					}
		}, 3 * 1000);
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}
	
	private void searchingGenres() {
		WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
		// hide the progress dialog if no response arrives in time
		uihd.postDelayed(
				new Runnable() {
					public void run() {
						WAApplication.me.showProgDlg(getActivity(), false, null);
					}
		}, 15 * 1000);
		showEmptyView(false);
		// The dialog closes on the genre response or the 15-second timeout, whichever comes first.
		NIHeartRadioAction.getLiveRadioGenres(genrelistener);
	}

	NIHeartRadioAction.IHRGenreResponseListener genrelistener = new NIHeartRadioAction.IHRGenreResponseListener() {
		
		@Override
		public void onSuccess(Object obj) {
			
		}
		
		@Override
		public void onSuccess(final List<NBaseGenreItem> genreItems) {
			// The dialog is closed here, but searching below opens a new one for the detail
			// request.
			WAApplication.me.showProgDlg(getActivity(), false, null);
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						// A non-empty result replaces mGenreList, so the combo dialog offers these
						// genres, and the first entry is selected and searched. A null or empty
						// result only shows the empty view.
						if (genreItems != null && genreItems.size() > 0) {
							mGenreList = genreItems;
							vtxt_Combox.setVisibility(View.VISIBLE);
							vtxt_Combox.setText(genreItems.get(0).name);
							searching(genreItems.get(0).name);
						}else{
							showEmptyView(true);
						}
					}
				});
			}
		}
		
		@Override
		public void onFailure(Throwable arg0) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
			WAApplication.me.toastMessage(getActivity(), true, loadfail);
			showEmptyView(true);
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						// After a genre failure there is nothing to choose, so the label is hidden
						// and the grid is emptied.
						vtxt_Combox.setVisibility(View.GONE);
						adapter.setCurrList(null);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	private void searching(String genreName) {
		WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
		// hide the progress dialog if no response arrives in time
		uihd.postDelayed(
				new Runnable() {
					public void run() {
						WAApplication.me.showProgDlg(getActivity(), false, null);
					}
		}, 15 * 1000);
		showEmptyView(false);
		// Runs for the initial genre and for each dialog choice; each call restarts the dialog and
		// its 15-second timeout.
		NIHeartRadioAction.getLiveRadioGenreDetails(genreName, listener);
	}
	
	NIHeartRadioAction.IHRGenreDetailResponseListener listener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {
		
		@Override
		public void onSuccess(Object obj) {
			
		}
		
		@Override
		public void onSuccess(final List<NLiveRadioGenreDetailItem> genreDetailItems) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			// A null or empty result shows the empty view, and the same value is still given to
			// the adapter, which clears the grid.
			if (genreDetailItems == null || genreDetailItems.size() <= 0) {
				showEmptyView(true);
			}
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						adapter.setCurrList(genreDetailItems);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
		
		@Override
		public void onFailure(Throwable arg0) {
			// Unlike a genre-list failure, a detail failure shows no toast; it only shows the
			// empty view and clears the grid.
			WAApplication.me.showProgDlg(getActivity(), false, null);
			showEmptyView(true);
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						adapter.setCurrList(null);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject)data;
			// When a fragment-hide message arrives, the adapter is re-notified so the grid redraws
			// its rows.
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
}

/*
 * Shows the stations of one genre in a grid and starts playback of a station when it is tapped.
 * The caller must pass the genre to setGenreDetailItem before the view is created. initView reads
 * the genre's name for the title, and onActivityCreated sends that name to the genre-detail
 * request. The request's listener hides the progress dialog and posts the result list to the
 * adapter through the handler. A tap converts the grid item and pushes it as a one-item radio
 * queue. The header buttons open the search fragment or pop the back stack.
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
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.iheartradio.NIHeartRadioAction;
import com.galsaza.adapter.iheartradio.NIHRFavoriteGenersDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class NFragFavoriteGenresDetails extends FragTabBackBase implements IInitView {
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; the listener callbacks and
	 * the dialog timeouts post through it so that their work runs there.
	 */
	private Handler uihd = new Handler();
	private Button vback = null;
	private Button vmore = null;
	private TextView vtitle = null;
	private GridView vGridView = null;
	private ImageLoader mImageLoader = null;
	private NBaseGenreItem mGenreItem = null;
	private NIHRFavoriteGenersDetailAdapter adapter = null;

	/**
	 * Must be called before onCreateView, because initView dereferences the item's name without a
	 * null check.
	 */
	public void setGenreDetailItem(NBaseGenreItem item){
		mGenreItem = item;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_favorite_geners_detail, null);
		} else {
			// A reused view may still be attached to its old parent. Android lets a view have only one
			// parent, so returning it without detaching would throw.
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) {
				parent.removeView(cview);
			}
		}
		// initView must run before bindSlots, which attaches listeners to the views it looks up.
		// Because it runs on every onCreateView, a reused view also gets a new adapter and image
		// loader.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request starts only once the view and adapter exist, so the response always has an
		// adapter to fill.
		searching();
	}
	
	@Override
	public void initView() {
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vGridView = (GridView)cview.findViewById(R.id.vgrid);
		vmore = (Button) cview.findViewById(R.id.vmore);
		vmore.setVisibility(View.VISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
		vtitle.setText(mGenreItem.name.toUpperCase());
		setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_msg_search_empty));
        // The empty view stays hidden until a response shows it.
        showEmptyView(false);
        
        adapter = new NIHRFavoriteGenersDetailAdapter(getActivity());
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
		
		vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped grid position, and the adapter's item there is cast to a
				// genre-detail item.
				NLiveRadioGenreDetailItem detailItem = (NLiveRadioGenreDetailItem) adapter.getItem(arg2);
				AlbumInfo albumInfo = NLiveRadioGenreDetailItem.convert(detailItem);
				
				// The source descriptor marks the queue as radio and gives it an empty search URL.
				SourceItemBase baseItem = new SourceItemBase();
				baseItem.Name = "iHeartRadio";
				baseItem.Source = "iHeartRadio";
				baseItem.SearchUrl = "";
				baseItem.isRadio = true;
				
				// A single-element list with start index 0 plays just the tapped station.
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
	
	private void searching() {
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
		// hide the progress dialog if no response arrives in time
		uihd.postDelayed(
				new Runnable() {
					public void run() {
						WAApplication.me.showProgDlg(getActivity(), false, null);
					}
		}, 15 * 1000);
		showEmptyView(false);
		// The dialog closes on either the response or the 15-second timeout, whichever comes
		// first; the later close is a repeat call.
		NIHeartRadioAction.getFavoriteGenreDetails(mGenreItem.name, listener);
	}
	
	NIHeartRadioAction.IHRGenreDetailResponseListener listener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {
		
		// Only the typed-list overload below updates the view; this one does nothing.
		@Override
		public void onSuccess(Object obj) {
			
		}
		
		@Override
		public void onSuccess(final List<NLiveRadioGenreDetailItem> genreDetailItems) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			// An empty list shows the empty view but is still handed to the adapter, so the grid
			// is cleared as well.
			if (genreDetailItems.size() <= 0) {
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
			WAApplication.me.showProgDlg(getActivity(), false, null);
			String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
			WAApplication.me.toastMessage(getActivity(), true, loadfail);
			showEmptyView(true);
			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						// A null list empties the grid after a failed request.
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

/*
 * Shows a list of child stations supplied by the caller and starts playback of the station the
 * user taps. The caller must call setCurrTitle and setCurrList before the view is created, because
 * initView reads both once. A tap opens the sliding panel, shows a wait dialog and dispatches on
 * the item's kind to one of two NIHeartRadioAction requests. Each response listener turns the
 * first returned detail item into an AlbumInfo and pushes it to MusicPushHelper as a one-entry
 * radio queue.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.iheartradio.NIHeartRadioAction;
import com.galsaza.adapter.iheartradio.NIHRPerfectGroupDetailsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.IHRLoginItem;
import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.perfectfor.NPerfectForChildStationsItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class NFragPerfectForGroupDetails extends FragTabBackBase implements IInitView, Observer {
	private Handler uiHandler = new Handler();
	private Button vback = null;
	private Button vmore = null;
	private TextView vtitle = null;
	private ListView vlist = null;
	private ImageLoader mImageLoader = null;
	NIHRPerfectGroupDetailsAdapter groupAdapter = null;

	/**
	 * The empty default lets initView call toUpperCase when setCurrTitle was never called.
	 */
	private String mStrTitle = "";
	private List<NBaseGenreItem> mCurrGenreList = new ArrayList<NBaseGenreItem>();

	public void setCurrTitle(String title) {
		mStrTitle = title;
	}
	
	/**
	 * Only the reference is stored; initView hands it to the adapter, so a list set after
	 * onCreateView does not reach the adapter.
	 */
	public void setCurrList(List<NBaseGenreItem> list) {
		mCurrGenreList = list;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept in cview and reused. When the view is created again, it is
		// first detached from its old parent, because Android refuses to add a View that already
		// has a parent.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_niheartradio_perfectfor,
					null);
		} else {
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) parent.removeView(cview);
		}
		// initView must run before bindSlots, since bindSlots attaches the click listener to the
		// groupAdapter that initView creates. Each call builds a new adapter and ImageLoader.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void initView() {
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vlist = (ListView) cview.findViewById(R.id.vlist);
		vmore = (Button) cview.findViewById(R.id.vmore);
		vmore.setVisibility(View.VISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
		vtitle.setText(mStrTitle.toUpperCase());
		groupAdapter = new NIHRPerfectGroupDetailsAdapter(getActivity());
		mImageLoader = new ImageLoader(getActivity());
		groupAdapter.setImageLoader(mImageLoader);
		groupAdapter.setCurrList(mCurrGenreList);
		vlist.setAdapter(groupAdapter);
	}

	@Override
	public void bindSlots() {
		vmore.setOnClickListener(btnListener);
		vback.setOnClickListener(btnListener);
		groupAdapter
				.setIOnGroupItemListener(new NIHRPerfectGroupDetailsAdapter.IOnGroupItemClickListener() {

					@Override
					public void onItemClicked(int pos, NLiveRadioGenreDetailItem item) {
						// The cast assumes every row the adapter reports is an
						// NPerfectForChildStationsItem.
						NPerfectForChildStationsItem tpItem = (NPerfectForChildStationsItem)item;
						NFragPerfectForGroupDetails.this.showPlayCtrl();
						NFragPerfectForGroupDetails.this.searchingTracks(tpItem);
					}
				});
	}
	
	/**
	 * Nothing in this class closes the wait dialog on response, so the 6000 ms timer is what
	 * dismisses it, whether or not the request has finished.
	 */
	private void showPlayCtrl() {
		((MusicContentPagersActivity) getActivity()).showSlidingUpPanel(true);
		WAApplication.me.showProgDlg(getActivity(), true, getActivity().getString(R.string.pleasewait));
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 6000);
	}

	

	View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener is shared by both buttons and tells them apart by View identity.
			if (v == vback) {
				FragTabUtils.popBack(getActivity());
			} else if (v == vmore) {
				NFragTabIHeartRadioMainSearch vfrag = new NFragTabIHeartRadioMainSearch();
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			}
		}
	};

	@Override
	public void initUtils() {
		super.initUtils();
	}

	/**
	 * Serves the "live" branch of searchingTracks. Failures and the untyped onSuccess are ignored,
	 * so nothing is played and the dialog stays until its timer.
	 */
	NIHeartRadioAction.IHRGenreSingleDetailResponseListener liveStationListener = new NIHeartRadioAction.IHRGenreSingleDetailResponseListener() {
		@Override
		public void onFailure(Throwable error) {
		}

		@Override
		public void onSuccess(Object arg0) {
		}
		
		@Override
		public void onSuccess(NLiveRadioGenreDetailItem genreDetailItem) {
			if (genreDetailItem != null) {
				AlbumInfo albumInfo = NLiveRadioGenreDetailItem.convert(genreDetailItem);
				SourceItemBase baseItem = new SourceItemBase();
				baseItem.Name = "iHeartRadio";
				baseItem.Source = "iHeartRadio";
				baseItem.SearchUrl = "";
				baseItem.isRadio = true;
				// Queue of one album starting at index 0, tagged as a radio source.
				MusicPushHelper.playQueueWithSegment(baseItem, Arrays.asList(albumInfo),  0);
			}
		}
	};
	
	NIHeartRadioAction.IHRGenreDetailResponseListener customListener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {
		@Override
		public void onFailure(Throwable error) {
		}

		@Override
		public void onSuccess(List<NLiveRadioGenreDetailItem> genreDetailItems) {
			if (genreDetailItems != null) {
				if (genreDetailItems.size() > 0) {
					// Only the first returned item is played. An empty list or a null list plays
					// nothing.
					AlbumInfo albumInfo = NLiveRadioGenreDetailItem.convert(genreDetailItems.get(0));
					SourceItemBase baseItem = new SourceItemBase();
					baseItem.Name = "iHeartRadio";
					baseItem.Source = "iHeartRadio";
					baseItem.SearchUrl = "";
					baseItem.isRadio = true;
					MusicPushHelper.playQueueWithSegment(baseItem, Arrays.asList(albumInfo),  0);
				}
				
			}
		}

		@Override
		public void onSuccess(Object arg0) {
		}
	};

	/**
	 * A null or blank kind does nothing. The match is case-sensitive: "live" looks up the station
	 * by id, "featured" sends the item id along with the session and getProId values of the
	 * IHRLoginItem singleton, and any other kind is silently ignored.
	 */
	private void searchingTracks(NPerfectForChildStationsItem item) {
		if (item.kind == null || item.kind.trim().length() == 0)
			return;

		if (item.kind.equals("live")) {
			NIHeartRadioAction.getLiveStationWithStationId(item.id, liveStationListener);
		} else if (item.kind.equals("featured")) {
			String sessid = IHRLoginItem.getInstance().getSessId();
			String proid = IHRLoginItem.getInstance().getProId();

			NIHeartRadioAction.getCustomRadioGenreDetails(sessid, proid, item.id, customListener);
		}
		
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
	}
}

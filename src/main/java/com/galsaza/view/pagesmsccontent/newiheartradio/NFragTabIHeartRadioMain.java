/*
 * Shows an iHeartRadio landing page: a grid of genre tiles plus four text entries, each of which
 * pushes another fragment into the container with id vfrag. On activity creation it reuses the
 * live-radio genres cached in NIHeartRadioGenreOptions when that list is non-empty; otherwise it
 * shows a progress dialog and requests genres through NIHeartRadioAction, and the response
 * listener fills the adapter through the handler. The inflated view is kept in cview and reused
 * across onCreateView calls. As an Observer it reacts to an iHeartRadio-changed menu message by
 * pushing either a private content page or a fresh copy of itself, depending on the stored login
 * state.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.iheartradio.NIHeartRadioAction;
import com.galsaza.action.iheartradio.NIHeartRadioGenreOptions;
import com.galsaza.action.iheartradio.NIHeartRadioSharedPreference;
import com.galsaza.adapter.iheartradio.NIHRMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NFragTabIHeartRadioMain extends FragTabBackBase implements IInitView, Observer{

	private Button vback; 
	private Button vmore = null;
	private ImageLoader mImageLoader = null;
	private GridView vGridView = null;
	private TextView vLogin = null;
	private TextView vLiveRadio = null;
	private TextView vCustomRadio = null;
	private TextView vPodcastsRadio = null;
	private TextView vtitle;
	/**
	 * Created in initView; bindSlots, onActivityCreated and the genre listener all use it, so
	 * initView must run before any of them.
	 */
	private NIHRMainAdapter adapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once; on later calls the kept view is still attached to its
		// old container and must be removed from it, because Android refuses to add a view that
		// already has a parent.
		if(cview==null){
			cview = inflater.inflate(R.layout.frag_niheartradio_main, null);
		}
		else
		{
			if(cview.getParent()!=null)
				((ViewGroup)cview.getParent()).removeView(cview);
		}	
		// initView must come before bindSlots, which attaches listeners to the views and the
		// adapter that initView creates.
		initView();
		bindSlots();
		initUtils();
		
		return cview;
		

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// At least one cached genre avoids a network request; a null or empty cache falls through
		// to searching().
		if(null != NIHeartRadioGenreOptions.getInstance().getLiveRadioOptions()
				&& NIHeartRadioGenreOptions.getInstance().getLiveRadioOptions().size()!=0){
			adapter.setCurrList((NIHeartRadioGenreOptions.getInstance().getLiveRadioOptions()));
			adapter.notifyDataSetChanged();
		}
		else {
			searching();
		}
	}
			
	
	@Override
	public void initView() {
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vGridView = (GridView) cview.findViewById(R.id.vgrid);
		vLogin = (TextView) cview.findViewById(R.id.vlogin);
		vLiveRadio = (TextView) cview.findViewById(R.id.vradio_live);
		vCustomRadio = (TextView) cview.findViewById(R.id.vradio_custom);
		vPodcastsRadio = (TextView) cview.findViewById(R.id.vradio_podcasts);
		vmore = (Button) cview.findViewById(R.id.vmore);
		
		
		vmore.setVisibility(View.VISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
		setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_msg_search_empty));
		showEmptyView(false);
		mImageLoader = new ImageLoader(getActivity());
		adapter = new NIHRMainAdapter(getActivity());
		adapter.setImageLoader(mImageLoader);
		vGridView.setAdapter(adapter);
		vtitle.setText(getActivity().getString(R.string.title_iheart).toUpperCase());
	}

	@Override
	public void bindSlots() {
		vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NFragTabIHeartRadioMainSearch vfrag=new NFragTabIHeartRadioMainSearch();
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			}
		});
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MusicContentPagersActivity)getActivity()).openMenu(true);
			}
		});

		adapter.setOnIHRItemClickListener(new NIHRMainAdapter.IHRMainItemClickListener() {
			
			@Override
			public void onGridItemClick(int pos, NBaseGenreItem item) {
				NFragFavoriteGenresDetails vfrag = new NFragFavoriteGenresDetails();
				vfrag.setGenreDetailItem(item);
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag,true);
			}
		});
		vLogin.setOnClickListener(btnListener); 
		vLiveRadio.setOnClickListener(btnListener);
		vCustomRadio.setOnClickListener(btnListener);
		vPodcastsRadio.setOnClickListener(btnListener);
	}
	
	@Override
	public void initUtils() {
	}
	
	/**
	 * Bound to the looper of the thread that creates the fragment; the callbacks and the observer
	 * post their view changes through it, and searching() uses it for the dialog timeout.
	 */
	private Handler uihd = new Handler();

	/**
	 * One listener is shared by the four text entries and chooses its action by view identity; a
	 * click from any other view does nothing.
	 */
	View.OnClickListener btnListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			if (v == vLogin) {
				Intent intent = new Intent(getActivity(), NActLoginIheartRadio.class);
				intent.putExtra("NActLoginIheartRadio", false);
				startActivity(intent);
			} else if (v == vLiveRadio) {
				NFragLiveRadioDetails vfrag = new NFragLiveRadioDetails();
				vfrag.setData(NIHeartRadioGenreOptions.getInstance().getLiveRadioOptions());
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			} else if (v == vCustomRadio) {
				NFragCustomRadioDetails vfrag = new NFragCustomRadioDetails();
				vfrag.setData(NIHeartRadioGenreOptions.getInstance().getLiveRadioOptions());
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			} else if (v == vPodcastsRadio) {
				NFragPodcastsRadioDetails vfrag = new NFragPodcastsRadioDetails();
				vfrag.setData(NIHeartRadioGenreOptions.getInstance().getPodcastsOptions());
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			}
		}
	};
	
	/**
	 * The progress dialog gets a 15000 ms (15 s) fallback hide in case no response arrives; either
	 * callback hides it sooner, and the delayed hide still runs later because it is never
	 * cancelled.
	 */
	private void searching() {
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 15000);
		showEmptyView(false);
		NIHeartRadioAction.getLiveRadioGenres(listener);
	}
	
	/** iHeartRadio Genre */
	NIHeartRadioAction.IHRGenreResponseListener listener = new NIHeartRadioAction.IHRGenreResponseListener() {
		
		@Override
		public void onSuccess(final List<NBaseGenreItem> genreItems) {
			// The dialog is hidden at once, while the adapter update is posted to the handler.
			WAApplication.me.showProgDlg(getActivity(), false, null);
			
			if (uihd != null)
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					
					// A null or empty result shows the empty view, but the list is still passed to
					// the adapter, so any old tiles are replaced.
					if (genreItems == null || genreItems.size() <= 0) {
						showEmptyView(true);
					}
					adapter.setCurrList(genreItems);
					adapter.notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public void onSuccess(Object obj) {
		}
		
		@Override
		public void onFailure(Throwable error) {
			// On failure the user gets a toast and the empty view, and the adapter is given a null
			// list so that no stale genres stay on screen.
			WAApplication.me.showProgDlg(getActivity(), false, null);
			String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
			WAApplication.me.toastMessage(getActivity(), true, loadfail);
			showEmptyView(true);
			
			if (uihd != null)
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.setCurrList(null);
					adapter.notifyDataSetChanged();
				}
			});
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		// Only MessageMenuObject messages of type TYPE_IHEARTRDIO_CHANGED are acted on; all other
		// data is ignored.
		if(data!=null && data instanceof MessageMenuObject)
		{
			final MessageMenuObject msg = (MessageMenuObject)data;
			if(msg.getType()==MessageMenuType.TYPE_IHEARTRDIO_CHANGED){
				if (uihd != null)
					uihd.post(new Runnable() {

						@Override
						public void run() {
							// Called before the static hasLogin query; its return value is
							// discarded.
							NIHeartRadioSharedPreference.getInstance();
							boolean bLogin = NIHeartRadioSharedPreference.hasLogin();
							// When logged in, the private content page is pushed; otherwise a new
							// instance of this main page is pushed on top of the current one.
							if(bLogin)
							{
								NFragPrivateMainContent vfrag = new NFragPrivateMainContent();
								FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag,
										true);
							}
							else
							{
								NFragTabIHeartRadioMain vfrag = new NFragTabIHeartRadioMain();
								FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag,
										true);
							}
						}
					});
			}
		}

	}
	
}

/*
 * Browses podcasts: a combo box of podcast categories above a grid of the podcasts in the selected
 * category. In onActivityCreated, a non-empty list from setData is used directly and its first
 * category is selected; otherwise searchingGenres fetches categories, and genrelistener stores
 * them and selects the first. Selecting a category, at start or from the DlgCombboxOption dialog,
 * calls searching, which requests that category's podcasts; listener then fills the grid adapter.
 * Each request shows a wait dialog that its listener closes, with a 15000 ms timer as a fallback.
 * Tapping a grid cell opens a show-detail fragment for that podcast.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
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
import com.galsaza.adapter.iheartradio.NIHRPodcastsRadioDetailsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGenreDetailItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGenreItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.dlg.DlgCombboxOption;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.List;
import java.util.Observable;

public class NFragPodcastsRadioDetails extends FragTabBackBase implements
		IInitView {
	private Handler uiHandler = new Handler();
	private Button vback = null;
	private Button vmore = null;
	private TextView vtitle = null;
	private TextView vtxt_Combox = null;
	private RelativeLayout vCombox_btn_layout = null;
	private GridView vGridView = null;
	private ImageLoader mImageLoader = null;
	DlgCombboxOption dlgComboxOption = null;
	/**
	 * Null until setData is called or genrelistener receives categories; the combo dialog reads it
	 * each time it opens.
	 */
	private List<NBaseGenreItem> mGenreList = null;
	private NIHRPodcastsRadioDetailsAdapter adapter = null;

	/**
	 * Only has effect when called before onActivityCreated, which decides whether categories must
	 * be fetched.
	 */
	public void setData(List<NBaseGenreItem> list) {
		mGenreList = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is reused across recreations and detached from any old parent, because a View
		// can have only one parent.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_niheartradio_podcasts_detail,
					null);
		} else {
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) {
				parent.removeView(cview);
			}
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Example: with three categories from setData, the label shows the first category's name
		// and searching requests its podcasts. With a null or empty list, the label is hidden and
		// the category list is fetched instead.
		if (mGenreList != null && mGenreList.size() > 0) {
			vtxt_Combox.setVisibility(View.VISIBLE);
			vtxt_Combox.setText(mGenreList.get(0).name);
			searching(mGenreList.get(0));
		} else {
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
		vCombox_btn_layout = (RelativeLayout) cview
				.findViewById(R.id.vcombox_btn_layout);
		vGridView = (GridView) cview.findViewById(R.id.vgrid);
		vtitle.setText(WAApplication.me.getResources()
				.getString(R.string.sourcemanage_iheartunregistered_004).toUpperCase());
		// The empty message stays hidden until a request fails or returns nothing.
		setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_msg_search_empty));
		showEmptyView(false);
		adapter = new NIHRPodcastsRadioDetailsAdapter(getActivity());
		mImageLoader = new ImageLoader(getActivity());
		adapter.setImageLoader(mImageLoader);
		vGridView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		super.bindSlots();
		vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NFragTabIHeartRadioMainSearch vfrag = new NFragTabIHeartRadioMainSearch();
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);

			}
		});
		vback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragTabUtils.popBack(getActivity());
			}
		});

		vCombox_btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built once. It receives the current mGenreList each time it is
				// opened, so a list assigned later in genrelistener also reaches the dialog.
				if (dlgComboxOption == null) {
					dlgComboxOption = new DlgCombboxOption(getActivity(),
							Gravity.NO_GRAVITY, vCombox_btn_layout.getBottom());
					dlgComboxOption.setCurrList(mGenreList);
					dlgComboxOption
							.setOnItemClickListener(new DlgCombboxOption.IOnItemClickListener() {
								@Override
								public void onItemClick(NBaseGenreItem item) {
									String tmpTxtCombox = vtxt_Combox.getText().toString();
									if (tmpTxtCombox != null) {
										// The label doubles as the record of the current
										// selection, and setCurrItem later reads it back.
										vtxt_Combox.setText(item.name);
										searching(item);
									}

								}
							});
				}
				// Tapping the combo area toggles the dialog. Before showing it, the dialog is
				// refreshed with the current list and marked with the category whose name is in
				// the label.
				if (!dlgComboxOption.isShowing()) {
					dlgComboxOption.setCurrList(mGenreList);
					dlgComboxOption.setCurrItem(vtxt_Combox.getText()
							.toString());
					dlgComboxOption.showDlg();
					dlgComboxOption.showList(true);
				} else {
					dlgComboxOption.hide();
					dlgComboxOption.showList(false);
				}
			}
		});

		vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {

				NFragPodcastsRadiogetShowsDetail vfrag = new NFragPodcastsRadiogetShowsDetail();
				// The position indexes the adapter's current list, and the cast assumes its rows
				// are NPodcastsGenreDetailItem.
				vfrag.setInitData((NPodcastsGenreDetailItem)NFragPodcastsRadioDetails.this.adapter.getCurrList().get(position));
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			}
		});
	}

	private void showPlayCtrl() {
		((MusicContentPagersActivity) getActivity()).showSlidingUpPanel(true);
		WAApplication.me.showProgDlg(getActivity(), true, getActivity().getString(R.string.pleasewait));
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 3000);
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	/**
	 * Handles the category request started by searchingGenres.
	 */
	NIHeartRadioAction.IHRGenreResponseListener genrelistener = new NIHeartRadioAction.IHRGenreResponseListener() {

		@Override
		public void onFailure(Throwable error) {
			// On failure the wait dialog is closed, a load-failure toast is shown, and the grid is
			// emptied with the label hidden, so no stale category remains visible.
			WAApplication.me.showProgDlg(getActivity(), false, null);
			String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
			WAApplication.me.toastMessage(getActivity(), true, loadfail);
			showEmptyView(true);
			if (uiHandler != null) {
				// View changes go through uiHandler, so they run on the looper of the thread that
				// built the fragment.
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						vtxt_Combox.setVisibility(View.GONE);
						adapter.setCurrList(null);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public void onSuccess(final List<NBaseGenreItem> genreItems) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						// A non-empty result replaces mGenreList, so the dialog offers the fetched
						// categories and the first one is searched at once. An empty result only
						// shows the empty message.
						if (genreItems != null && genreItems.size() > 0) {
							mGenreList = genreItems;
							vtxt_Combox.setVisibility(View.VISIBLE);
							vtxt_Combox.setText(genreItems.get(0).name);
							searching(genreItems.get(0));
						} else {
							showEmptyView(true);
						}

					}
				});
			}
		}

		@Override
		public void onSuccess(Object arg0) {
		}
	};

	/**
	 * Handles the per-category podcast request started by searching.
	 */
	NIHeartRadioAction.IHRGenreDetailResponseListener listener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {

		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			showEmptyView(true);
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.setCurrList(null);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public void onSuccess(final List<NLiveRadioGenreDetailItem> genreDetailItems) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			// The empty message is shown here, but the adapter is still given the list below, so a
			// null or empty result also clears the grid.
			if (genreDetailItems == null || genreDetailItems.size() <= 0) {
				showEmptyView(true);
			}
			
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.setCurrList(genreDetailItems);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public void onSuccess(Object arg0) {
		}
	};

	/**
	 * The 15000 ms timer closes the wait dialog if genrelistener has not already done so.
	 */
	private void searchingGenres() {
		WAApplication.me.showProgDlg(getActivity(), true,
				WAApplication.me.getResources().getString(R.string.pleasewait));
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);

			}
		}, 15000);

		showEmptyView(false);
		NIHeartRadioAction.getPodcastsGenres(genrelistener);
	}

	private void searching(NBaseGenreItem item) {
		WAApplication.me.showProgDlg(getActivity(), true,
				WAApplication.me.getResources().getString(R.string.pleasewait));
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 15000);

		showEmptyView(false);
		// The cast holds for items from genrelistener or from setData only if they are
		// NPodcastsGenreItem. The request is sent with the category id and the fixed arguments
		// "true" and "NAME".
		NPodcastsGenreItem tmpItem = (NPodcastsGenreItem) item;
		NIHeartRadioAction.getPodcastsRadioGenreByCategoryId(tmpItem.id, "true", "NAME",
				listener);
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		// On a TYPE_FRAGMENT_HIDE menu message the grid is redrawn on uiHandler. Other messages
		// only reach the base class.
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				uiHandler.post(new Runnable() {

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

/*
 * Fragment that shows a grid of custom radio stations for one genre, with a combo box for choosing
 * the genre. When setData supplied genres before onActivityCreated, the first genre is searched
 * right away; otherwise the genre list is fetched first and its first entry is searched. Network
 * replies come back through genrelistener and listener, which post their view changes onto uihd.
 * Each request shows a progress dialog that the reply dismisses, with a 15-second delayed
 * dismissal as a fallback. Tapping a station only opens a warning dialog.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.app.Dialog;
import android.content.res.Resources;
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
import com.galsaza.adapter.iheartradio.NIHRCustomGenresDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.dlg.DlgCombboxOption;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.List;
import java.util.Observable;

public class NFragCustomRadioDetails extends FragTabBackBase implements IInitView {

	/**
	 * Passed as the count argument of each genre-detail request.
	 */
	private static final int Per_Page = 50;
	/**
	 * Created when the fragment is constructed and bound to that thread's looper; the response
	 * listeners post their grid and combo updates through it.
	 */
	private Handler uihd = new Handler();

	private Button vback = null;
	private Button vmore = null;
	private TextView vtitle = null;
	private TextView vtxt_Combox = null;
	private RelativeLayout vCombox_btn_layout = null;
	private GridView vGridView = null;

	private ImageLoader mImageLoader = null;
	private DlgCombboxOption dlgComboxOption = null;
	/**
	 * Supplied by setData or by a successful genre fetch; the combo dialog receives this reference
	 * when it is first built.
	 */
	private List<NBaseGenreItem> mGenreList = null;
	private NIHRCustomGenresDetailAdapter adapter = null;
	private DlgLinkWarning dlgWarning = null;

	/**
	 * This must be called before onActivityCreated for the fragment to skip the genre fetch.
	 */
	public void setData(List<NBaseGenreItem> list_data) {
		mGenreList = list_data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; a reused view is detached from its old
		// parent first, because a view can only be added to one parent.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_niheartradio_customradio_detail, null);
		} else {
			if (cview.getParent() != null) ((ViewGroup) cview.getParent()).removeView(cview);
		}

		// These run on every onCreateView, so the adapter, image loader and warning dialog are
		// rebuilt each time.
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
		// For example, with a set list of [Rock, Jazz] the combo box shows "Rock" and the grid
		// loads Rock's stations.
		if (mGenreList != null && mGenreList.size() > 0) {
			vtxt_Combox.setVisibility(View.VISIBLE);
			vtxt_Combox.setText(mGenreList.get(0).name);
			searching(mGenreList.get(0).id);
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
		vCombox_btn_layout = (RelativeLayout) cview.findViewById(R.id.vcombox_btn_layout);
		vGridView = (GridView) cview.findViewById(R.id.vgrid);
		vmore = (Button) cview.findViewById(R.id.vmore);
		// The "more" button is shown with a search icon and opens the search fragment.
		vmore.setVisibility(View.VISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);

		vtitle.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_iheartunregistered_003).toUpperCase());

		setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_msg_search_empty));
		// The empty view stays hidden until a reply reports no data.
		showEmptyView(false);

		Resources mResource = WAApplication.me.getResources();
		dlgWarning = new DlgLinkWarning(getActivity());
		dlgWarning.setDlgHinter(mResource.getString(R.string.sourcemanage_iheart_custom_001));
		dlgWarning.setBtnText(mResource.getString(R.string.sourcemanage_iheart_custom_002), mResource.getString(R.string.sourcemanage_iheart_custom_003));
		adapter = new NIHRCustomGenresDetailAdapter(getActivity());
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

		dlgWarning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
			@Override
			public void onConfirm(Dialog dlg) {
				dlg.dismiss();
			}

			@Override
			public void onCancel(Dialog dlg) {
				dlg.dismiss();
			}

		});

		vCombox_btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built lazily on the first tap, and setCurrList runs only here, so
				// it keeps the list reference held at that moment.
				if (dlgComboxOption == null) {
					dlgComboxOption = new DlgCombboxOption(getActivity(), 0, vCombox_btn_layout.getBottom());
					dlgComboxOption.setCurrList(mGenreList);
					dlgComboxOption.setOnItemClickListener(new DlgCombboxOption.IOnItemClickListener() {
						@Override
						public void onItemClick(NBaseGenreItem item) {
							// Picking an entry shows its name in the combo box and loads that
							// genre's stations.
							String tmpTxtCombox = vtxt_Combox.getText().toString();

							if (tmpTxtCombox != null) {
								vtxt_Combox.setText(item.name);
								searching(item.id);
							}
						}
					});
				}
				// Tapping the combo box toggles the dialog: it opens with the current name
				// preselected, or closes if it is already showing.
				if (!dlgComboxOption.isShowing()) {
					dlgComboxOption.setCurrItem(vtxt_Combox.getText().toString());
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every grid tap just shows the warning dialog, and both of its buttons only
				// dismiss it.
				if (dlgWarning.isShowing() == false) {
					dlgWarning.show();
				}
			}
		});
	}

	/**
	 * Opens the sliding play panel on the hosting MusicContentPagersActivity and shows a progress
	 * dialog that a delayed post removes after 3 seconds.
	 */
	private void showPlayCtrl() {
		((MusicContentPagersActivity) getActivity()).showSlidingUpPanel(true);
		WAApplication.me.showProgDlg(getActivity(), true, getActivity().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			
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

	private void searchingGenres() {
		// The delayed post only dismisses a dialog that no reply has closed within 15 seconds; a
		// reply usually closes it sooner.
		WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 15000);
		showEmptyView(false);
		// The genre list arrives in genrelistener.
		NIHeartRadioAction.getLiveRadioGenres(genrelistener);
	}

	private void searching(String genreId) {
		WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 15000);
		showEmptyView(false);
		// The station list for this genre arrives in listener.
		NIHeartRadioAction.getCustomRadioTopGenreDetail(genreId,Per_Page, listener);
	}

	// ------listener----
	NIHeartRadioAction.IHRGenreResponseListener genrelistener = new NIHeartRadioAction.IHRGenreResponseListener() {

		@Override
		public void onSuccess(final List<NBaseGenreItem> genreItems) {
			WAApplication.me.showProgDlg(getActivity(), false, null);

			if (uihd != null) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						// A non-empty reply replaces mGenreList and chains into searching for the
						// first genre, which opens a new progress dialog; an empty reply shows the
						// empty view.
						if (genreItems != null && genreItems.size() > 0) {
							mGenreList = genreItems;
							vtxt_Combox.setVisibility(View.VISIBLE);
							vtxt_Combox.setText(genreItems.get(0).name);
							searching(genreItems.get(0).id);
						} else
							showEmptyView(true);
					}
				});
			}
		}

		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
			// On failure the user gets a toast and the empty view, and the posted task hides the
			// combo box and clears the grid.
			WAApplication.me.toastMessage(getActivity(), true, loadfail);
			showEmptyView(true);

			if (uihd != null) {
				uihd.post(new Runnable() {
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
		public void onSuccess(Object _item) {

		}
	};

	NIHeartRadioAction.IHRGenreDetailResponseListener listener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {

		@Override
		public void onFailure(Throwable error) {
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

		@Override
		public void onSuccess(final List<NLiveRadioGenreDetailItem> genreDetailItems) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			// An empty reply shows the empty view, but the list is still handed to the adapter, so
			// any stations from the previous genre are cleared.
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
		public void onSuccess(Object _item) {

		}
	};

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// A fragment-hide menu message makes the grid redraw with its current data, posted through
		// uihd.
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
}

/*
 * Shows the signed-in user's three radio tabs in one grid and lets a tap either start playback or
 * open a group's details. onActivityCreated logs in with stored credentials, stores the session,
 * then fetches the first tab. Each tab keeps its own cached list: switching to a tab reuses its
 * cache or starts a fetch, and every fetch listener posts its result to uihd, where the shared
 * adapter gets a tab type and a list. A progress dialog opens before each fetch and closes from
 * the callbacks or from a delayed fallback runnable. A slide menu opens further detail fragments
 * or a logout confirmation.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.iheartradio.NIHeartRadioAction;
import com.galsaza.action.iheartradio.NIHeartRadioGenreOptions;
import com.galsaza.action.iheartradio.NIHeartRadioSharedPreference;
import com.galsaza.adapter.iheartradio.NIHRPrivateMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.IHRLoginItem;
import com.galsaza.model.iheartradio.NBaseGenreItem;
import com.galsaza.model.iheartradio.model.foryou.NForYouGenreDetailItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.mystation.NMyStationGenreDetailItem;
import com.galsaza.model.iheartradio.model.mystation.NMyStationGridItem;
import com.galsaza.model.iheartradio.model.perfectfor.NPerfectForChildStationsItem;
import com.galsaza.model.iheartradio.model.perfectfor.NPerfectForGridItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgSlideMenuOption;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Implements Observer so that update() can put the cached tab back in the grid when a
 * fragment-hide menu message arrives.
 */
public class NFragPrivateMainContent extends FragTabBackBase implements IInitView,Observer{
	/**
	 * Every callback and the delayed progress-dialog dismissals go through this handler, and
	 * onDetach clears them all, so nothing touches the views after the fragment is detached.
	 */
	private Handler uihd = new Handler();
	private Button vback = null;
	private Button vmore = null;
	private TextView vtitle = null;
	private GridView vGridView = null;
	private ImageView viv_SlideMenu = null;
	private RadioGroup btnRadioGroup = null;
	private RadioButton radioBtn_One = null;
	private RadioButton radioBtn_Two = null;
	private RadioButton radioBtn_Three = null; 
	private LinearLayout lltabLayout = null;
	private ImageLoader mImageLoader = null;
	/**
	 * Selected tab. onGridViewItemClicked uses it to decide how to cast adapter items, so it must
	 * match what the adapter currently holds.
	 */
	private int mCurrCheckedType = RADIO_ONE;
	private NIHRPrivateMainAdapter adapter = null;
	/**
	 * Page size sent with the first two tabs' fetches; the third tab's fetch takes no size.
	 */
	private static final int Per_Page = 50;
	private DlgSlideMenuOption dlgSlideMenu = null;
	/**
	 * Filled in onActivityCreated with three entries whose names the slide menu click handler
	 * compares against the same resource strings.
	 */
	private List<NBaseGenreItem> mSlideMenuList = new ArrayList<NBaseGenreItem>();
	/**
	 * Per-tab caches: a non-empty list lets a tab switch reuse it without a new fetch.
	 */
	private List<NLiveRadioGenreDetailItem> mForYouList = new ArrayList<NLiveRadioGenreDetailItem>();
	private List<NLiveRadioGenreDetailItem> mMyStationList = new ArrayList<NLiveRadioGenreDetailItem>();
	private List<NLiveRadioGenreDetailItem> mPerfectForList = new ArrayList<NLiveRadioGenreDetailItem>();
	/**
	 * Original group items behind mPerfectForList, in the same order, so grid position N in the
	 * third tab reads entry N here. It stays null until the first successful third-tab fetch.
	 */
	private List<NBaseGenreItem> mPerfectForTopList = null;
	/**
	 * These values are also passed to the adapter through setCurrCheckedType.
	 */
	public static final int RADIO_ONE = 0;
	public static final int RADIO_TWO = 1;
	public static final int RADIO_THREE = 2;
	private DlgLinkWarning dlgWarning = null;

	public NFragPrivateMainContent() {
	}

	/**
	 * Inflates the layout only once and keeps it in cview; on later calls the kept view is
	 * detached from its old parent first, since Android throws if a view that still has a parent
	 * is added again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_niheartradio_private_maincontent, null);
		} else {
			ViewGroup viewGroup = (ViewGroup) cview.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(cview);
			}
		}
		// Runs on every call, so a new adapter and warning dialog replace the old ones; bindSlots
		// must come after it because it attaches listeners to the dialog created here.
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	/**
	 * Builds the three slide menu entries before login so the menu is ready whichever request
	 * finishes first.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Resources resources = WAApplication.me.getResources();
		mSlideMenuList.clear();
		NBaseGenreItem item1 = new NBaseGenreItem();
		item1.name = resources.getString(R.string.sourcemanage_iheartunregistered_002);
		mSlideMenuList.add(item1);
		NBaseGenreItem item2 = new NBaseGenreItem();
		item2.name = resources.getString(R.string.sourcemanage_iheartunregistered_003);
		mSlideMenuList.add(item2);
		NBaseGenreItem item3 = new NBaseGenreItem();
		item3.name = resources.getString(R.string.sourcemanage_iheartunregistered_004);
		mSlideMenuList.add(item3);
		
		// Starts the chain login, then session storage, then the first-tab fetch.
		login();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A null token removes every pending callback and message, including the delayed dialog
		// dismissals and posted adapter updates.
		uihd.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void initView() {
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		lltabLayout  = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		btnRadioGroup = (RadioGroup) cview.findViewById(R.id.vradio_group);
		radioBtn_One = (RadioButton) cview.findViewById(R.id.radio_one);
		radioBtn_Two = (RadioButton) cview.findViewById(R.id.radio_two);
		radioBtn_Three = (RadioButton) cview.findViewById(R.id.radio_three);
		vmore = (Button) cview.findViewById(R.id.vmore);
		vmore.setVisibility(View.VISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);
		vGridView = (GridView) cview.findViewById(R.id.vgrid);
		radioBtn_One.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_iheart_registered_001));
		radioBtn_Two.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_iheart_registered_002));
		radioBtn_Three.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_iheart_registered_003));
		viv_SlideMenu = (ImageView) cview.findViewById(R.id.viv_slidemenu);
		vtitle.setText(getActivity().getString(R.string.title_iheart).toUpperCase());
		setEmptyText(cview,WAApplication.me.getResources().getString(R.string.txt_msg_search_empty));
		showEmptyView(false);
		
		// One adapter serves all three tabs; its contents are switched by setCurrCheckedType
		// followed by setCurrList and notifyDataSetChanged.
		adapter = new NIHRPrivateMainAdapter(getActivity());
		mImageLoader = new ImageLoader(getActivity());
		adapter.setImageLoader(mImageLoader);
		vGridView.setAdapter(adapter);
		
		// Logout confirmation; its buttons are wired in bindSlots.
		Resources resources = WAApplication.me.getResources();
		dlgWarning = new DlgLinkWarning(getActivity());
		dlgWarning.setDlgHinter(resources.getString(R.string.sourcemanage_iheart_custom_012));
		dlgWarning.setBtnText(resources.getString(R.string.global_cancel), resources.getString(R.string.global_confirm));
	}

	@Override
	public void bindSlots() {
		vmore.setOnClickListener(btnListener);
		vback.setOnClickListener(btnListener);
		viv_SlideMenu.setOnClickListener(btnListener);
		btnRadioGroup.setOnCheckedChangeListener(radioCheckedListner);
		vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				onGridViewItemClicked(position);
			}
		});
		// The warning is only shown from the slide menu's logout button, so dlgSlideMenu already
		// exists when confirm runs. Confirm closes both dialogs and asks the service to end the
		// session; on success the stored login flag is cleared and the login activity is opened
		// with its extra set to true.
		dlgWarning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
			
			public void onConfirm(Dialog dlg) {
				dlg.dismiss();
				dlgSlideMenu.dismissDlg();
				IHRLoginItem.getInstance();
				String sessId = IHRLoginItem.getSessId();
				IHRLoginItem.getInstance();
				NIHeartRadioAction.getUserExit(sessId, IHRLoginItem.getProId(), new NIHeartRadioAction.IHRadioLoginResponseListener(){

					// Left empty: this class acts only on the typed success overload.
					@Override
					public void onSuccess(Object obj) {
					}

					@Override
					public void onFailure(Throwable error) {
						WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.iheart_radio_exitfailed));
					}

					@Override
					public void onSuccess(IHRLoginItem loginItem) {
						WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.iheart_radio_exitok));
						NIHeartRadioSharedPreference.getInstance();
						NIHeartRadioSharedPreference.setLoginStatus(false);
						
						Intent intent = new Intent(getActivity(), NActLoginIheartRadio.class);
						intent.putExtra("NActLoginIheartRadio", true);
						startActivity(intent);
					}
				});
			}
			
			public void onCancel(Dialog dlg) {
				dlg.dismiss();
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}
	
	/**
	 * With an empty or blank play URI on the first two tabs, a tap does nothing. The casts rely on
	 * the adapter holding the item subtype of the selected tab.
	 */
	private void onGridViewItemClicked(int pos) {
		if (mCurrCheckedType == RADIO_ONE) {
			NForYouGenreDetailItem detailItem = (NForYouGenreDetailItem) adapter.getItem(pos);
			AlbumInfo albumInfo = NForYouGenreDetailItem.convert(detailItem);
			if (albumInfo.playUri == null || albumInfo.playUri.trim().length() == 0) {
				return;
			}
			// Marks the queue as radio and pushes a one-item list, starting at index 0.
			SourceItemBase baseItem = new SourceItemBase();
			baseItem.Name = "iHeartRadio";
			baseItem.Source = "iHeartRadio";
			baseItem.SearchUrl = "";
			baseItem.isRadio = true;
			MusicPushHelper.playQueueWithSegment(baseItem, Arrays.asList(new AlbumInfo[] { albumInfo }), 0);
			
			showPlayCtrl();
		} else if (mCurrCheckedType == RADIO_TWO) {
			NMyStationGenreDetailItem detailItem = (NMyStationGenreDetailItem) adapter.getItem(pos);
			AlbumInfo albumInfo = NMyStationGenreDetailItem.convert(detailItem);
			if (albumInfo.playUri == null || albumInfo.playUri.trim().length() == 0) {
				return;
			}
			SourceItemBase baseItem = new SourceItemBase();
			baseItem.Name = "iHeartRadio";
			baseItem.Source = "iHeartRadio";
			baseItem.SearchUrl = "";
			baseItem.isRadio = true;
			MusicPushHelper.playQueueWithSegment(baseItem, Arrays.asList(new AlbumInfo[] { albumInfo }), 0);
			
			showPlayCtrl();
		} else if (mCurrCheckedType == RADIO_THREE) {
			// Third tab: opens the group's details using mPerfectForTopList at the same position,
			// which works because perfectForListener builds mPerfectForList in the same order.
			NFragPerfectForGroupDetails vfrag = new NFragPerfectForGroupDetails();
			vfrag.setCurrTitle(mPerfectForTopList.get(pos).name);
			vfrag.setCurrList(((NPerfectForGridItem) mPerfectForTopList.get(pos)).mGroupList);
			FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
		}
	}
	
	/**
	 * Opens the player panel and shows a wait dialog for a fixed 3000 ms, independent of whether
	 * playback starts.
	 */
	private void showPlayCtrl() {
		((MusicContentPagersActivity) getActivity()).showSlidingUpPanel(true);
		WAApplication.me.showProgDlg(getActivity(), true, getActivity().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 3000);
	}
	
	/**
	 * Shows the wait dialog with a 20-second fallback dismissal, then logs in with the name and
	 * password kept in shared preferences. On failure only the dialog is closed, so the grid stays
	 * empty with the empty view hidden.
	 */
	private void login() {
		
		WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
		uihd.postDelayed( new Runnable() {
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 20*1000);
		showEmptyView(false);
		NIHeartRadioSharedPreference.getInstance();
		String name = NIHeartRadioSharedPreference.getName();
		NIHeartRadioSharedPreference.getInstance();
		String pwd = NIHeartRadioSharedPreference.getPassword();
		NIHeartRadioAction.IHRadioLogin(name, pwd, new NIHeartRadioAction.IHRadioLoginResponseListener() {
			
			@Override
			public void onSuccess(Object obj) {
			}
			
			@Override
			public void onSuccess(IHRLoginItem item) {
				IHRLoginItem.getInstance();
				// Must run before searchingForyou, which reads the session and profile ids back
				// through the static getters.
				IHRLoginItem.setLoginData(item.sessionId, item.profileId);
				searchingForyou();
			}
			
			@Override
			public void onFailure(Throwable error) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		});
	}
	
	//"search foryou"
	NIHeartRadioAction.IHRGenreDetailResponseListener foryouListener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {
		
		@Override
		public void onSuccess(Object obj) {
		}
		
		@Override
		public void onSuccess(final List<NLiveRadioGenreDetailItem> genreDetailItems) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			if (uihd != null) {
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						// Empty or null results only show the empty view; the adapter and
						// mForYouList keep their previous contents.
						if (genreDetailItems != null && genreDetailItems.size() > 0) {
							if (mForYouList == null) {
								mForYouList = new ArrayList<NLiveRadioGenreDetailItem>();
							}
							mForYouList.clear();
							mForYouList.addAll(genreDetailItems);
							
							adapter.setCurrCheckedType(RADIO_ONE);
							// The adapter gets the callback's own list; mForYouList holds the same
							// elements for later tab switches.
							adapter.setCurrList(genreDetailItems);
							adapter.notifyDataSetChanged();
						} else {
							showEmptyView(true);
						}
					}
				});
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
			WAApplication.me.toastMessage(getActivity(), true, loadfail);
			// The empty view is shown even when mForYouList still holds entries from an earlier
			// load, which the posted runnable then puts back in the grid.
			showEmptyView(true);
			if (uihd != null) {
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.setCurrCheckedType(RADIO_ONE);
						adapter.setCurrList(mForYouList);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	//"search PerfectFor"
	NIHeartRadioAction.IHRGenreResponseListener perfectForListener = new NIHeartRadioAction.IHRGenreResponseListener() {
		
		@Override
		public void onSuccess(Object obj) {
		}
		
		@Override
		public void onSuccess(final List<NBaseGenreItem> genreItems) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			if (uihd == null) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				return;
			}
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					// Clears the grid first, so no items from another tab stay on screen while the
					// list is rebuilt.
					adapter.setCurrCheckedType(RADIO_THREE);
					adapter.setCurrList(null);
					adapter.notifyDataSetChanged();
					if (genreItems != null && genreItems.size() > 0) {
						if (mPerfectForList == null) {
							mPerfectForList = new ArrayList<NLiveRadioGenreDetailItem>();
						}
						mPerfectForList.clear();
						
						for (int i = 0; i < genreItems.size(); i++) {
							NBaseGenreItem item = genreItems.get(i);
							NLiveRadioGenreDetailItem tmpGenreDetailItem = new NPerfectForChildStationsItem();
							tmpGenreDetailItem.id = item.id;
							tmpGenreDetailItem.name = item.name;
							tmpGenreDetailItem.description = "";
							tmpGenreDetailItem.logo = item.picUrl;
							mPerfectForList.add(tmpGenreDetailItem);
						}
						adapter.setCurrCheckedType(RADIO_THREE);
						adapter.setCurrList(mPerfectForList);
						adapter.notifyDataSetChanged();
						// Assigned after the adapter update; a tap only reaches this list through
						// the grid filled from the same results.
						mPerfectForTopList = genreItems;
					} else {
						showEmptyView(true);
						WAApplication.me.showProgDlg(getActivity(), false, null);
					}
				}
			});
		}
		
		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
			WAApplication.me.toastMessage(getActivity(), true, loadfail);
			showEmptyView(true);
			if (uihd != null) {
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.setCurrCheckedType(RADIO_THREE);
						adapter.setCurrList(mPerfectForList);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	//"search myStation"
	NIHeartRadioAction.IHRGenreResponseListener myStationListener = new NIHeartRadioAction.IHRGenreResponseListener() {
		
		@Override
		public void onSuccess(Object obj) {
		}
		
		@Override
		public void onSuccess(final List<NBaseGenreItem> genreDetailItems) {
			if (uihd == null) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				return;
			}
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					// Clears the grid before rebuilding mMyStationList so that items from another
					// tab are not shown under this tab's type.
					adapter.setCurrCheckedType(RADIO_TWO);
					adapter.setCurrList(null);
					adapter.notifyDataSetChanged();
					if (genreDetailItems != null && genreDetailItems.size() > 0) {
						if (mMyStationList == null) {
							mMyStationList = new ArrayList<NLiveRadioGenreDetailItem>();
						}
						mMyStationList.clear();
						for (int i = 0; i < genreDetailItems.size(); i++) {
							NBaseGenreItem item = genreDetailItems.get(i);
							
							NLiveRadioGenreDetailItem tmpGenreDetailItem = new NMyStationGenreDetailItem();
							tmpGenreDetailItem.id = item.id;
							((NMyStationGenreDetailItem)tmpGenreDetailItem).label = item.name;
							((NMyStationGenreDetailItem)tmpGenreDetailItem).type = ((NMyStationGridItem)item).type;
							((NMyStationGenreDetailItem)tmpGenreDetailItem).subLabel = "";
							((NMyStationGenreDetailItem)tmpGenreDetailItem).artistId = ((NMyStationGridItem)item).artistId;
							tmpGenreDetailItem.logo = ((NMyStationGridItem)item).picUrl;
							mMyStationList.add(tmpGenreDetailItem);
						}
						adapter.setCurrCheckedType(RADIO_TWO);
						adapter.setCurrList(mMyStationList);
						adapter.notifyDataSetChanged();
						
						// Fills in stream and label details per station after the basic list is
						// already visible.
						searchMyStationAlbumInfoDetail();
					} else {
						showEmptyView(true);
						WAApplication.me.showProgDlg(getActivity(), false, null);
					}
				}
			});
		}
		
		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
			WAApplication.me.toastMessage(getActivity(), true, loadfail);
			showEmptyView(true);
			if (uihd != null) {
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.setCurrCheckedType(RADIO_TWO);
						adapter.setCurrList(mMyStationList);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	/**
	 * One response per station detail lookup. Each success or failure adds one to myStationCount,
	 * and the dialog closes once the count reaches the list size. For example, with four stations,
	 * three whose type contains LR and one whose type contains CR, the CR entry counts 1 during
	 * the loop and the three callbacks count 2, 3 and 4. Entries skipped for a blank type add
	 * nothing, and the 15-second dismissal posted by searchMyStation then closes the dialog.
	 */
	NIHeartRadioAction.IHRGenreSingleDetailResponseListener albumInfoGenreListener = new NIHeartRadioAction.IHRGenreSingleDetailResponseListener() {
		
		@Override
		public void onSuccess(Object obj) {
		}
		
		@Override
		public void onSuccess(final NLiveRadioGenreDetailItem genreDetailItem) {
			if (uihd != null) {
				myStationCount++;
				if (myStationCount >= mMyStationList.size()) {
					WAApplication.me.showProgDlg(getActivity(), false, null);
				}
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						if (genreDetailItem != null) {
							// The replacement copies id, logo, name as label, description as
							// subLabel, streams, album, artist and sourceType; the entry's type
							// and artistId are not carried over.
							NLiveRadioGenreDetailItem myStatinItem = new NMyStationGenreDetailItem();
							myStatinItem.id = genreDetailItem.id;
							myStatinItem.logo = genreDetailItem.logo;
							((NMyStationGenreDetailItem)myStatinItem).label = genreDetailItem.name;
							((NMyStationGenreDetailItem)myStatinItem).subLabel = genreDetailItem.description;
							myStatinItem.streams = genreDetailItem.streams;
							myStatinItem.album = genreDetailItem.album;
							myStatinItem.artist = genreDetailItem.artist;
							myStatinItem.sourceType = genreDetailItem.sourceType;
							for (int i =0; i < mMyStationList.size(); i++) {
								NLiveRadioGenreDetailItem item = mMyStationList.get(i);
								// Replaces only the first entry with a matching id.
								if (item.id.equals(genreDetailItem.id)) {
									mMyStationList.set(i, myStatinItem);
									break;
								}
							}
							adapter.setCurrCheckedType(RADIO_TWO);
							adapter.setCurrList(mMyStationList);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
		
		// Failures count too, so one failed lookup does not keep the dialog open. Each failure
		// shows its own toast, and the empty view appears only if the list itself is empty.
		@Override
		public void onFailure(Throwable error) {
			myStationCount++;
			if (myStationCount >= mMyStationList.size()) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
			String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
			WAApplication.me.toastMessage(getActivity(), true, loadfail);
			showEmptyView(mMyStationList.isEmpty());
			if (uihd != null) {
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.setCurrCheckedType(RADIO_TWO);
						adapter.setCurrList(mMyStationList);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	
	/**
	 * vback opens the activity's menu, vmore opens the search fragment, and the slide-menu icon
	 * toggles the option dialog.
	 */
	View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == vback) {
				((MusicContentPagersActivity)getActivity()).openMenu(true);
			} else if (v == vmore) {
				NFragTabIHeartRadioMainSearch vfrag = new NFragTabIHeartRadioMainSearch();
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			} else if (v == viv_SlideMenu) {
				if (dlgSlideMenu == null) {
					// Created once, on first tap, at the tab bar's current top; later taps reuse
					// it with the same position and listener.
					dlgSlideMenu = new DlgSlideMenuOption(getActivity(), 0, lltabLayout.getTop());
					dlgSlideMenu.setCurrList(mSlideMenuList);
					dlgSlideMenu.setOnItemClickListener(new DlgSlideMenuOption.IOnItemClickListener() {
						@Override
						public void onItemClick(NBaseGenreItem item) {
							final Resources resources = WAApplication.me.getResources();
							String tmpName2 = resources.getString(R.string.sourcemanage_iheartunregistered_002);
							String tmpName3 = resources.getString(R.string.sourcemanage_iheartunregistered_003);
							String tmpName4 = resources.getString(R.string.sourcemanage_iheartunregistered_004);
							// The item is matched by display name against the same three strings
							// used to build mSlideMenuList, and each name opens a details fragment
							// filled from NIHeartRadioGenreOptions.
							if (item.name.equals(tmpName2)) {
								NFragLiveRadioDetails vfrag = new NFragLiveRadioDetails();
								vfrag.setData(NIHeartRadioGenreOptions.getInstance().getLiveRadioOptions());
								FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
							} else if (item.name.equals(tmpName3)) {

								NFragCustomRadioDetails vfrag = new NFragCustomRadioDetails();
								vfrag.setData(NIHeartRadioGenreOptions.getInstance().getLiveRadioOptions());
								FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
							} else if (item.name.equals(tmpName4)) {

								NFragPodcastsRadioDetails vfrag = new NFragPodcastsRadioDetails();
								vfrag.setData(NIHeartRadioGenreOptions.getInstance().getPodcastsOptions());
								FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
							}
							
						}
						
						@Override
						public void OnBtnLogoutClick() {
							// Toggles the logout confirmation; its confirm handler is set in
							// bindSlots.
							if (!dlgWarning.isShowing()) {
								dlgWarning.show();
							} else {
								dlgWarning.hide();
							}
						}
					});
				}
				// Shows the stored account name only when logged in; otherwise the dialog gets an
				// empty name.
				if (!dlgSlideMenu.isShowing()) {
					String name = "";
					if (NIHeartRadioSharedPreference.getInstance().hasLogin()) {
						name = NIHeartRadioSharedPreference.getInstance().getName();
					}
					dlgSlideMenu.setCurrAccount(name);
					dlgSlideMenu.showDlg();
					dlgSlideMenu.showList(true);
				} else {
					dlgSlideMenu.hide();
					dlgSlideMenu.showList(false);
				}
			}
		}
	};
	
	/**
	 * Sets the selected tab first, then either shows that tab's non-empty cache or starts its
	 * fetch.
	 */
	RadioGroup.OnCheckedChangeListener radioCheckedListner = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (radioBtn_One.getId() == checkedId) {
				mCurrCheckedType = RADIO_ONE;
				if (mForYouList != null && mForYouList.size() > 0) {
					refreshCurrList(RADIO_ONE);
				} else {
					// The grid drops the other tab's items, which a tap here would read as For You
					// entries, while the fetch runs.
					refreshCurrList(RADIO_ONE);
					searchingForyou();
				}
			} else if (radioBtn_Two.getId() == checkedId) {
				mCurrCheckedType = RADIO_TWO;
				if (mMyStationList != null && mMyStationList.size() > 0) {
					refreshCurrList(RADIO_TWO);
				} else {
					// The previous tab's items stay in the grid until myStationListener clears it
					// on its posted runnable.
					searchMyStation();
				}
			} else if (radioBtn_Three.getId() == checkedId) {
				mCurrCheckedType = RADIO_THREE;
				if (mPerfectForList != null && mPerfectForList.size() > 0) {
					refreshCurrList(RADIO_THREE);
				} else {
					searchPerfectFor();
				}
			}
		}
	};
	
	/**
	 * Sets the first tab itself because login calls it without a radio change. It opens no wait
	 * dialog of its own, so the first call relies on the one opened by login.
	 */
	private void searchingForyou() {
		mCurrCheckedType = RADIO_ONE;
		IHRLoginItem.getInstance();
		String sessId = IHRLoginItem.getSessId();
		IHRLoginItem.getInstance();
		NIHeartRadioAction.getForYouGenres(Per_Page, sessId, IHRLoginItem.getProId(), foryouListener);
	}
	
	/**
	 * Posts to uihd, so it runs after any adapter updates already queued there. It only ever turns
	 * the empty view on; the fetch methods turn it off with showEmptyView(false).
	 */
	private void refreshCurrList(final int currType) {
		if (uihd != null) {
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					if (adapter == null) {
						return;
					}
					if (currType == RADIO_ONE) {
						if (mForYouList == null || mForYouList.size() <= 0) {
							showEmptyView(true);
						}
						adapter.setCurrCheckedType(RADIO_ONE);
						adapter.setCurrList(mForYouList);
					} else if (currType == RADIO_TWO) {
						if (mMyStationList == null || mMyStationList.size() <= 0) {
							showEmptyView(true);
						}
						adapter.setCurrCheckedType(RADIO_TWO);
						adapter.setCurrList(mMyStationList);
					} else if (currType == RADIO_THREE) {
						if (mPerfectForList == null || mPerfectForList.size() <= 0) {
							showEmptyView(true);
						}
						adapter.setCurrCheckedType(RADIO_THREE);
						adapter.setCurrList(mPerfectForList);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Opens the wait dialog with a 15-second fallback dismissal, hides the empty view and fetches
	 * the stations using the stored session and profile ids.
	 */
	private void searchMyStation() {
		WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
		uihd.postDelayed( new Runnable() {
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 15*1000);
		showEmptyView(false);
		IHRLoginItem.getInstance();
		String sessId = IHRLoginItem.getSessId();
		IHRLoginItem.getInstance();
		NIHeartRadioAction.getMyStationGenres(Per_Page, sessId, IHRLoginItem.getProId(), myStationListener);
	}
	
	/**
	 * Same pattern as searchMyStation, but the fetch takes no page size or session ids.
	 */
	private void searchPerfectFor() {
		WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 15*1000);
		showEmptyView(false);
		NIHeartRadioAction.getPerfectForGenres(perfectForListener);
	}
	
	/**
	 * Static, so it is shared by every instance of this class. It counts finished detail lookups
	 * in the current round and is reset when each round starts.
	 */
	private static int myStationCount = 0; 
	/**
	 * Entries with a blank type are skipped. A type containing LR starts an asynchronous lookup by
	 * station id; otherwise a type containing CR only triggers a local refresh keyed by artistId.
	 * A type containing both goes down the LR branch.
	 */
	private void searchMyStationAlbumInfoDetail() {
		myStationCount = 0;
		if (mMyStationList == null || mMyStationList.size() < 0) {
			return;
		}
		
		for (int i = 0; i < mMyStationList.size(); i++) {
			NMyStationGenreDetailItem tmpItem = (NMyStationGenreDetailItem)mMyStationList.get(i);
			if (tmpItem.type == null || tmpItem.type.trim().length() == 0) {
				continue;
			}
			if (tmpItem.type.contains("LR")) {
				NIHeartRadioAction.getLiveStationWithStationId(tmpItem.id, albumInfoGenreListener);
			} else if(tmpItem.type.contains("CR")) {
				setCustomRadioLogoWithArtistId(tmpItem.artistId);
			}
		}
	}
	
	/**
	 * No request is made: it counts toward myStationCount right away, then posts a grid refresh if
	 * some entry carries this artistId.
	 */
	private void setCustomRadioLogoWithArtistId(final String artistId) {
		if (uihd != null) {
			myStationCount++;
			if (myStationCount >= mMyStationList.size()) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					for (int i = 0; i < mMyStationList.size(); i++) {
						NLiveRadioGenreDetailItem item = mMyStationList.get(i);
						if (((NMyStationGenreDetailItem)item).artistId.equals(artistId)) {
							adapter.setCurrCheckedType(RADIO_TWO);
							adapter.setCurrList(mMyStationList);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			});
		}
	}
	
	/**
	 * On a fragment-hide message, puts the cached list back for the first or second tab; the third
	 * tab is left as it is. refreshCurrList posts again, so the adapter changes two handler turns
	 * later.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject)data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						if (mCurrCheckedType == RADIO_ONE) {
							refreshCurrList(RADIO_ONE);
						} else if (mCurrCheckedType == RADIO_TWO) {
							refreshCurrList(RADIO_TWO);
						}
					}
				});
			}
		}
	}
}

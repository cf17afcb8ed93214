/*
 * Shows one ranking chart's songs in a pull-to-refresh list under a banner header, and lets the
 * user play the chart on the current device or store it on a preset key. The chart id, title and
 * banner URL come from the setters. On the first onActivityCreated the fragment runs the single
 * query and loads the banner. When the view is later recreated, it restores instead the list that
 * onPause and onStop kept in backupAlbumInfos. Query results and play-status changes reach the
 * views only by posting to uihd. Rows and the play button push the adapter's list as a play queue
 * through MusicPushHelper, and the preset flow fetches the key mapping, shows the dialog and
 * writes this chart into the chosen key.
 */
package com.galsaza.view.pagesmsccontent.musicttpod.ttBang;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.utils.GlobalInvoke;
import com.galsaza.action.TTMusicSearchAction;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.AlbumBangDetailsInfoAdapter;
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
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragTabTTPodBangDetailsVER2 extends FragTabFavoriteBase implements IInitView {

	/**
	 * Banner loader. onCreate sizes its target to the full screen width by two fifths of it, so a
	 * 1080-wide screen gives 1080x432, the same size as the list header.
	 */
	ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the title and page number are restored here. The chart id and banner URL keep their
		// field defaults (0 and empty) unless the setters run again.
		if (savedInstanceState != null) {
			mTittle = savedInstanceState.getString("mTittle");
			mSearchPage = savedInstanceState.getInt("mSearchPage");
			isSearching = false;
		}
		Log.v("vfrag", this.getClass().getSimpleName() + ",onCreate");
		// Makes the next onActivityCreated run the query and banner load. That method clears the
		// flag, so a view recreated for the same instance reuses backupAlbumInfos instead of
		// querying again.
		isFirstLoad = true;
		uihd = new Handler();
		imageLoader = new ImageLoader(getActivity());
		imageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth * 2 / 5);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mTittle", mTittle);
		outState.putInt("mSearchPage", mSearchPage);
		// Resets the guard that searchingSection checks, so a later first load is not blocked by a
		// query flag left set.
		isSearching = false;
		Log.v("vfrag", this.getClass().getSimpleName() + ",onSaveInstanceState");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_content_ttpod;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("vfrag", this.getClass().getSimpleName() + ",onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("vfrag", this.getClass().getSimpleName() + ",onActivityCreated  ");
		isSearching = false;
		// Restore path: no query and no banner reload, only the song list kept by onPause or
		// onStop, if there is one.
		if (!isFirstLoad) {
			if (backupAlbumInfos != null) {
				adapter.setSongList(backupAlbumInfos);
				adapter.notifyDataSetChanged();
			}

		} else {
			showContentView(true);
			searchingSection();
			imageLoader.DisplayImage(strImgUrl, vcontent_header_img, R.drawable.global_banner, new ImageLoader.ImageLoaderCallback() {

				@Override
				public void onSuccess(ImageView vimg, Bitmap bm) {
					setHeaderImage(vimg, bm);
				}

				@Override
				public void onFillDefault(ImageView vimg, int stub_id) {
					BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
				}

			});
			// mTittle must be non-null here, so setmTittle(null) before the first load would
			// throw.
			vtitle.setText(mTittle.toUpperCase());
			isFirstLoad = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the current list so a recreated view can refill the adapter without querying the
		// server again.
		backupAlbumInfos = adapter.getSongList();
		imageLoader.clearCache();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("vfrag", this.getClass().getSimpleName() + ",onStop  ");
		backupAlbumInfos = adapter.getSongList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("vfrag", this.getClass().getSimpleName() + ",onDestroy  ");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("vfrag", this.getClass().getSimpleName() + ",onResume  ");
	}

	PTRListView vlist;
	Button vback;
	TextView vLabelEmpty = null;
	TextView vtitle;
	AlbumBangDetailsInfoAdapter adapter;
	Handler uihd;
	List<AlbumInfo> backupAlbumInfos = null;
	long searchId = 0;

	@Override
	public void initView() {
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_menu_content_ttpod_viewheader, null);
		// The header gets the same width and two-fifths height that the image loader targets, so
		// the scaled banner fills it exactly.
		headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth * 2 / 5));

		vcontent_header_img = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
		vpreset = (Button) headerView.findViewById(R.id.vpreset);
		vplay = (Button) headerView.findViewById(R.id.vplay);

		vlist = (PTRListView) cview.findViewById(R.id.vlist);
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vLabelEmpty = (TextView) cview.findViewById(R.id.vlabelempty);
		vlist.getRefreshableView().addHeaderView(headerView);

		vtitle.setText(getString(R.string.title_ttpod));

		adapter = new AlbumBangDetailsInfoAdapter(getActivity());
		vlist.setAdapter(adapter);
		adapter.setOnAlbumItemClickListener(new AlbumBangDetailsInfoAdapter.OnAlbumItemClickListener() {

			@Override
			public void onItemClick(int pos, List<AlbumInfo> albumInfos) {
				// Opens the inherited options dialog for the tapped song, with delete hidden and
				// the singer and album entries shown.
				setAlbumInfos(albumInfos, pos);
				setDelOption(false);
				setFavoriteOption();
				setSingerOption(true);
				setAlbumOption(true);
				showDlg(vlist);
			}
		});
		adapter.setOnAdapterItemClickListener(new AlbumBangDetailsInfoAdapter.OnAdapterItemClickListener() {
			@Override
			public void onAdapterItemClick(int pos, List<AlbumInfo> albumInfos) {
				// Queue source named after the chart title, with an empty search URL and not a
				// radio. clickPlayBtn builds the same fields.
				SourceItemBase baseItem = new SourceItemBase();
				baseItem.Name = mTittle;
				baseItem.Source = IPlayQueueType.ExtTianTianMusic;
				baseItem.SearchUrl = "";
				baseItem.isRadio = false;

				// The whole adapter list is pushed, and the tapped position is the start index.
				MusicPushHelper.playQueueWithSegment(baseItem, adapter.getSongList(), pos);
				withWaiting3sShowing();
			}
		});
	}

	@Override
	public void bindSlots() {

		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTabUtils.popBack(getActivity());
			}
		});

		vpreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPreset(vtitle.getText().toString());
			}
		});

		vplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPlayBtn();
			}
		});
	}

	@Override
	public void initUtils() {
		vpreset.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the play icon from the device's reported status when its current track is in this list,
	 * and otherwise shows the STOPPED icon. With a non-empty list and no current device it returns
	 * before notifying the adapter. An empty list skips the status step but still notifies.
	 */
	public void refreshTTPodContentPlayStatus() {
		if (adapter != null) {
			List<AlbumInfo> albumInfoList = adapter.getSongList();
			if (albumInfoList.size() > 0) {
				DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
				if (null == currentDeviceItem) {
					return;
				}

				DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
				if (hasCurrPlayMusic()) {
					updateViewPlayStatus(devInfoExt.getDlnaPlayStatus());
				} else {
					updateViewPlayStatus("STOPPED");
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A track matches only when title, album and artist all equal the device's current track, and
	 * the first match returns true. equals is called on the device's values, so those must be
	 * non-null. No current device gives false.
	 */
	private boolean hasCurrPlayMusic() {
		DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
		boolean flag = false;
		if (currentDeviceItem != null) {
			DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
			List<AlbumInfo> albumNewInfoList = adapter.getSongList();
			for (int i = 0; i < albumNewInfoList.size(); i++) {
				AlbumInfo albumItem = albumNewInfoList.get(i);
				if (devInfoExt.albumInfo.title.equals(albumItem.title) && devInfoExt.albumInfo.album.equals(albumItem.album) && devInfoExt.albumInfo.artist.equals(albumItem.artist)) {
					flag = true;
					return true;
				}
			}
			return flag;
		}
		return false;
	}

	/**
	 * When this chart holds the playing track, the button toggles: STOPPED and PAUSED_PLAYBACK
	 * send play, PLAYING sends pause. Any other status sends nothing but is still stored and
	 * shown. The new status is recorded locally so the icon changes before the device reports
	 * back. Otherwise the whole list is pushed starting at index 0. With no current device nothing
	 * happens.
	 */
	private void clickPlayBtn() {
		DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
		if (currentDeviceItem != null) {
			DeviceInfoExt devInfoExt = currentDeviceItem.devInfoExt;
			if (hasCurrPlayMusic()) {
				String playStatus = devInfoExt.getDlnaPlayStatus();
				if (playStatus.equals("STOPPED")) {
					WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
					playStatus = "PLAYING";
				} else if (playStatus.equals("PLAYING")) {
					WAApplication.me.GetCurrentServerProvider().makeDlnaPause();
					playStatus = "PAUSED_PLAYBACK";
				} else if (playStatus.equals("PAUSED_PLAYBACK")) {
					WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
					playStatus = "PLAYING";
				}
				devInfoExt.setDlnaPlayStatusByLocal(playStatus);
				updateViewPlayStatus(playStatus);
			} else {
				SourceItemBase baseItem = new SourceItemBase();
				baseItem.Name = mTittle;
				baseItem.Source = IPlayQueueType.ExtTianTianMusic;
				baseItem.SearchUrl = "";
				baseItem.isRadio = false;

				MusicPushHelper.playQueueWithSegment(baseItem, adapter.getSongList(), 0);
				withWaiting3sShowing();
			}
		}
	}

	/**
	 * Posted to uihd so callers on callback threads never touch the view directly. PLAYING shows
	 * the play drawable, STOPPED and PAUSED_PLAYBACK show the pause drawable, and any other value
	 * leaves the icon as it is.
	 */
	private void updateViewPlayStatus(final String playStatus) {
		uihd.post(new Runnable() {
			@Override
			public void run() {
				if (playStatus.equals("STOPPED")) {
					vplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				} else if (playStatus.equals("PLAYING")) {
					vplay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
				} else if (playStatus.equals("PAUSED_PLAYBACK")) {
					vplay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				}
			}
		});
	}

	/**
	 * Page numbers handed to ListInfoItem.setPages when a preset is stored. Only mSearchPage is
	 * saved with the instance state.
	 */
	private int mSearchPage = 1;
	private int Page_Count = 0;
	Button vpreset, vplay;
	DlgPresetKey dlgPreset;
	ImageView vcontent_header_img;
	String strImgUrl = "";
	String mTittle = "";
	private boolean isSearching = false;
	private boolean isFirstLoad = false;

	private void doPreset(String strHinter) {
		dlgPreset = new DlgPresetKey(getActivity());

		dlgPreset.setDlgTitle(mTittle);
		dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {

			@Override
			public void onItemClick(final int pos, final List<KeyItem> keyItems) {
				// refuse if this chart is already stored on another key
				for (int i = 0; i < keyItems.size(); i++) {
					if (IPlayQueueTypeImpl.isExtTianTianMusic(keyItems.get(i).Source)) {
						// This is the same name written into the key further down, so a match
						// means another key already holds this chart. Picking the key that already
						// holds it is allowed by the second test.
						final String tmpKeyName = mTittle + "_#~ttdt";
						if (tmpKeyName.equals(keyItems.get(i).Name) && !tmpKeyName.equals(keyItems.get(pos).Name)) {
							WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
							return;
						}
					}
				}
				// The key's search URL is built from the chart id and always asks for the first
				// page.
				String search_Url = "http://api.dongting.com/channel/ranklist/%s/songs?page=1";
				String strID = "" + searchId;
				search_Url = String.format(search_Url, strID);
				final ListInfoItem infoItem = new ListInfoItem(mTittle + "_#~ttdt", IPlayQueueType.ExtTianTianMusic, search_Url);
				infoItem.setPages(mSearchPage, Page_Count);

				// The old name and picture are captured before the key item is overwritten,
				// because the success callback needs them to clear the replaced key's icon.
				final String delQueueName = keyItems.get(pos).Name;
				final String strFrontPicUrl = keyItems.get(pos).PicUrl;
				String KeySource = keyItems.get(pos).Source;
				// The key's old name goes to setDelQueueName, except for the two radio sources
				// checked here, which get an empty name.
				if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
					infoItem.setDelQueueName("");
				} else {
					infoItem.setDelQueueName(delQueueName);
				}

				// The shared key item is changed before the push so the dialog can refresh it on
				// success. On failure these fields are blanked rather than restored.
				keyItems.get(pos).Name = mTittle + "_#~ttdt";
				keyItems.get(pos).Source = "天天动听";
				keyItems.get(pos).PicUrl = strImgUrl;
				keyItems.get(pos).isRadioKey = false;

				presetKeyLoadingPreparing();
				// The index passed is pos + 1, so list position 0 is sent as 1.
				presetMusics(infoItem, adapter.getSongList(), keyItems, pos + 1, new IDlnaQueryListener() {

					@Override
					public void onSuccess(Map datamap) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));

						dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
						dlgPreset.refreshSuccessItems(keyItems.get(pos));
					}

					@Override
					public void onFailure(Throwable e) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_failed));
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
				MusicPushHelper.presetClearKey();
			}
		});
		showPresetDlg();
	}

	public void setSearchID(long searchId) {
		this.searchId = searchId;
	}

	public void setHeadImgeURL(String pic_url) {
		strImgUrl = pic_url;
	}

	public void setmTittle(String mTittle) {
		this.mTittle = mTittle;
	}

	/**
	 * removeCallbacksAndMessages(null) drops every pending post on uihd, including a delayed
	 * progress dismiss from showPresetDlg. The new list is then applied and the play status
	 * refreshed on the handler's thread.
	 */
	private void doUIRefresh(final List<AlbumInfo> playingList) {

		if (uihd != null) {
			uihd.removeCallbacksAndMessages(null);
			uihd.post(new Runnable() {

				@Override
				public void run() {
					adapter.setSongList(playingList);
					adapter.notifyDataSetChanged();

					refreshTTPodContentPlayStatus();
				}
			});
		}
	}

	/**
	 * Does nothing when there is no server provider or a query is already running. isSearching
	 * stays set until the listener runs, on success or on failure.
	 */
	private void searchingSection() {
		if (WAApplication.me.GetCurrentServerProvider() == null || isSearching) {
			return;
		}

		isSearching = true;
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
		Timer dlgtimer = new Timer();
		// The progress dialog is dismissed after 15 seconds even if the query never answers.
		dlgtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 1000 * 15);

		// Asks for 50 songs of the chart on page 1. Results arrive in searchBangDetasilsListener.
		TTMusicSearchAction.queryBangDetails("" + searchId, 50, 1, searchBangDetasilsListener);

		if (uihd == null) {
			isSearching = false;
			if (vlist.isRefreshing()) {
				vlist.onRefreshComplete();
			}
			return;
		}
	}

	/**
	 * Both paths dismiss the progress dialog, clear isSearching and end a running pull-to-refresh.
	 * Only success replaces the list, through doUIRefresh. Failure leaves the old list and drops
	 * pending posts.
	 */
	TTMusicSearchAction.ITTMusicSearchBangadanListener searchBangDetasilsListener = new TTMusicSearchAction.ITTMusicSearchBangadanListener() {
		@Override
		public void onSuccess(List<AlbumInfo> albumInfoList, int size, int all_page) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			isSearching = false;
			if (vlist.isRefreshing()) {
				vlist.onRefreshComplete();
			}
			WAApplication.me.showProgDlg(getActivity(), false, null);

			doUIRefresh(albumInfoList);
		}

		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			isSearching = false;
			if (vlist.isRefreshing()) {
				vlist.onRefreshComplete();
			}
			if (uihd != null) {
				uihd.removeCallbacksAndMessages(null);
			}
		}
	};

	/**
	 * Shows progress for at most 10 seconds through a delayed post on uihd. On success that
	 * delayed dismiss is removed. The dialog is shown only if doPreset built it and it is not
	 * already open, and its keys are set after it appears.
	 */
	void showPresetDlg() {
		WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 1000 * 10);
		MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {

			@Override
			public void onSuccess(final List<KeyItem> keyItems) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				if (uihd != null) {
					uihd.removeCallbacksAndMessages(null);
					uihd.post(new Runnable() {

						@Override
						public void run() {
							if (dlgPreset != null && !dlgPreset.isShowing()) {
								dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
								dlgPreset.setKeyItems(keyItems);
							}
						}
					});
				}
			}

			@Override
			public void onFailed(Throwable error) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				uihd.removeCallbacksAndMessages(null);
			}
		});
	}

	/**
	 * A null bitmap leaves the image the loader set. Work is posted to uihd because the loader
	 * callback may come from another thread.
	 */
	private void setHeaderImage(final ImageView vimg, final Bitmap bmp) {
		if (uihd != null) {
			uihd.post(new Runnable() {
				@Override
				public void run() {
					if (bmp != null) {
						Bitmap resultBmp = bmp;
						vimg.measure(0, 0);

						int i = WAApplication.me.PhoneScreenWidth;
						int desc_H = WAApplication.me.PhoneScreenWidth * 2 / 5;
						// Scales to the banner height while keeping the aspect ratio. For a 1080
						// screen the height is 432, so an 800x400 image becomes 864x432. It is
						// then passed to createNewBitmap at full width. Any failure falls back to
						// the default banner.
						int newDesc_W = bmp.getWidth() * desc_H / bmp.getHeight();
						try {
							resultBmp = Bitmap.createScaledBitmap(resultBmp, newDesc_W, desc_H, true);
							// CENTER keeps the view from scaling again the bitmap that was already
							// sized to the banner.
							vimg.setScaleType(ImageView.ScaleType.CENTER);

							int w = WAApplication.me.PhoneScreenWidth;
							Bitmap outBmp = GlobalInvoke.createNewBitmap(resultBmp, w, desc_H);

							vimg.setImageBitmap(outBmp);
						} catch (Throwable e) {
							e.printStackTrace();
							int resID = R.drawable.global_banner;
							BigPictureLoader.loadImage(vimg, getActivity(), resID);
						}
					}
				}
			});
		}
	}

	/**
	 * Only a fragment-hide menu message triggers a play-status refresh here, and it runs on uihd.
	 * Every message still goes to the base class first.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						refreshTTPodContentPlayStatus();
					}
				});
			}
		}
	}

}

/*
 * Shows the episodes of one podcast show in a list under a banner header, and lets the user play
 * them on the current device or save them to a preset key. setInitData must supply the show item
 * before the view is built, because initView reads its title and onActivityCreated reads its logo
 * and id. onActivityCreated installs the adapter, loads the banner and requests the first page of
 * episodes; the response listener hands the list to setAdapter, which posts to the UI handler, and
 * refreshList then sets the play icon. The play button, the list rows and the preset dialog each
 * rebuild an AlbumInfo list from the adapter's current items before passing it to MusicPushHelper.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.utils.GlobalInvoke;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.iheartradio.NIHeartRadioAction;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.adapter.iheartradio.NIHRPodcastsRadiogetShowsDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.iheartradio.model.liveradio.NLiveRadioGenreDetailItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGenreDetailItem;
import com.galsaza.model.iheartradio.model.podcasts.NPodcastsGetShowsDetailItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class NFragPodcastsRadiogetShowsDetail extends FragTabFavoriteBase implements IInitView {
	/**
	 * Kept across onCreateView calls, so the inflated layout and its header are built only once
	 * per fragment instance.
	 */
	public View cview = null;

    public ListView vlist = null;

    public View vheadView = null;

    public TextView vtitle = null;

    public Button vback = null;
    public Button vmore = null;

    public ImageView vheadBg = null;
    public ImageView vheadPlay = null;

    public ImageView vpreset = null;

    public DlgPresetKey dlgPreset = null;

    /**
     * Shared by every callback here to post UI work and to schedule dialog timeouts;
     * removeCallbacksAndMessages(null) in showPresetDlg drops all of its pending posts at once,
     * including any timeout still queued by searching.
     */
    public Handler uihd = new Handler();
    /**
     * The show being displayed; its title names the screen, queue and preset, its logo is the
     * banner and preset picture, and its id drives the episode request.
     */
    private NPodcastsGenreDetailItem DetailItem = null;
    public ImageLoader imageLoader = null;
    /**
     * Page size for the single request made in searching; only offset 0 is ever asked for, so at
     * most this many episodes are requested.
     */
    private final int Per_Page = 50;

	/**
	 * Must be called before onCreateView, since initView and onActivityCreated read this item
	 * without a null check.
	 */
	public void setInitData(NPodcastsGenreDetailItem item) {
		this.DetailItem = item;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a second call the cached view is reused, but it must first be detached from its old
        // parent, because an Android View can have only one parent and adding it again would throw
        // IllegalStateException.
        if(cview == null)
        {
        	cview = inflater.inflate(R.layout.frag_niheartradio_podcast_albuminfo_detail, null);
        	initView();
        }else{
    			ViewGroup parent = (ViewGroup)cview.getParent();
    			if (parent != null) {
    				parent.removeView(cview);
    			}
    	}
        // Runs on every call, including reuse, so the button listeners are set again on the cached
        // views.
        bindSlots();
        initUtils();

    	return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onCreateView, so onPause's clearCache relies on
        // onActivityCreated having run first.
        imageLoader = new ImageLoader(getActivity());
        // The target rectangle is the full screen width by the ttpod_header_height dimension.
        imageLoader.setImageRect(WAApplication.me.PhoneScreenWidth, (int) getResources().getDimension(R.dimen.ttpod_header_height));

        // The header was added in initView before this call, so the ListView wraps this adapter in
        // a HeaderViewListAdapter, which getAdapter unwraps.
        vlist.setAdapter(createAdapter());

        // A loaded bitmap goes through setHeaderImage to be fitted to the header, while the
        // fallback path draws the global_banner stub through BigPictureLoader.
        imageLoader.DisplayImage(DetailItem.logo, vheadBg, R.drawable.global_banner, new ImageLoader.ImageLoaderCallback() {
        	@Override
			public void onSuccess(ImageView vimg, Bitmap bm) {
				setHeaderImage(vimg, bm);
			}

			@Override
			public void onFillDefault(ImageView vimg, int stub_id) {
				BigPictureLoader.loadImage(vimg, getActivity(), stub_id);
			}
		});
        searching();
    }

    /**
     * Opens the wait dialog with a 15 second fallback close, hides the empty view, then requests
     * episodes from offset 0 with Per_Page as the count; the listener closes the dialog when the
     * reply arrives.
     */
    private void searching(){
    	WAApplication.me.showProgDlg(getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
    	uihd.postDelayed(new Runnable() {
    		@Override
			public void run() {
    			WAApplication.me.showProgDlg(getActivity(), false, null);
			}
    	}, 15000);
    	showEmptyView(false);
    	NIHeartRadioAction.getPodcastsgetShowDetailsById(DetailItem.id, 0, Per_Page, listener);
    }

    @Override
	public void initView() {
		vlist = (ListView) cview.findViewById(R.id.vlist);
		vtitle = (TextView)cview.findViewById(R.id.vtitle);
		vback = (Button)cview.findViewById(R.id.vback);
		vmore = (Button)cview.findViewById(R.id.vmore);

		// Titles are shown upper-cased; the original title is kept as-is for the queue and preset
		// names.
		vtitle.setText(DetailItem.title.toUpperCase());
		vmore.setVisibility(View.VISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);

		vheadView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
    	// Header height is two fifths of the screen width, for example 1080 wide gives 432 high,
    	// the same target that setHeaderImage scales to.
    	vheadView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.me.PhoneScreenWidth, WAApplication.me.PhoneScreenWidth * 2 / 5));
		vheadBg = (ImageView) vheadView.findViewById(R.id.vhead_favorite_bg);

		vheadPlay = (ImageView) vheadView.findViewById(R.id.vplay);
		vpreset = (ImageView) vheadView.findViewById(R.id.vpreset);

		vheadPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPlayBtn();
			}
		});

		vpreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPresetBtn();
			}
		});

		// Added before onActivityCreated sets the adapter, which is what makes getAdapter see a
		// HeaderViewListAdapter.
		vlist.addHeaderView(vheadView);
		setEmptyText(cview, R.string.my_music_no_songs_label);
	}

    /**
     * Only prepares the dialog and its listener; showPresetDlg fetches the key mapping first and
     * shows the dialog only after it arrives.
     */
    private void clickPresetBtn() {
		dlgPreset = new DlgPresetKey(getActivity());
		dlgPreset.setDlgTitle(DetailItem.title);
		dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
			@Override
			public void onItemClick(final int pos, final List<KeyItem> keyItems) {

				final String queueName = DetailItem.title;
				// Rejects the preset when a different key already holds this show's title; if the
				// chosen key already has the same name, the check never fires. Example: keys
				// ["Jazz", "Show A"], title "Show A", pos 0 hits key 1 and toasts preset_exists,
				// while pos 1 passes.
				for (int i=0; i<keyItems.size(); ++i) {
					if (queueName.equals(keyItems.get(i).Name) && !queueName.equals(keyItems.get(pos).Name)) {
						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_exists));
						return;
					}
				}

				NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
				if(adapter != null)
				{
    				ListInfoItem infoItem = new ListInfoItem(queueName, "iHeartRadio");
    				infoItem.setPages(0, 0);
    				// The old name and picture are captured before the key is overwritten below,
    				// so the success callback can still clear the old front icon.
    				final String delQueueName = keyItems.get(pos).Name;
    				final String strFrontPicUrl = keyItems.get(pos).PicUrl;
    				String KeySource = keyItems.get(pos).Source;
    				// For Douban or Pandora sources an empty delete name is sent, otherwise the
    				// key's previous queue name.
    				if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
    					infoItem.setDelQueueName("");
    				} else {
    					infoItem.setDelQueueName(delQueueName);
    				}

    				// The chosen key is updated in place before the device answers; onFailure
    				// blanks these same fields again.
    				keyItems.get(pos).Name = queueName;
    				keyItems.get(pos).Source = "iHeartRadio";
    				keyItems.get(pos).PicUrl = DetailItem.logo;
    				keyItems.get(pos).isRadioKey = false;

    				presetKeyLoadingPreparing();

    				// Null items and items that convert2Album turns into null are skipped, so
    				// mList can be shorter than the adapter list.
    				int len = (adapter.getCurrList() == null) ? 0 : adapter.getCurrList().size();
    				List<AlbumInfo> mList = new ArrayList<AlbumInfo>();
    				for (int i=0; i<len; ++i) {
    					NLiveRadioGenreDetailItem item = adapter.getCurrList().get(i);

    					if (item != null) {
    						NPodcastsGetShowsDetailItem showItem = (NPodcastsGetShowsDetailItem)item;
    						AlbumInfo albumInfoItem = NPodcastsGetShowsDetailItem.convert2Album(showItem);
    						if (albumInfoItem != null) {
    							mList.add(albumInfoItem);
    						}
    					}
    				}

    				// Passes pos+1, so the first key (pos 0) is sent as 1; both callbacks close
    				// the wait dialog and report through a toast.
    				presetOtherCustomMusics(infoItem, mList, keyItems, pos+1, new IDlnaQueryListener() {
    					@Override
    					public void onSuccess(Map datamap) {
    						WAApplication.me.showProgDlg(getActivity(), false, null);
    						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.preset_ok));
    						dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
    						dlgPreset.refreshSuccessItems(keyItems.get(pos));
    					}

    					@Override
    					public void onFailure(Throwable arg0) {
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
			}

			@Override
			public void onCliear() {
				MusicPushHelper.presetClearKey();
			}
		});

		showPresetDlg();
	}

	/**
	 * Opens the wait dialog with a 10 second fallback close, then asks for the key mapping; either
	 * reply closes the dialog and cancels all pending handler posts.
	 */
	void showPresetDlg(){
		WAApplication.me.showProgDlg(getActivity(), true, getResources().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 10000);
		MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
			@Override
			public void onSuccess(final List<KeyItem> keyItems) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				uihd.removeCallbacksAndMessages(null);
				if(uihd != null)
				{
					uihd.post(new Runnable() {
						@Override
						public void run() {
							// Shows the dialog only if clickPresetBtn created it and it is not
							// already open, then fills it with the fetched keys.
							if (dlgPreset != null && !dlgPreset.isShowing()) {
								dlgPreset.showAtLocation(cview,
										Gravity.CENTER, 0, 0);
								dlgPreset.setKeyItems(keyItems);
							}
						}
					});
				}
			}

			@Override
			public void onFailed(Throwable tt) {
				WAApplication.me.showProgDlg(getActivity(), false, null);
				uihd.removeCallbacksAndMessages(null);
			}
		});
	}

    @Override
	public void bindSlots() {
		// The more button opens the iHeartRadio search fragment on the shared vfrag container;
		// back pops the fragment stack.
		vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	}

	/**
	 * True when any listed episode matches the device's current album info on title, album and
	 * artist together; false when there is no device, no adapter or no list.
	 */
	private boolean hasCurrPlayMusic(){
    	DeviceItem curDevice = WAApplication.me.CurrentDevice;
    	boolean hasMusic = false;
    	if (curDevice == null)
    		return hasMusic;

    	DeviceInfoExt devInfoExt = curDevice.devInfoExt;
    	NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
        if (adapter != null) {
        	List<NLiveRadioGenreDetailItem> albumInfoList = adapter.getCurrList();
        	for (int i=0; albumInfoList != null && i<albumInfoList.size(); ++i) {
        		NPodcastsGetShowsDetailItem albumItem = (NPodcastsGetShowsDetailItem)albumInfoList.get(i);
        		if (devInfoExt.albumInfo.title.equals(albumItem.title) &&
        		    devInfoExt.albumInfo.album.equals(albumItem.album) &&
        		    devInfoExt.albumInfo.artist.equals(albumItem.artist))
        		    return true;
        	}
        }

        return false;
    }

    /**
     * If the device is already playing something from this list, the button toggles it: STOPPED
     * and PAUSED_PLAYBACK start playback and PLAYING pauses. Any other status is left unchanged
     * but still stored and rendered. The new status is stored locally right away rather than read
     * back from the device.
     */
    private void clickPlayBtn() {
    	DeviceItem curDevice = WAApplication.me.CurrentDevice;
    	if (curDevice == null)
    		return;

    	DeviceInfoExt devInfoExt = curDevice.devInfoExt;
    	if (hasCurrPlayMusic()) {
    		String playStatus = devInfoExt.getDlnaPlayStatus();
    		if (playStatus.equals("STOPPED")) {
    			WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
    			playStatus = "PLAYING";
    		}
    		else if (playStatus.equals("PLAYING")) {
    			WAApplication.me.GetCurrentServerProvider().makeDlnaPause();
    			playStatus = "PAUSED_PLAYBACK";
    		}
    		else if (playStatus.equals("PAUSED_PLAYBACK")) {
    			WAApplication.me.GetCurrentServerProvider().makeDlnaPlay();
    			playStatus = "PLAYING";
    		}
    		devInfoExt.setDlnaPlayStatusByLocal(playStatus);
    		updateViewPlayStatus(playStatus);
    	} else {
    		// Otherwise the whole converted list is pushed as a new radio queue named after the
    		// show, starting at index 0.
    		NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
            if (adapter != null) {
            	int len = (adapter.getCurrList() == null) ? 0 : adapter.getCurrList().size();
        		List<AlbumInfo> mList = new ArrayList<AlbumInfo>();
        		for (int i=0; i<len; ++i) {
        			NLiveRadioGenreDetailItem item = adapter.getCurrList().get(i);

        			if (item != null) {
        				NPodcastsGetShowsDetailItem showItem = (NPodcastsGetShowsDetailItem)item;
        				AlbumInfo albumInfoItem = NPodcastsGetShowsDetailItem.convert2Album(showItem);
        				if (albumInfoItem != null) {
        					mList.add(albumInfoItem);
        				}
        			}
        		}

        		SourceItemBase baseItem = new SourceItemBase();
    			baseItem.Name = DetailItem.title;
    			baseItem.Source = "iHeartRadio";
    			baseItem.SearchUrl = "";
    			baseItem.isRadio = true;
        		MusicPushHelper.playQueueWithSegment(baseItem, mList, 0);

        		withWaiting3sShowing();
            }
    	}
    }

    /**
     * PLAYING shows the play drawable, while STOPPED and PAUSED_PLAYBACK both show the pause
     * drawable; any other status leaves the background unchanged.
     */
    private void updateViewPlayStatus(String playStatus) {
    	if (playStatus.equals("STOPPED")) {
			vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
		else if (playStatus.equals("PLAYING")) {
			vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_play);
		}
		else if (playStatus.equals("PAUSED_PLAYBACK")) {
			vheadPlay.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
    }

	@Override
	public void initUtils() {
		// The preset button in the header is always made visible on this page.
		vpreset.setVisibility(View.VISIBLE);
	}

	/**
	 * Scales the bitmap to the header height while keeping its aspect ratio, then createNewBitmap
	 * builds the header-sized image, shown with CENTER scaling. Example: a 1080 wide screen gives
	 * a 432 target height, and an 800x600 bitmap becomes 800*432/600 = 576 wide. Any Throwable
	 * while scaling falls back to the global_banner stub; a null bitmap changes nothing.
	 */
	private void setHeaderImage(final ImageView vimg, final Bitmap bmp){
		uihd.post(new Runnable() {
			@Override
			public void run() {

				if(bmp != null){
					Bitmap resultBmp = bmp;
					vimg.measure(0, 0);
					int desc_W = WAApplication.me.PhoneScreenWidth;
					int desc_H = WAApplication.me.PhoneScreenWidth * 2 / 5;
					int newDesc_W = (bmp.getWidth() * desc_H) / bmp.getHeight();
					try {
						resultBmp = Bitmap.createScaledBitmap(resultBmp, newDesc_W, desc_H, true);
						vimg.setScaleType(ImageView.ScaleType.CENTER);
						Bitmap outBmp = GlobalInvoke.createNewBitmap(resultBmp, desc_W, desc_H);
						vimg.setImageBitmap(outBmp);
					} catch (Throwable t) {
						t.printStackTrace();
						int resID = R.drawable.global_banner;
						BigPictureLoader.loadImage(vimg, getActivity(), resID);
					}
				}
			}
		});
	}

    /**
     * Row "more" clicks go to onMoreClick; row clicks queue the whole list and start playback at
     * the clicked position.
     */
    private NIHRPodcastsRadiogetShowsDetailAdapter createAdapter() {
    	NIHRPodcastsRadiogetShowsDetailAdapter adapter = new NIHRPodcastsRadiogetShowsDetailAdapter(getActivity());
    	adapter.setOnAlbumItemClickListener(new NIHRPodcastsRadiogetShowsDetailAdapter.OnAlbumItemClickListener() {

			@Override
			public void onItemClick(int pos, List<NLiveRadioGenreDetailItem> albumInfoList) {
				onMoreClick(pos, albumInfoList);
			}
		});

    	adapter.setOnAdapterItemClickListener(new NIHRPodcastsRadiogetShowsDetailAdapter.OnAdapterItemClickListener() {

			@Override
			public void onAdapterItemClick(int pos, List<NLiveRadioGenreDetailItem> albumInfoList) {
				NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
                if (adapter != null) {
                	int len = (adapter.getCurrList() == null) ? 0 : adapter.getCurrList().size();
            		List<AlbumInfo> mList = new ArrayList<AlbumInfo>();
            		for (int i=0; i<len; ++i) {
            			NLiveRadioGenreDetailItem item = adapter.getCurrList().get(i);

            			if (item != null) {
            				NPodcastsGetShowsDetailItem showItem = (NPodcastsGetShowsDetailItem)item;
            				AlbumInfo albumInfoItem = NPodcastsGetShowsDetailItem.convert2Album(showItem);
            				if (albumInfoItem != null) {
            					mList.add(albumInfoItem);
            				}
            			}
            		}

            		SourceItemBase baseItem = new SourceItemBase();
        			baseItem.Name = DetailItem.title;
        			baseItem.Source = "iHeartRadio";
        			baseItem.SearchUrl = "";
        			baseItem.isRadio = true;
            		// Same queue as clickPlayBtn, but starting at the clicked row's position
            		// instead of 0.
            		MusicPushHelper.playQueueWithSegment(baseItem, mList, pos);

            		withWaiting3sShowing();
                }
			}
		});

    	return adapter;
    }

    /**
     * Returns null until vlist exists; otherwise it unwraps the header wrapper so callers always
     * get the episode adapter itself.
     */
    public NIHRPodcastsRadiogetShowsDetailAdapter getAdapter() {
        NIHRPodcastsRadiogetShowsDetailAdapter adapter = null;
        if (vlist != null) {
	        if (vlist.getAdapter() instanceof HeaderViewListAdapter){
	        	HeaderViewListAdapter listAdapter = (HeaderViewListAdapter)vlist.getAdapter();
	        	adapter = (NIHRPodcastsRadiogetShowsDetailAdapter)listAdapter.getWrappedAdapter();
	        } else {
	        	adapter = (NIHRPodcastsRadiogetShowsDetailAdapter)vlist.getAdapter();
	        }
        }

        return adapter;
    }

    /**
     * Posts through uihd so the list change and refreshList run on the handler's thread; a null
     * list, as sent from onFailure, clears the adapter's items.
     */
    public void setAdapter(final List<NLiveRadioGenreDetailItem> albumInfoList) {
    	if(uihd != null)
    	{
    		uihd.post(new Runnable() {
    			@Override
    			public void run() {
    				NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
    		        if (adapter != null) {
    		            adapter.setCurrList(albumInfoList);
    		            adapter.notifyDataSetChanged();
    		            refreshList();
    		        }
    			}
    		});
    	}
    }

    /**
     * Updates the play icon only when the list has items and a device is selected; with no device
     * it returns early and skips notifyDataSetChanged.
     */
    public void refreshList() {
    	NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
    	if (adapter != null) {
    		List<NLiveRadioGenreDetailItem> albumInfoList = adapter.getCurrList();
    		if (albumInfoList != null && albumInfoList.size() > 0) {
    			DeviceItem curDevice = WAApplication.me.CurrentDevice;
    	    	if (curDevice == null)
    	    		return;

    	    	DeviceInfoExt devInfoExt = curDevice.devInfoExt;
    	    	if (hasCurrPlayMusic()) {
    	    		String playStatus = devInfoExt.getDlnaPlayStatus();
    	    		updateViewPlayStatus(playStatus);
    	    	} else {
    	    		updateViewPlayStatus("STOPPED");
    	    	}
    		}

    		adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing; row "more" clicks from the adapter end here.
     */
    public void onMoreClick(int pos, List<NLiveRadioGenreDetailItem> albumInfos){
    }

    @Override
    public void onPause() {
    	super.onPause();
		// Clears the image cache whenever the page pauses.
		imageLoader.clearCache();
    }

    @Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject)data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				// 当前Page隐藏
				uihd.post(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				});
			}
		}

	}

	/**
	 * Response handler for the request made in searching; it closes the wait dialog on success and
	 * on failure.
	 */
	NIHeartRadioAction.IHRGenreDetailResponseListener listener = new NIHeartRadioAction.IHRGenreDetailResponseListener() {

		@Override
		public void onSuccess(final List<NLiveRadioGenreDetailItem> generDetailItems) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
	    	NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
	        if (adapter != null && uihd != null) {
	        	uihd.post(new Runnable() {
					@Override
					public void run() {
						if(generDetailItems != null && generDetailItems.size()>0){
							setAdapter(generDetailItems);
						}else{
							showEmptyView(true);
						}
					}
				});
			}
		}

		@Override
		public void onSuccess(Object object) {

		}

		@Override
		public void onFailure(Throwable error) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
			  WAApplication.me.toastMessage(getActivity(), true, loadfail);
			  showEmptyView(true);
			  NIHRPodcastsRadiogetShowsDetailAdapter adapter = getAdapter();
				if(adapter != null)
				{
					setAdapter(null);
				}
		}
	};

}

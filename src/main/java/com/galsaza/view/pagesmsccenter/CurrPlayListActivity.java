/*
 * Shows the current play queue of the selected device and lets the user jump to a track, delete
 * one, or save a Spotify session as a preset key. reloadData picks one of three modes from the
 * device's play medium. Spotify shows a title header and the preset button. A song-list medium
 * fetches the queue asynchronously. Anything else shows the empty label. Results are posted to
 * uihd before the list is touched, and playingList, which every adapter reads, is the state shared
 * between loading, clicking, deleting and rendering. The activity also observes the slide menu so
 * rows are redrawn when a fragment hides.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.FontManager;
import com.galsaza.view.dlg.DlgPresetKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class CurrPlayListActivity extends Activity implements IInitView, Observer {

	private ImageView vBack = null;
	private ImageView vMore = null;
	private TextView vtitle;
	private TextView vEmptyLabel = null;
	/**
	 * Every network callback and timer posts its UI work through this handler. Several paths call
	 * removeCallbacksAndMessages(null) on it, which drops every pending post at once, including
	 * reloadDataTask and delayed dialog dismissals.
	 */
	private Handler uihd = new Handler();
	/**
	 * Always the most recent adapter from createAdapter, kept so the observer callback can call
	 * notifyDataSetChanged on the list's current adapter.
	 */
	private BaseAdapter adapter = null;
	/**
	 * Backs every adapter and the click and delete handlers. Positions here match the device
	 * queue's order, offset by one because the device counts from 1.
	 */
	private List<AlbumInfo>playingList = new ArrayList<AlbumInfo>();
	private ListView vlist;
	private DlgPresetKey dlgPreset = null;
	/**
	 * Only set in the Spotify branch of reloadData. It becomes both the preset dialog title and
	 * the base of the Spotify preset key name.
	 */
	private String mTittle = "";
	private TextView vSpotifyHeader = null;
	
    final Runnable reloadDataTask = new Runnable ()
	{
		@Override
		public void run ()
		{
			reloadData();
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frag_current_queue_playing);
		
		// Registered here and removed in onDestroy, so a destroyed activity stops receiving
		// slide-menu messages.
		MenuSlideInstaller.me().addObserver(this);
		
		initView();
	    bindSlots();
	    initUtils();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Posted instead of called directly, so the queue is refetched each time the activity
		// returns to the foreground, after the resume has finished.
		uihd.post(reloadDataTask);
	}
	
	@Override
	protected void onDestroy() {
		MenuSlideInstaller.me().deleteObserver(this);
		super.onDestroy();
	}


	public void reloadData()
	{
    	// Without a selected device nothing is loaded and the list keeps whatever it last showed.
    	DeviceItem currentDeviceItem = WAApplication.me.CurrentDevice;
    	if(currentDeviceItem == null)
    		return;
    	
    	DeviceInfoExt tInfoExt = currentDeviceItem.devInfoExt;
    	// Drops the header from a previous reload, so repeated reloads never stack several Spotify
    	// headers on the list.
    	if (vSpotifyHeader != null) {
    		vlist.removeHeaderView(vSpotifyHeader);
    		vSpotifyHeader = null;
    	}
    	// Either the play medium or the track source being Spotify, in any letter case, selects
    	// the Spotify mode. That mode shows only the album title as a header over an empty list
    	// and enables the preset button.
    	if(tInfoExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY") ||
    			(tInfoExt.getDlnaTrackSource().toUpperCase().equals("SPOTIFY"))){
    		vMore.setVisibility(View.VISIBLE);

			mTittle = currentDeviceItem.devInfoExt.albumInfo.title;
    		TextView vSpotify = new TextView(CurrPlayListActivity.this);
    		vSpotify.setText(mTittle);
    		vSpotify.setPadding(15, 15, 15, 15);
    		vSpotify.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    		vSpotify.setTextColor(WAApplication.me.getResources().getColor(R.color.song_title_fg));
    		vSpotify.setSingleLine();
    		vSpotify.setBackgroundResource(R.drawable.select_libg);
    		
    		vSpotify.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.me.getResources().getDimensionPixelSize(R.dimen.ts_bigger));
    		Drawable leftIcon = WAApplication.me.getResources().getDrawable(R.drawable.icon_current_playqueue_spotify);
    		leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
    		vSpotify.setCompoundDrawables(leftIcon, null, null, null);
    		
    		playingList.clear();
    		vlist.addHeaderView(vSpotify);
    		vSpotifyHeader = vSpotify;
    		// The list is emptied before the adapter is set, so the only visible row is the
    		// header. Item clicks then fail the size check in onClick.
    		vlist.setAdapter(createAdapter());
    		
    		return;
    	}
    	else
    	{
    		vMore.setVisibility(View.INVISIBLE);
    	}
    	
    	boolean isSongList = false;
    	// Medium names are compared case-sensitively here, except QPLAY, which is upper-cased
    	// first.
    	isSongList |= tInfoExt.getDlnaPlayMedium().equals("SONGLIST-LOCAL");
    	isSongList |= tInfoExt.getDlnaPlayMedium().equals("SONGLIST-NETWORK");
    	isSongList |= tInfoExt.getDlnaPlayMedium().toUpperCase().equals("QPLAY");
    	
		if(isSongList)
		{
			vEmptyLabel.setVisibility(View.INVISIBLE);

			playingList.clear();
	    	vlist.setAdapter(createAdapter());
	    	
	    	WAApplication.me.showProgDlg(this, true, getString(R.string.pleasewait));
	    	// Fallback that hides the progress dialog after 15 seconds if the queue query never
	    	// answers. A successful answer or a failure cancels it.
	    	final java.util.Timer dlgtimer = new java.util.Timer();
	    	dlgtimer.schedule(new java.util.TimerTask() 
	    	{	
	    		public void run() {
	    			WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
	    		}
	    	},15000); 
	    	
	    	MusicPushHelper.queryCurrentQueueAndReplaceLocalQueue(false, new DlnaServiceProvider.IQueryCurrentQueue()
			{

				@Override
				public void onSuccess(final SourceCurrentQueueItem currentQueueItem) {
					dlgtimer.cancel();
					// Clears every pending handler post before the new list is posted, so a stale
					// reload or dismissal cannot run after the fresh data arrives.
					uihd.removeCallbacksAndMessages(null);
				    		    	
			    	WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
					uihd.post(new Runnable() 
					{

						@Override
						public void run() {
							if (currentQueueItem != null && currentQueueItem.tracksList.size() > 0) {
								if (playingList != null) {
									playingList.clear();
								} else {
									playingList = new ArrayList<AlbumInfo>();
								}
								for (int i = 0; i < currentQueueItem.tracksList.size(); i++) {
									AlbumInfo item = currentQueueItem.tracksList.get(i);
									// Each track is tagged with the queue's name. onClick and
									// deleteItem later pass it to playQueue to say which queue to
									// play.
									item.sourceType = currentQueueItem.Name;
									playingList.add(item);
								}

								if (playingList.size() <= 0) {
									vEmptyLabel.setVisibility(View.VISIBLE);
								}
								else {
									vEmptyLabel.setVisibility(View.GONE);
								}
								vlist.setAdapter(createAdapter());
								// Scrolls to the row whose play URI matches the track the device
								// is playing. If none matches, getItemIndex returns 0 and the list
								// stays at the top.
								vlist.setSelection(getItemIndex(WAApplication.me.CurrentDevice.devInfoExt.getDlnaTrackURI()));
							} else {
								vEmptyLabel.setVisibility(View.VISIBLE);
							}
						}
						
					});
					
				
				}

				@Override
				public void onFailure(Throwable error) {
					uihd.removeCallbacksAndMessages(null);
					uihd.post(new Runnable() {
						@Override
						public void run() {
							vEmptyLabel.setVisibility(View.VISIBLE);
						}
					});
			    	WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
			    	dlgtimer.cancel();
			    	
				}
				
			});
		}
		else
		{
			vEmptyLabel.setVisibility(View.VISIBLE);
			playingList.clear();
	    	vlist.setAdapter(createAdapter());
		}	
		
	}

	@Override
	public void initView() {
		// vMore starts hidden (GONE) and only reloadData switches it between VISIBLE and
		// INVISIBLE.
		vMore = (ImageView) findViewById(R.id.vmore);
		this.vBack = (ImageView) findViewById(R.id.vback);
    	vtitle = (TextView)this.findViewById(R.id.vtitle);
    	this.vEmptyLabel = (TextView) findViewById(R.id.emtpy_textview);
    	
    	vlist = (ListView) findViewById(R.id.vlist);
    	
		vMore.setVisibility(View.GONE);
    	vtitle.setText(getString(R.string.title_playing).toUpperCase());
	}

	@Override
	public void bindSlots() {
		vMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPreset();
			}
		});
		
		this.vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CurrPlayListActivity.this.finish();
			}
		});
	
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position includes any header row, but the Spotify header only appears when
				// playingList is empty, so song-list positions map directly onto playingList.
				onClick(position);
			}
			
		});
	}
	
	@Override
	public void initUtils()
	{
		
	}

	/**
	 * A new dialog is built on every press, so dlgPreset always refers to the dialog that the
	 * callbacks below refresh.
	 */
	private void doPreset() {
		dlgPreset = new DlgPresetKey(this);
		dlgPreset.setDlgTitle(mTittle);
		dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
			@Override
			public void onItemClick(final int pos, final List<KeyItem> keyItems) {
				// Refuses the preset when a different key slot already holds this Spotify title.
				// For example, if slot 2 holds "Mix_#~spotify" and the user picks slot 4 for
				// "Mix", the save is rejected. Picking slot 2 again is allowed and overwrites it.
				for (int i = 0; i < keyItems.size(); i++) {
					if (IPlayQueueTypeImpl.isExtSpotify(keyItems.get(i).Source)) {
						String tmpKeyName = mTittle + "_#~spotify";
						if (tmpKeyName.equals(keyItems.get(i).Name) && 
								!tmpKeyName.equals(keyItems.get(pos).Name)) {
							WAApplication.me.toastMessage(CurrPlayListActivity.this, true, getString(R.string.preset_exists));
							return;
						}
					}
				}
				
				final ListInfoItem infoItem = new ListInfoItem(mTittle + "_#~spotify", "SPOTIFY");
				String delQueueName = keyItems.get(pos).Name;
				String strFrontPicUrl = keyItems.get(pos).PicUrl;
				
				String KeySource = keyItems.get(pos).Source;
				// The name of the queue the chosen slot held is sent for deletion, except for
				// Douban and Pandora radio keys, which send an empty name.
				if (!(IPlayQueueTypeImpl.isExtDoubanRadio(KeySource) || IPlayQueueTypeImpl.isExtPandoraRadio(KeySource))) {
					infoItem.setDelQueueName(delQueueName);
				} else
					infoItem.setDelQueueName("");
				// The slot is rewritten locally before the request. On failure setSpotifyPreset
				// blanks it again.
				keyItems.get(pos).Name = mTittle + "_#~spotify";
				keyItems.get(pos).Source = "SPOTIFY";
				keyItems.get(pos).PicUrl = "";
				keyItems.get(pos).isRadioKey = false;
				
				WAApplication.me.showProgDlg(CurrPlayListActivity.this, true, getString(R.string.pleasewait));
				// Hides the progress dialog after 5 seconds whether or not the preset request has
				// answered.
				uihd.postDelayed(new Runnable() {

					@Override
					public void run() {
						WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
					}
				}, 5000);
				setSpotifyPreset(keyItems, delQueueName, strFrontPicUrl, pos);
			}

			@Override
			public void onCliear() {
				MusicPushHelper.presetClearKey();
			}
		});

		showPresetDlg();
	}

	private void setSpotifyPreset(final List<KeyItem> keyItems, final String deleQueueName, final String strFontPicUrl, final int keyIndex) {
		// keyIndex is 0-based in the dialog, but the device numbers preset keys from 1, so slot 0
		// is sent as key 1.
		MusicPushHelper.setSpotifyPreset(keyItems, keyIndex+1, new IDlnaQueryListener() {
			@Override
			public void onSuccess(Map datamap) {
				WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
				WAApplication.me.toastMessage(CurrPlayListActivity.this, true, getString(R.string.preset_ok));
				if (uihd != null) {
					uihd.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread because the dialog's views are updated. The
							// old icon is cleared using the name and picture URL the slot held
							// before it was overwritten.
							dlgPreset.clearFrontIcon(deleQueueName, strFontPicUrl);
							dlgPreset.refreshSuccessItems(keyItems.get(keyIndex));
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable error) {
				WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
				WAApplication.me.toastMessage(CurrPlayListActivity.this, true, getString(R.string.preset_failed));
				if (uihd != null) {
					keyItems.get(keyIndex).Name = "";
					keyItems.get(keyIndex).PicUrl = "";
					keyItems.get(keyIndex).Source = "";
					keyItems.get(keyIndex).isRadioKey = false;
					uihd.post(new Runnable() {
						@Override
						public void run() {
							dlgPreset.refreshFailedItems(keyItems.get(keyIndex), keyIndex);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Shows a progress dialog with a 10-second fallback dismissal. The preset dialog itself only
	 * opens once the key mapping has been fetched.
	 */
	private void showPresetDlg() {
		WAApplication.me.showProgDlg(this, true, WAApplication.me.getResources().getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
			}
		}, 10000);

		MusicPushHelper.getKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
			@Override
			public void onSuccess(final List<KeyItem> keyItems) {
				WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
				// Also cancels the 10-second fallback dismissal posted above, since the dialog has
				// already been hidden.
				uihd.removeCallbacksAndMessages(null);

				if (uihd != null) {
					uihd.post(new Runnable() {
						@Override
						public void run() {
							// The isShowing check keeps a second fetch from reopening a dialog
							// that is already visible.
							if (dlgPreset != null && !dlgPreset.isShowing()) {
								dlgPreset.showAtLocation(vlist, Gravity.CENTER, 0, 0);
								dlgPreset.setKeyItems(keyItems);
							}
						}
					});
				}
			}

			@Override
			public void onFailed(Throwable error) {
				WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
				uihd.removeCallbacksAndMessages(null);
			}
		});
	}
	
	
	private void onClick(int pos){
		// Guards against header clicks and stale positions. Spotify-tagged tracks are ignored
		// because playback is not started from this list for them.
		if (playingList.size()>pos)
		{
			if (!playingList.get(pos).sourceType.contains("SPOTIFY")) {
				MusicPushHelper.playQueue(playingList.get(pos).sourceType, pos);
				WAApplication.me.showProgDlg(this, true, getString(R.string.pleasewait));
				final java.util.Timer dlgtimer = new java.util.Timer();
				// The Timer runs on a background thread, so closing the activity one second after
				// the play command is posted back to uihd.
				dlgtimer.schedule(new java.util.TimerTask() 
				{
					public void run() {
						WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
						uihd.post(new Runnable() {
							@Override
							public void run() {
								CurrPlayListActivity.this.finish();
							}
						});
					}
				}, 1000);	
			}
		}

	}
	
	/**
	 * Builds a fresh adapter over playingList. Callers set a new adapter after every change to the
	 * list instead of notifying the old one, except the observer callback.
	 */
	private BaseAdapter createAdapter() {
		adapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View view, ViewGroup parent) {
				if(view == null)
					view = LayoutInflater.from(CurrPlayListActivity.this).inflate(R.layout.item_current_playing_queue, null);
				
				TextView vsongname = (TextView) view.findViewById(R.id.vsong_name);
				TextView vsingername = (TextView) view.findViewById(R.id.vsinger_name);
				TextView vduration = (TextView) view.findViewById(R.id.vduration);
				ImageView vbtnDel = (ImageView) view.findViewById(R.id.vimg_del);
				vbtnDel.setImageResource(R.drawable.select_icon_search_del_history);
				FontManager.changeFonts((ViewGroup)view);
				
				final AlbumInfo item = playingList.get(position);
				vsongname.setText(item.title);
				vsingername.setText(item.artist + "-" + item.album);
				
				// Durations are in milliseconds, and 0 and 1 are treated as unknown and shown
				// blank. For example, 215000 becomes 215 seconds before formatting.
				if ((item.duration != 0)&&(item.duration != 1)) {
					vduration.setText(ModelUtil.toTimeString(item.duration / 1000));
				} else {
					vduration.setText("");
				}
				
				// Captures this row's position, so rows must be rebuilt after any removal or the
				// button would delete the wrong index.
				vbtnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteItem(position);
					}
				});

				if(WAApplication.me.CurrentDevice!=null)
				{
					
					DeviceInfoExt deviceInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
					String tmpArtist = deviceInfoExt.albumInfo.artist;
					String tmpAlbum = deviceInfoExt.albumInfo.album;
					String tmpTitle = deviceInfoExt.albumInfo.title;
					
					// The device reports missing tags as "<UNKNOWN>". These become empty strings
					// so they can match queue items whose fields are empty.
					if (tmpArtist.toUpperCase().contains("<UNKNOWN>")) 
						tmpArtist = "";
					
					if (tmpAlbum.toUpperCase().contains("<UNKNOWN>")) 
						tmpAlbum = "";
					
					if (tmpTitle.toUpperCase().contains("<UNKNOWN>")) 
						tmpTitle = "";
					
					// Highlights the row whose title, album and artist all equal the device's
					// current track. Every other row is drawn in white.
					if (
				    	   (tmpTitle.equals(item.title)) &&
				    	   (tmpAlbum.equals(item.album)) &&
				    	   (tmpArtist.equals(item.artist))
						)
					{
						vsongname.setTextColor(WAApplication.me.getResources().getColor(R.color.song_title_fg));
					}
					else
					{
						vsongname.setTextColor(WAApplication.me.getResources().getColor(R.color.white));
					}
				}
				
			
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return playingList.size();
			}
		};
		return adapter;
	}	
	
	/**
	 * Compares play URIs with surrounding whitespace trimmed and returns the first match. It
	 * returns 0 both when nothing matches and when the list is empty.
	 */
	public int getItemIndex(String playingUri)
	{
		for (int i = 0;i < playingList.size();i++)
		{
			String trim = playingList.get(i).playUri.trim();
			if (trim.equals(playingUri.trim())) {
				return i;
			}
		}
		return 0;
	}
		
	private void deleteItem(final int position) {
		WAApplication.me.showProgDlg(this, true, getString(R.string.pleasewait));
		final java.util.Timer dlgtimer = new java.util.Timer();
		dlgtimer.schedule(new java.util.TimerTask() 
		{
			
			public void run() {
				WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
			}
		}, 6000);
			
		// The device's track range is 1-based and inclusive, so removing local index 3 sends the
		// range 4 to 4.
		MusicPushHelper.removeTracksInQueue(position + 1, position + 1, new IDlnaQueryListener() {
			
			@Override
			public void onSuccess(Map datamap) {
				uihd.post(new Runnable() {
					
					@Override
					public void run() {
						boolean bJudgeOk = false;
						
						// Requires every field used by the comparison below to be non-null, so the
						// equals calls cannot throw on a missing tag.
						if (
								(WAApplication.me.CurrentDevice.devInfoExt.albumInfo != null)&&
								(WAApplication.me.CurrentDevice.devInfoExt.albumInfo.creator != null)&&
								(WAApplication.me.CurrentDevice.devInfoExt.albumInfo.album != null)&&
								(WAApplication.me.CurrentDevice.devInfoExt.albumInfo.title != null)&&
								
								(CurrPlayListActivity.this.playingList != null)&&
								(CurrPlayListActivity.this.playingList.get(position) != null)&&
								(CurrPlayListActivity.this.playingList.get(position).creator != null)&&
								
								(CurrPlayListActivity.this.playingList.get(position).album != null)&&
								(CurrPlayListActivity.this.playingList.get(position).title != null)
						   )
						{
							bJudgeOk = true;
						}
						
						// The deleted track is the one currently playing: move playback on
						if (
				    	   (bJudgeOk)&&
				    	   (WAApplication.me.CurrentDevice.devInfoExt.albumInfo.creator.equals(CurrPlayListActivity.this.playingList.get(position).creator)) &&
				    	   (WAApplication.me.CurrentDevice.devInfoExt.albumInfo.album.equals(CurrPlayListActivity.this.playingList.get(position).album)) &&
				    	   (WAApplication.me.CurrentDevice.devInfoExt.albumInfo.title.equals(CurrPlayListActivity.this.playingList.get(position).title))
						)
						{
							int tPos = -1;
							
							int curSize = CurrPlayListActivity.this.playingList.size();
							
							int toPlayIndex = -1;
							// Worked cases, all with the local list not yet shrunk. With 5 tracks
							// and the last one (index 4) deleted, the track at 0 is played from
							// index 0. With index 2 deleted, the track now at 3 is looked up for
							// its queue name, and playback starts at index 2, where that track
							// sits on the device once the deletion takes effect. With a single
							// track, tPos stays -1 and nothing is played.
							if (curSize >= 1)
							{
								if (curSize == 1)
								{
									tPos = -1;
								}
								else
								{
									if (position == (curSize - 1)) {
										tPos = 0;
										toPlayIndex = 0;
									}
									else
									{
										tPos = position + 1;
										toPlayIndex = position;
									}
								}
							}
							
							final int nextPosition = tPos;
							if (nextPosition > -1) {				
								try {
									MusicPushHelper.playQueue(CurrPlayListActivity.this.playingList.get(nextPosition).sourceType, toPlayIndex);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
							
						}
						
						
						
						// The local row is removed three seconds after the device confirms, on the
						// UI thread, and the list is then rebuilt and scrolled to the playing
						// track.
						final java.util.Timer dlgtimer = new java.util.Timer();
						dlgtimer.schedule(new java.util.TimerTask() 
						{
							
							public void run() {
								WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
							
								uihd.post(new Runnable() {
									
									@Override
									public void run() {
										try
										{
											WAApplication.me.toastMessage(CurrPlayListActivity.this, true, getString(R.string.txt_msg_delete_song_success));
											
											playingList.remove(position);
											vlist.setAdapter(createAdapter());
											vlist.setSelection(getItemIndex(WAApplication.me.CurrentDevice.devInfoExt.getDlnaTrackURI()));
										}
										catch(Exception e)
										{
											e.printStackTrace();
										}
										
										
										// Recomputed outside the try, so the empty label is still
										// updated even if the removal above throws.
										if (playingList.size() <= 0) {
											vEmptyLabel.setVisibility(View.VISIBLE);
										} else {
											vEmptyLabel.setVisibility(View.GONE);
										}
									}
								});
								
							}
						},3000); 
						
					}
				});
			}
			
			
			@Override
			public void onFailure(Throwable error) {
				// On failure the local list is left unchanged and only the dialog and a toast
				// react. The 6-second timer is not cancelled here.
				WAApplication.me.showProgDlg(CurrPlayListActivity.this, false, null);
				String msgDelFailure = getString(R.string.txt_msg_delete_song_failed);
				WAApplication.me.toastMessage(CurrPlayListActivity.this, true, msgDelFailure);
				
				
			}
		});
	}



	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			updateByMessageMenuObject((MessageMenuObject)data);
		}
	}
	
	private void updateByMessageMenuObject(final MessageMenuObject msg) {
		// Other slide-menu message types are ignored. Hiding a fragment only redraws the current
		// rows and does not refetch the queue.
		if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
			if (uihd != null) {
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

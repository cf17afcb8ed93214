/*
 * Lists the stations of one city and lets the user play one or save it to a preset key. initView
 * sets up the adapter and image loader, shows the upper-cased city name and fetches that city's
 * stations with the name as the key; bindSlots, which uses the button and adapter from initView,
 * wires back, row play and the per-row more button. Row taps and presets turn the tapped item into
 * an AlbumInfo with GenerDetailItem.convert before it is played or stored.
 */
package com.galsaza.view.pagesmsccontent.iheartradio;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.iheartradio.IHeartRadioAction;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.adapter.iheartradio.IHRMainCityDetailAdapter;
import com.galsaza.adapter.iheartradio.IHRMoreClickListener;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.iheartradio.CityDetailItem;
import com.galsaza.model.iheartradio.GenerDetailItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Arrays;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

public class FragTabIHeartRadioMainCityDetails extends FragTabBackBase
{
	ListView vlist;
	TextView vtitle;
	Button vback;

	/**
	 * Holds the fetched stations; row taps and the more-button listener read items back from it by
	 * position.
	 */
	IHRMainCityDetailAdapter adapter;
	/**
	 * Used only to hide the wait dialog three seconds after playback starts.
	 */
	Handler uihd = new Handler();
	/**
	 * Created in initView and given to the adapter; onPause clears its cache.
	 */
	ImageLoader mImageLoader;
	/**
	 * City name set by the caller; it must be non-null when initView upper-cases it, and
	 * loadCityDetails sends it as the query.
	 */
	String detailTitle;
	/**
	 * Each more-button tap replaces this with a new dialog.
	 */
	DlgPresetKey dlgPreset;
	
	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}
	
	public String getDetailTitle() {
		return detailTitle;
	}

	@Override
	public boolean hasMoreDialog() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_iheartradio_main;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		// The loader exists only after initView, so a pause before that skips the cache clear.
		if(mImageLoader!=null) mImageLoader.clearCache();
		super.onPause();
	}

	@Override
	public void initView() {
		vlist = (ListView) cview.findViewById(R.id.vlist);
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);

		adapter = new IHRMainCityDetailAdapter(getActivity());
		vlist.setAdapter(adapter);
		// Shown upper-cased, e.g. "boston" becomes "BOSTON".
		vtitle.setText(getDetailTitle().toUpperCase());
		
		
		mImageLoader = new ImageLoader(getActivity());
		// The loader is attached before the fetch so the first rows can already load logos.
		adapter.setImageLoader(mImageLoader);
		loadCityDetails();
	}

	@Override
	public void bindSlots()
	{
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBack(getActivity());
			}
		});
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				GenerDetailItem detailItem = (GenerDetailItem)adapter.getItem(position);
				
				// Plays the single station as a one-element queue under a radio source named
				// iHeartRadio with an empty SearchUrl, starting at index 0.
				AlbumInfo album = GenerDetailItem.convert(detailItem);
				SourceItemBase source = new SourceItemBase();
				source.Name = "iHeartRadio";
				source.Source = "iHeartRadio";
				source.SearchUrl = "";
				source.isRadio = true;
				MusicPushHelper.playQueueWithSegment(source, Arrays.asList(album), 0);		
				
				// 显示播放控制
				showPlayCtrl();
			}
		});
		
		adapter.setOnHRMoreClickListener(new IHRMoreClickListener()
		{
			@Override
			public void onItemClickListener(View item, final int position) {
				final GenerDetailItem detailItem = (GenerDetailItem)adapter.getItem(position);
				// The listener below reads the dlgPreset field when it fires, so it gets whichever
				// dialog was opened last.
				dlgPreset = new DlgPresetKey(getActivity());
				
				dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
					
					@Override
					public void onItemClick(int pos, List<KeyItem> keyItems) {
						presetRadioAt(pos, keyItems, detailItem, dlgPreset);
					}
					
					// Clearing a key needs no extra work here.
					@Override
					public void onCliear() {
						
					}
				});
				dlgPreset.showPresetItems(getActivity());
			}
		});
	}

	@Override
	public void initUtils() {

	}
	
	/**
	 * Builds the inputs for DlgPresetKey.presetRadioAt to store the station on slot keyPos: a
	 * parent entry named iHeartRadio, the station as AlbumInfo, and position info with the logo
	 * and the album serialized to XML by convert2Xml.
	 */
	private void presetRadioAt(int keyPos, List<KeyItem> keyItems, GenerDetailItem detailItem, DlgPresetKey dlgPreset)
	{
		ListInfoItem parentItem = new ListInfoItem(
				"iHeartRadio", "iHeartRadio", "");
		
		AlbumInfo albumInfo = GenerDetailItem.convert(detailItem);		
		DlgPresetKey.PresetPositionInfo positionInfo = new DlgPresetKey.PresetPositionInfo(keyPos, detailItem.logo, true, true, XmlAlbumInfo.convert2Xml(albumInfo, true));
		
		DlgPresetKey.presetRadioAt(getActivity(), dlgPreset, parentItem, albumInfo, positionInfo, keyItems);
	}
	
	/**
	 * Needs the host to be a MusicContentPagersActivity; opens its play panel and shows a wait
	 * dialog that uihd hides after 3000 ms.
	 */
	@SuppressWarnings("deprecation")
	private void showPlayCtrl() {
		((MusicContentPagersActivity) getActivity()).showSlidingUpPanel(true);
		WAApplication.me.showProgDlg(getActivity(), true, getActivity()
				.getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false,
						null);
			}
		}, 3000);
	}
	
	void loadCityDetails()
	{
		// Of the two onSuccess overloads, the Object one is empty and only the typed list one
		// fills the adapter.
		IHeartRadioAction.getCityDetails(getDetailTitle(), new IHeartRadioAction.IHRCityDetailResponseListener() {
			
			@Override
			public void onSuccess(Object response) {
				
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				// On failure loading still ends, and the empty view reflects the adapter's current
				// rows before the fail toast.
				showContentView(true);
				showEmptyView();
				
				String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
				WAApplication.me.toastMessage(getActivity(), true, loadfail);
			}
			
			@Override
			public void onSuccess(List<CityDetailItem> cityDetailItems) {
				// The list is set and redrawn before the empty check so getCount sees the new
				// stations.
				adapter.setCityDetailItems(cityDetailItems);
				adapter.notifyDataSetChanged();	
				showContentView(true);
				showEmptyView();
			}
		});
	}
	
	/**
	 * Zero stations shows the empty view; any other count hides it.
	 */
	private void showEmptyView() {
		if (adapter.getCount() == 0) {
			showEmptyView(cview, true);
		} else {
			showEmptyView(cview, false);
		}
	}
}

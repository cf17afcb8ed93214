/*
 * Lists the DLNA media servers currently known to DlnaPlayerData and opens a browsing page for the
 * server the user taps. Each onCreateView reuses one inflated view and runs initView, bindSlots
 * and initUtils in that order. initView looks up the widgets and copies the server list into a new
 * adapter, bindSlots wires the back button and row taps, and initUtils applies fonts and the
 * title. The title text lives in detailTitle, which the caller sets and which is carried across
 * recreation in the saved state.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.DeviceServerAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.utils.FontManager;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.meta.Device;

public class FragTabMusicRemote extends FragTabFavoriteBase implements IInitView {

	ListView vlist;
	Button vmore;
	/**
	 * Starts empty so reupdateUI can upper-case it before any title is set; onCreate restores it
	 * from the bundle key detailTitle.
	 */
	String detailTitle = "";

	DeviceServerAdapter adapter;
	
	private View cview;
	private ImageView tvLine = null;
	TextView vtitle = null;
	/**
	 * Set in onCreate; initUtils writes the title only when it is true.
	 */
	private boolean isOnCreated = false;
	Handler  hd = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("vfrag", getClass().getSimpleName() + ",onCreate ,savedInstanceState=" + savedInstanceState);
		isOnCreated = true;
		
		if(savedInstanceState != null)
		{
			detailTitle = savedInstanceState.getString("detailTitle");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("vfrag", getClass().getSimpleName() + ",onCreateView");
		// The inflated view is kept across onCreateView calls. When it is reused it is first
		// removed from any parent it still has, since a view that has a parent cannot be added to another.
		if (cview == null)
		{
			// Inflated with no parent, so the root view takes no layout parameters from container.
			cview = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
		}
		else if (cview.getParent() != null)
		{
			((ViewGroup)cview.getParent()).removeView(cview);
		}
		
		// initView must run first because bindSlots and initUtils use the widgets and adapter it
		// sets. Since all three run on every onCreateView, the adapter and the server list are
		// rebuilt each time.
		initView();
		bindSlots();
		initUtils();
		
		return cview;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("detailTitle", detailTitle);
		
		Log.v("vfrag", getClass().getSimpleName() + ",onSaveInstanceState");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("vfrag", getClass().getSimpleName() + ",onActivityCreated");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.v("vfrag", getClass().getSimpleName() + ",onViewCreated");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.v("vfrag", getClass().getSimpleName() + ",onResume ");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.v("vfrag", getClass().getSimpleName() + ",onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.v("vfrag", getClass().getSimpleName() + ",onStop");
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("vfrag", getClass().getSimpleName() + ",onDestroy");
	}
	
	private void reupdateUI(boolean needCoordsInfo)
	{
		vtitle.setText(detailTitle.toUpperCase());
		
	}
	@Override
	public void initView() {
		
		tvLine = (ImageView)cview.findViewById(R.id.tv_select_line);
		vlist = (ListView) cview.findViewById(R.id.vlist);
		vtitle = ((TextView)cview.findViewById(R.id.vtitle));
		vmore = (Button)cview.findViewById(R.id.vmore);
		vmore.setBackgroundResource(R.drawable.select_icon_refresh_dev);
		// On this page the refresh button is hidden and the underline image is shown.
		vmore.setVisibility(View.INVISIBLE);
		tvLine.setVisibility(View.VISIBLE);


		adapter = new DeviceServerAdapter(getActivity());
		vlist.setAdapter(adapter);

		// Devices are copied one by one out of the shared ArrayAdapter into a separate list as
		// they stand at this moment, so the adapter here holds its own list.
		ArrayAdapter<Device> arrayAdapterMedias = DlnaPlayerData.me().getMediaServers();
		List<Device> mediaServers = new ArrayList<Device>();
		for(int i=0;i<arrayAdapterMedias.getCount();i++){
			mediaServers.add(arrayAdapterMedias.getItem(i));
		}
		adapter.setMediaServers(mediaServers);

	}
	@Override
	public void bindSlots() {
		
		vlist.setLongClickable(false);
		bindListViewOnScrollListener(vlist);
		cview.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBack(getActivity());
			}
		});
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The row position indexes the same list that initView gave the adapter.
				Device d = adapter.getMediaServers().get(arg2);

				boolean isSinglePage = false;  // 这里写死使用多页面
				if(isSinglePage){
					FragTabMusicRemoteDetails details = new FragTabMusicRemoteDetails();
					details.setMediaServer(d);
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, details, true);
				}else{
					
					// Each tap builds a new multi-page fragment with the device, a null content
					// item and the server's friendly name as its title, then adds it over
					// R.id.vfrag.
					FragTabMusicRemoteDetailsMulti details  = new FragTabMusicRemoteDetailsMulti();
					details.setMediaServer(d);
					details.setContentItem(null);
					details.setDetailTitle(d.getDetails().getFriendlyName());
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, details, true);
				}
			}
		});
	}
	@Override
	public void initUtils() {
		
		// Fonts are applied over the whole inflated tree each time the view is created.
		FontManager.changeFonts((ViewGroup)cview);
		
		if(isOnCreated)
		{
			reupdateUI(true);
		}
	}

	
	/**
	 * Takes effect only if it is called before the view is created, because initUtils is where the
	 * title is written.
	 */
	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}
}

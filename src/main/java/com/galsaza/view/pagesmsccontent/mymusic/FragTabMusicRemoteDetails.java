/*
 * Browses the ContentDirectory of one UPnP media server, one container level at a time. When the
 * view is created, loadContent asks the server for the root container and shows its children under
 * a synthetic root row; each listing is cached by container id. Tapping a container browses it and
 * shows its children under the tapped row, which is marked with its own container as parent.
 * Tapping that header row restores the cached listing of the level above. Browse results are
 * scanned on the callback's thread, while adapter changes are posted to uihd.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.DeviceServerDetailsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ContentItem;
import com.galsaza.utils.FontManager;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.ui.ContentBrowseActionCallbackImpl;
import org.jupnp.support.model.container.Container;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class FragTabMusicRemoteDetails extends FragTabFavoriteBase implements IInitView {
	/**
	 * Object id of the root container in a UPnP ContentDirectory, and also the cache key for the
	 * top-level listing.
	 */
	private static final String RootID0 = "0";
	
	Device mediaServer;
	public void setMediaServer(Device mediaServer) {
		this.mediaServer = mediaServer;
	}
	
	private boolean isMediaServerNull()
	{
		return mediaServer == null;
	}
	
	ListView vlist;
	Button vmore;
	DeviceServerDetailsAdapter contentListAdapter;
	String detailTitle = "";
	
	private View cview;
	private ImageView tvLine = null;
	TextView vtitle = null;
	private boolean isOnCreated = false;
	/**
	 * Posts adapter changes from browse callbacks onto the thread that created the fragment.
	 */
	Handler  uihd = new Handler();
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
		if (cview == null)
		{
			cview = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
		}
		else
		{
			ViewGroup parent = (ViewGroup)cview.getParent();
			if (parent != null)
			{
				parent.removeView(cview);
			}
		}
		
		// initView calls loadContent, so a new root browse starts every time onCreateView runs.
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
		vmore.setVisibility(View.VISIBLE);
		tvLine.setVisibility(View.VISIBLE);

		contentListAdapter = new DeviceServerDetailsAdapter(getActivity(), android.R.layout.simple_list_item_1);
		vlist.setAdapter(contentListAdapter);
		loadContent();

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
		vlist.setOnItemClickListener(contentItemClickListener);
	}
	
	private void loadContent()
	{
		// If no server is set, or the application has no UPnP service, nothing is requested and
		// the list stays empty.
		if(!isMediaServerNull())
		{
			final Device device = mediaServer;
			final Service service = device.findService(new UDAServiceType("ContentDirectory"));
			AndroidUpnpService upnpService = WAApplication.me.upnpservice;
			if(upnpService != null)
			{
				// The root container is built locally with id RootID0 rather than read from the
				// server.
				final Container rootContainer = createRootContainer(service); 
				upnpService.getControlPoint().execute(new ContentBrowseActionCallbackImpl(service, rootContainer){
					@Override
					public void onReceiveCallback(final ArrayList<ContentItem> contentItems)
					{
						// Each child's container info is scanned on the callback's thread, before
						// the UI work is posted.
						for(ContentItem ci : contentItems)
						{
							DIDLContentScanner.doScanContainerInfo(ci.getContainer());
						}
						uihd.post(new Runnable() {
							@Override
							public void run() {
								contentListAdapter.clear();
								// The synthetic root row goes at index 0 of the same list that is
								// cached below, so the cached root listing includes it.
								contentItems.add(0, new ContentItem(rootContainer, service, true));
								contentListAdapter.addAll(contentItems);
								contentListAdapter.notifyDataSetChanged();
								
								// Cached under RootID0 so that stepping back from a first-level
								// container, whose parent id is 0, finds this listing.
								contentItemCacher.put(RootID0, contentItems);
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * Maps a container id to the rows last shown for it, header row included; an entry is replaced
	 * on each new browse of that id and never removed.
	 */
	LinkedHashMap<String, List<ContentItem>> contentItemCacher = new LinkedHashMap<String, List<ContentItem>>();
	
	AdapterView.OnItemClickListener contentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			final ContentItem content = contentListAdapter.getItem(position);
			// A non-null parent container marks the header row of a listing, because opening a
			// container stores that container on its row.
			Container parentContainer = content.getParentContainer();
			if(parentContainer != null)
			{
				WAApplication.me.toastMessage(getActivity(), true, "返回到上层的Container :pid="+parentContainer.getParentID());
				//返回上层
				List<ContentItem> cacheContents = contentItemCacher.get(parentContainer.getParentID());
				// Clearing the mark lets the same row open its container again when it is tapped
				// later in the parent listing.
				content.setParentContainer(null);
				
				contentListAdapter.clear();
				contentListAdapter.addAll(cacheContents);
				contentListAdapter.notifyDataSetChanged();
			}
			else if(content.isContainer())
			{
				final Container originalContainer = content.getContainer();
				if(originalContainer.getId().equals(RootID0))
				{
					// A container with id RootID0 only shows a toast and is not browsed.
					WAApplication.me.toastMessage(getActivity(), true, "RootID0");
				}
				else
				{
					// Marks the tapped row before browsing, so that once it heads the child
					// listing, a tap on it goes back up.
					content.setParentContainer(originalContainer);
					AndroidUpnpService upnpService = WAApplication.me.upnpservice;
					if(upnpService != null)
					{
						Service service = content.getService();
						
						upnpService.getControlPoint().execute(new ContentBrowseActionCallbackImpl(service, originalContainer) {
							@Override
							public void onReceiveCallback(final ArrayList<ContentItem> contentItems)
							{
								for(ContentItem ci : contentItems)
								{
									DIDLContentScanner.doScanContainerInfo(ci.getContainer());
								}
								uihd.post(new Runnable() {

									@Override
									public void run() {
										contentListAdapter.clear();
										// The tapped row becomes row 0 of the child listing, and
										// the list including that row is what gets cached.
										contentItems.add(0, content);
										contentListAdapter.addAll(contentItems);
										contentListAdapter.notifyDataSetChanged();
										
										contentItemCacher.put(originalContainer.getId(), contentItems);
									}
								});
							}
						});
		
					}
				}

			}
			else
			{
				// A row that is neither a header nor a container only toasts the value of its
				// item's first resource.
				String url = content.getItem().getFirstResource().getValue();
				WAApplication.me.toastMessage(getActivity(), true, "??"+url);
			}
			
		}
	};
	
	/**
	 * Builds the root container locally with id RootID0 and a title naming the device that owns
	 * service; no server call is made.
	 */
	protected Container createRootContainer(Service service) {
		Container rootContainer = new Container();
		rootContainer.setId(RootID0);
		rootContainer.setTitle("Content Directory on " + service.getDevice().getDisplayString());
		return rootContainer;
	}
	
	@Override
	public void initUtils() {
		
		FontManager.changeFonts((ViewGroup)cview);
		
		if(isOnCreated)
		{
			reupdateUI(true);
		}
	}

	
	/**
	 * Takes effect only if it is set before initUtils runs, since initUtils writes it to the
	 * header.
	 */
	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}
}

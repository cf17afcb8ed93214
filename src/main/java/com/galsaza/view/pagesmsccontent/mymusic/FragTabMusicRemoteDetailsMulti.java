/*
 * Shows one level of a UPnP media server's ContentDirectory as a list, where the user can open
 * folders or play tracks. initView builds the list and its adapter, then calls loadContent.
 * loadContent browses the container given by setContentItem, or a root container when none was
 * set, through the application's control point. The callback filters the results and posts them to
 * the uihd handler, which refills the adapter. Tapping a folder adds a new instance of this
 * fragment that shares the same server and takes the folder's title; tapping a track queues the
 * listed entries from that position. Because loadContent returns early when mediaServer is null,
 * setMediaServer must be called before the view is built or nothing loads.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.adapter.DeviceServerDetailsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ContentItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.FontManager;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.ui.ContentBrowseActionCallbackImpl;
import org.jupnp.support.model.container.Container;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class FragTabMusicRemoteDetailsMulti extends FragTabFavoriteBase implements IInitView {

	DeviceServerDetailsAdapter contentListAdapter;
	Device mediaServer;
	ListView vlist;
	Button vmore;
	/**
	 * Starts empty so that reupdateUI can upper-case it even when setDetailTitle was never called;
	 * onCreate restores it from saved state, and it is also used as the queue's source name on
	 * playback.
	 */
	String detailTitle = "";
	private ImageView tvLine = null;
	
	public void setContentItem(ContentItem contentItem)
	{
		this.contentItem = contentItem;
	}
	
	public void setMediaServer(Device mediaServer)
	{
		this.mediaServer = mediaServer;
	}
	
	
	private boolean isMediaServerNull()
	{
		return mediaServer == null;
	}
	
	
	/**
	 * Object id of the ContentDirectory root, used by createRootContainer when no content item was
	 * supplied.
	 */
	private static final String RootID0 = "0";
	
	ImageLoader imageLoader;
	
	
	
	TextView vtitle = null;
	
	
    /**
     * Set only in onCreate; initUtils refreshes the title only after this flag is true.
     */
    private boolean isOnCreated = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("vfrag", getClass().getSimpleName() + ",onCreate ,savedInstanceState="+savedInstanceState);
		isOnCreated = true;
		if(savedInstanceState != null)
		{
			detailTitle = savedInstanceState.getString("detailTitle");
		}
		// A loader is created on each onCreate and handed to the adapter in initView; onPause
		// clears its cache, so images are fetched again after the fragment resumes.
		imageLoader = new ImageLoader(getActivity());
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_music_folder_playing_details;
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
	public void onViewCreated(View view, Bundle savedInstanseState) {
		super.onViewCreated(view, savedInstanseState);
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
		imageLoader.clearCache();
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
	
	
	/**
	 * Depends on vtitle, which initView assigns, so it must run after initView; the needCoordsInfo
	 * argument is not read.
	 */
	private void reupdateUI(boolean needCoordsInfo)
	{

		
		vtitle.setText(detailTitle.toUpperCase());
		
	}


	@Override
	public void initView() {
		tvLine = (ImageView) cview.findViewById(R.id.tv_select_line);
		vlist = (ListView)cview.findViewById(R.id.vlist);
		vtitle = (TextView)cview.findViewById(R.id.vtitle);
		vmore = ((Button) cview.findViewById(R.id.vmore));
		vmore.setBackgroundResource(R.drawable.select_icon_refresh_dev);
		vmore.setVisibility(View.INVISIBLE);
		tvLine.setVisibility(View.VISIBLE);
		contentListAdapter = new DeviceServerDetailsAdapter(getActivity(), android.R.layout.simple_list_item_1);
		vlist.setAdapter(contentListAdapter);
		contentListAdapter.setImageLoader(imageLoader);
		
		// A null contentItem means this instance browses the server root rather than a subfolder.
		loadContent(contentItem);	
	}

	AdapterView.OnItemClickListener contentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			ContentItem content = contentListAdapter.getItem(position);
			// Folders open a nested copy of this fragment; any other entry starts playback.
			if(content.isContainer())
			{
				// The child needs the same server instance because its own loadContent returns
				// early when mediaServer is null.
				FragTabMusicRemoteDetailsMulti multiDetails = new FragTabMusicRemoteDetailsMulti();
				multiDetails.setContentItem(content);
				multiDetails.setMediaServer(mediaServer);
				multiDetails.setDetailTitle(content.getContainer().getTitle());
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, multiDetails, true);
			}else {
				content.getItem();
				// Copies every adapter row, folders included, so the clicked position indexes the
				// same entry in this list; for example, tapping row 2 passes position 2, which is
				// that tapped row here.
				List<ContentItem> contentItems = new ArrayList<ContentItem>();
				int count = contentListAdapter.getCount();
				for(int i = 0; i < count; i++)
				{
					contentItems.add(contentListAdapter.getItem(i));
				}
				if(mediaServer != null)
				{
					// The queue source is labelled with the server's friendly name and this
					// folder's title; with no server, nothing is played.
					String fname = mediaServer.getDetails().getFriendlyName();
		            SourceItemBase baseItem = new SourceItemBase();
		            baseItem.Name = fname;
		            baseItem.Source = detailTitle;
		            baseItem.SearchUrl = "";
		            baseItem.isRadio = false;
					MusicPushHelper.playQueueMDSWithSegment(baseItem, contentItems, position);
				}
			}
		}
	};
	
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
	
	
	/**
	 * Browse results arrive in a callback, so adapter updates are posted here to run on the thread
	 * that created this handler.
	 */
	Handler uihd = new Handler();
	
	Handler hd = new Handler();
	
	private ContentItem contentItem = null;
	
	private void loadContent(ContentItem contentItem)
	{
		if(isMediaServerNull())
		{
			return;
		}
        final Device device = mediaServer;
        Service service = device.findService(new UDAServiceType("ContentDirectory"));

        AndroidUpnpService upnpService = WAApplication.me.upnpservice;
        if(upnpService == null) {
        	return;
        }
        
        
        Container rootContainer = null;
        if(contentItem == null)
        {
        	// With no item set, a root container is synthesised so the same browse call works at
        	// the top level.
        	rootContainer = createRootContainer(service);
        }else {
        	rootContainer = contentItem.getContainer();
        }

        // Hides the list while browsing; both the success path and the failure path show it again.
        showContentView(false);
        upnpService.getControlPoint().execute(
                new ContentBrowseActionCallbackImpl(service, rootContainer) {

                    @Override
                    public void onReceiveCallback(ArrayList<ContentItem> contentItems) {
                    	
                    	// keep items and audio folders, drop image and video folders
                    	final List<ContentItem> destItems = new ArrayList<ContentItem>();
                    	// Keeps audio folders, drops image and video folders, and keeps other
                    	// folders and all non-folder items; a folder entry whose container is null
                    	// is dropped.
                    	for(ContentItem c : contentItems)
                    	{
                    		if(c.isContainer())
                    		{
                    			Container container = c.getContainer();
                    			if(container != null)
                    			{
                    				boolean ok = DIDLContentScanner.isAudio(container);
                    				if(ok)
                    				{
                    					destItems.add(c);
                    				}else if(DIDLContentScanner.isImage(container) || DIDLContentScanner.isVedio(container))
                    				{
                    					continue;
                    				}else {
                    					destItems.add(c);
                    				}
                    			}
                    		}else {
                    			destItems.add(c);
                    		}

                    	}
                     
                        uihd.post(new Runnable() {
							@Override
							public void run() {
								// Clearing before addAll replaces the listing instead of appending
								// to it, so a repeated load does not duplicate rows.
								contentListAdapter.clear();
						 		contentListAdapter.addAll(destItems);
						 		contentListAdapter.notifyDataSetChanged();
						 		showContentView(true);
							}
						});

                    }

                    @Override
                    public void failure(ActionInvocation invocation,
                                        UpnpResponse operation,
                                        String defaultMsg) {
                        super.failure(invocation, operation, defaultMsg);
                        // Makes the list visible again so a failed browse does not leave the
                        // content area hidden.
                        showContentView(true);
                    }
                }
        );
    }

	/**
	 * Only the id and title are set; the id selects the server's root in the browse request.
	 */
	protected Container createRootContainer(Service service) {
        Container rootContainer = new Container();
        rootContainer.setId(RootID0);
        rootContainer.setTitle("Content Directory on " + service.getDevice().getDisplayString() );
        return rootContainer;
    }





	@Override
	public void initUtils() {
		FontManager.changeFonts((ViewGroup)cview);
		
		// Refreshes the title only when onCreate has run on this instance.
		if(isOnCreated)
		{
			reupdateUI(true);
		}
	}

	
	
	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}
	
	
}

/*
 * Turns the known devices into ordered rows for a drag-and-swipe list and binds each row to device
 * controls. A sorter arranges masters, their slaves and trailing "end release" placeholder rows,
 * choosing its rules by WAApplication.me.isWifiConnectAP, and setDeviceItems installs the list
 * that getView reads by position. Each row kind is inflated by its own getView* helper; bindSlots
 * then attaches click and seek handlers, and updateHolderView paints background, name, volume,
 * channel, battery, update badge and album art. Handlers send volume and channel changes either
 * straight to a device's DlnaServiceProvider or, for slaves in AP mode, through the master with
 * SlaveDeviceAction, and then mirror the value into the local DeviceInfoExt copies.
 */
package com.galsaza.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dosstingba.R;
import com.views.view.images.FastBlur;
import com.views.view.images.roundimage.RoundImageView;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.backupmode.BackupmodeController;
import com.galsaza.action.backupmode.IBackupmodeListener;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.updatefirmware.FirmwareNameUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.dlg.DlgDeviceDragHolder;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import com.galsaza.view.pagesdevconfig.DeviceNewUpgradeActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Holds the row list, the context used for inflation, dialogs and broadcasts, and devUUIDs, the
 * master uuids recorded by the last sortDevicesByAp or sortDevicesByMask run.
 */
public class DeviceViewNormalModeAdapter extends BaseImageAdapter{
	/**
	 * The single end-release row with END_RELEASE_FIRST_UUID gets the hint layout; rows with
	 * END_RELEASE_REMAIN_UUID get the plain layout.
	 */
	public static final String END_RELEASE_FIRST_UUID = "end release first uuid";
	public static final String END_RELEASE_REMAIN_UUID = "end release remain uuid";
	/**
	 * Rows shown by the list; setDeviceItems refills this same object, and getViewEndReleaseFirst
	 * synchronizes on it while scanning.
	 */
	List<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
	/**
	 * Set only by setDeviceUUIDs; null until a sorter that records uuids has run, which
	 * getDeviceUUIDsLen reports as 0.
	 */
	String[] devUUIDs;
	ImageLoader imageLoader;
	Context context;
	FragMenuContentRT menuContentRT;
	String tmpstr = "";
	
	/**
	 * The context is cast to MusicContentPagersActivity by updatePanel and the album click
	 * handlers and to Activity elsewhere, so any other kind of context fails there with
	 * ClassCastException.
	 */
	public DeviceViewNormalModeAdapter(Context context0, FragMenuContentRT menuContentRT0)
	{
		context = context0;
		menuContentRT = menuContentRT0;
		imageLoader = new ImageLoader(context0);
	}
	
    /**
     * Exchange sort in place: every pair i<j out of order by String.compareTo on Name is swapped,
     * so names b, a, c end as a, b, c; a null Name throws NullPointerException.
     */
    private void sortDevicesByName(DeviceItem[] items) {
    	for (int i = 0; i<items.length; ++i){
    		for(int j = i+1; j<items.length; ++j){
    			if (items[i].Name.compareTo(items[j].Name) > 0) {
    				DeviceItem dtmp = items[i];
    				items[i] = items[j];
    				items[j] = dtmp;
    			}
    		}
    	}
	}
    
    /**
     * Builds the full row list while holding WAUpnpDeviceManager's lock so its device lists are
     * read consistently; the unlock sits in finally so a throwing sorter does not leave the lock
     * held.
     */
    public List<DeviceItem> sortDevices() {
    	List<DeviceItem> devicelist = new ArrayList<DeviceItem>();
    	WAUpnpDeviceManager.me().lock();
    	try {
        	// AP mode groups the manager's master list with the slave list by Router; otherwise
        	// the flat device list is split by role and mask.
        	if (WAApplication.me.isWifiConnectAP) {
        		devicelist = sortDevicesWithAp(WAUpnpDeviceManager.me().getUpnpDeviceMasterList(), new ArrayList<DeviceItem>(WASlaveListDeviceManager.me().getSlavesAll()));
        	} else {
        		devicelist = sortDevicesWithDev(WAUpnpDeviceManager.me().getAllDevices());
        	}
        	// Three placeholder rows close the list: one FIRST row, which carries the drag hint,
        	// then rr REMAIN rows; five devices therefore give eight rows.
        	devicelist.add(createEndReleaseItem(END_RELEASE_FIRST_UUID));
        	final int rr = 2;
        	for(int i=0; i<rr; i++){
        		devicelist.add(createEndReleaseItem(END_RELEASE_REMAIN_UUID));
        	}
    	} finally {
    		WAUpnpDeviceManager.me().unlock();
    	}
    	
    	return devicelist;
    }
    
    /**
     * A row with pendSlave "end release" is routed by generateView to getViewEndRelease, and its
     * uuid decides between the first and the remaining layout.
     */
    private DeviceItem createEndReleaseItem(String uuid) {
		// end release
    	DeviceItem endReleaseItem = new DeviceItem();
		endReleaseItem.pendSlave = "end release";
		endReleaseItem.Name = "解组区";
		endReleaseItem.ssidName = "exit_gp";
		endReleaseItem.uuid = uuid;
		endReleaseItem.Router = "";
		endReleaseItem.IP = "127.0.0.1";
		return endReleaseItem;
    }
    
	/**
	 * Re-sorts an existing row list with the same AP/non-AP switch as sortDevices(); unlike that
	 * path, these sorters record master uuids through setDeviceUUIDs and add one placeholder only
	 * when the input carries none.
	 */
	public List<DeviceItem> sortDevices(List<DeviceItem> items){
    	return WAApplication.me.isWifiConnectAP ? sortDevicesByAp(items) : sortDevicesByMask(items);
    }
    
    /**
     * Orders by group: each master followed by the slaves whose Router equals its uuid, larger
     * groups first. Both input lists are sorted in place, and the method is synchronized on the
     * adapter.
     */
    public synchronized List<DeviceItem> sortDevicesWithAp(List<DeviceItem> masters, List<DeviceItem> slaves) {
    	Collections.sort(masters, new Comparator<DeviceItem>() {
    		@Override
    		public int compare(DeviceItem lhs, DeviceItem rhs) {
    			// Masters by the character-code sum of the uuid's last '-' segment (see
    			// getUUIDAsscii), smaller sums first.
    			return (int) (getUUIDAsscii(lhs.uuid) - getUUIDAsscii(rhs.uuid));
    		}
    	});
    	Collections.sort(slaves, new Comparator<DeviceItem>() {
    		@Override
    		public int compare(DeviceItem lhs, DeviceItem rhs) {
    			// Slaves by Name in natural String order, so each group's slaves come out
    			// alphabetical; a null Name throws.
    			return lhs.Name.compareTo(rhs.Name);
    		}
    	});
    	
    	// STEP 1: group every master with its slaves
    	TreeMap<String, List<DeviceItem>> groupMap = new TreeMap<String, List<DeviceItem>>();
    	TreeMap<String, Integer> groupSizeMap = new TreeMap<String, Integer>();
    	// A slave whose Router matches no master is left out of the result; a master with no
    	// slaves still forms a group of size 1.
    	for (int idx = 0; idx < masters.size(); idx++) {
    		DeviceItem master = masters.get(idx);
    		List<DeviceItem> group = new ArrayList<DeviceItem>();
    		List<DeviceItem> groupSlaves = new ArrayList<DeviceItem>();
    		for (int k = 0; k < slaves.size(); k++) {
    			DeviceItem slave = slaves.get(k);
    			if (slave.Router.equals(master.uuid)) {
    				groupSlaves.add(slave);
    			}
    		}
    		group.add(master);
    		group.addAll(groupSlaves);
    		// A TreeMap keyed by uuid iterates in uuid string order, so the master sort above does
    		// not carry into the groups' order; a duplicate uuid replaces the earlier group.
    		groupMap.put(master.uuid, group);
    		groupSizeMap.put(master.uuid, group.size());
    	}
    	
    	// STEP 2: biggest groups first
    	Integer[] sizeVals = groupSizeMap.values().toArray(new Integer[0]);
    	String[] sizeKeys = groupSizeMap.keySet().toArray(new String[0]);
    	for (int i = 0; i < sizeVals.length; ++i) {
    		for (int j = i+1; j < sizeVals.length; ++j) {
    			if (sizeVals[i].intValue() < sizeVals[j].intValue()) {
    				String tmpKeyi = sizeKeys[i];
    				String tmpKeyj = sizeKeys[j];
    				int tmpSize = sizeVals[j];
    				sizeVals[j] = sizeVals[i];
    				sizeVals[i] = tmpSize;
    				sizeKeys[j] = tmpKeyi;
    				sizeKeys[i] = tmpKeyj;
    			}
    		}
    	}
    	
    	// STEP 3: compose a new list
    	List<DeviceItem> endList = new ArrayList<DeviceItem>();
    	// Each group is appended master first, then its name-sorted slaves; the StringBuffer only
    	// feeds a System.out trace.
    	for (int idx = 0; idx < sizeVals.length; idx++) {
    		List<DeviceItem> group = groupMap.get(sizeKeys[idx]);
    		endList.addAll(group);
    		StringBuffer sbInfo = new StringBuffer();
    		sbInfo.append("sort_device===>" + sizeVals[idx]);
    		for (DeviceItem d : group) {
    			sbInfo.append("  ===>" + d.Name);
    		}
    		System.out.println(sbInfo);
    	}
    	return endList;
    }
    
    /**
     * Non-AP ordering: all masters by uuid character sum, then unmasked slaves, then masked
     * slaves, each by Name. Items whose role is neither master nor slave are left out.
     */
    public synchronized List<DeviceItem> sortDevicesWithDev(List<DeviceItem> items) {
    	List<DeviceItem> masterList = new ArrayList<DeviceItem>();
    	List<DeviceItem> unmaskSlaveList = new ArrayList<DeviceItem>();
    	List<DeviceItem> maskSlaveList = new ArrayList<DeviceItem>();
    	List<DeviceItem> endList = new ArrayList<DeviceItem>();
    	for (int idx = 0; idx < items.size(); idx++) {
    		DeviceItem tmp = items.get(idx);
    		if (tmp.pendSlave.equals("master"))
    			masterList.add(tmp);
    		else if (tmp.pendSlave.equals("slave"))
    		{
    			// Only the exact string "mask" counts as masked; every other value goes to the
    			// unmasked list.
    			if(tmp.pendMask.equals("mask"))
    				maskSlaveList.add(tmp);
    			else
    				unmaskSlaveList.add(tmp);
    		}
    	}
    	Collections.sort(masterList, new Comparator<DeviceItem>() {
    		@Override
    		public int compare(DeviceItem lhs, DeviceItem rhs) {
    			return (int) (getUUIDAsscii(lhs.uuid) - getUUIDAsscii(rhs.uuid));
    		}
    	});
    	Collections.sort(maskSlaveList, new Comparator<DeviceItem>() {
    		@Override
    		public int compare(DeviceItem lhs, DeviceItem rhs) {
    			return lhs.Name.compareTo(rhs.Name);
    		}
    	});
    	Collections.sort(unmaskSlaveList, new Comparator<DeviceItem>() {
    		@Override
    		public int compare(DeviceItem lhs, DeviceItem rhs) {
    			return lhs.Name.compareTo(rhs.Name);
    		}
    	});
    	endList.addAll(masterList);
    	endList.addAll(unmaskSlaveList);
    	endList.addAll(maskSlaveList);
    	return endList;
    }
    
    /**
     * AP re-sort of an already built list: masters with their routed items, groups by descending
     * size, then end-release placeholders. Rows with pendSlave "unkown" are collected but reach
     * the result only when their Router names a master.
     */
    private List<DeviceItem> sortDevicesByAp(List<DeviceItem> items) {
    	List<DeviceItem> masterList 	= new ArrayList<DeviceItem>();
    	List<DeviceItem> slaveList  	= new ArrayList<DeviceItem>();
    	List<DeviceItem> unkownList 	= new ArrayList<DeviceItem>();
    	List<DeviceItem> endReleaseList = new ArrayList<DeviceItem>();
    	List<DeviceItem> endList 		= new ArrayList<DeviceItem>();
    	
    	int idx = 0;
    	for (idx = 0; idx < items.size(); idx++) {
    		DeviceItem tmp = items.get(idx);
    		if (tmp.pendSlave.equals("master"))
        		masterList.add(tmp);
        	else if (tmp.pendSlave.equals("slave"))
        		slaveList.add(tmp);
        	else if (tmp.pendSlave.equals("unkown"))
        		unkownList.add(tmp);
    		else if(tmp.pendSlave.equals("end release"))
    			endReleaseList.add(tmp);
    	}
    	
    	final String uuidEndRelease = "";
    	StringBuffer sb = null;
    	Vector<String> uuidList = null;
    	
    	// STEP 1: sort master and their slaves
        sb = new StringBuffer(); 
        uuidList = new Vector<String>();
    	LinkedHashMap<String, List<DeviceItem>> slaveMap = new LinkedHashMap<String, List<DeviceItem>>();
    	LinkedHashMap<String, Integer> slaveMapSize = new LinkedHashMap<String, Integer>();
    	LinkedHashMap<String, DeviceItem> masterMap = new LinkedHashMap<String, DeviceItem>();
    	// appendUuid records each master uuid once, in masterList order, for setDeviceUUIDs at the
    	// end.
    	for (DeviceItem master : masterList) {
    		// create object
    		appendUuid(master.uuid, sb, uuidList);
    		List<DeviceItem> tmpSlaveList = new ArrayList<DeviceItem>();
    		// Scans all items, not only slaveList, so any row whose Router equals this master's
    		// uuid joins the group.
    		for (idx = 0; idx < items.size(); idx++) {
    			DeviceItem slave = items.get(idx);
    			if (!slave.Router.equals(master.uuid)) continue;
    			tmpSlaveList.add(slave);
    		}
    		
    		// put in map
    		masterMap.put(master.uuid, master);
    		slaveMap.put(master.uuid, tmpSlaveList);
    		slaveMapSize.put(master.uuid, tmpSlaveList.size());
    	}
    	
    	// STEP 1.1: sort with number of slaves
    	String[] sizeKeys = slaveMapSize.keySet().toArray(new String[0]);
    	Integer[] sizeVals = slaveMapSize.values().toArray(new Integer[0]);
    	// Exchange sort on slave count, largest first; on equal counts the key with the larger
    	// uuid character sum moves ahead. Example: X and Y with two slaves each and sums 300 and
    	// 310 end as Y, X. Only keys move in the tie branch, since equal counts need no sizeVals
    	// swap.
    	for (int i = 0; i < sizeVals.length; ++i) {
    		for (int j = i+1; j < sizeVals.length; ++j) {
    			String tmpKeyi = sizeKeys[i];
    			String tmpKeyj = sizeKeys[j];
    			
    			if (sizeVals[i] < sizeVals[j]) {
    				sizeKeys[i] = sizeKeys[j];
    				sizeKeys[j] = tmpKeyi;
    				Integer tmpVali = sizeVals[i];
    				sizeVals[i] = sizeVals[j];
    				sizeVals[j] = tmpVali;
    			} else if (sizeVals[i] == sizeVals[j]) {
    				// sort with uuid in ascii
    				long aTotal = getUUIDAsscii(tmpKeyi);
    				long bTotal = getUUIDAsscii(tmpKeyj);
    				if (aTotal < bTotal) {
    					sizeKeys[i] = sizeKeys[j];
        				sizeKeys[j] = tmpKeyi;
    				}
    			}
    		}
    	}
    	
    	// STEP 1.2: compose a new list
    	for (idx = 0; idx < sizeKeys.length; idx++) {
    		endList.add(masterMap.get(sizeKeys[idx]));
    		endList.addAll(slaveMap.get(sizeKeys[idx]));
    	}
    	
    	// STEP 2: append the end release items
    	if(endReleaseList.size() != 0){
    		List<DeviceItem> endReleaseFirstItem = new ArrayList<DeviceItem>();
    		List<DeviceItem> endReleaseRemainItems = new ArrayList<DeviceItem>();
    		for (DeviceItem d : endReleaseList) {
    			if (d.uuid.equals(END_RELEASE_FIRST_UUID)) {
    				endReleaseFirstItem.add(d);
    			} else {
    				endReleaseRemainItems.add(d);
    			}
    		}
    		endList.addAll(endReleaseFirstItem);
    		endList.addAll(endReleaseRemainItems);
    	}else {
    		// append "解组区"
    		DeviceItem endReleaseItem = new DeviceItem();
    		endReleaseItem.pendSlave = "end release";
    		endReleaseItem.Name = "解组区";
    		endReleaseItem.ssidName = "exit_gp";
    		endReleaseItem.uuid = uuidEndRelease;
    		endReleaseItem.Router = "";
    		endReleaseItem.IP = "127.0.0.1";
    		endList.add(endReleaseItem);
    	}

		// devUUIDs now holds each master's uuid once, in masterList order; getDeviceUUIDs returns
		// this array.
		setDeviceUUIDs(uuidList.toArray(new String[0]));
		
		return endList;
    }
     
    /**
     * Non-AP re-sort: each master row is followed by the unmasked slave list and then the masked
     * slave list, then the end-release placeholders. Rows with pendSlave "unkown" are not
     * included.
     */
    private List<DeviceItem> sortDevicesByMask(List<DeviceItem> items) {
    	List<DeviceItem> masterList = new ArrayList<DeviceItem>();
    	List<DeviceItem> slaveList  = new ArrayList<DeviceItem>();
    	List<DeviceItem> maskSlaveList  = new ArrayList<DeviceItem>();
    	List<DeviceItem> unkownList = new ArrayList<DeviceItem>();
    	List<DeviceItem> endReleaseList = new ArrayList<DeviceItem>();
    	List<DeviceItem> endList = new ArrayList<DeviceItem>();
    	int idx = 0;
    	for (idx = 0; idx < items.size(); idx++) {
    		DeviceItem tmp = items.get(idx);
    		if (tmp.pendSlave.equals("master"))
        		masterList.add(tmp);
        	else if (tmp.pendSlave.equals("slave"))
        	{
        		if(tmp.pendMask.equals("mask"))
        			maskSlaveList.add(tmp);
        		else
        			slaveList.add(tmp);	        			
        	}
        	else if (tmp.pendSlave.equals("unkown"))
        		unkownList.add(tmp);
    		else if(tmp.pendSlave.equals("end release"))
    			endReleaseList.add(tmp);
    	}
    	
    	final String uuidEndRelease = "";
    	StringBuffer sb = null;
    	Vector<String> uuidList = null;
    	
    	// STEP 1: each master followed by the slaves
        sb = new StringBuffer(); 
        uuidList = new Vector<String>();
        
        for(DeviceItem master : masterList) {
        	appendUuid(master.uuid, sb, uuidList);
    		endList.add(master);
    		endList.addAll(slaveList);
    		endList.addAll(maskSlaveList);
    	}
        
        Log.v("refreshDevices", "sorted  主从:"+endList.size());
        
    	// Same placeholder handling as sortDevicesByAp: the FIRST placeholder first, or one new
    	// row when none came in.
    	if(endReleaseList.size() != 0){
    		List<DeviceItem> endReleaseFirstItem = new ArrayList<DeviceItem>();
    		List<DeviceItem> endReleaseRemainItems = new ArrayList<DeviceItem>();
    		for (DeviceItem d : endReleaseList) {
    			if (d.uuid.equals(END_RELEASE_FIRST_UUID)) {
    				endReleaseFirstItem.add(d);
    			} else {
    				endReleaseRemainItems.add(d);
    			}
    		}
    		endList.addAll(endReleaseFirstItem);
    		endList.addAll(endReleaseRemainItems);
    	}else {
    		// append "解组区"
    		DeviceItem endReleaseItem = new DeviceItem();
    		endReleaseItem.pendSlave = "end release";
    		endReleaseItem.Name = "解组区";
    		endReleaseItem.ssidName = "exit_gp";
    		endReleaseItem.uuid = uuidEndRelease;
    		endReleaseItem.Router = "";
    		endReleaseItem.IP = "127.0.0.1";
    		endList.add(endReleaseItem);
    	}

		Log.v("refreshDevices", "sorted over:"+endList.size());
		setDeviceUUIDs(uuidList.toArray(new String[0]));
		return endList;
    }

	/**
	 * Adds masterUuid to uuidList only if it is not already there, keeping first-seen order. sb
	 * gets the same uuids joined by "==>".
	 */
	private void appendUuid(String masterUuid, StringBuffer sb,
			List<String> uuidList) {
		// Linear search, O(n) per call; null entries are skipped so equals is never called on
		// null.
		boolean hasName = false;
		for (int i = 0; i < uuidList.size(); i++) {
			String tmp = uuidList.get(i);
			if (tmp == null) continue;
			if (!tmp.equals(masterUuid)) continue;
			hasName = true;
			break;
		}
		if (!hasName) {
			sb.append(masterUuid).append("==>");
			uuidList.add(masterUuid);
		}
	}
    
    /**
     * Sums the char codes of the text from the last '-' onward, dash included. Example: "ab-12"
     * gives "-12", 45+49+50 = 144. An address without '-' makes lastIndexOf return -1 and
     * substring throw StringIndexOutOfBoundsException; a null address throws NullPointerException.
     */
    private long getUUIDAsscii(String address) {
    	int lex = address.lastIndexOf("-");
		String end = address.substring(lex);
		char[] cs = end.toCharArray();
		long total = 0;
		for(int j=0; j<cs.length; j++)
		{
			total+=cs[j];
		}
		return total;
    }
    
    private void setDeviceUUIDs(String[] a){
    	devUUIDs = a;
    }
    
    /**
     * Returns the stored array, not a copy, and null before any recording sort has run.
     */
    public String[] getDeviceUUIDs(){
    	return devUUIDs;
    }
    
    public int getDeviceUUIDsLen(){
    	return devUUIDs==null ? 0: devUUIDs.length;
    }
    
    /**
     * Refills the existing list rather than replacing the reference, so code synchronized on
     * deviceItems keeps locking the same object.
     */
    public void setDeviceItems(List<DeviceItem> items){
    	deviceItems.clear();
    	deviceItems.addAll(items);
    }
    
    /**
     * Returns the live list; changes made through it show up directly in getCount and getView.
     */
    public List<DeviceItem> getDeviceItems(){
    	return deviceItems;
    }
    
	@Override
	public int getCount() {
		return deviceItems==null ? 0: deviceItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DeviceItem; the row data is
		// getDeviceItems().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Builds a master row, also used for masked slaves in non-AP mode. The callers here pass null
	 * as viewOld, so a fresh layout is inflated and the holder filled from it each time.
	 */
	private View getViewMaster(View viewOld, final DeviceItem devItem, DeviceItem devItemNext, final int position)
	{
		View v0 = viewOld;
		final DragHolderView hv;
		Log.e("AsyncImageLoader", "getViewMaster==>"+position);
		if (v0==null) {
			hv = new DragHolderView();
			v0 = LayoutInflater.from(context).inflate(R.layout.item_sortview_master_scroller, null);
			hv.vcontainer = (RelativeLayout)v0;
			hv.vsongInfoRBox = (RelativeLayout)v0.findViewById(R.id.vsong_info_rbox);
			hv.vdevAlias = (TextView)v0.findViewById(R.id.drag_handle_title);
			hv.vbeat = (ImageView)v0.findViewById(R.id.vbeat);
			hv.vdevChannel = (ImageView)v0.findViewById(R.id.vdevice_select_channel_bar);
			hv.vdevChanvol = (ImageView)v0.findViewById(R.id.vdevice_select_volimg);
			hv.vdevSeekVol = (SeekBar)v0.findViewById(R.id.vdevice_select_volseeker);
			hv.vinvalid_SeekVol = (SeekBar)v0.findViewById(R.id.vdevice_select_invalid_volseeker);
			hv.vsongAlbum = (ImageView)v0.findViewById(R.id.vsong_album);
			hv.vsongSinger = (TextView)v0.findViewById(R.id.vsong_singer);
			hv.vsongTitle = (TextView)v0.findViewById(R.id.vsong_title);
			
			hv.vmenuLayout = (SwipeLayout)v0.findViewById(R.id.swipe);
			hv.vmenuSetting = (TextView)v0.findViewById(R.id.vmenu_setting);
			hv.vmenuSettingDevice= (TextView)v0.findViewById(R.id.vmenu_setting_device);
			hv.vdevUpdateNew = (ImageView)v0.findViewById(R.id.vdev_update_new);
			hv.vmenuBG = (RoundImageView)v0.findViewById(R.id.vmenu_setting_bgbox);
			hv.vmenuFG = v0.findViewById(R.id.vmenu_setting_fgbox);
			hv.vbattery=(ImageView)v0.findViewById(R.id.vbattery);
			hv.vpercent=(TextView)v0.findViewById(R.id.vpercent);
			v0.setTag(hv);
		} else {
			hv = (DragHolderView) v0.getTag();
		}
		final DragHolderView dragHV = hv;
		final View dragView = v0;
		// Album art and blur wait until the first pre-draw, when vmenuBG has been measured and
		// getBlurBitmap can size to it. The listener removes itself so it runs once, and returning
		// false cancels that drawing pass.
		v0.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onPreDraw() {
				dragView.getViewTreeObserver().removeOnPreDrawListener(this);
				dragHV.vmenuFG.setVisibility(View.GONE);
				LoadMasterImage(dragHV, devItem, position);
				return false;
			}
		}); 
		bindSlots(hv, devItem, position);
		updateHolderView(hv, devItem, devItemNext, position);
		// When the next row is a slave, this master heads a group; renaming the handle's id means
		// a lookup by R.id.drag_handle no longer finds it, and the first child is stretched to the
		// renamed view's top and bottom.
		if(devItem.pendSlave.equals("master")&&(devItemNext != null) && devItemNext.pendSlave.equals("slave")){//hide drag_handle image
			View vDragHandle = v0.findViewById(R.id.drag_handle);
			if (vDragHandle != null) {
				vDragHandle.setId(R.id.drag_handle_none);
				View child0 = ((ViewGroup)v0).getChildAt(0);
				RelativeLayout.LayoutParams child0Params = (RelativeLayout.LayoutParams)child0.getLayoutParams();
				child0Params.addRule(RelativeLayout.ALIGN_TOP, R.id.drag_handle_none);
				child0Params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.drag_handle_none);
				child0.setLayoutParams(child0Params);
			}
		}
		return v0;
	}
	
	
	/**
	 * Slave row: the slave holder sets no vsongAlbum, so the image step does nothing for this
	 * layout, and bindSlots attaches no album or update-badge handlers.
	 */
	private View getViewSlave(View viewOld, DeviceItem devItem, DeviceItem devItemNext, int position)
	{
		View v0 = viewOld;
		DragHolderView hv = null;
		if (v0==null) {
			hv = new DragHolderView();
			v0 = LayoutInflater.from(context).inflate(R.layout.item_sortview_slave_scroller, null);
			hv.vcontainer = (RelativeLayout)v0;
			hv.vsongInfoRBox = (RelativeLayout)v0.findViewById(R.id.vsong_info_rbox);
			hv.vdevAlias = (TextView)v0.findViewById(R.id.drag_handle_title);
			hv.vdevChannel = (ImageView)v0.findViewById(R.id.vdevice_select_channel_bar);
			hv.vdevChanvol = (ImageView)v0.findViewById(R.id.vdevice_select_volimg);
			hv.vdevSeekVol = (SeekBar)v0.findViewById(R.id.vdevice_select_volseeker);
			hv.vinvalid_SeekVol = (SeekBar)v0.findViewById(R.id.vdevice_select_invalid_volseeker);
			hv.vmenuLayout = (SwipeLayout)v0.findViewById(R.id.swipe);
			hv.vmenuSetting = (TextView)v0.findViewById(R.id.vmenu_setting);
			hv.vmenuSettingDevice= (TextView)v0.findViewById(R.id.vmenu_setting_device);
			v0.setTag(hv);
		} else {
			hv = (DragHolderView) v0.getTag();
		}
		LoadMasterImage(hv, devItem, position);
		bindSlots(hv, devItem, position);
		updateHolderView(hv, devItem, devItemNext, position);
		
		return v0;
	}
	
	/**
	 * Unknown-device row: only the alias and the swipe view are bound, and the swipe menu is set
	 * GONE.
	 */
	private View getViewUnknow(View viewOld, DeviceItem devItem, DeviceItem devItemNext, int position)
	{
		View v0 = viewOld;
		DragHolderView hv = null;
		if (v0==null) {
			hv = new DragHolderView();
			v0 = LayoutInflater.from(context).inflate(R.layout.item_sortview_unknown_scroller, null);
			hv.vcontainer = (RelativeLayout)v0;
			hv.vdevAlias = (TextView)v0.findViewById(R.id.vdev_alias);
			hv.vmenuLayout = (SwipeLayout)v0.findViewById(R.id.swipe);
			hv.vmenuSetting = (TextView)v0.findViewById(R.id.vmenu_setting);
			
			hv.vmenuLayout.setVisibility(View.GONE);
			v0.setTag(hv);
		} else {
			hv = (DragHolderView) v0.getTag();
		}
		bindSlots(hv, devItem, position);
		updateHolderView(hv, devItem, devItemNext, position);
		return v0;
	}
	
	/**
	 * The uuid alone picks the layout: END_RELEASE_FIRST_UUID gets the hint row, any other uuid
	 * the plain remainder row.
	 */
	private View getViewEndRelease(View viewOld, DeviceItem devItem, DeviceItem devItemNext, int position) {
		boolean isEndReleaseFirst = devItem.uuid.equals(END_RELEASE_FIRST_UUID);
		return isEndReleaseFirst ? getViewEndReleaseFirst(viewOld, devItem, devItemNext, position) :
			getViewEndReleaseRemain(viewOld, devItem, devItemNext, position);
	}
	
	/**
	 * The hint row: tapping it opens DlgDeviceDragHolder, and hint text and separator show unless
	 * exactly one device is known and no row is a slave.
	 */
	private View getViewEndReleaseFirst(View viewOld, final DeviceItem devItem, 
			DeviceItem devItemNext, int position) {
		View listItemView = viewOld;
		DragHolderView hv = null;
		if (listItemView == null) {
			hv = new DragHolderView();
			listItemView = LayoutInflater.from(context).inflate(R.layout.item_sortview_endrelease_first_scroller, null);
			TextView tv = (TextView)listItemView.findViewById(R.id.vendrelease_first_hinter);
			TextPaint tp = tv.getPaint();
			tp.setDither(true);
			// Anti-alias plus underline on the hint's paint; setFlags replaces all previous paint
			// flags.
			tp.setFlags(TextPaint.ANTI_ALIAS_FLAG|TextPaint.UNDERLINE_TEXT_FLAG);
			listItemView.setTag(hv);
			listItemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					new DlgDeviceDragHolder(context).show(view);
				}
			});
		} else {
			hv = (DragHolderView) listItemView.getTag();
		}
		TextView tv = (TextView)listItemView.findViewById(R.id.vendrelease_first_hinter);
		final View vline = listItemView.findViewById(R.id.vendrelease_first_sperator_a);
		// Example: getCount() 1 with no "slave" row gives isOneDevice true, so the row is disabled
		// and blank; getCount() 1 with a slave row, 0 or 2 all show the hint.
		int upnpCount = WAUpnpDeviceManager.me().getCount();
		boolean isOneDevice = (upnpCount == 0) ? false :
			(upnpCount == 1) ? true : false;
		if (upnpCount == 1) {
			boolean hasSlave = false;
			synchronized (deviceItems) {
				for(DeviceItem d : deviceItems){
					if(d.pendSlave.equals("slave")){
						hasSlave = true;
						break;
					}
				}
				if (hasSlave) {
					isOneDevice = false;
				}
			}
		}
        if (isOneDevice) {
        	listItemView.setEnabled(false);
        	tv.setText("");
        	vline.setVisibility(View.INVISIBLE);
        } else {
        	listItemView.setEnabled(true);
        	tv.setText(R.string.drag_msg_placeholder);
        	vline.setVisibility(View.VISIBLE);
        }

		bindSlots(hv, devItem, position);
		updateHolderView(hv, devItem, devItemNext, position);
		return listItemView;
	}
	
	private View getViewEndReleaseRemain(View viewOld, DeviceItem devItem, DeviceItem devItemNext, int position) {
		View v0 = viewOld;
		DragHolderView hv = null;
		if (v0 == null) {
			hv = new DragHolderView();
			v0 = LayoutInflater.from(context).inflate(R.layout.item_sortview_endrelease_remain_scroller, null);
			v0.setTag(hv);
		} else {
			hv = (DragHolderView) v0.getTag();
		}
		bindSlots(hv, devItem, position);
		updateHolderView(hv, devItem, devItemNext, position);
		return v0;
	}
	
	/**
	 * Static, so all adapters share it; new Handler() binds to the Looper of the thread that
	 * initializes the class, and posted runnables run there.
	 */
	final static Handler uihd = new Handler();
	
	/**
	 * Runs on a new thread, so the sleeps stay off the caller's thread: if the sliding panel is
	 * collapsed it waits 220 ms, broadcasts the expand action and waits 220 ms again, then sends
	 * four status broadcasts and, 180 ms later on uihd, notifyDataSetChanged.
	 */
	public void updatePanel()
	{
		final MusicContentPagersActivity activity = (MusicContentPagersActivity) context;
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(FragMenuContentCT.isSlidingUpPanelCollapsed)
				{
					try {
						Thread.sleep(220);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					activity.sendBroadcast(new Intent("expand slide"));
					 try {
						Thread.sleep(220);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Intent actions are matched exactly, so the trailing and doubled spaces here are
				// part of the action names.
				activity.sendBroadcast(new Intent("play status update"));
				activity.sendBroadcast(new Intent("album info update "));
				activity.sendBroadcast(new Intent("album cover update "));
				activity.sendBroadcast(new Intent("all status   update"));
				// The refresh is posted because this code runs on the worker thread, not on uihd's
				// thread.
				uihd.postDelayed(new Runnable(){
					@Override
					public void run() {
						notifyDataSetChanged();
					}}, 180);
			}
									}).start();
	}
	
	/**
	 * Attaches handlers only for views the row's layout provides, since any holder field may be
	 * null. Each handler captures this deviceItem, so a re-bound holder gets fresh listeners for
	 * the new device.
	 */
	private void bindSlots(final DragHolderView hv, final DeviceItem deviceItem, final int position) {
		if (hv.vsongAlbum != null) {
			hv.vsongAlbum.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Re-reads the device by uuid from WAUpnpDeviceManager; if it is gone, or it
					// has no DLNA provider, the click changes nothing.
					DeviceItem item = WAUpnpDeviceManager.me().getDeviceItemByuuid(deviceItem.uuid);
					if (item == null) return;
					DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(item.uuid);
					if (provider != null) {
						WAApplication.me.SetCurrentServerProvider(provider);
						WAApplication.me.CurrentDevice = item;
						WAApplication.me.selectedUUID = item.uuid;
						MenuSlideInstaller.me().setCurrentUUID(item.uuid);
						DeviceItem devItem = WAApplication.me.CurrentDevice;
						final MusicContentPagersActivity activity = (MusicContentPagersActivity) context;
						// Playing or paused devices open the content view; otherwise the sliding
						// panel and the menu are opened.
						if(devItem.devInfoExt.isStatusPlayingOrPaused()){
							activity.showContent(true);
						}
						else
						{
							activity.showSlidingUpPanel(true);
							activity.openMenu(true);
						}
						updatePanel();
					}
				}});
		}
		if (hv.vdevSeekVol != null) {
			// The constructor registers itself as both touch and seek listener on vdevSeekVol, so
			// no reference needs keeping.
			new VolumeSeekListener(hv, deviceItem, position);
		}
		if (hv.vdevChannel != null) 
		{
			hv.vdevChannel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					String uuid = deviceItem.uuid;
					if (deviceItem != null) {
						// Channels cycle 0 → 1 → 2 → 0; any other value is sent and stored
						// unchanged.
						int currentChannel = deviceItem.devInfoExt.getDlnaChannel();
						if (currentChannel == 0)
							currentChannel = 1;
						else if (currentChannel == 1)
							currentChannel = 2;
						else if (currentChannel == 2)
							currentChannel = 0;
						if (deviceItem.pendSlave.equals("master")) {
							DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
	                    	if (provider != null) {
	                    		provider.makeDlnaSetChannel(currentChannel);
	                    	}
						}
						else if (deviceItem.pendSlave.equals("slave")) {
							// Non-AP slaves are addressed directly; in AP mode a slave is reached
							// through its master (the Router uuid) with SlaveDeviceAction, and
							// nothing is sent if that master is unknown.
							if (!WAApplication.me.isWifiConnectAP) {
								DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
		                    	if (provider != null) {
		                    		provider.makeDlnaSetChannel(currentChannel);
		                    	}
							} else {
								DeviceItem masterDev = WAUpnpDeviceManager.me().getDeviceItemByuuid(deviceItem.Router);
		                    	if (masterDev != null) {
		                    		SlaveDeviceAction.setSlaveChannel(masterDev, deviceItem, currentChannel);
		                    	}
							}
							// The WASlaveListDeviceManager entry for this uuid is updated as well,
							// since updateHoverViewInfos reads unmasked slaves from there.
							DeviceItem slaveListItem = WASlaveListDeviceManager.me().getDeviceItemByuuid(deviceItem.uuid);
							if (slaveListItem != null) {
								slaveListItem.devInfoExt.setDlnaChannel(currentChannel);
							}
						}
						boolean canUpnp = false;
						
						if (canUpnp) {
							DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
			            	if (provider != null) {
			            		provider.makeDlnaSetChannel(currentChannel);
			            	}
		                }
						// The local value and icon change even when no command could be sent.
						deviceItem.devInfoExt.setDlnaChannel(currentChannel);
						updateViewChannelIconLocal(hv, currentChannel);
					}
				}});
		}
		if (hv.vmenuSettingDevice != null)
		{
			hv.vmenuSettingDevice.setOnClickListener(new MenuSettingClickListener(hv, deviceItem, position));
		}
		
		if(hv.vdevUpdateNew != null){
			hv.vdevUpdateNew.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					DeviceItem item = WAUpnpDeviceManager.me().getDeviceItemByuuid(deviceItem.uuid);
					// The backup-mode dialog takes precedence; the upgrade prompt is tried only
					// when that dialog was not shown.
					if (item != null && ! isBuildBackupmodeClickUpdate(item)){
						if(! clickUpgrade(item));
					}
				}});
		}
	}
	
	/**
	 * Maps channel 0, 1, 2 to its drawable and anything else to 0; nothing is set unless the
	 * holder has both the channel and channel-volume views.
	 */
	private void updateViewChannelIconLocal(final DragHolderView hv, int currentChannel) {
		final int channelbgID = (currentChannel==0) ? R.drawable.ic_sortview_channel0: 
				(currentChannel==1) ? R.drawable.ic_sortview_channel1:
					(currentChannel==2) ? R.drawable.ic_sortview_channel2:0;
		if (hv.vdevChanvol != null && hv.vdevChannel != null) {
			hv.vdevChannel.setImageResource(channelbgID);
		}
	}

	/**
	 * Paints the background by role and by the next row, then the name, then per-device state via
	 * updateHoverViewInfos; master, unknown and end-release backgrounds go on child 0, slave
	 * pieces on the container itself.
	 */
	private void updateHolderView(DragHolderView hv, DeviceItem devItem, DeviceItem devItemNext, int position) {
		// update background
		hv.TagDevUUID = devItem.uuid;
		if (hv.vcontainer != null) {
			if (devItem.pendSlave.equals("master")) 
			{
				hv.vcontainer.getChildAt(0).setBackgroundResource(R.drawable.devicemanage_devicelist_001);
			}
			else if (devItem.pendSlave.equals("slave")) 
			{
				// AP mode: a slave followed by another slave gets slave_startbg; any other slave,
				// the last of its group or of the list, gets slave_endbg.
				if(WAApplication.me.isWifiConnectAP)
				{
					if (devItemNext != null) {
						if (devItemNext.pendSlave.equals("slave")) 
							hv.vcontainer.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
						else if (devItemNext.pendSlave.equals("master")) 
							hv.vcontainer.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
						else
							hv.vcontainer.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
					} else {
						hv.vcontainer.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
					}
					hv.vsongInfoRBox.setBackgroundResource(R.drawable.devicemanage_devicelanguages_001);
				}
				else
				{
					// Non-AP: masked slaves take the master background; an unmasked slave gets
					// slave_startbg before an unmasked row and slave_endbg before a masked one or
					// at the list end. A next row whose pendMask is neither string leaves the
					// background as it was.
					if(devItem.pendMask.equals("mask"))
						hv.vcontainer.getChildAt(0).setBackgroundResource(R.drawable.devicemanage_devicelist_001);					
					else if (devItemNext != null) 
					{
						if (devItemNext.pendMask.equals("mask"))
							hv.vcontainer.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
						else if (devItemNext.pendMask.equals("unmask")) 
							hv.vcontainer.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
					} else {
						hv.vcontainer.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
					}
				}
				
			}
			else if (devItem.pendSlave.equals("unkown")) {
				hv.vcontainer.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
			}
			else if (devItem.pendSlave.equals("end release")) {
				hv.vcontainer.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
			}
		}
		
        // update display status
        if (hv.vdevAlias != null) {
        	String devname = devItem.Name;
        	// A blank alias, whitespace only, falls back to ssidName; a null Name throws.
        	if (devname.trim().length() == 0) {
        		hv.vdevAlias.setText(devItem.ssidName);
        	} else {
        		hv.vdevAlias.setText(devItem.Name);
        	}
        }
        updateHoverViewInfos(hv, devItem, position);
    }
	
	/**
	 * Source of state: in AP mode and for masters and masked slaves, the row's own devInfoExt plus
	 * album art; unmasked slaves in non-AP mode read the WASlaveListDeviceManager entry and get no
	 * art.
	 */
	public void updateHoverViewInfos(DragHolderView hv, DeviceItem devItem, int position) {
		if (WAApplication.me.isWifiConnectAP) {
			updateHoverViewInfo(hv, devItem.devInfoExt);
			loadMasterImage(hv, devItem, devItem.devInfoExt, position);
		} else if (devItem.pendSlave.equals("master")) {
			updateHoverViewInfo(hv, devItem.devInfoExt);
			loadMasterImage(hv, devItem, devItem.devInfoExt, position);
		} else if (devItem.pendSlave.equals("slave")) 
		{
			if(devItem.pendMask.equals("mask"))
			{
				updateHoverViewInfo(hv, devItem.devInfoExt);
				loadMasterImage(hv, devItem, devItem.devInfoExt, position);
			}
			else
			{
				DeviceItem slaveDeviceItem = WASlaveListDeviceManager.me().getDeviceItemByuuid(devItem.uuid);
				if (slaveDeviceItem != null) {
					updateHoverViewInfo(hv, slaveDeviceItem.devInfoExt);
				}
			}
		}
		
		// The backup-mode error icon wins over the update icon; the update icon shows when
		// hasNewVersion() holds or the update flag equals 1, otherwise it stays INVISIBLE and
		// keeps its layout space.
		if(hv.vdevUpdateNew != null){
			if (devItem.devStatus.isBuildBackup()) {
				hv.vdevUpdateNew.setImageResource(R.drawable.icon_build_backup_error);
				hv.vdevUpdateNew.setVisibility(View.VISIBLE);
			}else{
				hv.vdevUpdateNew.setImageResource(R.drawable.icon_dev_update_new);
				if(!devItem.devStatus.hasNewVersion() && devItem.devInfoExt.getVerUpdateFlag() != 1){
					hv.vdevUpdateNew.setVisibility(View.INVISIBLE);
				}else {
					hv.vdevUpdateNew.setVisibility(View.VISIBLE);
				}
			}
		}
		
		if(hv.vbattery != null && hv.vpercent != null){
			// A percent of 0 or less hides both battery views; otherwise the icon is redrawn by
			// createBmp on every update.
			if(devItem.devInfoExt.getBatteryPercent()<=0){
				hv.vbattery.setVisibility(View.GONE);
				hv.vpercent.setVisibility(View.GONE);
			}else {
				hv.vbattery.setVisibility(View.VISIBLE);
				hv.vpercent.setVisibility(View.VISIBLE);
				hv.vpercent.setText(devItem.devInfoExt.getBatteryPercent()+"%");
				hv.vbattery.measure(0, 0);
				hv.vbattery.setScaleType(ImageView.ScaleType.CENTER);
				Bitmap bm=createBmp(devItem);
				hv.vbattery.setImageBitmap(bm);
			}
			
		}
		
		// the volume cannot be changed while playing over Bluetooth
		if (hv.vdevSeekVol != null && hv.vinvalid_SeekVol != null) {
			// Swaps in the disabled seek bar, copying the live bar's progress so the level still
			// shows; any other medium, or null, restores the live bar.
			String mediaType = devItem.devInfoExt.getDlnaPlayMedium();
			if (mediaType != null && mediaType.equals("BLUETOOTH")) {
				hv.vdevSeekVol.setVisibility(View.GONE);
				hv.vinvalid_SeekVol.setVisibility(View.VISIBLE);
				hv.vinvalid_SeekVol.setProgress(hv.vdevSeekVol.getProgress());
				hv.vinvalid_SeekVol.setEnabled(false);
			} else {
				hv.vdevSeekVol.setVisibility(View.VISIBLE);
				hv.vinvalid_SeekVol.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Draws the battery icon for the level bands, a fill bar proportional to percent, and the
	 * charge symbol when getBatteryFlag() is 1.
	 */
	private Bitmap createBmp(DeviceItem devItem){
		Bitmap bmt =null;
		Bitmap bmpCharge=null;
		Bitmap bmpOut=null;
		int percent=devItem.devInfoExt.getBatteryPercent();
		Paint paint = new Paint();
    	 paint.setAntiAlias(true); 
    	 Paint paintCharge = new Paint(paint);
    	 paintCharge.setAntiAlias(true);
    	 paintCharge.setStyle(Paint.Style.FILL);
    	 int batteryIconId=0;
    	 // Bands: up to 20 red, 21–79 orange, 80 and above green; icon and fill colour follow the
    	 // same band.
    	 if(percent<=20){
    		 batteryIconId=R.drawable.icon_red;
    		 paintCharge.setColor(Color.RED);
    	 }else if(percent>20&&percent<80){
    		 batteryIconId=R.drawable.icon_orange;
    		 paintCharge.setColor(Color.rgb(0xff, 0xa2, 00));
    	 }else{
    		 batteryIconId=R.drawable.icon_green;
    		 paintCharge.setColor(Color.GREEN);
    	 }
    	 
    	 bmt= BitmapFactory.decodeResource(context.getResources(), batteryIconId);
    	 bmpCharge=BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_charge);
    	 // The output is capped at 500×500 while the drawing rectangle keeps the icon's full size,
    	 // so a larger icon is clipped.
    	 bmpOut=Bitmap.createBitmap((bmt.getWidth()>500)?500:bmt.getWidth(), 
    	 (bmt.getHeight()>500)?500:bmt.getHeight(), Bitmap.Config.ARGB_8888);	
    	 
    	 Canvas canvas = new Canvas(bmpOut); 
    	 Rect srcR=new Rect(0, 0, bmt.getWidth(), bmt.getHeight());
    	 
    	 canvas.drawBitmap(bmt, null, srcR, paintCharge);

    	 if(percent!=0){
    		 RectF midRect=new RectF();
    		  // Fill bar inset by 1 px with a right margin of width/7 − 1. Example: a 70×30 icon
    		  // at 50% gives marginR 9, right = 1 + (70 − 1 − 9) × 0.5 = 31 and bottom = 1 + 28 =
    		  // 29.
    		  float marginR=srcR.width()/7-1;
    		 midRect.left=srcR.left+1; 
    		 midRect.top=srcR.top+1; 
    		 midRect.right=midRect.left 
    				+(srcR.width()-1-marginR)*((percent)*1.0f/100f);
    		 
    		 midRect.bottom=midRect.top+(srcR.height()-1-1);
    		 canvas.drawRect(midRect,paintCharge);
    	 }
    
    	 if(devItem.devInfoExt.getBatteryFlag()==1){
    		 // The charge symbol is centred horizontally and stretched to the icon's full height.
    		 Rect chargDesR=new Rect( (srcR.width()-bmpCharge.getWidth())/2, 0, 
    				 (srcR.width()-bmpCharge.getWidth())/2 + bmpCharge.getWidth(), bmt.getHeight());
    		 canvas.drawBitmap(bmpCharge, null, chargDesR, paintCharge);  		 
    	 }
		return bmpOut;
	}
	
	/**
	 * Writes title, singer, volume, channel and the beat animation from one DeviceInfoExt; for an
	 * external tune-radio source, when UserPhoneInfo.isLanguageZH() holds, the singer line shows
	 * R.string.title_tune instead.
	 */
	private void updateHoverViewInfo(DragHolderView hv, DeviceInfoExt devInfoExt) {
		if (hv.vsongTitle != null) {
			hv.vsongTitle.setText(devInfoExt.albumInfo.title);
			String trackSource = devInfoExt.getDlnaTrackSource();
			String singerTitle = devInfoExt.albumInfo.artist;
			if (IPlayQueueTypeImpl.isExtTuneRadio(trackSource) &&
					UserPhoneInfo.isLanguageZH()) {
				singerTitle = context.getString(R.string.title_tune);
			}
			if (hv.vsongSinger != null) {
				hv.vsongSinger.setText(singerTitle);
			}
		}
		if (hv.vdevSeekVol != null) {
	        int vol = devInfoExt.getDlnaCurrentVolume();
	        hv.vdevSeekVol.setProgress(vol);
		}
		if (hv.vdevChannel != null) {
			updateViewChannelIconLocal(hv, devInfoExt.getDlnaChannel());
		}
		IsShowBeat(hv, devInfoExt.getDlnaPlayStatus());
	}
	
	/**
	 * Gate for album art: AP mode, masters, and masked slaves only.
	 */
	private void LoadMasterImage(DragHolderView hv, DeviceItem devItem, int position)
	{
		if (WAApplication.me.isWifiConnectAP) {
			loadMasterImage(hv, devItem, devItem.devInfoExt, position);
		} else if (devItem.pendSlave.equals("master")) {
			loadMasterImage(hv, devItem, devItem.devInfoExt, position);
		} else if (devItem.pendSlave.equals("slave")&&devItem.pendMask.equals("mask")){
			loadMasterImage(hv, devItem, devItem.devInfoExt, position);
		}
	}
	
	/**
	 * synchronized only while the load is requested; the callbacks run later without the lock. The
	 * blurred background is set only for the row of WAApplication.me.CurrentDevice; other rows get
	 * just the album image, and with no current device the posted step sets nothing.
	 */
	private synchronized void loadMasterImage(final DragHolderView hv, final DeviceItem devItem, final DeviceInfoExt devInfoExt, int position) {
		// update the image
        if (hv.vsongAlbum != null) {
        	imageLoader.DisplayImage(devInfoExt.albumInfo, hv.vsongAlbum, R.drawable.global_images, new ImageLoader.ImageLoaderCallback(){
        		@Override
        		public void onSuccess(ImageView vimg, final Bitmap bm) {
        			// CurrentDevice is read when the image arrives, not when it was requested.
        			final DeviceItem item = WAApplication.me.CurrentDevice;
        			// Row for a device other than the current one: show the album, or the default
        			// via BigPictureLoader when bm is null, without blur, and stop.
        			if (devItem != null && item != null && !item.uuid.equals(devItem.uuid)) {
        				if(bm == null){
        					BigPictureLoader.loadImage(hv.vsongAlbum, context, R.drawable.global_images);
        				}else{
        					Activity activity = (Activity)context;
        					if(activity != null){
        						activity.runOnUiThread(new Runnable(){
        							@Override
        							public void run() {
        								hv.vsongAlbum.setImageBitmap(bm);
        							}
        							
        						});
        				}
        				}
        				return;
        			}
        			// The blur is computed on the callback's thread and only the view updates are
        			// posted to uihd, where the uuid check is repeated.
        			final Bitmap blurBitmap = getBlurBitmap(hv,bm);
        			uihd.post(new Runnable(){
						@Override
						public void run() {
			    			if (devItem== null || item== null || !item.uuid.equals(devItem.uuid)) {
			    				return;
			    			}
			    			if(blurBitmap!=null){
				    			hv.vmenuBG.setImageBitmap(blurBitmap);
				    			hv.vmenuFG.setVisibility(View.VISIBLE);
				    			hv.vsongAlbum.setImageBitmap(bm);
			    			}else{
			    				hv.vsongAlbum.setImageResource(getDefaultIconID());
			    				try {
			    					Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), getDefaultIconID());
			    					Bitmap def_blur = getBlurBitmap(hv, defaultIcon);
			    					if(def_blur!=null){
			    			    		hv.vmenuBG.setImageBitmap(def_blur);
			    			    		hv.vmenuFG.setVisibility(View.VISIBLE);
			    					}else{
			    						BigPictureLoader.loadImage(hv.vmenuBG, context, R.drawable.global_images);
			    						hv.vmenuFG.setVisibility(View.GONE);
			    					}			    				
			    				}catch(Exception e) {
			    					BigPictureLoader.loadImage(hv.vmenuBG, context, R.drawable.global_images);
				    				hv.vmenuFG.setVisibility(View.GONE);
			    				}
			    			}
						}
            		});
        			
        		}
				@Override
				public void onFillDefault(ImageView vimg, int stub_id) {
					BigPictureLoader.loadImage(vimg, context, stub_id);
				}
            });
        }
	}
	
	/**
	 * Scales to vmenuBG's measured size, falling back to its laid-out size and then to the
	 * bitmap's own, crops the central 5/8 and blurs it twice with radius 12. Example: 160×160
	 * crops 100×100 at (30, 30). Returns null for a null bitmap, a holder without vmenuBG, or when
	 * a step before the second blur throws.
	 */
	private Bitmap getBlurBitmap(DragHolderView hv, Bitmap bitmap) {
		if ((bitmap == null) || (hv.vmenuBG == null)) return null;
		Bitmap blurbm = null;
		try {
			int dstWidth = hv.vmenuBG.getMeasuredWidth();
			int dstHeight = hv.vmenuBG.getMeasuredHeight();
			if( dstWidth== 0){
				dstWidth =  hv.vmenuBG.getWidth();
			}
			if(dstHeight== 0){
				dstHeight =  hv.vmenuBG.getHeight();
			}
			if( dstWidth== 0){
				dstWidth = bitmap.getWidth();
			}
			if(dstHeight== 0){
				dstHeight = bitmap.getHeight();
			}
			Bitmap bm = Bitmap.createScaledBitmap(bitmap,dstWidth, dstHeight, true);
			blurbm = FastBlur.doBlur(Bitmap.createBitmap(bm,dstWidth*3/16,dstHeight*3/16,dstWidth*5/8,dstHeight*5/8), 12, false);
			blurbm = FastBlur.doBlur(blurbm, 12, false);
		}catch(Throwable e){
			// keep whatever blur result was reached
		}
		return blurbm;
	}

	@SuppressWarnings("deprecation")
	public boolean isBuildBackupmodeClickUpdate(final DeviceItem item) {
		boolean result = true;
		if (item == null) {
			result = false;
		} else if (!item.devStatus.isBuildBackup()) {
			result = false;
		} else {
			DlgLinkWarning warningDlg = new DlgLinkWarning(context);
			warningDlg.setDlgHinter(context.getResources().getString(R.string.hint_build_backup_internet_one));
			warningDlg.showCancelButton(false);
			warningDlg.showConfirmButton(true);
			warningDlg.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
				@Override
				public void onConfirm(Dialog dlg) {
					dlg.dismiss();
					BackupmodeController.showWarning(context, item, new IBackupmodeListener() {
						@Override
						public void onInternetStatus(boolean isInternetAccessed) {
							if (item != null) {
								if (isInternetAccessed) {
									WAApplication.me.deviceItem = item;
									context.startActivity(new Intent(context, DeviceNewUpgradeActivity.class));
								} else {
									WAApplication.me.deviceItem = item;
									Intent in = new Intent(context, DeviceConnectAPActivity.class);
									in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									context.startActivity(in);
								}
							}
						}
					});
				}

				@Override
				public void onCancel(Dialog dlg) {
					dlg.dismiss();
				}
			});
			warningDlg.show();
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	private boolean clickUpgrade(final DeviceItem item) {
		boolean result = true;
		if(!item.devStatus.hasNewVersion() && item.devInfoExt.getVerUpdateFlag() != 1){
			result = false;
		}else{
			WAApplication.me.deviceItem = item;
			final DlgLinkWarning warning = new DlgLinkWarning(context);
			warning.setBtnText(context.getResources().getString(R.string.txt_not_now), context.getResources().getString(R.string.txt_upgrade));
			warning.setDlgHinter(context.getString(R.string.about_dev_has_newversion)+"  "+FirmwareNameUtils.getFwname(item.devStatus.NewVer));

			warning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
				@Override
				public void onConfirm(Dialog dlg) {
					warning.dismiss();
					item.devStatus.setCancelClick(true);
					context.startActivity(new Intent(context, DeviceNewUpgradeActivity.class));
				}
				
				@Override
				public void onCancel(Dialog dlg) {
					warning.dismiss();
					item.devStatus.setCancelClick(true);
				}
			});
			warning.show();
		}
		return result;
	}
	
	@SuppressLint("NewApi")
	private void IsShowBeat(DragHolderView hv, String playStatus) {
		if (hv.vbeat != null) {
			if (playStatus.equals("PLAYING")) {
				hv.vbeat.setVisibility(View.VISIBLE);
				hv.vbeat.setImageResource(R.anim.anim_play_beat_note_switch);
				AnimationDrawable ad = (AnimationDrawable) hv.vbeat.getDrawable();
				ad.start();
			} else {
				hv.vbeat.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sets a device's volume and, for a master unless singleAdjusted, moves each of its slaves by
	 * the same difference. The difference is taken before the master's stored volume is
	 * overwritten; example: master 40 → 50 gives +10, and a slave at 95 becomes 105, clamped to
	 * 100.
	 */
	private void seekVolume(DeviceItem deviceItem, int volume, boolean singleAdjusted) {
		int newVolume = volume;
		if (deviceItem != null) {
			String uuid = deviceItem.uuid;
			Log.v("slaveVolume", "seekvol entry:" + deviceItem);
			int distVolume = newVolume - deviceItem.devInfoExt.getDlnaCurrentVolume();
			if (deviceItem.pendSlave.equals("master")) {
				DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
				if (provider != null) {
					provider.makeDlnaSetVolume(newVolume);
					deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(newVolume);
					if (!singleAdjusted) {
						// shift every slave of this master by the same amount, kept within 0..100
						List<DeviceItem> slaves = WASlaveListDeviceManager.me().findSlaveDeviceByRouter(uuid);
						for (int i = 0; i < slaves.size(); i++) {
							DeviceItem slave = slaves.get(i);
							if (slave == null) continue;
							int slaveVolume = slave.devInfoExt.getDlnaCurrentVolume();
							slaveVolume += distVolume;
							if (slaveVolume > 100)
								slaveVolume = 100;
							if (slaveVolume < 0)
								slaveVolume = 0;
							// AP-mode slaves are set through the master; otherwise each slave's
							// own provider is used, and its local value changes only if that
							// provider exists.
							if (WAApplication.me.isWifiConnectAP) {
								SlaveDeviceAction.setSlaveVolume(deviceItem, slave, slaveVolume);
								slave.devInfoExt.setDlnaCurrentVolumeByLocal(slaveVolume);
							} else {
								DlnaServiceProvider slaveProvider = DlnaServiceProviderPool.me().getDlnaHelper(slave.uuid);
								if (slaveProvider != null) {
									slaveProvider.makeDlnaSetVolume(slaveVolume);
									slave.devInfoExt.setDlnaCurrentVolumeByLocal(slaveVolume);
								}
							}
						}
					}
				}
			}
			else if (deviceItem.pendSlave.equals("slave")) {
				if (!WAApplication.me.isWifiConnectAP) {
					DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
					if (provider != null) {
						provider.makeDlnaSetVolume(newVolume);
						deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(newVolume);
					}
				} else {
					// In AP mode the command goes via the master named by Router, and the row's
					// own devInfoExt is not updated on this path, only the slave-list entry below.
					DeviceItem masterDev = WAUpnpDeviceManager.me().getDeviceItemByuuid(deviceItem.Router);
					Log.v("slaveVolume", "masterDev=" + masterDev);
					if (masterDev != null) {
						SlaveDeviceAction.setSlaveVolume(masterDev, deviceItem, newVolume);
					}
				}
				DeviceItem slaveListItem = WASlaveListDeviceManager.me().getDeviceItemByuuid(deviceItem.uuid);
				if (slaveListItem != null) {
					slaveListItem.devInfoExt.setDlnaCurrentVolumeByLocal(newVolume);
				}
			}
		}
	}
	
	/**
	 * Every row's swipe container has the same id.
	 */
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}
	
	/**
	 * AP-mode row factory: picks the layout by pendSlave, with the next row used for background
	 * joins. Masked slaves use the slave layout here; an unrecognised pendSlave yields a null
	 * view.
	 */
	public View generateView(int position, ViewGroup parent) {
		DeviceItem devItem = deviceItems.get(position);
		DeviceItem devItemNext = null;
		if (position + 1 < getCount()) {
			devItemNext = deviceItems.get(position + 1);
		}
		View v0 = null;
		if (devItem.pendSlave.equals("master"))
			v0 = getViewMaster(v0, devItem, devItemNext, position);
		else if (devItem.pendSlave.equals("slave"))
			v0 = getViewSlave(v0, devItem, devItemNext, position);
		else if (devItem.pendSlave.equals("unkown"))
			v0 = getViewUnknow(v0, devItem, devItemNext, position);
		else if (devItem.pendSlave.equals("end release"))
			v0 = getViewEndRelease(v0, devItem, devItemNext, position);
		return v0;
	}
	
	/**
	 * Non-AP row factory; same as generateView except that masked slaves get the master layout and
	 * its album art.
	 */
	public View generateView2(int position, ViewGroup parent) {
		DeviceItem devItem = deviceItems.get(position);
		DeviceItem devItemNext = null;
		if (position + 1 < getCount()) {
			devItemNext = deviceItems.get(position + 1);
		}
		View v0 = null;
		if (devItem.pendSlave.equals("master"))
			v0 = getViewMaster(v0, devItem, devItemNext, position);
		else if (devItem.pendSlave.equals("slave"))
		{
			// masked slaves are shown like masters
			if (devItem.pendMask.equals("mask"))
				v0 = getViewMaster(v0, devItem, devItemNext, position);
			else
				v0 = getViewSlave(v0, devItem, devItemNext, position);
		}
		else if (devItem.pendSlave.equals("unkown"))
			v0 = getViewUnknow(v0, devItem, devItemNext, position);
		else if (devItem.pendSlave.equals("end release"))
			v0 = getViewEndRelease(v0, devItem, devItemNext, position);
		return v0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not passed on, so every call inflates a new row.
		return WAApplication.me.isWifiConnectAP ? generateView(position, parent) : generateView2(position, parent);
	}
	
	public int iSeekBarStart = 0;
	public int iSeekBarEnd = 0;
	public int iSeekBarProcess = 0;
	public boolean bStartDrag = false;
	public boolean bProcessDrag = false;
	public boolean bDragWrong = false;
	static String devnamestr = "";
	
	/**
	 * View cache stored as each row's tag; a field stays null when the row's layout has no such
	 * view, and the binding methods test for that.
	 */
	public final class DragHolderView {
		/**
		 * uuid of the device last painted into this holder, set by updateHolderView.
		 */
		public String TagDevUUID;
		public RelativeLayout vcontainer;
		public RelativeLayout vsongInfoRBox;
		public ImageView vdevChannel;
		public ImageView vdevChanvol;
		public SeekBar vdevSeekVol;
		public SeekBar vinvalid_SeekVol;
		public ImageView vbeat;
		public ImageView vsongAlbum;
		public TextView vdevAlias;
		public TextView vsongSinger;
		public TextView vsongTitle;
		public SwipeLayout vmenuLayout;
		public TextView vmenuSetting;
		public TextView vmenuSettingDevice;
		public ImageView vdevUpdateNew;
		public RoundImageView vmenuBG;
		public View vmenuFG;
		public ImageView vbattery;
		public TextView vpercent;
	}
	
	/**
	 * Opens LinkDeviceAddActivity at its device-home step for this row's device after storing the
	 * device in WAApplication.me.deviceItem; the context must be an Activity for the transition
	 * call.
	 */
	class MenuSettingClickListener implements View.OnClickListener {
		final DragHolderView hv; 
		final DeviceItem deviceItem;
		final int position;
		
		public MenuSettingClickListener(DragHolderView hv, DeviceItem deviceItem, int position) {
			this.hv = hv;
			this.deviceItem = deviceItem;
			this.position = position;
		}
		
		@Override
		public void onClick(View arg0) {
			click();
		}
		
		@SuppressWarnings("deprecation")
		void click() {
			WAApplication.me.deviceItem = deviceItem;
			String uuid = deviceItem.uuid;
			if (deviceItem != null) {
				LinkDeviceAddActivity.bDeviceHomeShowStartControl = false;
            	Intent in = new Intent(context, LinkDeviceAddActivity.class);
    			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			in.putExtra("HOME_DEVICE", LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_HOME);
    			context.startActivity(in);
    			((Activity)context).overridePendingTransition(R.anim.push_left_in, 0);
			}
		}
	}
	
	/**
	 * Click handler with the same channel cycle and routing as the inline channel handler in
	 * bindSlots.
	 */
	class ChannelClickListener implements View.OnClickListener {
		final DragHolderView hv; 
		final DeviceItem deviceItem;
		final int position;
		
		public ChannelClickListener(DragHolderView hv, DeviceItem deviceItem, int position) {
			this.hv = hv;
			this.deviceItem = deviceItem;
			this.position = position;
		}
		
		@Override
		public void onClick(View arg0) {
			click();
		}
		
		void click() {
			String uuid = deviceItem.uuid;
			if (deviceItem != null) {
				int currentChannel = deviceItem.devInfoExt.getDlnaChannel();
				if (currentChannel == 0)
					currentChannel = 1;
				else if (currentChannel == 1)
					currentChannel = 2;
				else if (currentChannel == 2)
					currentChannel = 0;
				if (deviceItem.pendSlave.equals("master")) {
					DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
                	if (provider != null) {
                		provider.makeDlnaSetChannel(currentChannel);
                	}
				}
				else if (deviceItem.pendSlave.equals("slave")) {
					if (!WAApplication.me.isWifiConnectAP) {
						DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
                    	if (provider != null) {
                    		provider.makeDlnaSetChannel(currentChannel);
                    	}
					} else {
						DeviceItem masterDev = WAUpnpDeviceManager.me().getDeviceItemByuuid(deviceItem.Router);
                    	if (masterDev != null) {
                    		SlaveDeviceAction.setSlaveChannel(masterDev, deviceItem, currentChannel);
                    	}
					}
					DeviceItem slaveListItem = WASlaveListDeviceManager.me().getDeviceItemByuuid(deviceItem.uuid);
					if (slaveListItem != null) {
						slaveListItem.devInfoExt.setDlnaChannel(currentChannel);
					}
				}
				boolean canUpnp = false;
				
				if (canUpnp) {
					DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
	            	if (provider != null) {
	            		provider.makeDlnaSetChannel(currentChannel);
	            	}
                }
				deviceItem.devInfoExt.setDlnaChannel(currentChannel);
				updateViewChannelIconLocal(hv, currentChannel);
			}
		}
	}
	
	/**
	 * Touch and seek listener for one row's volume bar; it registers itself in its constructor and
	 * sends the volume only when the drag ends, not on every progress step.
	 */
	class VolumeSeekListener implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
		final DragHolderView hv; 
		final DeviceItem deviceItem;
		final int position;
		
		public VolumeSeekListener(DragHolderView hv, DeviceItem deviceItem, int position) {
			this.hv = hv;
			this.deviceItem = deviceItem;
			this.position = position;
			this.hv.vdevSeekVol.setOnTouchListener(VolumeSeekListener.this);
			this.hv.vdevSeekVol.setOnSeekBarChangeListener(VolumeSeekListener.this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Stops ancestor views from intercepting the drag; returning false lets the SeekBar
			// still handle the touch.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}

		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seeker) {
			int newVolume = seeker.getProgress();
			String uuid = deviceItem.uuid;
			if (deviceItem != null) {
				Log.v("slaveVolume", "seekvol entry:" + deviceItem);
				if (deviceItem.pendSlave.equals("master")) {
					DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
					if (provider != null) {
						provider.makeDlnaSetVolume(newVolume);
					}
				}
				else if (deviceItem.pendSlave.equals("slave")) {
					if (!WAApplication.me.isWifiConnectAP) {
						DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
                    	if (provider != null) {
                    		provider.makeDlnaSetVolume(newVolume);
                    	}
					} else {
						DeviceItem masterDev = WAUpnpDeviceManager.me().getDeviceItemByuuid(deviceItem.Router);
						Log.v("slaveVolume", "masterDev=" + masterDev);
                    	if (masterDev != null) {
                    		SlaveDeviceAction.setSlaveVolume(masterDev, deviceItem, newVolume);
                    	}
					}
					DeviceItem slaveListItem = WASlaveListDeviceManager.me().getDeviceItemByuuid(deviceItem.uuid);
					if (slaveListItem != null) {
						slaveListItem.devInfoExt.setDlnaCurrentVolume(newVolume);
					}
				}
				deviceItem.devInfoExt.setDlnaCurrentVolume(newVolume);
			}
		}
	}
	
	/**
	 * Makes the row's device current, opens content and the sliding panel when it is playing or
	 * paused, else the menu, then broadcasts status updates and refreshes the list 30 ms later. It
	 * differs from the bindSlots album handler in broadcast order, panel handling and delay.
	 */
	class AlbumImageClickListener implements View.OnClickListener {
		final DragHolderView hv; 
		final DeviceItem deviceItem;
		final int position;
		
		public AlbumImageClickListener(DragHolderView hv, DeviceItem deviceItem, int position) {
			this.hv = hv;
			this.deviceItem = deviceItem;
			this.position = position;
		}
		
		@Override
		public void onClick(View arg0) {
			click();
		}
		
		private void click() {
			DeviceItem item = WAUpnpDeviceManager.me().getDeviceItemByuuid(deviceItem.uuid);
			DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(item.uuid);
			if (provider != null) {
				WAApplication.me.SetCurrentServerProvider(provider);
				WAApplication.me.CurrentDevice = item;
				WAApplication.me.selectedUUID = item.uuid;
				DeviceItem devItem = WAApplication.me.CurrentDevice;
				MenuSlideInstaller.me().setCurrentUUID(item.uuid);
				final MusicContentPagersActivity activity = (MusicContentPagersActivity) context;
				if(devItem.devInfoExt.isStatusPlayingOrPaused()){
					activity.showContent(true);
					activity.showSlidingUpPanel(true);
				}
				else
					activity.openMenu(true);
				new Thread(new Runnable(){
					@Override
					public void run() {
						activity.sendBroadcast(new Intent("all status   update"));
						activity.sendBroadcast(new Intent("play status update"));
						activity.sendBroadcast(new Intent("album info update "));
						activity.sendBroadcast(new Intent("album cover update "));
						uihd.postDelayed(new Runnable(){
							@Override
							public void run() {
							notifyDataSetChanged();
						}
						}, 30);
					}}).start();
			}
		}
	}
	
 }

/*
 * Serializable preset entry combining a source URL, search paging state, an album list, queue
 * name, source type and metadata, plus radio details and references to a View and an Activity.
 */
package com.galsaza.model;

import android.app.Activity;
import android.view.View;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PresetModeItem implements Serializable{
	public String Url = "";
	public String searchUrl = "";
	public long search_id;
	public int search_page;
	public int page_count;
	public List<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();	
	public View parent;
	public String queueName = "";	
	public String sourceType = "";	
	public String Metadata = "";	
	
	public boolean isRadio = false;
	public String title;
	public String strImgUrl;
	public Activity activity;
	public String stationId = "";
	
	/**
	 * Builds a new formatter on each call and returns "_#~" followed by a 19-character local
	 * timestamp in yyyy-MM-dd HH:mm:ss form, using the device's default time zone.
	 */
	public static String getLocalFormatTime()
	{
		SimpleDateFormat formatter 	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");      
		Date curDate 				= new Date(System.currentTimeMillis());
		String tmpTime 				= formatter.format(curDate); 
		return "_#~"+tmpTime;
	}
}

/*
 * Logs a UPnP device's structure for inspection. For each service it logs the type and id, every
 * action with its input and output argument names, and every state variable with its event
 * details. parse runs a round trip: it builds a sample MusicTrack, marshals it to DIDL XML, parses
 * it back and prints the AlbumInfo filled from it.
 */
package com.galsaza.utils;

import android.util.Log;

import com.galsaza.model.AlbumInfo;

import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.ActionArgument;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.support.model.item.MusicTrack;

/**
 * Scan the features of the device.all the real action name and arguments() and etc.
 *
 */
public class ScanDeviceFeaturesHelper {

	public static void scan(Device dev){
		
		// A null device is only logged, and nothing else runs.
		if(dev==null){
			Log.e("dlnaaction","dev:NULL");
		}else{
		// Only the count of embedded devices is logged; their services are not scanned.
		Log.e("dlnaaction","embeddedDevice:"+dev.getEmbeddedDevices().length);
		Service[] srvs=dev.getServices();
		for (Service srv : srvs){
			
			// Start and end markers are logged at error level and names at debug level, so
			// filtering the log to errors keeps only the markers.
			Log.e("dlnaaction", "srv------start"+srv.getClass().getSimpleName()+"##"+srv.getServiceType()+"##"+srv.getServiceId()+"-----\n");
			//dlna action scan
			Action[]	ats=srv.getActions();
			for(Action a:ats){
				Log.e("dlnaaction", "--act------start-----\n");
				Log.d("dlnaaction", "--dlna action name :" +a.getName());
				Log.d("dlnaaction", "--dlna action InArgs parsing...");
				ActionArgument[] inArgs=a.getInputArguments();
				for(ActionArgument arg:inArgs){
					Log.d("dlnaaction", "------dlna in arg name" +arg.getName());
				}
				Log.d("dlnaaction", "--dlna action OutArgs parsing...");
				ActionArgument[] args=a.getOutputArguments();
				for(ActionArgument arg:args){
					Log.d("dlnaaction", "------dlna out arg name" +arg.getName());
				}
				Log.e("dlnaaction", "--act------end-----\n");
			}
			
			//states begin
	        StateVariable[] stateVariables = srv.getStateVariables();
	        for (StateVariable stateVar : stateVariables) {
	        	Log.e("dlnaaction", "--state------start-----\n");
	        	Log.d("dlnaaction", "--dlna state name :" +stateVar.getName());
	        	// getEventDetails is called on every state variable, so a null result would throw
	        	// here and end the scan.
	        	Log.d("dlnaaction", "--dlna state event detail :" +stateVar.getEventDetails().toString());
	        	Log.e("dlnaaction", "--state------end-----\n");
	        }	//states end
			
			Log.e("dlnaaction", "srv------end-----\n");
			}
		}
	}
	
	public static void parse(){
		try {
			// The album art string has no scheme, but it is still a valid relative URI, so
			// URI.create accepts it.
			MusicTrack mt=MusicTrackUtil.create(100L, "http://playuri.com", "title", "creator", "album", "artist", "albumArtURI");
			String xml=MusicTrackUtil.marshall(mt);
			// If unmarshall returns null, that null is passed to ai.parse.
			MusicTrack xmt=MusicTrackUtil.unmarshall(xml);
			AlbumInfo ai=new AlbumInfo();
			ai.parse(xmt);
			System.out.println(ai.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

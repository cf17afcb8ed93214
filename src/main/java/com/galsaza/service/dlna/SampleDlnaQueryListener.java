/*
 * Static helpers shared by the DLNA controllers that extend this class. They normalize failure
 * details into an exception, forward success maps and failures to a listener when one is given,
 * and submit callbacks to the application's control point.
 */
package com.galsaza.service.dlna;

import com.galsaza.app.WAApplication;

import java.util.Map;

import org.jupnp.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ActionCallbackNotResponse;
import org.jupnp.model.message.UpnpResponse;

public abstract class SampleDlnaQueryListener {

	public SampleDlnaQueryListener() {
		super();
	}
	
	/**
	 * Nulls are replaced before the message is built, so funcName "Play", a null operation and
	 * defaultMsg "timeout" give "Play failure ---->,timeout".
	 */
	public static void onFailure(String funcName, UpnpResponse operation,
			String defaultMsg, IDlnaQueryListener queryListener) {
		String msgOper="";
		if(operation==null)
			msgOper = "";
		else
			msgOper = operation.toString();
		
		String msgDef = "";
		if(defaultMsg==null)
			msgDef = "";
		else
			msgDef = defaultMsg;
		
		String sFunc="";
		if(funcName==null)
			sFunc = "none-func";
		else
			sFunc = funcName;
		
		onFailure(new IllegalStateException(sFunc +" failure ---->"
				+ msgOper + "," + msgDef), queryListener);
	}

	public static void onFailure(Throwable e,
			IDlnaQueryListener queryListener) {
		// A null listener makes both forwarding helpers no-ops.
		if (queryListener != null) {
			queryListener.onFailure(e);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public static void onSuccess(Map info, IDlnaQueryListener queryListener) {
		if (queryListener != null) {
			queryListener.onSuccess(info);
		}
	}
	
	public static void execute(ActionCallback callback) throws Exception {
		WAApplication.me.upnpservice.getControlPoint().execute(callback);
	}
	
	
	public static void execute(ActionCallbackNotResponse callback) throws Exception {
		WAApplication.me.upnpservice.getControlPoint().execute(callback);
	}

}

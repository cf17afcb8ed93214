/*
 * Sends the alarm-queue actions (delete, get and set) to a device's rendering control service and
 * reports each outcome to an IDlnaQueryListener through the inherited onSuccess and onFailure
 * helpers. Every method takes the same path: it looks up the service on the device, reports a
 * failure at once if none is found, and otherwise builds an anonymous callback over the matching
 * action class and passes it to the inherited execute. The result never comes back as a return
 * value. It reaches the listener from the callback's success or failure, or from the catch block
 * if the lookup, construction or execute throws.
 */
package com.galsaza.service.dlna.renderctrl;

import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import java.util.Map;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;
import org.teleal.cling.support.renderingcontrol.callback.alarm.DeleteAlarmQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.GetAlarmQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.SetAlarmQueue;

public class AlarmController extends SampleDlnaQueryListener
{
	/**
	 * Only the alarm name goes into the action. When no rendering control service is found, the
	 * listener gets an exception with the message "DeleteAlarmQueue Error" and nothing is sent.
	 */
	public static void DeleteAlarmQueue(Device device, String AlarmName, final IDlnaQueryListener queryListener)
	{
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("DeleteAlarmQueue Error"),queryListener);
			}
			else
			{
				ActionCallback actionCallback = new DeleteAlarmQueue(service,AlarmName) {    
	    			@SuppressWarnings({ "unchecked", "static-access" })
	    			@Override    
		    		public void success(ActionInvocation invocation) {    
	    	    		// The output map is printed to standard output before it is forwarded, so
	    	    		// each successful alarm call leaves a trace there.
	    	    		System.out.println(invocation.getOutputMap());    
	    	    		Map datamap = invocation.getOutputMap(); //状态变量值保存在此     
	    	    		onSuccess(datamap,queryListener);
	    			}    
	    			@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
	    				// The action name is added so the listener can tell which call failed; the
	    				// response and default message are passed on as given.
	    				onFailure("DeleteAlarmQueue", operation, defaultMsg, queryListener);
	    			}
	    		};
				execute(actionCallback);
			}
		}
		catch (Exception e)
		{
			// Any exception from the lookup, the callback constructor or execute ends here, so the
			// listener is told of it instead of the caller.
			onFailure(e,queryListener);
		}
	}
	
	/**
	 * Same path as DeleteAlarmQueue with GetAlarmQueue as the action; the alarm data the device
	 * returns arrives only inside the listener's success map.
	 */
	public static void GetAlarmQueue(Device device, String AlarmName, final IDlnaQueryListener queryListener)
	{
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("GetAlarmQueue Error"),queryListener);
			}
			else
			{
				ActionCallback actionCallback = new GetAlarmQueue(service,AlarmName) {    
	    			@SuppressWarnings({ "unchecked", "static-access" })
	    			@Override    
		    		public void success(ActionInvocation invocation) {    
	    	    		System.out.println(invocation.getOutputMap());    
	    	    		Map datamap = invocation.getOutputMap(); //状态变量值保存在此    
	    	    		onSuccess(datamap,queryListener);
	    			}    
	    			@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
	    				onFailure("GetAlarmQueue", operation, defaultMsg, queryListener);
	    			}
	    		};
				execute(actionCallback);
			}
		}
		catch (Exception e)
		{
			onFailure(e,queryListener);
		}
	}
	
	/**
	 * Sends the whole AlarmInfo as the action's input; a missing service is reported as
	 * "SetAlarmQueue Error".
	 */
	public static void SetAlarmQueue(Device device, AlarmInfo AlarmContext, final IDlnaQueryListener queryListener)
	{
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("SetAlarmQueue Error"),queryListener);
			}
			else
			{
				ActionCallback actionCallback = new SetAlarmQueue(service,AlarmContext) {    
	    			@SuppressWarnings({ "unchecked", "static-access" })
	    			@Override    
		    		public void success(ActionInvocation invocation) {    
	    	    		System.out.println(invocation.getOutputMap());    
	    	    		Map datamap = invocation.getOutputMap(); //状态变量值保存在此    
	    	    		onSuccess(datamap,queryListener);
	    			}    
	    			@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
	    				onFailure("SetAlarmQueue", operation, defaultMsg, queryListener);
	    			}
	    		};
				execute(actionCallback);
			}
		}
		catch (Exception e)
		{
			onFailure(e,queryListener);
		}
	}
}

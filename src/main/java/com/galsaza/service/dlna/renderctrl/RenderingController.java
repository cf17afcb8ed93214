/*
 * Offers static calls on a device's rendering control service: channel, device info, mute, volume
 * and the slave mask, plus wrappers for the alarm queue. Each direct method looks up the service
 * and reports a fixed "<action> Error" exception to the listener when none is found. Otherwise it
 * executes an anonymous subclass of the matching action callback. These subclasses forward the raw
 * output map to onSuccess, and the action name with the UPnP response to onFailure, so listeners
 * get a map rather than parsed values. The alarm methods only reorder arguments and delegate to
 * AlarmController.
 */
package com.galsaza.service.dlna.renderctrl;

import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import java.util.Map;

import org.jupnp.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ActionCallbackNotResponse;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.teleal.cling.support.renderingcontrol.callback.GetChannel;
import org.teleal.cling.support.renderingcontrol.callback.GetControlDeviceInfo;
import org.jupnp.support.renderingcontrol.callback.GetMute;
import org.jupnp.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.MultiPlaySlaveMask;
import org.teleal.cling.support.renderingcontrol.callback.SetChannel;
import org.jupnp.support.renderingcontrol.callback.SetMute;
import org.jupnp.support.renderingcontrol.callback.SetVolume;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class RenderingController extends SampleDlnaQueryListener
{
	/**
	 * Takes no input beyond the device; the current channel reaches the listener only inside the
	 * output map.
	 */
	public static void GetChannel(Device device, final IDlnaQueryListener queryListener)
	{
		// Exceptions from the lookup, the callback construction or execute are turned into a
		// listener failure rather than thrown to the caller; every method below keeps this
		// pattern.
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("GetChannel Error"),queryListener);
			}
			else
			{
				ActionCallback actionCallback = new GetChannel(service) {
					@SuppressWarnings("unchecked")
					@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
						// The action name is added so the listener can tell which call failed; the
						// response and default message are passed on unchanged.
						onFailure("GetChannel", operation, defaultMsg, queryListener);
	    			}
					// Left empty: if the base class delivers a parsed channel here, it is dropped,
					// because the listener is fed from success instead.
					@Override
					public void received(ActionInvocation actionInvocation,	int currentChannel) {    
	    				
	    			}    
					@Override
					public void success(ActionInvocation invocation) {
						// Unlike the other getters here, this one runs the base class's own
						// success handling first and only then forwards the output map.
						super.success(invocation);
						onSuccess(invocation.getOutputMap(),queryListener);
						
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
	 * No typed hook is overridden; the device info arrives at the listener as the raw output map.
	 */
	public static void GetControlDeviceInfo(Device device, final IDlnaQueryListener queryListener)
	{
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("GetControlDeviceInfo Error"),queryListener);
			}
			else
			{
				ActionCallback actionCallback = new GetControlDeviceInfo(service) {
					@SuppressWarnings("unchecked")
					@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
						onFailure("GetControlDeviceInfo", operation, defaultMsg, queryListener);
	    			}
					@Override
					public void success(ActionInvocation invocation) {
						Map datamap = invocation.getOutputMap(); //状态变量值保存在此     
						onSuccess(datamap,queryListener);
						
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
	
	public static void GetMute(Device device, final IDlnaQueryListener queryListener)
	{
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("GetMute Error"),queryListener);
			}
			else
			{
				ActionCallback actionCallback = new GetMute(service) {
					@SuppressWarnings("unchecked")
					@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
	    				onFailure("GetMute", operation, defaultMsg, queryListener);
	    			}
					@Override
					public void received(ActionInvocation actionInvocation, boolean currentMute) {
	    				
	    			}    
					// This override does not call super.success, so the base class's own handling
					// of the result, including the call to received, is skipped; the listener gets
					// the map with its CurrentMute entry instead.
					@Override
					public void success(ActionInvocation invocation) {
						Map datamap = invocation.getOutputMap(); //状态变量值保存在此    
						onSuccess(datamap,queryListener);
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

	public static void GetVolume(Device device, final IDlnaQueryListener queryListener)
	{
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("GetVolume Error"),queryListener);
			}
			else
			{
				ActionCallback actionCallback = new GetVolume(service) {
					@SuppressWarnings("unchecked")
					@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
						onFailure("GetVolume", operation, defaultMsg, queryListener);
	    			}
					@Override
					public void received(ActionInvocation actionInvocation,	int currentVolume) {
	    				
	    			}    
					@Override
					public void success(ActionInvocation invocation) {
						// The map is keyed by output argument name, so the volume sits under
						// CurrentVolume as an argument value object, not as a plain int.
						Map datamap = invocation.getOutputMap(); //状态变量值保存在此    
						onSuccess(datamap,queryListener);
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
	 * ui4_maskflag is passed to the action unchanged. Like the setters below, this method takes
	 * the value first and the device second, the reverse of AlarmController's order.
	 */
	public static void MultiPlaySlaveMask(int ui4_maskflag, Device device, final IDlnaQueryListener queryListener)
	{
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("MultiPlaySlaveMask Error"),queryListener);
			}
			else
			{
				ActionCallback actionCallback = new MultiPlaySlaveMask(service,ui4_maskflag) {   
					@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
						onFailure("MultiPlaySlaveMask", operation, defaultMsg, queryListener);
	    			}
					@SuppressWarnings("unchecked")
					@Override
					public void success(ActionInvocation invocation) {
						Map datamap = invocation.getOutputMap(); //状态变量值保存在此    
						onSuccess(datamap,queryListener);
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
	
	public static void SetChannel(int desiredChannel, Device device, final IDlnaQueryListener queryListener)
	{
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("SetChannel Error"),queryListener);
			}
			else
			{
				// Typed as ActionCallbackNotResponse rather than ActionCallback, but handled the
				// same way: success and failure still report to the listener, and it goes to
				// execute like the rest.
				ActionCallbackNotResponse actionCallback = new SetChannel(service,desiredChannel) {    
					@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
						onFailure("SetChannel", operation, defaultMsg, queryListener);
	    			}
					@SuppressWarnings("unchecked")
					@Override
					public void success(ActionInvocation invocation) {
						Map datamap = invocation.getOutputMap(); //状态变量值保存在此      
						onSuccess(datamap,queryListener);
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
	 * desireMute is the target state. The standard SetMute action defines no output arguments, so
	 * a successful call normally reaches the listener with an empty map.
	 */
	public static void SetMute(boolean desireMute, Device device, final IDlnaQueryListener queryListener)
	{
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("SetMute Error"),queryListener);
			}
			else
			{
				ActionCallback actionCallback = new SetMute(service,desireMute) {    
					@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
						onFailure("SetMute", operation, defaultMsg, queryListener);
	    			}
					@SuppressWarnings("unchecked")
					@Override
					public void success(ActionInvocation invocation) {
						Map datamap = invocation.getOutputMap(); //状态变量值保存在此      
						onSuccess(datamap,queryListener);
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
	 * newVolume is handed to the SetVolume action as given; no range check is made here, so any
	 * limit is left to the action class or the device.
	 */
	public static void SetVolume(long newVolume, Device device, final IDlnaQueryListener queryListener)
	{
		try
		{
		    Service service = DlnaServiceProvider.ServiceScanner.findRenderingControlService(device);
			if(service == null)
			{
				onFailure(new Exception("SetVolume Error"),queryListener);
			}
			else
			{
				ActionCallback actionCallback = new SetVolume(service,newVolume) {    
					@Override    
	    			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {    
						onFailure("SetVolume", operation, defaultMsg, queryListener);
	    			}
					@SuppressWarnings("unchecked")
					@Override
					public void success(ActionInvocation invocation) {
						Map datamap = invocation.getOutputMap(); //状态变量值保存在此      
						onSuccess(datamap,queryListener);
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
	 * Reorders the arguments into AlarmController's device-first form and delegates to it.
	 * AlarmController already reports its own failures to the same listener, so this catch only
	 * sees what escapes that.
	 */
	public static void DeleteAlarmQueue(String alarmName, Device device, final IDlnaQueryListener queryListener)
	{
		try
		{
			AlarmController.DeleteAlarmQueue(device, alarmName, queryListener);
		}
		catch (Exception e)
		{
			onFailure(e,queryListener);
		}
	}
	
	/**
	 * Same reordering as DeleteAlarmQueue; the queue contents arrive through the listener, not
	 * through a return value.
	 */
	public static void GetAlarmQueue(String alarmName, Device device, final IDlnaQueryListener queryListener)
	{
		try
		{
			AlarmController.GetAlarmQueue(device, alarmName, queryListener);
		}
		catch (Exception e)
		{
			onFailure(e,queryListener);
		}
	}
	
	/**
	 * Passes the AlarmInfo through untouched; building and validating it is left to the caller and
	 * the action class.
	 */
	public static void SetAlarmQueue(AlarmInfo alarmContext, Device device, final IDlnaQueryListener queryListener)
	{
		try
		{
			AlarmController.SetAlarmQueue(device, alarmContext, queryListener);
		}
		catch (Exception e)
		{
			onFailure(e,queryListener);
		}
	}	
}

/*
 * Sends alarm-queue actions (delete, get, set) to a device's rendering control service through the
 * application's shared UPnP control point, and reports the outcome to an IDlnaQueryListener. Each
 * static method looks up the service and submits a library action callback. On success that
 * callback hands the raw output map to the listener. On failure the response is turned into an
 * exception and passed to the listener's onFailure. Exceptions thrown during lookup or submission
 * are caught and reported the same way, so callers hear back through the listener rather than by a
 * thrown exception.
 */
package com.galsaza.service.dlna;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;

import java.util.Map;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;
import org.teleal.cling.support.renderingcontrol.callback.alarm.DeleteAlarmQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.GetAlarmQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.SetAlarmQueue;

public class AlarmQueue extends SampleDlnaQueryListener{

	
	/**
	 * AlarmName names the queue to delete. The listener may be null, in which case the inherited
	 * helpers drop the result.
	 */
	public static void DeleteAlarmQueue(Device device,String AlarmName,
			final IDlnaQueryListener queryListener) {
		try {
			Service rcService = DlnaServiceProvider.ServiceScanner
					.findRenderingControlService(device);
			
			WAApplication.me.upnpservice.getControlPoint().execute(
					new DeleteAlarmQueue(rcService,AlarmName) {

						@SuppressWarnings("rawtypes")
						@Override
						public void success(ActionInvocation invocation) {
							// The output map is printed to standard output before the same map is
							// forwarded unchanged.
							System.out.println(invocation.getOutputMap());
							Map datamap = invocation.getOutputMap();
							SampleDlnaQueryListener.onSuccess(datamap,queryListener);
						}

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {
							AlarmQueue.onFailure(operation, defaultMsg, queryListener);
						}
					});
		} catch (Exception e) {
			// Covers failures before the action is in flight, such as a missing control point or
			// an error thrown by execute.
			onFailure(e, queryListener);
		}
	}
	
	public static void GetAlarmQueue(Device device,String AlarmName,
			final IDlnaQueryListener queryListener) {
		try {
			Service rcService = DlnaServiceProvider.ServiceScanner
					.findRenderingControlService(device);
			
			WAApplication.me.upnpservice.getControlPoint().execute(
					new GetAlarmQueue(rcService,AlarmName) {

						@SuppressWarnings("rawtypes")
						@Override
						public void success(ActionInvocation invocation) {
							System.out.println(invocation.getOutputMap());
							Map datamap = invocation.getOutputMap();
							SampleDlnaQueryListener.onSuccess(datamap,queryListener);
						}

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {
							AlarmQueue.onFailure(operation, defaultMsg, queryListener);
						}
					});
		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}
	
	public static void SetAlarmQueue(Device device,AlarmInfo AlarmContext,
			final IDlnaQueryListener queryListener) {
		try {
			Service rcService = DlnaServiceProvider.ServiceScanner
					.findRenderingControlService(device);
			
			WAApplication.me.upnpservice.getControlPoint().execute(
					new SetAlarmQueue(rcService,AlarmContext) {

						@SuppressWarnings("rawtypes")
						@Override
						public void success(ActionInvocation invocation) {
							System.out.println(invocation.getOutputMap());
							Map datamap = invocation.getOutputMap();
							SampleDlnaQueryListener.onSuccess(datamap,queryListener);
						}

						@Override
						public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {
							AlarmQueue.onFailure(operation, defaultMsg, queryListener);
						}
					});
		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	/**
	 * Wraps a UPnP failure in an IllegalArgumentException whose message joins the response and
	 * default message with " , ". String concatenation prints a null response as "null". The
	 * exception then goes through the inherited onFailure(Throwable, listener), which ignores a
	 * null listener.
	 */
	private static void onFailure(UpnpResponse operation, String defaultMsg,
			IDlnaQueryListener queryListener) {
		onFailure(new IllegalArgumentException("SetAlarmQueue failure "
				+ operation + " , " + defaultMsg), queryListener);
	}

}

/*
 * Starts a download task on a DLNA device through its media-manager service, not the play-queue
 * service its sibling controllers use. The method finds that service, wraps it in a download-task
 * callback carrying the caller's context string, executes it, and reports the outcome to the
 * listener.
 */
package com.galsaza.service.dlna.playqueue;

import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.mediamanager.CreateDownloadTask;

public class MediaManagerController extends SampleDlnaQueryListener{
	
	
	/**
	* CreateDownloadTask
	* @param downloadTaskContext
	* @param device
	* @param queryListener
	*/
	public static void CreateDownloadTask (String downloadTaskContext, Device device, final IDlnaQueryListener queryListener) {
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findMediaManagerService(device);
			// Without a media-manager service the listener is notified right away and the method
			// returns before any action is built.
			if(service == null){
				onFailure(new Exception("CreateDownloadTask Error"), queryListener);
				return;
			}
			
			ActionCallback actionCallback = new CreateDownloadTask(service,downloadTaskContext){
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation,String defaultMsg) {
					// The superclass handler runs first and the listener is told afterwards, so
					// whatever the base callback does with the failure has happened before the
					// caller hears of it.
					super.failure(invocation, operation, defaultMsg);
					SampleDlnaQueryListener.onFailure("CreateDownloadTask", operation, defaultMsg, queryListener);
				}

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(),queryListener);
					
				}
				
			};
			execute(actionCallback);
			
			
		}catch(Exception e){
			onFailure(e, queryListener);
		}
		
		
	}

}

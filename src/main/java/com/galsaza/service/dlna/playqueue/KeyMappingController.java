/*
 * Static entry points that run the play-queue service's key-mapping actions on a DLNA device:
 * reading the key mapping, writing a new one, and setting a preset by key index. Each method looks
 * up the play-queue service on the given device, wraps it in the matching action callback and
 * hands that callback to the inherited execute. No method returns a result. The caller's listener
 * learns the outcome through the inherited onSuccess or onFailure helpers. This happens at once
 * when the service is missing or an exception is thrown, or later from the callback's success or
 * failure.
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
import org.teleal.cling.support.playqueue.callback.keymappingqueue.GetKeyMapping;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.SetKeyMapping;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.SetSpotifyPreset;

public class KeyMappingController extends SampleDlnaQueryListener{
	

	/**
	* GetKeyMapping
	* @param device
	* @param queryListener
	*/
	public static void GetKeyMapping(Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			// A device without a play-queue service fails fast: the listener gets an exception,
			// and nothing is built or executed.
			if(service == null){
				onFailure(new Exception("GetKeyMapping Error"), queryListener);
				return;
			}
			
			ActionCallback actionCallback = new GetKeyMapping(service){
				@Override
				public void success(ActionInvocation invocation) {
					// Forwards the whole output map of the invocation instead of picking out named
					// values, so the listener must know the action's output argument names.
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
	
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("GetKeyMapping", operation, defaultMsg, queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			// Anything thrown while finding the service, building the callback or calling execute
			// is passed to the same listener through the exception overload of onFailure.
			onFailure(e, queryListener);
		}
	}
	
	
	/**
	* SetKeyMapping
	* @param keymappingContext
	* @param device
	* @param queryListener
	*/
	public static void SetKeyMapping(String keymappingContext, Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("SetKeyMapping Error"), queryListener);
				return;
			}
			
			// keymappingContext is passed to the action unchanged; nothing here checks its
			// content.
			ActionCallback actionCallback = new SetKeyMapping(service, keymappingContext){
				@Override
				public void success(ActionInvocation invocation) {
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("SetKeyMapping", operation, defaultMsg, queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e, queryListener);
		}
	}
	
	/**
	 * 设置spotify预设
	 * @param device
	 * @param keyIndex
	 * @param queryListener
	 */
	public static void setSpotifyPreset(Device device, int keyIndex, final IDlnaQueryListener queryListener) {
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			if(service == null){
				onFailure(new Exception("SetSpotifyPreset Error"), queryListener);
				return;
			}
			
			// keyIndex goes to the action as a plain int with no range check in this method.
			ActionCallback actionCallback = new SetSpotifyPreset(service, keyIndex){
				@Override
				public void success(ActionInvocation invocation) {
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("SetSpotifyPreset Error", operation, defaultMsg, queryListener);
				}
			};
			execute(actionCallback);
		}catch (Exception e) {
			onFailure(e, queryListener);
		}
	}
}

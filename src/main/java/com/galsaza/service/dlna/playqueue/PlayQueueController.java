/*
 * Static wrappers around the play-queue service's actions on a DLNA device. They append, remove
 * and replace tracks; create, delete and back up queues; browse the USB-disk queue; read the queue
 * index; start playback at an index; and read or set the loop mode. Every method follows one
 * pattern. It finds the play-queue service on the device and fails to the listener at once if the
 * service is absent. Otherwise it builds the matching action callback and passes it to the
 * inherited execute. The outcome reaches the caller only through the listener: the invocation's
 * output map on success, or the action label, response and message on failure.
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
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueue;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueueEx;
import org.teleal.cling.support.playqueue.callback.BackUpQueue;
import org.teleal.cling.support.playqueue.callback.BrowseQueueUSBDisk;
import org.teleal.cling.support.playqueue.callback.CreateQueue;
import org.teleal.cling.support.playqueue.callback.DeleteQueue;
import org.teleal.cling.support.playqueue.callback.GetQueueIndex;
import org.teleal.cling.support.playqueue.callback.GetQueueLoopMode;
import org.teleal.cling.support.playqueue.callback.PlayQueueWithIndex;
import org.teleal.cling.support.playqueue.callback.RemoveTracksInQueue;
import org.teleal.cling.support.playqueue.callback.ReplaceQueue;
import org.teleal.cling.support.playqueue.callback.SetQueueLoopMode;

public class PlayQueueController extends SampleDlnaQueryListener{
	
	
	/**
	* AppendTracksInQueue
	* @param QueueContext
	* @param device
	* @param queryListener
	*/
	public static void AppendTracksInQueue(String QueueContext, Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);

			// The null check keeps a missing service from reaching the callback constructor; the
			// listener is notified synchronously and nothing is executed.
			if(service == null){
				onFailure(new Exception("AppendTracksInQueue Error"), queryListener);
				return;
			}
			
			ActionCallback actionCallback = new AppendTracksInQueue(service, QueueContext){
				@Override
				public void failure(ActionInvocation invocation,UpnpResponse operation, String defaultMsg) {
					// Only this method and AppendTracksInQueueEx call the superclass handlers
					// before notifying the listener; the other methods in this class skip them, so
					// any behaviour in the base callbacks runs only for these two actions.
					super.failure(invocation, operation, defaultMsg);
					SampleDlnaQueryListener.onFailure("AppendTracksInQueue", operation, defaultMsg, queryListener);
				}
				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			// Exceptions thrown before or during execute, such as from the service lookup or a
			// callback constructor, go to the same listener as device failures, through the
			// exception overload of onFailure.
			onFailure(e, queryListener);
		}
		
		
	}
	
	
	/**
	* AppendTracksInQueueEx
	* @param QueueContext
	* @param startIndex
	* @param direction
	* @param device
	* @param queryListener
	*/
	public static void AppendTracksInQueueEx(String QueueContext, int startIndex, int direction, Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("AppendTracksInQueueEx Error"), queryListener);
				return;
			}
			
			// startIndex and direction are forwarded as plain ints; nothing here checks their
			// range or sign.
			ActionCallback actionCallback = new AppendTracksInQueueEx(service, QueueContext, startIndex, direction){
				@Override
				public void failure(ActionInvocation invocation,UpnpResponse operation, String defaultMsg) {
					super.failure(invocation, operation, defaultMsg);
					SampleDlnaQueryListener.onFailure("AppendTracksInQueueEx", operation, defaultMsg, queryListener);
				}
				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e, queryListener);
		}
	}
	
	
	/**
	* BackUpQueue
	* @param queueContext
	* @param device
	* @param queryListener
	*/
	public static void BackUpQueue(String queueContext, Device device, final IDlnaQueryListener queryListener){	
		try{		
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("BackUpQueue Error"), queryListener);
				return;
			}
			
			ActionCallback actionCallback = new BackUpQueue(service, queueContext){				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					// The first argument to onFailure names the action, so a listener shared by
					// several requests can tell which one failed.
					SampleDlnaQueryListener.onFailure("BackUpQueue", operation, defaultMsg, queryListener);					
				}
				@Override
				public void success(ActionInvocation invocation) {
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e ,queryListener);
		}
	}

	
	/**
	* BrowseQueueUSBDisk
	* @param device
	* @param queryListener
	*/
	public static void BrowseQueueUSBDisk(Device device, final IDlnaQueryListener queryListener) {		
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("BrowseQueueUSBDisk Error"), queryListener);				
				return;
			}
			
			ActionCallback actionCallback = new BrowseQueueUSBDisk(service){
				// The values handed to received are ignored here; the listener sees only the
				// output map passed on success.
				@Override
				public void received(String QueueName, Object QueueType) {		
					
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("BrowseQueueUSBDisk", operation, defaultMsg, queryListener);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e, queryListener);
		}
	}
	
	
	
	/**
	* CreateQueue
	* @param QueueContext
	* @param device
	* @param queryListener
	*/
	public static void CreateQueue(String QueueContext, Device device, final IDlnaQueryListener queryListener){
		try{			
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("CreateQueue Error"), queryListener);
				return;
			}
			
			// QueueContext is forwarded as given; this method neither parses nor checks it.
			ActionCallback actionCallback = new CreateQueue(service, QueueContext){			
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("CreateQueue", operation, defaultMsg, queryListener);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e, queryListener);
		}
	}
	
	
	/**
	* DeleteQueue
	* @param QueueName
	* @param device
	* @param queryListener
	*/
	public static void DeleteQueue(String QueueName, Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("DeleteQueue Error"), queryListener);
				return;
			}
			
			// The queue to delete is identified only by the QueueName string passed through
			// unchanged.
			ActionCallback actionCallback = new DeleteQueue(service, QueueName){		
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("DeleteQueue", operation, defaultMsg, queryListener);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e,queryListener);
		}
	}
	
	
	/**
	* GetQueueIndex
	* @param QueueName
	* @param device
	* @param queryListener
	*/
	public static void GetQueueIndex(String QueueName, Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("GetQueueIndex Error"), queryListener);
				return;
			}
			
			ActionCallback actionCallback = new GetQueueIndex(service, QueueName){
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("GetQueueIndex", operation, defaultMsg, queryListener);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					// The queue index arrives inside the output map; this wrapper neither extracts
					// nor converts it, so the listener reads it by the action's output name.
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e, queryListener);
		}
	}
	
	
	/**
	* GetQueueLoopMode
	* @param device
	* @param queryListener
	*/
	public static void GetQueueLoopMode(Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("GetQueueLoopMode Error"), queryListener);
				return;
			}
			
			ActionCallback actionCallback = new GetQueueLoopMode(service){
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("GetQueueLoopMode", operation, defaultMsg, queryListener);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					// Nothing here interprets the loop mode; the listener reads it from the raw
					// output map.
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e, queryListener);
		}
	}
	
	
	/**
	* PlayQueueWithIndex
	* @param QueueName
	* @param ui4_index
	* @param device
	* @param queryListener
	*/
	public static void PlayQueueWithIndex(String QueueName, int ui4_index, Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("PlayQueueWithIndex Error"), queryListener);
				return;
			}
			
			// ui4_index is wrapped in the unsigned four-byte UPnP type. An index of 3 becomes ui4
			// 3. An index of -1 is outside 0 to 4294967295, so the constructor throws. That error
			// then reaches the listener through the catch below instead of as a device response.
			ActionCallback actionCallback = new PlayQueueWithIndex(service, QueueName, new UnsignedIntegerFourBytes(ui4_index)){
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("PlayQueueWithIndex", operation, defaultMsg, queryListener);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e, queryListener);
		}
	}
	
	
	/**
	* RemoveTracksInQueue
	* @param QueueName
	* @param startIndex
	* @param endIndex
	* @param device
	* @param queryListener
	*/
	public static void RemoveTracksInQueue(String QueueName, int startIndex, int endIndex, Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("RemoveTracksInQueue Error"), queryListener);
				return;
			}
			
			// startIndex and endIndex are passed as plain ints; unlike the index in
			// PlayQueueWithIndex they are not wrapped here, and their order and sign are not
			// checked.
			ActionCallback actionCallback = new RemoveTracksInQueue(service, QueueName, startIndex, endIndex){
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("RemoveTracksInQueue", operation, defaultMsg, queryListener);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e, queryListener);
		}
	}
	
	
	/**
	* ReplaceQueue
	* @param QueueContext
	* @param device
	* @param queryListener
	*/
	public static void ReplaceQueue(String QueueContext, Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("ReplaceQueue Error"), queryListener);
				return;
			}
			
			// The whole QueueContext string goes to the replace action unchanged.
			ActionCallback actionCallback = new ReplaceQueue(service, QueueContext){
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("ReplaceQueue", operation, defaultMsg, queryListener);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e, queryListener);
		}
	}
	
	
	/**
	* SetQueueLoopMode
	* @param loopMode
	* @param device
	* @param queryListener
	*/
	public static void SetQueueLoopMode(int loopMode, Device device, final IDlnaQueryListener queryListener){
		try{
			Service service = DlnaServiceProvider.ServiceScanner.findPlayQueueService(device);
			
			if(service == null){
				onFailure(new Exception("SetQueueLoopMode Error"), queryListener);
				return;
			}
			
			// loopMode is forwarded as a raw int; no mapping between mode names and numbers
			// happens in this class.
			ActionCallback actionCallback = new SetQueueLoopMode(service, loopMode){
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					SampleDlnaQueryListener.onFailure("SetQueueLoopMode", operation, defaultMsg, queryListener);
				}
				
				@Override
				public void success(ActionInvocation invocation) {
					SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
				}
			};
			execute(actionCallback);
		}catch(Exception e){
			onFailure(e, queryListener);
		}
	}

}

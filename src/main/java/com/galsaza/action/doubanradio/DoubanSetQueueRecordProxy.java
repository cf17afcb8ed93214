/*
 * Sends a queue record action for a queue id through the current DLNA provider. It reports only
 * whether the action succeeded, and passes a failure's throwable on unchanged.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;

import org.jupnp.model.action.ActionInvocation;

public class DoubanSetQueueRecordProxy 
{
	public DoubanSetQueueRecordProxy()
	{
		
	}
	/**
	 * @param QueueID
	 * @param action
	 * @param listener
	 */
	public void setQueueRecord(String QueueID, String action,final IDoubanSetQueueRecordListener listener)
	{
		DlnaServiceProvider dlnaProvider = WAApplication.me.GetCurrentServerProvider();
		if (dlnaProvider == null)
		{
			if (listener != null)
			{
				listener.onFailure(new Exception("dlna service is null"));
			}
			return;
		}
		
		// Both ids go through unchanged, and the action's outputs are ignored.
		dlnaProvider.makeDlnaDoubanSetQueueRecord(QueueID,action, new DlnaServiceProvider.ISetQueueRecordListener()
		{
			@Override
			public void onSuccess(ActionInvocation invocation)
			{
				if( listener != null)
				{
					listener.onSuccess();
				}
			}
			
			@Override
			public void onFailure(Throwable e)
			{
				if( listener != null)
				{
					// Unlike the register and search proxies, the provider's error reaches the
					// caller as is.
					listener.onFailure(e);
				}
			}
		});
	}
	
	
	public interface IDoubanSetQueueRecordListener
	{
		void onSuccess();
		void onFailure(Throwable error);
	}
}

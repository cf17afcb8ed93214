/*
 * Runs an online queue search on the device through the current DLNA provider. It forwards the
 * resulting TotalQueueItem with an empty group id, or a fixed failure.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;

public class DoubanSearchQueueOnlineProxy 
{
	public DoubanSearchQueueOnlineProxy()
	{
		
	}
	
	public void SearchQueueOnline(String SearchKey, int Queuelimit,final IDoubanSearchQueueOnlineChlsListener listener)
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
		
		// Key and limit go to the provider unchanged. The result arrives through the same callback
		// type used for the full-queue browse.
		dlnaProvider.makeDlnaSearchQueueOnline(SearchKey, Queuelimit,new DlnaServiceProvider.IQueryTotalQueue()
		{
			@Override
			public void onSuccess( TotalQueueItem totalQueueItem)
			{
				if (listener != null)
				{
					// The group id is always empty.
					listener.onSuccess("", totalQueueItem);
				}
			}

			@Override
			public void onFailure(Throwable e)
			{
				if (listener != null)
				{
					// The original error is dropped, and the message matches DoubanNetProxy's
					// browse failure.
					listener.onFailure(new Exception("getQueueOnlineExpired"));	
				}
			}
		});
		
	}
	
	public interface IDoubanSearchQueueOnlineChlsListener
	{
		void onSuccess( String groupID,TotalQueueItem queueItem);
		void onFailure(Throwable error);
	}
}

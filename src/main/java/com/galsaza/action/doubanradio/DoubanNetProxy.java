/*
 * Fetches the device's full online queue through the current DLNA provider and passes it to an
 * IDoubanGroupChlsListener. The group id is always empty, and any failure becomes a fixed
 * "getQueueOnlineExpired" exception. The file also declares listener types for channels, user info
 * and search. This class uses only IDoubanGroupChlsListener.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.action.doubanradio.model.DoubanChannelItem;
import com.galsaza.action.doubanradio.model.DoubanSongItem;
import com.galsaza.action.doubanradio.model.DoubanUserMe;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueItem;

public class DoubanNetProxy 
{
	public DoubanNetProxy()
	{
		
	}
	
	
	public void getDoubanQueueOnline(final IDoubanGroupChlsListener listener)
	{
		DlnaServiceProvider dlnaProvider = WAApplication.me.GetCurrentServerProvider();
		// No provider means no request, and the listener gets an immediate failure.
		if (dlnaProvider == null)
		{
			if (listener != null)
			{
				listener.onFailure(new Exception("dlna service is null"));
			}
			
			return;
		}
		
		dlnaProvider.makeDlnaBrowseTotalQueue(new DlnaServiceProvider.IQueryTotalQueue()
		{
			@Override
			public void onSuccess( TotalQueueItem totalQueueItem)
			{
				if (listener != null)
				{
					// The group id is always the empty string here.
					listener.onSuccess("", totalQueueItem);
				}
			}

			@Override
			public void onFailure(Throwable e)
			{
				if (listener != null)
				{
					// The original cause is dropped. Callers see only this message.
					listener.onFailure(new Exception("getQueueOnlineExpired"));	
				}
			}
		});
	}
	
	/**
	 * Declared here for callers and not used within this class.
	 */
	public interface IDoubanChannelListener
	{
		void onSuccess( String groupID,List<DoubanChannelItem> channels);
		void onFailure(Throwable error);
	}
	
	public interface IDoubanGroupChlsListener
	{
		void onSuccess( String groupID,TotalQueueItem queueItem);
		void onFailure(Throwable error);
	}
	
	public interface IDoubanUserMeListener
	{
		void onSuccess( String groupID,DoubanUserMe user);
		void onFailure(Throwable error);
	}
	
	public interface IDoubanSearchListener
	{
		void onSuccess( String groupID,List<DoubanSongItem> tracks);
		void onFailure(Throwable error);
	}
}

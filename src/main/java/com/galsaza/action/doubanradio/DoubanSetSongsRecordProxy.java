/*
 * Sends a song record action for a song id through the current DLNA provider. It reports success
 * with no data, and passes a failure's throwable on unchanged.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;

import org.jupnp.model.action.ActionInvocation;

public class DoubanSetSongsRecordProxy 
{
	public DoubanSetSongsRecordProxy()
	{
		
	}
	/**
	 * @param SongID
	 * @param action
	 * @param listener
	 */
	public void SetSongsRecord(String SongID, String action,final IDoubanSetSongsRecordListener listener)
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
		
		// The song id and action are forwarded as given, and the invocation's outputs are not
		// read.
		dlnaProvider.makeDlnaDoubanSetSongsRecord(SongID,action, new DlnaServiceProvider.ISetSongsRecordListener()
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
					// The original throwable is passed to the caller without wrapping.
					listener.onFailure(e);
				}
			}
		});
	}
	
	
	public interface IDoubanSetSongsRecordListener
	{
		void onSuccess();
		void onFailure(Throwable error);
	}
}

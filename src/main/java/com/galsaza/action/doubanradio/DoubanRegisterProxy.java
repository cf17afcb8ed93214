/*
 * Sends a Douban account registration through the current DLNA provider. It reports the action's
 * "Result" output as a string on success and a fixed "User Register Failed." exception on failure.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;

import org.jupnp.model.action.ActionInvocation;

public class DoubanRegisterProxy 
{
	public DoubanRegisterProxy()
	{
		
	}
	/**
	 * @param UserName
	 * @param PassWord
	 * @param listener
	 */
	public void UserRegister(String UserName,String PassWord,final IDoubanUserRegisterListener listener)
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
		
		dlnaProvider.makeDlnaDoubanUserRegister(UserName,PassWord,new DlnaServiceProvider.IUserRegisterListener()
		{
			@Override
			public void onSuccess(ActionInvocation invocation)
			{
				if( listener != null)
				{
					// The output is read only when a listener exists, and it is converted with
					// toString.
					String Result  = invocation.getOutput("Result").getValue().toString();
					listener.onSuccess(Result);
				}
			}
			
			@Override
			public void onFailure(Throwable e)
			{
				if( listener != null)
				{
					// The provider's error is replaced, so the cause is not passed on.
					listener.onFailure(new Exception("User Register Failed."));
				}
			}
		});
	}
	
	public interface IDoubanUserRegisterListener
	{
		void onSuccess( String rec);
		void onFailure(Throwable error);
	}
}

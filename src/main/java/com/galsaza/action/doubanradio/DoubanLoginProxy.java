/*
 * Logs in to Douban through the current DLNA renderer and waits for the device to confirm.
 * BackUpQueue builds an XML playlist that carries the escaped credentials and two numeric
 * settings, and sends it with makeDlnaBackUpQueue. When that call succeeds, a BrowTotalQueueThread
 * browses the Douban queue every two seconds until the device reports a non-blank MarkSearch other
 * than "0", a browse fails, or one minute passes. queryLogin performs a single browse and hands
 * the result straight to the caller's listener. If no DLNA provider is available, each entry point
 * reports a failure without sending anything.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class DoubanLoginProxy 
{	
	/**
	 * Written as the ListName of every playlist that getDoubanXml builds.
	 */
	final String DoubanTag = "Douban";
	public DoubanLoginProxy()
	{
		
	}
	
	/**
	 * The listener may be null. A successful backup reaches the listener only through the polling
	 * thread, never directly from this method.
	 */
	public void BackUpQueue(String strName,String strPwd,int AutoGenerate,int StationLimit,final DlnaServiceProvider.IQueryDoubanQueue listener)
	{
		//login douban
		DlnaServiceProvider dlnaProvider = WAApplication.me.GetCurrentServerProvider();
		// Without a current provider, nothing is sent and the listener gets a failure at once.
		if (dlnaProvider == null)
		{
			if( listener != null)
			{
				listener.onFailure(new Exception("dlna service is null"));
			}

			return;

		}
		
		//构建 xml
		String QueueContext = getDoubanXml(strName,strPwd,AutoGenerate,StationLimit);
		
		dlnaProvider.makeDlnaBackUpQueue(QueueContext, new IDlnaQueryListener()
		{
			@Override
			public void onSuccess(Map datamap)
			{
				// Each successful backup starts its own polling thread, and that thread delivers
				// the final success or failure.
				new BrowTotalQueueThread(listener).start();
			}
			
			@Override
			public void onFailure(Throwable e)
			{
				if( listener != null)
				{
					// A backup failure is passed on unchanged, unlike browse failures in the
					// polling thread.
					listener.onFailure(e);
				}
			}
		});
	}
	
	/*
	 * 返回douban xml
	 */
	private String getDoubanXml(String name,String pwd,int AutoGenerate,int StationLimit)
	{
		//login LoginName LoginPassword
        String doubanXml = "";
        //xmlHead
        doubanXml += "<?xml version=\"1.0\"?>";
        // Built by plain concatenation in a fixed element order. TrackNumber, Quality and
        // UpdateTime are always "0", and the int settings are written in decimal. For example,
        // AutoGenerate 1 and StationLimit 20 give
        // "<AutoGenerate>1</AutoGenerate><StationLimit>20</StationLimit>".
        doubanXml += "<PlayList>";
        doubanXml += "<ListName>"; doubanXml += DoubanTag;
        doubanXml += "</ListName>";
        doubanXml += "<ListInfo>";
        doubanXml += "<SearchUrl>";
        doubanXml += "http://www.douban.com";
        doubanXml += "</SearchUrl>";
        doubanXml += "<TrackNumber>"; doubanXml += "0";
        doubanXml += "</TrackNumber>";
        doubanXml += "<Quality>";     doubanXml += "0";
        doubanXml += "</Quality>";
        doubanXml += "<UpdateTime>";  doubanXml += "0";
        doubanXml += "</UpdateTime>";
       
        doubanXml += "<AutoGenerate>";  doubanXml += AutoGenerate;
        doubanXml += "</AutoGenerate>";
        
        doubanXml += "<StationLimit>";  doubanXml += StationLimit;
        doubanXml += "</StationLimit>";
       
        // Credentials are escaped so that markup characters stay text. A null name or password
        // comes back null from escapeXml, and concatenation then writes the text "null".
        doubanXml += "<Login_username>";  doubanXml +=  escapeXml(name);
        doubanXml += "</Login_username>";
        
        doubanXml += "<Login_password>";  doubanXml +=  escapeXml(pwd);
        doubanXml += "</Login_password>";
        
        doubanXml += "</ListInfo>";
        doubanXml += "</PlayList>";
        return  doubanXml;
	}
	
	/*
	 * escape xml special characters in text content
	 */
	private static String escapeXml(String text)
	{
		if (text == null)
		{
			return null;
		}
		// "&" must be replaced first, or the "&" in each later "&lt;" and "&gt;" would be escaped
		// again. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are, which
		// is valid in element text.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * One browse with no polling or timeout. The caller's listener, possibly null, is passed to
	 * the provider as is.
	 */
	public void queryLogin(final DlnaServiceProvider.IQueryDoubanQueue listener)
	{
		DlnaServiceProvider dlnaProvider = WAApplication.me.GetCurrentServerProvider();
		 if (dlnaProvider == null)
		 {
			 if( listener != null)
			 {
				 listener.onFailure(new IllegalArgumentException(" dlna service provider is null"));
			 }
			 return;
		 }
		 
	     dlnaProvider.makeDlnaBrowseDoubanQueue(listener);
	     
	}
	
	
	public interface IDoubanLoginListener
	{
		void onSuccess(Object rec);
		void onFailure(Throwable error);
	}
	
	
	/**
	 * Polls the device after a backup until login is confirmed, an error occurs, or the time limit
	 * passes.
	 */
	private class BrowTotalQueueThread extends Thread
	{  
		private boolean isRunning = true;
		private long startCheckTime = 0;
		/**
		 * One minute, in milliseconds.
		 */
		private long MAX_CHECK_TIME = 1 * 60 * 1000;
		private long endCheckTime = 0;

		private DlnaServiceProvider.IQueryDoubanQueue listener;
		
		public BrowTotalQueueThread(DlnaServiceProvider.IQueryDoubanQueue listener)
		{
			super();
			this.listener = listener;
		}
      
		public void onStopBrowse()
		{
			isRunning = false;
		}
		
		public void run()
		{
			super.run();
        	startCheckTime = System.currentTimeMillis();
        	
			while (true)
			{
				endCheckTime = System.currentTimeMillis();
				// Checked before each request. With a 2 s sleep per round, about 30 browses are
				// issued before "time out" is reported.
				if( (endCheckTime - startCheckTime) > MAX_CHECK_TIME)
				{
					onStopBrowse();
					if(this.listener != null)
					{
						listener.onFailure(new Exception("time out"));
					}
					break;
				}
				
				execute();
				
				try
				{
					// An interrupt only prints a trace. The loop goes on, so interrupting the
					// thread does not stop it.
					Thread.sleep(2 * 1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				// Checked after the sleep, so a callback that stopped browsing during the wait
				// ends the loop. It returns without calling the listener again, because that
				// callback has already reported.
				if( !isRunning)
				{
					return;
				}
			}
		}
		
		private void execute()
		{
			// Looked up again on every poll, so losing the provider mid-poll ends polling with a
			// failure.
			DlnaServiceProvider dlnaProvider = WAApplication.me.GetCurrentServerProvider();
			 if (dlnaProvider == null)
			 {
				 if( listener != null)
				 {
					 listener.onFailure(new Exception("dlna service is null"));
					 
				 }
				 
				 onStopBrowse();
				 
				 return;
			 }
			 
		    dlnaProvider.makeDlnaBrowseDoubanQueue(new DlnaServiceProvider.IQueryDoubanQueue()
		    {  
				@Override
				public void onSuccess( SourceItemDouban doubanQueueItem)
				{  
					String markSearch = doubanQueueItem.MarkSearch;
					// "0" or blank means the device has not finished the login yet. Return and
					// wait for the next poll.
					if( markSearch.trim().equals("0") || markSearch.trim().length() <= 0)
					{
						return;
					}
					
					// Polling is stopped before the listener is told of success.
					onStopBrowse();
					if( listener != null)
					{
						listener.onSuccess(doubanQueueItem);
					}
				}

				@Override
				public void onFailure(Throwable e)
				{
					onStopBrowse();
					if(listener != null)
					{  
						// The underlying error is replaced by a fixed "browseTotalExpired"
						// exception.
						listener.onFailure(new Exception("browseTotalExpired"));
					}
				}
		    });
		}
	};
}

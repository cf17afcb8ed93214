/*
 * Wraps one shared AsyncHttpClient taken from the application object and gives other code static
 * GET and POST helpers. Each helper first reconfigures the shared client and then starts the
 * request. The two URL-and-handler GETs apply a connection limit, timeouts and one retry, while
 * the rest set a five-second timeout. Because these settings live on the shared client, every call
 * changes them for later requests. Exceptions thrown while starting a request go to the handler's
 * onFailure with status 0.
 */
package com.galsaza.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.HttpHeaderUtil;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;

/*
 * 本类是通过调用AsyncHttpClient的接口，为各个业务类提供http支持
 * 
 * 调用cancel，能取消该context下通过本静态对象发起的连接请求；
 * 
 */
public class WANetAsyncRequest
{
	/**
	 * Read once at class load, so WAApplication.me must exist before this class is first used.
	 */
	public  static AsyncHttpClient rq = WAApplication.me.asyncHttpClient;
		
	/*
	 * 设置请求超时时间
	 */
	private static void setTimeoutAndRetry(int seconds)
	{
		// Limits the shared client to one connection and sets all timeouts from seconds, e.g. 15
		// gives 15000 ms, with one retry.
		rq.setMaxConnections(1);
		rq.setTimeout(seconds * 1000);
		rq.setResponseTimeout(seconds * 1000);
		rq.setMaxRetriesAndTimeout(1, seconds*1000);
		rq.setConnectTimeout(seconds * 1000);
		rq.addHeader("Accept-Language", HttpHeaderUtil.makeAcceptLanguage());
		// Lets redirect chains that revisit a URL go ahead instead of being rejected by the
		// underlying HttpClient.
		rq.getHttpClient().getParams().setParameter(
				ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
	}
	/*
	 * 设置请求超时时间
	 */
	private static void setTimeout5s()
	{
		// Changes only the general timeout; the connection limit and retries left by an earlier
		// setTimeoutAndRetry call still apply.
		rq.setTimeout(5 * 1000);
		rq.addHeader("Accept-Language", HttpHeaderUtil.makeAcceptLanguage());
		rq.getHttpClient().getParams().setParameter(
				ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
	}
	private static void setTimeout(int second)
	{
		rq.setTimeout(second * 1000);
		rq.addHeader("Accept-Language", HttpHeaderUtil.makeAcceptLanguage());
		rq.getHttpClient().getParams().setParameter(
				ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
	}
	
	public static void get(String baseurl, final AsyncHttpResponseHandler rspHandler)
	{
		// Fixed 15-second setup: connect, response and general timeouts of 15000 ms, with one
		// retry.
		setTimeoutAndRetry(15);
		try
		{
			rq.get(baseurl, rspHandler);
		}
		catch (Exception e)
		{
			if(rspHandler != null)
			{
				// Only failures raised while starting the request arrive here.
				rspHandler.onFailure(0, null, null, e);
			}
		}
	}
	/**
	 * max is the timeout in seconds, so 30 gives 30000 ms.
	 */
	public static void get(int max, String baseurl, final AsyncHttpResponseHandler rspHandler)
	{
		setTimeoutAndRetry(max);
		try
		{
			rq.get(baseurl, rspHandler);
		}
		catch (Exception e)
		{
			if(rspHandler != null)
			{
				rspHandler.onFailure(0,null, null, e);
			}
		}
		
	}
	public static void get(String baseurl, final RequestParams rqParams, final AsyncHttpResponseHandler rspHandler)
	{
		setTimeout5s();
		try
		{
			rq.get(baseurl, rqParams, rspHandler);
		}
		catch (Exception e)
		{
			if(rspHandler != null)
			{
				rspHandler.onFailure(0, null, null, e);
			}
		}
	}
	/**
	 * The context ties the request to cancel(context, ...), and these headers go with this request
	 * only.
	 */
	public static void get(Context context, String baseurl, Header[]headers, final RequestParams rqParams, final AsyncHttpResponseHandler rspHandler)
	{
		setTimeout5s();
		try
		{
			rq.get(context,baseurl,headers,rqParams, rspHandler);
		}
		catch (Exception e)
		{
			if(rspHandler != null)
			{
				rspHandler.onFailure(0, null, null, e);
			}
		}
	}
	public static void post(String baseurl, final AsyncHttpResponseHandler rspHandler)
	{
		setTimeout5s();
		try
		{
			rq.post(baseurl, rspHandler);
		}
		catch (Exception e)
		{
			if(rspHandler != null)
			{
				rspHandler.onFailure(0, null, null, e);
			}
		}
	}
	public static void post(String baseurl, final RequestParams rqParams, final AsyncHttpResponseHandler rspHandler)
	{
		setTimeout5s();
		try
		{
			rq.post(baseurl, rqParams, rspHandler);
		}
		catch (Exception e)
		{
			if(rspHandler != null)
			{
				rspHandler.onFailure(0, null, null, e);
			}
		}
	}
	/**
	 * Exceptions raised while cancelling are ignored.
	 */
	public static void cancel( Context context, boolean mayInterruptIfRunning)
	{
		try
		{
			rq.cancelRequests(context, mayInterruptIfRunning);
		}
		catch (Exception e)
		{
		}
	}
}

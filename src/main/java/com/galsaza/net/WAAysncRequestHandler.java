/*
 * Turns loopj's byte-array callbacks into simpler ones for subclasses. A successful body is
 * decoded into a String, using the Content-Type header's charset parameter or else the handler's
 * default charset. A failure forwards only the Throwable and drops the status code and body.
 */
package com.galsaza.net;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Hands loopj's byte[] callbacks on as a text body or as the error. Subclasses override
 * onSuccess(String) / onFailure(Throwable).
 */
public class WAAysncRequestHandler extends AsyncHttpResponseHandler
{
	public WAAysncRequestHandler()
	{
		super();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	{
		onSuccess(decodeBody(headers, responseBody));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		onFailure(error);
	}

	public void onSuccess(String content)
	{
	}

	public void onFailure(Throwable error)
	{
	}

	private String decodeBody(Header[] headers, byte[] body)
	{
		if (body == null)
		{
			// A null body reaches onSuccess(String) as null, so overrides must accept null.
			return null;
		}
		String charset = getCharset();
		if (headers != null)
		{
			for (Header h : headers)
			{
				if (!"Content-Type".equalsIgnoreCase(h.getName()))
				{
					continue;
				}
				for (HeaderElement el : h.getElements())
				{
					NameValuePair p = el.getParameterByName("charset");
					if (p != null && p.getValue() != null && p.getValue().length() > 0)
					{
						// There is no break, so a later Content-Type charset overrides an earlier
						// one.
						charset = p.getValue();
					}
				}
			}
		}
		try
		{
			return new String(body, charset);
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown charset name falls back to the platform's default charset.
			return new String(body);
		}
	}
}

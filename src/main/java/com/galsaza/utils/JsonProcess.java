package com.galsaza.utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import android.os.Handler;
import android.os.Message;

import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

/**
 * Fetches search suggestions from the TTPod (dongting) suggest service and hands the JSON reply
 * to the handler as message 1.
 */
public class JsonProcess {
	private static final String TTDT_PROMPT_URL = "http://so.ard.iyyin.com/suggest.do";

	public static void GetTTDTPrompt(final Handler handler, List<NameValuePair> params) {
		String url = TTDT_PROMPT_URL + "?" + URLEncodedUtils.format(params, "UTF-8");
		WANetAsyncRequest.get(url, new WAAysncRequestHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (handler != null && content != null) {
					Message msg = handler.obtainMessage(1, content);
					handler.sendMessage(msg);
				}
			}
		});
	}
}

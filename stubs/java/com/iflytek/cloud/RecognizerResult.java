/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): a dictation result, JSON text.
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String mResult;

	RecognizerResult(String result) {
		mResult = result;
	}

	public String getResultString() {
		return mResult;
	}
}

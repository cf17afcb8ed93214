/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): an understanding result, JSON text.
 */
package com.iflytek.cloud;

public class UnderstanderResult {
	private final String mResult;

	UnderstanderResult(String result) {
		mResult = result;
	}

	public String getResultString() {
		return mResult;
	}
}

/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): an error of a speech session, by
 * the SDK's error code.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int mErrorCode;

	public SpeechError(int errorCode) {
		super(describe(errorCode));
		mErrorCode = errorCode;
	}

	private static String describe(int errorCode) {
		if (errorCode == SpeechSession.ERROR_NO_SPEECH)
			return "No speech was heard";
		return "Speech error";
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorDescription() {
		return describe(mErrorCode);
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getErrorDescription() + " (error code " + mErrorCode + ")" : getErrorDescription();
	}

	public String getHtmlDescription(boolean withCode) {
		return "<p>" + getPlainDescription(withCode) + "</p>";
	}
}

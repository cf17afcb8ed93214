/*
 * Callback pair for a request: result object plus integer code, or the error.
 */
package com.galsaza.action;

public interface ITTMusicRequest {
	void onSuccess(Object object, int code);
	void onFailed(Throwable error);
}

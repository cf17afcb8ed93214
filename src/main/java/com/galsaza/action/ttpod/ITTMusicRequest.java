/*
 * Callback contract that receives either a result object or a failure.
 */
package com.galsaza.action.ttpod;

public interface ITTMusicRequest {
	void onSuccess(Object obj);
	
	void onFailed(Throwable err);
}

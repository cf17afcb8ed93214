/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): told when a recognizer or
 * understander is ready; the stand-in is always ready (code 0).
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}

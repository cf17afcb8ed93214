/*
 * Chooses the Accept-Language header value from the phone's language setting.
 */
package com.galsaza.utils;

public class HttpHeaderUtil {

	/**
	 * 制作 http header中的Accept-Language域的值，由语言标志定制，参考语言表
	 * 
	 * @return
	 */
	public static String makeAcceptLanguage() {
		return UserPhoneInfo.isLanguageZH() ? "zh-cn" : "en-us";
	}

}

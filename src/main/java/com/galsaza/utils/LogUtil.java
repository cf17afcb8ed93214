/*
 * Wraps Android logging under one fixed tag. Every message is dropped while the shared static flag
 * is false; the flag is set through setISDEBUG and is on by default.
 */
package com.galsaza.utils;

import android.util.Log;

public class LogUtil {
	
	private static final String TAG = "#logger#";
	
	private static boolean ISDEBUG = true ;
	
	/**
	 * 设置是否开启日志
	 * @param iSDEBUG
	 */
	public static void setISDEBUG(boolean iSDEBUG) {
		ISDEBUG = iSDEBUG;
	}
	
	
	
	
	public static void v(String msg){
		if(ISDEBUG){
			Log.v(TAG,msg);
		}
	}
	
	
	
	public static void d(String msg){
		if(ISDEBUG){
			Log.d(TAG,msg);
		}
	}
	
	public static void i(String msg){
		if(ISDEBUG){
			Log.i(TAG,msg);
		}
	}
	
	public static void e(String msg){
		if(ISDEBUG){
			Log.e(TAG,msg);
		}
	}
	
	
}

/*
 * Keeps the Douban username and password in static fields and stores them in the "douban_shared"
 * SharedPreferences as one separator-joined string. saveLoginInfo updates both the fields and
 * storage, and isLoginOK reads only the fields. logout clears only the fields, while getLoginInfo
 * reads only storage.
 */
package com.galsaza.action.doubanradio;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class DoubanLoginSessions 
{
		public static String strName = "";
		public static String strPwd = "";
		
		public static void saveLoginInfo(String name,String pwd)
		{
			strName = name;
			strPwd = pwd;
			
			DoubanLoginSessions.DoubanShared.saveDoubanInfo(strName, strPwd);
		}
		
		/*
		 * add douban login session
		 */
		public static void saveLoginInfo(SourceItemDouban doubanItem)
		{
			// Copies the credentials reported by the device into the session.
			saveLoginInfo(doubanItem.Login_username, doubanItem.Login_password);
		} 
		/**
		 * isLoginOK: 是否登陆成功
		 * @return
		 */
		public static boolean isLoginOK()
		{
			// True only when both values are non-blank after trimming.
			return  strName != null && strName.trim().length() > 0 && strPwd != null && strPwd.trim().length() > 0;
		}
		
		/*
		 * douban logout
		 */
		public static void logout()
		{
			// Stored preferences are untouched, so getLoginInfo still returns the last saved pair.
			strName = "";
			strPwd = "";
		}
		
		public static String[] getLoginInfo()
		{
			return DoubanLoginSessions.DoubanShared.getDoubanInfo();
		}
		
		private static class DoubanShared 
		{
			 /**
			  * Resolved when DoubanShared is first used, which requires WAApplication.me to be set
			  * by then.
			  */
			 final static SharedPreferences pref = WAApplication.me.getSharedPreferences("douban_shared", Context.MODE_PRIVATE);
			 final static String douban_shared = "douban_shared";
			 final static String EXT_ASSERT = "#EXT_ASSERT#";
			 
			 /**
			  * saveDoubanInfo: 保存登陆信息
			  * @param strName
			  * @param strPwd
			  */
			public static void saveDoubanInfo(String strName,String strPwd)
			{
				SharedPreferences.Editor editor = pref.edit();
		        // Stored under the key EXT_ASSERT itself. For example, "u" and "p" become
		        // "u#EXT_ASSERT#p#EXT_ASSERT#".
		        String rst = strName + EXT_ASSERT + strPwd + EXT_ASSERT;
		        editor.putString(EXT_ASSERT, rst);
		        editor.commit();
			}
			
			/*
			 * getDoubanInfo:获取记录的登陆信息
			 */
			public  static String[] getDoubanInfo()
			{
				String rst = pref.getString(EXT_ASSERT, null);
		        
		        if( rst == null)
		        {
		        	// Nothing saved yet gives two empty strings.
		        	return new String[]{"",""};
		        }
		        else
		        {
		        	// Trailing empty parts are dropped. "u#EXT_ASSERT#p#EXT_ASSERT#" gives
		        	// ["u","p"], but an empty password gives just ["u"], a one-element array.
		        	return rst.split(EXT_ASSERT);
		        }
			}
		}
	
}

/*
 * Keeps the account user name, password and proxy in static fields for the running process and
 * mirrors them into app-private SharedPreferences. Saving writes to both places. logout clears
 * only the static fields, and getLoginInfo reads the stored copy, so after a logout it still
 * returns the last saved values.
 */
package com.galsaza.action.pandora;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraLoginSessions implements Serializable {

	public static String Name = "";
	public static String Pwd = "";
	public static String Proxy = "";

	public static void saveLoginInfo(String name, String pwd, String proxy) {
		Name = name;
		Pwd = pwd;
		Proxy = proxy;
		PandoraShared.savePandoraInfo(name, pwd, proxy);
		
	}
	
	public static void saveLoginInfo(SourceItemPandora pandoraItem) {
		saveLoginInfo(pandoraItem.Login_username, pandoraItem.Login_password,
				pandoraItem.Http_proxy);
	}

	/**
	 * Logged in means both name and password hold non-blank text; the proxy is not checked.
	 */
	public static boolean isLoginOK() {
		if (Name != null && Name.trim().length() > 0) {
			if (Pwd != null && Pwd.trim().length() > 0) {
				return true;
			}
		}
		return false;
	}
	
	public static String[] getLoginProxyInfo() {
		return getLoginProxyInfo(Proxy);
	}
	
	// Splits "host:port" at the last colon
	public static String[] getLoginProxyInfo(String proxy) {
		// For example, "proxy.host:3128" gives {"proxy.host", "3128"}. A value with no colon, or
		// null, gives two empty strings.
		if (proxy != null && proxy.contains(":")) {
			String host = proxy.substring(0, proxy.lastIndexOf(":"));
			String port = proxy.substring(proxy.lastIndexOf(":") + 1);
			return new String[] { host, port };
		}
		return new String[] {"", ""};
	}

	public static void logout() {
		Name = "";
		Pwd = "";
		Proxy = "";
		
	}
	
	public static String[] getLoginInfo() {
		return  PandoraShared.getPandoraInfo();
	}
	
	private static class PandoraShared {
	    final static String pandora_shared = "pandora_shared";
        final static String EXT_ASSERT = "#EXT_ASSERT#";

        /**
         * Read when the nested class first loads, so the application instance must exist by then.
         */
        static final SharedPreferences pref = WAApplication.me.getSharedPreferences(pandora_shared, Context.MODE_PRIVATE);

        public static void savePandoraInfo(String name, String pwd, String proxy) {
            SharedPreferences.Editor editor = pref.edit();
            // The three values are joined with the marker into one string and stored with the
            // marker itself as the key. A null argument is written as the text null.
            String rst = name + EXT_ASSERT + pwd + EXT_ASSERT + proxy;
            editor.putString(EXT_ASSERT, rst);
            editor.commit();
        }

        public static String[] getPandoraInfo() {
            String rst = pref.getString(EXT_ASSERT, null);
            if (rst == null) {
                return new String[]{"", "", ""};
            }

            // split reads the marker as a regular expression in which # is literal, so it splits
            // on the exact marker. Trailing empty pieces are dropped, so an empty proxy gives a
            // two-element array.
            return rst.split(EXT_ASSERT);
        }
    }

}

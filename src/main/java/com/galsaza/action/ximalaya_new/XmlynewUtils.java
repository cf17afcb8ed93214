/*
 * Holds the client identity used in signed requests and builds request signatures from it. A
 * single shared instance, reached through getInstance, keeps the mutable device_id, access_token
 * and sig fields. generateSigature merges the caller's parameters with the fixed app_key, pack_id
 * and client_os_type and the current device_id and access_token. It puts them in a map sorted by
 * key and signs that map with app_secret.
 */
package com.galsaza.action.ximalaya_new;

import com.galsaza.action.ximalaya_new.sig.SignatureUtil;
import com.galsaza.app.WAApplication;

import java.util.Map;
import java.util.TreeMap;

import org.lanvalia.mediaserver.PhoneUUIDBuilder;

public class XmlynewUtils {
    public static final String ACCESS_TOKEN = "access_token";
    public static final String DEVICE_ID = "device_id";
    public static final String CLIENT_OS_TYPE = "client_os_type";
    public static final String PACK_ID = "pack_id";
    public static final String APP_KEY = "app_key";
    public static final String SIG = "sig";
    public static final String APP_SECRET = "app_secret";

    public static final int client_os_type = 2;
    public static final String app_key = "YOUR_APP_KEY";
    public static final String pack_id = WAApplication.me.getPackageName();
    public static final String app_secret = "YOUR_APP_SECRET";


    /**
     * Set once, when the shared instance is built, and then used by every later signature.
     */
    public  String device_id = PhoneUUIDBuilder.uuidBuild();
    /**
     * Starts empty and is read each time a signature is made, so setting it before
     * generateSigature changes the signed map.
     */
    public String access_token = "";
    public String sig = "";

    private static XmlynewUtils me = null;

    private XmlynewUtils() {}

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so a field
     * change made by one caller is seen by all.
     */
    public static XmlynewUtils getInstance() {
        if (me == null) {
            me = new XmlynewUtils();
        }

        return me;
    }


    public String generateSigature(Map<String, String> reqParamsMap) {
        return SignatureUtil.generateSignature(app_secret, sortKeys(reqParamsMap));
    }

    private Map<String, String> sortKeys(Map<String, String> params) {
        // TreeMap keeps the entries ordered by key, so the signer always gets the parameters in
        // the same order, whatever kind of map the caller passed.
        Map<String, String> totalMap = new TreeMap<>();
        totalMap.put(APP_KEY, app_key);
        totalMap.put(DEVICE_ID, device_id);
        totalMap.put(CLIENT_OS_TYPE, String.valueOf(client_os_type));
        totalMap.put(PACK_ID, pack_id);
        totalMap.put(ACCESS_TOKEN, access_token);

        // Caller parameters are added last, so any with a built-in key replaces that default:
        // passing device_id=abc signs abc instead of the stored id. Null or empty input leaves
        // only the five base entries.
        if (params != null && params.size() > 0) {
            totalMap.putAll(params);
        }

        return totalMap;
    }
}

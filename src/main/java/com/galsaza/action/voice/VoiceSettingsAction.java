/*
 * Sends HTTP GET commands to a device at the given IP address that set its talk language or its
 * talk region to a number, and returns a fixed app id string. Each send method fills a URL
 * template with the IP and the number and passes it to the asyncHttpClient reached through
 * WAApplication.me. Their handlers only call the base handler's methods, so nothing is reported
 * back to the caller.
 */
package com.galsaza.action.voice;

import com.galsaza.app.WAApplication;
import com.galsaza.net.WAAysncRequestHandler;

public class VoiceSettingsAction {
    private static final String voice_kdxf_appid = "YOUR_KDXF_APPID";
    private static final String voice_language_url = "http://%s/httpapi.asp?command=talkset:language:%s";
    private static final String voice_region_url = "http://%s/httpapi.asp?command=talkset:region:%s";

    public static final String getAPPID() {
        return voice_kdxf_appid;
    }

    public static void doTalkSetLanguage(String ip, int number) {
        // Both slots are %s, so the int is written as its decimal text at the end of the command,
        // for example number 3 ends the query with :3.
        String languageUrl = String.format(voice_language_url, ip, number);
        WAApplication.me.asyncHttpClient.get(languageUrl, new WAAysncRequestHandler() {

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }
        });
    }

    public static void doTalkSetRegion(String ip, int number) {
        String regionUrl = String.format(voice_region_url, ip, number);
        WAApplication.me.asyncHttpClient.get(regionUrl, new WAAysncRequestHandler() {

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }
        });
    }

}

package com.galsaza.action.dossonline;

import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

/**
 * Marks the app as online with a speaker that was just found, through the speaker's talkset
 * command group (as VoiceSettingsAction uses it). Fire-and-forget: the reply is not read.
 */
public class TalksetRemarkDossAction {
	private static final String online_url = "http://%s/httpapi.asp?command=talkset:online";

	public static void sendOnline(String ip) {
		if (ip == null || ip.length() == 0) {
			return;
		}
		WANetAsyncRequest.get(String.format(online_url, ip), new WAAysncRequestHandler());
	}
}

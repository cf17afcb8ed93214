/*
 * Sends a play-mode command to the current device's HTTP API, mapping 0, 1 and 2 to loop list,
 * loop single and shuffle.
 */
package com.galsaza.action;

import com.galsaza.app.WAApplication;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

public class PlayControlAction {
	public static void setPlayMode(int playMode) {
		String mode = "";
		switch (playMode) {
		case 0:
			mode = "looplist";
			break;
		case 1:
			mode = "loopsingle";
			break;
		case 2:
			mode = "shuffle";
			break;
		}
		// Any other value leaves mode empty and nothing is sent; nothing is sent either when there
		// is no current device.
		if (!mode.equals("") && WAApplication.me.CurrentDevice != null) {
			String devIP = WAApplication.me.CurrentDevice.IP;
			String url = "http://" + devIP
					+ "/httpapi.asp?command=setPlayerCmd:playerModeCmd:" + mode;
			WANetAsyncRequest.get(url, new WAAysncRequestHandler());

		}
	}
}

/*
 * Keeps one shared Observable that passes device-online messages to its observers. me() returns
 * the single instance, which the holder class creates on first use. notifyDeviceOnline wraps the
 * message map in a NotifyItem of type DEVICE_ON_LINE and sends it to every registered observer.
 */
package org.teleal.cling.android;

import java.util.Map;
import java.util.Observable;

/**
 * 处理ezlink framework得到的消息
 */
public class AndroidEzlinkHandler extends Observable
{
	public static enum NotifyType {DEVICE_ON_LINE};
	private AndroidEzlinkHandler() {}
	
	private static class EzlinkBinder {
        public static AndroidEzlinkHandler instance = new AndroidEzlinkHandler();
    }
	public static AndroidEzlinkHandler me() {
        return EzlinkBinder.instance;
    }
	public static class NotifyItem {
		NotifyType type = NotifyType.DEVICE_ON_LINE;
		Map<String, String> message = null;
		
		public NotifyItem (NotifyType t, Map<String, String> message){
			this.type = t;
			this.message = message;
		}
		
		public NotifyType getType() {return type;} ;
		public Map<String, String> getMessage() {return message;}
	}
	
	public void notifyDeviceOnline(Map<String, String> message) {
		// Without setChanged, notifyObservers would send nothing.
		setChanged();
	    notifyObservers(new NotifyItem(NotifyType.DEVICE_ON_LINE, message));
	}
}

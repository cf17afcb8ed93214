/*
 * Describes one discovered speaker: its network identity, its mask and master/slave grouping
 * state, and a DeviceInfoExt carrying its playback state. withJsonConvert builds one from a
 * slave_list entry of a master's slave report, and DeviceInfoExt.setDlnaSlaveList uses needremoved
 * and Router while reconciling those reports.
 */
package com.galsaza.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DeviceItem implements Serializable {

	public String uuid;
	public String ssidName;
	public String Name;
	/**
	 * For slaves, set to the master's UUID by DeviceInfoExt.setDlnaSlaveList.
	 */
	public String Router;
	public String RouterAlias;
	public String IP;
	public String pendMask = IPendingMask.Mask;
	public String pendSlave = IPendingSlave.Unkown;
	public DeviceProperty devStatus;
	public int expired = 0;
	public String Version = "0.0";
	public DeviceInfoExt devInfoExt;
	/**
	 * Used as a mark during slave reconciliation: 1 means pending removal, 0 means confirmed by
	 * the latest report.
	 */
	public int needremoved = 0;

	public interface IPendingSlave {
		String Slave = "slave";
		String Master = "master";
		String Unkown = "unkown";
		String ENDRELEASE = "end release";
	}

	public interface IPendingMask {
		String Unmask = "unmask";
		String Mask = "mask";
	}

	public DeviceItem() {
		pendSlave = IPendingSlave.Unkown;
		pendMask = IPendingMask.Mask;
		expired = 0;
		Version = "0.0";
		devStatus = new DeviceProperty();
		devInfoExt = new DeviceInfoExt();
		Router = "";
		RouterAlias = "";
		needremoved = 0;
	}

	@Override
	public String toString() {
		return "DeviceItem [uuid=" + uuid + ", ssidName=" + ssidName + ", Name=" + Name + ", Router=" + Router + ", RouterAlias=" + RouterAlias + ", IP=" + IP + ", pendMask=" + pendMask
				+ ", pendSlave=" + pendSlave + ", devStatus=" + devStatus + ", expired=" + expired + ", Version=" + Version + "]";
	}

	/**
	 * Copies field by field, but devStatus and devInfoExt are shared references, so playback
	 * changes on the copy show on the original; needremoved is not copied and stays 0.
	 */
	public DeviceItem cloneVal() {
		DeviceItem d = new DeviceItem();
		d.devStatus = this.devStatus;
		d.expired = this.expired;
		d.IP = this.IP;
		d.Name = this.Name;
		d.pendMask = this.pendMask;
		d.Router = this.Router;
		d.RouterAlias = this.RouterAlias;
		d.ssidName = this.ssidName;
		d.uuid = this.uuid;
		d.Version = this.Version;
		d.pendSlave = this.pendSlave;
		d.devInfoExt = this.devInfoExt;
		return d;
	}

	public static DeviceItem withJsonConvert(JSONObject jsobj) {
		DeviceItem item = new DeviceItem();
		try {
			item.IP = jsobj.getString("ip");
			// Only the exact string "0" means unmasked; any other mask value, such as "1", gives
			// Mask.
			if (jsobj.getString("mask").equals("0")) {
				item.pendMask = DeviceItem.IPendingMask.Unmask;
			} else {
				item.pendMask = DeviceItem.IPendingMask.Mask;
			}
			item.pendSlave = DeviceItem.IPendingSlave.Slave;
			int volume = jsobj.getInt("volume");
			String mute = jsobj.getString("mute");
			int channel = jsobj.getInt("channel");
			item.Version = jsobj.getString("version");
			item.uuid = jsobj.getString("uuid");
			item.Name = jsobj.getString("name");
			item.ssidName = jsobj.getString("ssid");
			// The UUID is set before the playback values so the setters below have a UUID on the
			// item's DeviceInfoExt.
			item.devInfoExt.setDeviceUUID(item.uuid);

			item.devInfoExt.setDlnaCurrentVolume(volume);
			item.devInfoExt.setDlnaDesireMute(mute);
			item.devInfoExt.setDlnaChannel(channel);
		} catch (Exception e) {

		}
		// On a missing key or a parse failure the exception is swallowed and a partly filled item
		// is returned, possibly with a null uuid.
		return item;
	}
}

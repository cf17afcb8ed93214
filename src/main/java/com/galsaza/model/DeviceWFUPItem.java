/*
 * A DeviceItem tagged with a pending-device kind, "wifi" by default or "upnp". Its second
 * constructor copies selected fields from an existing DeviceItem.
 */
package com.galsaza.model;

public class DeviceWFUPItem extends DeviceItem {
    public String deviceType = IPendingDeviceType.Type_Wifi;


    public interface IPendingDeviceType {
        String Type_Wifi = "wifi";
        String Type_Upnp = "upnp";
    }

    public DeviceWFUPItem() {

    }

    public DeviceWFUPItem(String deviceType, DeviceItem deviceItem) {
        super();

        this.deviceType = deviceType;
        this.IP = deviceItem.IP;
        this.Name = deviceItem.Name;
        this.pendMask = deviceItem.pendMask;
        this.pendSlave = deviceItem.pendSlave;
        this.Version = deviceItem.Version;
        // devStatus is copied by reference, so both items share one status object, and a change
        // made through either is seen by both.
        this.devStatus = deviceItem.devStatus;
        this.devInfoExt = deviceItem.devInfoExt;

        this.uuid = deviceItem.uuid;
        this.ssidName = deviceItem.ssidName;
        this.Router = deviceItem.Router;
        this.RouterAlias = deviceItem.RouterAlias;
    }
}

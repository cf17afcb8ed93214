/*
 * Holds one device's reported status and reacts to changes in its internet state. withJsonConvert
 * parses a JSON status string into a new instance, leaving defaults wherever optional keys are
 * absent. setInternet stores the new value and may ask the current service provider for fresh
 * device info. The reply's capability, streams, plm_support and internet values are then copied
 * into WAApplication.me.CurrentDevice's devStatus, and MenuSlideInstaller is notified. That device
 * and its devStatus are the state shared with other code, and the asynchronous callback writes to
 * them.
 */
package com.galsaza.model;

import com.galsaza.app.WAApplication;
import com.galsaza.app.WLog;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.ByteIntConverter;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProperty implements Serializable {
    public String ssid = "";

    public String hardware = "";
    public String firmware = "";
    public String uuid = "";

    public String eth2 = "";
    public String apcli0 = "";
    public String ra0 = "";
    public String essid = "";
    public int expired = 0;
    /**
     * Starts at -1 until a status is parsed or set; isInternetAccessed treats only 1 as connected,
     * so -1 and 0 both read as offline.
     */
    private int internet = -1;
    public int netstat = 0;
    public String language = "";
    public String build = "";
    public String release = "";

    public String WifiChannel = "0";
    public String psk = "";
    public String securemode = "0";

    public String VersionUpdate = "0";
    public String NewVer = "0.0.0";
    public String DeviceName = "";

    /**
     * withJsonConvert keeps -100 when the status JSON has no streams key, so -100 marks a value
     * the device never reported; the same holds for plm_support and capability.
     */
    public int streams = -100;
    public int plm_support = -100;
    public int capability = -100;
    public int external = 0;

    public int preset_key = 0;

    /**
     * Stays null unless the status JSON carries uart_pass_port.
     */
    public Integer uart_pass_port = null;

    private boolean cancelClick = false;

    public boolean isCancelClick() {
        return cancelClick;
    }

    public void setCancelClick(boolean cancelClick) {
        this.cancelClick = cancelClick;
    }

    public DeviceProperty() {
    }

    @Override
    public String toString() {
        return "DeviceProperty [ssid=" + ssid + ", hardware=" + hardware
                + ", firmware=" + firmware + ", uuid=" + uuid + ", eth2="
                + eth2 + ", apcli0=" + apcli0 + ", essid=" + essid
                + ", netstat=" + netstat + ", language=" + language
                + ", build=" + build + ",release=" + release + "]";
    }

    /**
     * Synchronized, so the last and current values are read and written as one step. A re-query
     * starts when the value moves from 0 to 1, or whenever the current device's devStatus.streams
     * equals 14, even with no change. Example: last 0, new 1, current device present starts
     * makeDlnaGetControlDeviceInfo; last 1, new 1 does not, unless streams is 14.
     */
    public synchronized void setInternet(int internet) {
        int lastInternet = this.internet;
        this.internet = internet;

        WLog.i("setInternet ,current is " + internet + " , last is " + lastInternet + " ," + (this.internet == lastInternet) + " , " + DeviceName);
        DeviceItem currentDevice = WAApplication.me.CurrentDevice;
        boolean re_send_devstatus = false;
        if (currentDevice != null && lastInternet == 0 && internet == 1) {
            re_send_devstatus = true;
        }

        if (currentDevice != null && currentDevice.devStatus.streams == 14) {
            re_send_devstatus = true;
        }

        if (currentDevice != null && re_send_devstatus) {
            DlnaServiceProvider provider = WAApplication.me.getCurrentServiceProvider();
            if (provider != null) {
                // The reply arrives asynchronously, and the listener uses currentDevice as read
                // when the call started, so the update lands on that device even if CurrentDevice
                // has changed since.
                provider.makeDlnaGetControlDeviceInfo(new IDlnaQueryListener() {

                    @Override
                    public void onSuccess(Map data) {

                        if (data.containsKey("Status")) {
                            DeviceProperty item = DeviceProperty.withJsonConvert(data.get("Status").toString());
                            DeviceProperty devProp = currentDevice.devStatus;
                            WLog.i("setInternet ,capability " + devProp.capability + " , " + devProp.streams + " ," + devProp.plm_support + "::::" + item.capability + "," + item.streams + "," + item.plm_support + " , " + DeviceName);
                            devProp.capability = item.capability;
                            devProp.streams = item.streams;
                            devProp.plm_support = item.plm_support;
                            // Assigns the field directly rather than calling setInternet, so
                            // applying the reply does not start another query.
                            devProp.internet = item.internet;
                            MenuSlideInstaller.me().notifySupportMenu();
                            MenuSlideInstaller.me().notifyInternetChanged();
                        }


                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                });
            }
        }

        // Only an instance whose uuid matches the current device raises this notice, and only when
        // the value actually changed. A 0 to 1 change on the current device therefore notifies
        // here as well as in the callback.
        if (currentDevice != null && uuid != null) {
            if (currentDevice.uuid.equals(uuid)) {
                if (this.internet != lastInternet) {
                    MenuSlideInstaller.me().notifyInternetChanged();
                }
            }
        }
    }

    public int getInternet() {
        return internet;
    }

    /**
     * Keys read with getString or getInt and no has() check are required. If one is missing, a
     * JSONException is thrown, its stack trace is printed, and the partly filled item is returned,
     * so every field after the failing key keeps its default. A malformed string yields an
     * all-default item, and the method never returns null.
     */
    public static DeviceProperty withJsonConvert(String json_device_property) {
        DeviceProperty item = new DeviceProperty();
        try {
            JSONObject jsonObject = new JSONObject(json_device_property);
            if (jsonObject.has("ssid")) {
                item.ssid = jsonObject.getString("ssid");
            }
            item.hardware = jsonObject.getString("hardware");
            item.firmware = jsonObject.getString("firmware");
            item.uuid = jsonObject.getString("uuid");
            item.eth2 = jsonObject.getString("eth2");
            item.apcli0 = jsonObject.getString("apcli0");
            item.essid = ByteIntConverter.convertHex2GBK(jsonObject
                    .getString("essid"));
            item.expired = jsonObject.getInt("expired");
            item.internet = jsonObject.getInt("internet");
            item.netstat = jsonObject.getInt("netstat");
            item.language = jsonObject.getString("language");
            item.release = jsonObject.getString("Release");
            if (jsonObject.has("build")) {
                item.build = jsonObject.getString("build");
            }
            if (jsonObject.has("WifiChannel")) {
                item.WifiChannel = jsonObject.getString("WifiChannel");
            }
            item.securemode = jsonObject.getString("securemode");
            // psk is read only when securemode is not "0"; with "0" it is cleared, and any psk key
            // is ignored.
            if (item.securemode.equals("0")) {
                item.psk = "";
            } else {
                item.psk = jsonObject.getString("psk");
            }
            if (jsonObject.has("VersionUpdate")) {
                item.VersionUpdate = jsonObject.getString("VersionUpdate");
            }

            // Both new_version and NewVer are accepted; NewVer is read second, so it wins when
            // both are present.
            if (jsonObject.has("new_version")) {
                item.NewVer = jsonObject.getString("new_version");
            }
            if (jsonObject.has("NewVer")) {
                item.NewVer = jsonObject.getString("NewVer");
            }
            // streams, external, plm_support and capability arrive as strings and go through
            // MenuBarConstantsImpl.hexToInt.
            if (jsonObject.has("streams")) {
                item.streams = MenuBarConstantsImpl.hexToInt(jsonObject
                        .getString("streams"));
            }
            if (jsonObject.has("external")) {
                item.external = MenuBarConstantsImpl.hexToInt(jsonObject
                        .getString("external"));
            } else {
                item.external = 0;
            }
            // A missing preset_key gives 6, not the field's initial 0.
            if (jsonObject.has("preset_key")) {
                item.preset_key = jsonObject.getInt("preset_key");
            } else {
                item.preset_key = 6;
            }
            if (jsonObject.has("plm_support")) {
                item.plm_support = MenuBarConstantsImpl.hexToInt(jsonObject
                        .getString("plm_support"));
            }
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which the
            // JSONException handler does not catch.
            if (jsonObject.has("uart_pass_port"))
                item.uart_pass_port = Integer.parseInt(jsonObject.getString("uart_pass_port"));
            if (jsonObject.has("capability")) {
                item.capability = MenuBarConstantsImpl.hexToInt(jsonObject
                        .getString("capability"));
            }
            if (jsonObject.has("DeviceName")) {
                item.DeviceName = jsonObject.getString("DeviceName");
            }
            item.setCancelClick(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * True only for the exact string "1"; the default "0" reads as no update.
     */
    public boolean hasNewVersion() {
        return VersionUpdate.equals("1");
    }

    /**
     * Case-insensitive substring match, so "v1-Backup" counts; a null build gives false.
     */
    public boolean isBuildBackup() {
        return build != null && build.toLowerCase().contains("backup");
    }

    /**
     * Sets the value with no logging, re-query or notification, unlike setInternet.
     */
    public void setInternetAccessed(int internet) {
        this.internet = internet;
    }

    public boolean isInternetAccessed() {
        if (internet == -1) {
            return false;
        } else if (internet == 0) {
            return false;
        } else if (internet == 1) {
            return true;
        }
        return false;
    }


}

/*
 * Shows the properties of the device held in WAApplication.me.deviceItem as a list and lets the
 * user change some of them. initView fills labelMap and then calls loadDeviceProperty, which
 * either builds a DeviceProperty from the cached device fields or requests one from the device;
 * updateUI then turns it into an ordered list of DeviceSettingItem rows for AboutDeviceAdapter.
 * Row clicks are honoured only after the request has succeeded (bSuccess), and they open dialogs
 * that send SSID, password, language, factory-reset or firmware-update commands through
 * DeviceSettingAction. Password and language changes close the page after a fixed 3-second Handler
 * delay, while SSID and reset commands close it through a CountDownTimer once the request
 * succeeds.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.backupmode.BackupmodeController;
import com.galsaza.action.backupmode.IBackupmodeListener;
import com.galsaza.action.updatefirmware.FirmwareNameUtils;
import com.galsaza.action.updatefirmware.FirmwareVersionChecker;
import com.galsaza.adapter.AboutDeviceAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalDeviceBuildDate;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceSettingItem;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.InputerChecker;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.view.dlg.DlgAliasEditor;
import com.galsaza.view.dlg.DlgDeviceLanguageSetting;
import com.galsaza.view.dlg.DlgDevicePwdSetting;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgLoadingProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceInfoActivity extends Activity implements IInitView {
    Button vBack = null;
    TextView vTitle = null;

    ListView vListView = null;

    TextView vdeverthip;

    TextView vdevversion;

    TextView vdevfirmware;

    TextView vdevuuid;

    TextView vdevbuilddate;

    AboutDeviceAdapter aboutDeviceAdapter = null;

    TextView vdevname;

    TextView vdevmacip;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread; it carries the fixed 3-second delays before closePage.
     */
    Handler uihd = new Handler();

    /**
     * One dialog instance shared by doRefactory and doReboot; each call installs a new listener
     * that replaces the previous one.
     */
    DlgLinkWarning dlgWarning;

    /**
     * Stores device passwords locally, keyed by the device SSID; created in initUtils, so it is
     * null until onCreate has run.
     */
    LocalWifiPwd pwdProxy;

    /**
     * Set true only when the property request succeeds. The row click handler ignores every click
     * while it is false, and that includes the slave-over-hotspot path, where no request is made.
     */
    private boolean bSuccess = false;

    /**
     * Progress dialog driven only by statusListener through showDlgLoading; initView makes it
     * non-cancelable, so it stays up until a status calls showDlgLoading(false, ...).
     */
    DlgLoadingProgress dlgLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_device);
        // initView must run first: it creates the views and adapter that bindSlots attaches
        // listeners to, and it already starts loadDeviceProperty.
        initView();
        bindSlots();
        initUtils();
        // Registered with WAActivityManager so that closePage can remove this instance again
        // through finishActivity.
        WAActivityManager.me().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pairs each byte code with a localized label. The keys are boxed Byte values, so updateUI's
     * lookups by the DeviceSettingItem option constants must pass a Byte equal to one of these
     * keys; any other key yields a null label.
     */
    private void initLabelMap(Map<Byte, String> labelMap) {
        labelMap.put((byte) 0,
                getString(R.string.devproperty_DeviceName));
        labelMap.put((byte) 3,
                getString(R.string.devproperty_FirmwareVersion));
        labelMap.put((byte) 2,
                getString(R.string.devproperty_HardwareVersion));
        labelMap.put((byte) 6,
                getString(R.string.devproperty_EthernetIP));
        labelMap.put((byte) 9,
                getString(R.string.devproperty_Language));
        labelMap.put((byte) 5,
                getString(R.string.devproperty_LANIP));
        labelMap.put((byte) 10,
                getString(R.string.devproperty_DevicePassword));
        labelMap.put((byte) 11,
                getString(R.string.devproperty_RestoreFactorySettings));
        labelMap.put((byte) 8,
                getString(R.string.devproperty_Router));
        labelMap.put((byte) 1,
                getString(R.string.devproperty_SSID));
        labelMap.put((byte) 4,
                getString(R.string.devproperty_UUID));
        labelMap.put((byte) 7,
                getString(R.string.devproperty_BuildDate));
    }

    /**
     * Chooses where the properties come from. In the slave-over-hotspot case it copies fields from
     * the cached DeviceItem and renders at once; otherwise it shows a progress dialog and renders
     * when DeviceSettingAction answers.
     */
    private void loadDeviceProperty() {
        DeviceItem devitem = WAApplication.me.deviceItem;
        if (devitem.pendSlave.equals("slave")
                && WAApplication.me.isWifiConnectAP) {
            // 手机连接slave 的热点时，slave以master的形式连接成功后，部分参数不能从slave中读。
            DeviceProperty dp = new DeviceProperty();
            // The cached DeviceItem supplies name, SSID, IP, router alias and firmware. Language
            // and securemode stay unset, which has no effect on the list because updateUI omits
            // the language, password and reset rows for a slave.
            dp.DeviceName = devitem.Name;
            dp.ssid = devitem.ssidName;
            dp.uuid = devitem.uuid;
            dp.apcli0 = devitem.IP;
            dp.essid = devitem.RouterAlias;
            dp.firmware = devitem.Version;
            dp.uuid = devitem.uuid;
            // The build date comes from local storage keyed by the device uuid, not from the
            // device.
            dp.release = LocalDeviceBuildDate.readBuildDate(WAApplication.me,
                    devitem.uuid);
            // Rendered directly on the calling thread and without setting bSuccess, so this list
            // can be viewed but its rows do not respond to taps.
            updateUI(dp);
        } else {
            // The progress dialog shown here is hidden again in both onSuccess and onFailed.
            WAApplication.me.showProgDlg(DeviceInfoActivity.this, true,
                    getString(R.string.pleasewait));
            DeviceSettingAction.requestDeviceProperty(devitem,
                    new DeviceSettingAction.IDevicePropertyRequest() {

                        @Override
                        public void onSuccess(final String content,
                                final DeviceProperty deviceProperty) {
                            // The result is posted to the UI thread because updateUI replaces the
                            // adapter's data and bSuccess is read by the click handler there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bSuccess = true;
                                    WAApplication.me.showProgDlg(
                                            DeviceInfoActivity.this, false,
                                            null);
                                    updateUI(deviceProperty);
                                }
                            });
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            // On failure updateUI is not called, so no rows are set and clicks
                            // remain ignored.
                            bSuccess = false;
                            WAApplication.me.showProgDlg(
                                    DeviceInfoActivity.this, false, null);
                        }
                    });
        }
    }

    /**
     * Builds the rows in a fixed order: router, name, SSID, IP, firmware, build date, language,
     * password, UUID, restore-factory. It skips any row whose source value is null and, for a
     * slave device, the language, password and restore rows. Each value is prefixed with ": ", and
     * the click handler passes that text on unchanged to the language and password dialogs. A null
     * property does nothing.
     */
    private void updateUI(final DeviceProperty deviceProperty) {
        if (deviceProperty != null) {
            try {
                List<DeviceSettingItem> tmpList = new ArrayList<DeviceSettingItem>();
                DeviceItem devitem = WAApplication.me.deviceItem;
                if (deviceProperty.essid != null) {
                    DeviceSettingItem itemEssid = new DeviceSettingItem();
                    itemEssid.option_Type = DeviceSettingItem.OPTION_ROUTER;
                    itemEssid.strContent = ": " + deviceProperty.essid;
                    itemEssid.strName = labelMap.get(DeviceSettingItem.OPTION_ROUTER);
                    itemEssid.bVisible = true;
                    itemEssid.bEnable = true;
                    tmpList.add(itemEssid);
                }

                // A blank cached name falls back to the device's SSID; for example Name "  " trims
                // to length 0, so the row reads ": " followed by deviceProperty.ssid.
                if (devitem.Name.trim().length() == 0) {
                    DeviceSettingItem itemName = new DeviceSettingItem();
                    itemName.option_Type = DeviceSettingItem.OPTION_DEVICE_NAME;
                    itemName.strContent = ": " + deviceProperty.ssid;
                    itemName.strName = labelMap
                            .get(DeviceSettingItem.OPTION_DEVICE_NAME);
                    itemName.bVisible = true;
                    itemName.bEnable = true;
                    tmpList.add(itemName);
                } else {
                    DeviceSettingItem itemName = new DeviceSettingItem();
                    itemName.option_Type = DeviceSettingItem.OPTION_DEVICE_NAME;
                    itemName.strContent = ": " + devitem.Name;
                    itemName.strName = labelMap
                            .get(DeviceSettingItem.OPTION_DEVICE_NAME);
                    itemName.bVisible = true;
                    itemName.bEnable = true;
                    tmpList.add(itemName);
                }

                if (deviceProperty.ssid != null) {
                    DeviceSettingItem itemSsid = new DeviceSettingItem();
                    itemSsid.bVisible = true;
                    // endsWith matches any pendSlave value ending in "slave". Such SSID rows are
                    // shown disabled, and doChangeSsid checks bEnable, so tapping them opens no
                    // editor; iMoreStatus is 0 in both branches.
                    if (devitem.pendSlave.endsWith("slave")) {
                        itemSsid.iMoreStatus = 0;
                        itemSsid.bEnable = false;
                    } else {
                        itemSsid.iMoreStatus = 0;
                        itemSsid.bEnable = true;
                    }
                    itemSsid.option_Type = DeviceSettingItem.OPTION_SSID;
                    itemSsid.strContent = ": " + deviceProperty.ssid;
                    itemSsid.strName = labelMap.get(DeviceSettingItem.OPTION_SSID);
                    tmpList.add(itemSsid);
                }

                // The IP comes from the cached DeviceItem, not from the fetched properties.
                if (devitem.IP != null) {
                    DeviceSettingItem itemIP = new DeviceSettingItem();
                    itemIP.option_Type = DeviceSettingItem.OPTION_LOC_IP;
                    itemIP.strContent = ": " + devitem.IP;
                    itemIP.strName = labelMap.get(DeviceSettingItem.OPTION_LOC_IP);
                    itemIP.bVisible = true;
                    itemIP.bEnable = true;
                    tmpList.add(itemIP);
                }

                if (deviceProperty.firmware != null) {
                    // The raw firmware string is turned into its display name by
                    // FirmwareNameUtils; doUpdateDevice does the same for the new version.
                    String fwname = FirmwareNameUtils
                            .getFwname(deviceProperty.firmware);
                    DeviceSettingItem itemFM = new DeviceSettingItem();
                    // iMoreStatus 2 marks a pending update. It is set when the device reports a
                    // new version, when its update flag equals 1, or when it is in build-backup
                    // mode; for example a flag of 1 with no new version still gives 2, and all
                    // three false gives 0.
                    if (WAApplication.me.deviceItem.devStatus.hasNewVersion()
                            || WAApplication.me.deviceItem.devInfoExt
                                    .getVerUpdateFlag() == 1
                            || WAApplication.me.deviceItem.devStatus
                                    .isBuildBackup()) {
                        itemFM.iMoreStatus = 2;
                    } else {
                        itemFM.iMoreStatus = 0;
                    }

                    itemFM.option_Type = DeviceSettingItem.OPTION_FIREWARE_VER;
                    itemFM.strContent = ": " + fwname;
                    itemFM.strName = labelMap
                            .get(DeviceSettingItem.OPTION_FIREWARE_VER);
                    itemFM.bVisible = true;
                    itemFM.bEnable = true;
                    tmpList.add(itemFM);
                }

                if (deviceProperty.release != null) {
                    DeviceSettingItem itemDate = new DeviceSettingItem();
                    itemDate.option_Type = DeviceSettingItem.OPTION_TIME;
                    itemDate.strContent = ": " + deviceProperty.release;
                    itemDate.strName = labelMap.get(DeviceSettingItem.OPTION_TIME);
                    itemDate.bVisible = true;
                    itemDate.bEnable = true;
                    tmpList.add(itemDate);
                }

                // The language row appears only for non-slaves, and its value is upper-cased: "en"
                // shows as ": EN".
                if (!devitem.pendSlave.equals("slave")) {
                    if (deviceProperty.language != null) {
                        DeviceSettingItem itemLanguage = new DeviceSettingItem();
                        itemLanguage.option_Type = DeviceSettingItem.OPTION_LAN;
                        itemLanguage.strContent = ": "
                                + deviceProperty.language.toUpperCase();
                        itemLanguage.strName = labelMap
                                .get(DeviceSettingItem.OPTION_LAN);
                        itemLanguage.iMoreStatus = 1;
                        itemLanguage.bVisible = true;
                        if (itemLanguage.bVisible) {
                            itemLanguage.bEnable = true;
                            tmpList.add(itemLanguage);
                        }

                    }
                }

                if (!devitem.pendSlave.equals("slave")) {
                    // A missing securemode is treated as "0", so for a non-slave the null check
                    // below passes and the password row is always added.
                    if (deviceProperty.securemode == null) {
                        deviceProperty.securemode = "0";
                    }
                    if (deviceProperty.securemode != null) {
                        String securemode = deviceProperty.securemode.trim();
                        DeviceSettingItem itemPwd = new DeviceSettingItem();
                        // Only "0" after trimming means no password. Any other value, for example
                        // " 1 " or an empty string, shows the "on" label.
                        if (securemode.equals("0")) {
                            itemPwd.strContent = ": "
                                    + getString(R.string.dev_password_status_off);
                        } else {
                            itemPwd.strContent = ": "
                                    + getString(R.string.dev_password_status_on);
                        }

                        itemPwd.strName = labelMap
                                .get(DeviceSettingItem.OPTION_PASSWORD);
                        itemPwd.iMoreStatus = 1;
                        itemPwd.option_Type = DeviceSettingItem.OPTION_PASSWORD;
                        itemPwd.bVisible = true;
                        itemPwd.bEnable = true;
                        tmpList.add(itemPwd);
                    }
                }

                if (deviceProperty.uuid != null) {
                    DeviceSettingItem itemUuid = new DeviceSettingItem();
                    itemUuid.option_Type = DeviceSettingItem.OPTION_UUID;
                    itemUuid.strContent = ": " + deviceProperty.uuid;
                    itemUuid.strName = labelMap.get(DeviceSettingItem.OPTION_UUID);
                    itemUuid.bVisible = true;
                    itemUuid.bEnable = true;
                    tmpList.add(itemUuid);
                }

                // For a non-slave, securemode was made non-null above, so the restore-factory row
                // is always present; it has no value text.
                if (!devitem.pendSlave.equals("slave")) {
                    if (deviceProperty.securemode != null) {
                        DeviceSettingItem itemRefactory = new DeviceSettingItem();
                        itemRefactory.option_Type = DeviceSettingItem.OPTION_REFACTORY;
                        itemRefactory.strContent = "";
                        itemRefactory.strName = labelMap
                                .get(DeviceSettingItem.OPTION_REFACTORY);
                        itemRefactory.bVisible = true;
                        itemRefactory.bEnable = true;
                        tmpList.add(itemRefactory);
                    }
                }

                // Replaces the adapter's whole list; the positions in the click handler index this
                // same list.
                aboutDeviceAdapter.SetAboutDeviceInfo(tmpList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the views and dialogs, then fills labelMap before loadDeviceProperty, which in the
     * slave-over-hotspot case calls updateUI synchronously and needs the labels at once.
     */
    @Override
    public void initView() {
        // Shared warning dialog; doRefactory and doReboot set its listener each time they show it.
        dlgWarning = new DlgLinkWarning(this);
        vBack = (Button) this.findViewById(R.id.vback);
        vTitle = (TextView) this.findViewById(R.id.vtitle);
        vListView = (ListView) this.findViewById(R.id.vlist);

        vTitle.setText(getString(R.string.dev_information).toUpperCase());

        // The adapter takes the application context rather than this activity.
        aboutDeviceAdapter = new AboutDeviceAdapter(getApplicationContext());
        vListView.setAdapter(aboutDeviceAdapter);

        // Neither the back key nor an outside touch closes it, so progress messages stay visible
        // until a status callback dismisses them.
        dlgLoading = new DlgLoadingProgress(this);
        dlgLoading.setCanceledOnTouchOutside(false);
        dlgLoading.setCancelable(false);

        initLabelMap(labelMap);
        loadDeviceProperty();
    }

    /**
     * Back finishes the page with a slide-out animation; row clicks dispatch on the tapped item's
     * option_Type.
     */
    @Override
    public void bindSlots() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfoActivity.this.finish();
                DeviceInfoActivity.this.overridePendingTransition(0,
                        R.anim.push_right_out);
            }
        });

        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (bSuccess) {
                    DeviceSettingItem item = aboutDeviceAdapter
                            .GetAboutDeviceInfo().get(position);
                    // The item is read by position from the adapter's list, which is the list
                    // updateUI built. Rows that only display data end in a bare break and do
                    // nothing.
                    switch (item.option_Type) {
                        case DeviceSettingItem.OPTION_DEVICE_NAME:
                            break;
                        case DeviceSettingItem.OPTION_SSID:
                            doChangeSsid(item);
                            break;
                        case DeviceSettingItem.OPTION_FIREWARE_VER:
                            // The firmware tap first looks the device up by uuid in
                            // WAUpnpDeviceManager so that the build-backup check sees that entry.
                            // If the device is in backup mode the warning dialog takes over;
                            // otherwise doUpdateDevice runs with the application's current item.
                            DeviceItem devItem = WAApplication.me.deviceItem;
                            DeviceItem tmpItem = WAUpnpDeviceManager.me()
                                    .getDeviceItemByuuid(devItem.uuid);
                            if (!isBuildBackupmodeClickUpdate(tmpItem)) {
                                doUpdateDevice(devItem);
                            }
                            break;
                        case DeviceSettingItem.OPTION_TIME:
                            break;
                        case DeviceSettingItem.OPTION_LAN:
                            // Passes the displayed text, for example ": EN", as the current
                            // language.
                            doSetDeviceLanguage(item.strContent.toString());
                            break;
                        case DeviceSettingItem.OPTION_LOC_IP:
                            break;
                        case DeviceSettingItem.OPTION_PASSWORD:
                            // Passes the displayed on/off text, with its ": " prefix, as the
                            // current status.
                            doSetDevicePassword(item.strContent);
                            break;
                        case DeviceSettingItem.OPTION_UUID:
                            break;
                        case DeviceSettingItem.OPTION_REFACTORY:
                            doRefactory();
                            break;
                        case DeviceSettingItem.OPTION_ROUTER:
                            break;
                    }

                }
            }
        });
    }

    /**
     * Returns true when the device is in build-backup mode and a one-button warning has been
     * shown, so the caller skips the normal update; it returns false for a null item or a device
     * not in that mode. After the warning, BackupmodeController reports whether the internet is
     * reachable. Reachable opens DeviceNewUpgradeActivity, otherwise DeviceConnectAPActivity with
     * CLEAR_TOP, and in both cases the looked-up item first becomes WAApplication.me.deviceItem.
     */
    public boolean isBuildBackupmodeClickUpdate(final DeviceItem item) {
        if (item != null && item.devStatus.isBuildBackup()) {
            DlgLinkWarning warningDlg = new DlgLinkWarning(
                    DeviceInfoActivity.this);
            warningDlg
                    .setDlgHinter(getResources().getString(
                            R.string.hint_build_backup_internet_one));
            warningDlg.showCancelButton(false);
            warningDlg.showConfirmButton(true);
            warningDlg
                    .setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {

                        @Override
                        public void onConfirm(Dialog dlg) {
                            dlg.dismiss();
                            BackupmodeController.showWarning(
                                    DeviceInfoActivity.this, item,
                                    new IBackupmodeListener() {

                                        @Override
                                        public void onInternetStatus(
                                                boolean isInternetAccessed) {
                                            if (item != null) {
                                                if (isInternetAccessed) {
                                                    WAApplication.me.deviceItem = item;
                                                    startActivity(new Intent(
                                                            DeviceInfoActivity.this,
                                                            DeviceNewUpgradeActivity.class));
                                                } else {
                                                    WAApplication.me.deviceItem = item;
                                                    Intent in = new Intent(
                                                            DeviceInfoActivity.this,
                                                            DeviceConnectAPActivity.class);
                                                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(in);
                                                }
                                            }
                                        }

                                    });

                        }

                        @Override
                        public void onCancel(Dialog dlg) {
                            dlg.dismiss();

                        }
                    });
            warningDlg.show();

            return true;
        }
        return false;
    }

    @Override
    public void initUtils() {
        pwdProxy = new LocalWifiPwd(this);
        SysVolumeHelper.setVolumeStreamTypeInActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * strDevSSID is read when the dialog opens, so the locally stored password is keyed by the
     * SSID current at that moment.
     */
    void doSetDevicePassword(String strStatus) {
        final String strDevSSID = WAApplication.me.deviceItem.ssidName;
        final DlgDevicePwdSetting dlgPwd = new DlgDevicePwdSetting(this);
        dlgPwd.SetCurrPwdStatus(strStatus);
        dlgPwd.setOnPwdSubmitListener(new DlgDevicePwdSetting.OnPwdSubmitListener() {
            @Override
            public void onSubmitWPAPSK(Dialog dlg, String password) {
                // An invalid password only produces a toast, and nothing is stored or sent; the
                // dialog is dismissed in either case.
                if (InputerChecker.isVliadRouterPwd(password)) {
                    WAApplication.me.showProgDlg(DeviceInfoActivity.this, true,
                            getString(R.string.ap_config_current_device_going));
                    // The password is written locally before it is sent. setDevicePassword takes
                    // no callback here, so the page closes after 3 seconds whatever the device
                    // answers.
                    pwdProxy.writePwd(strDevSSID, password);
                    DeviceSettingAction.setDevicePassword(
                            WAApplication.me.deviceItem, password);
                    uihd.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.me.showProgDlg(
                                    DeviceInfoActivity.this, false, null);
                            closePage();
                        }
                    }, 3000);
                } else {
                    WAApplication.me.toastMessage(DeviceInfoActivity.this,
                            true, getString(R.string.msg_device_pwd_error));
                }
                dlg.dismiss();
            }

            @Override
            public void onSubmitOpen(Dialog dlg) {
                WAApplication.me.showProgDlg(DeviceInfoActivity.this, true,
                        getString(R.string.ap_config_current_device_going));
                // Choosing an open network stores and sends an empty password, then closes after
                // the same 3-second delay.
                pwdProxy.writePwd(strDevSSID, "");
                DeviceSettingAction.setDevicePassword(
                        WAApplication.me.deviceItem, "");
                uihd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.me.showProgDlg(DeviceInfoActivity.this,
                                false, null);
                        closePage();
                    }
                }, 3000);
                dlg.dismiss();
            }

            @Override
            public void onCancel(Dialog dlg) {
                dlg.dismiss();
            }
        });
        dlgPwd.show();
    }

    /**
     * With a known new version, or an update flag of 1, asks before upgrading and names the new
     * version; otherwise it starts an update check on the device. Both dialog buttons set
     * cancelClick to true, and confirm also opens DeviceNewUpgradeActivity and finishes this page.
     */
    void doUpdateDevice(DeviceItem devItem) {
        if (devItem.devStatus.hasNewVersion()
                || devItem.devInfoExt.getVerUpdateFlag() == 1) {
            final DlgLinkWarning warning = new DlgLinkWarning(this);
            warning.setBtnText(getString(R.string.txt_not_now),
                    getString(R.string.txt_upgrade));
            // The hint is the string resource, two spaces, then the display name of
            // devStatus.NewVer.
            warning.setDlgHinter(getString(R.string.about_dev_has_newversion)
                    + "  "
                    + FirmwareNameUtils
                            .getFwname(WAApplication.me.deviceItem.devStatus.NewVer));
            warning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dlg) {
                    warning.dismiss();
                    WAApplication.me.deviceItem.devStatus.setCancelClick(true);
                    startActivity(new Intent(DeviceInfoActivity.this,
                            DeviceNewUpgradeActivity.class));
                    DeviceInfoActivity.this.finish();
                    DeviceInfoActivity.this.overridePendingTransition(0,
                            R.anim.push_right_out);
                }

                @Override
                public void onCancel(Dialog dlg) {
                    warning.dismiss();
                    WAApplication.me.deviceItem.devStatus.setCancelClick(true);
                }
            });
            warning.show();
        } else {
            DeviceSettingAction.startCheckUpdate(WAApplication.me.deviceItem);
        }
    }

    /**
     * The confirmed language is sent without a callback, and the page closes 3 seconds later.
     */
    void doSetDeviceLanguage(String strCurrLan) {
        final DlgDeviceLanguageSetting dlgLan = new DlgDeviceLanguageSetting(
                this);
        dlgLan.SetCurrLan(strCurrLan);
        dlgLan.setOnLanSubmitListener(new DlgDeviceLanguageSetting.IOnLanSubmitListener() {
            @Override
            public void onCancel(Dialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onConfirm(Dialog dlg, String strLan) {
                WAApplication.me.showProgDlg(DeviceInfoActivity.this, true,
                        getString(R.string.ap_config_current_device_going));
                DeviceSettingAction.setDeviceLanguage(
                        WAApplication.me.deviceItem, strLan);
                uihd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.me.showProgDlg(DeviceInfoActivity.this,
                                false, null);
                        closePage();
                    }
                }, 3000);
                dlg.dismiss();
            }
        });
        dlgLan.show();
    }

    /**
     * Factory reset after confirmation. On success the CountDownTimer keeps the progress dialog up
     * for about 6 seconds before closing the page; on failure only the progress dialog is hidden
     * and the page stays open.
     */
    void doRefactory() {
        dlgWarning.setDlgHinter(getString(R.string.msg_refactory_label));
        dlgWarning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
            @Override
            public void onConfirm(Dialog dlg) {
                dlg.dismiss();
                DeviceItem d = WAApplication.me.deviceItem;
                // The uuid is captured before the request so that the timer removes the device
                // that was reset, even if WAApplication.me.deviceItem changes in the meantime.
                final String uuid = d.uuid;
                WAApplication.me.showProgDlg(DeviceInfoActivity.this, true,
                        getString(R.string.pleasewait));
                DeviceSettingAction.makeDeviceRefactory(
                        WAApplication.me.deviceItem, new WAAysncRequestHandler() {
                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                                WAApplication.me.showProgDlg(DeviceInfoActivity.this,
                                        false, null);
                            }

                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                new CountDownTimer(uuid).timeCountDown();
                            }
                        });
            }

            @Override
            public void onCancel(Dialog dlg) {
                dlg.dismiss();
            }
        });
        dlgWarning.show();
    }

    /**
     * Same flow as doRefactory but without a progress dialog. It sets no hint text of its own, and
     * its failure handler only calls super.
     */
    void doReboot(int pos) {

        dlgWarning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
            @Override
            public void onConfirm(Dialog dlg) {
                dlg.dismiss();
                DeviceItem d = WAApplication.me.deviceItem;
                final String uuid = d.uuid;
                DeviceSettingAction.makeDeviceReboot(d,
                        new WAAysncRequestHandler() {
                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                            }

                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                new CountDownTimer(uuid).timeCountDown();
                            }
                        });
            }

            @Override
            public void onCancel(Dialog dlg) {
                dlg.dismiss();
            }
        });
        dlgWarning.show();
    }

    /**
     * Only enabled SSID rows (non-slave) open the editor. The new SSID is trimmed before sending;
     * success starts a CountDownTimer, while failure prints the error and closes the page at once.
     */
    void doChangeSsid(DeviceSettingItem item) {
        if (item.bEnable) {
            final DlgAliasEditor aliasDlg = new DlgAliasEditor(this);
            aliasDlg.setDlgTitle(getString(R.string.title_setting_device_ssid));
            aliasDlg.setDlgPlaceHolder(getString(R.string.title_setting_device_ssid_holder));
            aliasDlg.setEditListener(new DlgAliasEditor.IAliasEditorListener() {
                @Override
                public void onConfirm(Dialog dlg, String content) {
                    dlg.dismiss();
                    DeviceItem d = WAApplication.me.deviceItem;
                    final String uuid = d.uuid;
                    WAApplication.me.showProgDlg(DeviceInfoActivity.this, true,
                            getString(R.string.pleasewait));
                    DeviceSettingAction.setDeviceSsid(d, content.trim(),
                            new WAAysncRequestHandler() {
                                @Override
                                public void onSuccess(String content) {
                                    super.onSuccess(content);
                                    new CountDownTimer(uuid)
                                            .timeCountDown();
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    super.onFailure(error);
                                    error.printStackTrace();
                                    closePage();
                                }
                            });
                }
            });
            aliasDlg.show();
        }
    }

    /**
     * A java.util.Timer subclass, so its task runs on the timer's own thread rather than the UI
     * thread; each instance counts only its own ticks.
     */
    private final class CountDownTimer extends Timer {
        AtomicInteger count = new AtomicInteger(0);

        /**
         * 表示計數器最大次數
         */
        final int MAX_COUNT = 3;

        String uuid;

        public CountDownTimer(String uuid) {
            this.uuid = uuid;
        }

        /**
         * Ticks every 3 seconds, removing the device from the browse list,
         * and closes the page on the third tick.
         */
        public void timeCountDown() {
            scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // Trace with a 3000 ms period: the first run at 0 ms gives count 1 and removes
                    // the device from the browse list; at 3000 ms count 2 removes it again; at
                    // 6000 ms count 3 reaches MAX_COUNT, so the progress dialog is hidden and the
                    // page closes.
                    if (count.addAndGet(1) >= MAX_COUNT) {
                        // Cancelling the task stops further runs, and cancelling the Timer itself
                        // also ends its thread.
                        cancel();
                        CountDownTimer.this.cancel();
                        WAApplication.me.showProgDlg(DeviceInfoActivity.this,
                                false, null);
                        closePage();
                    } else {
                        WAApplication.me.upnpBrowseListener.deviceRemove(uuid);
                    }
                }
            }, 0, 3000);
        }
    }

    /**
     * Hides the progress dialog itself, so callers need not, then unregisters from
     * WAActivityManager and finishes with the left slide animation.
     */
    private void closePage() {
        WAApplication.me.showProgDlg(DeviceInfoActivity.this, false, null);
        WAActivityManager.me().finishActivity(DeviceInfoActivity.this);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Turns firmware-update status callbacks into toasts and the dlgLoading title. In-progress
     * statuses keep the dialog shown with a new title, while timeout, failure and no-version
     * statuses dismiss it. Each numbered callback shows the string resource paired with it.
     */
    final FirmwareVersionChecker.OnUpdateStatusListener statusListener = new FirmwareVersionChecker.OnUpdateStatusListener() {

        // The outer activity is captured once and used as the toast context.
        final Activity activity = DeviceInfoActivity.this;

        @Override
        public void onTimeout() {
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_timeout);
            WAApplication.me.toastMessage(activity, true, msg);
            showDlgLoading(false, msg);
        }

        @Override
        public void on40() {
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_40_download_ok);
            WAApplication.me.toastMessage(activity, true, msg);
            showDlgLoading(true, msg);
        }

        @Override
        public void on32() {
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_32_update_starting);
            WAApplication.me.toastMessage(activity, true, msg);
            showDlgLoading(true, msg);
        }

        @Override
        public void on31() {
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_31_firmware_error);
            WAApplication.me.toastMessage(activity, true, msg);
            showDlgLoading(false, msg);
        }

        @Override
        public void on25() {
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_25_downloading);
            WAApplication.me.toastMessage(activity, true, msg);
            showDlgLoading(true, msg);
        }

        @Override
        public void on22() {
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_22_download_fail);
            WAApplication.me.toastMessage(activity, true, msg);
            showDlgLoading(false, msg);
        }

        @Override
        public void on20() {
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_20_nover);
            WAApplication.me.toastMessage(activity, true, msg);
            showDlgLoading(false, msg);
        }

        @Override
        public void on10() {
            // on10 shows the checking message without a toast; onStart reuses it and adds the
            // toast.
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_10_checking);
            showDlgLoading(true, msg);
        }

        @Override
        public void onStart() {
            on10();
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_10_checking);
            WAApplication.me.toastMessage(activity, true, msg);
        }

        @Override
        public void onStartFailed() {
            // A failed start is reported exactly as on22.
            on22();
        }

        @Override
        public void onPercentStart() {
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_upgrade_start);
            showDlgLoading(true, msg);
        }

        // A value of 100 ends the upgrade: success toast, dialog dismissed, activity finished. Any
        // other value is formatted into the "go on" string, so 42 fills its placeholder and the
        // dialog title is updated.
        @Override
        public void onPercent(int percent) {
            if (percent == 100) {
                String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_upgrade_ok);
                WAApplication.me.toastMessage(activity, true, msg);
                showDlgLoading(false, msg);
                finish();
            } else {
                String msgFm = DeviceInfoActivity.this.getString(R.string.dev_update_msg_upgrade_goon);
                String msg = String.format(msgFm, percent);
                showDlgLoading(true, msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void onPercentFailed() {
            String msg = DeviceInfoActivity.this.getString(R.string.dev_update_msg_upgrade_failed);
            WAApplication.me.toastMessage(activity, true, msg);
            showDlgLoading(false, msg);
            // A failed upgrade also finishes the activity after the toast.
            finish();
        }

        @Override
        public void onAbortUpgrade() {
            String msg = "升级进度检测中断";
            WAApplication.me.toastMessage(activity, true, msg);
            showDlgLoading(false, msg);
        }
    };


    /**
     * Posts to the UI thread so that listener callbacks on any thread may call it. When shown, it
     * changes the title and shows the dialog only if it is not already visible, so repeated
     * progress updates just change the text.
     */
    private void showDlgLoading(final boolean shown, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    dlgLoading.setDlgTitle(msg);
                    if (!dlgLoading.isShowing()) {
                        dlgLoading.show();
                    }
                } else {
                    dlgLoading.dismiss();
                }
            }
        });
    }

    /**
     * The field initializer runs when the activity is constructed, before onCreate, so initView
     * can fill the map even though it is declared last.
     */
    HashMap<Byte, String> labelMap = new HashMap<Byte, String>();

}

/*
 * Shows the details of the current device, held in WAApplication.me.deviceItem, as a list of rows
 * that can be tapped, and starts settings changes from those rows. Each time the view is set up
 * and each time the page resumes, loadDeviceProperty gets a DeviceProperty. For a slave reached
 * over its access point it builds one from the cached device item; otherwise it requests one
 * asynchronously. updateUI then turns it into DeviceSettingItem rows for AboutDeviceAdapter. Taps
 * count only after a remote fetch has succeeded, and they lead by option type to dialogs for SSID,
 * password, language, factory reset or firmware upgrade. Those actions go out through
 * DeviceSettingAction, then either close the page after a delay or start CountDownTimer, which
 * removes the device from the UPnP browse listener while a progress dialog shows.
 */
package com.galsaza.view.pagesmsccontent.easylink.soundbox;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.backupmode.BackupmodeController;
import com.galsaza.action.backupmode.IBackupmodeListener;
import com.galsaza.action.updatefirmware.FirmwareNameUtils;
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
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.InputerChecker;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.view.dlg.DlgAliasEditor;
import com.galsaza.view.dlg.DlgDeviceLanguageSetting;
import com.galsaza.view.dlg.DlgDevicePwdSetting;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgLoadingProgress;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import com.galsaza.view.pagesdevconfig.DeviceNewUpgradeActivity;
import com.galsaza.view.pagesmsccontent.easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Device Detail Info
 */
public class  FragDeviceInfo extends FragEasyLinkBackBase implements IInitView{
    DlgLoadingProgress dlgLoading;
    /**
     * Shared warning dialog used by both doRefactory variants and by doReboot. Each of them sets a
     * new listener on it, so only the listener from the most recent call is active.
     */
    DlgLinkWarning dlgWarning;
    /**
     * Local store for device Wi-Fi passwords, keyed by SSID. It is created in initUtils, so that
     * must run before any password submit writes to it.
     */
    LocalWifiPwd pwdProxy;
    /**
     * Root view kept across onCreateView calls, so the same view tree is reused each time the
     * fragment is shown again.
     */
    private View cview = null;
    ListView vListView = null;
    AboutDeviceAdapter aboutDeviceAdapter = null;
    /**
     * Created on the thread that constructs the fragment. Fetch results are posted through it, and
     * page closing is delayed through it.
     */
    Handler uihd = new Handler();
    TextView vdevname, vdevversion, vdeverthip, vdevmacip, vdevuuid, vdevfirmware, vdevbuilddate;
    /**
     * Gate for row taps. The successful remote fetch sets it to true and a failed fetch sets it to
     * false; the cached-slave path leaves it unchanged.
     */
    private boolean bSuccess = false;
    /**
     * Maps byte option codes to localized row labels. It is filled by initLabelMap, and updateUI
     * looks it up with DeviceSettingItem.OPTION_* constants, so any code not put here gives a null
     * label.
     */
    HashMap<Byte, String> labelMap = new HashMap<Byte, String>();

    /**
     * Returns the cached root view when there is one, and creates it only the first time.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to the container of the previous show. Adding a view
        // that has a parent throws IllegalStateException, so it is detached first.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_link_soundbox_info, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        // initView must come before bindSlots, because bindSlots uses vListView, which initView
        // looks up.
        initView();
        bindSlots();
        initUtils();

        // Wires the back and next step controls from the base class onto this root view.
        bindSlots4StepPrevNext(cview);
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a return from the upgrade or access point screens shows
        // current values.
        loadDeviceProperty();
    }

    @Override
    public void initView() {
        dlgWarning = new DlgLinkWarning(getActivity());
        vListView = (ListView) cview.findViewById(R.id.vlist);
        aboutDeviceAdapter = new AboutDeviceAdapter(getActivity());
        // The adapter is empty until updateUI hands it a list of rows.
        vListView.setAdapter(aboutDeviceAdapter);

        setPrevTitle(cview, getString(R.string.global_back));
        // Only the back control is shown; this page has no next step.
        showNextView(cview, false);

        dlgLoading = new DlgLoadingProgress(getActivity());
        // Together with the next line, this makes the dialog impossible to dismiss by an outside
        // touch or by the back key.
        dlgLoading.setCanceledOnTouchOutside(false);
        dlgLoading.setCancelable(false);

        // Labels must be filled before loading, because the cached-slave path calls updateUI
        // synchronously, and updateUI reads labelMap.
        initLabelMap(labelMap);
        loadDeviceProperty();
    }

    @Override
    public void bindSlots() {
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps are ignored until a remote property fetch has succeeded.
                if (bSuccess) {
                    // The tap position is used directly as the index into the adapter's list of
                    // rows.
                    DeviceSettingItem item = aboutDeviceAdapter.GetAboutDeviceInfo().get(position);
                    // Row types with no case here, such as name, UUID, router or IP, fall to
                    // default and do nothing. The firmware row and the upgrade row both lead to
                    // the same upgrade check.
                    switch (item.option_Type) {
                        case DeviceSettingItem.OPTION_SSID:
                            doChangeSsid(item);
                            break;
                        case DeviceSettingItem.OPTION_FIREWARE_VER:
                            doUpgradeChecking();
                            break;
                        case DeviceSettingItem.OPTION_LAN:
                            // strContent is passed as built by updateUI, including its leading ":
                            // " prefix.
                            doSetDeviceLanguage(item.strContent.toString());
                            break;
                        case DeviceSettingItem.OPTION_PASSWORD:
                            // The content passed here is the displayed on/off text, including its
                            // ": " prefix.
                            doSetDevicePassword(item.strContent);
                            break;
                        case DeviceSettingItem.OPTION_REFACTORY:
                            doRefactory();
                            break;
                        case DeviceSettingItem.OPTION_UPGRADE:
                            doUpgradeChecking();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {
        pwdProxy = new LocalWifiPwd(getActivity());
        // Applies the helper's volume stream setting to the host activity.
        SysVolumeHelper.setVolumeStreamTypeInActivity(getActivity());
    }

    private void doUpgradeChecking() {
        // The shared device item is used for the upgrade itself. A fresh copy looked up by uuid
        // from the UPnP manager is used for the backup-mode check.
        DeviceItem devItem = WAApplication.me.deviceItem;
        DeviceItem tmpItem = WAUpnpDeviceManager.me().getDeviceItemByuuid(devItem.uuid);
        // When that copy is in build-backup mode, a warning has been shown and the normal upgrade
        // path is skipped. A null lookup result is not in backup mode, so the upgrade continues.
        if(isBuildBackupmodeClickUpdate(tmpItem)){
            return;
        }
        doUpdateDevice(devItem);
    }

    /**
     * Puts each code from 0 to 12 exactly once, each with its own label string.
     */
    private void initLabelMap(Map<Byte, String> labelMap) {
        labelMap.put((byte) 0, getString(R.string.devproperty_DeviceName));
        labelMap.put((byte) 3, getString(R.string.devproperty_FirmwareVersion));
        labelMap.put((byte) 2, getString(R.string.devproperty_HardwareVersion));
        labelMap.put((byte) 6, getString(R.string.devproperty_EthernetIP));
        labelMap.put((byte) 9, getString(R.string.devproperty_Language));
        labelMap.put((byte) 5, getString(R.string.devproperty_LANIP));
        labelMap.put((byte) 10, getString(R.string.devproperty_DevicePassword));
        labelMap.put((byte) 11, getString(R.string.devproperty_RestoreFactorySettings));
        labelMap.put((byte) 8, getString(R.string.devproperty_Router));
        labelMap.put((byte) 1, getString(R.string.devproperty_SSID));
        labelMap.put((byte) 4, getString(R.string.devproperty_UUID));
        labelMap.put((byte) 7, getString(R.string.devproperty_BuildDate));
        labelMap.put((byte) 12, getString(R.string.devproperty_upgrade));
    }

    //load device property
    private void loadDeviceProperty() {
        // Chooses between a local build of the properties and a network request, depending on the
        // device role and the access point connection.
        DeviceItem devitem = WAApplication.me.deviceItem;
        // A slave reached while the phone is on the device's access point gets no request. Its
        // fields are copied from the cached item, and its build date is read from local storage by
        // uuid.
        if (devitem.pendSlave.equals("slave") && WAApplication.me.isWifiConnectAP) {
            DeviceProperty dp = new DeviceProperty();
            dp.DeviceName = devitem.Name;
            dp.ssid = devitem.ssidName;
            dp.uuid = devitem.uuid;
            dp.apcli0 = devitem.IP;
            dp.essid = devitem.RouterAlias;
            dp.firmware = devitem.Version;
            dp.uuid = devitem.uuid;
            dp.release = LocalDeviceBuildDate.readBuildDate(WAApplication.me, devitem.uuid);
            updateUI(dp);
        } else {
            // Shows a blocking progress dialog until the request reports back.
            WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
            DeviceSettingAction.requestDeviceProperty(devitem, new DeviceSettingAction.IDevicePropertyRequest() {
                public void onSuccess(String content, final DeviceProperty deviceProperty) {
                    // The success result is posted to uihd, so the flag, the dialog and the list
                    // update all run on the handler's thread.
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            bSuccess = true;
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                            updateUI(deviceProperty);
                        }
                    });
                }

                @Override
                public void onFailed(Throwable e) {
                    // On failure the flag is cleared, so later taps are ignored, and the progress
                    // dialog is hidden.
                    bSuccess = false;
                    WAApplication.me.showProgDlg(getActivity(), false, null);
                }
            });
        }
    }

    /**
     * Builds rows in a fixed order: name, SSID, UUID, firmware, router, IP, then, for non-slaves
     * only, password, upgrade and factory reset. A null source field skips its row. The adapter is
     * updated only at the end, so an exception part way through leaves the previous rows showing.
     */
    private void updateUI(DeviceProperty deviceProperty) {
        if (null != deviceProperty) {
            try {
                List<DeviceSettingItem> tmpList = new ArrayList<DeviceSettingItem>();
                DeviceItem devitem = WAApplication.me.deviceItem;

                // A blank cached name falls back to the property SSID. For example, Name "  " and
                // ssid "Box" give the content ": Box".
                if (devitem.Name.trim().length() == 0) {
                    DeviceSettingItem itemName = new DeviceSettingItem();
                    itemName.option_Type = DeviceSettingItem.OPTION_DEVICE_NAME;
                    itemName.strContent = ": " + deviceProperty.ssid;
                    itemName.strName = labelMap.get(DeviceSettingItem.OPTION_DEVICE_NAME);
                    itemName.bVisible = true;
                    itemName.bEnable = true;
                    tmpList.add(itemName);
                } else {
                    DeviceSettingItem itemName = new DeviceSettingItem();
                    itemName.option_Type = DeviceSettingItem.OPTION_DEVICE_NAME;
                    itemName.strContent = ": " + devitem.Name;
                    itemName.strName = labelMap.get(DeviceSettingItem.OPTION_DEVICE_NAME);
                    itemName.bVisible = true;
                    itemName.bEnable = true;
                    tmpList.add(itemName);
                }

                if (null != deviceProperty.ssid) {
                    DeviceSettingItem itemSsid = new DeviceSettingItem();
                    itemSsid.bVisible = true;
                    // A slave's SSID row is disabled. doChangeSsid checks bEnable, so tapping it
                    // does nothing.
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

                if (null != deviceProperty.uuid) {
                    DeviceSettingItem itemUuid = new DeviceSettingItem();
                    itemUuid.option_Type = DeviceSettingItem.OPTION_UUID;
                    // Every "uuid:" occurrence is removed. For example, "uuid:abc" shows as ":
                    // abc".
                    itemUuid.strContent = ": " + deviceProperty.uuid.replaceAll("uuid:", "");
                    itemUuid.strName = labelMap.get(DeviceSettingItem.OPTION_UUID);
                    itemUuid.bVisible = true;
                    itemUuid.bEnable = true;
                    tmpList.add(itemUuid);
                }

                if (null != deviceProperty.firmware) {
                    String fwname = FirmwareNameUtils.getFwname(deviceProperty.firmware);
                    DeviceSettingItem itemFM = new DeviceSettingItem();
                    // iMoreStatus is 2 when any one of these three conditions holds, and 0
                    // otherwise.
                    if (devitem.devStatus.hasNewVersion() || devitem.devInfoExt.getVerUpdateFlag() == 1 || devitem.devStatus.isBuildBackup()) {
                        itemFM.iMoreStatus = 2;
                    } else {
                        itemFM.iMoreStatus = 0;
                    }
                    itemFM.option_Type = DeviceSettingItem.OPTION_FIREWARE_VER;
                    itemFM.strContent = ": " + fwname;
                    itemFM.strName = labelMap.get(DeviceSettingItem.OPTION_FIREWARE_VER);
                    itemFM.bVisible = true;
                    itemFM.bEnable = true;
                    tmpList.add(itemFM);
                }

                if (null != deviceProperty.essid) {
                    DeviceSettingItem itemEssid = new DeviceSettingItem();
                    itemEssid.option_Type = DeviceSettingItem.OPTION_ROUTER;
                    // The router name arrives hex-encoded and is decoded to GBK text for display.
                    String essid = ByteIntConverter.convertHex2GBK(deviceProperty.essid);
                    itemEssid.strContent = ": " + essid;
                    // For a slave, the text is replaced by the SSID of the master, looked up by
                    // the uuid held in devitem.Router. If no master is found, the decoded name
                    // stays.
                    if (devitem != null && devitem.pendSlave.equals("slave")) {
                        String router = devitem.Router;
                        DeviceItem master = WAUpnpDeviceManager.me().getDeviceItemByuuid(router);
                        if (master != null) {
                            itemEssid.strContent = ": " + master.ssidName;
                        }
                    }
                    itemEssid.strName = labelMap.get(DeviceSettingItem.OPTION_ROUTER);
                    itemEssid.bVisible = true;
                    itemEssid.bEnable = false;
                    tmpList.add(itemEssid);
                }

                // The IP row comes from the cached device item, not from the fetched properties.
                if (null != devitem.IP) {
                    DeviceSettingItem itemIP = new DeviceSettingItem();
                    itemIP.option_Type = DeviceSettingItem.OPTION_LOC_IP;
                    itemIP.strContent = ": " + devitem.IP;
                    itemIP.strName = labelMap.get(DeviceSettingItem.OPTION_LOC_IP);
                    itemIP.bVisible = true;
                    itemIP.bEnable = true;
                    tmpList.add(itemIP);
                }

                if (null != deviceProperty.release) {
                    DeviceSettingItem itemDate = new DeviceSettingItem();
                    itemDate.option_Type = DeviceSettingItem.OPTION_TIME;
                    itemDate.strContent = ": " + deviceProperty.release;
                    itemDate.strName = labelMap.get(DeviceSettingItem.OPTION_TIME);
                    itemDate.bVisible = false;
                    itemDate.bEnable = false;
                }
                if (!devitem.pendSlave.equals("slave")) {
                    if (null != deviceProperty.language) {
                        DeviceSettingItem itemLanguage = new DeviceSettingItem();
                        itemLanguage.option_Type = DeviceSettingItem.OPTION_LAN;
                        itemLanguage.strContent = ": " + deviceProperty.language.toUpperCase();
                        itemLanguage.strName = labelMap.get(DeviceSettingItem.OPTION_LAN);
                        itemLanguage.iMoreStatus = 1;
                        itemLanguage.bVisible = false;//will not show these items in apk
                        if (itemLanguage.bVisible) {
                            itemLanguage.bEnable = false;
                            tmpList.add(itemLanguage);
                        }
                    }
                }
                if (!devitem.pendSlave.equals("slave")) {
                    // A missing secure mode is treated as "0", which shows the password as off.
                    if (deviceProperty.securemode == null)
                        deviceProperty.securemode = "0";

                    if (null != deviceProperty.securemode) {
                        // The value is compared after trimming: "0" shows off, and any other
                        // value, such as " 1 ", shows on.
                        String securemode = deviceProperty.securemode.trim();
                        DeviceSettingItem itemPwd = new DeviceSettingItem();
                        if (securemode.equals("0")) {
                            itemPwd.strContent = ": " + getString(R.string.dev_password_status_off);
                        } else {
                            itemPwd.strContent = ": " + getString(R.string.dev_password_status_on);
                        }
                        itemPwd.strName = labelMap.get(DeviceSettingItem.OPTION_PASSWORD);
                        itemPwd.iMoreStatus = 1;
                        itemPwd.option_Type = DeviceSettingItem.OPTION_PASSWORD;
                        itemPwd.bVisible = true;
                        itemPwd.bEnable = true;
                        tmpList.add(itemPwd);
                    }
                }

                // The upgrade row has no content text; tapping it runs the same check as the
                // firmware row.
                if(!devitem.pendSlave.equals("slave")){
                    DeviceSettingItem itemUpgrade = new DeviceSettingItem();
                    itemUpgrade.option_Type = DeviceSettingItem.OPTION_UPGRADE;
                    itemUpgrade.strContent = "";
                    itemUpgrade.strName = labelMap.get(DeviceSettingItem.OPTION_UPGRADE);
                    itemUpgrade.bVisible = true;
                    itemUpgrade.bEnable = true;
                    tmpList.add(itemUpgrade);
                }

                // securemode was defaulted above for non-slaves, so this row appears for every
                // non-slave device.
                if (!devitem.pendSlave.equals("slave")&&null != deviceProperty.securemode) {
                    DeviceSettingItem itemRefactory = new DeviceSettingItem();
                    itemRefactory.option_Type = DeviceSettingItem.OPTION_REFACTORY;
                    itemRefactory.strContent = "";
                    itemRefactory.strName = labelMap.get(DeviceSettingItem.OPTION_REFACTORY);
                    itemRefactory.bVisible = true;
                    itemRefactory.bEnable = true;
                    tmpList.add(itemRefactory);
                }

                // The finished list is handed over in one call and replaces whatever rows were
                // showing.
                aboutDeviceAdapter.SetAboutDeviceInfo(tmpList);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns true only when the item is in build-backup mode and a warning was shown, and the
     * caller must then stop. On confirm, BackupmodeController reports internet access. With
     * access, the upgrade screen opens; without it, the access point connection screen opens with
     * CLEAR_TOP. Both paths first replace the shared device item with this looked-up copy.
     */
    public boolean isBuildBackupmodeClickUpdate(DeviceItem item) {
        boolean warningShown = false;
        if (item != null && item.devStatus.isBuildBackup()) {
            warningShown = true;
            DlgLinkWarning warningDlg = new DlgLinkWarning(getActivity());
            warningDlg.setDlgHinter(WAApplication.me.getResources().getString(R.string.hint_build_backup_internet_one));
            warningDlg.showCancelButton(false);
            warningDlg.showConfirmButton(true);
            warningDlg.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
                public void onConfirm(Dialog dlg) {
                    dlg.dismiss();
                    BackupmodeController.showWarning(getActivity(), item, new IBackupmodeListener() {
                        public void onInternetStatus(boolean isInternetAccessed) {
                            if (item != null) {
                                if (isInternetAccessed) {
                                    WAApplication.me.deviceItem = item;
                                    startActivity(new Intent(getActivity(), DeviceNewUpgradeActivity.class));
                                } else {
                                    WAApplication.me.deviceItem = item;
                                    Intent in = new Intent(getActivity(), DeviceConnectAPActivity.class);
                                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(in);
                                }
                            }
                        }
                    });
                }

                public void onCancel(Dialog dlg) {
                    dlg.dismiss();
                }
            });
            warningDlg.show();
        }
        return warningShown;
    }

    void doUpdateDevice(DeviceItem devItem) {
        // A pending version is known from the device status or from the extended info update flag.
        // Otherwise the device is only asked to check for updates.
        if (devItem.devStatus.hasNewVersion() || devItem.devInfoExt.getVerUpdateFlag() == 1) {
            final DlgLinkWarning warning = new DlgLinkWarning(getActivity());
            warning.setBtnText(getString(R.string.txt_not_now), getString(R.string.txt_upgrade));
            // The version shown comes from the shared device item's NewVer, run through
            // FirmwareNameUtils.
            warning.setDlgHinter(getString(R.string.about_dev_has_newversion) + "  " + FirmwareNameUtils.getFwname(WAApplication.me.deviceItem.devStatus.NewVer));
            warning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
                public void onConfirm(Dialog dlg) {
                    warning.dismiss();
                    // Both buttons mark the prompt as answered on the shared device status.
                    WAApplication.me.deviceItem.devStatus.setCancelClick(true);
                    startActivity(new Intent(getActivity(), DeviceNewUpgradeActivity.class));
                    // The host activity is finished after the upgrade screen is started, using the
                    // right-out exit animation.
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.push_right_out);
                }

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
     * Confirms a factory reset, then sends it for the shared device, skipping the request when
     * that item is null. On success it starts the countdown and at once finishes the host
     * activity, so the countdown keeps running after the page is gone.
     */
    void doRefactory(int pos) {
        dlgWarning.setDlgHinter(getString(R.string.msg_refactory_label));
        dlgWarning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {

            @Override
            public void onConfirm(Dialog dlg) {
                dlg.dismiss();

                DeviceItem d = WAApplication.me.deviceItem;
                if (d != null) {
                    // The uuid is captured before the request, so the countdown removes the device
                    // that was reset even if the shared item changes meanwhile.
                    final String uuid = d.uuid;
                    WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
                    DeviceSettingAction.makeDeviceRefactory(d, new WAAysncRequestHandler() {
                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                            // On failure only the progress dialog is hidden, and the page stays
                            // open.
                            WAApplication.me.showProgDlg(getActivity(), false, null);

                        }

                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            new CountDownTimer(uuid).timeCountDown();
                            getActivity().finish();
                            getActivity().overridePendingTransition(0, R.anim.push_right_out);
                        }
                    });
                }
            }

            @Override
            public void onCancel(Dialog dlg) {
                dlg.dismiss();
            }
        });
        dlgWarning.show();
    }

    /**
     * Opens the password dialog. A valid WPA-PSK password is stored locally under the device SSID
     * and sent to the device, and the page closes 3000 ms later without waiting for a reply. An
     * invalid one shows a toast instead. Choosing open stores and sends an empty password.
     */
    void doSetDevicePassword(String strStatus) {
        // The SSID is captured when the dialog opens, so the local store key is the SSID at that
        // moment.
        final String strDevSSID = WAApplication.me.deviceItem.ssidName;
        DlgDevicePwdSetting dlgPwd = new DlgDevicePwdSetting(getActivity());
        dlgPwd.SetCurrPwdStatus(strStatus);
        dlgPwd.setOnPwdSubmitListener(new DlgDevicePwdSetting.OnPwdSubmitListener() {

            @Override
            public void onSubmitWPAPSK(Dialog dlg, String password) {
                if (InputerChecker.isVliadRouterPwd(password)) {
                    WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.ap_config_current_device_going));
                    pwdProxy.writePwd(strDevSSID, password);
                    DeviceSettingAction.setDevicePassword(WAApplication.me.deviceItem, password);
                    uihd.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                            closePage();
                        }
                    }, 3000);

                } else {
                    WAApplication.me.toastMessage(getActivity(), true, getString(R.string.msg_device_pwd_error));
                }
                // The dialog is dismissed whether or not the password passed validation.
                dlg.dismiss();
            }

            @Override
            public void onSubmitOpen(Dialog dlg) {
                WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.ap_config_current_device_going));
                pwdProxy.writePwd(strDevSSID, "");
                DeviceSettingAction.setDevicePassword(WAApplication.me.deviceItem, "");
                uihd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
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
     * Opens the language picker with the current value. On confirm it sends the chosen language,
     * then hides the progress dialog and closes the page after 3000 ms, without waiting for the
     * device to reply.
     */
    void doSetDeviceLanguage(String strCurrLan) {
        DlgDeviceLanguageSetting dlgLan = new DlgDeviceLanguageSetting(getActivity());
        dlgLan.SetCurrLan(strCurrLan);
        dlgLan.setOnLanSubmitListener(new DlgDeviceLanguageSetting.IOnLanSubmitListener() {

            @Override
            public void onCancel(Dialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onConfirm(Dialog dlg, String strLan) {
                WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.ap_config_current_device_going));
                DeviceSettingAction.setDeviceLanguage(WAApplication.me.deviceItem, strLan);
                uihd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                        closePage();
                    }
                }, 3000);
                dlg.dismiss();

            }

        });

        dlgLan.show();
    }

    /**
     * The factory reset reached from a row tap. After confirmation it sends the reset for the
     * shared device. On success it starts the countdown and leaves the page open; on failure it
     * hides the progress dialog.
     */
    void doRefactory() {
        dlgWarning.setDlgHinter(getString(R.string.msg_refactory_label));
        dlgWarning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {

            @Override
            public void onConfirm(Dialog dlg) {
                dlg.dismiss();
                DeviceItem d = WAApplication.me.deviceItem;
                // Unlike the variant that takes a position, this reads d.uuid with no null check,
                // so a shared device item must be present.
                final String uuid = d.uuid;
                WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
                DeviceSettingAction.makeDeviceRefactory(WAApplication.me.deviceItem, new WAAysncRequestHandler() {
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        WAApplication.me.showProgDlg(getActivity(), false, null);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        CountDownTimer c = new CountDownTimer(uuid);
                        c.timeCountDown();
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
     * Confirms through the shared warning dialog, then asks the device to reboot. Only a success
     * starts the removal countdown; a failure gets just the base handler's processing.
     */
    void doReboot(int pos) {
        dlgWarning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {

            @Override
            public void onConfirm(Dialog dlg) {
                dlg.dismiss();

                DeviceItem d = WAApplication.me.deviceItem;
                final String uuid = d.uuid;
                DeviceSettingAction.makeDeviceReboot(d, new WAAysncRequestHandler() {
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        CountDownTimer c = new CountDownTimer(uuid);
                        c.timeCountDown();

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
     * Acts only for an enabled row. The new SSID is trimmed before sending. Success starts the
     * removal countdown; failure closes the page.
     */
    void doChangeSsid(DeviceSettingItem item) {
        if (item.bEnable) {
            DlgAliasEditor aliasDlg = new DlgAliasEditor(getActivity());
            aliasDlg.setDlgTitle(getString(R.string.title_setting_device_ssid));
            aliasDlg.setDlgPlaceHolder(getString(R.string.title_setting_device_ssid_holder));
            aliasDlg.setEditListener(new DlgAliasEditor.IAliasEditorListener() {

                @Override
                public void onConfirm(Dialog dlg, String content) {
                    dlg.dismiss();
                    DeviceItem d = WAApplication.me.deviceItem;
                    final String uuid = d.uuid;
                    WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
                    DeviceSettingAction.setDeviceSsid(d, content.trim(), new WAAysncRequestHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            new CountDownTimer(uuid).timeCountDown();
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

    // Shows a progress dialog and drops the device from the browse list every 3 s, three times
    private final class CountDownTimer extends Timer {
        /**
         * Counts timer runs. It is atomic because the task runs on the Timer's own background
         * thread.
         */
        AtomicInteger count = new AtomicInteger(0);
        final int MAX_COUNT = 3;
        String uuid;

        public CountDownTimer(String uuid) {
            this.uuid = uuid;
        }

        /**
         * The first run is immediate (delay 0), then every 3000 ms. Trace: at 0 s, count 1 is
         * below 3, so the progress dialog shows and the device is removed. At 3 s, count 2 does
         * the same. At 6 s, count 3 hits MAX_COUNT and everything stops.
         */
        public void timeCountDown() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (count.addAndGet(1) >= MAX_COUNT) {
                        // The first call cancels this task, and the second stops the Timer itself,
                        // so no further runs are scheduled.
                        cancel();
                        CountDownTimer.this.cancel();
                        // getActivity() can be null by now, for example after doRefactory(int) has
                        // finished the host activity, so the UI calls are skipped then.
                        if (getActivity() != null)
                            WAApplication.me.showProgDlg(getActivity(), false, null);
                    } else {
                        if (getActivity() != null) {
                            WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
                            WAApplication.me.upnpBrowseListener.deviceRemove(uuid);
                        }
                    }
                }
            }, 0, 3000);
        }
    }

    /**
     * Hides any progress dialog and then finishes the host activity through the activity manager.
     */
    private void closePage() {
        WAApplication.me.showProgDlg(getActivity(), false, null);
        WAActivityManager.me().finishActivity(getActivity());
    }

    /**
     * After the base handling, the host's wizard is switched back to its home step. The host must
     * be a LinkDeviceAddActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onClickPrev() {
        super.onClickPrev();
        ((LinkDeviceAddActivity) getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_HOME);
    }

}

/*
 * Lets the user pick a Wi-Fi network for a connected speaker device to join, then follows the
 * phone through the network switch. loadAplist asks the device for its properties and then for its
 * scan list, filters and sorts the results, and shows them in the list. A tap on an entry runs
 * connectAp, which asks for a password when the network is encrypted and sends the join request to
 * the device's IP. After a delay, the phone either stays on that network or is moved onto it by
 * WifiConnector. The two result handlers fall back to the device's own network, and the activity
 * closes only when the static showHeader flag is set.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiConnector;
import com.galsaza.view.dlg.DlgUpnpPwd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceConnectAPActivity extends Activity implements IInitView {
    /**
     * Created with the activity, so on the main thread; it runs the delayed connection check, and
     * onResume clears it.
     */
    Handler uihd = new Handler();
    WifiConnector wifiConnector;
    LocalWifiPwd pwdProxy;
    DeviceProperty deviceProperty;
    ApScanAdapter adapter;
    ListView vlist;
    TextView vlinkhint;
    Button vrefresh;
    ImageView vback;
    RelativeLayout vheader;
    /**
     * Static and set from outside this class; it controls both whether the header is visible and
     * whether onFinish closes the activity.
     */
    public static boolean showHeader = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before bindSlots, because the listeners are attached to the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifi_config_ap);
        initView();
        bindSlots();
        initUtils();
    }

    @Override
    public void initView() {
        vlist = (ListView) findViewById(R.id.vlist);
        vlinkhint = (TextView) findViewById(R.id.vdevice_select_namedhint);
        vrefresh = (Button) findViewById(R.id.device_add_refresh);
        vheader = (RelativeLayout) findViewById(R.id.vheader);
        vback = (ImageView) findViewById(R.id.vback);
        if (showHeader) {
            vheader.setVisibility(View.VISIBLE);
        } else vheader.setVisibility(View.GONE);
    }

    @Override
    public void bindSlots() {
        vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter currently on the list, which loadAplist replaces, so the
                // position always matches the list on screen.
                ApScanAdapter adapter = (ApScanAdapter) vlist.getAdapter();
                ApScanItem item = adapter.getDataset().get(position);
                connectAp(item, DeviceConnectAPActivity.this);
            }
        });

        vrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAplist();
            }
        });

        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void initUtils() {
        pwdProxy = new LocalWifiPwd(this);
        wifiConnector = new WifiConnector(this);
        SysVolumeHelper.setVolumeStreamTypeInActivity(this);
    }

    private void connectAp(final ApScanItem apitem, Activity act) {
        // Only an Encry of exactly "NONE" skips the dialog; any other value, including an empty
        // string, asks for a password.
        boolean isNeedAppwd = apitem.Encry.equals("NONE") ? false : true;
        DeviceItem deviceItem = WAApplication.me.deviceItem;
        String devName = "\u5f00\u59cb\u8bbe\u7f6e\u7f51\u7edc" + deviceItem.Name;

        if (isNeedAppwd) {
            // Scan SSIDs are stored hex-encoded; the decoded name is the key for the saved
            // password and the text shown to the user.
            final String apitemSSID = ByteIntConverter.convertHex2GBK(apitem.SSID);
            String oriPass = pwdProxy.readPwd(apitemSSID);
            // A network with no saved password gets an empty field instead of null.
            if (oriPass == null)
                oriPass = "";

            final DlgUpnpPwd dlgUpnpPwd = new DlgUpnpPwd(this, oriPass, deviceItem.Name);
            dlgUpnpPwd.setTitle(getString(R.string.connectap) + ":\n\n" +
                    getString(R.string.wifi_link_appwd_inputer) + apitemSSID + getString(R.string.wifi_link_appwd_inputer_end));

            dlgUpnpPwd.setPasswordCallback(new DlgUpnpPwd.IPasswordCallback() {
                @Override
                public void doAlertDismiss() {
                    dlgUpnpPwd.dismiss();
                }

                @Override
                public void doAlertConfirm(boolean showingPassword, String pwd) {
                    // A password with a space or shorter than 4 characters, such as "abc", gets an
                    // error toast and is not saved or sent. The dialog closes either way, so a
                    // retry means tapping the entry again.
                    if (!pwd.contains(" ") && pwd.length() >= 4) {
                        pwdProxy.writePwd(apitemSSID, pwd);
                        connectAp(apitem, pwd);
                    } else {
                        WAApplication.me.toastMessage(act, true, getString(R.string.ap_pwd_error));
                    }

                    dlgUpnpPwd.dismiss();
                }
            });
            dlgUpnpPwd.show();
        } else {
            connectAp(apitem, "");
        }
    }

    private void connectAp(final ApScanItem apitem, String pwd) {
        // The progress dialog stays up for the 2000 ms wait before the phone's connection is
        // checked.
        WAApplication.me.showProgDlg(this, true, getString(R.string.ap_config_going));
        // Fires the join request at the device's IP with a null callback, so the only test of
        // success is the phone's own connection check.
        ApcliConfigAction.connectAp(WAApplication.me.deviceItem.IP, apitem, pwd, null);
        uihd.postDelayed(new Runnable() {
            public void run() {
                WAApplication.me.showProgDlg(DeviceConnectAPActivity.this, false, null);
                final String apitemSSID = ByteIntConverter.convertHex2GBK(apitem.SSID);
                // If the phone is already on the chosen network, the work is done; otherwise it is
                // asked to switch to that SSID without a password dialog, and
                // connectSpeakerHandler reports the result.
                if (WifiConnector.isConnected2SSID(getApplication(), apitemSSID)) {
                    WAApplication.me.toastMessage(DeviceConnectAPActivity.this, true, getString(R.string.ap_config_ok));
                    onFinish();
                } else {
                    WAApplication.me.showProgDlg(DeviceConnectAPActivity.this, true, getString(R.string.wifi_switch_to_start)
                            + "\n" + apitemSSID + getString(R.string.wifi_switch_to_end));
                    wifiConnector.setNeedPwdDlg(false);
                    wifiConnector.setConfigResultHandle(connectSpeakerHandler);
                    DeviceItem item = new DeviceItem();
                    item.ssidName = apitemSSID;
                    item.Name = apitemSSID;
                    wifiConnector.setWifi(item);
                }
            }
        }, 2000);
    }

    private void connectSelf() {
        // Posted to the handler so the switch back starts from the main thread, whichever thread
        // WifiConnector reports from.
        uihd.post(new Runnable() {
            public void run() {
                DeviceItem deviceItem = WAApplication.me.deviceItem;
                WAApplication.me.showProgDlg(DeviceConnectAPActivity.this, true, getString(R.string.wifi_switch_to_start)
                        + "\n" + deviceItem.Name + getString(R.string.wifi_switch_to_end));
                // Unlike the switch to the chosen network, this reconnect may show a password
                // dialog, and connectSelfHandler reports the result.
                wifiConnector.setNeedPwdDlg(true);
                wifiConnector.setConfigResultHandle(connectSelfHandler);
                wifiConnector.setWifi(deviceItem);
            }
        });
    }

    private WifiConnector.IConfigResultHandle connectSpeakerHandler = new WifiConnector.IConfigResultHandle() {
        // A failed or rejected switch to the chosen network moves the phone back onto the device's
        // own network; only a success ends the flow here.
        public void disconnected(DeviceItem apitem) {
            connectSelf();
        }

        public void connected(DeviceItem apitem) {
            onFinish();
        }

        public void connectRejected(DeviceItem apitem) {
            connectSelf();
        }
    };

    private WifiConnector.IConfigResultHandle connectSelfHandler = new WifiConnector.IConfigResultHandle() {
        // Every outcome of the switch back ends the flow, so a failure never starts another
        // attempt.
        public void disconnected(DeviceItem apitem) {
            onFinish();
        }

        public void connected(DeviceItem apitem) {
            onFinish();
        }

        public void connectRejected(DeviceItem apitem) {
            onFinish();
        }
    };

    private void onFinish() {
        // When showHeader is false the activity stays open after success or fallback.
        if (showHeader) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };

    private void updateLinkHint(final String apessid) {
        // Runs on the UI thread, so the network callbacks may call it whatever thread they report
        // on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (apessid != null && !apessid.equals("")) {
                    vlinkhint.setText(getString(R.string.wifi_link_ok) + " " + apessid);
                } else {
                    vlinkhint.setText(getString(R.string.wifi_link_none));
                }
            }
        });
    }

    private void loadAplist() {
        WAApplication.me.showProgDlg(this, true, getString(R.string.pleasewait));
        // Clears the hint and puts an empty adapter on the list, so old results are not shown
        // while the new requests run.
        vlinkhint.setText("");
        vlist.setAdapter(new ApScanAdapter(this));
        // The scan list is requested only after the property request succeeds, because filtering
        // needs the essid it returns. A failure at either step just hides the progress dialog.
        DeviceSettingAction.requestDeviceProperty(WAApplication.me.deviceItem, new DeviceSettingAction.IDevicePropertyRequest() {
            @Override
            public void onSuccess(String content, DeviceProperty deviceProperty) {
                DeviceConnectAPActivity.this.deviceProperty = deviceProperty;
                System.out.println("deviceProperty:" + deviceProperty);
                final String essid = deviceProperty.essid;
                final String apitemESSID = ByteIntConverter.convertHex2GBK(essid);
                updateLinkHint(apitemESSID);
                DeviceSettingAction.requestDeviceAplist(WAApplication.me.deviceItem, new DeviceSettingAction.IDeviceAplistRequest() {
                    @Override
                    public void onSuccess(String content, List<ApScanItem> aplist) {
                        adapter = new ApScanAdapter(DeviceConnectAPActivity.this);
                        System.out.println("aplist:" + content);
                        boolean has = false;
                        for (int i = 0; i < aplist.size(); i++) {
                            ApScanItem item = aplist.get(i);
                            // Compares the raw, still hex-encoded essid with each raw SSID; only a
                            // non-empty essid can match.
                            if (essid != null && essid.length() > 0 && essid.equals(item.SSID)) {
                                has = true;
                                break;
                            }
                        }
                        // Keep the currently connected network in the list even if the scan missed it
                        if (!has && essid != null && essid.length() > 0) {
                            ApScanItem item = new ApScanItem();
                            // Added entries carry fixed placeholder values, and an RSSI of 100
                            // places them at the top of the sort.
                            item.SSID = essid;
                            item.BSSID = "00:00:00:00:00:01";
                            item.RSSI = 100;
                            item.Channel = 1;
                            item.Auth = "OPEN";
                            item.Encry = "";
                            aplist.add(item);
                        }
                        List<ApScanItem> apitems = new ArrayList<ApScanItem>();
                        for (int i = 0; i < aplist.size(); i++) {
                            ApScanItem res = aplist.get(i);
                            // Leaves out entries with an empty SSID, an SSID containing a colon,
                            // that BSSID prefix, or names starting with allcast_ or linkplay_ in
                            // any letter case after trimming.
                            if (res.SSID.equals("") || res.SSID.contains(":") || res.BSSID.startsWith("00:22:6c")
                                    || res.SSID.toLowerCase().trim().startsWith("allcast_") || res.SSID.toLowerCase().trim().startsWith("linkplay_")
                                    ) {
                                continue;
                            }
                            apitems.add(res);
                        }

                        ApScanItem[] scanitems = apitems.toArray(new ApScanItem[0]);

                        // Strongest signal first, equal signals ordered by SSID
                        ApScanItem tmp;
                        // Each outer pass swaps the strongest remaining entry into slot i. Ties
                        // put the greater SSID first: RSSIs 40, 70, 70 with SSIDs A, B, C end as
                        // C, B, A.
                        for (int i = 0; i < scanitems.length; i++) {
                            for (int j = i; j <= scanitems.length - 1; j++) {
                                if (scanitems[i].RSSI < scanitems[j].RSSI) {
                                    tmp = scanitems[i];
                                    scanitems[i] = scanitems[j];
                                    scanitems[j] = tmp;
                                } else if (scanitems[i].RSSI == scanitems[j].RSSI) {
                                    if (scanitems[i].SSID.compareTo(scanitems[j].SSID) < 0) {
                                        tmp = scanitems[j];
                                        scanitems[j] = scanitems[i];
                                        scanitems[i] = tmp;
                                    } else {
                                        continue;
                                    }
                                }
                            }
                        }
                        adapter.setDataset(Arrays.asList(scanitems));
                        // Gives the adapter the raw essid of the current network so it can mark
                        // that entry.
                        adapter.setapEssid(essid);
                        vlist.setAdapter(adapter);
                        WAApplication.me.showProgDlg(DeviceConnectAPActivity.this, false, null);
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        WAApplication.me.showProgDlg(DeviceConnectAPActivity.this, false, null);
                    }
                });
            }

            @Override
            public void onFailed(Throwable error) {
                WAApplication.me.showProgDlg(DeviceConnectAPActivity.this, false, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list on each resume unless pendSlave is "unkown". It first removes every
        // pending handler task, including the 2000 ms connection check, so an earlier check cannot
        // fire after the reload.
        if (!WAApplication.me.deviceItem.pendSlave.equals("unkown")) {
            uihd.removeCallbacksAndMessages(null);
            uihd.removeCallbacks(progTask);
            loadAplist();
        }
    }

    Runnable progTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.me.showProgDlg(DeviceConnectAPActivity.this, false, null);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}

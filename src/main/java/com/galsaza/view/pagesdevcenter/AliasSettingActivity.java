/*
 * Lets the user rename the application's current device. The name is picked from a list of
 * existing device names and preset names, or added through an editor dialog. initView collects
 * names from the UPnP and slave device managers plus a string array of defaults, marks the names
 * devices already use as disabled, and hands the lists to the adapter. Checking an enabled entry
 * saves the name locally, updates slaves that use this device as their router, and sends the name
 * to the device directly or through its master, then closes the page three seconds later. A
 * separate path reconnects Wi-Fi and re-reads device properties, then either closes the page or
 * offers the AP connection page when the device reports no network name.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dosstingba.R;
import com.galsaza.action.DeviceAliasAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.adapter.DeviceAddAliasAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.view.dlg.DlgAliasEditor;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;

public class AliasSettingActivity extends Activity implements IInitView {
    List<String> disableList = new ArrayList<String>();
    Map<String, Boolean> selectList = new HashMap<String, Boolean>();
    Vector<String> aliasVect = new Vector<String>();
    /**
     * Static, so every instance shares it. It is refreshed from the application's current device
     * on every resume, and saveAlias(String), connectWifi and getDevcieStatus read it.
     */
    public static DeviceItem devitem;
    String[] defaultAlias;
    ListView vlist;
    DeviceAddAliasAdapter adapter;
    DlgAliasEditor dlgAlias;
    RelativeLayout valiasAdder;
    ImageView vcancel;
    DeviceAliasAction aliasAction = new DeviceAliasAction();
    /**
     * Takes the "fromWPS" intent extra when the launching intent carries one; otherwise it stays
     * at its initial value.
     */
    String fromWPS = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_rename);

        initView();
        // initView must run first, because bindSlots attaches listeners to the views it looks up;
        // dlgAlias from initUtils is only touched once the adder box is clicked.
        bindSlots();
        initUtils();

        WAActivityManager.me().addActivity(this);

        Intent in = getIntent();
        if (in != null && in.hasExtra("fromWPS")) {
            fromWPS = in.getStringExtra("fromWPS");
        }
    }

    protected void onResume() {
        super.onResume();
        // Re-read on each resume so that a device changed elsewhere while this page was in the
        // background is picked up.
        devitem = WAApplication.me.deviceItem;
        if (devitem != null) {
            if (devitem.Name.trim().length() == 0) {
                @SuppressWarnings("unused")
                String lastName = devitem.ssidName;
            }
        }
    }
    /**
     * Finishes through the shared activity manager, then plays the slide-left transition.
     */
    private void closePage() {
        WAActivityManager.me().finishActivity(this);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void initView() {
        vcancel = (ImageView) findViewById(R.id.valias_editor_cancel);
        vlist = (ListView) findViewById(R.id.vlist);
        valiasAdder = (RelativeLayout) findViewById(R.id.valias_adderbox);

        // Preset names offered even when no device uses them.
        defaultAlias = this.getResources().getStringArray(R.array.devicemanage_devicerename_list_002);
        // nameset holds every selectable name, including the defaults; aliasNameset holds only the
        // names that known devices currently carry.
        Set<String> nameset = new HashSet<String>(20);
        Set<String> aliasNameset = new TreeSet<String>();
        List<DeviceItem> upnpList = WAUpnpDeviceManager.me().getAllDevices();
        DeviceItem[] slaveList = WASlaveListDeviceManager.me().getSlavesAll().toArray(new DeviceItem[0]);

        int i;
        for (i = 0; i < upnpList.size(); i++) {
            // A device whose Name is null throws here and is skipped; the loop goes on with the
            // next device.
            try {
                DeviceItem d = upnpList.get(i);
                if (d != null && d.Name.length() > 0) {
                    aliasNameset.add(d.Name);
                    nameset.add(d.Name);
                }
            } catch (Exception e) {
            }
        }
        for (int j = 0; j < slaveList.length; j++) {
            try {
                DeviceItem d = slaveList[j];
                if (d != null && d.Name.length() > 0) {
                    aliasNameset.add(d.Name);
                    nameset.add(d.Name);
                }
            } catch (Exception e) {
            }
        }
        // Defaults go only into nameset, so they stay selectable unless a device already carries
        // the same name.
        for (i = 0; i < defaultAlias.length; i++) {
            nameset.add(defaultAlias[i]);
        }

        List<String> disableList = new ArrayList<String>();
        Map<String, Boolean> selectList = new HashMap<String, Boolean>();
        Vector<String> aliasVect = new Vector<String>(20);
        // Example: UPnP device "Kitchen", slave "Den", defaults "Bedroom" and "Kitchen" give the
        // list Bedroom, Den, Kitchen, with Den and Kitchen disabled.
        disableList.addAll(aliasNameset);
        aliasVect.addAll(nameset);

        Iterator<String> it = nameset.iterator();
        while (it.hasNext()) {
            String str = it.next();
            // Every entry starts unchecked; custom names added later are also put in as false.
            selectList.put(str, false);
        }

        adapter = new DeviceAddAliasAdapter(this);

        @SuppressWarnings("rawtypes")
        Comparator cmp = new Comparator() {
            public int compare(Object arg0, Object arg1) {
                String s1 = (String) arg0;
                String s2 = (String) arg1;
                return s1.compareTo(s2);
            }
        };
        // set aliaslist,disablelist,selectlist
        Collections.sort(aliasVect, null);
        // aliasVect was sorted just above in natural String order (the null comparator), so
        // uppercase initials come before lowercase ones.
        adapter.setAliasList(aliasVect);
        adapter.setSelectList(selectList);
        adapter.setDisableList(disableList);
        adapter.setCheckChangedListener(checkChangedListener);

        vlist.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        vcancel.setOnClickListener(valiasEditorClickListener);
        valiasAdder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The guard keeps repeated taps from calling show on a dialog that is already
                // open.
                if (!dlgAlias.isShowing()) {
                    dlgAlias.show();
                }
            }
        });
        vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The row position is passed unchanged; selection state lives in the adapter.
                adapter.onItemSelect(arg2);
            }
        });
    }

    @Override
    public void initUtils() {

        dlgAlias = new DlgAliasEditor(AliasSettingActivity.this);
        dlgAlias.setEditListener(new DlgAliasEditor.IAliasEditorListener() {
            @Override
            public void onConfirm(Dialog dlg, String content) {
                // The check is exact and case-sensitive on the untrimmed text; a duplicate leaves
                // the dialog open so the user can edit it.
                if (adapter.getAliasList().contains(content)) {
                    WAApplication.me.toastMessage(
                            AliasSettingActivity.this, true, getString(R.string.dev_alias_exist));
                } else {
                    dlg.dismiss();
                    // Input that is only whitespace closes the dialog without adding anything.
                    if (content.trim().length() > 0) {
                        adapter.getAliasList().add(content);
                        adapter.getSelectList().put(content, false);

                        adapter.notifyDataSetChanged();
                        // A new name is appended at the end, not re-sorted, so scrolling to the
                        // last row shows it.
                        vlist.setSelection(adapter.getCount() - 1);
                    }
                }
            }
        });

        // Walks the whole window view tree, so it relies on setContentView having run in onCreate.
        FontManager.changeFonts(
                (ViewGroup) getWindow().getDecorView());

        SysVolumeHelper.setVolumeStreamTypeInActivity(this);

    }



    DeviceAddAliasAdapter.ICheckChangedListener checkChangedListener = new DeviceAddAliasAdapter.ICheckChangedListener() {
        @Override
        public void onCheck(int pos, String alias) {
            // Uses the application's current device, not the static field, so the rename targets
            // whatever device is current at check time.
            DeviceItem devitem = WAApplication.me.deviceItem;
            if (devitem != null) {
                saveAlias(alias, devitem);
                // Only "slave" and "master" devices get the name sent out; for any other pendSlave
                // value the rename is only saved locally.
                if(devitem.pendSlave.equals("slave")){
                    // While the phone is on the device's AP, the name is relayed through the
                    // master found by the slave's Router uuid; if either lookup fails, nothing is
                    // sent, but the local save above has already happened.
                    if(!WAApplication.me.isWifiConnectAP) {
                        SlaveDeviceAction.setDeviceName(devitem, alias);
                    }else{
                        DeviceItem slaveDev = WASlaveListDeviceManager.me().getDeviceItemByuuid(devitem.uuid);
                        if(slaveDev != null) {
                            DeviceItem masterDev = WAUpnpDeviceManager.me().getDeviceItemByuuid(devitem.Router);
                            if (masterDev != null) {
                                SlaveDeviceAction.setSlaveDeviceName(masterDev, devitem, alias,
                                        new WAAysncRequestHandler());
                            }
                        }
                    }
                }else if(devitem.pendSlave.equals("master")){
                    SlaveDeviceAction.setDeviceName(devitem, alias);
                }
                // The progress dialog hides and the page closes after 3000 ms, whether or not the
                // device applied the name.
                WAApplication.me.showProgDlg(AliasSettingActivity.this, true, getString(R.string.pleasewait));
                final Timer dlgtimer = new Timer();
                dlgtimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside the single run ends the Timer's background thread.
                        dlgtimer.cancel();
                        WAApplication.me.showProgDlg(AliasSettingActivity.this, false, null);
                        closePage();
                    }
                }, 3000);
            }
        }

        @Override
        public void disableCheck(int pos, String alias) {
            // Disabled entries are names another device already carries.
            WAApplication.me.toastMessage(AliasSettingActivity.this, true,getString(R.string.alias_has_existed));
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so posts through it run on the
     * UI thread.
     */
    Handler uihd = new Handler();
    View.OnClickListener valiasEditorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener only reacts to the cancel icon; other views that share it are ignored.
            if (v == vcancel) {
                closePage();
            }

        }
    };

    /**
     * Returns without changes when the alias is empty or the device is null. Otherwise it renames
     * the device, stores it by uuid, and copies the new name into RouterAlias of every slave
     * registered under this device.
     */
    private void saveAlias(String pendingAlias, DeviceItem devitem) {
        if (pendingAlias.equals("") || devitem == null) return;
        devitem.Name = pendingAlias;
        aliasAction.updateDevice(devitem.uuid, devitem);
        //RouterAlias
        List<DeviceItem> slaveList = WASlaveListDeviceManager.me().findSlaveDeviceByRouter(devitem.uuid);
        for (int i = 0; i < slaveList.size(); i++) {
            slaveList.get(i).RouterAlias = pendingAlias;
        }
    }

    /**
     * Works on the static devitem and adds it as a device record instead of updating by uuid;
     * slaves are not touched.
     */
    private void saveAlias(String pendingAlias) {
        if (pendingAlias.equals("") || devitem == null) return;
        devitem.Name = pendingAlias;
        aliasAction.addDevice(devitem);
    }

    /**
     * Disconnect and rejection both just close the page; only a successful connection goes on to
     * query the device with a new IP.
     */
    private void connectWifi() {
        WifiConnector wfconn = new WifiConnector(this);
        wfconn.setSpeaker(devitem);
        WifiConnector.IConfigResultHandle connHandler = new WifiConnector.IConfigResultHandle() {
            @Override
            public void disconnected(DeviceItem apitem) {
                closePage();
            }

            @Override
            public void connected(DeviceItem apitem) {
                getDevcieStatus(true);
            }

            @Override
            public void connectRejected(DeviceItem apitem) {
                closePage();
            }
        };
        wfconn.setConfigResultHandle(connHandler);
        wfconn.makeLoginWifi(devitem);
    }

    /**
     * Sets the global current device before the request, so later pages see the updated IP.
     */
    void getDevcieStatus(boolean needNewIP) {
        WAApplication.me.showProgDlg(this, true, getString(R.string.pleasewait));
        if (needNewIP) {
            // After joining the device's network, the device address is replaced with one derived
            // from the phone's DHCP information.
            devitem.IP = WifiIPUtil.makeDHCPIP(this);
        }
        WAApplication.me.deviceItem = devitem;
        DeviceSettingAction.requestDeviceProperty(devitem, new DeviceSettingAction.IDevicePropertyRequest() {
            @Override
            public void onSuccess(String content, final DeviceProperty deviceProperty) {
                WAApplication.me.showProgDlg(AliasSettingActivity.this, false, null);
                // The property callback may arrive off the UI thread, so closing the page or
                // building a dialog is posted to uihd.
                uihd.post(new Runnable() {
                    public void run() {
                        String apessid = deviceProperty.essid;
                        // A non-empty essid means the device already reports a Wi-Fi network name,
                        // so nothing more is needed.
                        if (apessid != null && apessid.length() != 0) {
                            closePage();
                        } else {
                            final DlgLinkWarning dlgWarning = new DlgLinkWarning(AliasSettingActivity.this);
                            String dlgHinter = getString(R.string.wifi_link_aphint);
                            dlgWarning.setDlgHinter(dlgHinter);
                            dlgWarning.setLinkWarningListener(new com.galsaza.view.dlg.DlgLinkWarning.ILinkWarningListener() {
                                @Override
                                public void onConfirm(Dialog dlg) {
                                    dlg.dismiss();
                                    closePage();
                                    WAApplication.me.showProgDlg(AliasSettingActivity.this, false, null);
                                    // The static flag is set before startActivity so the new page
                                    // reads it when it starts.
                                    DeviceConnectAPActivity.showHeader = true;
                                    startActivity(new Intent(AliasSettingActivity.this, DeviceConnectAPActivity.class));
                                }

                                @Override
                                public void onCancel(Dialog dlg) {
                                    dlg.dismiss();
                                    closePage();
                                }
                            });
                            dlgWarning.show();
                        }
                    }
                });
            }

            @Override
            public void onFailed(Throwable e) {
                // On failure the progress dialog is hidden and the page closes without a warning.
                WAApplication.me.showProgDlg(AliasSettingActivity.this, false, null);
                closePage();
            }
        });

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default Back handling, so Back does not
        // close this page; the cancel icon and the closePage paths do.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}

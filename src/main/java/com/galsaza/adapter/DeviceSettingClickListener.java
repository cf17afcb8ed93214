/*
 * Routes the three operation-bar buttons of the device settings dialog to activities: alias
 * settings, device info and device content, each started with a plain Intent from the adapter's
 * context.
 */
package com.galsaza.adapter;

import android.content.Intent;

import com.galsaza.view.dlg.DlgDeviceSetting;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevconfig.DeviceInfoActivity;

class DeviceSettingClickListener implements DlgDeviceSetting.IOnClickDeviceSettingListener
{
    /**
     * Only the adapter's context field is read, both as the Intent's package context and as the
     * caller of startActivity.
     */
    final DeviceViewNormalModeAdapter adapter;

    DeviceSettingClickListener(DeviceViewNormalModeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClickOperationBar1()
    {
        adapter.context.startActivity(new Intent(adapter.context, AliasSettingActivity.class));
    }

    @Override
    public void onClickOperationBar2()
    {
        adapter.context.startActivity(new Intent(adapter.context, DeviceInfoActivity.class));
    }

    @Override
    public void onClickOperationBar3()
    {
        adapter.context.startActivity(new Intent(adapter.context, DeviceContentActivity.class));
    }
}

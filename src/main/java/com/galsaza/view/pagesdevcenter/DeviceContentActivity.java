/*
 * Lists the key-mapping presets of the application's current device and starts a preset when a row
 * is tapped. Each resume reloads the list through MusicPushHelper.getKeyMapping behind a progress
 * dialog. A ten-second callback on uihd hides that dialog if no reply arrives. uihd carries both
 * that timeout and the list update, and its queue is cleared on success, failure and destroy.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.DeviceContentAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.MusicPushHelper;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class DeviceContentActivity extends Activity implements IInitView {

    private DeviceContentAdapter adapter;
    private Button vBack = null;
    private TextView vTitle = null;
    private ListView vListView = null;

    Handler uihd = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dev_content);

        initView();
        bindSlots();
        initUtils();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the page fetches the presets again.
        getList();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout and list-update runnables so neither touches a destroyed
        // activity.
        uihd.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initView() {
        vBack = (Button) findViewById(R.id.vback);
        vTitle = (TextView) findViewById(R.id.vtitle);
        vListView = (ListView) findViewById(R.id.vlist);
        vTitle.setText(getString(R.string.dev_recept).toUpperCase());
        // The adapter is only attached to the list once key mappings have arrived.
        adapter = new DeviceContentAdapter(getApplicationContext());
    }

    @Override
    public void bindSlots() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DeviceItem d = WAApplication.me.deviceItem;
                // Positions are zero-based while presets are requested from 1: row 0 starts preset
                // 1, row 3 preset 4.
                int pos = position + 1;
                DeviceSettingAction.startPlayPreset(d, pos);
            }
        });
    }

    @Override
    public void initUtils() {
    }


    public void getList() {
        WAApplication.me.showProgDlg(this, true, getResources().getString(R.string.pleasewait));
        // A fallback so the progress dialog does not stay up if getKeyMapping never calls back.
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.me.showProgDlg(DeviceContentActivity.this, false, null);
            }
        }, 10000);
        MusicPushHelper.getKeyMapping(WAApplication.me.deviceItem, new MusicPushHelper.OnGetKeyMappingListener() {
            @Override
            public void onSuccess(final List<KeyItem> keyItems) {
                WAApplication.me.showProgDlg(DeviceContentActivity.this, false, null);
                if (uihd != null) {
                    // Removes the pending ten-second timeout before posting the list update; the
                    // dialog was hidden just above.
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
                                // An empty result shows four blank placeholder rows. More than
                                // five items keeps indices 1 to 4; for example, 7 items show items
                                // 1, 2, 3 and 4. Between one and five items, indices 1 onward
                                // are kept.
                                if (keyItems.size() == 0) {
                                    for (int i = 0; i < 4; i++) {
                                        tmpKeyItems.add(new KeyItem());
                                    }
                                } else if (keyItems.size() > 5) {
                                    tmpKeyItems = keyItems.subList(1, 5);
                                } else {
                                    tmpKeyItems = keyItems.subList(1, keyItems.size());
                                }
                                // The adapter is re-attached on every successful load, replacing
                                // whatever the list showed before.
                                adapter.SetDeviceContentList(tmpKeyItems);
                                vListView.setAdapter(adapter);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable e) {
                WAApplication.me.showProgDlg(DeviceContentActivity.this, false, null);
                // Only the dialog and the timeout are cleared; the list keeps its previous
                // contents.
                uihd.removeCallbacksAndMessages(null);
            }
        });
    }
}

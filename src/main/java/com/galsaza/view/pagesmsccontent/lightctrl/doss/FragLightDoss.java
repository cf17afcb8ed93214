/*
 * Light-control page that sends bulb commands to the current device. Both controls start hidden. A
 * tap on the pause button toggles the bulb on or off, and dragging the bulb view sends each
 * changing value. Every command goes through getMCUThreadDoss, which looks up the device's command
 * thread and sends nothing while no device is current.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.doss;

import android.view.View;
import android.widget.Button;

import com.dosstingba.R;
import com.views.view.bulbview.BulbLayerView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.mcu.MCUDispatchThreadPool;
import com.galsaza.utils.mcu.doss.MCUThreadDoss;
import com.galsaza.view.pagesmsccontent.lightctrl.FragLightControllerBase;

public class FragLightDoss extends FragLightControllerBase {
    
    BulbLayerView     bulbView;
    Button            bulbPause;
    
    /**
     * Local record of the bulb state, starting off; it is never read back from the device and
     * changes only when a command is sent.
     */
    private boolean   mBulbOn = false;
    
    @Override
    public int getFragLayId() {
        return R.layout.frag_doss_lightctrl;
    }
    
    @Override
    public void initView() {
        super.initView();
        bulbView = (BulbLayerView) cview.findViewById(R.id.vbulb_view);
        bulbPause = (Button) cview.findViewById(R.id.vbulb_pause);
        // Both controls start hidden, and nothing in this class makes them visible.
        bulbView.setVisibility(View.GONE);
        bulbPause.setVisibility(View.GONE);
    }
    
    @Override
    public void bindSlots() {
        super.bindSlots();
        bulbPause.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Taps do nothing while no device is current, and mBulbOn stays unchanged. From
                // the initial false, a tap with a device sends on and sets true, and the next tap
                // sends off and sets false.
                MCUThreadDoss mcu = getMCUThreadDoss();
                if (null != mcu) {
                    // Toggle the bulb on/off
                    if (mBulbOn) {
                        mcu.sendDossBulbOff();
                        mBulbOn = false;
                    }
                    else {
                        mBulbOn = true;
                        mcu.sendDossBulbOn();
                    }
                }
            }
        });
        
        bulbView.setOnBulbChangeListener(new BulbLayerView.OnBulbChangeListener() {
            
            @Override
            public void onBulbStopChanged(int value, BulbLayerView view) {
                
            }
            
            @Override
            public void onBulbStartChanged(int value, BulbLayerView view) {
                
            }
            
            @Override
            public void onBulbChanging(int value, BulbLayerView view) {
                // Each value reported while dragging is sent as its own sendDossBulbAt command, so
                // a drag emits many commands; start and stop events send none.
                MCUThreadDoss mcu = getMCUThreadDoss();
                if (null != mcu) {
                    mcu.sendDossBulbAt(value);
                }
            }
        });
    }
    
    @Override
    public void initUtils() {
        super.initUtils();
    }
    
    MCUThreadDoss getMCUThreadDoss() {
        // Returns null when no device is current; otherwise it returns the pool's thread for this
        // class, keyed by the device's uuid, IP and UART pass-through port, cast to MCUThreadDoss.
        DeviceItem curitem   = WAApplication.me.CurrentDevice;
        if (curitem == null) return null;
        // intValue unboxes uart_pass_port, so devStatus and that port must be non-null here.
        MCUThreadDoss dmcu   = (MCUThreadDoss) MCUDispatchThreadPool.getCommandReaderThread(MCUThreadDoss.class,
                curitem.uuid, curitem.IP, curitem.devStatus.uart_pass_port.intValue());
        return dmcu;
    }
}

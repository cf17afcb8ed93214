/*
 * Hosts the light-control page: it sets the activity layout, adds a FragLightDoss into the
 * R.id.vlightctrl_frag container on a fresh start, and registers itself with WAActivityManager.
 * initView fills the header with the upper-cased light-control string. bindSlots makes the back
 * button finish this activity through that manager.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.lightctrl.doss.FragLightDoss;

public class LightCtrlActivity extends FragmentActivity implements IInitView
{
    
    /**
     * Set only on a fresh start; after a recreation the fragment manager restores the earlier
     * fragment and this field stays null.
     */
    FragLightControllerBase  fragLightCtrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_light_ctrl);
        // Adding only when there is no saved state keeps a restored FragLightDoss from being
        // joined by a second one.
        if (savedInstanceState == null)
        {
            fragLightCtrl = new FragLightDoss();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vlightctrl_frag, fragLightCtrl).commitAllowingStateLoss();
        }
        // The manager is later asked by the back button to finish this class.
        WAActivityManager.me().addActivity(this);
        initView();
        bindSlots();
        initUtils();
    }
    
    @Override
    public void initView()
    {
        TextView vtitle = (TextView) findViewById(R.id.vtitle);
        vtitle.setText(WAApplication.me.getResources().getString(R.string.light_ctrl).toUpperCase());
    }

    @Override
    public void bindSlots()
    {
        Button vback = (Button) findViewById(R.id.vback);
        vback.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Finishing goes through the manager by class rather than calling finish directly.
                WAActivityManager.me().finishActivity(LightCtrlActivity.class);
            }
        });
    }

    @Override
    public void initUtils()
    {
        
    }
}

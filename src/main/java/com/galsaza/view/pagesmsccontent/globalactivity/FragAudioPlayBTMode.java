/*
 * Bluetooth play-mode page: shows a logo, a hint and a back button, then returns to the play-mode
 * home page. onCreateView inflates the layout once and reuses it. initView finds the views and
 * loads the texts and logo from resources, and bindSlots attaches the button action. onResume
 * applies the loaded texts and logo to the views.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;

/**
 * 播放模式-蓝牙播放
 */
public class FragAudioPlayBTMode extends FragGlobalBackBase implements IInitView
{
    /**
     * Cached across onCreateView calls, so the same view tree is returned each time.
     */
    private View cview = null;
    private TextView vtvLogo = null;
    private TextView vtvHintInfo = null;
    private Button vbtnconfirm = null;
    /**
     * Filled from resources in initView and applied to the views in onResume.
     */
    private String strLogoText = "";
    private String strHintInfoText = "";
    private String strBtnText = "";
    private Drawable drawableLogo = null;
    private Handler uihd = new Handler();
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	if (cview == null)
    	{
    		cview = inflater.inflate(R.layout.frag_audioplay_mode, null);
    	}
    	else 
    	{
			// A view can have only one parent, so the cached view is detached before it is
			// returned to a new container.
			ViewGroup parent = (ViewGroup)cview.getParent();
			if (parent != null)
			{
				parent.removeView(cview);
			}
		}
    	initView();
    	bindSlots();
    	initUtils();
    	return cview;
    }
    

    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	if (uihd != null)
    	{
    		// The null checks let the runnable do nothing if views or texts were never set.
    		uihd.post(
    				new Runnable() {
						@Override
						public void run() 
						{
							if (strHintInfoText != null && vtvHintInfo != null)
							{
								vtvHintInfo.setText(strHintInfoText);
							}
							
							if (strBtnText != null && vbtnconfirm != null)
							{
								vbtnconfirm.setText(strBtnText);
							}
							
							if (strLogoText != null && drawableLogo != null && vtvLogo != null)
							{
								vtvLogo.setText(strLogoText);
								// setCompoundDrawables draws nothing without bounds; the top slot
								// places the logo above the text.
								drawableLogo.setBounds(0, 0, drawableLogo.getMinimumWidth(), drawableLogo.getMinimumHeight());
								vtvLogo.setCompoundDrawables(null, drawableLogo, null, null);
							}
						}
					});
    	}
    }
    

    
	@Override
	public void initView() {
		vtvLogo = (TextView)cview.findViewById(R.id.vtxt_logo);
		vtvHintInfo = (TextView)cview.findViewById(R.id.vtxt_hint);
		vbtnconfirm = (Button)cview.findViewById(R.id.vbtn_confirm);
		
    	Resources resources = WAApplication.me.getResources();
    	strLogoText = resources.getString(R.string.audioplay_playmode_002);
    	strHintInfoText = resources.getString(R.string.audioplay_bluetooth_001);
    	strBtnText = resources.getString(R.string.global_back);
    	
    	drawableLogo = resources.getDrawable(R.drawable.global_audioplay_bluetoothplay_default);
	}



	@Override
	public void bindSlots() 
	{
		vbtnconfirm.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FragGlobalActivity)getActivity()).makeLinkWizardPage(FragGlobalActivity.STEP_FRAG.AUDIOPLAY_MODE_HOME, false);
						
					}
				});
	}

	@Override
	public void initUtils() {
		
	}


}

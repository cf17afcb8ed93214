/*
 * Cloud play-mode page built like the Bluetooth one, on the shared frag_audioplay_mode layout, but
 * with cloud texts and logo. Its button closes the host activity through WAActivityManager instead
 * of moving to another page. onCreateView reuses the cached view, initView loads views and
 * resources, bindSlots wires the button, and onResume posts the text and logo update.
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
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;

/**
 * 播放模式-云播放
 */
public class FragAudioPlayCloudMode extends FragGlobalBackBase implements IInitView
{
    /**
     * Kept between onCreateView calls; detached from any old parent before it is reused.
     */
    private View cview = null;
    private TextView vtvLogo = null;
    private TextView vtvHintInfo = null;
    private Button vbtnconfirm = null;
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
    		// Inflated without a parent; the fragment framework attaches the returned view.
    		cview = inflater.inflate(R.layout.frag_audioplay_mode, null);
    	}
    	else 
    	{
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
    		// Posted to the handler so the view update runs as a separate message after onResume
    		// returns.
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
							
							// The logo is applied only when text, drawable and view are all
							// present.
							if (strLogoText != null && drawableLogo != null && vtvLogo != null)
							{
								vtvLogo.setText(strLogoText);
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
    	strLogoText = resources.getString(R.string.audioplay_playmode_001);
    	strHintInfoText = resources.getString(R.string.audioplay_cloudplay_002);
    	// The button label comes from global_checksongs here rather than the back text.
    	strBtnText = resources.getString(R.string.global_checksongs);
    	
    	drawableLogo = resources.getDrawable(R.drawable.audioplay_cloudplay_001);
	}



	@Override
	public void bindSlots() 
	{
		vbtnconfirm.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishes the whole host activity instead of changing pages.
						WAActivityManager.me().finishActivity(getActivity());
					}
				});
	}

	@Override
	public void initUtils() {
		
	}


}

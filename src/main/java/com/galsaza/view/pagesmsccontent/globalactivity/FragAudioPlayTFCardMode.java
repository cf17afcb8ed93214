/*
 * Shows a fixed page for the TF-card play mode: a logo with an image above its text, a hint line
 * and one button, all filled from resources. onCreateView inflates or reuses the layout, then
 * initView finds the views and loads the strings and drawable into fields, and bindSlots wires the
 * button. onResume later copies those fields into the views, so initView must have run first.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.app.Activity;
import android.content.Intent;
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

public class FragAudioPlayTFCardMode extends FragGlobalBackBase implements IInitView
{
	/**
	 * Inflated only while null; later onCreateView calls return this same view tree.
	 */
	private View 	cview					= null;
	
	private TextView vtvLogo				= null;
	private TextView vtvHintInfo			= null;
	private Button 	 vbtnconfirm			= null;
	
	private String   strLogoText			= "";
	private String   strHintInfoText		= "";
	private String   strBtnText				= "";
	private Drawable   drawableLogo			= null;		
	
	private Handler  uihd 					= new Handler();
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if ( cview == null )
		{
			cview = inflater.inflate(R.layout.frag_audioplay_mode, null);
		}
		else
		{
			// A reused view may still be attached to its old container, and Android refuses to add
			// a view that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) parent.removeView(cview);
		}
		
		initView();
		bindSlots();
		initUtils();
		
		return cview;
	}
	
	public void onResume() 
	{
		super.onResume();
		if ( uihd != null )
		{
			uihd.post( new Runnable()
			{
				public void run() 
				{
					// Each value and view is null-checked because every field starts out null.
					if ( strHintInfoText != null && vtvHintInfo != null )
					{
						vtvHintInfo.setText(strHintInfoText);
					}
					
					if ( strBtnText != null && vbtnconfirm != null )
					{
						vbtnconfirm.setText(strBtnText);
					}
					
					if ( strLogoText != null && drawableLogo != null && vtvLogo != null )
					{
						vtvLogo.setText(strLogoText);
						// setCompoundDrawables draws nothing unless the drawable has bounds, so
						// they are set to its minimum size first.
						drawableLogo.setBounds(0, 0, drawableLogo.getMinimumWidth(), drawableLogo.getMinimumHeight());
	    		    	vtvLogo.setCompoundDrawables(null, drawableLogo, null, null);
					}
				}
			});
		}
	}

	@Override
	public void initView() {
		vtvLogo				= 	(TextView)cview.findViewById(R.id.vtxt_logo);
		vtvHintInfo			=	(TextView)cview.findViewById(R.id.vtxt_hint);
		vbtnconfirm			= 	(Button)cview.findViewById(R.id.vbtn_confirm);
		
		Resources res = WAApplication.me.getResources();
		strLogoText = res.getString(R.string.audioplay_playmode_003);
		strHintInfoText = res.getString(R.string.audioplay_tfcardplay_001);
		strBtnText		= res.getString(R.string.global_checksongs);
		drawableLogo = res.getDrawable(R.drawable.global_audioplay_tfcardplay_default);
	}

	@Override
	public void bindSlots() {
		vbtnconfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent rtIn = new Intent();
				rtIn.putExtra("fromFragment", FragAudioPlayTFCardMode.class.getSimpleName() );
				// The host gets RESULT_CANCELED with a fromFragment extra naming this class, then
				// is closed through WAActivityManager.
				getActivity().setResult(Activity.RESULT_CANCELED, rtIn);
				WAActivityManager.me().finishActivity( getActivity() );
			}
		});
	}

	@Override
	public void initUtils() {
		
	}

}

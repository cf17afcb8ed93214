/*
 * Hosts one global-settings page in the vlink_add_frame container, chosen by an int code passed in
 * the intent under FRAG_KEY_TAG. makeFragment maps STEP_FRAG codes to fragment classes, and
 * makeLinkWizardPageSwitch swaps them in on the UI thread. The activity registers with
 * WAActivityManager so its fragments can close it.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dosstingba.R;
import com.galsaza.app.WAActivityManager;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

public class FragGlobalActivity extends FragmentActivity{
	
	public static String FRAG_KEY_TAG = "FragGlobalActivity";
	private int mIntFrag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_link_add);
		
		WAActivityManager.me().addActivity(this);
		
		Intent intent = getIntent();
		if(intent!= null)
		{
			// A missing extra gives -1; makeFragment returns null for -1 or any code outside 0–4.
			mIntFrag =intent.getIntExtra(FRAG_KEY_TAG, -1);
			
			// The first page stays off the back stack, so back does not pop to an empty frame.
			makeLinkWizardPage(mIntFrag, false);
		}
	}

	public void makeLinkWizardPage(final int stepLink)
	{
		Fragment frag = makeFragment(stepLink);
		makeLinkWizardPageSwitch(frag, true);
	}

	public void makeLinkWizardPage(final int stepLink, boolean needBack)
	{
		Fragment frag = makeFragment(stepLink);
		makeLinkWizardPageSwitch(frag, needBack);
	}
	
	public void makeLinkWizardPageSwitch(final Fragment frag, final boolean needBack)
	{
		// runOnUiThread lets callers on any thread switch pages, and commitAllowingStateLoss lets
		// the commit run even after the state is saved.
		runOnUiThread( new Runnable()
		{
			@Override
			public void run() 
			{
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.vlink_add_frame, frag);
				if (needBack)
				{
					ft.addToBackStack(null);
				}
				ft.commitAllowingStateLoss();
			}
		});
	}
	
	private Fragment makeFragment(int stepLink)
	{
		Fragment frag = null;
		
		switch (stepLink)
		{
			case STEP_FRAG.TIME_ON_OFF:
				frag = new FragAudioPlayTimer();
				break;
			case STEP_FRAG.AUDIOPLAY_MODE_HOME:
				frag = new FragAudioPlayPlayModeHome();
				break;
			case STEP_FRAG.PLAYMODE_CLOUD:
				frag = new FragAudioPlayCloudMode();
				break;	
			case STEP_FRAG.PLAYMODE_BLUETOOTH:
				frag = new FragAudioPlayBTMode();
				break;
			case STEP_FRAG.PLAYMODE_TFCARD:
				frag = new FragAudioPlayTFCardMode();
				break;
				
		}
		return frag;
	}
	
	public void makeFinish() 
	{
		Intent in = new Intent(this, MusicContentPagersActivity.class);
		// CLEAR_TOP finishes the activities above an existing MusicContentPagersActivity instead
		// of stacking a new one.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		overridePendingTransition(0, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default key handling, back included, runs only while the play-mode home page is shown;
		// on other pages keys are reported unhandled.
		Fragment vfrag = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
		if(vfrag instanceof FragAudioPlayPlayModeHome){
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	
	/**
	 * Page codes read by makeFragment, which callers pass under FRAG_KEY_TAG.
	 */
	public class STEP_FRAG
	{
		public static final int TIME_ON_OFF = 0;
		public static final int AUDIOPLAY_MODE_HOME = 1;
		public static final int PLAYMODE_CLOUD = 2;
		public static final int PLAYMODE_BLUETOOTH = 3;
		public static final int PLAYMODE_TFCARD = 4;
		
	}

}

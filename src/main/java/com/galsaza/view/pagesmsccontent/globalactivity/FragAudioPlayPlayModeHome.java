/*
 * Play-mode selection page with cloud, Bluetooth and TF-card images, a setup button and a close
 * text. On resume it reads the current device's DLNA play medium and track source and highlights
 * the active source. One shared click listener sends the mode switch to DeviceSettingAction. Cloud
 * then closes the activity, and Bluetooth moves to the Bluetooth page. The TF-card choice first
 * asks MusicPushHelper for disk info and switches to the disk only if the first reported field is
 * above zero.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.MusicPushHelper;

public class FragAudioPlayPlayModeHome extends FragGlobalBackBase implements IInitView {
    private View cview = null;
    private ImageView vImgCloud = null;
    private ImageView vImgBlue = null;
    private ImageView vImgTFCard = null;
    private Button vbtnSetup = null;
    /**
     * Refreshed from WAApplication's current device each time the page resumes.
     */
    private DeviceInfoExt deviceInfo = null;
    private Handler uihd = new Handler();
    private TextView vdevclose = null;
    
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
    		cview = inflater.inflate(R.layout.frag_audioplaymode_home, null);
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
    		uihd.post(
    				new Runnable() {
						@Override
						public void run() 
						{
							// Requires a current device whose medium and track source strings are
							// non-null, since contains is called on them directly.
							deviceInfo = WAApplication.me.CurrentDevice.devInfoExt;
							
							// Bluetooth is checked first, then USB or disk markers, and anything
							// else counts as cloud; for example a medium of "UDISK" with no
							// Bluetooth marker highlights the TF-card image. Only the matched
							// image's background is changed.
							if (deviceInfo.getDlnaPlayMedium().contains("BLUETOOTH")
									|| deviceInfo.getDlnaTrackSource().contains("BLUETOOTH"))
							{
								vImgBlue.setBackgroundResource(R.drawable.global_audioplay_bluetoothplay_selected);
							}
							else if (deviceInfo.getDlnaPlayMedium().contains("EXTERNAL_USB")
									|| deviceInfo.getDlnaPlayMedium().contains("UDISK") 
									|| deviceInfo.getDlnaTrackSource().contains("USBDiskQueue"))
							{
								vImgTFCard.setBackgroundResource(R.drawable.global_audioplay_tfcardplay_selected);
							}
							else 
							{
								vImgCloud.setBackgroundResource(R.drawable.global_audioplay_cloudplay_selected);
							}

						}
					});
    	}
    }
    

	@Override
	public void initView() 
	{
		vImgCloud = (ImageView)cview.findViewById(R.id.vimg_cloudplay);
		vImgBlue = (ImageView)cview.findViewById(R.id.vimg_blueplay);
		vImgTFCard = (ImageView)cview.findViewById(R.id.vimg_tfcardplay);
		vbtnSetup = (Button)cview.findViewById(R.id.vbtn_setup);
    	vdevclose = (TextView)cview.findViewById(R.id.txt_dev_close);
	}


	@Override
	public void bindSlots() 
	{
		vImgCloud.setOnClickListener(listener);
		vImgBlue.setOnClickListener(listener);
		vImgTFCard.setOnClickListener(listener);
		vbtnSetup.setOnClickListener(listener);
        vdevclose.setOnClickListener(listener);
	}
	
	/**
	 * Tells the clicked view apart by reference against the stored fields.
	 */
	View.OnClickListener listener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			DeviceItem item = WAApplication.me.CurrentDevice;
			if (v == vImgCloud)
			{
				DeviceSettingAction.switchMode(item, "wifi");
				WAActivityManager.me().finishActivity(getActivity());
			}
			else if (v == vImgBlue)
			{
				// Sends the mode switch, then shows the Bluetooth page in the same activity.
				DeviceSettingAction.switchMode(item, "bluetooth");
				((FragGlobalActivity)FragAudioPlayPlayModeHome.this.getActivity()).makeLinkWizardPage(FragGlobalActivity.STEP_FRAG.PLAYMODE_BLUETOOTH, false);
			}
			else if (v == vImgTFCard)
			{
				doUpdateUsbDiskItem();
			}
			else if (v == vbtnSetup)
			{
			} else if(v == vdevclose){
                WAActivityManager.me().finishActivity(getActivity());
            }
		}
	};
	
	/**
	 * Success text is split on ":" and the first field is read as an integer. For example "3:..."
	 * gives 3, so the device switches to "udisk" and the activity closes. "0" or a blank first
	 * field shows the TF-card toast instead. A non-numeric first field makes parseInt throw inside
	 * the posted runnable.
	 */
	private void doUpdateUsbDiskItem() 
	{
		MusicPushHelper.getMediaDiskInfo(new MusicPushHelper.IDownloadToastMessageListener() 
		{
			@Override
			public void onSuccess(final String msg) 
			{
				if (uihd != null)
				{
					// The callback may arrive off the UI thread, so the work is posted to uihd.
					uihd.post(new Runnable() 
					{
						@Override
						public void run() 
						{
							String[] result = msg.split(":");
							// getActivity returns null if the fragment was detached before the
							// reply arrived, and then nothing is done.
							if (getActivity() != null) 
							{
								if (result[0] == null || result[0].trim().length() <= 0 || Integer.parseInt(result[0]) == 0)
								{
									WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
									
								} else if (Integer.parseInt(result[0]) > 0) {
									DeviceItem item = WAApplication.me.CurrentDevice;
									if(item != null){
										DeviceSettingAction.switchMode(item, "udisk");
										
										Intent rtIn = new Intent();
										// The result names FragAudioPlayTFCardMode and is set as
										// RESULT_CANCELED before the activity finishes.
										rtIn.putExtra("fromFragment", FragAudioPlayTFCardMode.class.getSimpleName());
										getActivity().setResult(Activity.RESULT_CANCELED, rtIn);
										WAActivityManager.me().finishActivity(getActivity());
									}
								}
							}
						}
					});
				}
			}

			@Override
			public void onFailed(Throwable e) {
				// Failure shows the same toast as an empty disk.
				uihd.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
					}
				});
			}
		});
	}	
	
	@Override
	public void initUtils() {}
	
}

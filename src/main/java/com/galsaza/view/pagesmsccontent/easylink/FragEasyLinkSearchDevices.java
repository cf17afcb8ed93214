/*
 * Searches for devices in the background and updates the page with the result. A thread polls the
 * UPnP master device list once a second and posts each count to the main thread through the
 * handler, which also animates the dots after the search hint. A count above zero on a third poll
 * leaves for the music pages. A sixth empty poll, or three minutes of connected searching, reveals
 * the add-device button. A broadcast receiver switches the buttons when Wi-Fi connects or
 * disconnects. The thread lives from onResume to onPause, so each resume starts with fresh
 * counters and a fresh timer.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkSearchDevices extends FragEasyLinkBackBase implements IInitView {

    private View cview = null;
    private TextView tvSearchStatus = null;
    private TextView tvHintContent = null;
    private Button btnAddDev = null;
    private String strSearchHint = null;
  	private TextView vSearchResults;
    private Button vbtn_dev_wifi_setting;
    private ProgressBar vprogressBar = null;
    
    /**
     * The number of dot states, 0 to 5, that the animation cycles through.
     */
    private static final int STEP_COUNT = 6;
    DevicesSearchThread searchThread;
    // Animates the trailing dots of the search hint, one step every 500ms
    Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The step index travels as the message's what. The only senders are
            // sendEmptyMessage(0) and the delayed resend, so it stays between 0 and 5.
            int iStep = msg.what;
            switch (iStep) {
            	case 0:
            		tvSearchStatus.setText(strSearchHint);
            		break;
            	case 1:
            		tvSearchStatus.setText(strSearchHint+" .");
            		break;
            	case 2:
            		tvSearchStatus.setText(strSearchHint+" ..");
            		break;
            	case 3:
            		tvSearchStatus.setText(strSearchHint+" ...");
            		break;
            	case 4:
            		tvSearchStatus.setText(strSearchHint+" ....");
            		break;
            	case 5:
            		tvSearchStatus.setText(strSearchHint+" .....");
            		break;
        		default:
        			break;
            }
            
            // Step 5 becomes 6, which is >= STEP_COUNT, so it wraps to 0. A full cycle takes 6 × 500 ms =
            // 3 s. The loop reschedules itself until onDestroyView clears the handler.
            if( ++iStep >= STEP_COUNT){
            	iStep = 0;
            }
            sendEmptyMessageDelayed(iStep, 500);
        }
        
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once for the fragment's whole life and unregistered in onDestroy. The
        // isRegisted flag stops a second registration.
        registerWificast();
    }
    
    private boolean isRegisted = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_link_search, null);
		} else if (cview.getParent() != null) {
			((ViewGroup)cview.getParent()).removeView(cview);
		}
		
		initView();
		bindSlots();
		initUtils();
		
		return cview;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onPause clears searchThread, so a resume after a pause always starts a new thread with
		// new counters and a new timeout.
		if (searchThread == null) {
			searchThread = new DevicesSearchThread();
			searchThread.start();
		}
		
	  // Both branches hide the add button and the hint. When Wi-Fi is down, the progress bar is
	  // replaced by the Wi-Fi settings button.
	  if (WifiResultsUtil.isCurrentWifiDisconnected()) {
	  	showNextBtn(false);
			vprogressBar.setVisibility(View.GONE);
			// This must come after showNextBtn, because showNextBtn always hides the Wi-Fi
			// settings button.
			vbtn_dev_wifi_setting.setVisibility(View.VISIBLE);
		} else {
			showNextBtn(false);
		}
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		if (searchThread != null) {
			// This only clears the loop flag and does not interrupt the thread. The thread ends
			// after its current sleep and poll, up to about a second later.
			searchThread.stopSearch();
			searchThread = null;
		}
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // Removes both the dot-animation loop and any showResults runnables still queued, so none
	    // of them touch the destroyed view.
	    handler.removeCallbacksAndMessages(null);
	}
	
	class DevicesSearchThread extends Thread {
	    private boolean isRunning = true;
	    
	    private long startTime = 0;
	    /**
	     * 3 × 60 × 1000 = 180000 ms of searching while Wi-Fi is connected.
	     */
	    private long MaxTime = 3 * 60 * 1000;
	    private long endTime = 0;
	    
	    private AtomicInteger upnpCountWait = new AtomicInteger(0);
	    private AtomicInteger upnpNoneWait = new AtomicInteger(0);
	    
	    public void stopSearch()
	    {
	        isRunning = false;
	    }
	    
	    public boolean addWaitCount()
	    {
	        // getAndAdd returns the old value, so the results are false, false, true, true and so
	        // on. The third poll that finds devices is the first to return true. Polls with
	        // devices and empty polls are counted separately and never reset.
	        return upnpCountWait.getAndAdd(1) >= 2;
	    }
	    
	    public boolean addWaitTimetou()
	    {
	        // Returns true from the sixth empty poll onward, since the old value reaches 5 on the
	        // sixth call.
	        return upnpNoneWait.getAndAdd(1) >= 5;
	    }
	    
	    
	    @Override
	    public void run() {
	        super.run();
	        
	        execute();
	    }
	    
	    private void execute() {
	        startTime = System.currentTimeMillis();
	        do {
	            try{
	                // Sleeping first puts the first poll about one second after the thread starts.
	                sleep(1 * 1000);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	            if (WifiResultsUtil.isCurrentWifiDisconnected()) {
	              // the timeout does not run while wifi is disconnected
	               startTime = System.currentTimeMillis();
	            } else {
	              endTime = System.currentTimeMillis();
	              // On timeout it does one last poll, reports it with isTimeout set, and ends the
	              // loop. The break skips the normal poll below.
	              if (endTime - startTime >= MaxTime) {
	              	  int size = searchDevices();
	              	  showResults(size, true);
		              isRunning = false;
		              break;
	              }
	            
	              // A normal poll, which is reported without the timeout flag.
	              int size = searchDevices();
	              showResults(size, false);
	            }  
	        } while (isRunning);
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregistWificast();
	}

	@Override
	public void initView() {
	  tvSearchStatus = (TextView) cview.findViewById(R.id.txt_search_hint);
	  tvHintContent = (TextView) cview.findViewById(R.id.txt_hint_dev_status);
		tvHintContent.setVisibility(View.VISIBLE);
	    
	  btnAddDev = (Button) cview.findViewById(R.id.btn_dev_add);
	    
	  vSearchResults = (TextView) cview.findViewById(R.id.txt_search_results);
	 
	  vbtn_dev_wifi_setting = (Button)cview.findViewById(R.id.btn_dev_wifi_setting);
	  vprogressBar = (ProgressBar)cview.findViewById(R.id.vprogressbar);
	  strSearchHint = tvSearchStatus.getText().toString();
		  
	  handler.sendEmptyMessage(0);
    }
    
	@Override
	public void bindSlots() {
		btnAddDev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    	((LinkDeviceAddActivity)getActivity()).makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_STEP1);
			}
		});
		
		vbtn_dev_wifi_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}
	

	@Override
	public void initUtils() {
		
	}

	/**
	 * Counts only master devices, as listed by the device manager at call time.
	 */
	private int searchDevices() {
	    
	    List<DeviceItem> devices = WAUpnpDeviceManager.me().getUpnpDeviceMasterList();
	    int size = devices.size(); 
	    
	    return size;
	}
	
	private void showResults(final int size, final boolean isTimeout) {
		
	    // The poll runs on the search thread, but views may only be changed on the main thread, so
	    // the update is posted to the handler.
	    handler.post(new Runnable() {
	        
	        @Override
	        public void run() {
	          if (size > 0) {
	              vSearchResults.setText(String.format(WAApplication.me.getResources().getString(R.string.launchflow_devicesearch_005), size));
	              vSearchResults.setVisibility(View.VISIBLE);
	              // searchThread is null once onPause has run, so a late runnable updates only the
	              // text and does not count.
	              if (searchThread != null) {
	                  if (searchThread.addWaitCount() == true)
	                  {
	                	  // Closes the add-device activity, then opens the music pages.
	                	  // FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already on top.
	                	  WAActivityManager.me().finishActivity(getActivity());
	                	  Intent in = new Intent(FragEasyLinkSearchDevices.this.getActivity(), MusicContentPagersActivity.class);
	                	  in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                	  startActivity(in);
	                  }
	              }
	              // A timeout with devices present closes the activity even before the third
	              // counted poll.
	              if (isTimeout) {
	            	  WAActivityManager.me().finishActivity(getActivity());
	              }
	          } else {
	              if (searchThread != null) {
	                  // The results text is only cleared and the add button shown from the sixth
	                  // empty poll. Earlier empty polls leave the previous text in place.
	                  if (searchThread.addWaitTimetou() == true){
	                      vSearchResults.setText("");
	                      vSearchResults.setVisibility(View.INVISIBLE);
	                      showNextBtn(true);
	                  }
	              } else{ // just refresh
	                  vSearchResults.setText("");
	                  vSearchResults.setVisibility(View.INVISIBLE);
	              }
	              // A timeout with no devices always reveals the add button, whatever the empty
	              // count is.
	              if (isTimeout) {
	            	  showNextBtn(true);
	              }
	          }
	        }
	    });
	}
	
	/**
	 * true shows the add button and hint and hides the progress bar, and false does the reverse.
	 * Both always hide the Wi-Fi settings button, so callers that need it must show it afterwards.
	 */
	private void showNextBtn(boolean isVisible){
	    if (isVisible) {
	      	btnAddDev.setVisibility(View.VISIBLE);
	      	tvHintContent.setVisibility(View.VISIBLE);
	      	vprogressBar.setVisibility(View.GONE);
	    }else{
	     	btnAddDev.setVisibility(View.INVISIBLE);
	     	tvHintContent.setVisibility(View.INVISIBLE);
	     	vprogressBar.setVisibility(View.VISIBLE);
	    }
	    vbtn_dev_wifi_setting.setVisibility(View.INVISIBLE);
	}
	
	private void registerWificast(){
	    if (isRegisted == false) {
	    	IntentFilter filter = new IntentFilter();
	    	// The action strings are compared exactly in onReceive, including the double space
	    	// here, so a sender must use identical text.
	    	filter.addAction("wifi  connected");
	    	filter.addAction("wifi disconnected");
	    	// With RECEIVER_NOT_EXPORTED, broadcasts from other apps are not delivered to this
	    	// receiver.
	    	getActivity().registerReceiver(WifiCast, filter, Context.RECEIVER_NOT_EXPORTED);
	    	isRegisted = true;
	    }
	}
	
	private void unregistWificast(){
	    if (isRegisted) {
	    	getActivity().unregisterReceiver(WifiCast);
	    }
	}
	
	BroadcastReceiver WifiCast = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals("wifi  connected")) {
	        	showNextBtn(true);
	        }else if(action.equals("wifi disconnected")){
	        	showNextBtn(false);
	        	// Set after showNextBtn(false), which would otherwise hide it again.
	        	vbtn_dev_wifi_setting.setVisibility(View.VISIBLE);
	        }
	    }
	};
}

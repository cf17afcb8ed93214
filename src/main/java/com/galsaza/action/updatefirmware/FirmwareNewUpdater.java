/*
 * Starts a firmware update on the device at a given IP and then polls its download status until
 * there is a final result. onUpdate clears the abort flag, calls onStart and sends the start
 * request; only when that request succeeds is a CheckingUpdateStatusTask created and executed.
 * Each status reply either ends the sequence with one listener callback (completed, failed, no
 * command or timeout) or reports progress through onUpdate and calls execute again for the next
 * poll. abortUpgrade sets the static flag that each poll and reply checks, and the chain stops at
 * the next check without any callback.
 */
package com.galsaza.action.updatefirmware;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

/**
 * Check update status
 * 
 *
 */
public class FirmwareNewUpdater {

    static final boolean DEBUG = true;
    static final String TAG = "VERSION_CHECKER";

    /**
     * Both templates take the device IP through String.format; the first asks the device to begin
     * the update, and the second returns the JSON read by FirmwareStatus.convertFromJson.
     */
    static final String UrlUpdateStart  = "http://%s/httpapi.asp?command=getMvRemoteUpdateStart";
    static final String UrlUpdateStatus = "http://%s/httpapi.asp?command=getMvRomDownloadStatus";

    static private void Logv(String msg)
    {
        if (DEBUG)
            Log.v(TAG, msg);
    }
    
    /**
     * Values compared against FirmwareStatus.status; only COMPLETE, DOWNLOAD_FAILED and
     * WRITE_FAILED end polling, and any other value, including unlisted ones, goes to onUpdate and
     * is polled again.
     */
    static public final int MV_UP_STATUS_UNKNOWN				= 0;
    static public final int MV_UP_STATUS_DOWNLOAD_START		= 1;
    static public final int MV_UP_STATUS_DOWNLOAD_FAILED		= 2;
    static public final int MV_UP_STATUS_WRITE_START			= 3;
    static public final int MV_UP_STATUS_WRITE_FINISH			= 4;
    static public final int MV_UP_STATUS_WRITE_FAILED			= 5;	
    static public final int MV_UP_STATUS_COMPLETE             = 6;
  
    
    /**
     * Static, so one abort stops the chain of every task of this class, and volatile so a write
     * from abortUpgrade on another thread is seen by the callbacks. onUpdate resets it to false,
     * so an abort made before onUpdate has no effect.
     */
    private static volatile boolean isAborted=false ;
    public static void abortUpgrade()
    {
        isAborted=true ;
    }
    
    /**
     * Inner utility class
     * Actually, it's the core of this class
     * It will check firmware update status after update request is done, and call CB when it gets show result
     * 
     *
     */
    private static class CheckingUpdateStatusTask
    {
    	/**
    	 * Two-reply history that is shifted after each stored reply. When a new reply arrives,
    	 * curStatus still holds the previous reply and lastStatus the one before it, so the
    	 * completion test compares the new reply with the reply two back.
    	 */
    	FirmwareStatus lastStatus;
    	FirmwareStatus curStatus;

    	private String IP;
        private OnFirmwareUpdateListener statusListener;
        private int failedCount = 0;
        private static final int MAX_FAILED_COUNT = 4;
       
        /**
         * lBeginTimer is set when the task is built and is reset only after a timeout, so
         * MAXZEROTIME (20 000 ms) is measured from the start and not from when count first became
         * 0; a reply with count 0 arriving 21 s after construction triggers onTimout.
         */
        private long lBeginTimer=0;
        private long lEndTimer=0;
        private long MAXZEROTIME=20*1000;
       

        // Constructor 
        public CheckingUpdateStatusTask( String ip, OnFirmwareUpdateListener l) {
            IP = ip;
            statusListener = l;
            lBeginTimer=System.currentTimeMillis();
        };

        /**
         * Waits SLEEP_STEP (500 ms) on the calling thread, then sends one status request unless
         * abortUpgrade has been called. Polling
         * is a chain: the callbacks call execute again instead of looping, so each pass blocks the
         * thread that delivered the previous reply. An interrupted sleep is ignored and the
         * request still goes out.
         */
        public synchronized void execute() {
            try {
                Thread.sleep(SLEEP_STEP);
            } catch (Exception e) {

            }
            if (isAborted) {
                return;
            }
            doGetUpdateStatus();
        }

        private static final int SLEEP_STEP = 500;

        private  synchronized  void doGetUpdateStatus() {
        	      
            onUpdateStatusChecking(IP, new WAAysncRequestHandler() {
                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    Logv("onUpdteStart doGetUpdateStatus onFailure");
                    if (isAborted) {
                        return;
                    }
                                                      
                    // Failures 1 to 3 retry, and the 4th consecutive failure reports
                    // onUpdateFailed(null, null) and ends the chain. With a null listener the else
                    // branch always runs, so polling continues until an abort.
                    failedCount++;
                    if (failedCount >= MAX_FAILED_COUNT && statusListener != null) {
                        statusListener.onUpdateFailed(null, null);
                    }else{

                    execute();
                    }

                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Logv("onUpdteStart doGetUpdateStatus onSuccess");
                    if (isAborted) {
                        return;
                    }
                    failedCount = 0;
                    FirmwareStatus status = FirmwareStatus.convertFromJson(result);
                    // status update failed
                    if (status == null || (result != null && result.trim().toLowerCase().equals("unknown command"))) {
                        if (statusListener != null) {
                            statusListener.onUpdateNocmd();
                        }
                        return;
                    }
                    // Completion is signalled by the counters: the reply two back had count > 0
                    // and count == dcount, and the new one has count 0. Example:
                    // {count:3,dcount:3}, then any stored reply, then {count:0} ends with
                    // onCompleted.
                    if (lastStatus!=null && lastStatus.count>0 && lastStatus.count==lastStatus.dcount && status.count==0 ) {
                    	  if (statusListener != null) {
                              statusListener.onCompleted();
                          }
                    	  return;
                    }
                    // Only replies with count 0 are timed; a reply with a nonzero count never
                    // triggers the timeout, however late it arrives.
                    if(status.count==0){
                  	  lEndTimer=System.currentTimeMillis();
                  	  if((lEndTimer-lBeginTimer)>=MAXZEROTIME){
                  		  lBeginTimer=System.currentTimeMillis();
                  		  if (statusListener != null) {
                                statusListener.onTimout();
                            }
                  		  return;
                  	  }
                    }
                    
                    // The shift comes after the early returns, so a reply that ends polling is
                    // never stored.
                    lastStatus = curStatus;
                    curStatus = status;
                    
                    // Complete
                    if (curStatus.status == MV_UP_STATUS_COMPLETE) {
                        if (statusListener != null) {
                            statusListener.onCompleted();
                        }
                        return;
                    }

                    // Others failed
                    if (curStatus.status == MV_UP_STATUS_DOWNLOAD_FAILED) {
                        if (statusListener != null) {
                            statusListener.onUpdateFailed(status, result);
                        }
                        return;
                    }

                    if (curStatus.status == MV_UP_STATUS_WRITE_FAILED) {
                        if (statusListener != null) {
                            statusListener.onUpdateFailed(status, result);
                        }
                        return;
                    }

                    // Any non-terminal status is passed on as progress, and execute then schedules
                    // the next poll; this is the only success path that continues the chain.
                    if (statusListener != null) {
                        statusListener.onUpdate(status, result);
                    }

                    execute();
                }
            });
        }
    }

  
    static private void onUpdateStart(String IP, AsyncHttpResponseHandler responseHandler) 
    {
        String url = String.format(UrlUpdateStart, IP);

        Logv("onUpdteStart  entry url==>"+url);
        WANetAsyncRequest.get(url, responseHandler);
    }

    static private void onUpdateStatusChecking(String IP, AsyncHttpResponseHandler responseHandler) 
    {
        String url = String.format(UrlUpdateStatus, IP);
        Logv("onUpdateStatusChecking  entry url==>"+url);
        WANetAsyncRequest.get(url, responseHandler);
    }
       
    /**
     * IP is final because the anonymous handler captures it. If the start request fails,
     * onStartFailed is called and no polling task is ever created.
     */
    public static void onUpdate(final String IP,  OnFirmwareUpdateListener statusListener)
    {

    	isAborted=false ;
        if (statusListener != null)
        	statusListener.onStart();
         
        onUpdateStart(IP, new WAAysncRequestHandler() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                                
                        Logv("onUpdteStart sucess==>"+result);
                                      
                    	CheckingUpdateStatusTask task = new CheckingUpdateStatusTask(IP, statusListener);
                         
                        task.execute();

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);

                        Logv("onUpdteStart failed");
                        if (statusListener != null) {
                            statusListener.onStartFailed();
                        }

                    }
        });
    }
}

/*
 * Starts a firmware update on the device at a given IP and then polls its status from a dedicated
 * thread. onUpdate clears the abort flag, calls onStart and sends the start request; on success it
 * starts a new Thread running CheckingUpdateStatusTask. run sends a status request every 500 ms,
 * and each reply's callback updates fields shared with that loop (isRunning, failedCount,
 * zeroAllCount, lastStatus, curStatus). The loop stops when a callback clears isRunning after a
 * final result, when abortUpgrade sets isAborted, or after 15 minutes.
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
public class FirmwareUpdater {

    static final boolean DEBUG = true;
    static final String TAG = "VERSION_CHECKER";

    /**
     * The device IP fills %s; the start URL begins the update, and the status URL returns the JSON
     * parsed by FirmwareStatus.
     */
    static final String UrlUpdateStart  = "http://%s/httpapi.asp?command=getMvRemoteUpdateStart";
    static final String UrlUpdateStatus = "http://%s/httpapi.asp?command=getMvRomDownloadStatus";

    static private void Logv(String msg)
    {
        if (DEBUG)
            Log.v(TAG, msg);
    }
    
    /**
     * Only COMPLETE, DOWNLOAD_FAILED and WRITE_FAILED stop polling; all other values go to
     * onUpdate while the loop keeps sending requests.
     */
    static public final int MV_UP_STATUS_UNKNOWN				= 0;
    static public final int MV_UP_STATUS_DOWNLOAD_START		= 1;
    static public final int MV_UP_STATUS_DOWNLOAD_FAILED		= 2;
    static public final int MV_UP_STATUS_WRITE_START			= 3;
    static public final int MV_UP_STATUS_WRITE_FINISH			= 4;
    static public final int MV_UP_STATUS_WRITE_FAILED			= 5;	
    static public final int MV_UP_STATUS_COMPLETE             = 6;
  
    
    /**
     * volatile so the polling thread sees a write made by abortUpgrade; it is shared by every task
     * of this class and reset to false by onUpdate.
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
    private static class CheckingUpdateStatusTask implements Runnable
    {
        private static final int SLEEP_MILLIS  = 500;
        private static final int ONE_SECOND    = 1000;
        
        /**
         * ST is set when run begins and ET on each timeout check. MAXT is 15 * 60 * 1000 = 900 000
         * ms, so the loop gives up 15 minutes after it started, even while replies still report
         * progress.
         */
        private long ST=0, ET=0, MAXT=15 * 60 * ONE_SECOND;
        
        /**
         * Written by reply callbacks and read by the loop before each request, so a final result
         * stops further requests after the current sleep.
         */
        private boolean isRunning=true;
        
        /**
         * Counts consecutive replies with count 0 and resets on any nonzero count; the 76th in a
         * row exceeds MAXZEROALLCOUNT and fires onTimout, which at one request per 500 ms is about
         * 38 s.
         */
        private  int zeroAllCount = 0;
        
        private static final int MAXZEROALLCOUNT = 75;
        /**
         * Checked before it is incremented, so 45 consecutive failures pass silently and the 46th
         * ends polling; any successful reply resets it.
         */
        private int failedCount = 0;
        private static final int MAX_FAILED_COUNT = 45;
        
    	FirmwareStatus lastStatus;
    	FirmwareStatus curStatus;

    	private String IP;
        private OnFirmwareUpdateListener statusListener;

        // Constructor 
        public CheckingUpdateStatusTask( String ip, OnFirmwareUpdateListener l)
        {
            IP = ip;
            statusListener = l;
        }
       
        private boolean isTimeout()
        {
            ET=System.currentTimeMillis();            
            return (ET-ST >= MAXT);
        }
        
        @Override
        public void run() 
        {
        	// The 15-minute window counts from here, not from construction.
        	ST = System.currentTimeMillis();
            while(isRunning && !isAborted)
            {
            	// Timeout
            	if (isTimeout() ) 
            	{
            		// Ends the loop and reports onTimout, the only listener call made directly by
            		// the polling thread.
            		isRunning=false;
            		if (statusListener != null)
            		 statusListener.onTimout();
            		try {
            			Thread.sleep(1);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}
            		
            		break;
            	}
            
            	// The reply comes back through the handler's callbacks, so nothing is returned
            	// here and the loop moves on to its sleep.
            	doGetUpdateStatus();
                try {
                    Thread.sleep(SLEEP_MILLIS );
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void doGetUpdateStatus()
        {
            onUpdateStatusChecking(IP, new WAAysncRequestHandler() {
                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // A reply that arrives after the sequence ended, or after an abort, reports
                    // nothing more.
                    if (!isRunning || isAborted) {
                        return;
                    }
                    // The 46th consecutive failure clears isRunning and reports
                    // onUpdateFailed(null, null); failedCount still increments afterwards, but the
                    // early return above keeps later failures from reporting again.
                    if (failedCount >= MAX_FAILED_COUNT) {
                    	isRunning=false;
                    	try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (statusListener != null) {
                            statusListener.onUpdateFailed(null, null);
                        }
                         
                        
                    }
                    failedCount++;
                    

                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (!isRunning || isAborted) {
                        return;
                    }
                    failedCount = 0;
                    FirmwareStatus status = FirmwareStatus.convertFromJson(result);
                    // status update failed
                    if (status == null || (result != null && result.trim().toLowerCase().equals("unknown command"))) {
                    	// Text that does not parse as JSON, or a literal "unknown command" reply,
                    	// ends polling and reports onUpdateNocmd.
                    	isRunning=false;
                    	
                    	try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (statusListener != null) {
                            statusListener.onUpdateNocmd();
                        }
                        
                        return;
                    }
                    
                    
                    
                    // Same counter test for completion as in FirmwareNewUpdater: the reply two
                    // back had count > 0 equal to dcount, and the new one has count 0.
                    if (lastStatus!=null && lastStatus.count>0 && lastStatus.count==lastStatus.dcount && status.count==0 && isRunning ) {
                    	  isRunning=false;
                    	  
                    	  try {
                              Thread.sleep(1);
                          } catch (InterruptedException e) {
                              e.printStackTrace();
                          }
                    	  if (statusListener != null) {
                              statusListener.onCompleted();
                          }
                    	  return;
                    }
                    
                    if(status.count==0) zeroAllCount++;
                    
                    else zeroAllCount=0;
                    
                    if(zeroAllCount>MAXZEROALLCOUNT)
                    {
                    	
                    	isRunning=false;
                    	try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (statusListener != null) {
                        	statusListener.onTimout();
                        }
                        
                        return ;
                    }
                    
                    // Stored only after the early returns, so lastStatus holds the reply before
                    // curStatus for the next completion test.
                    lastStatus = curStatus;
                    curStatus = status;
                    
                    // Complete
                    if (curStatus.status == MV_UP_STATUS_COMPLETE ) {
                    	// isRunning is cleared before onCompleted, so replies to requests still in
                    	// flight are ignored.
                    	isRunning=false;
                        if (statusListener != null) {
                        	statusListener.onCompleted();
                        }
                    	try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // Others failed
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Either failure status ends polling and passes both the parsed status and the
                    // raw text to onUpdateFailed.
                    if (curStatus.status == MV_UP_STATUS_DOWNLOAD_FAILED) {
                    	isRunning=false;
                        if (statusListener != null) {
                            statusListener.onUpdateFailed(status, result);
                        }
                        return;
                    }

                    if (curStatus.status == MV_UP_STATUS_WRITE_FAILED) {
                    	isRunning=false;
                        if (statusListener != null) {
                            statusListener.onUpdateFailed(status, result);
                        }
                        return;
                    }

                    // Progress only; the loop in run sends the next request, so nothing is
                    // rescheduled here.
                    if (statusListener != null) {
                        statusListener.onUpdate(status, result);
                    }
                    
                    
                }
            });
        }
    }

  
    static private void onUpdateStart(String IP, WAAysncRequestHandler responseHandler) 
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
     * Each successful start runs a new thread. A second onUpdate clears isAborted again, and
     * abortUpgrade stops every running loop because the flag is shared.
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
                         
                    	Thread t = new Thread(task);
                    	t.start() ;

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);

                        Logv("onUpdteStart failed");
                        // A failed start request calls onStartFailed, and no polling thread is
                        // created.
                        if (statusListener != null) {
                            statusListener.onStartFailed();
                        }

                    }
        });
    }
}

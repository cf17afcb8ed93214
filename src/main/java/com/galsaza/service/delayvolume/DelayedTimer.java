/*
 * Gate for delayed actions: the first isValidate call passes, and later calls pass only when not
 * refreshing and more than MAX_DELAYED ms have passed since updateStartTime.
 */
package com.galsaza.service.delayvolume;

public class DelayedTimer {

	private long start = 0, end = 0; 
	public boolean isRefreshing = false;
	private long MAX_DELAYED = 0;
	private boolean isFirstDelayed = true;
	
	public DelayedTimer(long maxdelayed) {
		this.MAX_DELAYED = maxdelayed;
		isFirstDelayed = true;
	}
	
	
    public synchronized void updateStartTime() {
    	start = System.currentTimeMillis();
    }
    
    public synchronized void setRefreshTime(boolean isRefreshing) {
    	this.isRefreshing = isRefreshing;
    }
    
    /**
     * With maxdelayed 500 and start at t, a call at t+300 returns false and one at t+600 returns
     * true.
     */
    public boolean isValidate() {
        boolean ret = true;
        if( isFirstDelayed ) {
        	isFirstDelayed = false;
        }
        else {
        	if( isRefreshing ) {
        		ret = false;
        	}
        	else if ( (System.currentTimeMillis()-start) <= MAX_DELAYED  ) {
        		ret = false;
        	}
        }
        return ret;
    }
    
}

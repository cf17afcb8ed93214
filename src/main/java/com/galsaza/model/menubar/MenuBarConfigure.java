/*
 * Shared play-state holder for the current PLM, page, position, hidden flag and playing-all flag.
 * PLM writes are synchronized on the object, and a direct setPLM makes the next setPLMByTimer call
 * be dropped. The playing flag is guarded by a ReentrantLock that local writers wait for and timer
 * writers give up on after 100 ms.
 */
package com.galsaza.model.menubar;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class MenuBarConfigure {
    ReentrantLock lock = new ReentrantLock();

    private int currentPage = -1;
    private AtomicInteger plmUpdateFlag = new AtomicInteger( 0 );
    
    private int position = -1;
    private int PLM = getUnknownPLM();
    private boolean isHide = false;
    private boolean isPlayingAll=false;
    
    public int getUnknownPLM()
    {
        return -1;
    }
    
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public int getPLM() {
        return PLM;
    }
    
    public synchronized void setPLM(int pLM) {
        //next timer event ignore
        plmUpdateFlag.set(1);
        this.PLM = pLM;
    }
    
    public synchronized void setPLMByTimer(int pLM) {
        /* skip the next update */
        if( plmUpdateFlag.get() == 1 ){
            // Only one timer value is dropped per setPLM: two setPLM calls before a timer call
            // still skip just that one call, since the flag is simply 1 either way.
            plmUpdateFlag.set( 0 );
        }else{
            this.PLM = pLM;
        }
    }
    
    
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
    
    public boolean isPageContentRT()
    {
        // Only page index 2 counts here; setCurrentPage does no range check and the page starts at
        // -1, so this is false until a page is set.
        return currentPage == 2;
    }

    public void setFragmentHide(boolean isHide1)
    {
        this.isHide = isHide1;
    }
    
    public boolean isFragmentHide()
    {
        return  this.isHide;
    }
    
    public boolean hasOnePlaying()
    {
        return this.isPlayingAll;
    }
    
    public void setPlayingOrPauseAllByLocal(boolean hasPlaying)
    {
        lock.lock();
        try{
            this.isPlayingAll=hasPlaying;
        }
        finally{
            lock.unlock();
        }
    }
    
    public void setPlayingOrPauseAllByTimer(boolean hasPlaying)
    {
        boolean isLockedSuccess = false;
        try {
            // Waits at most 100 ms; if the lock is still held or the wait is interrupted, the new
            // value is dropped and isPlayingAll keeps its old value.
            isLockedSuccess = lock.tryLock(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        if( isLockedSuccess ) {
            
            try {
                this.isPlayingAll = hasPlaying;
            } finally {

                if ( isLockedSuccess ) {
                    lock.unlock();
                }

            }
        }
    }
 
    
    

}

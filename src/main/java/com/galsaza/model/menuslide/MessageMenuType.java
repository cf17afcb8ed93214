/*
 * Tags that MenuSlideInstaller puts in each MessageMenuObject so observers can tell kinds of
 * notice apart; some kinds also come with a payload.
 */
package com.galsaza.model.menuslide;

public enum MessageMenuType {

    TYPE_UUID_FIRST_INIT, 
    TYPE_UUID_CHANGED, 
    TYPE_UUID_SAME_DISPLAY,
    
    TYPE_SUPPORT_MENU, 
    TYPE_INTERNET_CHANGED,
    
    TYPE_FRAGMENT_HIDE,
    
    TYPE_MDS_CHANGED,
    
    TYPE_PLAYING_ALL,
    TYPE_PAUSE_ALL, 
    
    TYPE_IHEARTRDIO_CHANGED,
    
    TYPE_LOOGWOOD_MCU,
    
    TYPE_MEDIA_MANAGER,
    
    TYPE_TF_AUDIOPLAY,
    
    TYPE_SETTING,
    TYPE_PLAYQUEUE_CHANGED;
    
    
}

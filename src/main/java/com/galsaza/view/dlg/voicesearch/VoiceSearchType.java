package com.galsaza.view.dlg.voicesearch;

/**
 * LISTEN_UNKNOWN marks no press in progress; touches are forwarded only then.
 */
public enum  VoiceSearchType {
		LISTEN_BOOK,		//听书
		LISTEN_MUSIC,	    //听歌
		LISTEN_UNKNOWN;	   //未知
}

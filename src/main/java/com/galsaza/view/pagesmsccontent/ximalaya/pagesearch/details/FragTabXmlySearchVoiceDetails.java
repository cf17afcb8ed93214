package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.details;

import android.support.v4.app.Fragment;

/**
 * 声音的Frag
 */
public class FragTabXmlySearchVoiceDetails extends Fragment {
    
}

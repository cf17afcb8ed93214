/*
 * An empty Fragment subclass that adds no behaviour of its own.
 */
package com.galsaza.view.pagesmsccontent.voice;

import android.support.v4.app.Fragment;

public class FragTabVoiceSettings extends Fragment {
}

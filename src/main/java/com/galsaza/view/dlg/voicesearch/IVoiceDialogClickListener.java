/*
 * Callback pair a voice dialog calls when the user either confirms recognized text or cancels.
 */
package com.galsaza.view.dlg.voicesearch;

import android.app.Dialog;
import android.view.View;

public interface IVoiceDialogClickListener {

    void onConfirm(String text, View v, Dialog voiceDialog);

    void onCancel(View v, Dialog voiceDialog);
}

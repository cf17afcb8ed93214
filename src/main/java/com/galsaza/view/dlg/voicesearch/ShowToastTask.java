/*
 * Runnable that sets the owning dialog's shared toast to the stored message and shows it when run.
 */
package com.galsaza.view.dlg.voicesearch;

class ShowToastTask implements Runnable {

    final String message;
    final VoiceDialogUnderstander owner;

    ShowToastTask(VoiceDialogUnderstander owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.mToast.setText(message);
        owner.mToast.show();
    }

}

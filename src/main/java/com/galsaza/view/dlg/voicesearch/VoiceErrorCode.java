/*
 * Enum with one error constant whose description holds a '#'-separated code and texts.
 */
package com.galsaza.view.dlg.voicesearch;

public enum VoiceErrorCode {

    ERROR_20006("20006#录音权限没开启#record voice permision has been forbidden");

    private String desc;

    VoiceErrorCode(String desc) {
        this.desc = desc;
    }


}

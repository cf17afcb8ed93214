/*
 * Declares four command senders, KEY, MST, TIM and DAF, each taking a string argument.
 */
package com.galsaza.utils.mcu.loogwood;

import com.galsaza.utils.mcu.IMcu;

public interface IMcuLoogwood extends IMcu {

     void sendCommandLWDKey(String optID);

     void sendCommandLWDMST(String value);

     void sendCommandLWDTIM(String value);

     void sendCommandLWDDAF(String N);
}

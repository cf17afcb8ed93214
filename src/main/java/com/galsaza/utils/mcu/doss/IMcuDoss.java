/*
 * Declares bulb on, off, level and query commands on top of IMcu.
 */
package com.galsaza.utils.mcu.doss;

import com.galsaza.utils.mcu.IMcu;

public interface IMcuDoss extends IMcu {
     void sendDossBulbOn();

     void sendDossBulbOff();

     void sendDossBulbAt(int value);

     void sendDossBulbGet();
}

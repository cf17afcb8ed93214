/*
 * Shared codes for the menu bar. Most ints are bit positions, not masks: MenuBarConstantsImpl
 * tests 1 << value against the capability, streams or plms field of a MenuBar. The strings are
 * play-medium names that convertMediaType2PLM matches.
 */
package com.galsaza.model.menubar;

public interface MenuBarConstants {
    public static final int CAPABILITY_SYSTEM_BATTERY = 0x01;
    public static final int CAPABILITY_SYSTEM_ETHERNET = 0x02;
    public static final int CAPABILITY_SYSTEM_USB = 0x03;
    public static final int CAPABILITY_SYSTEM_RECORD = 0x04;    
    
    
    public static final int CAPABILITY_KEY_WPS = 0x09;
    public static final int CAPABILITY_KEY_RADIO = 0x0a;
    
    public static final int CAPABILITY_FUNC_AIRPLAY = 0x11;
    public static final int CAPABILITY_FUNC_WAC = 0x12;
    /**
     * Bit 19, mask 0x80000; supportPLM returns false for every index unless this bit of capability
     * is set.
     */
    public static final int CAPABILITY_FUNC_PLM_SWITCH = 0x13;
    public static final int CAPABILITY_FUNC_WIS = 0x14;
    
    /**
     * Tested against MenuBar.streams, so 0x0a checks mask 0x400 and 0x16 checks mask 0x400000.
     */
    public static final int STREAM_TTPOD = 0x0a;
    public static final int STREAM_DOUBANFM = 0x0b;
    public static final int STREAM_XIAMI = 0x0c;
    public static final int STREAM_BAIDU = 0x0d;
    public static final int STREAM_QINGTING = 0x0e;
    public static final int STREAM_XIMALAYA = 0x0f;
    public static final int STREAM_TUNEIN = 0x10;
    public static final int STREAM_IHEART = 0x11;
    public static final int STREAM_PANDORA = 0x15;
    public static final int STREAM_SPOTIFY = 0x16;
    
    public static final int STREAM_P_AIRPLAY = 0x01;
    public static final int STREAM_P_DLNA = 0x02;
    public static final int STREAM_P_QPLAY = 0x03;
    public static final int STREAM_P_BAIDU = 0x04;
    
    /*   
     * Set playlist media type switch
     * : index: line-in;0x02: BT ; 0x03: external disk; 0x04:optical 
     * */
    public static final int PLM_LIGHT_CONTROL = 0x01;
    public static final int PLM_SWITCH_BT = 0x02;
    public static final int PLM_SWITCH_EXT_USB = 0x03;
    public static final int PLM_SWITCH_OPTICAL = 0x04;
    /**
     * Shares 0x01 with PLM_LIGHT_CONTROL; line-in, bluetooth, udisk and optical must stay 1 to 4
     * in this order because MenuSlideInstaller indexes its title arrays with plm - 1.
     */
    public static final int PLM_SWITCH_LINEIN = 0x01;

    public static final String MEDIA_TYPE_UNKNOWN = "none";
    /**
     * Only line-in, bluetooth, udisk, external_usb and optical map to a PLM; wifi, none and any
     * other text give the unknown value -1.
     */
    public static final String MEDIA_TYPE_WIFI = "wifi";
    public static final String MEDIA_TYPE_LINEIN = "line-in";
    public static final String MEDIA_TYPE_BLUE_TOOTH = "bluetooth";
    public static final String MEDIA_TYPE_EXTERNAL_USB = "external_usb";
    public static final String MEDIA_TYPE_UDISK = "udisk";
    public static final String MEDIA_TYPE_OPTICAL = "optical";

}
